/*
 * Shows a three-column grid of infrared device types fetched from the server. Tapping a type opens
 * InfraredMatchActivity for it. initView reuses the device-type layout, hides the extras in the
 * title bar, turns off pull-to-refresh and requests the list through DeviceAPI.getInfrarType. The
 * handler parses the reply into dtList, which the adapter shares, and refreshes the grid. The tap
 * listener stores the chosen entity in GlobalApplication and adds its dtid and type to the bundle
 * from the launching intent before switching pages.
 */
package com.ed.happlyhome.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.ed.happlyhome.R;
import com.ed.happlyhome.adapter.DeviceTypeAdapter;
import com.ed.happlyhome.api.DeviceAPI;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.entity.DeviceTypeEntity;
import com.widgetlibrary.pulltorefresh.library.DividerItemDecoration;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshBase;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AddInfrareActivity extends BaseActivity {

    @BindView(R.id.iv_left)
    ImageView ivBack;
    @BindView(R.id.iv_right)
    TextView ivRight;
    @BindView(R.id.tv_tips)
    TextView tvTips;

    @BindView(R.id.rl_title)
    RelativeLayout rlTitle;
    @BindView(R.id.v_title_line)
    View vLine;

    @BindView(R.id.tv_title_bar)
    TextView tvTitle;
    @BindView(R.id.iv_right_img)
    ImageView ivRightImg;

    @BindView(R.id.prv_msg)
    PullToRefreshSwipeRecyclerView prvMsg;
    private SwipeMenuRecyclerView rvSwipe;

    private List<DeviceTypeEntity> dtList = null;
    private DeviceTypeAdapter adapter = null;
    /**
     * Extras from the launching intent; entries are added to this bundle and it is passed on, so
     * anything the caller supplied also reaches the next screen.
     */
    private Bundle bundle;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_device_type;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void initView() {
        bundle = this.getIntent().getExtras();
        ivBack.setOnClickListener(this);
        ivRightImg.setOnClickListener(this);
        ivRight.setVisibility(View.GONE);
        vLine.setVisibility(View.INVISIBLE);
        ivRightImg.setVisibility(View.INVISIBLE);
        // The scan icon is assigned, but its view stays invisible.
        ivRightImg.setImageResource(R.drawable.selector_sweep_qr_code);

        tvTitle.setText(getString(R.string.choose_infrare_device));
        tvTips.setText(getString(R.string.choose_infrare_device_type));

        dtList = new ArrayList<DeviceTypeEntity>();
        // The list is loaded once, and pull-to-refresh gestures are turned off.
        prvMsg.setMode(PullToRefreshBase.Mode.DISABLED);
        rvSwipe = prvMsg.getRefreshableView();

        GridLayoutManager manager = new GridLayoutManager(this, 3);
        rvSwipe.setLayoutManager(manager);//默认纵向布局
        rvSwipe.addItemDecoration(new DividerItemDecoration(this, 2, R.color.line_color));

        // The adapter keeps this exact list, so the handler clears and refills it instead of
        // replacing it.
        adapter = new DeviceTypeAdapter(this, dtList);
        adapter.setClickListener(clickListener);
        rvSwipe.setAdapter(adapter);
        ivBack.setOnClickListener(this);

        DeviceAPI.getInfrarType(this, mHandler);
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


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message is treated as the type reply because msg.what is not checked; only a
            // non-empty JSON array body changes the grid.
            String data = (String) msg.obj;

            if (!TextUtils.isEmpty(data)) {
                try {
                    List<DeviceTypeEntity> deviceList = JSON.parseArray(data, DeviceTypeEntity.class);
                    // If the parsed list is null or empty, the current rows stay in place instead
                    // of being cleared.
                    if (deviceList != null && deviceList.size() > 0) {
                        dtList.clear();
                        dtList.addAll(deviceList);
                        adapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    };

    private DeviceTypeAdapter.ClickListener clickListener = new DeviceTypeAdapter.ClickListener() {
        @Override
        public void OnClick(int i) {
            if (dtList != null && i <= dtList.size()) {
                DeviceTypeEntity entity = dtList.get(i);

                // AddDeviceActivity reads this shared entity to get the type name and id it sends
                // when saving a device.
                GlobalApplication.getInstance().entity = entity;
                // The next screen receives the chosen type's id and type value under the keys
                // "dtid" and "type".
                bundle.putInt("dtid", entity.getDtid());
                bundle.putInt("type", entity.getType());
                pageSwitch(InfraredMatchActivity.class, bundle, true);
            }
        }
    };

}
