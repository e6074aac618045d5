/*
 * Shows the lock's credential menu and keeps a cache of its fingerprints, cards, normal passwords
 * and one-time password. onResume asks CloudUtil for all four, and the replies come back as relay
 * CloudEvents that EventOnCloudSocketEvent parses into the static fields. onCreate creates the
 * lists if they are null, and onDestroy clears and nulls them. A Handler loop re-sends a wakeup
 * for the device id while the screen is in the foreground. Each menu button opens another screen
 * and passes it the device id from the launching intent.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class FingerprintActivity extends Activity {
    private static final String TAG = FingerprintActivity.class.getSimpleName();
    public static final int WAKEUP_DURATION = 30;

    public static final int MSG_WAKEUP = 1;

    /**
     * These are static, so they outlive this instance and are shared by every instance of the
     * class. They are null before onCreate and after onDestroy, so any use must come between those
     * calls.
     */
    protected static List<String> normalPasswords;
    protected static List<String> fingerList;
    protected static List<String> cardList;
    /**
     * Set from a su-oneshotpwd reply and handed to the one-time password screen. It stays null
     * until the first reply arrives.
     */
    protected static String oneTimePassword;

    private String mUserId;
    private String mDeviceID;

    // Keeps the lock awake while this screen is shown, re-sending the wakeup before it expires.
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WAKEUP) {
                this.removeMessages(MSG_WAKEUP);
                CloudUtil.getInstance().wakeup(mDeviceID, mUserId, WAKEUP_DURATION);
                // Reschedules itself after (30 - 10) * 1000 = 20000 ms, which is 10 short of
                // WAKEUP_DURATION. The removeMessages call above keeps only one message pending.
                this.sendMessageDelayed(this.obtainMessage(MSG_WAKEUP), (WAKEUP_DURATION - 10) * 1000);
            }
        }
    };

    /**
     * Runs on the main thread, so it can change the lists without locking. Only relay events are
     * read, and the msg field picks which cache to replace.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (event == null)
            return;
        if (event.getType() != CloudEvent.RELAY_TYPE) {
            return;
        }

        JSONObject jso = event.getJso();
        String msg = jso.optString("msg");
        jso.optString("peer");

        if (msg.equals("su-fingerlist")) {
            String fingers = jso.optString("finger");
            // The list is cleared before the empty check, so an empty or missing finger field
            // empties the cache. For example, "1,2" yields two entries. split drops trailing empty
            // pieces but keeps inner ones, so "1,,2" yields three.
            fingerList.clear();
            if (!TextUtils.isEmpty(fingers)) {
                String temp[] = fingers.split(",");
                fingerList.addAll(Arrays.asList(temp));
            }
        }

        if (msg.equals("su-cardlist")) {
            String cards = jso.optString("card");
            cardList.clear();
            if (!TextUtils.isEmpty(cards)) {
                String temp[] = cards.split(",");
                cardList.addAll(Arrays.asList(temp));
            }
        }

        if (msg.equals("su-oneshotpwd")) {
            // optString gives an empty string, not null, when pwd is missing, so a reply without
            // it overwrites the cached value with "".
            oneTimePassword = jso.optString("pwd");
        }
        // Each reply replaces the previous list, as for the finger and card lists.
        if (msg.equals("su-normalpwds")) {
            String pwds = jso.optString("pwd");
            normalPasswords.clear();
            if (pwds != null && !(pwds.equals(""))) {
                String temp2[] = pwds.split(",");
                for (int i = 0; i < temp2.length; ++i) {
                    normalPasswords.add(temp2[i]);
                }
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint_v);

        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getString("userid", "");
        mDeviceID = getIntent().getStringExtra("deviceid");

        // The first wakeup goes out after 100 ms, and the handler then repeats it. handleMessage
        // does not read arg1.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_WAKEUP, 1, 0), 100);

        // A list is created only if it is null, so an instance that starts while the static lists
        // are still set reuses them and keeps their contents.
        if (normalPasswords == null) {
            normalPasswords = new ArrayList<>();
        }
        if (fingerList == null) {
            fingerList = new ArrayList<>();
        }
        if (cardList == null) {
            cardList = new ArrayList<>();
        }

        findViewById(R.id.make_code_back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.make_code_title)).setText(R.string.id_password);

        findViewById(R.id.fingerprint_exist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FingerprintActivity.this, FingerprintExistActivity.class);
                intent.putExtra("deviceid", mDeviceID);
                startActivity(intent);
            }
        });
        findViewById(R.id.add_fingerprint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FingerprintActivity.this, UpdateFingerActivity.class);
                intent.putExtra("deviceid", mDeviceID);
                startActivity(intent);
            }
        });
        findViewById(R.id.door_card_exist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FingerprintActivity.this, DoorCardExistActivity.class);
                intent.putExtra("deviceid", mDeviceID);
                startActivity(intent);
            }
        });
        findViewById(R.id.add_door_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FingerprintActivity.this, UpdateCardActivity.class);
                intent.putExtra("deviceid", mDeviceID);
                startActivity(intent);
            }
        });
        findViewById(R.id.change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FingerprintActivity.this, ChangePasswordActivity.class);
                intent.putExtra("deviceid", mDeviceID);
                startActivity(intent);
            }
        });
        findViewById(R.id.temporary_psd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FingerprintActivity.this, NormalpwdExistActivity.class);
                intent.putExtra("deviceid", mDeviceID);
                startActivity(intent);
            }
        });
        findViewById(R.id.one_time_psd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FingerprintActivity.this, LockSetOneTimePwActivity.class);
                intent.putExtra("deviceid", mDeviceID);
                // Passes whatever the last su-oneshotpwd reply held. That is null if no reply has
                // come since onCreate.
                intent.putExtra("pwd", oneTimePassword);
                startActivity(intent);
            }
        });

        // Registered last, after the static lists above exist, because the event handler
        // dereferences them.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters before nulling the lists, so no later event reaches this instance's handler
        // with null fields.
        EventBus.getDefault().unregister(this);
        if (normalPasswords != null) {
            normalPasswords.clear();
            normalPasswords = null;
        }
        if (fingerList != null) {
            fingerList.clear();
            fingerList = null;
        }
        if (cardList != null) {
            cardList.clear();
            cardList = null;
        }
        if (oneTimePassword != null) {
            oneTimePassword = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the wakeup loop while the screen is in the background; onResume restarts it.
        mHandler.removeMessages(MSG_WAKEUP);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests all four caches again on every resume, so they are refreshed each time this
        // screen returns. The replies arrive through EventOnCloudSocketEvent.
        CloudUtil.getInstance().handleLockOneShotPw(mDeviceID, null, 1);
        CloudUtil.getInstance().handleLockNormalPw(mDeviceID, null, null);
        CloudUtil.getInstance().fingerlist(mDeviceID);
        CloudUtil.getInstance().getCardList(mDeviceID);

        // On the first resume the 100 ms message from onCreate is still pending, so nothing is
        // added. After onPause the loop restarts with a 20000 ms delay rather than at once.
        if (!mHandler.hasMessages(MSG_WAKEUP)) {
            mHandler.sendEmptyMessageDelayed(MSG_WAKEUP, (WAKEUP_DURATION - 10) * 1000);
        }
    }
}
