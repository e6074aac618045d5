/*
 * Asks a camera's access point for its current Wi-Fi configuration and lets the user carry that
 * configuration on to ConfigAPActivity1. Each connectivity change sends a getconfig query over
 * HTTP through HttpManager, and if that fails the same command goes out over a TCP socket. Both
 * replies go through mHandler, which parses them on the main thread, stores the SSID, key, secret
 * and region, and marks the AP as connected. The screen closes itself when a bonding request or an
 * AP configuration success event arrives on the EventBus.
 */
package com.privaria.camera.qrcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.TCPSocket;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigAPActivity0 extends QrBaseActivity implements View.OnClickListener{

    public static final String TAG = "VEyes_ConfigAPActivity0";
    //获取设备信息成功
    private static final int CONNECT_AP_SUCCESS = 1002;
    //获取设备信息失败
    private static final int CONNECT_AP_FAILED = 1001;
    /**
     * These four intent extra keys are shared by the whole flow: ConfigAPActivity1 reads them
     * back, and it reuses them when starting MakeQrCodeActivity and ChangeConfigActivity.
     */
    public static final String AP_SSID = "ap_ssid";
    public static final String AP_KEY = "ap_key";
    public static final String AP_SECRET = "ap_secret";
    public static final String AP_REGION = "ap_region";

    private ConnectionChangeReceiver mConnetionReceiver;

    /**
     * Filled only by a parsed reply, from its apssid, apkey, apencry and region fields. A field
     * missing from the reply becomes an empty string.
     */
    private String mApkey, mApssid, mApSecret, mRegion;
    /**
     * True only after a reply has parsed. Each new query resets it to false, so the continue
     * button does nothing while a query is running or after it has failed.
     */
    private boolean mIsAPConnect;

    private RelativeLayout mSearchWiFi;
    private TextView mConfigExistWiFi, mGotoWifi, mExistWiFi;
    private TextView mReset;

    /**
     * Left empty because this screen moves on through the config_exist_wifi button in onClick.
     */
    @Override
    public void nextStep() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_ap0);
        setTitle(R.string.config_sync_module);

        // Views must be bound before the receiver is registered, because any connectivity
        // broadcast runs http(), and http() writes to these views.
        initView();

        registerReceiver();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and the reset make sure the receiver is unregistered only once.
        if (mConnetionReceiver != null) {
            unregisterReceiver(mConnetionReceiver);
            mConnetionReceiver = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * 收到配置成功或模块上线事件后关闭当前界面
     *
     * @param event 反馈信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (event != null) {
            if (event.getType() == CloudEvent.BONDREQ_TYPE
                    || event.getType() == CloudEvent.AP_CONFIG_SUCCESS_TYPE) {
                finish();
            }
        }
    }

    private void initView() {
        mReset = (TextView) findViewById(R.id.reset_ap_txt);
        // The reset text is drawn underlined so that it reads as a link.
        mReset.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mReset.setOnClickListener(this);

        mSearchWiFi = (RelativeLayout) findViewById(R.id.search_exist_wifi);
        mConfigExistWiFi = (TextView) findViewById(R.id.config_exist_wifi);
        mConfigExistWiFi.setOnClickListener(this);
        mGotoWifi = (TextView) findViewById(R.id.go_to_config_wifi);
        mGotoWifi.setOnClickListener(this);
        mExistWiFi = (TextView) findViewById(R.id.exist_wifi_txt);

    }

    private void registerReceiver() {
        // 设置广播 监听网络连接变化
        IntentFilter mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mConnetionReceiver = new ConnectionChangeReceiver();
        registerReceiver(mConnetionReceiver, mFilter);
    }

    /**
     * The intent's contents are ignored, so any connectivity change, a connect or a drop, runs a
     * fresh query. With no handler passed at registration, onReceive runs on the main thread,
     * which lets http() touch views directly.
     */
    class ConnectionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            http();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.config_exist_wifi:
                // Without a parsed reply the press is ignored, so ConfigAPActivity1 never starts
                // with unset values.
                if (mIsAPConnect) {
                    Intent intent = new Intent(this, ConfigAPActivity1.class);
                    intent.putExtra(AP_KEY, mApkey);
                    intent.putExtra(AP_SSID, mApssid);
                    intent.putExtra(AP_SECRET, mApSecret);
                    intent.putExtra(AP_REGION, mRegion);
                    startActivity(intent);
                }
                break;
            case R.id.reset_ap_txt:
                Intent intent = new Intent(this, ResetAPActivity.class);
                startActivity(intent);
                break;
            case R.id.go_to_config_wifi:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
        }
    }

    private void http(){
        try {
            // The button is greyed out and the search indicator is shown until mHandler handles
            // the result, which restores both.
            mIsAPConnect = false;
            mConfigExistWiFi.setBackground(getResources().getDrawable(R.drawable.light_color_bg_ing));
            mConfigExistWiFi.setTextColor(getResources().getColor(R.color.white_pressed));
            mSearchWiFi.setVisibility(View.VISIBLE);
            mExistWiFi.setVisibility(View.GONE);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("func", "getconfig");
            // OkHttp runs these callbacks on a background thread, so they only post messages and
            // leave every view update to mHandler on the main thread.
            HttpManager.getInstance().requestPost(jsonObject.toString(), new HttpManager.RequestListener() {
                @Override
                public void onFailure() {
                    mHandler.sendEmptyMessage(CONNECT_AP_FAILED);
                }

                @Override
                public void onResponse(final String json) {
                    Log.d(TAG, "onResponse: " + json);
                    Message message = new Message();
                    message.what = CONNECT_AP_SUCCESS;
                    message.obj = json;
                    mHandler.sendMessage(message);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The TCP fallback. Only the sendCommand reply is forwarded, posted as CONNECT_AP_SUCCESS so
     * it goes through the same parsing as the HTTP reply. Status changes and other socket messages
     * are only logged, and no failure message is posted from this path.
     */
    private void socket(){
        TCPSocket socket = new TCPSocket(new TCPSocket.Listener() {
            @Override
            public void onSocketStatus(int socketStatus, String error) {
                android.util.Log.d(TAG, "onSocketStatus: "+socketStatus);
            }

            @Override
            public void onSocketMessage(String message) {
                android.util.Log.d(TAG, "onSocketMessage: ___"+message);
            }
        });
        WifiManager wifiManager =
                (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        socket.connectGetway(wifiManager, 8686);
        // Sends the same getconfig command that the HTTP request carries in its func field, with
        // an empty argument.
        socket.sendCommand("getconfig", "", new TCPSocket.SocketCallBack() {
            @Override
            public void onSocketMessage(String message) {
                android.util.Log.d(TAG, "onSocketMessage: "+message);
                Message message1 = new Message();
                message1.what = CONNECT_AP_SUCCESS;
                message1.obj = message;
                mHandler.sendMessage(message1);
            }
        });
    }

    /**
     * A Handler built with no Looper binds to the thread that creates it. This field is
     * initialised while the activity is constructed on the main thread, so handleMessage runs
     * there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONNECT_AP_SUCCESS:
                    // The same parsing serves replies from HTTP and from the TCP fallback.
                    // optString yields an empty string for a missing key, so absent fields become
                    // "" rather than null. Only a reply that parses marks the AP as connected.
                    JSONObject object = null;
                    String json = (String) msg.obj;
                    try {
                        object = new JSONObject(json);
                        mApssid = object.optString("apssid");
                        mApkey = object.optString("apkey");
                        mApSecret = object.optString("apencry");
                        mRegion = object.optString("region");
                        mIsAPConnect = true;

                        // With the reply {"apssid":"Cam1","region":"EU"}, the label shows Cam1,
                        // and the key and secret hold empty strings.
                        mExistWiFi.setText(String.format(getString(R.string.exist_ap_wifi), mApssid));
                        // Restores the active look that http() greyed out, so the button now
                        // visibly leads to ConfigAPActivity1.
                        mConfigExistWiFi.setBackground(getResources().getDrawable(R.drawable.btn_light_color));
                        mConfigExistWiFi.setTextColor(getResources().getColor(R.color.light_color_text));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case CONNECT_AP_FAILED:
                    // mIsAPConnect stays false here. The "no AP" text stays until a TCP reply
                    // arrives and takes the success branch.
                    mExistWiFi.setText(R.string.no_exist_ap_wifi);
                    socket();
                    break;
            }
            // This runs after either outcome, hiding the search indicator and showing the result
            // label.
            mSearchWiFi.setVisibility(View.GONE);
            mExistWiFi.setVisibility(View.VISIBLE);
        }
    };

}
