/*
 * Two buttons act on the IR device passed in. Test sends a match request for the chosen code id,
 * and Save sends an add request with a name the user enters. Both share one Handler, and oper, set
 * before each request, lets it tell them apart. Only a successful Save reply shows a message and
 * closes the screen, while a Test reply causes no visible change.
 */
package com.ed.happlyhome.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.api.GatewayAPI;
import com.ed.happlyhome.entity.GatewayEntity;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.widgetlibrary.toast.T;

/**
 * 遥控器匹配: after InfraredMatchActivity loaded a code library into the IR blaster (extras dtid,
 * type, entity = the blaster), "Test" asks the blaster to send the matched code (infrarMatch) so the
 * user sees whether the appliance responds, and "Save" adds the remote under a name (addInfrare).
 * InfraredActivity lists it on its next onStart.
 */
public class MatchInfrareDeviceActivity extends BaseActivity {
    private static final int OPER_MATCH = 1;
    private static final int OPER_ADD = 2;

    private GatewayEntity entity;
    /**
     * Stays -1 if no extras arrive; with extras but no "dtid" key, getInt gives 0.
     */
    private int dtid = -1;
    private EditText etName;
    private int oper;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_match_infrare_device;
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.iv_right).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_title_bar)).setText(getString(R.string.match_device));
        findViewById(R.id.btn_sdk_test).setOnClickListener(this);
        findViewById(R.id.btn_sdk_save).setOnClickListener(this);
        etName = findViewById(R.id.et_sdk_name);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            dtid = bundle.getInt("dtid");
            entity = (GatewayEntity) bundle.getSerializable("entity");
        }
        // With no device the screen closes, since both buttons need its netaddr, endpoint and
        // snid.
        if (entity == null) {
            T.showLong(this, getString(R.string.request_parameter_error));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_sdk_test:
                oper = OPER_MATCH;
                // Sends the device's netaddr, endpoint and snid together with dtid to address the
                // matched code.
                GatewayAPI.getMatch(this, entity.getNetaddr(), entity.getEndpoint(), entity.getSnid(), dtid, mHandler);
                break;
            case R.id.btn_sdk_save:
                String name = etName.getText().toString().trim();
                // An empty or blank name stops here with a hint, and no request is sent.
                if (TextUtils.isEmpty(name)) {
                    T.show(this, getString(R.string.sdk_remote_name_hint), 10);
                    return;
                }
                oper = OPER_ADD;
                GatewayAPI.addInfrare(this, name, entity.getNetaddr(), entity.getEndpoint(), entity.getSnid(), dtid, mHandler);
                break;
            default:
                break;
        }
    }

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Failed replies are dropped with no message, for either button.
            if (HttpRequestCode.REQUEST_SUCCESS != msg.what)
                return;
            // A successful Test reply ends here without any effect.
            if (OPER_ADD == oper) {
                T.show(MatchInfrareDeviceActivity.this, getString(R.string.add_success), 10);
                finish();
            }
        }
    };
}
