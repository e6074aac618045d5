/*
 * Lets the user type a nickname for the device whose id arrives in the "deviceid" extra and sends
 * it to the cloud through CloudUtil. When the user signed in socially, the field is prefilled from
 * the login nickname plus a suffix string. The screen closes only after an UPDATEDEVICE_TYPE
 * CloudEvent arrives on the main thread. That event needs the EventBus registration made in
 * onCreate, which is kept until onDestroy.
 */
package com.privaria.camera;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.privaria.BaseActivity;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;
import com.privaria.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SetNickActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "VEyes_SetNickActivity";
	private EditText mETNick;
	private TextView mConfirmNick;
	private String mDeviceID;
	private ImageView mBackNick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_set_nick);
		EventBus.getDefault().register(this);
		mDeviceID = getIntent().getStringExtra("deviceid");
		initView();
	}

	private void initView() {
		mConfirmNick = (TextView) findViewById(R.id.update_camera_nickname_btn_nick);
		mConfirmNick.setOnClickListener(this);
		mETNick = (EditText) findViewById(R.id.camera_nickname_edittext_nick);
		// Only social logins get a suggested name; other users start with an empty field.
		if (CloudConfig.curUser().isSocialLogin()) {
			String name;
			CloudConfig.LoginUser curUser = CloudConfig.curUser();
			if (curUser.unionid.startsWith("EM:") && Utils.isEmail(curUser.nickname)) {
				try {
					// If the nickname has no "@", indexOf gives -1 and substring throws, so the
					// catch falls back to the whole nickname.
					name = curUser.nickname.substring(0, curUser.nickname.indexOf("@"));
				} catch (StringIndexOutOfBoundsException e) {
					e.printStackTrace();
					name = curUser.nickname;
				}
				name += getString(R.string.veyes_nick_suffix);
			} else {
				name = curUser.nickname + getString(R.string.veyes_nick_suffix);
			}
			mETNick.setText(name);
			// Puts the cursor after the suggestion so typing appends to it.
			mETNick.setSelection(name.length());
		} else {
			mETNick.setText("");
		}
		mBackNick = (ImageView)findViewById(R.id.back_nick);
		mBackNick.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void EventOnCloudSocketEvent(CloudEvent event) {
		if (event == null) {
			return;
		}
		switch (event.getType()) {
			// device nickname set response
			case CloudEvent.UPDATEDEVICE_TYPE:
				GlobalApplication.getInstance().showToast(R.string.msg_modify_successful);
				onBackPressed();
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
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back_nick:
				onBackPressed();
				break;
			case R.id.update_camera_nickname_btn_nick: {
				// The name is trimmed first, so a name of only spaces counts as empty and the
				// 20-character limit applies to the trimmed text.
				String nickName = mETNick.getText().toString().trim();
				if (nickName.isEmpty()) {
					GlobalApplication.getInstance().sVEyesToast
						.show(R.string.input_camera_nick);
					return;
				} else if (nickName.length() > 20) {
					GlobalApplication.getInstance().sVEyesToast
						.show(R.string.input_camera_nick_length);
					return;
				}
				GlobalApplication.getInstance().showToast(R.string.please_wait);
				// Nothing closes here; the screen waits for the cloud's update event.
				CloudUtil.getInstance().deviceNickSet(mDeviceID, nickName);
			}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
