/*
 * Shows a pending firmware upgrade for one device and asks the cloud to start it. onCreate reads
 * the device id, user id, version code, change log and two download URLs from intent extras, and
 * initView formats them for display. Pressing start queues MSG_SEND_UPGRADE on mHandler, which
 * sends the upgrade command, resends it once five seconds later, then closes. A disconnect or
 * firmware upgrade event from EventBus cancels any queued resend and closes at once.
 */
package com.privaria.camera;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.privaria.BaseActivity;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FWUpgradeActivity extends BaseActivity
    implements View.OnClickListener {

    private static final String TAG = FWUpgradeActivity.class.getSimpleName();

    /**
     * Used both as the message code and as the arg1 marker that tells the handler a message is the
     * resend.
     */
    private static final int MSG_SEND_UPGRADE = 1280;

    private ImageView mBack;
    private TextView mTVNewVer, mTVCurrVer, mTVNewLog;
    private Button mFWUpgradeBtn;

    private String mDeviceID, mUserID;
    private String mStrNewUrl, mStrNewUrl2, mStrCurrVer, mStrNewVer, mStrNewLog;
    private int mNewFirmware;

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEND_UPGRADE:
                    // The first pass comes from sendEmptyMessage, so arg1 is 0 and a copy with
                    // what, arg1 and arg2 all set to 1280 is queued for 5000 ms later. That copy
                    // sends the command again and then closes the screen, so one press sends at
                    // most two commands.
                    CloudUtil.getInstance()
                        .deviceUpgrade(mDeviceID, mStrNewUrl, mStrNewUrl2, mNewFirmware);
                    Log.v(TAG, "handleMessage:" + msg.what + ":" + msg.arg2);
                    if (msg.arg1 != MSG_SEND_UPGRADE) {
                        Message msg2 = mHandler.obtainMessage(msg.what, msg.what, msg.what);
                        mHandler.sendMessageDelayed(msg2, 5000);
                    }
                    else {
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void handleIntent() {
        Intent intent = getIntent();
        mDeviceID = intent.getStringExtra("fw_deviceid");
        mUserID = intent.getStringExtra("fw_userid");
        // The version code defaults to 100 when the extra is missing, which initView shows as
        // 1.0.0.
        mNewFirmware = intent.getIntExtra("fw_new_version", 100);
        mStrCurrVer = intent.getStringExtra("fw_current_version");
        mStrNewLog = intent.getStringExtra("fw_new_changelog");
        mStrNewUrl = intent.getStringExtra("fw_new_url");
        mStrNewUrl2 = intent.getStringExtra("fw_new_url2");
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.fw_upgrade_back);
        mBack.setOnClickListener(this);
        mFWUpgradeBtn = (Button) findViewById(R.id.btn_fw_upgrade_start);
        mFWUpgradeBtn.setOnClickListener(this);
        mTVNewVer = (TextView) findViewById(R.id.fw_new_version);
        // Hundreds, tens and units digits become the three version parts: 123 gives 1.2.3; digits
        // above the hundreds are dropped, so 1234 shows as 2.3.4.
        int new3 = mNewFirmware / 100 % 10;
        int new2 = mNewFirmware / 10 % 10;
        int new1 = mNewFirmware % 10;
        mStrNewVer = String.valueOf(new3 + "." + new2 + "." + new1);
        mTVNewVer.setText(getString(R.string.new_version) + ": " + mStrNewVer);
        mTVCurrVer = (TextView) findViewById(R.id.fw_current_version);
        mTVCurrVer.setText(getString(R.string.mine_version) + mStrCurrVer);
        mTVNewLog = (TextView) findViewById(R.id.fw_new_log);
        // The change log follows the prefix string and an HTML line break and the whole text is
        // parsed as HTML, so markup in the extra is rendered.
        mTVNewLog.setText(Html.fromHtml(getString(R.string.msg_upgrade_loginfo) + "<br/>" + mStrNewLog));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (event == null) {
            return;
        }

        switch (event.getType()) {
            case CloudEvent.DISCONNETED_TYPE:
            case CloudEvent.UPGRADEFIRMWARE_TYPE:
                // Both events remove the queued resend before closing, so no further upgrade
                // command or finish call comes from it.
                mHandler.removeMessages(MSG_SEND_UPGRADE);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fw_upgrade_back:
                // Leaving wakes the device with the value 0 before going back.
                CloudUtil.getInstance().wakeup(mDeviceID, mUserID, 0);
                onBackPressed();
                break;
            case R.id.btn_fw_upgrade_start:
                GlobalApplication.getInstance().showToast(R.string.msg_update_preparing);
                mHandler.sendEmptyMessage(MSG_SEND_UPGRADE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fw_upgrade);
        EventBus.getDefault().register(this);
        handleIntent();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the queued resend keeps it from sending a command or calling finish after the
        // screen is gone.
        mHandler.removeMessages(MSG_SEND_UPGRADE);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled by returning true; only the home item acts.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return true;
    }
}
