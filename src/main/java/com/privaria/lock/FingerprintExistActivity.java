/*
 * Lists the fingerprints stored on the lock whose id comes in the intent. Each onResume shows a
 * loading dialog and requests the list from CloudUtil. The su-fingerlist relay reply fills
 * mFingerData with raw entries, passes their display names to FingerAdapter, toggles the
 * empty-state text and dismisses the dialog. Tapping a row opens UpdateFingerActivity with that
 * raw entry, the add button opens it without one, and a Handler loop re-sends a wakeup while the
 * screen is in the foreground.
 */
package com.privaria.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;
import com.privaria.widget.dialogs.LoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class FingerprintExistActivity extends Activity {
    private static final String TAG = FingerprintActivity.class.getSimpleName();
    public static final int WAKEUP_DURATION = 30;

    public static final int MSG_WAKEUP = 1;
    public static final String FINGER_INFO = "fingerinfo";

    private String mUserId;
    private String mDeviceID;
    /**
     * Holds the raw entries from the last reply, in the same order as the names given to the
     * adapter, so a row position indexes straight into this list.
     */
    private ArrayList<String> mFingerData = new ArrayList<>();
    private TextView mNoFinger;
    private ListView mFingerList;
    private FingerAdapter mFingerAdapter;
    private ImageView mIvShare;
    /**
     * Shown on every resume and dismissed by a su-fingerlist reply, so it stays up until one
     * arrives.
     */
    private LoadingDialog mLoadingDialog;

    // Keeps the lock awake while this screen is shown, re-sending the wakeup before it expires.
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WAKEUP) {
                this.removeMessages(MSG_WAKEUP);
                CloudUtil.getInstance().wakeup(mDeviceID, mUserId, WAKEUP_DURATION);
                // Renews the wakeup every (30 - 10) * 1000 = 20000 ms, ahead of the requested
                // duration. removeMessages above keeps a single message pending.
                this.sendMessageDelayed(this.obtainMessage(MSG_WAKEUP), (WAKEUP_DURATION - 10) * 1000);
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (event == null)
            return;
        if (event.getType() != CloudEvent.RELAY_TYPE) {
            return;
        }

        JSONObject jso = event.getJso();
        String msg = jso.optString("msg");
        Log.d(TAG, "EventOnCloudSocketEvent: " + msg);
        jso.optString("peer");

        if (msg.equals("su-fingerlist")) {
            // Cleared first, so an empty or missing finger field leaves zero rows and shows the
            // no-fingerprint text.
            mFingerData.clear();
            String fingers = jso.optString("finger");
            if (!TextUtils.isEmpty(fingers)) {
                String temp[] = fingers.split(",");
                mFingerData.addAll(Arrays.asList(temp));
            }
            // Each entry is "<id>-<name>"; only the name part is displayed.
            List<String> fingerName = new ArrayList<>();
            for(String finger : mFingerData){
                String []name = finger.split("-");
                // Keeps everything after the first '-'. For example, "3-left-thumb" gives
                // "left-thumb", starting at index 1 + 1 = 2. An entry with no '-' is shown whole.
                String needName = finger.indexOf('-') >= 0
                        ? finger.substring(name[0].length()+1,finger.length()) : finger;
                fingerName.add(needName);
            }
            // fingerName is built in mFingerData order, which keeps each row position matched with
            // the raw entry used by the click handler.
            mFingerAdapter.setData(fingerName);
            if (mFingerData.size() > 0) {
                mNoFinger.setVisibility(View.GONE);
            } else {
                mNoFinger.setVisibility(View.VISIBLE);
            }
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint_exsit);

        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getString("userid", "");
        mDeviceID = getIntent().getStringExtra("deviceid");

        // The first wakeup goes out after 100 ms. On the first resume it is still pending, so
        // onResume schedules no second one.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_WAKEUP, 1, 0), 100);

        findViewById(R.id.make_code_back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.make_code_title)).setText(R.string.fingerprint_exist);

        mNoFinger = (TextView) findViewById(R.id.no_fingerprint);
        mFingerList = (ListView) findViewById(R.id.finger_list);
        mFingerAdapter = new FingerAdapter(this);
        mFingerList.setAdapter(mFingerAdapter);
        mFingerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FingerprintExistActivity.this, UpdateFingerActivity.class);
                intent.putExtra("deviceid", mDeviceID);
                // Sends the full raw entry with its id prefix, not the displayed name.
                intent.putExtra(FINGER_INFO,mFingerData.get(position));
                startActivity(intent);
            }
        });
        mIvShare = (ImageView) findViewById(R.id.make_code_right_ctrl);
        mIvShare.setImageResource(R.drawable.main_add_device_selector);
        mIvShare.setVisibility(View.VISIBLE);
        // Opens UpdateFingerActivity without FINGER_INFO, unlike a row tap.
        mIvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FingerprintExistActivity.this, UpdateFingerActivity.class);
                intent.putExtra("deviceid", mDeviceID);
                startActivity(intent);
            }
        });

        EventBus.getDefault().register(this);
        // Created after registering. onCreate finishes before onResume, so the dialog exists when
        // onResume shows it.
        mLoadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Dismisses a showing dialog before the activity goes away, because Android reports a
        // leaked window otherwise.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeMessages(MSG_WAKEUP);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests a fresh list on every resume, so the rows reload when another screen closes and
        // this one returns to the front.
        CloudUtil.getInstance().fingerlist(mDeviceID);

        if (!mHandler.hasMessages(MSG_WAKEUP)) {
            mHandler.sendEmptyMessageDelayed(MSG_WAKEUP, (WAKEUP_DURATION - 10) * 1000);
        }
        if((mLoadingDialog != null) && !mLoadingDialog.isShowing()){
            mLoadingDialog.show();
        }
    }
}
