/*
 * Collects a Wi-Fi SSID, password and security type and delivers them in one of three ways. If the
 * launching intent carries an "ap_ssid" extra, configAP posts a setconfig JSON request through
 * HttpManager. If that request fails, mHandler calls socket(), which resends the settings, plus
 * region and an adjusted user id, over a TCP connection to the gateway. Without "ap_ssid",
 * configCam either sends the settings to CloudUtil for the device named by the "change_wifi" extra
 * or passes them as extras to QrCodeActivity. A bond-request or AP-config-success CloudEvent
 * closes the screen.
 */
package com.privaria.camera.qrcode;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.privaria.BaseActivity;
import com.privaria.camera.SettingActivity;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;
import com.privaria.cloud.TCPSocket;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.angmarch.views.NiceSpinner;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherNetworkActivity extends BaseActivity {


    /**
     * Extra keys under which configCam hands the SSID, password and security type to
     * QrCodeActivity.
     */
    public static final String AP_NAME = "apname";
    public static final String AP_CODE = "apcode";
    public static final String SECRET_TYPE = "secret_type";
    private TextView mNextStep;
    private EditText mEtApName;
    private EditText mEtApCode;
    private String mApBoxName;
    private String mApBoxPsd;
    /**
     * Set when the intent supplied an AP SSID; it makes the next button call configAP instead of
     * configCam and shows the region spinner.
     */
    private boolean mConfigAP = false;
    private NiceSpinner mRegionSpinner;
    /**
     * Region sent only on the TCP path; handleIntent falls back to "TW" when the intent gives
     * none, and the region spinner overwrites it.
     */
    private String mRegionStr = "TW";
    /**
     * Codes for mHandler: CONFIG_AP_FAILED starts the socket path, and CONFIG_AP_SUCCESS ends the
     * loading state and moves on to the tips screen.
     */
    private static final int CONFIG_AP_FAILED = 1001;
    private static final int CONFIG_AP_SUCCESS = 1002;



    private ImageView mBack;
    private TextView mTitle;
    private ImageView mConfigAPLoad;
    private TCPSocket mTcpSocket;
    /**
     * Starts as "WPA" to match spinner index 0; WPA and WPA2 turn on the password length checks in
     * the next-step click handler.
     */
    private String mSecretType = "WPA";
    private NiceSpinner mSecretTypeSpinner;
    private boolean mShowPSD = false;
    private ImageView mShowPassword;

    /**
     * Device id from the "change_wifi" extra; when non-empty, this activity joins
     * SettingActivity.sSubActivity and configCam sends the settings through CloudUtil.
     */
    private String mChangeWifiDeviceId;

    /**
     * Created without a Looper argument, so it handles messages on the thread that builds the
     * activity; the HTTP and socket callbacks post here instead of touching views themselves.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONFIG_AP_FAILED:
                    socket();
                    break;
                case CONFIG_AP_SUCCESS:
                    mConfigAPLoad.setVisibility(View.GONE);
                    mNextStep.setVisibility(View.VISIBLE);

                    GlobalApplication.showToast(R.string.config_ap_success);
                    startActivity(new Intent(OtherNetworkActivity.this, ConfigAPTipsActivity.class));

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_network);

        // Registration lets EventOnCloudSocketEvent receive cloud events on the main thread until
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);

        // Must run before initView, which reads mConfigAP and mRegionStr to set up the region
        // spinner.
        handleIntent();
        initView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (event == null) {
            return;
        }
        // Either event type ends this step, so the screen closes whichever network path was used.
        if (event.getType() == CloudEvent.BONDREQ_TYPE
                || event.getType() == CloudEvent.AP_CONFIG_SUCCESS_TYPE) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // Only change-wifi instances were added in handleIntent; every entry equal to this
        // activity is removed, and i-- keeps the index on the element that shifts into the removed
        // slot so none is skipped.
        if (!TextUtils.isEmpty(mChangeWifiDeviceId)) {
            for (int i = 0; i < SettingActivity.sSubActivity.size(); i++) {
                if (SettingActivity.sSubActivity.get(i) == this) {
                    SettingActivity.sSubActivity.remove(i);
                    i--;
                }
            }
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // The shared last-interaction time is refreshed only while this instance is registered in
        // SettingActivity.sSubActivity.
        if (!TextUtils.isEmpty(mChangeWifiDeviceId)) {
            for (int i = 0; i < SettingActivity.sSubActivity.size(); i++) {
                if (SettingActivity.sSubActivity.get(i) == this) {
                    SettingActivity.sLastInteract = System.currentTimeMillis();
                    Log.d("OtherNetworkActivity", "## onUserInteraction, sLastInteract >> " + SettingActivity.sLastInteract);
                }
            }
        }
    }

    private void handleIntent() {
        mApBoxName = getIntent().getStringExtra("ap_ssid");
        mApBoxPsd = getIntent().getStringExtra("ap_key");
        // Any non-null SSID extra, even an empty one, switches the screen to AP-config mode.
        if (mApBoxName != null) {
            mConfigAP = true;
        }
        mRegionStr = getIntent().getStringExtra("ap_region");
        if (TextUtils.isEmpty(mRegionStr)) {
            mRegionStr = "TW";
        }

        mChangeWifiDeviceId = getIntent().getStringExtra("change_wifi");
        if (!TextUtils.isEmpty(mChangeWifiDeviceId)) {
            SettingActivity.sSubActivity.add(this);
        }
    }

    private void initView() {
        mConfigAPLoad = (ImageView) findViewById(R.id.config_ap_load);
        mRegionSpinner = findViewById(R.id.ap_station_region_select);
        if (mConfigAP) {
            mRegionSpinner.setVisibility(View.VISIBLE);
        } else {
            mRegionSpinner.setVisibility(View.GONE);
        }
        mEtApCode = findViewById(R.id.et_ap_code);
        mEtApName = findViewById(R.id.et_ap_name);
        // The list order must match the switch below, with US=0 through CN=4; a region outside the
        // list leaves the spinner's default selection while mRegionStr keeps that value until the
        // user picks one.
        final List<String> regions = new LinkedList<>(Arrays.asList("US", "EU", "JP", "TW", "CN"));
        mRegionSpinner.attachDataSource(regions);
        switch (mRegionStr) {
            case "US":
                mRegionSpinner.setSelectedIndex(0);
                break;
            case "EU":
                mRegionSpinner.setSelectedIndex(1);
                break;
            case "JP":
                mRegionSpinner.setSelectedIndex(2);
                break;
            case "TW":
                mRegionSpinner.setSelectedIndex(3);
                break;
            case "CN":
                mRegionSpinner.setSelectedIndex(4);
                break;
        }
        mRegionSpinner.setBackgroundSelector();
        mRegionSpinner.setPopupWindowBackground();
        mRegionSpinner.setTextColor();
        mRegionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Indexes the same list given to attachDataSource, so position maps straight to a
                // region code.
                mRegionStr = regions.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mSecretTypeSpinner = findViewById(R.id.secret_type);
        final List<String> secretTypes = new LinkedList<>(Arrays.asList("WPA", "WPA2", "WEP", "NONE"));
        mSecretTypeSpinner.attachDataSource(secretTypes);
        mSecretTypeSpinner.setSelectedIndex(0);
        mSecretTypeSpinner.setBackgroundSelector();
        mSecretTypeSpinner.setPopupWindowBackground();
        mSecretTypeSpinner.setTextColor();
        mSecretTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSecretType = secretTypes.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mNextStep = findViewById(R.id.next_step);
        mNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ssid = mEtApName.getText().toString();
                String code = mEtApCode.getText().toString();
                // Only WPA and WPA2 passwords must be 8 to 63 characters: a 7-character WPA2
                // password is rejected, while WEP or NONE skip both checks, even with an empty
                // password.
                if (code.length() < 8 && (mSecretType.equals("WPA") || mSecretType.equals("WPA2"))) {
                    GlobalApplication.showToast(R.string.password_too_short);
                    return;
                }
                if (code.length() > 63 && (mSecretType.equals("WPA") || mSecretType.equals("WPA2"))) {
                    GlobalApplication.showToast(R.string.password_too_long);
                    return;
                }
                // The same click leads to the AP request or to the camera/cloud path, depending on
                // how the screen was opened.
                if (mConfigAP) {
                    configAP(ssid, code);
                } else {
                    configCam(ssid, code);
                }
            }
        });

        mTitle = (TextView) findViewById(R.id.make_code_title);
        mTitle.setText(R.string.add_network);
        mBack = (ImageView) findViewById(R.id.make_code_back_image);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        mShowPassword = (ImageView) findViewById(R.id.show_password_btn);
        mShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShowPSD) {
                    mShowPassword.setImageResource(R.drawable.hide_password_icon);
                    mEtApCode.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    mShowPassword.setImageResource(R.drawable.show_password_icon);
                    // HideReturnsTransformationMethod shows the text plainly, while
                    // PasswordTransformationMethod masks it; the icon switches to match.
                    mEtApCode.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                mShowPSD = !mShowPSD;
                // Puts the cursor back at the end of the text after the transformation changes.
                mEtApCode.setSelection(mEtApCode.getText().toString().length());
            }
        });


    }

    private void configAP(String ssid, String key) {


        // The station network may not be the device's own AP; for example, entering the same SSID
        // that came in "ap_ssid" only shows a toast.
        if (ssid.equals(mApBoxName)) {
            GlobalApplication.showToast(R.string.illegal_ssid);
        } else {
            // The loading image replaces the next button until mHandler receives a result, so the
            // request cannot be sent twice from the UI.
            mConfigAPLoad.setVisibility(View.VISIBLE);
            mNextStep.setVisibility(View.GONE);

            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("func", "setconfig");
                jsonObj.put("apssid", mApBoxName);
                jsonObj.put("apkey", mApBoxPsd);
                jsonObj.put("stationssid", ssid);
                jsonObj.put("stationkey", key);
                // Unlike the socket path, this payload carries no region or uuid; both callbacks
                // go through mHandler.
                HttpManager.getInstance().requestPost(jsonObj.toString(), new HttpManager.RequestListener() {
                    @Override
                    public void onFailure() {
                        // HTTP failed, fall back to the gateway TCP socket
                        mHandler.sendEmptyMessage(CONFIG_AP_FAILED);
                    }

                    @Override
                    public void onResponse(String requestString) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("response", requestString);
                        msg.what = CONFIG_AP_SUCCESS;
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    private void configCam(String apName, String apCode) {
        // device_type is copied from the launching intent, with 0 when it is absent.
        Intent intent = new Intent(OtherNetworkActivity.this, QrCodeActivity.class);
        intent.putExtra(AP_NAME, apName);
        intent.putExtra(AP_CODE, apCode);
        intent.putExtra(SECRET_TYPE, mSecretType);
        intent.putExtra("device_type", getIntent().getIntExtra("device_type", 0));
        // An empty SSID stops both the cloud update and the QR screen.
        if (TextUtils.isEmpty(apName)) {
            GlobalApplication.showToast(R.string.ap_set_toast);
            return;
        }

        // Change-wifi mode sends the settings for an existing device and does not open the QR
        // screen; the activity closes only on a matching CloudEvent.
        if (!TextUtils.isEmpty(mChangeWifiDeviceId)) {
            CloudUtil.getInstance().wifiSetting(mChangeWifiDeviceId, apName, apCode, mSecretType);
            return;
        }
        final String usrID = PreferenceManager.getDefaultSharedPreferences(this).getString("userid", "");
        if (usrID == null) {
            return;
        }

        startActivity(intent);
    }

    /**
     * Connects to the gateway on port 8686 using the WifiManager, then sends setconfig with both
     * AP credentials, the station credentials, the region and the user id. A reply to the command
     * counts as success; status 1 from the listener counts as failure and restores the next
     * button.
     */
    private void socket() {
        mTcpSocket = new TCPSocket(new TCPSocket.Listener() {
            @Override
            public void onSocketMessage(String message) {

            }

            @Override
            public void onSocketStatus(int status, String message) {
                if (status == 1) {
                    // runOnUiThread moves the view changes and the toast onto the main thread.
                    OtherNetworkActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mConfigAPLoad.setVisibility(View.GONE);
                            mNextStep.setVisibility(View.VISIBLE);
                            GlobalApplication.showToast(R.string.config_ap_failed);
                        }
                    });
                }
            }
        });
        final WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mTcpSocket.connectGetway(mWifiManager, 8686);
        String apName = mEtApName.getText().toString();
        String apCode = mEtApCode.getText().toString();

        final String usrID = PreferenceManager.getDefaultSharedPreferences(this).getString("userid", "");
        // The stored user id is offset by QrCodeActivity.INTEGER_ADJUST_VALUE before it is sent as
        // "uuid"; for example, with a constant of 1000, a stored "1500" is sent as 500.
        int userId = Integer.parseInt(usrID) - QrCodeActivity.INTEGER_ADJUST_VALUE;

        // Built as a fragment of JSON members that starts with a comma; each string value is
        // escaped with JSONObject.quote, and uuid is written as a bare number.
        String command1 = ", \"apssid\":" + JSONObject.quote(mApBoxName) + " " + ",\"apkey\":" + JSONObject.quote(mApBoxPsd) + " " + ",\"stationssid\":" + JSONObject.quote(apName) + ", \"stationkey\":" + JSONObject.quote(apCode) + ",\"region\":" + JSONObject.quote(mRegionStr) + ",\"uuid\":" + userId;
        mTcpSocket.sendCommand("setconfig", command1, new TCPSocket.SocketCallBack() {
            @Override
            public void onSocketMessage(String message) {
                // Clearing the listener after the reply stops a later status 1 from showing the
                // failure toast over the success path.
                mHandler.sendEmptyMessage(CONFIG_AP_SUCCESS);
                mTcpSocket.setListener(null);
            }
        });
    }

}
