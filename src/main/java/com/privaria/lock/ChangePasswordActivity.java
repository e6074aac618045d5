/*
 * Lets the user set or change a lock's six-digit numeric password through the cloud service, and
 * offers a factory reset of the same lock. onCreate reads the device id and the first-set flag
 * from the intent, wires the buttons and starts a repeating wakeup chain on mHandler that onPause
 * stops and onResume restarts. confirmAll checks the three fields and sends pwdupdate. The answer
 * comes back as a relay CloudEvent with msg su-lockpwd, which clears the busy flag and shows a
 * result dialog. The activity must stay registered on EventBus from onCreate until onDestroy for
 * that answer to reach it.
 */
package com.privaria.lock;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.privaria.BaseActivity;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;
import com.privaria.utils.Utils;
import com.privaria.widget.dialogs.CustomDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity{
	private static final String TAG = ChangePasswordActivity.class.getSimpleName();
	private EditText mOldPsd;
	private EditText mNewPsd;
	private EditText mConfirmPsd;
	private TextView mOK;
	private TextView mReset;
	private TextView mTitle;
	private TextView mTvTipsIgnore;
	private TextView mTvTipsReset;
	private ImageView mBack;
	private ImageView mIvShowOldPw;
	private ImageView mIvShowNewPw;
	private ImageView mIvShowConfirmPw;
	private LinearLayout mOldPsdLayout;
	private boolean isShowOldPw;
	private boolean isShowNewPw;
	private boolean isShowConfirmPw=false;
	/**
	 * Set from the intent extra first. When true, the old-password field is ignored and the title
	 * and tip text switch to the first-set wording.
	 */
	private boolean mFirstSet = false;
	private String mDeviceID;
	/**
	 * Set once a pwdupdate request has been sent and cleared only when a su-lockpwd reply arrives,
	 * so OK taps in between send nothing.
	 */
	private boolean isOnChangePw = false;
	private String mUserId;
	public static final int MSG_WAKEUP = 1;
	/**
	 * In seconds; the handler re-sends the wakeup 10 seconds before this span runs out.
	 */
	public static final int WAKEUP_DURATION = 30;

	// Keeps the lock awake while this screen is shown by re-sending wakeup every 20 seconds
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(msg.what == MSG_WAKEUP){
				// Dropping any queued wakeup first keeps at most one pending wakeup message once
				// this one has been handled.
				removeMessages(MSG_WAKEUP);
				CloudUtil.getInstance().wakeup(mDeviceID, mUserId, WAKEUP_DURATION);
				sendMessageDelayed(obtainMessage(MSG_WAKEUP), (WAKEUP_DURATION - 10) * 1000);
			}
		}
	};
	/**
	 * Checks run in a fixed order and stop at the first failure with a toast: empty new password,
	 * empty confirmation, then exactly 6 digits, then a match. For example, new 12345 fails the
	 * length check, while new 123456 with confirmation 123457 passes the format check and fails
	 * only the match.
	 */
	private void confirmAll(){
		if (isOnChangePw) return;
		String oldPw = mOldPsd.getText().toString();
		String newPw = mNewPsd.getText().toString();
		String confirm = mConfirmPsd.getText().toString();
		// On first set, any text typed in the old field is discarded and an empty old password is
		// sent.
		if (mFirstSet) {
			oldPw = "";
		}
		if (TextUtils.isEmpty(newPw)) {
			GlobalApplication.getInstance().showToast(R.string.pd_is_null);
			return;
		}
		if (TextUtils.isEmpty(confirm)) {
			GlobalApplication.getInstance().showToast(R.string.confirm_pd_is_null);
			return;
		}
		if (!mFirstSet) {
			if(newPw.length() != 6 || !Utils.isNumeric(newPw) || !Utils.isNumeric(oldPw)) {
				GlobalApplication.getInstance().showToast(R.string.illegal_psd);
				return;
			}			
		} else {
			if(newPw.length() != 6 || !Utils.isNumeric(newPw) || !Utils.isNumeric(oldPw)) {
				GlobalApplication.getInstance().showToast(R.string.illegal_psd);
				return;
			}			
		}
		// The comparison is exact, so a leading or trailing space in either field makes them
		// differ.
		if (!newPw.equals(confirm)) {
			GlobalApplication.getInstance().showToast(R.string.pd_not_equal_confirm_pd);
			return;
		}
		
		// The busy flag is raised before the request so that a second tap cannot send a duplicate.
		isOnChangePw= true;
		CloudUtil.getInstance().pwdupdate(mDeviceID, oldPw, newPw);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_passwrod);
		// deviceid identifies the lock for every cloud call in this activity; first selects the
		// first-set mode.
		mDeviceID = getIntent().getStringExtra("deviceid");
		mFirstSet = getIntent().getBooleanExtra("first", false);
		mOldPsd = (EditText) findViewById(R.id.old_psd);
		mOldPsdLayout = (LinearLayout) findViewById(R.id.old_psd_layout);
		mNewPsd = (EditText) findViewById(R.id.new_psd);
		mConfirmPsd = (EditText) findViewById(R.id.confirm_new_psd);
		mOK = (TextView) findViewById(R.id.ok);
		mBack = (ImageView) findViewById(R.id.back_image);
		mTitle = (TextView) findViewById(R.id.manager_pd_set_title);
		mTvTipsIgnore = (TextView) findViewById(R.id.tips_ignore);
		mTvTipsReset = (TextView) findViewById(R.id.tips_reset);
		mReset = (TextView) findViewById(R.id.reset_device);
		mReset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The factory reset is sent only from the dialog's positive button. Cancel, or a
				// touch outside, closes the dialog without a request.
				CustomDialog.Builder builder = new CustomDialog.Builder(
						ChangePasswordActivity.this);
				builder.setTitle(R.string.mine_reset);
				builder.setMessage(R.string.alert_factory_reset_lock);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						CloudUtil.getInstance().factoryReset(mDeviceID);
					}
				});
				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		});
		mIvShowOldPw = (ImageView) findViewById(R.id.old_psd_show);
		mIvShowNewPw = (ImageView) findViewById(R.id.new_psd_show);
		mIvShowConfirmPw = (ImageView) findViewById(R.id.confirm_new_psd_show);

		mIvShowOldPw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Indexes 0, 1 and 2 pick the old, new and confirm field in whetherShowPw.
				whetherShowPw(0);

			}
		});

		mIvShowNewPw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				whetherShowPw(1);
			}
		});

		mIvShowConfirmPw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				whetherShowPw(2);

			}
		});
		// OK only runs confirmAll, which sends nothing unless every check passes.
		mOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmAll();
			}
		});
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// This registration is what lets EventOnCloudSocketEvent receive the pwdupdate answer;
		// onDestroy undoes it.
		EventBus.getDefault().register(this);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ChangePasswordActivity.this);
		// Every wakeup call carries this user id; an empty string is used when none is stored.
		mUserId = preferences.getString("userid", "");
		// The first wakeup goes out after 100 ms and then repeats itself through handleMessage.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_WAKEUP, 1, 0), 100);
		// Both modes show the tip text; only the title and the tip wording differ.
		if (mFirstSet) {
			mTitle.setText(getString(R.string.manager_password));
			mTvTipsIgnore.setVisibility(View.VISIBLE);
			mTvTipsIgnore.setText(R.string.ignore_set_administrator_password);
		}else{
			mTitle.setText(getString(R.string.change_password));
			mTvTipsIgnore.setVisibility(View.VISIBLE);
			mTvTipsIgnore.setText(R.string.first_set_administrator_password);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	/**
	 * Flips the visibility flag of one field, swaps its eye icon and switches between plain and
	 * masked text. An index other than 0 to 2 changes nothing.
	 */
	private void whetherShowPw(int index) {

		switch (index) {
			case 0:
				isShowOldPw = !isShowOldPw;
				if (isShowOldPw) {
					mIvShowOldPw.setImageDrawable(getResources().getDrawable(R.drawable.show_password_icon));
					mOldPsd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					// Moving the cursor to the end after the transformation change lets typing
					// continue after the last character.
					mOldPsd.setSelection(mOldPsd.getText().toString().length());
				}else{
					mIvShowOldPw.setImageDrawable(getResources().getDrawable(R.drawable.hide_password_icon));
					mOldPsd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					mOldPsd.setSelection(mOldPsd.getText().toString().length());
				}
				break;
			case 1:
				isShowNewPw = !isShowNewPw;
				if (isShowNewPw) {
					mIvShowNewPw.setImageDrawable(getResources().getDrawable(R.drawable.show_password_icon));
					mNewPsd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					mNewPsd.setSelection(mNewPsd.getText().toString().length());
				}else{
					mIvShowNewPw.setImageDrawable(getResources().getDrawable(R.drawable.hide_password_icon));
					mNewPsd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					mNewPsd.setSelection(mNewPsd.getText().toString().length());
				}
				break;
			case 2:
				isShowConfirmPw = !isShowConfirmPw;
				if (isShowConfirmPw) {
					mIvShowConfirmPw.setImageDrawable(getResources().getDrawable(R.drawable.show_password_icon));
					mConfirmPsd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					mConfirmPsd.setSelection(mConfirmPsd.getText().toString().length());
				}else{
					mIvShowConfirmPw.setImageDrawable(getResources().getDrawable(R.drawable.hide_password_icon));
					mConfirmPsd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					mConfirmPsd.setSelection(mConfirmPsd.getText().toString().length());
				}
				break;
		}

	}
	
	/**
	 * Runs on the main thread, so it can touch views and show dialogs directly. Only relay events
	 * whose msg is su-lockpwd are handled; any other event returns without effect.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event){
        if(event == null) return;
        if(event.getType() != CloudEvent.RELAY_TYPE) return;
        JSONObject jso = event.getJso();
        String msg = jso.optString("msg");
        jso.optString("peer");
        if(msg.equals("su-lockpwd")) {
			int ret = jso.optInt("result");
			// Clearing the busy flag on every result lets the user try again after an error.
			isOnChangePw = false;
			// Result 0 shows a success dialog that cannot be dismissed by back or an outside
			// touch; its OK button closes this activity.
			if(ret == 0){
				AlertDialog dialog =new  AlertDialog.Builder(ChangePasswordActivity.this, 2)
						.setTitle(getString(R.string.app_name)).setMessage(getString(R.string.change_pd_success)).setIcon(R.drawable.ic_launcher)
						.setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								ChangePasswordActivity.this.finish();
							}
						}).create();
				dialog.show();

			} else {
				// Result 1, result 2 and any other nonzero code each get their own message, with
				// the code filled into the last one. Every error dialog clears all three fields on
				// OK so the user starts over.
				switch (ret) {
				case 1:
					AlertDialog dialog = new AlertDialog.Builder(ChangePasswordActivity.this, 2)
							.setTitle(getString(R.string.app_name))
							.setMessage(getString(R.string.fretcode_card_err_code_1))
							.setIcon(R.drawable.ic_launcher).setCancelable(false)
							.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									mNewPsd.setText("");
									mOldPsd.setText("");
									mConfirmPsd.setText("");
								}
							}).create();
					dialog.show();
					break;
				case 2:
					 dialog = new AlertDialog.Builder(ChangePasswordActivity.this, 2)
							.setTitle(getString(R.string.app_name))
							.setMessage(getString(R.string.open_lock_ret1))
							.setIcon(R.drawable.ic_launcher).setCancelable(false)
							.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									mNewPsd.setText("");
									mOldPsd.setText("");
									mConfirmPsd.setText("");
								}
							}).create();
					dialog.show();
					break;
				default:
					dialog = new AlertDialog.Builder(ChangePasswordActivity.this, 2)
							.setTitle(getString(R.string.app_name))
							.setMessage(getString(R.string.fretcode_err_code_x,ret))
							.setIcon(R.drawable.ic_launcher).setCancelable(false)
							.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									mNewPsd.setText("");
									mOldPsd.setText("");
									mConfirmPsd.setText("");
								}
							}).create();
					dialog.show();
					break;
				}
			}
		}
    }
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the wakeup chain while the screen is not in front.
		mHandler.removeMessages(MSG_WAKEUP);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the chain with an immediate wakeup. The check prevents a second chain when
		// onCreate's first message is still queued.
		if(!mHandler.hasMessages(MSG_WAKEUP)){
			mHandler.sendEmptyMessage(MSG_WAKEUP);
		}
	}
	
}
