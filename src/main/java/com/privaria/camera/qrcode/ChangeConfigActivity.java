/*
 * Lets the user change a gateway's access-point name and password and then restarts network
 * configuration. initView prefills both fields from the "ap_ssid" and "ap_key" extras, and
 * nextStep validates the password and posts a JSON "setconfig" request over HTTP. Network
 * callbacks report back only through mHandler messages: success shows a toast and opens
 * ConfigAPActivity0 after one second, and HTTP failure falls back to socket(). socket() connects
 * to the gateway over TCP, reads its current config with "getconfig", then sends "setconfig" with
 * the new AP values while keeping the old station and region values. Cloud bond or AP-success
 * events close the screen.
 */
package com.privaria.camera.qrcode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.TCPSocket;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改网关的AP name
 * 
 */
@SuppressWarnings("deprecation")
public class ChangeConfigActivity extends QrBaseActivity {

	private String newPassword;
	private String newAPName;

	private EditText mNewPassword;
	private EditText mNewAPName;

	private ImageView mConfigApLoad;

	public static final String TAG = "VEyes_ChangeConfigActivity";

	private static final int CHANGE_AP_FAILED = 1001;
	private static final int CHANGE_AP_SUCCESS = 1002;
	private TCPSocket mTcpSocket;
	/**
	 * Created with the activity, so messages sent from network callbacks are handled on the main
	 * thread, where the views may be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_AP_SUCCESS:
				mNextStep.setVisibility(View.VISIBLE);
				mConfigApLoad.setVisibility(View.GONE);
				GlobalApplication.getInstance().showToast(
						R.string.change_ap_success);
				// The delay lets the success toast appear before configuration restarts.
				final Intent intent = new Intent(ChangeConfigActivity.this,
						ConfigAPActivity0.class);
				// 从新配网
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						startActivity(intent);
					}
				}, 1000);
				break;
			// An HTTP failure is not shown to the user. Instead it retries the change over a
			// direct TCP connection to the gateway.
			case CHANGE_AP_FAILED:// 发送tcp命令
				socket();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_config);
		setTitle(R.string.change_name_password);
		initView();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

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
		String ssid = getIntent().getStringExtra("ap_ssid");
		String key = getIntent().getStringExtra("ap_key");
		mNewAPName = (EditText) findViewById(R.id.new_ap_name);
		mNewAPName.setText(ssid);
		// The cursor is placed at the end of the prefilled name. This needs the "ap_ssid" extra to
		// be non-null.
		mNewAPName.setSelection(ssid.length());
		mNewPassword = (EditText) findViewById(R.id.new_ap_password);
		mNewPassword.setText(key);

		mConfigApLoad = (ImageView) findViewById(R.id.config_ap_load);
	}

	@Override
	public void nextStep() {
		mNextStep.setVisibility(View.GONE);
		mConfigApLoad.setVisibility(View.VISIBLE);

		newAPName = mNewAPName.getText().toString();
		newPassword = mNewPassword.getText().toString();
		// && binds tighter than ||, so 1 to 7 characters or more than 63 are rejected. An empty
		// password is accepted, and 8 to 63 characters pass. For example "abc" (3) is rejected.
		if (newPassword.length() >= 1 && newPassword.length() < 8
				|| newPassword.length() > 63) {
			mNextStep.setVisibility(View.VISIBLE);
			mConfigApLoad.setVisibility(View.GONE);
			GlobalApplication.getInstance().showToast(R.string.illegal_psd);
			return;
		} else {
			try {
				// 调用http修改AP名称和密码
				SharedPreferences mSettings = PreferenceManager
						.getDefaultSharedPreferences(this);
				String userid = mSettings.getString("userid", "");
				// The stored userid must parse as an int. The value sent is that number minus
				// QrCodeActivity.INTEGER_ADJUST_VALUE, the same derivation socket() uses.
				int uuid = Integer.parseInt(userid) - QrCodeActivity.INTEGER_ADJUST_VALUE;
				JSONObject object = new JSONObject();
				object.put("func", "setconfig");
				object.put("apssid", newAPName);
				object.put("apkey", newPassword);
				// Station credentials are sent empty on the HTTP path. Only the TCP path carries
				// the gateway's existing station values forward.
				object.put("stationssid", "");
				object.put("stationkey", "");
				object.put("uuid", uuid);
				HttpManager.getInstance().requestPost(object.toString(),
						new HttpManager.RequestListener() {
							@Override
							public void onFailure() {
								mHandler.sendEmptyMessage(CHANGE_AP_FAILED);
							}

							@Override
							public void onResponse(String s) {
								mHandler.sendEmptyMessage(CHANGE_AP_SUCCESS);
							}
						});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Each call builds a new TCPSocket on gateway port 8686. A status of 1 restores the button and
	 * shows the AP-config failure toast on the UI thread.
	 */
	private void socket() {
		mTcpSocket = new TCPSocket(new TCPSocket.Listener() {

			@SuppressLint("LongLogTag")
			@Override
			public void onSocketMessage(String msg) {
				Log.d(TAG, "onSocketMessage: ___" + msg);
			}

			@SuppressLint("LongLogTag")
			@Override
			public void onSocketStatus(int state, String msg) {
				Log.d(TAG, "onSocketStatus: " + state);
				if (state == 1) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mNextStep.setVisibility(View.VISIBLE);
							mConfigApLoad.setVisibility(View.GONE);
							GlobalApplication.getInstance().showToast(
									R.string.config_ap_failed);
						}
					});
				}
			}

		});
		WifiManager wifiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		mTcpSocket.connectGetway(wifiManager, 8686);
		SharedPreferences mSettings = PreferenceManager
				.getDefaultSharedPreferences(this);
		String userid = mSettings.getString("userid", "");
		final int uuid = Integer.parseInt(userid) - QrCodeActivity.INTEGER_ADJUST_VALUE;
		// The gateway's current config must be read first, so that the following setconfig can
		// resend its station SSID, key and region unchanged.
		mTcpSocket.sendCommand("getconfig", "", new TCPSocket.SocketCallBack() {

			@Override
			public void onSocketMessage(String msg) {
				try {
					JSONObject obj = new JSONObject(msg);
					String oldStSsid = obj.optString("stationssid");
					String oldStKey = obj.optString("stationkey");
					String oldRegion = obj.optString("region");
					// A fragment that begins with a comma, not a full JSON object.
					// JSONObject.quote escapes each string value, and uuid is written as a bare
					// number.
					String cmd = ", \"apssid\":" + JSONObject.quote(newAPName)
							+ " ,\"apkey\":" + JSONObject.quote(newPassword)
							+ " ,\"stationssid\":" + JSONObject.quote(oldStSsid)
							+ ", \"stationkey\":" + JSONObject.quote(oldStKey)
							+ ",\"region\":" + JSONObject.quote(oldRegion) + ",\"uuid\":"
							+ uuid;
					mTcpSocket.sendCommand("setconfig", cmd,

					new TCPSocket.SocketCallBack() {

						@Override
						public void onSocketMessage(String msg) {
							mHandler.sendEmptyMessage(CHANGE_AP_SUCCESS);
							// The success message is sent and the listener is detached, so later
							// socket status changes no longer show the failure toast.
							mTcpSocket.setListener(null);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
