/*
 * Shows the stored event messages for one camera on one chosen day, newest first, with drop-down
 * pop-ups for choosing the camera and the day, multi-select deletion, and reactions to cloud
 * events arriving over EventBus. onCreate loads preferences, then initViews builds both pop-ups,
 * fills the camera list and restores the saved camera, then showDeviceMsgPage loads messages for
 * mSelectedDevice and mSelectedDate from message storage. The shared state is mSelectedDevice,
 * mSelectedDate, mTabMsgList (the shown messages), mSelectedMsgList (the picked subset) and
 * mDayList (per-device cached days that have messages, fed to the calendar). Event handling and
 * the delete worker both end by calling showDeviceMsgPage, so storage is always written before the
 * list is rebuilt.
 */
package com.privaria.camera;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.entity.DeviceEntity;
import com.privaria.BaseActivity;
import com.privaria.calendarview.bean.DateBean;
import com.privaria.calendarview.listener.OnPagerChangeListener;
import com.privaria.calendarview.listener.OnSingleChooseListener;
import com.privaria.calendarview.utils.CalendarUtil;
import com.privaria.calendarview.weiget.CalendarView;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudDeviceInfo;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudMsgInfo;
import com.privaria.cloud.CloudUtil;
import com.privaria.gallery.PhotoActivity;
import com.privaria.gallery.VideoActivity;
import com.privaria.utils.DateTimeUtils;
import com.privaria.utils.OnDoubleClickListener;
import com.privaria.widget.MsgListWithIconAdapter;
import com.privaria.widget.TabButtonView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import welberia.com.general.mysafelock.lock.VIAMainActivity;
import welberia.com.general.privaria.Config;

