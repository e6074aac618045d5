/*
 * A tips screen with two buttons, both handled in onClick. Back only closes this screen. Done
 * first posts a CloudEvent of type AP_CONFIG_SUCCESS_TYPE on the default EventBus and then closes,
 * so subscribers hear of the success before this screen goes.
 */
package com.privaria.camera.qrcode;

import android.os.Bundle;
import android.view.View;

import com.ed.happlyhome.R;
import com.privaria.BaseActivity;
import com.privaria.cloud.CloudEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Shown after the AP box took its new configuration. "Done" posts CloudEvent 22
 * (AP_CONFIG_SUCCESS_TYPE), on which the configuration screens behind it close.
 */
public class ConfigAPTipsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_ap_tips);
        findViewById(R.id.config_ap_tips_back).setOnClickListener(this);
        findViewById(R.id.config_ap_tips_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.config_ap_tips_done:
                // Only this button posts the event; Back closes without telling anyone.
                EventBus.getDefault().post(new CloudEvent(CloudEvent.AP_CONFIG_SUCCESS_TYPE));
                finish();
                break;
            case R.id.config_ap_tips_back:
                finish();
                break;
            default:
                break;
        }
    }
}
