/*
 * Lets the user choose a Wi-Fi network and enter its password before a device is paired. initView
 * fills in the network name from the current connection and restores a password saved under that
 * name; the row with the arrow opens a drop-down of scanned names. checkNext checks the input and
 * rejects 5 GHz networks. It then saves the name and password pair and opens the AirKiss screen
 * for a wireless gateway, or the device search screen for any other type, passing "ssid", "pwd"
 * and "type".
 */
package com.ed.happlyhome.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.entity.WifiEntity;
import com.ed.happlyhome.interfaces.IDeviceType;
import com.ed.happlyhome.utils.GPSUtils;
import com.ed.happlyhome.utils.SharedPreferencesUtils;
import com.ed.happlyhome.utils.WifiUtils;
import com.widgetlibrary.PopupWindow.SpinerPopWindow;
import com.widgetlibrary.toast.T;

import java.util.ArrayList;
import java.util.List;

public class ChooseWIFIActivity extends BaseActivity {
    @BindView(R.id.iv_left)
    ImageView ivBack;
    @BindView(R.id.tv_title_bar)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    TextView ivRight;
    @BindView(R.id.rl_title)
    RelativeLayout rlTitle;
    @BindView(R.id.btn_next)
    Button btnNext;
    @BindView(R.id.ed_wifi_pwd)
    EditText edWifiPwd;
    @BindView(R.id.iv_sh)
    ImageView ivSh;
    @BindView(R.id.tv_wifi_account)
    TextView tvAccount;
    @BindView(R.id.rl_wifi)
    RelativeLayout rlWifi;
    @BindView(R.id.ll_tips)
    LinearLayout llTips;
    @BindView(R.id.iv_down)
    ImageView ivDown;
    private WifiEntity wifiEntity;
    /**
     * False while the password is masked; showHiddenPassword flips it.
     */
    private boolean displayFlg = false;
    /**
     * Device type code from the launch extras, used only to pick the next screen.
     */
    private int type;

