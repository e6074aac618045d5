/*
 * Collects a Wi-Fi network name and password and hands them on in one of three ways, chosen by the
 * launching intent. With an "ap_ssid" extra, the credentials go to the box's access point as a
 * "setconfig" request. That request is first sent through HttpManager and, if it fails, over a
 * TCPSocket to the gateway. With a "change_wifi" device id, they go to CloudUtil.wifiSetting;
 * otherwise QrCodeActivity is started with them. Nearby networks come from WifiManager scan
 * results once coarse location is granted; they feed the picker dialog and pick the security type.
 * handleIntent must run before initView, which reads the flags it sets, and certain CloudEvents
 * close the screen.
 */
package com.privaria.camera.qrcode;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.privaria.BaseActivity;
import com.privaria.camera.SettingActivity;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;
import com.privaria.cloud.TCPSocket;
import com.privaria.utils.Utils;
import com.privaria.widget.dialogs.WifiListDialog;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.angmarch.views.NiceSpinner;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import welberia.com.general.privaria.Config;

public class MakeQrCodeActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, TextWatcher {

    public static final String TAG = "VEyes_MakeQrCodeActivity";
    private EditText mEtApCode;
    private EditText mEtApName;

    /**
     * Extra keys under which configCam passes the network name, password and security type to
     * QrCodeActivity.
     */
    public static final String AP_NAME = "apname";
    public static final String AP_CODE = "apcode";
    public static final String SECRET_TYPE = "secret_type";
    /**
     * Values held in mSecretType; checkSecretType matches the WPA, WPA2 and WEP ones, in all-upper
     * or all-lower case, against scan capability strings.
     */
    public static final String SECURITY_NONE = "NONE";
    public static final String SECURITY_WEP = "WEP";
    public static final String SECURITY_WPA = "WPA";
    public static final String SECURITY_WPA2 = "WPA2";
    public static final String UNKNOWN = "UNKNOWN";

    private Config instance;

    private LinearLayout mRememberPassword;
    private ImageView mRememberBtn;
    private ImageView mShowPassword;
    private boolean mShowPSD;

    /**
     * Set by onTouch when the password field is touched and cleared when the name field is; the
     * layout listener added in onResume uses it to give focus back to the password field after
     * scrolling.
     */
    private boolean mApCodeFocused = false;
    private ImageView mMoreBtn;
    /**
     * Stays WPA2 until a matching scan result says otherwise; nextStep's length checks and the
     * extras sent on depend on it.
     */
    private String mSecretType = SECURITY_WPA2;
    /**
     * Raw scan results, replaced and re-sorted on each getWiFiList call.
     */
    private List<ScanResult> mScanResults = new ArrayList<>();
    /**
     * Filtered list shown in the picker; getWiFiList appends to it without clearing, so callers
     * wanting a fresh list clear it first, as onRefresh does.
     */
    private List<ScanResult> mWiFiList = new ArrayList<>();
    private ScrollView mScroll;
    private ImageView mMakeCodeWifiImg;
    private WifiListDialog mWifiListDialog;
    /**
     * SSID and key of the box's own access point from the intent; they are sent as apssid and
     * apkey in the setconfig request.
     */
    private String mApBoxName;
    private String mApBoxPsd;
    private boolean mNonsupportWifi;
    /**
     * From the "isipcapconfig" extra: it swaps the hints, prefills the name with "LOCK" plus the
     * MAC suffix, hides the picker button and forces an 8-character minimum password.
     */
    private boolean mIsIPCAPConfig;
    private NiceSpinner mRegionSpinner;

