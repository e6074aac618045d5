/*
 * Shows the gateways handed in by the previous screen as a list; tapping one sends a join-permit
 * request for that gateway's snid, and a successful reply closes the screen. Failures leave the
 * screen open, so another gateway can be tried.
 */
package com.ed.happlyhome.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.api.GatewayAPI;
import com.ed.happlyhome.entity.GatewayEntity;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.widgetlibrary.toast.T;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加柜锁 (type 26): the cabinet lock is a gateway sub-device, so the user picks one of the
 * gateways passed on by ChooseDeviceTypeActivity (extra "gatewayList") and that gateway is opened
 * for joining (allowNet); the woken lock then joins it.
 */
public class CabinetLockActivity extends BaseActivity {
    /**
     * Filled once in initView; its order matches the list rows, so a row position indexes it
     * directly.
     */
    private final List<GatewayEntity> gList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cabinet_lock;
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.iv_right).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_title_bar)).setText(getString(R.string.add_device));

        Bundle bundle = getIntent().getExtras();
        // The extra must be a List, and elements that are not GatewayEntity are skipped, so a
        // missing or mistyped extra just gives an empty list.
        if (bundle != null && bundle.getSerializable("gatewayList") instanceof List) {
            for (Object o : (List<?>) bundle.getSerializable("gatewayList")) {
                if (o instanceof GatewayEntity)
                    gList.add((GatewayEntity) o);
            }
        }
        List<String> rows = new ArrayList<>();
        for (GatewayEntity g : gList)
            rows.add(g.getName());

        ListView lvList = findViewById(R.id.lv_sdk_list);
        TextView tvEmpty = findViewById(R.id.tv_sdk_empty);
        tvEmpty.setText(getString(R.string.sdk_no_gateway));
        // With no gateways the ListView shows the no-gateway text instead of rows.
        lvList.setEmptyView(tvEmpty);
        lvList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap sends a new request; nothing blocks a second tap before the first reply
                // arrives.
                GatewayAPI.allowNet(CabinetLockActivity.this, gList.get(position).getSnid(), mHandler);
            }
        });
    }

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any other reply code is ignored and no message appears.
            if (HttpRequestCode.REQUEST_SUCCESS == msg.what) {
                T.show(CabinetLockActivity.this, getString(R.string.gateway_allot_net), 10);
                finish();
            }
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_left)
            finish();
    }
}
