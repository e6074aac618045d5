/*
 * Creates, shows, shares or deletes a one-time password for a lock device. Requests go to the
 * cloud through CloudUtil, and replies come back as CloudEvent relay messages on the EventBus.
 * With no "pwd" extra the screen is in create mode: tapping the digits draws six random ones, a
 * slide-in list sets the effective period, and OK builds an underscore-separated record and sends
 * it. With a "pwd" extra the stored record is parsed to show its digits and end time, and it can
 * be shared or deleted. A handler that reschedules itself keeps the device awake while the screen
 * is in the foreground.
 */
package com.privaria.lock;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;
import com.privaria.fragment.ListPicker;
import com.privaria.utils.APPChannelManager;
import com.privaria.widget.PasswordView;

import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class LockSetOneTimePwActivity extends Activity implements View.OnClickListener {
	private static final String TAG = LockSetOneTimePwActivity.class.getSimpleName();
    /**
     * Seconds that each wakeup request asks the device to stay awake. The handler sends again
     * every WAKEUP_DURATION - 10 = 20 seconds, so each window overlaps the next by 10 seconds.
     */
    public static final int WAKEUP_DURATION = 30;
    public static final int MSG_WAKEUP = 1;
    private PasswordView mPdView;
	private TextView mTvPdNoteView;
	private RelativeLayout mRlEffecTime;
	private TextView mTvEffecTime;
	private View mOk;
	private View mListLayout;
	private ListPicker mListPicker;
	private TextView mLevelDetails;
	private TextView mTitle;
	/**
	 * Existing record in the form startDate_endDate_startHHmm_endHHmm_repeat_num_digits_tag, as
	 * handleOneTimePd builds it. Empty or null selects create mode.
	 */
	private String mOldPw;
	private String mDeviceId;
	private String mUserId;
	private RelativeLayout mRlEndTime;
	private TextView mTvEndTime;
	private Button mBtDel;
	private ImageView mShare;
	private LinearLayout mLlEffecTime;
	private LinearLayout mLlEndTime;
    private ScrollView mSlShowSet;
    /**
     * Set when the period list opens. onBackPressed checks it, so it can use up one extra back
     * press.
     */
    private boolean isEnterSecView = false;
	/**
	 * Index into the period list: 0 to 4 mean 5, 10, 30, 60 and 120 minutes. It starts at 0, so
	 * pressing OK without choosing uses 5 minutes.
	 */
	private int mEffectIndex;

    /**
     * Stops the create request from being sent twice. Only a failure reply clears it again.
     */
    private boolean mIsClickOk = false;
    /**
     * Set by the delete button, so a success reply shows the deletion message instead of the
     * creation one.
     */
    private boolean mIsDelOperate = false;

    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WAKEUP:
                    // Dropping any queued wakeup first leaves exactly one pending message after
                    // the send below, so the chain never doubles.
                    removeMessages(MSG_WAKEUP);
                    CloudUtil.getInstance().wakeup(mDeviceId, mUserId, WAKEUP_DURATION);
                    sendMessageDelayed(obtainMessage(MSG_WAKEUP), (WAKEUP_DURATION - 10) * 1000);
                    break;
            }
        };
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_set_one_time_pw);
		// Registered so that relay replies reach EventOnCloudSocketEvent. It is unregistered in
		// onDestroy and on the final back press.
		EventBus.getDefault().register(this);
		initView();
		// Must run after initView, because it changes the visibility of the views that initView
		// looks up.
		initData();
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getString("userid", "");
        // The first wakeup goes out after 100 ms. It is still pending when onResume runs, so
        // onResume does not start a second chain.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_WAKEUP, 1, 0), 100);
	}

	private void initData() {
		Intent intent = getIntent();
		mOldPw = intent.getStringExtra("pwd");
		mDeviceId = intent.getStringExtra("deviceid");
		if(APPChannelManager.gBDebugFlagSwitch) Log.d(TAG, "mDeviceId:" + mDeviceId);
		// Create mode shows OK and the period row, and tapping the digits or the note generates a
		// new password.
		if(TextUtils.isEmpty(mOldPw)){
			mOk.setVisibility(View.VISIBLE);
			mShare.setVisibility(View.GONE);
			mLlEndTime.setVisibility(View.GONE);
			mLlEffecTime.setVisibility(View.VISIBLE);
			mPdView.setClickable(true);
			mTvPdNoteView.setClickable(true);
		}else{
			mOk.setVisibility(View.GONE);
			mShare.setVisibility(View.VISIBLE);
			mPdView.setClickable(false);
			mTvPdNoteView.setClickable(false);
			mLlEffecTime.setVisibility(View.GONE);
			mLlEndTime.setVisibility(View.VISIBLE);
			// Fields 6, 1 and 3 hold the digits, the end date and the end time. For example, an
			// end time field of 1000 shows as 10:00 after the yyyy-MM-dd date.
			String[] split = mOldPw.split("_");
			for (int i = 0; i < split[6].length(); i++) {
				mPdView.add(String.valueOf(split[6].charAt(i)));
			}
			String year = split[1].substring(0,4);
			String month = split[1].substring(4,6);
			String day = split[1].substring(6);
			String hour = split[3].substring(0,2);
			String minute = split[3].substring(2);
			mTvEndTime.setText(year + "-" + month + "-" + day + " " + hour + ":" + minute);
		}
	}

	/**
	 * Fills the password view with six digits from SecureRandom. Each digit is 0 to 9 and kept as
	 * text, so leading zeros survive.
	 */
	private void generateRandomPd() {
		int amount = 6;
		if(APPChannelManager.gBDebugFlagSwitch) Log.d(TAG, "generateRandomPd");
		// Clears the previous digits before drawing new ones.
		mPdView.deleteAll();
		SecureRandom random = new SecureRandom();
		String digits[] = new String[amount];
		for (int i = 0; i < amount; i++) {
			digits[i] = ""+random.nextInt(10);
		} 

		StringBuilder pwdBuilder = new StringBuilder();
		for (int i = 0; i < amount; i++) {				
			pwdBuilder.append(digits[i]);
		}
		String pwd = pwdBuilder.toString();

		// regenerate if the password collides with an existing normal password
		if(FingerprintActivity.normalPasswords != null && FingerprintActivity.normalPasswords.size() > 0){
			for(int i = 0;i < FingerprintActivity.normalPasswords.size();i++){
				String[] split = FingerprintActivity.normalPasswords.get(i).split("_");
				String pw = split[6];
				// Compares the draw with the digits field (index 6) of each existing normal
				// password. On a match it draws again recursively and returns, so only a call
				// whose digits match none of them fills the view.
				if(pwd.equals(pw)){
					generateRandomPd();
					return;
				}
			}
		}

		// Digits reach the view only after the collision check passes.
		for (int i = 0; i < amount; i++) {
			mPdView.add(digits[i]);
		}
	}

	private void initView() {
        mBtDel = (Button) findViewById(R.id.lock_one_bt_del);
        mShare = (ImageView) findViewById(R.id.share_iv);
        mShare.setOnClickListener(this);
		mBtDel.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mOk = findViewById(R.id.ok);
		mOk.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.lock_one_title);
        mSlShowSet = (ScrollView) findViewById(R.id.lock_one_sl);
		mPdView = (PasswordView) findViewById(R.id.lock_one_pd);
		mTvPdNoteView = (TextView) findViewById(R.id.lock_one_tv_note);
		mPdView.setOnClickListener(this);
		mTvPdNoteView.setOnClickListener(this);
		mPdView.isClickEnble = false;
		mLlEffecTime = (LinearLayout) findViewById(R.id.lock_one_ll_effect_time);
		mLlEndTime = (LinearLayout) findViewById(R.id.lock_one_ll_end_time);
		mRlEffecTime = (RelativeLayout) findViewById(R.id.lock_one_rl_effect_time);
		mRlEndTime = (RelativeLayout) findViewById(R.id.lock_one_rl_end_time);
		mTvEffecTime = (TextView) findViewById(R.id.lock_one_tv_effect_time);
		mTvEndTime = (TextView) findViewById(R.id.lock_one_tv_end_time);
		mRlEffecTime.setOnClickListener(this);
		mListLayout = findViewById(R.id.lock_one_list_layout);
		mListPicker = (ListPicker) getFragmentManager().findFragmentById(R.id.lock_one_list_fragment);
		mLevelDetails = (TextView)findViewById(R.id.lock_one_level_details);
		
		// The list content is one resource string split on '|', which is escaped because split
		// takes a regex. The type argument is ignored, and any selection closes the list.
		mListPicker.setListSelectionListener(new ListPicker.ListSelectionListener() {
			@Override
			public String[] onGetListData(int type) {
				return getResources().getString(R.string.array_lock_one_effect_time).split("\\|");
			}

			@Override
			public void onListItemSelected(int id, int position) {
				onListSelectionFinished();
			}
		});
	}
	
	/**
	 * Slides the list out and restores the form and OK button. It then reads the chosen index into
	 * mEffectIndex and the period label; an index outside 0 to 4 leaves the label unchanged.
	 */
	private void onListSelectionFinished() {
		mListLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right_out));
        mSlShowSet.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left_in));
		mListLayout.setVisibility(View.GONE);
		mOk.setVisibility(View.VISIBLE);
		mTitle.setText(getString(R.string.lock_set_one_time_pw_title));
		mEffectIndex = mListPicker.getSelectedIndex();
		switch (mEffectIndex) {
		case 0:
			mTvEffecTime.setText("5 min");
			break;

		case 1:
			mTvEffecTime.setText("10 min");
			break;
			
		case 2:
			mTvEffecTime.setText("30 min");
			break;
			
		case 3:
			mTvEffecTime.setText("60 min");
			break;
			
		case 4:
			mTvEffecTime.setText("120 min");
			break;
	}
	}

	/**
	 * Slides the period list in over the form and hides OK, so nothing can be sent mid-choice. The
	 * list is preselected with the current mEffectIndex, and its label is shown in mLevelDetails.
	 */
	private void onListSelectionStart(int type) {
        isEnterSecView = true;
		mLevelDetails.setVisibility(View.GONE);
		mOk.setVisibility(View.GONE);
		mListPicker.setType(type);
		mListLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right_in));
        mSlShowSet.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left_out));
		mListLayout.setVisibility(View.VISIBLE);
		setActionBarMidtitleAndUpIndicator(getString(R.string.lock_set_one_time_pw_effective_period));
		mTitle.setText(getString(R.string.lock_set_one_time_pw_effective_period));
		mListPicker.setSelection(mEffectIndex);
		String str = "";
		switch (mEffectIndex) {
            case 0:
                str = "5 min";
                break;

            case 1:
                str = "10 min";
                break;

            case 2:
                str = "30 min";
                break;

            case 3:
                str = "60 min";
                break;

            case 4:
                str = "120 min";
                break; }
		mLevelDetails.setText(str);
	}

	/**
	 * Does nothing when the activity has no action bar. Otherwise it uses the cancel string as the
	 * title and shows the given text centred in white as a custom view.
	 */
	private void setActionBarMidtitleAndUpIndicator(String title) {
		ActionBar ab = getActionBar();
		if (ab == null) return;
		ab.setDisplayHomeAsUpEnabled(false);
		ab.setTitle(R.string.cancel);
		ab.setDisplayShowTitleEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		TextView midTv = new TextView(this);
		midTv.setText(title);
		midTv.setTextColor(Color.WHITE);
		midTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_size));
		ActionBar.LayoutParams midLp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		ab.setCustomView(midTv, midLp);
		ab.setDisplayShowCustomEnabled(true);
	}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (event == null) {
            return;
        }

        if (event.getType() == CloudEvent.RELAY_TYPE) {
            JSONObject jso = event.getJso();
            if(APPChannelManager.gBDebugFlagSwitch)     Log.d(TAG, "lock relay:" + jso.toString());
            String msg = jso.optString("msg");
            jso.optString("peer");

            if (msg.equals("su-oneshotpwd")) {
                int result = jso.optInt("result");
                String pd = jso.optString("pwd", null);
                // Only replies where optString fell back to null, that is, with no "pwd" value, go
                // on to the result handling.
                if(TextUtils.isEmpty(pd) && null ==pd){
                    // Result 0 means success. A dialog confirms the deletion or the creation, and
                    // closing it finishes the activity.
                    if(result == 0){
                        if(mIsDelOperate) {
                            new AlertDialog.Builder(LockSetOneTimePwActivity.this, AlertDialog.THEME_HOLO_DARK)
                                    .setTitle(getString(R.string.app_name))
                                    .setMessage(getString(R.string.lock_set_normal_pw_notice_9))
                                    .setIcon(R.drawable.ic_launcher)
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.ok),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    finish();
                                                }
                                            }).create().show();
                        } else {
                            new AlertDialog.Builder(LockSetOneTimePwActivity.this, AlertDialog.THEME_HOLO_DARK)
                                    .setTitle(getString(R.string.app_name))
                                    .setMessage(getString(R.string.lock_set_normal_pw_notice_4))
                                    .setIcon(R.drawable.ic_launcher)
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.ok),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    finish();
                                                }
                                            }).create().show();
                        }
                        mIsDelOperate = false;
                    } else if(result == 1){
                        GlobalApplication.getInstance().showToast(R.string.lock_set_normal_pw_notice_5);
                        mOk.setClickable(true);
                        mIsClickOk = false;
                    } else if(result == 2){
                        GlobalApplication.getInstance().showToast(R.string.lock_set_normal_pw_notice_6);
                        mOk.setClickable(true);
                        mIsClickOk = false;
                    }else if(result == 3){
                        GlobalApplication.getInstance().showToast(R.string.lock_set_normal_pw_notice_6);
                        mOk.setClickable(true);
                        mIsClickOk = false;
                    }else if(result == 4){
                        GlobalApplication.getInstance().showToast(R.string.lock_set_normal_pw_notice_5);
                        mOk.setClickable(true);
                        mIsClickOk = false;
                    }else if(result == 5){
                        GlobalApplication.getInstance().showToast(R.string.lock_set_normal_pw_notice_5);
                        mOk.setClickable(true);
                        mIsClickOk = false;
                    }else{
                        GlobalApplication.getInstance().showToast(R.string.lock_set_normal_pw_notice_5);
                        mOk.setClickable(true);
                        mIsClickOk = false;
                    }
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open period list first. If a selection closed the list, the flag is still
        // set, so the next press only clears it; only after that does the activity unregister and
        // close.
        if(mListLayout.getVisibility() == View.VISIBLE){
            onListSelectionFinished();
            isEnterSecView = false;
        } else if(isEnterSecView) {
            isEnterSecView = false;
        } else {
            EventBus.getDefault().unregister(this);
            super.onBackPressed();
        }
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lock_one_pd:
		case R.id.lock_one_tv_note:
			generateRandomPd();
			break;
			
		case R.id.lock_one_rl_effect_time:
			onListSelectionStart(0);
			break;
			
		case R.id.ok:
		    // The first press sends. A second press before any failure reply shows a toast and
		    // disables OK until such a reply enables it again.
		    if(!mIsClickOk) {
		        mIsClickOk = true;
		        handleOneTimePd();
		    } else {
                GlobalApplication.getInstance().showToast(R.string.lock_set_do_not_send_twice);
		        mOk.setClickable(false);
            }
			break;

        case R.id.share_iv:
            try {
                // Sharing needs both the user's nickname and a stored record. The record's fields
                // become query parameters, and start and end each join a date field with its HHmm
                // field, for example the start date followed by 0950.
                if(!TextUtils.isEmpty(CloudConfig.curUser().nickname) && !TextUtils.isEmpty(mOldPw)){
                    // Any exception is caught and ignored, for example one from a record with
                    // fewer than seven fields, and then nothing is shared.
                    String[] split = mOldPw.split("_");
                    String queryString = "http://cdn.share.example/sharepwd/index.html?nick="
                            + CloudConfig.curUser().nickname;
                    queryString += "&password=" + split[6];
                    queryString += "&start=" + split[0] + split[2];
                    queryString += "&end=" + split[1] + split[3];
                    queryString += "&num=" + split[5];
                    queryString += "&repeat=" + split[4];
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.share_password_content),
                            CloudConfig.curUser().nickname, queryString));
                    intent.setType("text/plain");
                    startActivity(Intent.createChooser(intent, getString(R.string.share_to)));
                }
            }catch (Exception e){
            }
            break;

        case R.id.lock_one_bt_del:
            // Marks a delete so the success dialog reports it, then sends the stored record with 0
            // as the last argument; creation passes 1.
            mIsDelOperate = true;
            CloudUtil.getInstance().handleLockOneShotPw(mDeviceId, mOldPw, 0);
            break;
		}
	}

	/**
	 * Builds the record from the current time and the chosen period, then sends it. Nothing is
	 * sent while the password view is empty.
	 */
	private void handleOneTimePd() {
		if(TextUtils.isEmpty(mPdView.getPassword())){
			GlobalApplication.getInstance().showToast(R.string.lock_one_pw_notice);
			return;
		}
		long currentTimeMillis = System.currentTimeMillis();
		// One pattern yields both the date and the time, which are split apart on '_' below.
		DateFormat df = new SimpleDateFormat("yyyyMMdd_HHmm");  
        String start = df.format(new Date());
        long delayTime = 0;
        switch (mEffectIndex) {
		case 0:
			delayTime = 5 * 60 * 1000;
			break;

		case 1:
			delayTime = 10 * 60 * 1000;
			break;
			
		case 2:
			delayTime = 30 * 60 * 1000;
			break;
			
		case 3:
			delayTime = 60 * 60 * 1000;
			break;
			
		case 4:
			delayTime = 120 * 60 * 1000;
			break;
		}
        // For example, at 09:50 with index 1, delayTime is 600000 ms, so the end time is 1000.
        // Past midnight the end date moves on as well. An index outside 0 to 4 leaves delayTime at
        // 0, so the end equals the start.
        long endTimeMillis = currentTimeMillis + delayTime;
        String end = df.format(new Date(endTimeMillis));
        // The fields are start date, end date, start time, end time, repeat 127, count 1, the
        // digits and the OneShotPassword tag. These match the indexes that initData and the share
        // parameters read.
        String pd = start.split("_")[0] + "_" + end.split("_")[0] + "_" +start.split("_")[1] + "_" + end.split("_")[1] + "_127" + "_" + 1 + "_"+mPdView.getPassword() + "_" + "OneShotPassword";
        CloudUtil.getInstance().handleLockOneShotPw(mDeviceId, pd, 1);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters here as well, to cover exits that do not go through onBackPressed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the wakeup chain while the screen is not in the foreground.
        mHandler.removeMessages(MSG_WAKEUP);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts only when nothing is pending, so the first resume does not double onCreate's
        // 100 ms message.
        if (!mHandler.hasMessages(MSG_WAKEUP)) {
            // Restart the wakeup chain after a pause with an immediate wakeup.
            mHandler.sendEmptyMessage(MSG_WAKEUP);
        }
    }
}
