/*
 * Shows the daily energy records of one month for a Wi-Fi plug. initData reads the month entry
 * from the "entity" extra, titles the screen with that month, and sends a single page request for
 * that year, month and device id. mHandler parses the reply into the list backing the RecyclerView
 * and toggles the empty-state view. Any error code is shown as a toast.
 */
package com.ed.happlyhome.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.ed.happlyhome.R;
import com.ed.happlyhome.adapter.BatterDetailsAdapter;
import com.ed.happlyhome.api.DeviceAPI;
import com.ed.happlyhome.entity.BatteryLeftEntity;
import com.ed.happlyhome.utils.ErrorCodeUtils;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.widgetlibrary.toast.T;

import java.util.ArrayList;
import java.util.List;

/**
 * wifi插座
 * 某一个月电量记录
 */

public class XLWifiPlugBatterDetailsActivity extends BaseActivity {

    @BindView(R.id.iv_left)
    ImageView ivBack;
    @BindView(R.id.tv_title_bar)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    TextView ivRight;
    @BindView(R.id.iv_right_img)
    ImageView ivRightImg;
    @BindView(R.id.v_title_line)
    View vLine;
    @BindView(R.id.rl_title)
    RelativeLayout rlTitle;
    @BindView(R.id.rv_log)
    RecyclerView rvLog;
    @BindView(R.id.ll_not_data)  //没有数据
    LinearLayout llNotData;

    private BatterDetailsAdapter adapter;
    private List<BatteryLeftEntity> list = null;
    /**
     * The month entry passed in by the plug energy screen; it carries the year, the month and the
     * device id used for the request.
     */
    private BatteryLeftEntity entity;
    /**
     * Only the first page of up to 30 records is requested.
     */
    private int pageNum = 1;
    private int pageSize = 30;


    @Override
    protected void initView() {
        ivRight.setVisibility(View.GONE);
        ivBack.setOnClickListener(this);
        initData();
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        entity = (BatteryLeftEntity) bundle.getSerializable("entity");
        if (null != entity) {
            // The title is the month number followed by two string resources; for a month of 3 it
            // reads "3", then the month text, then the battery-details text.
            tvTitle.setText(entity.getMonth() + getString(R.string.month) + getString(R.string.battery_details));
            //获取当月电量明细
            DeviceAPI.getElectricList(this, mHandler, entity.getYear(), entity.getMonth(), entity.getDid(), pageNum, pageSize);
        }

        // The list and adapter are created here whether or not a request was sent, so the handler
        // always has them to fill.
        list = new ArrayList<>();
        adapter = new BatterDetailsAdapter(this, list);
        rvLog.setLayoutManager(new LinearLayoutManager(this));
        rvLog.setAdapter(adapter);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HttpRequestCode.REQUEST_SUCCESS:
                    String res = (String) msg.obj;
                    // Prints the raw reply to standard output before it is parsed.
                    System.out.println("res == " + res);
                    if (!TextUtils.isEmpty(res)) {
                        //解析日志信息
                        try {
                            List<BatteryLeftEntity> batteryLeftEntityList = JSON.parseArray(res, BatteryLeftEntity.class);
                            // An empty or null array keeps the current records instead of clearing
                            // them.
                            if (null != batteryLeftEntityList && 0 < batteryLeftEntityList.size()) {
                                list.clear();
                                list.addAll(batteryLeftEntityList);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The empty-state view is shown whenever no records are held after a
                    // successful reply.
                    if (null == list || 1 > list.size()) {
                        llNotData.setVisibility(View.VISIBLE);
                    } else {
                        llNotData.setVisibility(View.GONE);
                    }
                    break;
                default:
                    //通用错误提示
                    String errorCode = ErrorCodeUtils.getErrorCode(XLWifiPlugBatterDetailsActivity.this, msg.what);
                    T.show(XLWifiPlugBatterDetailsActivity.this, errorCode, 10);
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_xl_batter_details;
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
}