public class LogManageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private static final String TAG = MsgManageActivity.class.getSimpleName();

	private TextView mCameraSelectTextView, mDateSelectTextView;

	private View mDeviceFill, mCalendarFill;
	private ProgressDialog mMsgProgressDialog;
	private AlertDialog mDeleteDialog;

	private PopupWindow mCalendarPopWindow = null;
	private PopupWindow mCameraPopWindow = null;
	private CameraListAdapter mCameraListAdapter;
	private MsgListWithIconAdapter mMsgListAdapter;
	private ListView mListviewVEyesMsgs;
	private View mCameraSelectView, mDateSelectView, mMsgSeperateLine;
	private TabButtonView mMessageTabCtlView;
	/**
	 * True while the list is in multi-select mode; a long press toggles it and deleting turns it
	 * off.
	 */
	private boolean mMsgSelectMode = false;
	/**
	 * Set when a message is opened so that onResume reloads the list, which shows the read flag
	 * just written.
	 */
	private boolean mMsgFlagSensitive;
	/**
	 * Non-AP-box devices; CameraListAdapter holds this same list instance, so clearing or adding
	 * here changes what the camera pop-up shows.
	 */
	private ArrayList<CloudDeviceInfo> mDataCameraList = new ArrayList<CloudDeviceInfo>();
	/**
	 * Messages picked in select mode; they are the same objects as in mTabMsgList, and each one's
	 * selected flag is kept in step with its membership here.
	 */
	private ArrayList<CloudMsgInfo.MsgContent> mSelectedMsgList = new ArrayList<CloudMsgInfo.MsgContent>();
	/**
	 * Messages shown for the selected device and day; showDeviceMsgPage refills it in place, but a
	 * calendar pick swaps in the list returned by storage.
	 */
	private ArrayList<CloudMsgInfo.MsgContent> mTabMsgList = new ArrayList<CloudMsgInfo.MsgContent>();
	private ArrayList<CloudMsgInfo.MsgContent> mLowBattList = new ArrayList<CloudMsgInfo.MsgContent>();
	private CalendarView mCalendarView;
	/**
	 * Keyed by device id; each value lists the days with messages as formatted day strings, filled
	 * lazily by getMsgDays and dropped entirely on MESSAGE_EDIT_TYPE.
	 */
	private Map<String, ArrayList<String>> mDayList = new HashMap<>();
	/**
	 * Today's year, month and day as ints, used to open the calendar on the current month and
	 * preselect today.
	 */
	private int[] cDate = CalendarUtil.getCurrentDate();
	private ImageView ivBack;
	private View mViewCalendarPreMonth, mViewCalendarNextMonth;
	private TextView mTextViewCalendarCenter;
	private CloudDeviceInfo mSelectedDevice;
	private SharedPreferences mPreference;
	private DeleteMsgThread mDeleteMsgThread;
	/**
	 * Day whose messages are listed; starts as now and changes only through the calendar.
	 */
	private Date mSelectedDate = new Date();

	/**
	 * Preference key holding the index into mDataCameraList of the last chosen camera.
	 */
	public static final String SELECT_POSITION = "select_position";
	public static final int DISMISS_MSG_PROGRESS_DIALOG = 2000;
	public static final int SHOW_MSG_PROGRESS_DIALOG = 2001;
	/**
	 * Created with the activity on the main thread, so DeleteMsgThread can show and dismiss the
	 * progress dialog and post its result through it.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DISMISS_MSG_PROGRESS_DIALOG:
					mMsgProgressDialog.dismiss();
					break;
				case SHOW_MSG_PROGRESS_DIALOG:
					mMsgProgressDialog.show();
					break;
			}
		}
	};
	/**
	 * Usually aliases one list inside mDayList, so changing it also changes the cache.
	 */
	private ArrayList<String> mArrayListDateFlag = new ArrayList<>();

	/**
	 * Clears the selected flag on every shown message but leaves mSelectedMsgList as it is; the
	 * delete worker still needs that list afterwards.
	 */
	private void cleanListSeleted() {
		for (CloudMsgInfo.MsgContent msg : mTabMsgList) {
			msg.selected = false;
		}
	}

	private void cleanMsgListSeleted() {
		for (CloudMsgInfo.MsgContent msg : mTabMsgList) {
			msg.selected = false;
		}
	}

	private void closeCalendarPopWindow() {
		if (mCalendarPopWindow != null && mCalendarPopWindow.isShowing()) {
			mCalendarPopWindow.dismiss();
		}
	}

	/**
	 * Dismisses without checking visibility; the click handlers check isShowing first, the camera
	 * adapter does not.
	 */
	private void closeCameraPopWindow() {
		mCameraPopWindow.dismiss();
	}

	/**
	 * 获取某一天0时的时间戳
	 * @param date
	 * @return 单位秒，时间戳
	 */
	private long getDayBeginTimestamp(Date date) {
		// A null date means today.
		if (date == null)
			date = new Date();

		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(date);
		// Subtracts the local hour, minute and second from the epoch milliseconds; for a time of
		// 14:25:30.500 that is 50,400,000 + 1,500,000 + 30,000 = 51,930,000 ms, leaving midnight
		// plus 500 ms, and the integer division by 1000 then drops the 500 ms.
		Date beginDate = new Date(date.getTime() - gc.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000 -
				gc.get(Calendar.MINUTE) * 60 * 1000 - gc.get(Calendar.SECOND) * 1000);
		return beginDate.getTime() / 1000;
	}

	/**
	 * Every caller passes the selected device's id; a cache hit feeds the calendar directly, and a
	 * miss reads the day flags for mSelectedDevice from storage and caches them.
	 */
	private void getMsgDays(String account) {
		if (mDayList.containsKey(account)) {
			ArrayList<String> list = mDayList.get(account);
			mCalendarView.setAvailableDay(list);
		}else {
			mArrayListDateFlag = CloudConfig.getMsgStorage().getDateFlaginfo(mSelectedDevice.getDeviceid());
			// The same list instance goes into the cache and mArrayListDateFlag, so later edits
			// through either one are visible in both.
			mDayList.put(account, mArrayListDateFlag);
			mCalendarView.setAvailableDay(mArrayListDateFlag);
		}
	}

	// 初始化文件夹
	private void initDir() {
		// mkdirs also creates missing parent folders; its result is ignored.
		File file = new File(Config.WELBERIA_ALARM_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * Needs mPreference set first, because restoring the saved camera is skipped when it is null,
	 * which leaves mSelectedDevice null.
	 */
	private void initViews() {
		mCameraSelectView = findViewById(R.id.msg_camera_select);
		mCameraSelectTextView = (TextView) findViewById(R.id.textview_veyes_camera_select);
		mDateSelectView = findViewById(R.id.msg_date_select);
		mDateSelectTextView = (TextView) findViewById(R.id.textview_veyes_date_select);
		mMsgSeperateLine = findViewById(R.id.msg_seperate_line);
		ivBack = (ImageView) findViewById(R.id.iv_back);


		mCameraSelectView.setOnClickListener(this);
		mDateSelectView.setOnClickListener(this);
		ivBack.setOnClickListener(this);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent; the PopupWindow below gives it full width and content height.
		View pwDate = inflater.inflate(R.layout.layout_calendar, null, false);
		mCalendarFill = pwDate.findViewById(R.id.layout_calendar_bottom_line);
		mCalendarFill.setOnClickListener(this);

		mCalendarPopWindow = new PopupWindow(pwDate,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that outside touches and the back key dismiss the pop-up
		// on older platform releases.
		mCalendarPopWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
		mCalendarPopWindow.setOutsideTouchable(true);
		mCalendarPopWindow.setFocusable(true);
		mCalendarPopWindow.setAnimationStyle(R.style.popmenu_animation);

		mTextViewCalendarCenter = (TextView) pwDate.findViewById(R.id.calendarCenter);
		mTextViewCalendarCenter.setOnClickListener(this);
		mCalendarView = (CalendarView) pwDate.findViewById(R.id.calendar);
		// Limits the calendar to a fixed range, opens it on the current month and marks today as
		// the single chosen day.
		mCalendarView.setStartEndDate("1970.1", "2049.12")
				.setDisableStartEndDate("1970.1.1", "2049.12.31")
				.setInitDate(cDate[0] + "." + cDate[1])
				.setSingleDate(cDate[0] + "." + cDate[1] + "." + cDate[2])
				.init();
		mViewCalendarPreMonth = pwDate.findViewById(R.id.calendarLeft);
		mViewCalendarNextMonth = pwDate.findViewById(R.id.calendarRight);
		mViewCalendarPreMonth.setOnClickListener(this);
		mViewCalendarNextMonth.setOnClickListener(this);
		mTextViewCalendarCenter.setText(cDate[0] + "." + cDate[1]);
		mCalendarView.setOnSingleChooseListener(new OnSingleChooseListener() {
			@Override
			public void onSingleChoose(View view, DateBean date) {
				// Taps on leading or trailing days that belong to a neighbouring month are
				// ignored.
				if (date.getType() == DateBean.TYPE_THIS_MONTH) {
					mTextViewCalendarCenter.setText(date.getSolar()[0] + "." + date.getSolar()[1]);
					closeCalendarPopWindow();
					if (mSelectedDevice == null) {
						GlobalApplication.getInstance().showToast(R.string.no_device_binded);
						return;
					}
					// 获取选择到的时间
					Date dateSelect = new Date(date.getSolar()[0]-1900, date.getSolar()[1]-1, date.getSolar()[2]);
					mDateSelectTextView.setText(DateTimeUtils.getDateString(DateTimeUtils.DATE_FORMAT_DATE, dateSelect));
					mSelectedDate = dateSelect;
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Log.d(TAG,"get date msg:" + sdf.format(dateSelect));
					if (CloudConfig.getMsgStorage() != null) {
						// The cast depends on storage returning an ArrayList; the field now refers
						// to that returned list.
						mTabMsgList = (ArrayList<CloudMsgInfo.MsgContent>) CloudConfig.getMsgStorage().getDayMsginfo(mSelectedDevice.getDeviceid(), getDayBeginTimestamp(dateSelect));
						Collections.sort(mTabMsgList, new Comparator<CloudMsgInfo.MsgContent>() {
							@Override
							public int compare(CloudMsgInfo.MsgContent lhs, CloudMsgInfo.MsgContent rhs) {
								// Sorts newest first: with lhs time 100 and rhs time 200 it
								// returns 100, a positive value, so lhs goes after rhs.
								return rhs.getTime() - lhs.getTime();
							}
						});
						mMsgListAdapter.setDataList(mTabMsgList);
						mMsgListAdapter.notifyDataSetChanged();
						SimpleDateFormat reformat = new SimpleDateFormat("yyyy-MM-dd");
						// May be null when the device's days were never cached.
						mArrayListDateFlag = mDayList.get(mSelectedDevice.getDeviceid());
						// An empty day loses its flag in the cache and in storage; when the day
						// list exists it is the same object as mArrayListDateFlag, so the second
						// remove finds nothing.
						if (mTabMsgList.size() == 0) {
							ArrayList<String> dayList = mDayList.get(mSelectedDevice.getDeviceid());
							if (dayList != null) {
								dayList.remove(reformat.format(mSelectedDate));
								mArrayListDateFlag.remove(reformat.format(mSelectedDate));
							}
							CloudConfig.getMsgStorage().updateDateFlaginfo(mSelectedDevice.getDeviceid(), reformat.format(mSelectedDate), "delete");
						}else {
							// A day that has messages is added to the cached days if it is
							// missing, and storage is told to keep its flag.
							if (mArrayListDateFlag != null && ! mArrayListDateFlag.contains(reformat.format(mSelectedDate))) {
								mArrayListDateFlag.add(reformat.format(mSelectedDate));
								mDayList.put(mSelectedDevice.getDeviceid(), mArrayListDateFlag);
							}
							CloudConfig.getMsgStorage().updateDateFlaginfo(mSelectedDevice.getDeviceid(), reformat.format(mSelectedDate), "replace");
						}
					}
				}
			}
		});
		// Paging only updates the year.month header; the available-day list is not reloaded here.
		mCalendarView.setOnPagerChangeListener(new OnPagerChangeListener() {
			@Override
			public void onPagerChanged(int[] date) {
				mTextViewCalendarCenter.setText(date[0] + "." + date[1]);
			}
		});

		View pwCamera = inflater.inflate(R.layout.layout_camera, null, false);
		ListView listCamera = (ListView) pwCamera.findViewById(R.id.listView);
		mDeviceFill = pwCamera.findViewById(R.id.layout_camera_bottom_line);
		mDeviceFill.setOnClickListener(this);
		// The adapter shares mDataCameraList, so later device updates only need
		// notifyDataSetChanged.
		mCameraListAdapter = new CameraListAdapter(this, mDataCameraList);
		listCamera.setAdapter(mCameraListAdapter);
		mCameraPopWindow = new PopupWindow(pwCamera,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mCameraPopWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
		mCameraPopWindow.setOutsideTouchable(true);
		mCameraPopWindow.setFocusable(true);
		mCameraPopWindow.setAnimationStyle(R.style.popmenu_animation);


		// Matches the initial mSelectedDate of now.
		mDateSelectTextView.setText(DateTimeUtils.getDateString(DateTimeUtils.DATE_FORMAT_DATE, new Date()));

		mListviewVEyesMsgs = (ListView) findViewById(R.id.listView_veyes_msg);
		// Starts with no data; showDeviceMsgPage fills it.
		mMsgListAdapter = new MsgListWithIconAdapter(this, null);
		mListviewVEyesMsgs.setAdapter(mMsgListAdapter);
		mListviewVEyesMsgs.setOnItemClickListener(this);
		mListviewVEyesMsgs.setOnItemLongClickListener(this);


		AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
		deleteDialogBuilder.setTitle(getString(R.string.delete));
		deleteDialogBuilder.setMessage(getString(R.string.delete_dlg_pir));
		deleteDialogBuilder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The copy only serves the emptiness check; the worker reads mSelectedMsgList
				// itself.
				ArrayList<CloudMsgInfo.MsgContent> deleteMsgList = new ArrayList<>();
				deleteMsgList.addAll(mSelectedMsgList);
				if (deleteMsgList.size() <= 0) return;
				mDeleteMsgThread = new DeleteMsgThread(false);
				mDeleteMsgThread.start();
				// Select mode ends at once, but mSelectedMsgList stays filled until the worker's
				// main-thread callback clears it, because the worker reads the message indexes
				// from it.
				mMsgSelectMode = false;
				cleanListSeleted();
				setSelectMode(mMsgSelectMode);
			}
		});
		deleteDialogBuilder.setNegativeButton(getString(R.string.cancel_file), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		mDeleteDialog = deleteDialogBuilder.create();
		mMsgProgressDialog = new ProgressDialog(this);
		mMsgProgressDialog.setMessage(getString(R.string.deleting_files));
		// Not cancelable, so the user cannot dismiss it while the delete is running.
		mMsgProgressDialog.setCancelable(false);

		int select = 0;
		if (CloudConfig.getCloudStorage() != null) {
			List<CloudDeviceInfo> deviceList = CloudConfig.getCloudStorage().getAllDeviceinfo();
			if (deviceList.size() > 0) {
				mDataCameraList.clear();
				for (CloudDeviceInfo info : deviceList) {
					// AP-box devices are never offered for message viewing.
					if (info.isApBox() == false)
						mDataCameraList.add(info);
				}
				if (mDataCameraList.size() > 0) {
					if (mPreference != null) {
						select = mPreference.getInt(SELECT_POSITION, 0);
						// A saved index past the end falls back to 0 and is stored again; for
						// example, saved index 3 with two cameras becomes 0.
						if (select >= mDataCameraList.size()) {
							select = 0;
							SharedPreferences.Editor editor = mPreference.edit();
							editor.putInt(SELECT_POSITION, select);
							editor.commit();
						}
						// An empty device name falls back to the serial number, the same rule the
						// camera list rows follow.
						if (mDataCameraList.get(select).getDevicename().length() != 0) {
							mCameraSelectTextView.setText(mDataCameraList.get(select).getDevicename());
						}
						else {
							mCameraSelectTextView.setText(mDataCameraList.get(select).getSerialnum());
						}
						mSelectedDevice = mDataCameraList.get(select);
						getMsgDays(mSelectedDevice.getDeviceid());
					}
				}
			}else {
				// Storage has no devices, so the label says none is bound and mSelectedDevice
				// stays null.
				mDataCameraList.clear();
				mCameraSelectTextView.setText(R.string.no_device_binded);
			}
		}

		RelativeLayout ll = (RelativeLayout) findViewById(R.id.message_title_wrap);
		// A double tap on the title bar scrolls the message list back to its first, newest entry.
		ll.setOnTouchListener(new OnDoubleClickListener(new OnDoubleClickListener.DoubleClickCallback() {
			@Override
			public void onDoubleClick() {
				// 双击事件实现
				if (mTabMsgList.size() > 0) {
					mListviewVEyesMsgs.setSelection(0);
				}
			}
		}));
	}

	/**
	 * Compares sizes only; an empty list always counts as not fully selected.
	 */
	private boolean isSelectAll() {
		if (mTabMsgList.size() == 0)
			return false;
		return mTabMsgList.size() == mSelectedMsgList.size() ? true : false;
	}

	/**
	 * Builds a status-bar alert for one message while the app is in the background; doorbell
	 * messages are skipped here.
	 */
	private void notifyAlerts(String type, int atime, String deviceid) {
		if (type.equals("event_doorbell")) {
			return;
		}
		NotificationCompat.Builder mBuilder;
		String title = "";
		String content = "";
		Intent resultIntent = new Intent(this, VIAMainActivity.class);
		resultIntent.setAction("android.intent.action.MSG.Alerts");
		resultIntent.putExtra("alerts_device_id", deviceid).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		// Using the current time as the request code gives each alert its own PendingIntent
		// instead of reusing an earlier one.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, (int)System.currentTimeMillis(),
				resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Falls back to an empty device name when the device is unknown or has no name.
		CloudDeviceInfo devInfo = CloudConfig.getCloudStorage().getDeviceinfoFromMacDeviceid(deviceid);
		String deviceName = "";
		// 如果没解绑设备则用设备名
		if (devInfo != null && devInfo.getDevicename() != null) {
			deviceName = devInfo.getDevicename();
		}
		switch (type) {
			case "event_pir":
				title = getString(R.string.event_pir);
				// atime is in seconds and is cast to long before multiplying by 1000, because
				// values around 1,700,000,000 times 1000 overflow an int.
				content = getString(R.string.event_pir_body, DateTimeUtils.getTime((long)atime * 1000), deviceName);
				break;
			case "event_battery":
				title = getString(R.string.event_battery_low_title);
				content = getString(R.string.event_battery_low_body, DateTimeUtils.getTime((long)atime * 1000), deviceName);
				break;
			case "event_batlow_poff":
				title = getString(R.string.event_lowpower_shutdown_title);
				content = getString(R.string.event_lowpower_shutdown_body, DateTimeUtils.getTime((long)atime * 1000), deviceName);
				break;
			case "event_snapshot":
				title = getString(R.string.event_snapshot);
				content = getString(R.string.event_snapshot_body, DateTimeUtils.getTime((long)atime * 1000), deviceName);
				break;
			case "event_tamper":
				title = getString(R.string.event_tamper_title);
				content = getString(R.string.event_tamper_body, DateTimeUtils.getTime((long)atime * 1000), deviceName);
				break;
			case "lock_open":
				title = getString(R.string.lock_open_title);
				content = getString(R.string.lock_open_body, DateTimeUtils.getTime((long)atime * 1000), deviceName);
				break;
			case "lock_visitor":
				title = getString(R.string.lock_visitor_title);
				content = getString(R.string.lock_visitor_body, DateTimeUtils.getTime((long)atime * 1000), deviceName);
				break;
			default:
				title = getString(R.string.navigation_message);
				content = getString(R.string.navigation_message);
				break;
		}

		// now create the notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later the builder is given a channel id; older releases use the builder
            // without a channel.
            mBuilder = new NotificationCompat.Builder(this, "vpaihome_event_alarm");
        } else {
            mBuilder = new NotificationCompat.Builder(this);
        }
		mBuilder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(content)
				.setNumber(3).setWhen(System.currentTimeMillis())
				.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL)
				.setContentIntent(pendingIntent);

		// get a NotificationManager object
		NotificationManager notificationManager;
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Fixed id 0, so each new alert replaces the one shown before.
		notificationManager.notify(0, mBuilder.build());
	}
	
	/**
	 * Changes only the adapter's display mode; callers keep mMsgSelectMode in step themselves.
	 */
	private void setSelectMode(boolean selectMode) {
		mMsgListAdapter.setSelectMode(selectMode);
	}

	private void showCalendarPopWindow() {
		// The available days are refreshed on each opening so they reflect messages stored since
		// the last opening.
		showAsDropDown(mCalendarPopWindow, mMsgSeperateLine, 0, 0);
		if (mSelectedDevice != null)
			getMsgDays(mSelectedDevice.getDeviceid());
		else
			mCalendarView.setAvailableDay(null);

		// Opening the calendar drops any current selection, but select mode itself stays on.
		if (mMsgSelectMode) {
			if (mSelectedMsgList.size() != 0){
				mSelectedMsgList.clear();
			}
		}
	}

	private void showCameraPopWindow() {
		showAsDropDown(mCameraPopWindow, mMsgSeperateLine, 0, 0);
	}

	/**
	 * Does nothing for users who are not logged in through a social login; otherwise it reloads
	 * the selected device's messages for mSelectedDate from storage, newest first, and refills
	 * mTabMsgList in place.
	 */
	private void showDeviceMsgPage() {

		Bundle bundle = getIntent().getExtras();
		DeviceEntity device = (DeviceEntity) bundle.getSerializable("entity");

		if (!CloudConfig.curUser().isSocialLogin()) {
			return;
		}

		if(mSelectedDevice != null) {
			List<CloudMsgInfo.MsgContent> listLast = CloudConfig.getMsgStorage().getDayMsginfo(mSelectedDevice.getDeviceid(), getDayBeginTimestamp(mSelectedDate));
			Collections.sort(listLast, new Comparator<CloudMsgInfo.MsgContent>() {
				@Override
				public int compare(CloudMsgInfo.MsgContent lhs, CloudMsgInfo.MsgContent rhs) {
					return rhs.getTime() - lhs.getTime();
				}
			});
			System.out.println("Tab listLast = " + listLast.size());
			for (CloudMsgInfo.MsgContent temp : listLast) {
				System.out.println("TabMessageFragment = " + temp.getType());
			}

			mTabMsgList.clear();
			mTabMsgList.addAll(listLast);
			// The adapter is null only if initViews has not run, since initViews always creates
			// it.
			if (mMsgListAdapter == null) {
				mMsgListAdapter = new MsgListWithIconAdapter(this, mTabMsgList);
				mListviewVEyesMsgs.setAdapter(mMsgListAdapter);
			} else {
				mMsgListAdapter.setDataList(mTabMsgList);
				mMsgListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Delivered on the main thread; registration happens in onCreate after initViews, so views,
	 * adapters and mPreference already exist.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void EventOnCloudSocketEvent(CloudEvent event) {
		if(event != null){
			//UI thread run
			if (event.getType() == CloudEvent.GETBONDLIST_TYPE) {
				if (event.getDeviceList() != null && event.getDeviceList().size() > 0) {
					if (event.apmode) {
						CloudDeviceInfo camera = event.getDeviceList().get(0);
						CloudDeviceInfo.updateDeviceList(mDataCameraList, camera);
					}
					// The list is rebuilt in place from the event, again leaving out AP boxes.
					mDataCameraList.clear();
					for (CloudDeviceInfo info : event.getDeviceList()) {
						if (info.isApBox() == false)
							mDataCameraList.add(info);
					}
					if (mDataCameraList.size() > 0) {
						// Same index restore as initViews: an index past the end becomes 0 and is
						// saved.
						int select = mPreference.getInt(SELECT_POSITION, 0);
						if (select >= mDataCameraList.size()) {
							select = 0;
							SharedPreferences.Editor editor = mPreference.edit();
							editor.putInt(SELECT_POSITION, select);
							editor.commit();
						}

						mSelectedDevice = mDataCameraList.get(select);
						if (mDataCameraList.get(select).getDevicename().length() != 0) {
							mCameraSelectTextView.setText(mDataCameraList.get(select).getDevicename());
						} else {
							mCameraSelectTextView.setText(mDataCameraList.get(select).getSerialnum());
						}
						showDeviceMsgPage();
					}
				}else {
					// An empty or missing bond list clears the device, the messages and the red
					// dot.
					mSelectedDevice = null;
					mDataCameraList.clear();
					mTabMsgList.clear();
					mMsgListAdapter.setDataList(null);
					mMsgListAdapter.notifyDataSetChanged();
					mCameraSelectTextView.setText(R.string.no_device_binded);
					if (mMessageTabCtlView != null) {
						mMessageTabCtlView.findViewById(R.id.tab_imageview_redpoint).setVisibility(View.GONE);
					}
				}
			} else if (event.getType() == CloudEvent.LOGOUT_TYPE) {
				mSelectedDevice = null;
				mDataCameraList.clear();
				mCameraSelectTextView.setText(R.string.no_device_binded);
				mTabMsgList.clear();
				mMsgListAdapter.setDataList(null);
				mMsgListAdapter.notifyDataSetChanged();
				// A logout resets the bond update time to 0 in the default preferences.
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
				editor.putLong("bondupdatetime", 0);
				editor.commit();
				if (mMessageTabCtlView != null) {
					mMessageTabCtlView.findViewById(R.id.tab_imageview_redpoint).setVisibility(View.GONE);
				}
			}else if (event.getType() == CloudEvent.FCM_PUSHMSG_TYPE) {

				// The opt getters return 0 or an empty string for missing keys, so an absent field
				// never throws here.
				JSONObject objmsg = event.getJso();

				int atime =  objmsg.optInt("time");
				String uploadimg = objmsg.optString("img");
				String uploadvideo = objmsg.optString("video");
				String strMsgtype = objmsg.optString("type");
				String strDeviceid = objmsg.optString("deviceid");
				String aeskey = objmsg.optString("aeskey");
				long msgidx = objmsg.optLong("msgidx");
				String strCategory = objmsg.optString("category");

				// A doorbell push opens the ring screen at once and is still stored like any other
				// message below.
				if (strMsgtype.equals("event_doorbell")) {
					if (mMessageTabCtlView != null) {
						mMessageTabCtlView.findViewById(R.id.tab_imageview_redpoint).setVisibility(View.GONE);
					}
					Intent intent = new Intent(this, DoorRingActivity.class);
					CloudMsgInfo.MsgContent doorData = new CloudMsgInfo.MsgContent();
					doorData.setDeviceid(strDeviceid);
					doorData.setType(strMsgtype);
					doorData.setImg(uploadimg);
					doorData.setAeskey(aeskey);
					intent.putExtra("key_door_data", doorData);

					try {
						Log.d(TAG, "doorring from fcm");
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// maxmsg keeps the highest message index seen so far and only ever grows here.
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
				long temp = sp.getLong("maxmsg", 0);
				if (msgidx > temp) {
					SharedPreferences.Editor editor = sp.edit();
					editor.putLong("maxmsg", msgidx);
					editor.commit();
				}

				CloudMsgInfo.MsgContent msgNew = new CloudMsgInfo.MsgContent();
				msgNew.setImg(uploadimg);
				msgNew.setTime(atime);
				msgNew.setType(strMsgtype);
				msgNew.setVideo(uploadvideo);
				msgNew.setDeviceid(strDeviceid);
				msgNew.setMsgidx(msgidx);
				msgNew.setCategory(strCategory);
				msgNew.aeskey = objmsg.optString("aeskey");

				// Storage is written first so the reload below picks up the new message.
				CloudConfig.getMsgStorage().insertMsginfo(msgNew);
				showDeviceMsgPage();
				//发现新消息
			}else if (event.getType() == CloudEvent.MSGLIST_TYPE) {
				int listsize = event.getMsgList().size();
				Log.d(TAG, "get new msg list size:" + listsize);
				// The whole batch is stored before the scan, so the reload and the low-battery
				// lookup below see it.
				CloudConfig.getMsgStorage().insertMsginfo(event.getMsgList());
				boolean batterieventExist = false;
				for (int i = 0; i < listsize; i++) {
					CloudMsgInfo.MsgContent message = event.getMsgList().get(i);
					if(message.getType().equals("event_battery")){
						batterieventExist = true;
					}
					// Age in seconds; abs makes the 60-second window hold whether the device clock
					// is ahead or behind.
					long timedelta = Math.abs(System.currentTimeMillis() / 1000 - message.getTime());

					//is door ring. (last 60s)
					if (message.getType().equals("event_doorbell") && timedelta < 60) {
						boolean isInsertDoorBell = true;
						// When the previewed device is the one ringing, isInsertDoorBell becomes
						// false and the preview is told about the ring instead.
						if (null != PreviewActivity.sPreviewDevice) {
							isInsertDoorBell = !PreviewActivity.sPreviewDevice.deviceid.equals(message.deviceid);
							PreviewActivity.onBellRing(!isInsertDoorBell);
						}
						// When the ringing device is the one being previewed, the preview
						// handles the ring; the rest of the batch is still handled.
						if (isInsertDoorBell) {
							Intent intent = new Intent(this, DoorRingActivity.class);
							intent.putExtra("key_door_data", message);
							try {
								Log.d(TAG, "doorring from msg");
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}catch (Exception e){
								e.printStackTrace();
							}
						}
					}
					// show tamper evident alert most recently
					if (i == 0 && message.getType().equals("event_tamper")) {
						CloudDeviceInfo tamperdevice = CloudConfig.getCloudStorage().getDeviceinfoFromMacDeviceid(message.getDeviceid());
						String tamperdevicename = tamperdevice != null ? tamperdevice.getDevicename() : "";
						String msgString = DateTimeUtils.getTime((long) message.getTime() * 1000)
								+ "\n" + tamperdevicename
								+ "\n" + getString(R.string.tamper_alarm_push_title);

						Intent mintent = new Intent(this, TamperAlertActivity.class);
						mintent.putExtra("key_tamper_time", msgString);
						mintent.putExtra("key_tamper_device", message.getDeviceid());
						startActivity(mintent);
					}
					// Only devices whose days are already cached get the new day added; other
					// devices read fresh day flags from storage when first needed.
					String time = DateTimeUtils.getTime((long) message.getTime() * 1000, DateTimeUtils.DATE_FORMAT_DATE);
					if (mDayList.get(message.getDeviceid()) != null && ! mDayList.get(message.getDeviceid()).contains(time)) {
						mArrayListDateFlag= mDayList.get(message.getDeviceid());
						mArrayListDateFlag.add(time);
						mDayList.put(message.getDeviceid(), mArrayListDateFlag);
					}
				}
				// Only the first message of a non-empty batch can raise a notification, and only
				// while the app runs in the background.
				if(listsize != 0) {
					CloudMsgInfo.MsgContent message = event.getMsgList().get(0);
					if (GlobalApplication.getInstance().isRunningBackground(this)) {
						Log.d(TAG, "app is background");
						notifyAlerts(message.getType(), message.getTime(), message.getDeviceid());
					} else {
						Log.d(TAG, "app is foreground");
					}
				}
				showDeviceMsgPage();

				// Collects the last low-battery message for each camera; the list is empty only
				// when there are no cameras, and then the handler returns early.
				if (batterieventExist) {
					mLowBattList.clear();
					for (int i = 0 ; i < mDataCameraList.size() ; i ++) {
						CloudMsgInfo.MsgContent item = CloudConfig.getMsgStorage().getLastLowBattTime(mDataCameraList.get(i).getDeviceid());
						mLowBattList.add(item);
					}
					if(mLowBattList.size() == 0) return;

					CloudDeviceInfo.updateLowBatt(mDataCameraList, mLowBattList);
					// A new event tells other subscribers to refresh their low-battery display.
					CloudEvent eve = new CloudEvent(CloudEvent.NOTIFYLOWBATTERY_TYPE);
					EventBus.getDefault().post(eve);
				}
			}else if(event.getType() == CloudEvent.MESSAGE_EDIT_TYPE){
				// Edited messages can change which days have entries, so the whole day cache is
				// dropped and reread on demand.
				mDayList.clear();
				showDeviceMsgPage();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Header taps toggle their pop-up, taps on a pop-up's bottom strip close it, and the
		// arrows page the calendar month.
		switch (v.getId()) {
		case R.id.msg_camera_select:
			if (mCameraPopWindow.isShowing()) {
				closeCameraPopWindow();
			} else {
				showCameraPopWindow();
			}
			break;
		case R.id.msg_date_select:
			if (mCalendarPopWindow.isShowing()) {
				closeCalendarPopWindow();
			} else {
				showCalendarPopWindow();
			}
			break;
		case R.id.layout_camera_bottom_line:
			if (mCameraPopWindow.isShowing()) {
				closeCameraPopWindow();
			}
			break;
		case R.id.layout_calendar_bottom_line:
			if (mCalendarPopWindow.isShowing()) {
				closeCalendarPopWindow();
			}
			break;
		case R.id.calendarLeft:
			mCalendarView.lastMonth();
			break;
		case R.id.calendarRight:
			mCalendarView.nextMonth();
			break;
			case R.id.id_delete_msg:
				// The delete dialog opens only when something is selected and it is not already
				// showing.
				if (mSelectedMsgList.size() == 0) return;
				if (! mDeleteDialog.isShowing()) mDeleteDialog.show();
				break;
			case R.id.id_select_msg:
				// Toggles between selecting every shown message and selecting none, keeping both
				// the flags and mSelectedMsgList in step.
				if (! isSelectAll()) {
					mSelectedMsgList.clear();
					for (CloudMsgInfo.MsgContent msg : mTabMsgList) {
						msg.selected = true;
						mSelectedMsgList.add(msg);
					}
				}else {
					mSelectedMsgList.clear();
					for (CloudMsgInfo.MsgContent msg : mTabMsgList) {
						msg.selected = false;
					}
				}
				mMsgListAdapter.notifyDataSetChanged();
				break;
			case R.id.iv_back:finish();break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_tab_message);
		// Must come before initViews, which reads the saved camera index from these preferences.
		mPreference = PreferenceManager.getDefaultSharedPreferences(this);
		initViews();
		showDeviceMsgPage();
		initDir();
		// Registered last so no event arrives before the views and adapters exist.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Unregistering stops event delivery to a destroyed activity.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
	                        final int position, long id) {
		// In normal mode a tap marks the message read with flag 1 and opens its media; in select
		// mode it toggles the message's selection.
		final CloudMsgInfo.MsgContent msg = (CloudMsgInfo.MsgContent) mMsgListAdapter.getItem(position);
		if(!mMsgSelectMode) {

			CloudConfig.getMsgStorage().updateMsgFlaginfo(msg, 1);
			mMsgFlagSensitive = true;

			// Battery messages have no media to show, so only a toast appears.
			if (msg.getType().equals("event_battery")) {
				GlobalApplication.getInstance().showToast(R.string.event_battery);
				return;
			}

			Intent intentView;
			// A video takes priority; an image opens the photo viewer with its local path, and
			// with neither nothing opens.
			if (TextUtils.isEmpty(msg.getVideo())) {
				if (TextUtils.isEmpty(msg.getImg())) {
					return;
				}
				intentView = new Intent(LogManageActivity.this, PhotoActivity.class);
				intentView.putExtra("media_url", msg.getLocalImgPath());
				// The panorama flag comes from the selected device's category, not from the
				// message.
				intentView.putExtra("media_is_pano", mSelectedDevice.getCat().equals("panocam"));
				intentView.putExtra("media_is_pir", true);
			}
			else {
				intentView = new Intent(LogManageActivity.this, VideoActivity.class);
				intentView.putExtra("media_url", msg.getVideo());
				intentView.putExtra("media_aes", msg.getAeskey());
				intentView.putExtra("media_time", msg.getTime());
				intentView.putExtra("media_is_pano", mSelectedDevice.getCat().equals("panocam"));
				intentView.putExtra("media_is_pir", true);
			}

			try {
				startActivity(intentView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// Membership decides the toggle, using MsgContent equality; the flag and the list
			// change together.
			if (mSelectedMsgList.contains(msg)) {
				msg.selected = false;
				mSelectedMsgList.remove(msg);
				mMsgListAdapter.notifyDataSetChanged();
			}else {
				msg.selected = true;
				mSelectedMsgList.add(msg);
				mMsgListAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// A long press leaves select mode, clearing all picks, or enters it with only the pressed
		// message picked; returning true keeps the ordinary click from also firing.
		if (mMsgListAdapter.getItem(position) != null) {
			CloudMsgInfo.MsgContent msg = (CloudMsgInfo.MsgContent) mMsgListAdapter.getItem(position);
			if (mMsgSelectMode) {
				mMsgSelectMode = false;
				mSelectedMsgList.clear();
				cleanMsgListSeleted();
				setSelectMode(mMsgSelectMode);
			}else {
				mMsgSelectMode = true;
				mSelectedMsgList.clear();
				cleanMsgListSeleted();
				msg.selected = true;
				mSelectedMsgList.add(msg);
				setSelectMode(mMsgSelectMode);
			}
		}
		return true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Only the adapter's mode is reset; mMsgSelectMode and the current picks stay as they
		// were.
		setSelectMode(false);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (mMsgFlagSensitive) {
			mMsgFlagSensitive = false;
			showDeviceMsgPage();
		}
	}

	/**
	 * Switches the shown device by device id; it does nothing when no device is selected, the list
	 * is empty, the id is blank or it is already selected.
	 */
	public void setMsgActiveDevice(String account) {
		if (mSelectedDevice == null || mDataCameraList.size() == 0 || account == null || account.length() == 0) {
			return;
		}

		if (mSelectedDevice.deviceid.equals(account)) {
			return;
		}

		// When no device matches, mSelectedDevice keeps its old value and index 0 is what gets
		// saved.
		int select = 0;
		for (int i = 0; i < mDataCameraList.size(); i++) {
			if (account.equals(mDataCameraList.get(i).deviceid)) {
				select = i;
				mSelectedDevice = mDataCameraList.get(i);
				break;
			}
		}

		if (select >= mDataCameraList.size()) {
			select = 0;
		}

		SharedPreferences.Editor editor = mPreference.edit();
		editor.putInt(SELECT_POSITION, select);
		editor.commit();

		if (mSelectedDevice.getDevicename().length() != 0) {
			mCameraSelectTextView.setText(mSelectedDevice.getDevicename());
		}
		else {
			mCameraSelectTextView.setText(mDataCameraList.get(select).getSerialnum());
		}
		getMsgDays(mSelectedDevice.getDeviceid());
		showDeviceMsgPage();
	}

	/**
	 * On N exactly, the pop-up height is set to the space below the anchor: a display height of
	 * 1920 with the anchor at y 300, 100 high and yoff 0, gives 1520. Other releases show it as a
	 * plain drop-down.
	 */
	public void showAsDropDown(PopupWindow pw, View anchor, int xoff, int yoff) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			int[] location = new int[2];
			anchor.getLocationOnScreen(location);
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
				int height = ((WindowManager) pw.getContentView()
						.getContext().getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay().getHeight();
				pw.setHeight(height - location[1] - anchor.getHeight() - yoff);
			}
			pw.showAsDropDown(anchor, xoff, yoff);
		} else {
			pw.showAsDropDown(anchor, xoff, yoff);
		}
		// Refreshes the camera rows after showing, so they match any device list changes made by
		// events.
		mCameraListAdapter.notifyDataSetChanged();
	}

	/**
	 * Lists cameras by name, or by serial number when the name is empty; tapping a row selects
	 * that camera, saves its index, reloads messages and closes the pop-up.
	 */
	class CameraListAdapter extends BaseAdapter {
		Context context;
		ArrayList<CloudDeviceInfo> deviceList;
		LayoutInflater inflater;

		public CameraListAdapter(Context context,
		                   ArrayList<CloudDeviceInfo> listData) {
			this.context = context;
			deviceList = listData;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return deviceList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListItemView lv;

			// Reuses recycled rows through a holder kept in the view tag, so the child views are
			// looked up only once.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.camera_list_item, null);

				lv = new ListItemView();
				lv.textView = (TextView) convertView.findViewById(R.id.tv);
				lv.container = (LinearLayout) convertView.findViewById(R.id.layout_container);
				convertView.setTag(lv);
			} else {
				lv = (ListItemView) convertView.getTag();
			}
			
			final String name;
			if (deviceList.get(position).getDevicename().length() != 0) {
				lv.textView.setText(deviceList.get(position).getDevicename());
				name = deviceList.get(position).getDevicename();
			}
			else {
				lv.textView.setText(deviceList.get(position).getSerialnum());
				name = deviceList.get(position).getSerialnum();
			}

			
			// The listener is set again on each bind, so a recycled row acts on its current
			// position and name.
			lv.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCameraSelectTextView.setText(name);
					outerActivity().mSelectedDevice = deviceList.get(position);
					SharedPreferences.Editor editor = mPreference.edit();
					editor.putInt(SELECT_POSITION, position);
					editor.commit();
					showDeviceMsgPage();
					// The chosen day is kept across a camera switch; only the label is refreshed.
					mDateSelectTextView.setText(DateTimeUtils.getDateString(DateTimeUtils.DATE_FORMAT_DATE, mSelectedDate));
					closeCameraPopWindow();
				}
			});

			return convertView;
		}

		public void setDataList(ArrayList<CloudDeviceInfo> deviceList) {
			this.deviceList = deviceList;
		}

		private final LogManageActivity outerActivity() {
			return LogManageActivity.this;
		}

		private class ListItemView {
			TextView textView;
			LinearLayout container;
		}
	}

	/**
	 * Deletes the picked messages off the main thread: it shows progress, deletes from local
	 * storage and the cloud, then on the main thread reports the result, reloads the list and
	 * removes cached media files.
	 */
	private class DeleteMsgThread extends Thread {
		/**
		 * Passed to both the storage and the cloud delete calls; the delete dialog always creates
		 * the worker with false.
		 */
		private boolean mIsAll = false;
		private boolean mCancel = false;

		public DeleteMsgThread(boolean isAll) {
			mIsAll = isAll;
		}

		@Override
		public void run() {
			// Removing any queued copy first leaves at most one show request pending.
			handler.removeMessages(SHOW_MSG_PROGRESS_DIALOG);
			handler.sendEmptyMessage(SHOW_MSG_PROGRESS_DIALOG);
			// Collects the message indexes to delete from mSelectedMsgList, which the dialog path
			// leaves filled until the callback below clears it.
			long[] msgidxs = new long[mSelectedMsgList.size()];
			for (int i = 0; i < mSelectedMsgList.size(); i++) {
				msgidxs[i] = mSelectedMsgList.get(i).getMsgidx();
			}

			final boolean success = CloudConfig.getMsgStorage().deleteMsginfoWithIdx(mSelectedDevice.getDeviceid(), mIsAll, msgidxs);

			// The cloud delete is sent whatever the local result was.
			CloudUtil.getInstance().msgDelete(mSelectedDevice.getDeviceid(), mIsAll, msgidxs, 0L, 0L);

			handler.removeMessages(DISMISS_MSG_PROGRESS_DIALOG);
			handler.sendEmptyMessage(DISMISS_MSG_PROGRESS_DIALOG);

			// Posted to the same queue after the dismiss message, so the result toast and reload
			// run after the dialog closes.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					if (success) {
						GlobalApplication.getInstance().showToast(R.string.tip_delete_success);
						Log.d(TAG, "Delete successed");
					} else {
						GlobalApplication.getInstance().showToast(R.string.tip_delete_fail);
						Log.d(TAG, "Delete unsuccessed");
					}
					showDeviceMsgPage();

					// Removes each deleted message's locally cached image and video files, when
					// present.
					for (int i = 0; i < mSelectedMsgList.size(); i++) {
						File image = new File(mSelectedMsgList.get(i).getLocalImgPath());
						if (image.exists()) {
							image.delete();
						}

						File video = new File(mSelectedMsgList.get(i).getLocalVideoPath());
						if (video.exists()) {
							video.delete();
						}
					}

					// Clearing happens only here, after the indexes and file paths have been used.
					mSelectedMsgList.clear();
				}
			});
		}

		public void setCancel(boolean mCancel) {
			this.mCancel = mCancel;
		}
	}
}
