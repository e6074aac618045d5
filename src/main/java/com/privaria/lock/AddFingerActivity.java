/*
 * Drives fingerprint enrollment on a lock. While the screen is visible, a Handler loop of
 * CloudUtil wakeup calls keeps the device from the "deviceid" extra awake. An EventBus relay reply
 * with msg "su-fingeradd" ends in either an error dialog or labels showing completion. The
 * subscriber stays registered from onCreate until onDestroy; the loop is cancelled in onPause and
 * rescheduled in onResume.
 */
package com.privaria.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;
import com.privaria.widget.dialogs.AlertDialogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class AddFingerActivity extends Activity {

    public static final int MSG_WAKEUP = 1;
    public static final int WAKEUP_DURATION = 30;
    private TextView mFingerStatus;
    private TextView mPutFinger;
    private TextView mPutFingerTips;
    private String mDeviceID;
    private String mUserId;

    /**
     * Every pass clears other queued wakeup messages, calls wakeup with 30, and posts itself again
     * after (30 - 10) * 1000 = 20000 ms, keeping a single message in the queue.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WAKEUP) {
                removeMessages(MSG_WAKEUP);
                CloudUtil.getInstance().wakeup(mDeviceID, mUserId, WAKEUP_DURATION);
                sendMessageDelayed(obtainMessage(MSG_WAKEUP), ((WAKEUP_DURATION - 10) * 1000));
            }
        }
    };


    /**
     * Runs on the main thread, which lets it set label text and open dialogs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (event != null && event.getType() == CloudEvent.RELAY_TYPE) {
            JSONObject jso = event.getJso();
            String msg = jso.optString("msg");
            String peer = jso.optString("peer");
            String added = jso.optString("added");

            // Unlike the card flow, no name check applies here, so any "su-fingeradd" reply is
            // handled. A missing msg reads as "" and simply fails this test.
            if (msg.equals("su-fingeradd")) {
                // optInt falls back to 0, so a reply lacking a result counts as success.
                int result = jso.optInt("result");
                if (result != 0) {
                    switch (result) {
                        case 1:
                            AlertDialogUtil.showAlertDialog(this, getString(R.string.fretcode_finger_err_code_1), true);
                            break;
                        case 3:
                            AlertDialogUtil.showAlertDialog(this, getString(R.string.fretcode_finger_err_code_3), true);
                            break;
                        case 4:
                            AlertDialogUtil.showAlertDialog(this, getString(R.string.fretcode_finger_err_code_4), true);
                            break;
                        case 5:
                            AlertDialogUtil.showAlertDialog(this, getString(R.string.fretcode_finger_err_code_5), true);
                            break;
                        default:
                            // Any other code, 2 included, gets the generic text with the code
                            // inserted.
                            AlertDialogUtil.showAlertDialog(this, getString(R.string.fretcode_err_code_x, result), true);
                            break;
                    }
                } else {
                    // success
                    mPutFingerTips.setText(R.string.put_finger_ok);
                    mPutFinger.setText(R.string.finish);
                    mFingerStatus.setText(R.string.ok);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_finger);
        Intent intent = getIntent();
        mDeviceID = intent.getStringExtra("deviceid");
        mFingerStatus = (TextView) findViewById(R.id.finger_status);
        mPutFinger = (TextView) findViewById(R.id.put_finger);
        mPutFingerTips = (TextView) findViewById(R.id.put_finger_tips);

        // A tap on the status label finishes the activity.
        mFingerStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        EventBus.getDefault().register(this);
        mUserId = PreferenceManager.getDefaultSharedPreferences(AddFingerActivity.this).getString("userid", "");
        // Starts the loop 100 ms after creation. arg1 is set, but the handler reads only what.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_WAKEUP, MSG_WAKEUP, 0), 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // No wakeups are sent while the activity is paused.
        mHandler.removeMessages(MSG_WAKEUP);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips scheduling if the initial 100 ms message is still pending. Otherwise the loop
        // resumes after a 20000 ms wait, not immediately.
        if (!mHandler.hasMessages(MSG_WAKEUP)) {
            mHandler.sendEmptyMessageDelayed(MSG_WAKEUP, (WAKEUP_DURATION - 10) * 1000);
        }
    }
}
