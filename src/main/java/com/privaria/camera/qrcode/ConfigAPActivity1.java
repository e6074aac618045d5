/*
 * Shows the AP name and key that ConfigAPActivity0 received, and passes them on. Editing goes to
 * ChangeConfigActivity, which gets only the SSID and key, while nextStep forwards all four values
 * to MakeQrCodeActivity. Like the previous screen, this one closes itself when a bonding request
 * or AP configuration success event arrives, so both screens leave the stack together.
 */
package com.privaria.camera.qrcode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.privaria.cloud.CloudEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConfigAPActivity1 extends QrBaseActivity {
    public static final String TAG = "VEyes_ConfigAPActivity1";

    /**
     * Copied from the intent extras in initView. getStringExtra returns null for any key the
     * caller did not put.
     */
    private String mApkey, mApssid, mApSecret, mRegion;
    private TextView mAPResult;
    private TextView mChangeNamePassword;

    @Override
    public void nextStep() {
        Intent intent = new Intent(this, MakeQrCodeActivity.class);
        intent.putExtra(ConfigAPActivity0.AP_SSID, mApssid);
        intent.putExtra(ConfigAPActivity0.AP_KEY, mApkey);
        intent.putExtra(ConfigAPActivity0.AP_SECRET, mApSecret);
        intent.putExtra(ConfigAPActivity0.AP_REGION, mRegion);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_ap1);
        setTitle(R.string.config_sync_module);

        initView();
        // Registered after the views exist. It stays registered until onDestroy, so a matching
        // event finishes this screen even while a later screen is in front.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (event != null) {
            if (event.getType() == CloudEvent.BONDREQ_TYPE
                    || event.getType() == CloudEvent.AP_CONFIG_SUCCESS_TYPE) {
                finish();
            }
        }
    }

    private void initView() {
        mApkey = getIntent().getStringExtra(ConfigAPActivity0.AP_KEY);
        mApssid = getIntent().getStringExtra(ConfigAPActivity0.AP_SSID);
        mApSecret = getIntent().getStringExtra(ConfigAPActivity0.AP_SECRET);
        mRegion = getIntent().getStringExtra(ConfigAPActivity0.AP_REGION);
        mAPResult = (TextView) findViewById(R.id.config_ap_result);
        mAPResult.setText(String.format(getString(R.string.config_ap_result), "xxxxxxxx", "xxxxxxxx"));
        // The SSID and key fill the two placeholders of config_ap_result, in that order. A null
        // value is formatted as the text "null".
        mAPResult.setText(String.format(getString(R.string.config_ap_result), mApssid, mApkey));

        mChangeNamePassword = (TextView) findViewById(R.id.change_name_password);
        mChangeNamePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the SSID and key are passed on. The secret and region stay behind in this
                // activity.
                Intent intent = new Intent(ConfigAPActivity1.this, ChangeConfigActivity.class);
                intent.putExtra(ConfigAPActivity0.AP_SSID, mApssid);
                intent.putExtra(ConfigAPActivity0.AP_KEY, mApkey);
                startActivity(intent);
            }
        });
    }

}
