/*
 * Shows a tamper alarm above the lock screen, with the message text taken from the launching
 * intent. When the intent carries a device id, the cancel button sends a cancel request for that
 * device, shows a toast and closes. The close button only dismisses the screen.
 */
package com.privaria.camera;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.privaria.BaseActivity;
import com.privaria.cloud.CloudUtil;

/**
 * Tamper alarm of a lock or doorbell (extras "key_tamper_time": the text to show, and
 * "key_tamper_device": the device id). "Silence" sends canceltamper to the device.
 */
public class TamperAlertActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the launching intent. It may be null or empty, in which case cancel stays
     * disabled.
     */
    private String mDeviceID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the alarm appear over the lock screen and turns the display on when it opens.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_tamper_alert);
        mDeviceID = getIntent().getStringExtra("key_tamper_device");
        ((TextView) findViewById(R.id.tamper_alert_message)).setText(getIntent().getStringExtra("key_tamper_time"));
        View cancel = findViewById(R.id.tamper_alert_cancel);
        cancel.setOnClickListener(this);
        // A null or empty id disables the button, so onClick only calls cancelTamper when a device
        // id is present.
        cancel.setEnabled(mDeviceID != null && mDeviceID.length() > 0);
        findViewById(R.id.tamper_alert_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tamper_alert_cancel:
                CloudUtil.getInstance().cancelTamper(mDeviceID);
                // The toast and finish run straight after the call returns, without waiting for
                // any reply from the device.
                GlobalApplication.showToast(R.string.tamper_cancelled);
                finish();
                break;
            case R.id.tamper_alert_close:
                finish();
                break;
            default:
                break;
        }
    }
}