    /**
     * Region code sent only with the TCP setconfig command; handleIntent replaces a missing or
     * empty value with "TW", and the spinner overwrites it on selection.
     */
    private String mRegionStr = "TW";
    /**
     * True when the intent carried an "ap_ssid"; it routes nextStep to configAP and shows the
     * region spinner.
     */
    private boolean mConfigAP;
    private TextView mNextStep;
    private TextView mTitle;
    private ImageView mConfigAPLoad;
    /**
     * Handler codes: a failed HTTP request retries through socket(), and a success restores the
     * button and opens ConfigAPTipsActivity.
     */
    private static final int CONFIG_AP_FAILED = 1001;
    private static final int CONFIG_AP_SUCCESS = 1002;
    private TextView mNetWorkTips;
    private TCPSocket mTcpSocket;
    private WifiManager mManager;
    /**
     * When non-empty, this activity is listed in SettingActivity.sSubActivity, and nextStep sends
     * the credentials to the cloud for this device.
     */
    private String mChangeWifiDeviceId;
    private String mIPCMacAddr;

    /**
     * Created on the main thread with its Looper, so HTTP and socket callbacks post here and the
     * view work runs on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONFIG_AP_FAILED:
                    // The HTTP attempt failed; socket() sends the same settings again over TCP,
                    // re-reading the text fields rather than reusing the values sent by configAP.
                    socket();
                    break;

                case CONFIG_AP_SUCCESS:
                    mConfigAPLoad.setVisibility(View.GONE);
                    mNextStep.setVisibility(View.VISIBLE);
                    GlobalApplication.showToast(R.string.config_ap_success);
                    startActivity(new Intent(MakeQrCodeActivity.this, ConfigAPTipsActivity.class));
                    break;

            }
        }
    };

    @SuppressLint("LongLogTag")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_make_code);
        handleIntent();

        // Paired with the unregister in onDestroy; needed so EventOnCloudSocketEvent receives
        // CloudEvents while the screen exists.
        EventBus.getDefault().register(this);

        boolean hasWifiPermission = Utils.isAppliedPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        Log.d(TAG, "access coarse location permission:" + hasWifiPermission);

        // Without the permission, mManager stays null until the permission callback sets it, so
        // any getWiFiList call before then returns at once.
        if (!hasWifiPermission) {
            requestRxPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        } else {
            mManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Reads results of an earlier scan so mWiFiList is filled before initView; startScan
            // only requests a new scan, whose results are read when the picker opens or refreshes.
            getWiFiList();
            mManager.startScan();
        }

        // Runs after the scan read so getConnectWifiSsid can match the connected SSID against
        // mWiFiList to set the security type.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        // Removes every reference to this activity from the shared list; i is stepped back after a
        // removal so the element shifted into slot i is checked too.
        if (!TextUtils.isEmpty(mChangeWifiDeviceId)) {
            for (int i = 0; i < SettingActivity.sSubActivity.size(); i++) {
                if (SettingActivity.sSubActivity.get(i) == this) {
                    SettingActivity.sSubActivity.remove(i);
                    i--;
                }
            }
        }
    }

    private void handleIntent() {
        Intent intent = getIntent();
        mApBoxName = intent.getStringExtra("ap_ssid");
        mApBoxPsd = intent.getStringExtra("ap_key");
        // Any non-null SSID, even an empty one, switches the screen into AP configuration mode.
        if (mApBoxName != null) {
            mConfigAP = true;
        }

        mIPCMacAddr = getIntent().getStringExtra("macaddr");

        // Keeps the last four characters upper-cased behind an underscore, e.g. "001122aabbcc"
        // gives "_BBCC"; a null value or one of four characters or fewer gives just "_".
        if (mIPCMacAddr == null || mIPCMacAddr.length() <= 4) {
            mIPCMacAddr = "_";

        } else {
            mIPCMacAddr = "_" + mIPCMacAddr.substring(mIPCMacAddr.length() - 4, mIPCMacAddr.length()).toUpperCase();

        }

        mIsIPCAPConfig = getIntent().getBooleanExtra("isipcapconfig", false);

        // region info
        mRegionStr = getIntent().getStringExtra("ap_region");
        if (mRegionStr == null || mRegionStr.equals("")) {
            mRegionStr = "TW";
        }

        // A device id here marks the change-Wi-Fi flow; the activity joins the shared list so
        // onUserInteraction and onDestroy can find it.
        mChangeWifiDeviceId = intent.getStringExtra("change_wifi");
        if (!TextUtils.isEmpty(mChangeWifiDeviceId)) {
            SettingActivity.sSubActivity.add(this);
        }
    }

    private void initView() {
        mConfigAPLoad = (ImageView) findViewById(R.id.config_ap_load);
        mNetWorkTips = (TextView) findViewById(R.id.network_tips);
        // Highlights the five_G text inside the note in the tag colour; see setColorText.
        mNetWorkTips.setText(setColorText(getString(R.string.note_config_camera_wifi),
                getString(R.string.five_G),
                getResources().getColor(R.color.item_tag_font_color)));
        mNextStep = (TextView) findViewById(R.id.next_step);
        mNextStep.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.make_code_title);
        mTitle.setText(R.string.ap_set_title);

        instance = Config.instance();
        mEtApCode = (EditText) findViewById(R.id.et_ap_code);
        mEtApName = (EditText) findViewById(R.id.et_ap_name);

        // Hints and name are both set for IPC AP mode; the name prefill happens below, after the
        // listeners are attached.
        if (mIsIPCAPConfig) {
            mEtApCode.setHint(R.string.apmode_set_hint_ap_code);
            mEtApName.setHint(R.string.apmode_set_hint_ap_name);
        }

        mMoreBtn = (ImageView) findViewById(R.id.more_btn);
        mShowPassword = (ImageView) findViewById(R.id.show_password_btn);
        mRememberBtn = (ImageView) findViewById(R.id.qrcode_remember_password);
        mMakeCodeWifiImg = (ImageView) findViewById(R.id.make_code_wifi_img);

        mRememberPassword = (LinearLayout) findViewById(R.id.remember_password);

        mScroll = (ScrollView) findViewById(R.id.make_qr_scroll);
        mRememberPassword.setOnClickListener(this);

        mMoreBtn.setOnClickListener(this);
        mShowPassword.setOnClickListener(this);

        mEtApCode.setOnTouchListener(this);
        mEtApName.setOnTouchListener(this);

        if (mIsIPCAPConfig) {
            // Cursor is moved to the end so typing appends to the prefilled name.
            mEtApName.setText("LOCK" + mIPCMacAddr);
            mEtApName.setSelection(mEtApName.getText().length());
            mMoreBtn.setVisibility(View.GONE);
            mNetWorkTips.setText(getString(R.string.note_config_camera_apmode));

        } else {
            // In the normal flow the name field takes no focus; the SSID comes from the connected
            // network or the picker dialog instead.
            mEtApName.setFocusable(false);
        }

        View back = findViewById(R.id.make_code_back_image);
        back.setOnClickListener(this);

        // The icon mirrors the flag persisted by Config; onClick toggles both together.
        if (instance.isPasswordRemembered(this)) {
            mRememberBtn.setImageResource(R.drawable.remember);
        } else {
            mRememberBtn.setImageResource(R.drawable.not_remember);
        }

        selectRegion();
        if (!mIsIPCAPConfig) {
            // Fills in the connected network's SSID, or "" when it is unknown, at 4900 MHz or
            // above, or the API level is below 21; this may also reset mSecretType.
            mEtApName.setText(getConnectWifiSsid());
        }
    }

    /**
     * request permission
     *
     * @param permissions
     */
    private void requestRxPermissions(String... permissions) {
        // On grant, does the same WifiManager setup and scan read as onCreate; on denial only a
        // toast is shown, so mManager stays null and the picker list stays empty.
        new RxPermissions(this)
                .request(permissions)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean granted) throws Exception {
                        if (granted) {
                            mManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            getWiFiList();
                            mManager.startScan();
                        } else {
                            GlobalApplication.showToast(R.string.please_open_wifi);
                        }
                    }
                });
    }

    /**
     * From KitKat on, any LOCATION_MODE other than off counts as enabled, and a missing setting
     * gives false; before that, a non-empty allowed-providers string counts.
     */
    public boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }

        } else {
            String locationProviders = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Appends a fresh read of scan results to mWiFiList before showing the dialog; only the
     * dialog's refresh clears the list first.
     */
    private void moreNetwork() {
        // get wifi list
        getWiFiList();

        mWifiListDialog = new WifiListDialog(this);
        mWifiListDialog.show();
        mWifiListDialog.setList(mWiFiList);
        mWifiListDialog.setWifiListener(new WifiListDialog.IWifiListener() {
            @Override
            public void onRefresh() {
                mWiFiList.clear();
                getWiFiList();
                mWifiListDialog.setList(mWiFiList);
            }

            @Override
            public void onWifiItemClick(int position, ScanResult result) {
                // Picking a network sets the name, derives the security type from its capabilities
                // and moves the cursor to the end.
                mEtApName.setText(result.SSID);
                checkSecretType(result.capabilities);
                mWifiListDialog.dismiss();
                mEtApName.setSelection(mEtApName.getText().toString().length());
                // clear password when ssid changed.
                mEtApCode.setText("");
            }

            @Override
            public void otherNetwork() {

                // Passes the AP box, device type, region and change-Wi-Fi extras through
                // unchanged, so OtherNetworkActivity can continue the same flow with a typed SSID.
                Intent otherNetwork = new Intent(MakeQrCodeActivity.this, OtherNetworkActivity.class);
                otherNetwork.putExtra("ap_ssid", mApBoxName);
                otherNetwork.putExtra("ap_key", mApBoxPsd);
                otherNetwork.putExtra("device_type", getIntent().getIntExtra("device_type", 0));
                otherNetwork.putExtra("ap_region", mRegionStr);
                if (!TextUtils.isEmpty(mChangeWifiDeviceId)) {
                    otherNetwork.putExtra("change_wifi", mChangeWifiDeviceId);
                }
                startActivity(otherNetwork);
                mWifiListDialog.dismiss();
            }
        });
    }

    /**
     * Returns early without touching mWiFiList when there is no manager or no results.
     */
    private void getWiFiList() {
        if (null == mManager) {
            return;
        }
        int i;
        mScanResults = mManager.getScanResults();
        if (mScanResults.size() == 0) {
            return;
        }
        // Strongest signal first: levels are dBm, so for -40 and -70 the comparator gives -40 -
        // (-70) = 30 and -40 sorts ahead.
        Collections.sort(mScanResults, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult result1, ScanResult result2) {
                return result2.level - result1.level;
            }
        });
        for (i = 0; i < mScanResults.size(); i++) {
            ScanResult result = mScanResults.get(i);
            // Skips results at 4900 MHz or higher and those with an empty SSID.
            if (result.frequency >= 4900) {
                continue;
            }
            if (result.SSID.equals("")) {
                continue;
            }

            // In AP mode, the box's own access point is left out, since the box needs a station
            // network.
            if (result.SSID.equals(mApBoxName)) {
                if (mConfigAP) {
                    continue;
                } else {
                    mWiFiList.add(result);
                }
            } else {
                mWiFiList.add(result);
            }
            // Compares the entry just added with every earlier one and drops it on a match, so
            // each SSID appears once and, within one sorted pass, the strongest entry is kept.
            for (int j = 0; j < mWiFiList.size() - 1; j++) {
                if (result.SSID.equals(mWiFiList.get(j).SSID)) {
                    mWiFiList.remove(mWiFiList.size() - 1);
                }
            }
        }

        // Radio off means scan results are not shown, even if some were returned.
        if (!mManager.isWifiEnabled()) {
            mWiFiList.clear();
        }
    }

    /**
     * Example: "[WPA2-PSK-CCMP][ESS]" contains "WPA" and then "WPA2", giving WPA2; "[WEP][ESS]"
     * gives WEP; "[ESS]" stays NONE.
     */
    private void checkSecretType(String capabilities) {
        mSecretType = SECURITY_NONE;
        if (capabilities.contains(SECURITY_WPA) || capabilities.contains(SECURITY_WPA.toLowerCase())) {
            mSecretType = SECURITY_WPA;
            if (capabilities.contains(SECURITY_WPA2) || capabilities.contains(SECURITY_WPA2.toLowerCase())) {
                mSecretType = SECURITY_WPA2;
            }

        } else if (capabilities.contains(SECURITY_WEP) || capabilities.contains(SECURITY_WEP.toLowerCase())) {
            mSecretType = SECURITY_WEP;
        }
    }

    /**
     * Colours the first occurrence of feature in str, and paints the first occurrence of the
     * R.string.twice text white when str contains it.
     */
    private Spannable setColorText(String str, String feature, int color) {
        Spannable spannable = new SpannableString(str);
        int start = str.indexOf(feature);

        spannable.setSpan(new ForegroundColorSpan(color), start, start + feature.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String strFirst = getString(R.string.twice);
        int startwhite = str.indexOf(strFirst);

        if (startwhite != -1) {
            spannable.setSpan(new ForegroundColorSpan(0xFFFFFFFF), startwhite, startwhite + strFirst.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }

    /**
     * check user's input
     */
    private void nextStep() {
        // Checks run in order: the name must be non-empty; IPC AP mode needs at least 8 characters
        // whatever the security. WPA or WPA2 need 8 to 63, so keys of 7 or 64 characters are
        // refused. NONE and WEP accept any length, even empty.
        final String apName = mEtApName.getText().toString();
        String apCode = mEtApCode.getText().toString();
        if (TextUtils.isEmpty(apName)) {
            GlobalApplication.showToast(R.string.ap_set_toast);
            return;
        } else {
            if (apCode.length() < 8 && mIsIPCAPConfig) {
                GlobalApplication.showToast(R.string.password_too_short);
                return;
            }
            if ((mSecretType.equalsIgnoreCase(SECURITY_WPA) || mSecretType.equalsIgnoreCase(SECURITY_WPA2)) && apCode.length() < 8) {
                GlobalApplication.showToast(R.string.password_too_short);
                return;
            }

            if ((mSecretType.equalsIgnoreCase(SECURITY_WPA) || mSecretType.equalsIgnoreCase(SECURITY_WPA2)) && apCode.length() > 63) {
                GlobalApplication.showToast(R.string.password_too_long);
                return;
            }

            System.out.println("mConfigAP = " + mConfigAP);
            // AP mode pushes credentials to the box; otherwise configCam picks between the cloud
            // and the QR screen.
            if (mConfigAP) {
                configAP(apName, apCode);
            } else {
                configCam(apName, apCode);
            }
        }
    }

    /**
     * The intent is built first but started only in the plain flow; in the change-Wi-Fi flow the
     * settings go to CloudUtil and this method leaves the screen open.
     */
    private void configCam(String apName, String apCode) {
        Intent intent = new Intent(this, QrCodeActivity.class);
        intent.putExtra(AP_NAME, apName);
        intent.putExtra(AP_CODE, apCode);
        intent.putExtra(SECRET_TYPE, mSecretType);
        intent.putExtra("device_type", getIntent().getIntExtra("device_type", 0));
        intent.putExtra("isipcapconfig", mIsIPCAPConfig);

        String userId = PreferenceManager.getDefaultSharedPreferences(this).getString("userid", "");
        if (userId == null) {
            return;
        }

        if (!TextUtils.isEmpty(mChangeWifiDeviceId)) {
            // for app change wifi, type MakeQrCodeActivity
            CloudUtil.getInstance().wifiSetting(mChangeWifiDeviceId, apName, apCode, mSecretType);
        } else {
            startActivity(intent);
        }
    }

    @SuppressLint("LongLogTag")
    private void configAP(String apName, String apCode) {
        // The spinner replaces the button until the handler or the socket status listener restores
        // them.
        mConfigAPLoad.setVisibility(View.VISIBLE);
        mNextStep.setVisibility(View.GONE);

        JSONObject object = new JSONObject();
        String uuid = PreferenceManager.getDefaultSharedPreferences(this).getString("userid", "");

        try {
            // The uuid sent is the stored user id minus QrCodeActivity.INTEGER_ADJUST_VALUE, the
            // same adjustment socket() makes.
            int userid = Integer.parseInt(uuid) - QrCodeActivity.INTEGER_ADJUST_VALUE;
            object.put("func", "setconfig");
            object.put("apssid", mApBoxName);
            object.put("apkey", mApBoxPsd);
            object.put("stationssid", apName);
            object.put("stationkey", apCode);
            object.put("uuid", userid);

            // Both callbacks only post to mHandler, which does all the view changes.
            HttpManager.getInstance().requestPost(object.toString(), new HttpManager.RequestListener() {

                @Override
                public void onFailure() {
                    mHandler.sendEmptyMessage(CONFIG_AP_FAILED);
                }

                @SuppressLint("LongLogTag")
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "onResponse: " + response);

                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("response", response);
                    message.what = CONFIG_AP_SUCCESS;
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }
            });

        } catch (JSONException e) {
        }
    }

    /**
     * Returns false so the touch still reaches the EditText and focuses it normally.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.et_ap_code:
                mApCodeFocused = true;
                break;

            case R.id.et_ap_name:
                mApCodeFocused = false;
                break;

            default:
                break;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On each layout change, compares the decor view's bottom with the visible frame's bottom.
        // For example, bottom 1920 and rect.bottom 1100 give 820, so the scroll jumps to the
        // bottom and the fields sit above the keyboard. The first layout, with oldBottom 0, also
        // scrolls down.
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Rect rect = new Rect();
                //判断窗口可见区域大小
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // if the layout bottom is not below the visible frame, the soft keyboard is hidden
                int heightDifference = bottom - rect.bottom;

                if (bottom != 0 && oldBottom != 0 && heightDifference <= 0) {
                    mScroll.fullScroll(ScrollView.FOCUS_UP);
                } else {
                    mScroll.fullScroll(ScrollView.FOCUS_DOWN);
                }

                // Scrolling can move focus, so the password field is refocused if it was the last
                // one touched.
                if (mApCodeFocused) {
                    mEtApCode.requestFocus();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // when user change provider to another.
            case R.id.more_btn:
                moreNetwork();
                break;

            case R.id.show_password_btn:
                // Toggles between plain and masked password display and moves the cursor to the
                // end after the change.
                if (!mShowPSD) {
                    mShowPassword.setImageResource(R.drawable.show_password_icon);
                    mEtApCode.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mShowPassword.setImageResource(R.drawable.hide_password_icon);
                    mEtApCode.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                mShowPSD = !mShowPSD;
                mEtApCode.setSelection(mEtApCode.getText().toString().length());
                break;

            case R.id.next_step:
                nextStep();
                break;

            // Flips the persisted remember-password flag in Config and updates the icon to match.
            case R.id.remember_password:
                if (instance.isPasswordRemembered(this)) {
                    instance.rememberPassword(this, false);
                    mRememberBtn.setImageResource(R.drawable.not_remember);
                } else {
                    instance.rememberPassword(this, true);
                    mRememberBtn.setImageResource(R.drawable.remember);
                }
                break;

            case R.id.make_code_back_image:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * The spinner shows only in AP mode; its index order matches the regions list, so position
     * maps straight back to a code.
     */
    private void selectRegion() {
        mRegionSpinner = (NiceSpinner) findViewById(R.id.ap_station_region_select);
        if (mConfigAP) {
            mRegionSpinner.setVisibility(View.VISIBLE);
        } else {
            mRegionSpinner.setVisibility(View.GONE);
        }

        final LinkedList<String> regions = new LinkedList<>(Arrays.asList("US", "EU", "JP", "TW", "CN"));
        mRegionSpinner.attachDataSource(regions);

        // A region not in the list leaves the spinner's default selection while mRegionStr keeps
        // the intent's value.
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
                mRegionStr = regions.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Listens for TCPSocket status; status 1 is treated as failure, and the UI reset is posted
     * with runOnUiThread to the main thread.
     */
    private TCPSocket.Listener mTcpSocketListener = new TCPSocket.Listener() {
        @SuppressLint("LongLogTag")
        @Override
        public void onSocketMessage(String message) {
            Log.d(TAG, "onSocketMessage: ___" + message);
        }

        @SuppressLint("LongLogTag")
        @Override
        public void onSocketStatus(int status, String message) {
            Log.d(TAG, "onSocketStatus: " + status);
            if (status == 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mConfigAPLoad.setVisibility(View.GONE);
                        mNextStep.setVisibility(View.VISIBLE);
                        GlobalApplication.showToast(R.string.config_ap_failed);
                    }
                });
            }

        }
    };

    /**
     * Opens a TCP connection to the gateway on port 8686, then sends "setconfig" with a parameter
     * fragment that starts with a comma. The fragment carries the same fields as the HTTP request
     * plus region.
     */
    private void socket() {
        mTcpSocket = new TCPSocket(mTcpSocketListener);
        WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mTcpSocket.connectGetway(manager, 8686);

        final String apName = mEtApName.getText().toString();
        String apCode = mEtApCode.getText().toString();

        String uuid = PreferenceManager.getDefaultSharedPreferences(this).getString("userid", "");

        // Same id adjustment as configAP.
        int userid = Integer.parseInt(uuid) - QrCodeActivity.INTEGER_ADJUST_VALUE;
        // user-entered ssid and key are JSON-quoted so quotes or backslashes cannot break the command
        String params = ", \"apssid\":\"" + mApBoxName + "\" ,\"apkey\":\"" + mApBoxPsd + "\" ,\"stationssid\":" + JSONObject.quote(apName) + ", \"stationkey\":"
                + JSONObject.quote(apCode) + ",\"region\":\"" + mRegionStr + "\",\"uuid\":" + userid;

        // Any reply counts as success; the status listener is then detached so later status
        // changes no longer show the failure toast.
        mTcpSocket.sendCommand("setconfig", params, new TCPSocket.SocketCallBack() {
            @SuppressLint("LongLogTag")
            @Override
            public void onSocketMessage(String message) {
                Log.d(TAG, "onSocketMessage: " + message);
                mHandler.sendEmptyMessage(CONFIG_AP_SUCCESS);
                mTcpSocket.setListener(null);
            }
        });
    }

    @SuppressLint("LongLogTag")
    private String getConnectWifiSsid() {
        WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String result = "";
        if (wifiInfo.getSSID() != null && !wifiInfo.getSSID().equals("<unknown ssid>")) {
            if (Build.VERSION.SDK_INT >= 21) {
                if (wifiInfo.getFrequency() < 4900) {
                    String ssid = wifiInfo.getSSID();

                    if (Build.VERSION.SDK_INT >= 17) {
                        if (ssid.startsWith("\"") && ssid.endsWith("\"")){
                            ssid = ssid.substring(1, ssid.length() - 1);
                        }
                    }

                    result = ssid;
                    for (int i = 0; i < mWiFiList.size(); i++) {
                        if (result.equals(mWiFiList.get(i).SSID)) {
                            checkSecretType(mWiFiList.get(i).capabilities);
                        }
                    }
                } else {
                    Log.e(TAG, "Connected wifi is 5G type, not supported so far");
                }

            }
        }

        return result;
    }


    /**
     * Delivered on the main thread; a bond-request or AP-config-success event closes this screen,
     * and any other event type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (event == null) {
            return;
        }
        if (event.getType() == CloudEvent.BONDREQ_TYPE || event.getType() == CloudEvent.AP_CONFIG_SUCCESS_TYPE) {
            finish();
        }
    }



    /**
     * Only while this activity is in SettingActivity.sSubActivity, each user interaction stamps
     * the current time into SettingActivity.sLastInteract.
     */
    @SuppressLint("LongLogTag")
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        if (!TextUtils.isEmpty(mChangeWifiDeviceId)) {
            for (int i = 0; i < SettingActivity.sSubActivity.size(); i++) {
                if (SettingActivity.sSubActivity.get(i) == this) {
                    SettingActivity.sLastInteract = System.currentTimeMillis();
                    Log.d(TAG, "## onUserInteraction, sLastInteract >> " + SettingActivity.sLastInteract);
                }
            }
        }
    }
}
