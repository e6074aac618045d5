/*
 * Shows a Wi-Fi plug's current electrical readings and its history of energy use, grouped in an
 * expandable list. initView reads the device from the intent extras and asks for the current
 * reading. Both requests share mHandler, so the oper field records which reply is expected. A
 * successful current-reading reply fills four text views and then sends the history request. The
 * history reply replaces the list contents. Tapping a child row opens the detail screen for that
 * entry.
 */
package com.ed.happlyhome.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.ed.happlyhome.R;
import com.ed.happlyhome.adapter.XLExtendableListViewAdapter;
import com.ed.happlyhome.api.DeviceAPI;
import com.ed.happlyhome.entity.BatteryLeftEntity;
import com.ed.happlyhome.entity.DeviceEntity;
import com.ed.happlyhome.entity.PlugBatteryLeftEntity;
import com.ed.happlyhome.utils.ErrorCodeUtils;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.ed.happlyhome.utils.ScreenUtils;
import com.widgetlibrary.toast.T;

import java.util.ArrayList;
import java.util.List;

/**
 * wifi插座
 * 电量列表
 */

public class XLWifiBatteryLeftActivity extends BaseActivity {

    @BindView(R.id.iv_left)
    ImageView ivBack;
    @BindView(R.id.tv_title_bar)
    TextView tvTitle;
    @BindView(R.id.rl_title_bar)
    RelativeLayout rlTitle;
    @BindView(R.id.tv_current_power)
    TextView tvCurrentPower;  //当前功率
    @BindView(R.id.tv_current_voltage)
    TextView tvCurrentVoltage;  //当前电压
    @BindView(R.id.tv_current)
    TextView tvCurrent;//当前电流
    @BindView(R.id.tv_amount)
    TextView tvAmount; //当前电量
    @BindView(R.id.ev_info)
    ExpandableListView evInfo;
    @BindView(R.id.ll_not_data)  //没有数据
    LinearLayout llNotData;

    private XLExtendableListViewAdapter adapter;
    private List<PlugBatteryLeftEntity> list;
    /**
     * The device passed in through the "entity" extra; it stays null when the intent has no
     * extras, and then no request is made.
     */
    private DeviceEntity entity = null; //设备

    /**
     * Paging is fixed at page 1 with 20 records per request, and nothing in this class advances
     * it.
     */
    private int pageNum = 1;
    private int pageSize = 20;

    /**
     * Set to 1 or 2 just before each request, so the shared handler knows whether a reply is the
     * current reading or the history list.
     */
    private int oper = 1;  //定义一个状态机,用于控制同一个handler

    @Override
    protected void initView() {
        // Pushes the title bar below the status bar; for example a status bar 72 px high gives a
        // top margin of 72 px.
        int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlTitle.getLayoutParams();
        layoutParams.topMargin = statusBarHeight;
        rlTitle.setLayoutParams(layoutParams);

        ivBack.setOnClickListener(this);
        // Runs before the first request so that the list and adapter already exist when the
        // history reply arrives.
        initData();

        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            entity = (DeviceEntity) bundle.getSerializable("entity");
            getBatteryLeft(); //当前电量
        }
    }

    private void initData() {
        list = new ArrayList<>();
        adapter = new XLExtendableListViewAdapter(this, list);
        evInfo.setAdapter(adapter);

        evInfo.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false lets the ExpandableListView expand or collapse the group as it
                // normally does.
                return false;
            }
        });

        evInfo.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The group position indexes the outer list; the local list declared next shadows
                // the field and holds that group's child entries.
                PlugBatteryLeftEntity plugBatteryLeftEntity = list.get(groupPosition);
                List<BatteryLeftEntity> list = plugBatteryLeftEntity.getList();
                BatteryLeftEntity leftEntity = list.get(childPosition);
                // The device id is copied onto the chosen entry, because the detail screen reads
                // its did for its own request.
                leftEntity.setDid(entity.getDid());
                Bundle bundle = new Bundle();
                bundle.putSerializable("entity", leftEntity);
                pageSwitch(XLWifiPlugBatterDetailsActivity.class, bundle, false);
                // Returning true marks the child click as consumed.
                return true;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_battery_left;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }

    /**
     * 电量信息
     */
    private void getBatteryLeft() {
        oper = 1;  //当前电量信息
        DeviceAPI.getBatteryLeft(this, mHandler, entity.getDid());
    }

    /**
     * 历史电量消费消费
     */
    private void getElectricStatistics() {
        oper = 2;  //历史电量统计
        DeviceAPI.getElectricStatistics(this, mHandler, entity.getDid(), pageNum, pageSize);
    }


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HttpRequestCode.REQUEST_SUCCESS:
                    String res = (String) msg.obj;
                    // An oper value of 1 means this reply answers getBatteryLeft.
                    if (1 == oper) {
                        if (!TextUtils.isEmpty(res)) {
                            try {
                                //解析当前设备电量信息
                                BatteryLeftEntity entity = JSON.toJavaObject(JSON.parseObject(res), BatteryLeftEntity.class);
                                tvAmount.setText(entity.getEnergy() + "");
                                tvCurrent.setText(entity.getCurrent() + "");
                                tvCurrentVoltage.setText(entity.getVoltage() + "");
                                tvCurrentPower.setText(entity.getActivePower() + "");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The history is requested even when the reply was empty or failed to
                        // parse, so the chain always moves on to step 2.
                        getElectricStatistics();
                    } else if (2 == oper) {
                        //解析历史电量统计明细
                        if (!TextUtils.isEmpty(res)) {
                            try {
                                List<PlugBatteryLeftEntity> plugBatteryLeftEntityList = JSON.parseArray(res, PlugBatteryLeftEntity.class);
                                // A null or empty result leaves any earlier groups in place
                                // instead of clearing them.
                                if (null != plugBatteryLeftEntityList && 0 < plugBatteryLeftEntityList.size()) {
                                    list.clear();
                                    list.addAll(plugBatteryLeftEntityList);
                                    adapter.notifyDataSetChanged();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // This runs after either kind of reply, so the empty-state view stays visible
                    // after the first reply until the history brings at least one group.
                    if (null == list || 1 > list.size()) {
                        llNotData.setVisibility(View.VISIBLE);
                    } else {
                        llNotData.setVisibility(View.GONE);
                    }
                    break;
                default:
                    //通用错误提示
                    String errorCode = ErrorCodeUtils.getErrorCode(XLWifiBatteryLeftActivity.this, msg.what);
                    T.show(XLWifiBatteryLeftActivity.this, errorCode, 10);
                    break;
            }
        }
    };
}
