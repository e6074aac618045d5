/*
 * Shows pairing instructions for the device type passed in the launch extras and starts the
 * matching configuration screen when the user picks a method. handleIntent reads the extras into
 * the bundle and type fields and sets mType, the ChooseDeviceActivity type constant that onClick
 * uses to choose the next screen. The right-hand icon opens a QR scanner instead. onActivityResult
 * parses the scanned text into a share id, a time and a device id and sends them to the cloud as a
 * share request. A cloud bond or AP-config-success event closes the screen, and the EventBus
 * registration made in onCreate is removed in onDestroy.
 */
package com.privaria.camera.qrcode;

import static com.privaria.camera.qrcode.ChooseDeviceActivity.DOOR_BELL;
import static com.privaria.camera.qrcode.ChooseDeviceActivity.IP_CAM;
import static com.privaria.camera.qrcode.ChooseDeviceActivity.LOCK;
import static com.privaria.camera.qrcode.ChooseDeviceActivity.PANO_CAMERA;
import static com.privaria.camera.qrcode.ChooseDeviceActivity.SOLAR_CAMERA;
import static com.privaria.camera.qrcode.ChooseDeviceActivity.SYNC_MODULE;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.interfaces.IDeviceType;
import com.mysafelock.zxing.scan.activity.CaptureActivity;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 添加设备
 * 
 */
