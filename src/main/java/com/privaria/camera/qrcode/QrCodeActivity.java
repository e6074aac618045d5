/*
 * Shows a QR code that a device scans to learn Wi‑Fi credentials, then waits for the cloud to
 * report that the device has bonded. getData reads the intent extras. initView sets up either a
 * 60-second countdown that ends with a bind-failed toast or, in manual AP mode, a button to the
 * Wi‑Fi settings. getQrCode encodes either an AP JSON payload or a newline-separated text payload.
 * A bond event of attach type stops the countdown, saves the device through DeviceAPI and opens
 * the nickname screen, and the save result comes back through mHandler, which in automatic AP mode
 * also drives ConnectAsyncTask and a repeating connection check.
 */
package com.privaria.camera.qrcode;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.api.DeviceAPI;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.interfaces.IDeviceType;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.mysafelock.zxing.scan.encoding.EncodingUtils;
import com.privaria.camera.SetNickActivity;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;
import com.privaria.utils.WifiAutoConnectManager;
import com.widgetlibrary.toast.T;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class QrCodeActivity extends QrBaseActivity {
    /**
     * Subtracted from the stored user id before it goes into the text payload; for a stored
     * "1000000042" the QR carries 42.
     */
    public static final int INTEGER_ADJUST_VALUE = 1000000000;
    public static final String TAG = "VEyes_QrCodeActivity";
    private String mApName;
    private String mApCode;
    private String mType;
    private ImageView mQrCode;
    private TextView mScanQRCodeComment;
    private TextView mScanTips;
    private TextView mBackTime;
    private TextView mGotoConnAP;
    private CountDownTimer mTimeCountDown;
    /**
     * Number of countdown ticks so far; each tick shows 60 minus this value, then increments it.
     */
    private int mCurrentTime;
    private boolean mIsIPCAPConfig;
    private WifiManager mWifiManager;
    private WifiAutoConnectManager mWifiAutoConnectManager;
    /**
     * Static, so it is shared by every instance and keeps its value between launches of this
     * screen; getData and initView both read it to choose between automatic and manual AP
     * handling.
     */
    public static boolean sAutoAPConnectMode = false;
    private final int MSG_CONNECT_AP = 100;
    private final int MSG_CONNECT_IPCAM_AP = 101;
    /**
     * mWifiConfigReady is written by ConnectAsyncTask and read by the MSG_CONNECT_AP check, which
     * re-adds it whenever the phone is not on that network.
     */
    private WifiConfiguration mWifiConfig, mWifiConfigReady;
    /**
     * A value of 4 selects the solar camera name and type in addDevice; other values keep the
     * default.
     */
    private int mDeviceType = 0;
    private ConnectAsyncTask mConnectAsyncTask = null;

    private void getData() {
        Intent intent = getIntent();
        mApName = intent.getStringExtra("apname");
        mApCode = intent.getStringExtra("apcode");
        mType = intent.getStringExtra("secret_type");
        mDeviceType = intent.getIntExtra("device_type", 0);
        mIsIPCAPConfig = intent.getBooleanExtra("isipcapconfig", false);
        // Only automatic AP mode schedules a connection: the first MSG_CONNECT_IPCAM_AP fires 5
        // seconds after start, and onDestroy removes it if the screen closes first.
        if (mIsIPCAPConfig && sAutoAPConnectMode) {
            mHandler.sendEmptyMessageDelayed(MSG_CONNECT_IPCAM_AP, 5 * 1000);
        }
    }

    private void initView() {
        mQrCode = (ImageView) findViewById(R.id.scan_tips_img);
        mScanQRCodeComment = (TextView) findViewById(R.id.note_scan_qr_code_textview);
        mScanTips = (TextView) findViewById(R.id.scan_tips);
        // Forwards the device type so the tips screen can pick a matching picture; when this
        // screen got no extra, 0 is passed on.
        mScanTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(QrCodeActivity.this, ScanTipsActivity.class);
                intent.putExtra("device_type", getIntent().getIntExtra("device_type", 0));
                startActivity(intent);
            }
        });
        mBackTime = (TextView) findViewById(R.id.back_time);
        mGotoConnAP = (TextView) findViewById(R.id.go_to_connect_ap);
        mGotoConnAP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            }
        });
        // Manual AP mode gets no countdown, so the screen stays open until the user leaves; the
        // user joins the access point from the system Wi‑Fi settings instead.
        if (mIsIPCAPConfig && !sAutoAPConnectMode) {
            mBackTime.setVisibility(View.GONE);
            mGotoConnAP.setVisibility(View.VISIBLE);
            mScanQRCodeComment.setText(R.string.note_scan_qr_code_apmode);
        } else {
            // Ticks once a second for 60 seconds; the first tick shows 60, the next 59, and so on.
            mTimeCountDown = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mBackTime.setText(String.format(getString(com.ed.happlyhome.R.string.back_time), String.valueOf(60 - mCurrentTime)));
                    mCurrentTime++;
                }


                @Override
                public void onFinish() {
                    // Reached only if no attach bond event cancelled the timer in time; the screen
                    // closes after the toast.
                    GlobalApplication.getInstance().showToast(com.ed.happlyhome.R.string.bind_failed);
                    finish();
                }
            };
            mTimeCountDown.start();
            if (sAutoAPConnectMode) {
                mScanQRCodeComment.setText(R.string.note_scan_qr_code_apmode_auto);
            }
        }
    }

    private String mac = null;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (event != null) {
            if (event.getType() == CloudEvent.BONDREQ_TYPE) {
                JSONObject jso = event.getJso();
                // Kept in a field because addDevice reads it; optString gives an empty string when
                // the event lacks a device id.
                mac = jso.optString("deviceid");
                if (jso.optInt("bondtype") == CloudUtil.BOND_TYPE_ATTACH) {
                    // Cancelling first keeps onFinish from showing bind-failed and closing the
                    // screen while the bind proceeds.
                    if (mTimeCountDown != null) {
                        mTimeCountDown.cancel();
                    }

                    addDevice();

                    // The nickname screen is opened whether or not addDevice sent a save request,
                    // with first set to true.
                    Intent mIntent = new Intent(QrCodeActivity.this, SetNickActivity.class);

                    mIntent.putExtra("deviceid", mac);
                    mIntent.putExtra("first", true);
                    startActivity(mIntent);

                }
            }
        }
    }

    private Dialog dialog = null;
    /**
     * 去添加设备
     */
    private void addDevice(){
        // Without a logged-in user nothing is saved, and the caller still opens the nickname
        // screen.
        if (GlobalApplication.getInstance().user == null) {
            return;
        }

        String deviceName = getString(R.string.camera_title);
        // Default name and type; a device type of 4 switches both to the solar camera values.
        int type = IDeviceType.WIFI_DOOR_LOCK_E8;
        if (4 == mDeviceType){
            deviceName = getString(com.ed.happlyhome.R.string.solar_cameras);
            type = IDeviceType.WIFI_SOLAR_CAMERA;
        }

        // The save result is delivered to mHandler, whose REQUEST_SUCCESS case shows a toast and
        // closes this screen.
        DeviceAPI.saveDevice(this, mac, deviceName, type, mHandler);

    }

    public void getQrCode() {
        String QRStr = "";
        try {
            String cmd = "";
            // The AP payload is a JSON object of the form {"cmd":"AP","name":ssid,"key":password}.
            if (mIsIPCAPConfig) {
                JSONObject jsonObject = new JSONObject();
                cmd = "AP";
                jsonObject.put("cmd", cmd);
                jsonObject.put("name", mApName);
                jsonObject.put("key", mApCode);
                QRStr = jsonObject.toString();
            } else {
                SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this);

                // A missing or non-numeric user id makes parseInt throw NumberFormatException,
                // caught below; ids below the adjust value go negative, so "5" becomes -999999995.
                int adjustedUserId = Integer.parseInt(SP.getString("userid", "")) - INTEGER_ADJUST_VALUE;

                // Five lines in order: security type, SSID, password, adjusted user id and a fixed
                // closing line.
                QRStr = mType + "\n"
                        + mApName + "\n"
                        + mApCode + "\n"
                        + String.valueOf(adjustedUserId) + "\nvpai";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            GlobalApplication.getInstance().showToast(com.ed.happlyhome.R.string.msg_wrong_format_qrcode);
            finish();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            GlobalApplication.getInstance().showToast(com.ed.happlyhome.R.string.msg_wrong_format_qrcode);
            finish();
        }
        EncodingUtils mEncodingUtils = new EncodingUtils();
        // Renders the payload as a 350 by 350 pixel bitmap into the image view found in initView.
        Bitmap bitmap = mEncodingUtils.createQRCode(QRStr, 350, 350, null);
        mQrCode.setImageBitmap(bitmap);
    }

    @Override
    public void nextStep() {
        Intent intent = new Intent(this, ScanResultActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.ed.happlyhome.R.layout.activity_qr_code);
        // Keeps the display on so the device can keep scanning the code for the whole countdown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifiAutoConnectManager = WifiAutoConnectManager.newInstance(mWifiManager);
        // The Wi‑Fi radio is switched on here because the automatic AP path adds and enables
        // networks through this same manager.
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
        // Order matters: getData sets the AP-mode flags that initView reads, and initView finds
        // the image view that getQrCode draws into.
        getData();
        initView();
        EventBus.getDefault().register(this);
        getQrCode();
    }

    @Override
    protected void onDestroy() {
        // Cancels the timer so onFinish cannot toast after the screen is gone, stops any running
        // connect task and drops pending connect messages so no Wi‑Fi change is made after
        // destroy.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (dialog != null) {
            dialog.dismiss();
        }
        if (mTimeCountDown != null) {
            mTimeCountDown.cancel();
        }
        if (mConnectAsyncTask != null) {
            mConnectAsyncTask.cancel(true);
            mConnectAsyncTask = null;
        }
        mHandler.removeMessages(MSG_CONNECT_IPCAM_AP);
        mHandler.removeMessages(MSG_CONNECT_AP);
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Starts a fresh connect attempt: any earlier task is cancelled, a new one runs
                // with WPA, and the first connection check is scheduled 5 seconds later.
                case MSG_CONNECT_IPCAM_AP:
                    mHandler.removeMessages(MSG_CONNECT_IPCAM_AP);
                    if (mConnectAsyncTask != null) {
                        mConnectAsyncTask.cancel(true);
                        mConnectAsyncTask = null;
                    }
                    mConnectAsyncTask = new ConnectAsyncTask(mApName, mApCode,
                            WifiAutoConnectManager.WifiCipherType.WIFICIPHER_WPA);
                    mConnectAsyncTask.execute();
                    mHandler.removeMessages(MSG_CONNECT_AP);
                    mHandler.sendEmptyMessageDelayed(MSG_CONNECT_AP, 5000);
                    break;
                // Retries while there is no connection info, the supplicant has not reached
                // COMPLETED, or the phone is on an SSID other than the prepared one; otherwise no
                // new check is posted and the loop ends.
                case MSG_CONNECT_AP:
                    mHandler.removeMessages(MSG_CONNECT_AP);
                    WifiInfo info = mWifiManager.getConnectionInfo();
                    Log.d(TAG, "## MSG_CONNECTED_AP info:" + info);
                    if (info == null || info.getSupplicantState() != SupplicantState.COMPLETED
                            || mWifiConfigReady != null && !mWifiConfigReady.SSID.equals(info.getSSID())) {
                        // The current network is disabled; it is also removed when it already has
                        // the prepared SSID but is not yet connected, so the re-add below replaces
                        // it.
                        if (info != null) {
                            mWifiManager.disableNetwork(info.getNetworkId());
                            if (mWifiConfigReady != null && mWifiConfigReady.SSID.equals(info.getSSID())) {
                                mWifiManager.removeNetwork(info.getNetworkId());
                            }
                        }
                        // Re-adds the prepared config, enables it with the others disabled, saves,
                        // reconnects and checks again after 3 seconds.
                        int netid = mWifiManager.addNetwork(mWifiConfigReady);
                        Log.d(TAG, "retry enable netid:" + netid);
                        mWifiManager.enableNetwork(netid, true);
                        mWifiManager.saveConfiguration();
                        mWifiManager.reconnect();
                        mHandler.sendEmptyMessageDelayed(MSG_CONNECT_AP, 3 * 1000);
                    }
                    break;
                // Result of the save request posted by addDevice.
                case HttpRequestCode.REQUEST_SUCCESS:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    T.show(QrCodeActivity.this, getString(R.string.add_success), 10);
                    finish();
                    break;
            }

        }
    };

    /**
     * Does the Wi‑Fi reconfiguration off the main thread; onPostExecute clears mConnectAsyncTask
     * so the handler sees no running task.
     */
    class ConnectAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private WifiAutoConnectManager.WifiCipherType type;
        private String ssid;
        private String password;
        WifiConfiguration existingConfig;

        public ConnectAsyncTask(String ssid, String password, WifiAutoConnectManager.WifiCipherType type) {
            this.ssid = ssid;
            this.password = password;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mConnectAsyncTask = null;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean bRet = false;
            // Every saved network is disabled so the phone does not fall back to another access
            // point while joining the device's.
            List<WifiConfiguration> WifiConfigurations = mWifiManager.getConfiguredNetworks();
            for (WifiConfiguration config : WifiConfigurations) {
                Log.d(TAG, "ready to disableNetwork id:" + config.networkId + " for name:" + config.SSID);
                mWifiManager.disableNetwork(config.networkId);
            }
            // A saved config for the same SSID is removed and added again with the new password in
            // quotes, and its networkId is updated to the id addNetwork returned.
            existingConfig = mWifiAutoConnectManager.findSavedConfig(ssid);
            if (existingConfig != null) {
                Log.d(TAG, "ready to remove  netid:" + existingConfig.networkId);
                mWifiManager.removeNetwork(existingConfig.networkId);
                existingConfig.preSharedKey = "\"" + password + "\"";
                int updateResult = mWifiManager.addNetwork(existingConfig);
                existingConfig.networkId = updateResult;
                mWifiConfigReady = existingConfig;
                Log.d(TAG, "update  netid result:" + updateResult);
            }
            // The saved-config path only enables the network; a reconnect, if still needed, comes
            // from the MSG_CONNECT_AP check.
            if (existingConfig != null) {
                Log.d(TAG, ssid + " configured, ready to enable id:" + existingConfig.networkId);
                bRet = mWifiManager.enableNetwork(existingConfig.networkId, true);
                Log.d(TAG, "result=" + bRet);
            } else {
                Log.d(TAG, ssid + " no config before");
                // With no saved config, one is built from the SSID, password and cipher type and
                // kept in mWifiConfigReady for the retry check.
                WifiConfiguration wifiConfig = mWifiAutoConnectManager.createWifiInfo(ssid, password, type);
                mWifiConfigReady = wifiConfig;
                if (wifiConfig == null) {
                    Log.e(TAG, "wifiConfig is null!");
                    return Boolean.valueOf(false);
                }
                // Adds the new config, enables it with the others disabled, saves and reconnects.
                int enableId = mWifiManager.addNetwork(wifiConfig);
                Log.d(TAG, "ready to enable netid:" + enableId + ", for ssid:" + wifiConfig.SSID);
                bRet = mWifiManager.enableNetwork(enableId, true);
                Log.d(TAG, "enableNetwork status enable=" + bRet);
                mWifiManager.saveConfiguration();
                mWifiManager.reconnect();
            }
            return Boolean.valueOf(bRet);
        }

    }

}
