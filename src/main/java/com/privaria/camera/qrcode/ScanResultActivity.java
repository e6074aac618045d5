/*
 * Waits for the cloud to report a bonded device and only then lets the user continue. Both buttons
 * start unclickable, and a bond request event carrying a non-empty device id restyles and enables
 * them. The id/password button opens FingerprintActivity with that id, while the next button and
 * the back image close the screen. EventBus registration is the last step of onCreate, so the
 * event handler always finds both buttons set.
 */
package com.privaria.camera.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.privaria.cloud.CloudEvent;
import com.privaria.lock.FingerprintActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ScanResultActivity extends Activity {
    public static final String TAG = "ScanResultActivity";
    private String mDeviceID;
    private TextView mIdPwd;
    private TextView mNext;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (event != null) {
            if (event.getType() == CloudEvent.BONDREQ_TYPE) {
                JSONObject jso = event.getJso();
                // optString yields an empty string when the key is missing, which the length check
                // treats as a failed bond, leaving the buttons disabled.
                mDeviceID = jso.optString("deviceid");
                if (mDeviceID.length() == 0) {
                    Log.e(TAG, "no device id get, error and return!");
                    return;
                } else {
                    //highlight and enable the id/password and next buttons
                    mIdPwd.setBackground(getResources().getDrawable(R.drawable.btn_light_color));
                    mNext.setBackground(getResources().getDrawable(R.drawable.btn_light_color));
                    mIdPwd.setTextColor(getResources().getColor(R.color.light_color_text));
                    mNext.setTextColor(getResources().getColor(R.color.light_color_text));
                    mIdPwd.setClickable(true);
                    mNext.setClickable(true);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result);
        View view = findViewById(R.id.make_code_back_image);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.mIdPwd = ((TextView) findViewById(R.id.id_password));
        this.mIdPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScanResultActivity.this, FingerprintActivity.class);
                // mDeviceID holds the id from the latest bond event; the button only becomes
                // clickable after one has arrived.
                intent.putExtra("deviceid", mDeviceID);

                ScanResultActivity.this.startActivity(intent);
            }
        });
        // Set after the listener, which would make it clickable again: inactive until a bond result.
        this.mIdPwd.setClickable(false);

        // The next button follows the same pattern as mIdPwd: listener first, then disabled until
        // a bond result.
        this.mNext = ((TextView) findViewById(R.id.next_step));
        this.mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.mNext.setClickable(false);

        Object titleView = (TextView) findViewById(R.id.make_code_title);
        ((TextView) titleView).setText(R.string.get_bond_result);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters so cloud events stop reaching this screen once it is destroyed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