    private SpinerPopWindow<String> mSpinerPopWindow;
    /**
     * SSIDs of the latest scan, reused between openings and indexed by the drop-down's click
     * position.
     */
    private List<String> list;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_wifi;
    }

    @Override
    protected void initView() {
        tvTitle.setText(getString(R.string.check_wifi));
        rlTitle.setBackgroundColor(Color.parseColor("#ffffff"));
        btnNext.setOnClickListener(this);
        ivSh.setOnClickListener(this);
        rlWifi.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivRight.setVisibility(View.GONE);
        // The launching screen must pass extras; a missing "type" key reads as 0, which leads to
        // RetrieveWIFIDeviceActivity.
        type = getIntent().getExtras().getInt("type");
        configWifi();
        GPSUtils.openGPSSettings(this);
        GlobalApplication.getInstance().setActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_next:
                checkNext();
                break;
            case R.id.iv_sh:
                showHiddenPassword();
                break;
            case R.id.rl_wifi:
                getSSID();
                break;
            default:
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each return from the GPS request calls openGPSSettings again, as initView did.
        if(requestCode == GPSUtils.GPS_REQUEST_CODE){
            GPSUtils.openGPSSettings(this);
        }
    }

    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // Turns the arrow back from the 180 degrees set when the drop-down opened.
            ivDown.animate().rotation(360);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mSpinerPopWindow.dismiss();
            // Only the name changes; the password field keeps whatever was typed or restored.
            tvAccount.setText(list.get(position));
        }
    };

    /**
     * 配置WIFI
     */
    private void configWifi(){
        // With Wi-Fi off, a dialog is shown and the name and saved password stay empty.
        if(!WifiUtils.isWifiOpened(this)) {
            WifiUtils.showWifiDialog(this);
            return;
        }
        WifiManager manager = (WifiManager) getApplicationContext().getSystemService(getApplicationContext().WIFI_SERVICE);
        WifiInfo wifiInfo = manager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        // On newer versions getSSID returns the name in double quotes, so "\"Home\"" becomes
        // "Home", which must match the scan list and the saved key.
        if(13 < getAndroidSDKVersion()){
            ssid = ssid.replaceAll( "\"","");
        }
        // Keyed by SSID, so each network restores its own last password.
        wifiEntity = (WifiEntity)SharedPreferencesUtils.readObject(this,ssid);
        tvAccount.setText(ssid);
        if(null != wifiEntity)
            edWifiPwd.setText(wifiEntity.getPwd());
    }
    /**
     * 判断SDK版本
     */
    private int getAndroidSDKVersion(){
        // Build.VERSION.SDK is a string; if it does not parse, 0 is returned and the quotes are
        // kept.
        int version = 0;
        try{
            version = Integer.valueOf(Build.VERSION.SDK);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 下一步
     */
    private void checkNext(){
        String acc = tvAccount.getText().toString();
        String pwd = edWifiPwd.getText().toString();
        // The password is checked before the network name, so with both empty only the password
        // prompt shows.
        if(TextUtils.isEmpty(pwd)){
            T.show(ChooseWIFIActivity.this, getString(R.string.input_wifi_pwd), 10);
            return;
        }
        if(TextUtils.isEmpty(acc)){
            T.show(ChooseWIFIActivity.this, getString(R.string.config_wifi), 10);
            return;
        }

        WifiManager manager = (WifiManager) getApplicationContext().getSystemService(getApplicationContext().WIFI_SERVICE);
        List<ScanResult> result = manager.getScanResults();
        for (ScanResult scanResul : result) {
            // frequency is in MHz, so a 5 GHz channel such as 5180 gives "5180" and is rejected,
            // while 2437 on 2.4 GHz passes; any matching 5 GHz entry rejects the name even if it
            // also appears on 2.4 GHz.
            if (scanResul.SSID.equals(acc) && (scanResul.frequency + "").startsWith("5")) {
                T.show(this, getString(R.string.not_support_5g), 10);
                return;
            }
        }

        Bundle bundle = new Bundle();
        bundle.putString("ssid", acc);
        bundle.putString("pwd", pwd);
        bundle.putInt("type", type);

        WifiEntity entity = new WifiEntity();
        entity.setSsid(acc);
        entity.setPwd(pwd);
        // Saving here overwrites any earlier password stored under the same name.
        SharedPreferencesUtils.saveObject(this, acc, entity);
        if(type == IDeviceType.ZIGBEE_WIRELESS_GATEWAY)
            pageSwitch(AirKissWIFIActivity.class, bundle,true);
        else pageSwitch(RetrieveWIFIDeviceActivity.class, bundle,true);
    }

    private void getSSID(){
        WifiManager manager = (WifiManager) getApplicationContext().getSystemService(getApplicationContext().WIFI_SERVICE);
        ArrayList<ScanResult> mScanResult = (ArrayList<ScanResult>) manager.getScanResults();
        // With no scan results, no drop-down opens and no message is shown.
        if(null == mScanResult || 1 > mScanResult.size()) return;

        if(null == list)
            list = new ArrayList();
        list.clear();

        // Each scan entry adds its SSID, so a name seen on two bands or access points appears
        // twice.
        for (ScanResult scanResul : mScanResult) {
            list.add(scanResul.SSID);
        }
        // A new popup is built on each tap, bound to the refreshed list.
        mSpinerPopWindow = new SpinerPopWindow<String>(this, list, itemClickListener);
        mSpinerPopWindow.setOnDismissListener(dismissListener);
        // Matches the popup's width to the row it drops from.
        mSpinerPopWindow.setWidth(rlWifi.getWidth());
        mSpinerPopWindow.showAsDropDown(rlWifi);
        ivDown.animate().rotation(180);
    }

    /**
     * 显示/隐藏密码
     */
    private void showHiddenPassword(){
        // displayFlg false means the text is masked, so this branch reveals it.
        if(!displayFlg){
            ivSh.setImageResource(R.mipmap.icon_wifi_pwd_show);
            edWifiPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }else{
            ivSh.setImageResource(R.mipmap.icon_wifi_pwd_hidden);
            edWifiPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        displayFlg = !displayFlg;
        // Redraws the field with the new transformation.
        edWifiPwd.postInvalidate();
    }
}
