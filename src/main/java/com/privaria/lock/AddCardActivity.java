/*
 * Guides the user through enrolling a card on a lock identified by the "deviceid" extra. While the
 * screen is in the foreground, a Handler loop keeps calling CloudUtil wakeup for the device. Relay
 * replies that arrive over EventBus with msg "su-cardadd" either show an error dialog or switch
 * the labels to the finished state. EventBus registration lasts from onCreate to onDestroy, while
 * the wakeup loop is stopped in onPause and re-armed in onResume.
 */
package com.privaria.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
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

public class AddCardActivity extends Activity {

    public static final int MSG_WAKEUP = 1;
    public static final int WAKEUP_DURATION = 30;
    private TextView mCardStatus;
    private TextView mPutCard;
    private TextView mPutCardTips;
    private String mDeviceID;
    private String mUserId;

    /**
     * Each wakeup message removes any other queued copy, sends a wakeup, and reschedules itself
     * (30 - 10) * 1000 = 20000 ms later, so at most one message stays pending.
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
     * Delivered on the main thread, so the handler can update views and show dialogs directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (event != null && event.getType() == CloudEvent.RELAY_TYPE) {
            JSONObject jso = event.getJso();
            // optString yields "" for a missing key, so the equals check below cannot throw when
            // msg is absent.
            String msg = jso.optString("msg");
            String peer = jso.optString("peer");
            String name = jso.optString("name");

            // Replies with an empty or missing name are ignored.
            if (msg.equals("su-cardadd") && !TextUtils.isEmpty(name)) {
                // A missing result field reads as 0 and is treated as success.
                int result = jso.optInt("result");

                if (result != 0) {
                    switch (result) {
                        case 1:
                            AlertDialogUtil.showAlertDialog(this, getString(R.string.fretcode_card_err_code_1), true);
                            break;
                        case 3:
                            AlertDialogUtil.showAlertDialog(this, getString(R.string.fretcode_card_err_code_3), true);
                            break;
                        case 4:
                            AlertDialogUtil.showAlertDialog(this, getString(R.string.fretcode_card_err_code_4), true);
                            break;
                        case 5:
                            AlertDialogUtil.showAlertDialog(this, getString(R.string.fretcode_card_err_code_5), true);
                            break;
                        default:
                            // Codes without their own text, such as 2, show a generic message with
                            // the number filled in.
                            AlertDialogUtil.showAlertDialog(this, getString(R.string.fretcode_err_code_x, result), true);
                            break;
                    }
                } else {
                    // success
                    mPutCardTips.setText(R.string.put_card_ok);
                    mPutCard.setText(R.string.finish);
                    mCardStatus.setText(R.string.ok);
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);
        Intent intent = getIntent();
        mDeviceID = intent.getStringExtra("deviceid");
        mCardStatus = (TextView) findViewById(R.id.card_status);
        mPutCard = (TextView) findViewById(R.id.put_card);
        mPutCardTips = (TextView) findViewById(R.id.put_card_tips);

        // Tapping the status label closes the screen at any point.
        mCardStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        EventBus.getDefault().register(this);
        mUserId = PreferenceManager.getDefaultSharedPreferences(AddCardActivity.this).getString("userid", "");
        // The first wakeup goes out after 100 ms. The handler only looks at what, so arg1 here has
        // no effect.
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
        // Stops the wakeup loop while the screen is not in the foreground.
        mHandler.removeMessages(MSG_WAKEUP);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume, the 100 ms message from onCreate is still queued, so nothing is
        // added. After a pause, the loop restarts with a 20000 ms delay rather than waking the
        // device at once.
        if (!mHandler.hasMessages(MSG_WAKEUP)) {
            mHandler.sendEmptyMessageDelayed(MSG_WAKEUP, (WAKEUP_DURATION - 10) * 1000);
        }
    }
}
