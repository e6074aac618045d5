/*
 * Drives a colour lamp. The colour picker and two seek bars turn the chosen colour into tone,
 * saturation and brightness values, and each change sends a lamp command through controlDevice.
 * Replies arrive in mHandler, which uses flag (the kind of request sent last) to commit an on/off
 * toggle, close the rename dialog, or finish after a delete. updateHomeData then posts a
 * CloudEvent on EventBus with the device udid and the change. initView must run first: it loads
 * entity and the starting colour, which controlDevice, the listeners and updateHomeData all read.
 */
package com.ed.happlyhome.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatSeekBar;

import butterknife.BindView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.api.DeviceAPI;
import com.ed.happlyhome.api.DeviceControlAPI;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.config.GlobalConfig;
import com.ed.happlyhome.entity.DeviceEntity;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.ed.happlyhome.utils.ScreenUtils;
import com.ed.happlyhome.utils.tips.NetworkUtil;
import com.privaria.cloud.CloudEvent;
import com.widgetlibrary.dialog.ConfirmListener;
import com.widgetlibrary.dialog.GlobalDialog;
import com.widgetlibrary.view.BlurMaskCircularView;
import com.widgetlibrary.view.ColorPicker;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ColorLightActivity extends BaseActivity {
	@BindView(R.id.iv_back)
	ImageView ivBack;

	@BindView(R.id.iv_lock_more)
	ImageView ivUnlocking;

	@BindView(R.id.tv_title_bar)
	TextView tvTitle;

	@BindView(R.id.tv_bg)
	TextView tvBg;

	@BindView(R.id.fl_body)
	FrameLayout flBody;

	@BindView(R.id.mask_view)
	BlurMaskCircularView mMaskFilterView;

	@BindView(R.id.color_picker)
	ColorPicker mColorPicker;

	@BindView(R.id.seek)
	AppCompatSeekBar mSeekBar;

	@BindView(R.id.sb_saturation)
	AppCompatSeekBar sbSaturation;

	@BindView(R.id.tv_seek)
	TextView tvSeekBar;

	@BindView(R.id.tv_seek_s)
	TextView tvSeeks;

	@BindView(R.id.iv_light)
	ImageView ivLight;

	@BindView(R.id.tv_swh)
	TextView tvSwh;

	@BindView(R.id.rl_switch)
	RelativeLayout rlSwitch;


	private int mColor;
	private float mHue, mSat, mVal;

	private PopupWindow popupWindow;
	/**
	 * Set by controlDevice to the last command type when online. While it is 1, a toggle is
	 * waiting for its reply: later commands keep it at 1 and keep sending pendingState. The
	 * handler resets it to 0.
	 */
	private int operType = 0;
	/**
	 * Confirmed switch state, taken from entity and then only from a successful toggle reply. 0
	 * shows off; any other value shows on.
	 */
	private int state;
	private int pendingState;
	private String lockNames = "";

	private DeviceEntity entity;
	private int position;
	/**
	 * Tone, saturation and brightness are sent with every command and stay 0 until a picker or bar
	 * first sets them.
	 */
	private float tone;
	private float saturation;
	private float brightness;

	private int flag = 0;

	/**
	 * flag names the kind of request sent last (1 lamp command, 2 rename, 3 delete). Only message
	 * 200 is acted on; any other reply only ends a pending on/off toggle.
	 */
	private Handler mHandler = new Handler() {
		@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HttpRequestCode.REQUEST_SUCCESS:
					// A flag 1 success with operType other than 1 is a colour or brightness reply,
					// and nothing changes on screen.
					if (1 == flag) {
						if (1 == operType) {
							// state must be set before updateHomeData, which sends it, and before
							// setBackground, which draws it.
							state = pendingState;
							operType = 0;
							updateHomeData();
							setBackground();
						}
					} else if (2 == flag) {
						// The rename dialog closes only on success; after a failed reply it stays
						// open for another try.
						if (null != dialog) {
							dialog.dismiss();
							dialog = null;
						}
						updateHomeData();
						tvTitle.setText(lockNames);
					} else if (3 == flag) {
						updateHomeData();
						com.widgetlibrary.toast.T.show(ColorLightActivity.this, getString(R.string.del_success), 3);
						finish();
					}

					break;
				default:
					// A failed reply ends a pending on/off toggle; state keeps its old value.
					operType = 0;
					break;
			}
		}
	};


	private void initListener() {
		ivLight.setOnClickListener(this);
		mColorPicker.setOnColorSelectedListener(new ColorPicker.OnColorSelectedListener() {
			@Override
			public void onColorSelected(int color) {
				// mColor is the base the two seek bar listeners read to get the hue.
				mColor = color;

				float[] hsv = new float[3];
				Color.colorToHSV(color, hsv);

				mHue = hsv[0];
				// Hue runs 0–360, so tone runs 0–252; for example, a hue of 200 gives a tone of
				// 140.
				tone = (float) (mHue * 0.7);
				mSat = hsv[1];
				mVal = hsv[2];
				// The picker scales saturation by 0.9 and the saturation bar does not: full
				// saturation gives 229.5 here but 255 from the bar.
				saturation = (float) (mSat * 255 * 0.9);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					setSeekBarColor(mSeekBar, color);
					setSeekBarColor(sbSaturation, color);
				}

				// Command type 3 carries the new colour, with brightness left at the last bar
				// value.
				controlDevice(3);
			}
		});
		mColorPicker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				// Only the preview follows the colour while it changes; a request is sent only
				// from onColorSelected.
				mMaskFilterView.setColor(color);
			}
		});

		sbSaturation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tvSeeks.setText(progress + "%");

				float[] hsv = new float[3];
				Color.colorToHSV(mColor, hsv);
				mHue = hsv[0];
				// Progress 50 of max 100 gives mSat 0.5 and a saturation of 127.5. mVal comes from
				// mColor, not from the brightness bar.
				mSat = (float) progress / seekBar.getMax();
				mVal = hsv[2];
				tone = (float) (mHue * 0.7);
				saturation = mSat * 255;

				mMaskFilterView.setColor(Color.HSVToColor(new float[]{mHue, mSat, mVal}));

				// Sent on every progress change, whether or not fromUser is set.
				controlDevice(3);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tvSeekBar.setText(progress + "%");

				float[] hsv = new float[3];
				Color.colorToHSV(mColor, hsv);
				mHue = hsv[0];
				// Brightness uses the unclamped value: progress 20 of 100 gives 0.2, so 51 is
				// sent.
				mVal = (float) progress / seekBar.getMax();
				brightness = mVal * 255;

				// Keep the preview color from getting too dark
				if (mVal < 0.35) {
					// The clamp changes only the preview colour, because brightness has already
					// been computed.
					mVal = 0.35f;
				}

				mMaskFilterView.setColor(Color.HSVToColor(new float[]{mHue, mSat, mVal}));

				controlDevice(2);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	@Override
	public void onClick(View view) {
		// The base class handles the click first; then this switch routes it by view id.
		super.onClick(view);
		switch (view.getId()) {
			case R.id.iv_lock_more:
				showPopWindow();
				break;
			case R.id.tv_update_name:
				if (null != popupWindow) {
					popupWindow.dismiss();
					popupWindow = null;
				}

				updateName(getString(R.string.update_device_name));
				break;

			case R.id.tv_alarm:
				if (null != popupWindow) {
					popupWindow.dismiss();
					popupWindow = null;
				}

				deleteDeviceTips();
				break;

			case R.id.iv_light:
				// The requested state is sent with the request. state, the switch icon and text
				// change only when the reply arrives with flag 1.
				if (state == 0) {
					pendingState = 1;
					controlDevice(1);
				} else {
					pendingState = 0;
					controlDevice(1);
				}
				break;

			case R.id.iv_back:
				finish();
				break;
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	public void setSeekBarColor(SeekBar seekBar, int raw) {
		//Get seekBar Drawable
		LayerDrawable ld = ((LayerDrawable) seekBar.getProgressDrawable());
		// Assumes the progress drawable is a LayerDrawable with at least three layers, and tints
		// the third one.
		Drawable drawable = ld.getDrawable(2);
		// SRC fills the layer with the colour, while SRC_ATOP on the thumb keeps the thumb's own
		// shape.
		drawable.setColorFilter(raw, PorterDuff.Mode.SRC);

		Drawable mThumb = seekBar.getThumb();
		mThumb.setColorFilter(raw, PorterDuff.Mode.SRC_ATOP);
		seekBar.invalidate();
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	private void setBackground() {
		if (state == 0) {
			tvSwh.setText(getString(R.string.close));
			tvSwh.setTextColor(Color.parseColor("#909090"));
			ivLight.setImageDrawable(getDrawable(R.drawable.icon_light_close));
		} else {
			tvSwh.setText(getString(R.string.open));
			tvSwh.setTextColor(Color.parseColor("#ff5849"));
			ivLight.setImageDrawable(getDrawable(R.drawable.icon_light_open));
		}
	}

	private void showPopWindow() {
		// 加载菜单资源
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_lock_oper, null);
		try {
			// The popup is 28% of the screen width; for example, 1080 px gives 302 px.
			int width = (int) (0.28 * ScreenUtils.getScreenWidth(this));
			popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
			// 获取焦点
			popupWindow.setFocusable(true);
			// 设置点击范围为整个屏幕
			popupWindow.setOutsideTouchable(true);
			ColorDrawable dw = new ColorDrawable(0xffffff);
			popupWindow.setBackgroundDrawable(dw);

			int location[] = new int[2];
			ivUnlocking.getLocationOnScreen(location);

			popupWindow.setAnimationStyle(R.style.ActionSheetDialogAnimation);
			// Dims the activity window to half until onDismiss sets it back to 1.
			backgroundAlpha(0.5f);
			popupWindow.showAsDropDown(ivUnlocking);

			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Clearing the field stops the menu item handlers in onClick from dismissing
					// it a second time.
					popupWindow = null;
					backgroundAlpha(1f);
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The view is inflated outside the try block, so these lookups still run if building the
		// popup failed.
		TextView tvUpdateName = view.findViewById(R.id.tv_update_name);
		TextView tvUserMag = view.findViewById(R.id.tv_user_mag);
		TextView tvAlarm = view.findViewById(R.id.tv_alarm);

		tvAlarm.setText(getString(R.string.del_device_text));

		// Hiding this entry leaves rename and delete as the only menu items.
		tvUserMag.setVisibility(View.GONE);

		tvUpdateName.setOnClickListener(this);
		tvAlarm.setOnClickListener(this);
	}

	/**
	 * Builds the event payload from flag. Flag 1 sends operType 3 with the confirmed state, flag 2
	 * sends operType 1 with the new name, and flag 3 sends an UPDATE_DEVICE event with the udid
	 * only. Callers update state or lockNames before calling.
	 */
	private void updateHomeData() {
		Map<String, Object> map = new HashMap<>();
		map.put("udid", entity.getUdid());
		CloudEvent event;
		if (1 == flag) {
			map.put("operType", 3);
			map.put("isOnOrOff", state);
			event = new CloudEvent(CloudEvent.UPDATE_COMMON_DEVICE_STATE);
		} else if (2 == flag) {
			map.put("operType", 1);
			map.put("devName", lockNames);
			event = new CloudEvent(CloudEvent.UPDATE_COMMON_DEVICE_STATE);
		} else if (3 == flag) {
			event = new CloudEvent(CloudEvent.UPDATE_DEVICE);
		} else {
			event = null;
		}
		event.setData(map);
		EventBus.getDefault().post(event);
	}

	private void deleteDeviceTips() {
		ConfirmListener listener = new ConfirmListener() {
			@Override
			public void isConfirm(int option) {
				if (1 == option) {
					// flag is set before the request so the reply is routed to the delete branch.
					flag = 3;

					DeviceAPI.delDevice(ColorLightActivity.this, entity, mHandler);
				}
			}
		};

		// The request is sent only when the dialog reports option 1.
		GlobalDialog.DeleteDialog(ColorLightActivity.this, getString(R.string.is_del_dev), listener);
	}

	/**
	 * Kept as a field so that a successful rename reply can dismiss it.
	 */
	private Dialog dialog = null;

	private void updateName(final String lable) {
		LayoutInflater input = LayoutInflater.from(this);
		View v = input.inflate(R.layout.dialog_update_note, null);

		final EditText note = (EditText) v.findViewById(R.id.et_note);
		TextView tv_title = (TextView) v.findViewById(R.id.tv_lable);

		tv_title.setText(lable);

		Button btn_confirm = (Button) v.findViewById(R.id.btn_confirm);

		dialog = new Dialog(this, R.style.mydialog);
		dialog.setContentView(v);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String names = note.getText().toString().trim();
				// An empty or whitespace-only name shows a toast and sends nothing.
				if (TextUtils.isEmpty(names)) {
					com.widgetlibrary.toast.T.show(ColorLightActivity.this, getString(R.string.update_lock_name), 10);
					return;
				}

				// Stored before the request so the handler can show it in the title and
				// updateHomeData can send it.
				lockNames = names;
				flag = 2;

				DeviceControlAPI.modifyDeviceName(ColorLightActivity.this, entity.getNetaddr(), entity.getEndpoint(), entity.getGatewaySnid(), names, mHandler);
			}
		});

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.lLayout_bg);
		int minHeight = ScreenUtils.dip2px(this, 100);
		// The dialog body is 90% of the display width, at least 100 dp tall; for example, 1080 px
		// gives 972 px.
		FrameLayout.LayoutParams framePrams = new FrameLayout.LayoutParams((int) (wm.getDefaultDisplay().getWidth() * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setMinimumHeight(minHeight);
		layout.setLayoutParams(framePrams);


		dialog.show();
	}

	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * Sends one lamp command: type 1 for on/off, 2 for brightness, 3 for colour. Each request
	 * carries all current levels and the endpoint, gateway and network address from entity. It
	 * returns without sending when no user is logged in.
	 */
	public void controlDevice(int type) {
		if (null == GlobalApplication.getInstance().user) {
			return;
		}

		String url = GlobalConfig.getServiceUrl("controlLamp");
		HashMap<String, Object> map = new HashMap<>();
		map.put("uid", GlobalApplication.getInstance().user.getUid() + "");
		map.put("brightness", brightness + "");
		map.put("commandType", type + "");
		map.put("endpoint", entity.getEndpoint() + "");
		map.put("gatewaySnid", entity.getGatewaySnid());
		map.put("netaddr", entity.getNetaddr());
		map.put("saturation", saturation + "");
		// With state 0, a tap sends pendingState 1. A brightness change before that reply also
		// sends 1, because operType is still 1.
		map.put("state", (1 == type || 1 == operType ? pendingState : state) + "");
		map.put("tone", tone + "");

		// Recorded so the handler can route the reply to the lamp branch and tell an on/off toggle
		// apart.
		// Offline no request is sent, so no reply would end a pending toggle.
		if (1 != operType && NetworkUtil.isNetworkAvailable(this)) {
			operType = type;
		}
		flag = 1;

		DeviceControlAPI.controlLamp(ColorLightActivity.this, url, map, mHandler);
	}

	@Override
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	protected void initView() {
		// The background, the body and the switch margin take 65%, 70% and 4.5% of the screen
		// height; 2000 px gives 1300, 1400 and 90.
		int screenHeight = ScreenUtils.getScreenHeight(this);

		RelativeLayout.LayoutParams tvParms = (RelativeLayout.LayoutParams) tvBg.getLayoutParams();
		tvParms.height = (int) (screenHeight * 0.65);
		tvBg.setLayoutParams(tvParms);

		ViewGroup.LayoutParams flParams = flBody.getLayoutParams();
		flParams.height = (int) (screenHeight * 0.7);

		FrameLayout.LayoutParams switchLayoutParams = (FrameLayout.LayoutParams) rlSwitch.getLayoutParams();
		switchLayoutParams.bottomMargin = (int) (screenHeight * 0.045);
		rlSwitch.setLayoutParams(switchLayoutParams);

		rlSwitch.setGravity(Gravity.CENTER);

		initListener();

		// Starting from the mask view's colour gives the seek bars a hue and saturation before any
		// colour is picked.
		mColor = mMaskFilterView.getColor();
		mColorPicker.setColor(mColor);
		float[] hsv = new float[3];
		Color.colorToHSV(mColor, hsv);
		mSat = hsv[1];

		position = getIntent().getIntExtra("position", -1);
		// entity comes from the intent extras; controlDevice and updateHomeData read it later
		// without a null check.
		entity = (DeviceEntity) getIntent().getExtras().getSerializable("entity");
		if (null != entity) {
			// Falls back to the device type name when the device has no name of its own.
			if (TextUtils.isEmpty(entity.getDevicename())) {
				tvTitle.setText(entity.getEtypename());
			} else {
				tvTitle.setText(entity.getDevicename());
			}

			// 设置开关状态
			state = entity.getIsOnOrOff();
			setBackground();
		}

		ivBack.setOnClickListener(this);
		ivUnlocking.setOnClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_color_light;
	}
}