public class BondDeviceActivity extends Activity implements
		android.view.View.OnClickListener {
	private TextView mTitle;
	private TextView mDeviceTips;
	private ImageView mDeviceImg;
	private ImageView mBack;
	private TextView mStartConfig;
	private TextView mStartConfigComment;
	private TextView mApConfigComment;
	private TextView mApConfig;
	/**
	 * Holds a ChooseDeviceActivity type constant. handleIntent resets it to LOCK and sets it to 4
	 * (SOLAR_CAMERA) only for the solar camera device type, and onClick reads it to pick the
	 * target screen.
	 */
	private int mType = 0;
	/**
	 * onClick writes this extra with the literal "isipcapconfig", which equals this constant's
	 * value: false for the Wi-Fi path and true for the AP path.
	 */
	public static final String IS_IPC_AP_CONFIG="isipcapconfig";
	private ImageView ivRight;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bond_device);
		System.out.println("BondDeviceActivity ===  BondDeviceActivity");
		EventBus.getDefault().register(this);
		initView();
		handleIntent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Reads the "type" extra and compares it with IDeviceType values. Bundle.getInt returns 0 when
	 * the key is absent, which lands in the default branch and keeps the layout's image and texts.
	 */
	private void handleIntent() {
		bundle = getIntent().getExtras();
		mType = LOCK;
		if (bundle != null) {
			type = bundle.getInt("type");
			System.out.println("type == " + type);
			switch (type) {
			case IDeviceType.WIFI_DOOR_LOCK_E8:
				mDeviceImg.setImageResource(R.drawable.config_lock_animation);
				mTitle.setText(getString(R.string.config_lock_title));
				mDeviceTips.setText(getString(R.string.how_to_config_lock));
				break;
			case IDeviceType.WIFI_SOLAR_CAMERA:
				mType = 4;
				mDeviceImg
						.setImageResource(R.drawable.config_solar_camera_animation);
				mTitle.setText(getString(R.string.config_camera_title));
				mDeviceTips.setText(getString(R.string.how_to_config_cameras));
				break;
			default:
				break;
			}
		}
		// The animation starts after the switch, so it plays whichever drawable is installed by
		// then. The cast needs that drawable to be an AnimationDrawable.
		AnimationDrawable drawable = (AnimationDrawable) mDeviceImg
				.getDrawable();
		drawable.start();
	}

	private void initView() {
		mStartConfigComment = (TextView) findViewById(R.id.start_config_comment);
		mApConfigComment = (TextView) findViewById(R.id.ipc_ap_config_comment);

		mStartConfig = (TextView) findViewById(R.id.start_config);
		mStartConfig.setOnClickListener(this);
		mBack = (ImageView) findViewById(R.id.back_image);
		ivRight=(ImageView) findViewById(R.id.iv_right_img);
		ivRight.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mApConfig = (TextView) findViewById(R.id.ipc_ap_config);
		mApConfig.setOnClickListener(this);

		mDeviceImg = (ImageView) findViewById(R.id.device_type_img);
		mTitle = (TextView) findViewById(R.id.title);
		mDeviceTips = (TextView) findViewById(R.id.device_tips);
		// Both configuration entries, Wi-Fi and AP, are always shown, each with its explanatory
		// comment.
		mApConfig.setVisibility(View.VISIBLE);
		mStartConfig.setText(R.string.ipc_wifi_config_txt);
		mStartConfigComment.setVisibility(View.VISIBLE);
		mApConfigComment.setVisibility(View.VISIBLE);

	}

	/**
	 * Filled by handleIntent from the launch extras. The local bundle in onActivityResult hides
	 * this field there.
	 */
	private Bundle bundle = null;
	private int type = 0;

	/**
	 * Colours the first occurrence of subname, then the "twice" string in blue and the "rebinding"
	 * string in red if they appear. subname must occur in name, because an index of -1 would give
	 * an invalid span range.
	 */
	private void setColorText(String name, String subname, int color) {
		SpannableString spannableString = new SpannableString(name);
		int index = name.indexOf(subname);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
		spannableString.setSpan(colorSpan, index, index + subname.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		int indexBlack = name.indexOf(getString(R.string.twice));
		if (indexBlack != -1) {
			ForegroundColorSpan colorSpanBlack = new ForegroundColorSpan(
					Color.BLUE);
			spannableString.setSpan(colorSpanBlack, indexBlack, indexBlack
					+ getString(R.string.twice).length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		int indexblue = name.indexOf(getString(R.string.rebinding));
		if (indexblue != -1) {
			ForegroundColorSpan colorSpanblue = new ForegroundColorSpan(
					Color.RED);
			spannableString.setSpan(colorSpanblue, indexblue,
					indexblue + getString(R.string.rebinding).length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		mDeviceTips.setText(spannableString);

	}

	/**
	 * Closes this screen once the cloud reports a bond request or a successful AP configuration,
	 * so the user is not left on an outdated instruction page.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_config:
			Intent intent = null;
			// Maps mType to the next screen. Every listed type except SYNC_MODULE opens the
			// QR-code generator.
			switch (mType) {
			case SYNC_MODULE:
				intent = new Intent(this, ConfigAPActivity0.class);
				break;
			case DOOR_BELL:
				intent = new Intent(this, MakeQrCodeActivity.class);
				break;
			case PANO_CAMERA:
				intent = new Intent(this, MakeQrCodeActivity.class);
				break;
			// LOCK has no break and falls through to SOLAR_CAMERA, which builds the same
			// MakeQrCodeActivity intent, so the result is the same.
			case LOCK:
				intent = new Intent(this, MakeQrCodeActivity.class);
			case SOLAR_CAMERA:
				intent = new Intent(this, MakeQrCodeActivity.class);
				break;
			case IP_CAM:
				intent = new Intent(this, MakeQrCodeActivity.class);
				intent.putExtra("isipcapconfig", false);
				break;
			default:
				break;
			}
			// The chosen type goes along as "device_type" so the next screen knows which device it
			// configures.
			intent.putExtra("device_type", mType);
			startActivity(intent);
			break;
		case R.id.iv_right_img:
			// The scanner's text comes back through onActivityResult under
			// REQUEST_CODE_CAP_QRCODE.
			Intent qrCodeIntent = new Intent(this, CaptureActivity.class);
			startActivityForResult(qrCodeIntent, REQUEST_CODE_CAP_QRCODE);
			break;
		// AP-mode path: it forwards the "macaddr" extra this activity was started with and sets
		// isipcapconfig to true.
		case R.id.ipc_ap_config:
			intent = new Intent(BondDeviceActivity.this,
					MakeQrCodeActivity.class);
			intent.putExtra("macaddr",
					getIntent().getStringExtra("macaddr"));
			intent.putExtra("isipcapconfig", true);
			intent.putExtra("device_type", mType);
			startActivity(intent);
			break;
		case R.id.back_image:
			finish();
			break;
		default:
			break;
		}
	}

	/** 用于扫描二维码 */
	public static final int REQUEST_CODE_CAP_QRCODE = 1000;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only scanner results with RESULT_OK are handled. The text must contain "deviceid=", "t="
		// and "time=", or a wrong-format toast is shown.
		if (requestCode == REQUEST_CODE_CAP_QRCODE
				&& resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			String result = bundle.getString("result");
			System.out.println("onActivityResult : result : " + result);
			if (result.contains("deviceid=") && result.contains("t=")
					&& result.contains("time=")) {
				String shareId = "0";
				try {
					// 如果扫二维码成功了，就获取到用户想要添加的设备，并去添加设备
					String idPart = result.substring(result.indexOf("="));
					shareId = idPart.substring(1, idPart.indexOf("?"));
					String time = "";
					int timeLength = 6 + 10;
					int timeInt = result.lastIndexOf("?time=");
					time = result.substring(timeInt + 6, timeInt + timeLength);
					int deviceLength = 10 + 16;
					int deviceInt = result.lastIndexOf("?deviceid=");
					String deviceId = result.substring(deviceInt + 10,
							deviceInt + deviceLength);
					CloudUtil.getInstance().clientDeviceShareReq(
							Long.valueOf(shareId).longValue(),
							Long.valueOf(time).longValue(), deviceId);
				} catch (Exception e) {
					// If parsing failed before shareId was set, it is still "0" and a toast is
					// shown. Otherwise the request is sent with the share id alone, time 0 and an
					// empty device id.
					try {
						if (Long.valueOf(shareId).longValue() == 0) {
							GlobalApplication.getInstance().showToast(
									R.string.msg_wrong_format_qrcode);
							e.printStackTrace();
						} else {
							String deviceId = "";
							CloudUtil.getInstance().clientDeviceShareReq(
									Long.valueOf(shareId).longValue(), 0, deviceId);
						}
					} catch (Exception e2) {
						GlobalApplication.getInstance().showToast(
								R.string.msg_wrong_format_qrcode);
						e2.printStackTrace();
					}
				}
			} else {
				GlobalApplication.getInstance().showToast(
						R.string.msg_wrong_format_qrcode);
			}
		}
	}
}
