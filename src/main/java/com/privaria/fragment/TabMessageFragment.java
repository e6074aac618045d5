/*
 * Shows the messages of one chosen camera for one chosen day, with dropdown popups to pick the
 * camera and the day. Device lists, single pushed messages and message batches arrive as
 * CloudEvents through EventBus on the main thread. Each of these paths writes to the message
 * storage and then calls showDeviceMsgPage, which reloads the selected device's messages for
 * mSelectedDate, newest first, into mTabMsgList and the list adapter. A select mode, entered with
 * the select button or a long press, gathers rows in mSelectedMsgList; DeleteMsgThread deletes
 * them off the main thread and reports back through msgHandler. mDayList caches, per device, the
 * day strings the calendar marks as having messages. onCreate must run before onCreateView,
 * because initViews reads mContext and mPreference.
 */
package com.privaria.fragment;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.privaria.calendarview.bean.DateBean;
import com.privaria.calendarview.listener.OnPagerChangeListener;
import com.privaria.calendarview.listener.OnSingleChooseListener;
import com.privaria.calendarview.utils.CalendarUtil;
import com.privaria.calendarview.weiget.CalendarView;
import com.privaria.camera.DoorRingActivity;
import com.privaria.camera.PreviewActivity;
import com.privaria.camera.TamperAlertActivity;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudDeviceInfo;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudMsgInfo;
import com.privaria.cloud.CloudMsgInfo.MsgContent;
import com.privaria.cloud.CloudUtil;
import com.privaria.gallery.PhotoActivity;
import com.privaria.gallery.VideoActivity;
import com.privaria.utils.DateTimeUtils;
import com.privaria.utils.OnDoubleClickListener;
import com.privaria.widget.MsgListWithIconAdapter;
import com.privaria.widget.TabButtonView;
import com.privaria.widget.TabControlView;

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

/**
 * Registered with EventBus from onCreate until onDestroy. The host must call setParentTabCtlView
 * before select mode is shown, and setMessageTabCtlView before a pushed message arrives, because
 * those paths use the views without a null check. The host activity and mContext are cast to
 * VIAMainActivity.
 */
public class TabMessageFragment extends BaseFragment implements OnClickListener, OnItemClickListener, OnItemLongClickListener {

    /**
     * What codes msgHandler handles. DeleteMsgThread sends them so that the progress dialog is
     * only touched on the handler's thread.
     */
    public final static int DISMISS_MSG_PROGRESS_DIALOG = 2000;
    public final static int SHOW_MSG_PROGRESS_DIALOG = 2001;
    /**
     * Key in default shared preferences holding the index in mDataCameraList of the chosen camera.
     * An index at or past the list size is reset to 0 and saved again.
     */
    public final static String SELECT_POSITION = "select_position";
    private final static String TAG = TabMessageFragment.class.getSimpleName();
    private CalendarView mCalendarView;
    private TextView mTextViewCalendarCenter;
    private View mViewCalendarNextMonth;
    private View mViewCalendarPreMonth;
    private TextView mCameraSelectTextView;
    private TextView mDateSelectTextView;
    private PopupWindow mCalendarPopWindow = null;
    private PopupWindow mCameraPopWindow = null;

    private View mParentTabCtlView;
    private View mCameraSelectView;
    private View mDateSelectView;

    private View mMsgSeperateLine;    // Seperate line between dropdown contents and msg list
    private ImageView ivBack;
    private ListView mListviewVEyesMsgs;
    private ArrayList<CloudDeviceInfo> mDataCameraList;
    private CameraListAdapter mCameraListAdapter;
    /**
     * Drives the adapter's select mode, the select button text and the bottom bar. onPause hides
     * select mode in the adapter but keeps this flag, so onResume can restore it.
     */
    private boolean mMsgSelectMode = false;        // Select or unselect mode.
    private Button mBtnSelect;
    private View mDeviceFill;
    private View mCalendarFill;
    /**
     * Holds the same MsgContent objects as mTabMsgList. Each object's selected flag is kept in
     * step with its membership here.
     */
    private ArrayList<CloudMsgInfo.MsgContent> mSelectedMsgList;
    private ArrayList<CloudMsgInfo.MsgContent> mTabMsgList;    // msg list for listview show.
    /**
     * Rebuilt on each battery event with one entry per camera, in mDataCameraList order.
     */
    private ArrayList<CloudMsgInfo.MsgContent> mLowBattList;
    private AlertDialog mDeleteDialog;            // Dialog for delete single and all files
    private ImageView mSelectView;
    private View mSelectedBarView;
    private ProgressDialog mMsgProgressDialog;
    private AlertDialog mAlertDialogTamper;
    private CloudDeviceInfo mSelectedDevice;        // Device selected in camera list popup
    private MsgListWithIconAdapter mMsgListAdapter;
    private DeleteMsgThread mDeleteMsgThread;
    private SharedPreferences mPreference;
    /**
     * Device id mapped to its list of day strings that have messages. getMsgDays fills it lazily
     * from storage, incoming batches extend lists already cached, and MESSAGE_EDIT_TYPE clears it
     * all.
     */
    private Map<String, ArrayList<String>> mDayList = new HashMap<>();
    /**
     * Set when a message is opened and marked read, so that onResume reloads the list once on
     * return.
     */
    private boolean mMsgFlagSensitive;
    /**
     * Set through setHiddenChangedSensitive; onHiddenChanged reloads the list once, the next time
     * the fragment is shown.
     */
    private boolean mHiddenSensitive;
    /**
     * The day whose messages are listed. It starts at the time of construction and only the
     * calendar listener changes it.
     */
    private Date mSelectedDate = new Date();
    /**
     * The first three entries are joined with dots to give the calendar's initial "year.month" and
     * its single selected date.
     */
    private int[] cDate;
    private TabButtonView mMessageTabCtlView;
    private Context mContext;
    /**
     * Created without a Looper argument, so it runs its messages on the looper of the thread that
     * builds the fragment. Posts from DeleteMsgThread therefore reach the UI there.
     */
    Handler msgHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case DISMISS_MSG_PROGRESS_DIALOG:
                    mMsgProgressDialog.dismiss();
                    break;

                case SHOW_MSG_PROGRESS_DIALOG:
                    mMsgProgressDialog.show();
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Last day list loaded or extended. It is the same object stored in mDayList, so changes made
     * through either reference show up in both.
     */
    private ArrayList<String> mArrayListDateFlag;

    /**
     * The lists are created here so that event handlers and clicks always find non-null
     * collections, even before initViews has filled them.
     */
    public TabMessageFragment() {
        mSelectedMsgList = new ArrayList<>();
        mTabMsgList = new ArrayList<>();
        mLowBattList = new ArrayList<>();
        mDataCameraList = new ArrayList<>();
        mArrayListDateFlag = new ArrayList<>();
        cDate = CalendarUtil.getCurrentDate();
    }

    /**
     * Clears the selected flag on every listed row. mSelectedMsgList is left as is; callers clear
     * it themselves when needed.
     */
    private void cleanListSeleted() {
        for (MsgContent msg : mTabMsgList) {
            msg.selected = false;
        }
    }

    /**
     * Same effect as cleanListSeleted: every row in mTabMsgList is marked unselected.
     */
    private void cleanMsgListSeleted() {
        for (final MsgContent msg : mTabMsgList) {
            msg.selected = false;
        }
    }

    private void closeCalendarPopWindow() {
        if (null != mCalendarPopWindow && mCalendarPopWindow.isShowing()) {
            mCalendarPopWindow.dismiss();
        }
    }

    /**
     * Dismisses without checking; each caller checks isShowing first.
     */
    private void closeCameraPopWindow() {
        mCameraPopWindow.dismiss();
    }

    /**
     * Returns local midnight of the given day in whole epoch seconds; a null date means now. It
     * subtracts the local hour, minute and second, then drops the leftover milliseconds with
     * integer division. Example: 14:30:15.250 minus 14*3600000 + 30*60000 + 15*1000 ms gives
     * 00:00:00.250, and dividing by 1000 drops the .250. The largest term, 23*3600000, still fits
     * in an int.
     */
    private long getDayBeginTimestamp(Date date) {
        if (null == date) {
            date = new Date();
        }

        GregorianCalendar ca = new GregorianCalendar();
        ca.setTime(date);

        date = new Date(date.getTime() - ca.get(Calendar.HOUR_OF_DAY) * 3600 * 1000
                - ca.get(Calendar.MINUTE) * 60 * 1000
                - ca.get(Calendar.SECOND) * 1000);

        return date.getTime() / 1000;
    }

    /**
     * On a cache miss the storage query uses mSelectedDevice's id; every caller here passes that
     * same id. The list is cached before it is handed to the calendar, so later additions to it
     * also reach the calendar's list object.
     */
    private void getMsgDays(String deviceid) {

        if(mDayList.containsKey(deviceid)){
            ArrayList<String> list = mDayList.get(deviceid);
            mCalendarView.setAvailableDay(list);
        } else {
            mArrayListDateFlag = CloudConfig.getMsgStorage().getDateFlaginfo(mSelectedDevice.getDeviceid());
            mDayList.put(deviceid, mArrayListDateFlag);
            mCalendarView.setAvailableDay(mArrayListDateFlag);
        }
    }

    /**
     * Creates the alarm directory and its parents if they are missing; the result of mkdirs is not
     * checked.
     */
    private void initDir() {
        File f = new File(Config.WELBERIA_ALARM_PATH);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    /**
     * Finds the views, builds both popups, the delete dialog and the progress dialog, and loads
     * the camera list from cloud storage. It reads mContext and mPreference, which onCreate sets.
     */
    private void initViews(View v) {
        mBtnSelect = (Button) v.findViewById(R.id.btn_msg_select);
        mBtnSelect.setOnClickListener(this);

        mCameraSelectView = v.findViewById(R.id.msg_camera_select);
        mCameraSelectTextView = (TextView) v.findViewById(R.id.textview_veyes_camera_select);

        mDateSelectView = v.findViewById(R.id.msg_date_select);
        mDateSelectTextView = (TextView) v.findViewById(R.id.textview_veyes_date_select);

        mMsgSeperateLine = v.findViewById(R.id.msg_seperate_line);
        ivBack = (ImageView) v.findViewById(R.id.iv_back);

        // Set click listeners for dropdowns.
        mCameraSelectView.setOnClickListener(this);
        mDateSelectView.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        // Set calendar popup view.
        LayoutInflater calendarInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View calendarMenuView = calendarInflater.inflate(R.layout.layout_calendar, null, false);
        mCalendarFill = calendarMenuView.findViewById(R.id.layout_calendar_bottom_line);
        mCalendarFill.setOnClickListener(this);

        // Focusable and outside-touchable with a transparent background, so that a touch outside
        // dismisses the popup.
        mCalendarPopWindow = new PopupWindow(calendarMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mCalendarPopWindow.setBackgroundDrawable(this.getResources().getDrawable(R.color.transparent));
        mCalendarPopWindow.setOutsideTouchable(true);
        mCalendarPopWindow.setFocusable(true);
        mCalendarPopWindow.setAnimationStyle(R.style.popmenu_animation);

        mTextViewCalendarCenter = (TextView) calendarMenuView.findViewById(R.id.calendarCenter);
        mTextViewCalendarCenter.setOnClickListener(this);
        mCalendarView = (CalendarView) calendarMenuView.findViewById(R.id.calendar);
        // Allows a range of months from 1970.1 to 2049.12, and opens on the current month with
        // today as the single selected date.
        mCalendarView.setStartEndDate("1970.1", "2049.12")
                .setDisableStartEndDate("1970.1.1", "2049.12.31")
                .setInitDate(cDate[0] + "." + cDate[1])
                .setSingleDate(cDate[0] + "." + cDate[1] + "." + cDate[2]).init();

        mViewCalendarPreMonth = calendarMenuView.findViewById(R.id.calendarLeft);
        mViewCalendarNextMonth = calendarMenuView.findViewById(R.id.calendarRight);
        mViewCalendarPreMonth.setOnClickListener(this);
        mViewCalendarNextMonth.setOnClickListener(this);

        mTextViewCalendarCenter.setText(cDate[0] + "." + cDate[1]);

        mCalendarView.setOnSingleChooseListener(new OnSingleChooseListener() {
            @Override
            public void onSingleChoose(View view, DateBean date) {

                // Only taps on cells of type TYPE_THIS_MONTH act. The popup closes before the
                // no-device check, so a tap without a device still dismisses it.
                if (date.getType() == DateBean.TYPE_THIS_MONTH) {
                    mTextViewCalendarCenter.setText(date.getSolar()[0] + "." + date.getSolar()[1]);
                    closeCalendarPopWindow();

                    if (mSelectedDevice == null) {
                        GlobalApplication.getInstance().showToast(R.string.no_device_binded);
                        return;
                    }

                    // The deprecated Date constructor takes the year minus 1900 and a 0-based
                    // month. For example, a solar value of year Y, month 3, day 5 becomes Date(Y -
                    // 1900, 2, 5), which is local midnight of that day.
                    Date selectedDate = new Date(date.getSolar()[0] - 1900, date.getSolar()[1] - 1, date.getSolar()[2]);
                    mDateSelectTextView.setText(DateTimeUtils.getDateString(DateTimeUtils.DATE_FORMAT_DATE, selectedDate));
                    mSelectedDate = selectedDate;

                    SimpleDateFormat sformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Log.d(TAG, "get date msg:" + sformat.format(selectedDate));
                    if (CloudConfig.getMsgStorage() != null) {
                        // Points mTabMsgList at the list returned by storage. showDeviceMsgPage
                        // refills in place instead, so a later reload fills this new list.
                        mTabMsgList = (ArrayList<MsgContent>) CloudConfig.getMsgStorage().getDayMsginfo(mSelectedDevice.getDeviceid(), getDayBeginTimestamp(selectedDate));

                        Collections.sort(mTabMsgList, new Comparator<MsgContent>() {
                            @Override
                            public int compare(MsgContent o1, MsgContent o2) {
                                // Subtracting in this order is positive when o2 is newer, so newer
                                // messages sort first. Times are seconds, and so are the
                                // differences.
                                return o2.getTime() - o1.getTime();
                            }
                        });

                        mMsgListAdapter.setDataList(mTabMsgList);
                        mMsgListAdapter.notifyDataSetChanged();
                        SimpleDateFormat df =new SimpleDateFormat("yyyy-MM-dd");
                        // An empty day removes its "yyyy-MM-dd" flag from the cache and storage,
                        // so the calendar stops marking it. A non-empty day adds or replaces the
                        // flag.
                        if (mTabMsgList.size() == 0) {
                            // If the device has no cached day list, only storage is updated; the
                            // next getMsgDays call then reads the updated flags.
                            ArrayList<String> arrayList = mDayList.get(mSelectedDevice.getDeviceid());
                            if (null != arrayList){
                                arrayList.remove(df.format(mSelectedDate));
                            }
                            CloudConfig.getMsgStorage().updateDateFlaginfo(mSelectedDevice.getDeviceid(),df.format(mSelectedDate),"delete");
                        }else {
                            ArrayList<String> dayList = mDayList.get(mSelectedDevice.getDeviceid());
                            if (dayList != null && !dayList.contains(df.format(mSelectedDate))) {
                                dayList.add(df.format(mSelectedDate));
                            }
                            CloudConfig.getMsgStorage().updateDateFlaginfo(mSelectedDevice.getDeviceid(),df.format(mSelectedDate),"replace");
                        }
                    }
                }
            }
        });

        // Keeps the header text in step with the month that swiping shows.
        mCalendarView.setOnPagerChangeListener(new OnPagerChangeListener() {
            @Override
            public void onPagerChanged(int[] date) {
                mTextViewCalendarCenter.setText(date[0] + "." + date[1]);
            }
        });

        // The adapter holds the mDataCameraList object itself. Clearing and refilling that list
        // elsewhere shows up once notifyDataSetChanged runs, which showAsDropDown does on every
        // open.
        LayoutInflater cameraInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View cameraMenuView = cameraInflater.inflate(R.layout.layout_camera, null, false);
        ListView listView = (ListView) cameraMenuView.findViewById(R.id.listView);
        mDeviceFill = cameraMenuView.findViewById(R.id.layout_camera_bottom_line);
        mDeviceFill.setOnClickListener(this);
        mCameraListAdapter = new CameraListAdapter(mContext, mDataCameraList);
        listView.setAdapter(mCameraListAdapter);

        mCameraPopWindow = new PopupWindow(cameraMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mCameraPopWindow.setBackgroundDrawable(this.getResources().getDrawable(R.color.transparent));
        mCameraPopWindow.setOutsideTouchable(true);
        mCameraPopWindow.setFocusable(true);
        mCameraPopWindow.setAnimationStyle(R.style.popmenu_animation);

        mDateSelectTextView.setText(DateTimeUtils.getDateString(DateTimeUtils.DATE_FORMAT_DATE, new Date()));
        mListviewVEyesMsgs = (ListView) v.findViewById(R.id.listView_veyes_msg);
        // Starts with no data; showDeviceMsgPage fills it after initViews returns.
        mMsgListAdapter = new MsgListWithIconAdapter(getActivity(), null);
        mListviewVEyesMsgs.setAdapter(mMsgListAdapter);
        mListviewVEyesMsgs.setOnItemClickListener(this);
        mListviewVEyesMsgs.setOnItemLongClickListener(this);

        mSelectedBarView = v.findViewById(R.id.id_selected_bar_msg);
        mSelectView = (ImageView) mSelectedBarView.findViewById(R.id.id_select_msg);
        mSelectView.setOnClickListener(this);

        v.findViewById(R.id.id_delete_msg).setOnClickListener(this);

        // Built once and reused; id_delete_msg shows it only when at least one message is
        // selected.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_DARK);
        builder.setTitle(mContext.getString(R.string.delete));
        builder.setMessage(mContext.getString(R.string.delete_dlg_pir));
        builder.setPositiveButton(mContext.getString(R.string.delete), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ArrayList<MsgContent> arrayList = new ArrayList<MsgContent>();
                arrayList.addAll(mSelectedMsgList);
                // With nothing selected the dialog simply closes.
                if (mSelectedMsgList.size() <= 0) {
                    return;
                }
                // The thread copies the device id and the selected msgidx values in its
                // constructor, on this thread, before it starts. mSelectedMsgList is deliberately
                // left filled, because the thread's posted runnable uses it to remove local files
                // and then clears it.
                mDeleteMsgThread = new DeleteMsgThread(false);
                mDeleteMsgThread.start();

                // Leaves select mode in the adapter and the button text right away; the bottom bar
                // stays until the thread's posted runnable hides it.
                mMsgSelectMode = false;
                cleanListSeleted();
                mBtnSelect.setText(mMsgSelectMode ? R.string.menu_unselect : R.string.menu_select);
                setSelectMode(mMsgSelectMode);
            }
        });

        builder.setNegativeButton(mContext.getString(R.string.cancel_file), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        mDeleteDialog = builder.create();

        // Cannot be cancelled by the user. It is shown and dismissed only through msgHandler.
        mMsgProgressDialog = new ProgressDialog(mContext);
        mMsgProgressDialog.setMessage(mContext.getString(R.string.deleting_files));
        mMsgProgressDialog.setCancelable(false);

        if (CloudConfig.getCloudStorage() != null) {
            List<CloudDeviceInfo> deviceList = CloudConfig.getCloudStorage().getAllDeviceinfo();

            // AP boxes are left out of the camera list. If every device is an AP box, the list
            // ends up empty and the label is not changed.
            if (deviceList.size() > 0) {
                mDataCameraList.clear();

                for (CloudDeviceInfo device : deviceList) {
                    if (!device.isApBox()) {
                        mDataCameraList.add(device);
                    }
                }

                if(mDataCameraList.size() > 0){
                    // Restores the saved camera. Example: a saved index of 3 with only two cameras
                    // is reset to 0 and written back.
                    int position = mPreference.getInt(SELECT_POSITION, 0);
                    if (position >= mDataCameraList.size()) {
                        SharedPreferences.Editor editor = mPreference.edit();
                        editor.putInt(SELECT_POSITION, 0);
                        editor.commit();
                        position = 0;
                    }
                    // Uses the serial number as the label when the device name is empty.
                    if (mDataCameraList.get(position).getDevicename().length() != 0) {
                        mCameraSelectTextView.setText(mDataCameraList.get(position).getDevicename());
                    } else {
                        mCameraSelectTextView.setText(mDataCameraList.get(position).getSerialnum());
                    }

                    mSelectedDevice = mDataCameraList.get(position);

                    getMsgDays(mSelectedDevice.getDeviceid());
                }
            } else {
                mDataCameraList.clear();
                mCameraSelectTextView.setText(R.string.no_device_binded);
            }
        }

        ((RelativeLayout) v.findViewById(R.id.message_title_wrap)).setOnTouchListener(new OnDoubleClickListener( new OnDoubleClickListener.DoubleClickCallback() {
            @Override
            public void onDoubleClick() {
                if (mTabMsgList.size() > 0) {
                    mListviewVEyesMsgs.setSelection(0);
                }
            }
        }));
    }

    /**
     * Compares only counts. It is true when the list is non-empty and as many rows are selected as
     * are listed; an empty list is never "all selected".
     */
    private boolean isSelectAll() {
        boolean isSelectAll = false;

        if (mTabMsgList.size() != 0 && mTabMsgList.size() == mSelectedMsgList.size()) {
            isSelectAll = true;
        }

        return isSelectAll;
    }

    /**
     * Posts a system notification for a message, with type-specific title and body. Doorbell
     * messages return early; the event handlers open DoorRingActivity for those instead. The
     * notify id is always 0, so each alert replaces the previous one on screen.
     */
    private void notifyAlerts(final String type, final int time, final String deviceid) {
        if(type.equals("event_doorbell")){
            return;
        }
        // generate pending intent and attach to notification object
        int notificatinoId = (int) System.currentTimeMillis();

        Intent alertsIntent = new Intent(mContext, VIAMainActivity.class);
        alertsIntent.setAction("android.intent.action.MSG.Alerts");
        alertsIntent.putExtra("alerts_device_id", deviceid).setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, notificatinoId,
                alertsIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        // Looks the device up by id; the name stays empty when the device is unknown or has no
        // name.
        CloudDeviceInfo device = CloudConfig.getCloudStorage().getDeviceinfoFromMacDeviceid(deviceid);
        String devicename = "";
        if (device != null && device.getDevicename() != null) {
            devicename = device.getDevicename();
        }

        String mesargId = "";
        String mesargBody = "";

        switch (type) {
            case "event_pir":
                mesargId = getString(R.string.event_pir);
                // time is in seconds. Multiplying by 1000L keeps the product in long: for example,
                // 1700000000 * 1000 would overflow an int.
                mesargBody = getString(R.string.event_pir_body, DateTimeUtils.getTime(time * 1000L), devicename);
                break;
            case "event_battery":
                mesargId = getString(R.string.event_battery_low_title);
                mesargBody = getString(R.string.event_battery_low_body, DateTimeUtils.getTime(time * 1000L), devicename);
                break;
            case "event_batlow_poff":
                mesargId = getString(R.string.event_lowpower_shutdown_title);
                mesargBody = getString(R.string.event_lowpower_shutdown_body, DateTimeUtils.getTime(time * 1000L), devicename);
                break;
            case "event_tamper":
                mesargId = getString(R.string.event_tamper_title);
                mesargBody = getString(R.string.event_tamper_body, DateTimeUtils.getTime(time * 1000L), devicename);
                break;
            case "event_snapshot":
                mesargId = getString(R.string.event_snapshot);
                mesargBody = getString(R.string.event_snapshot_body, DateTimeUtils.getTime(time * 1000L), devicename);
                break;
            case "lock_visitor":
                mesargId = getString(R.string.lock_visitor_title);
                mesargBody = getString(R.string.lock_visitor_body, DateTimeUtils.getTime(time * 1000L), devicename);
                break;
            case "lock_open":
                mesargId = getString(R.string.lock_open_title);
                mesargBody = getString(R.string.lock_open_body, DateTimeUtils.getTime(time * 1000L), devicename);
                break;
            // Types not listed here use the generic navigation label as both title and body.
            default:
                mesargId = getString(R.string.navigation_message);
                mesargBody = getString(R.string.navigation_message);
                break;
        }

        NotificationCompat.Builder mBuilder = null;
        // From API 26 on, the builder gets a channel id; older builders take none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(mContext, "vpaihome_event_alarm");
        } else {
            mBuilder = new NotificationCompat.Builder(mContext);
        }
        mBuilder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(mesargId)
                .setContentText(mesargBody)
                .setNumber(3)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent);
        Notification notification = mBuilder.build();

        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(0, notification);
    }

    /**
     * Toggles select mode and starts from an empty selection, both in the list and on the row
     * flags.
     */
    private void onClickSelectButton() {
        mMsgSelectMode = !mMsgSelectMode;    // Enter or quit select mode

        mBtnSelect.setText(mMsgSelectMode ? R.string.menu_unselect : R.string.menu_select);

        mSelectedMsgList.clear();
        cleanListSeleted();

        setSelectMode(mMsgSelectMode);
        setVisibilityBottomBar(mMsgSelectMode);
    }

    private void setSelectMode(boolean bMode) {
        mMsgListAdapter.setSelectMode(bMode);
    }

    /**
     * Shows the popup, then refreshes the marked days for the selected device, or clears the marks
     * when there is none. A selection made in select mode is dropped from mSelectedMsgList; the
     * row flags are left as they are.
     */
    private void showCalendarPopWindow() {
        showAsDropDown(mCalendarPopWindow, mMsgSeperateLine, 0, 0);

        if (mSelectedDevice != null) {
            getMsgDays(mSelectedDevice.getDeviceid());
        } else {
            mCalendarView.setAvailableDay(null);
        }

        if (mMsgSelectMode && mSelectedMsgList.size() != 0) {
            mSelectedMsgList.clear();
        }

    }

    private void showCameraPopWindow() {
        showAsDropDown(mCameraPopWindow, mMsgSeperateLine, 0, 0);
    }

    /**
     * Reloads mSelectedDate's messages for mSelectedDevice from storage. It clears and refills
     * mTabMsgList in place so the adapter and other holders keep the same list. Nothing changes
     * when the user is not a social login or no device is selected.
     */
    private void showDeviceMsgPage() {
        if(!CloudConfig.curUser().isSocialLogin()) {
            //未登录
            return;
        }

        if(mSelectedDevice != null) {
            // The day key is local midnight in epoch seconds, from getDayBeginTimestamp.
            List<MsgContent> list = CloudConfig.getMsgStorage().getDayMsginfo(
                    mSelectedDevice.getDeviceid(), getDayBeginTimestamp(mSelectedDate));
            Collections.sort(list, new Comparator<MsgContent>() {
                @Override
                public int compare(MsgContent o1, MsgContent o2) {
                    return o2.getTime() - o1.getTime();
                }
            });

            System.out.println("Tab listLast = " + list.size());
            for (final MsgContent msg : list) {
                System.out.println("TabMessageFragment = " + msg.type);
            }
            mTabMsgList.clear();
            mTabMsgList.addAll(list);

            // Builds the adapter here only when it is null; otherwise the existing adapter gets
            // the list and a change notice.
            if (mMsgListAdapter == null) {
                mMsgListAdapter = new MsgListWithIconAdapter(getActivity(), mTabMsgList);
                mListviewVEyesMsgs.setAdapter(mMsgListAdapter);
            } else {
                mMsgListAdapter.setDataList(mTabMsgList);
                mMsgListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * EventBus delivers on the main thread, so the views can be updated directly here. Each
     * CloudEvent type takes its own branch; a null event is ignored.
     */
    @SuppressWarnings("deprecation")
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (event != null) {

            // Device list received
            if (event.getType() == CloudEvent.GETBONDLIST_TYPE) {
                if (event.getDeviceList() != null && event.getDeviceList().size() > 0) {

                    // For an AP-mode event, the first device in the event is merged into the
                    // current list; the list is then rebuilt from the event just below.
                    if (event.apmode) {
                        CloudDeviceInfo addeddevice = event.getDeviceList().get(0);
                        CloudDeviceInfo.updateDeviceList(mDataCameraList, addeddevice);
                    }

                    mDataCameraList.clear();

                    for (CloudDeviceInfo device : event.getDeviceList()) {
                        if (!device.isApBox()) {
                            mDataCameraList.add(device);
                        }
                    }

                    // Chooses the saved camera, or index 0 if the saved index is out of range, and
                    // reloads its messages. Day flags are not reloaded here; the calendar popup
                    // loads them when it opens.
                    if(mDataCameraList.size() > 0){
                        int position = mPreference.getInt(SELECT_POSITION, 0);
                        if (position >= mDataCameraList.size()) {
                            SharedPreferences.Editor editor = mPreference.edit();
                            editor.putInt(SELECT_POSITION, 0);
                            editor.commit();
                            position = 0;
                        }

                        mSelectedDevice = mDataCameraList.get(position);

                        if (mDataCameraList.get(position).getDevicename().length() != 0) {
                            mCameraSelectTextView.setText(mDataCameraList.get(position).getDevicename());
                        } else {
                            mCameraSelectTextView.setText(mDataCameraList.get(position).getSerialnum());
                        }
                        showDeviceMsgPage();
                    }
                } else {
                    // An empty or missing device list clears the selection, both lists and the
                    // label, and hides the tab's red point.
                    mSelectedDevice = null;
                    mDataCameraList.clear();
                    mTabMsgList.clear();
                    mMsgListAdapter.setDataList(null);
                    mMsgListAdapter.notifyDataSetChanged();
                    mCameraSelectTextView.setText(R.string.no_device_binded);

                    if(mMessageTabCtlView != null){
                        mMessageTabCtlView.findViewById(R.id.tab_imageview_redpoint).setVisibility(View.GONE);
                    }
                }
            } else if (event.getType() == CloudEvent.LOGOUT_TYPE) {
                // Logout resets the same state, and also writes 0 to "bondupdatetime" in default
                // preferences.
                mSelectedDevice = null;
                mDataCameraList.clear();
                mCameraSelectTextView.setText(R.string.no_device_binded);
                mTabMsgList.clear();
                mMsgListAdapter.setDataList(null);
                mMsgListAdapter.notifyDataSetChanged();

                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                editor.putLong("bondupdatetime", 0);
                editor.commit();

                if(mMessageTabCtlView != null){
                    mMessageTabCtlView.findViewById(R.id.tab_imageview_redpoint).setVisibility(View.GONE);
                }
            } else if (event.getType() == CloudEvent.FCM_PUSHMSG_TYPE) {
                // Single pushed message
                if (((VIAMainActivity) getActivity()).getCurrentChoice() != 2) {
                    // mMessageTabCtlView is used without a null check in this branch.
                    mMessageTabCtlView.findViewById(R.id.tab_imageview_redpoint).setVisibility(View.VISIBLE);
                }
                JSONObject jso = event.getJso();

                // The opt getters return 0 or an empty string for missing keys, so a partial
                // payload still produces a message.
                int time = jso.optInt("time");
                String img = jso.optString("img");
                String video = jso.optString("video");
                String type = jso.optString("type");
                String deviceid = jso.optString("deviceid");
                String aeskey = jso.optString("aeskey");

                long msgidx = jso.optLong("msgidx");
                String category = jso.optString("category");

                // A doorbell push hides the red point again and opens DoorRingActivity with a
                // message built from the push. The push is still stored below, like any other.
                if (type.equals("event_doorbell")) {
                    mMessageTabCtlView.findViewById(R.id.tab_imageview_redpoint).setVisibility(View.GONE);
                    Intent intent = new Intent(mContext, DoorRingActivity.class);
                    CloudMsgInfo.MsgContent msg = new CloudMsgInfo.MsgContent();
                    msg.setDeviceid(deviceid);
                    msg.setType(type);
                    msg.setImg(img);
                    msg.setAeskey(aeskey);
                    intent.putExtra("key_door_data", msg);
                    try {
                        Log.d(TAG, "doorring from fcm");
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                // "maxmsg" keeps the highest msgidx seen and is only ever raised. Example: with 40
                // stored, a push with index 37 leaves it at 40.
                long maxId = preferences.getLong("maxmsg", 0);
                if (msgidx > maxId) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong("maxmsg", msgidx);
                    editor.commit();
                }

                // The message is stored, then the list is reloaded; it only appears if it belongs
                // to the selected device and day.
                final MsgContent msg = new MsgContent();
                msg.setImg(img);
                msg.setTime(time);
                msg.setType(type);
                msg.setVideo(video);
                msg.setDeviceid(deviceid);
                msg.setMsgidx(msgidx);
                msg.setCategory(category);
                msg.aeskey = jso.optString("aeskey");

                CloudConfig.getMsgStorage().insertMsginfo(msg);

                showDeviceMsgPage();

            } else if (event.getType() == CloudEvent.MSGLIST_TYPE) {
                // New message list
                if (((VIAMainActivity) getActivity()).getCurrentChoice() != 2 && null != mMessageTabCtlView) {
                    mMessageTabCtlView.findViewById(R.id.tab_imageview_redpoint).setVisibility(View.VISIBLE);
                }

                // The whole batch is stored before the loop, so the reload further down sees every
                // message in it.
                int size = event.getMsgList().size();
                Log.d(TAG, "get new msg list size:"+size);
                CloudConfig.getMsgStorage().insertMsginfo(event.getMsgList());

                boolean needupdate = false;

                // For each message: notes a battery event, rings for a recent doorbell, alerts on
                // a tamper event in the first position, and extends that device's cached day list.
                for (int i = 0; i < size; i++) {
                    MsgContent msg = event.getMsgList().get(i);

                    if (msg.getType().equals("event_battery")) {
                        needupdate = true;
                    }
                    // Seconds between now and the message time. Because the value is absolute, a
                    // time stamped slightly in the future also counts. Example: a message 45 s old
                    // gives 45 and rings; 75 s old does not.
                    long timeDelta = Math.abs(System.currentTimeMillis() / 1000 - msg.getTime());


                    if (msg.getType().equals("event_doorbell") && timeDelta < 60) {
                        boolean isDone = false;
                        // sPreviewDevice is shared static state. onBellRing is told whether the
                        // ringing device is the one being previewed.
                        if (PreviewActivity.sPreviewDevice != null){
                            isDone = PreviewActivity.sPreviewDevice.deviceid.equals(msg.deviceid);
                            PreviewActivity.onBellRing(isDone);
                        }
                        // When the preview screen is already showing the ringing device, the
                        // preview handles the ring; the rest of the batch is still handled.
                        if (!isDone) {
                            Intent intent = new Intent(mContext, DoorRingActivity.class);
                            intent.putExtra("key_door_data", msg);
                            try {
                                Log.d(TAG, "doorring from msg");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Only the first message of the batch can raise a tamper alert. Its text has
                    // three lines: the time, the device name (empty if the device is unknown) and
                    // the title string.
                    if (i == 0 && msg.getType().equals("event_tamper")) {
                        CloudDeviceInfo tamperDevice = CloudConfig.getCloudStorage().getDeviceinfoFromMacDeviceid(msg.getDeviceid());
                        String tamperName = tamperDevice != null ? tamperDevice.getDevicename() : "";
                        String times = DateTimeUtils.getTime(msg.getTime() * 1000L)+"\n"+tamperName+"\n"+ getString(R.string.tamper_alarm_push_title);

                        Intent intent = new Intent(mContext, TamperAlertActivity.class);
                        intent.putExtra("key_tamper_time", times);
                        intent.putExtra("key_tamper_device", msg.getDeviceid());
                        mContext.startActivity(intent);
                    }
                    // A day string is added only when the device already has a cached list that
                    // lacks it. Devices with no cached list get their days from storage on the
                    // next getMsgDays call.
                    String date = DateTimeUtils.getTime(msg.getTime() * 1000L,DateTimeUtils.DATE_FORMAT_DATE);
                    if(null != mDayList.get(msg.getDeviceid()) && !mDayList.get(msg.getDeviceid()).contains(date)){
                        mArrayListDateFlag = mDayList.get(msg.getDeviceid());
                        mArrayListDateFlag.add(date);
                        mDayList.put(msg.getDeviceid(),mArrayListDateFlag);
                    }
                }

                //只处理最新的信息
                if (size != 0) {
                    MsgContent msg = event.getMsgList().get(0);
                    if (GlobalApplication.getInstance().isRunningBackground(mContext)) {
                        Log.d(TAG, "app is background");
                        notifyAlerts(msg.getType(), msg.getTime(), msg.getDeviceid());
                    } else {
                        Log.d(TAG, "app is foreground");
                    }
                }

                showDeviceMsgPage();

                // check battery all devices
                if (needupdate) {
                    mLowBattList.clear();
                    for (int index = 0; index < mDataCameraList.size(); index++) {
                        CloudMsgInfo.MsgContent lowbatmsg = CloudConfig.getMsgStorage().getLastLowBattTime(mDataCameraList.get(index).getDeviceid());
                        mLowBattList.add(lowbatmsg);
                    }

                    if (mLowBattList.size() == 0) {
                        return;
                    }

                    CloudDeviceInfo.updateLowBatt(mDataCameraList, mLowBattList);

                    CloudEvent cloudevent = new CloudEvent(CloudEvent.NOTIFYLOWBATTERY_TYPE);
                    EventBus.getDefault().post(cloudevent);
                }

            } else if (event.getType() == CloudEvent.MESSAGE_EDIT_TYPE) {
                // Drops every cached day list, so the next getMsgDays call reads the flags from
                // storage again.
                mDayList.clear();
                showDeviceMsgPage();
            }
        }
    }

    /**
     * While select mode is on, the back press only leaves select mode and is consumed.
     */
    @Override
    public boolean onBackPressed() {
        Log.i(TAG, "onBackPressed()");
        if (mMsgSelectMode) {
            quitSelectionMode();
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.calendarLeft:
                mCalendarView.lastMonth();
                break;
            case R.id.calendarRight:
                mCalendarView.nextMonth();
                break;
            case R.id.id_select_msg:
                // Selects all or clears all. Example: with 5 rows and 3 selected, the selection is
                // rebuilt with all 5; with 5 of 5 selected, every row is cleared. The icon then
                // shows the opposite action.
                if ( !isSelectAll() ) {
                    mSelectedMsgList.clear();
                    for (final MsgContent msg : mTabMsgList) {
                        msg.selected = true;
                        mSelectedMsgList.add(msg);
                    }
                    mSelectView.setImageDrawable(getResources().getDrawable(R.drawable.un_select_all));
                } else {
                    mSelectedMsgList.clear();
                    for (final MsgContent msg : mTabMsgList) {
                        msg.selected = false;
                    }
                    mSelectView.setImageDrawable(getResources().getDrawable(R.drawable.select_all));
                }

                mMsgListAdapter.notifyDataSetChanged();
                break;
            case R.id.id_delete_msg:
                // 删除文件
                if (mSelectedMsgList.size() == 0) {
                    GlobalApplication.getInstance().showToast(R.string.error_select_more_one_file);
                    return;
                }

                if (!mDeleteDialog.isShowing()) {
                    mDeleteDialog.show();
                }
                break;
            case R.id.iv_back:
                // Finishes the host activity, not just this fragment.
                getActivity().finish();
                break;
            case R.id.btn_msg_select:
                onClickSelectButton();
                break;
            // The fill area below the calendar acts as a close target.
            case R.id.layout_calendar_bottom_line:
                if (mCalendarPopWindow.isShowing()) {
                    closeCalendarPopWindow();
                }
                break;

            case R.id.layout_camera_bottom_line:
                if (mCameraPopWindow.isShowing()) {
                    closeCameraPopWindow();
                }
                break;

            // The date and camera dropdowns each toggle their own popup.
            case R.id.msg_date_select:
                if (mCalendarPopWindow.isShowing()) {
                    closeCalendarPopWindow();
                } else {
                    showCalendarPopWindow();
                }
                break;

            case R.id.msg_camera_select:
                if (mCameraPopWindow.isShowing()) {
                    closeCameraPopWindow();
                } else {
                    showCameraPopWindow();
                }
                break;

            default:
                break;
        }
    }

    /**
     * context comes from the base class. The preferences are set here because initViews reads
     * them. EventBus registration is paired with unregistration in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = context;
        initDir();

        mPreference = PreferenceManager.getDefaultSharedPreferences(mContext);

        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent. initViews then builds everything, and the first load follows.
        View v = inflater.inflate(R.layout.fragment_tab_message, null);
        initViews(v);
        showDeviceMsgPage();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reloads only when the fragment becomes visible and a reload was requested; the flag is then
     * reset.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden && mHiddenSensitive) {
            mHiddenSensitive = false;
            showDeviceMsgPage();
        }
    }

    /**
     * Outside select mode, a tap marks the message with flag 1 and opens its media; the next
     * onResume then reloads the list. In select mode, a tap toggles the row in the selection.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "onItemClick:" + position);
        final MsgContent msg = (MsgContent) mMsgListAdapter.getItem(position);

        if (!mMsgSelectMode) {
            CloudConfig.getMsgStorage().updateMsgFlaginfo(msg, 1);
            mMsgFlagSensitive = true;

            // Battery messages have no media, so only a toast is shown.
            if (msg.getType().equals("event_battery")) {
                GlobalApplication.getInstance().showToast(R.string.event_battery);
            } else {
                Intent intent = null;
                // Video comes before image. A message with neither does nothing more, though it
                // has already been marked. The pano extra is true when the selected device's
                // category is "panocam".
                if (TextUtils.isEmpty(msg.getVideo())) {
                    if (TextUtils.isEmpty(msg.getImg())) {
                        return;
                    }
                    intent = new Intent(mContext, PhotoActivity.class);
                    // The photo viewer gets the local image path. The video viewer gets the video
                    // value along with the AES key and the message time.
                    intent.putExtra("media_url", msg.getLocalImgPath());
                    intent.putExtra("media_is_pano", mSelectedDevice.getCat().equals("panocam"));
                    intent.putExtra("media_is_pir", true);
                } else {
                    intent = new Intent(mContext, VideoActivity.class);
                    intent.putExtra("media_url", msg.getVideo());
                    intent.putExtra("media_aes", msg.getAeskey());
                    intent.putExtra("media_time", msg.getTime());
                    intent.putExtra("media_is_pano", mSelectedDevice.getCat().equals("panocam"));
                    intent.putExtra("media_is_pir", true);
                }
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {

            if (mSelectedMsgList.contains(msg)) {
                msg.selected = false;
                mSelectedMsgList.remove(msg);
                mMsgListAdapter.notifyDataSetChanged();
            } else {
                msg.selected = true;
                mSelectedMsgList.add(msg);
                mMsgListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A long press toggles select mode; entering it selects the pressed row. Returning true
     * consumes the press so it does not also act as a tap.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final int sdk = android.os.Build.VERSION.SDK_INT;

        if (null != mMsgListAdapter.getItem(position)) {
            MsgContent msg = (MsgContent) mMsgListAdapter.getItem(position);
            if (mMsgSelectMode) {    // Quit select mode
                mMsgSelectMode = false;
                mSelectedMsgList.clear();
                cleanMsgListSeleted();
                setSelectMode(mMsgSelectMode);
                mBtnSelect.setText(mMsgSelectMode ? R.string.menu_unselect : R.string.menu_select);

                // invalidateOptionsMenu exists from API 14, so the call is guarded by this SDK
                // check.
                if (sdk >= 14)
                    ((VIAMainActivity) mContext).invalidateOptionsMenu();
            } else {    // Enter select mode
                mMsgSelectMode = true;
                mSelectedMsgList.clear();
                cleanMsgListSeleted();
                msg.selected = true;
                mSelectedMsgList.add(msg);
                setSelectMode(mMsgSelectMode);
                mBtnSelect.setText(mMsgSelectMode ? R.string.menu_unselect : R.string.menu_select);

                if (sdk >= 14)
                    ((VIAMainActivity) mContext).invalidateOptionsMenu();
            }
            setVisibilityBottomBar(mMsgSelectMode);
        }

        return true;
    }

    /**
     * Turns select mode off in the adapter only; mMsgSelectMode is kept, so onResume can reapply
     * it.
     */
    @Override
    public void onPause() {
        super.onPause();
        setSelectMode(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        setSelectMode(mMsgSelectMode);
        if (mMsgFlagSensitive) {
            mMsgFlagSensitive = false;
            showDeviceMsgPage();
        }
    }

    /**
     * Leaves select mode fully: button text, selection, row flags, adapter, bottom bar and options
     * menu.
     */
    public void quitSelectionMode() {
        mMsgSelectMode = false;
        mBtnSelect.setText(R.string.menu_select);
        mSelectedMsgList.clear();
        cleanMsgListSeleted();
        setSelectMode(mMsgSelectMode);
        setVisibilityBottomBar(false);
        final int sdk = android.os.Build.VERSION.SDK_INT;
        if (sdk >= 14)
            ((VIAMainActivity) mContext).invalidateOptionsMenu();
    }

    public void setHiddenChangedSensitive(boolean sensitive) {
        if (sensitive) {
            mHiddenSensitive = true;
        } else {
            mHiddenSensitive = false;
        }
    }

    public void setMessageTabCtlView(TabButtonView tabCtlView) {
        mMessageTabCtlView = tabCtlView;
    }

    /**
     * Switches the list to the device with this id. It does nothing when there is no selected
     * device or no cameras, when the id is null or empty, or when that device is already selected.
     */
    public void setMsgActiveDevice(String deviceid) {
        if (mSelectedDevice == null || mDataCameraList.size() == 0 ||
                deviceid == null || deviceid.length() == 0 ||
                mSelectedDevice.deviceid.equals(deviceid)) {
            return;
        }

        int i = 0, selected = 0;
        // Stops at the first camera whose id matches.
        for (i = 0; i < mDataCameraList.size(); i++) {
            if (deviceid.equals(mDataCameraList.get(i).deviceid)) {
                mSelectedDevice = mDataCameraList.get(i);
                break;
            }
        }

        // An id that matches no device changes nothing. Otherwise the saved position is the index
        // where the id matched.
        if (i >= mDataCameraList.size()) {
            return;
        }
        // i is below the size here, so selected is the matching index.
        selected = i < mDataCameraList.size() ? i : 0;

        SharedPreferences.Editor editor = mPreference.edit();
        editor.putInt(SELECT_POSITION, selected);
        editor.commit();

        if (mSelectedDevice.getDevicename().length() != 0) {
            mCameraSelectTextView.setText(mSelectedDevice.getDevicename());
        } else {
            mCameraSelectTextView.setText(mDataCameraList.get(selected).getSerialnum());
        }

        // Refreshes the calendar marks for the new device, then its message list.
        getMsgDays(mSelectedDevice.getDeviceid());

        showDeviceMsgPage();
    }

    public void setParentTabCtlView(View v) {
        mParentTabCtlView = v;
    }

    /**
     * Showing the bar hides the parent tab bar and expects both views to exist. Hiding returns
     * early if either view is missing.
     */
    public void setVisibilityBottomBar(boolean bShow) {
        if (bShow) {
            mSelectedBarView.setVisibility(View.VISIBLE);
            mParentTabCtlView.setVisibility(View.GONE);
        } else {
            if (mSelectedBarView == null || mParentTabCtlView == null) {
                return;
            }
            mSelectedBarView.setVisibility(View.GONE);
            mParentTabCtlView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On API 24 the popup height is set to the space below the anchor. Example: screen 1920,
     * anchor top 300, anchor height 2, yoff 0 gives 1920 - 300 - 2 - 0 = 1618. Every show also
     * refreshes the camera adapter so it reflects the current mDataCameraList.
     */
    public void showAsDropDown(PopupWindow popUp, View parent, int xoff, int yoff) {
        Log.d(TAG, "Build SDK version:" + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] location = new int[2];
            parent.getLocationOnScreen(location);

            // On API 24 the popup height is limited to the space below the anchor
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                WindowManager wm = (WindowManager) popUp.getContentView().getContext().getSystemService(Context.WINDOW_SERVICE);
                int screenHeight = wm.getDefaultDisplay().getHeight();
                int popUpHeight = screenHeight - location[1] - parent.getHeight() - yoff;
                popUp.setHeight(popUpHeight);
            }
            popUp.showAsDropDown(parent, xoff, yoff);

        } else {
            popUp.showAsDropDown(parent, xoff, yoff);
        }
        mCameraListAdapter.notifyDataSetChanged();
    }

    /**
     * After 2000 ms, switches the parent tab control to its second tab. mParentTabCtlView must be
     * a TabControlView.
     */
    public void transactionToPage() {
        msgHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((TabControlView) mParentTabCtlView).onClickTab2();
            }
        }, 2000);
    }

    /**
     * Row holder stored in the view's tag so that recycled rows skip findViewById.
     */
    private static class ListItemView {
        TextView nameText;
        LinearLayout container;
    }

    /**
     * Lists cameras by name, or by serial number when the name is empty. A tap selects the device,
     * saves its index, reloads messages for the current day and closes the popup.
     */
    class CameraListAdapter extends BaseAdapter {

        Context context;
        ArrayList<CloudDeviceInfo> deviceList;
        LayoutInflater inflater;

        public CameraListAdapter(Context context, ArrayList<CloudDeviceInfo> deviceList) {
            this.context = context;
            this.deviceList = deviceList;
            this.inflater = LayoutInflater.from(context);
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
            ListItemView listItemView = null;

            // Inflates and tags a new row only when no recycled view is given.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.camera_list_item, null);

                listItemView = new ListItemView();
                listItemView.nameText = (TextView) convertView.findViewById(R.id.tv);
                listItemView.container = (LinearLayout) convertView.findViewById(R.id.layout_container);
                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }

            final String name;

            if (deviceList.get(position).getDevicename().length() != 0) {
                listItemView.nameText.setText(deviceList.get(position).getDevicename());
                name = deviceList.get(position).getDevicename();
            } else {
                listItemView.nameText.setText(deviceList.get(position).getSerialnum());
                name = deviceList.get(position).getSerialnum();
            }

            // The listener is set again on each bind, so it captures this row's position and
            // label.
            listItemView.container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCameraSelectTextView.setText(name);
                    mSelectedDevice = deviceList.get(position);

                    SharedPreferences.Editor editor = mPreference.edit();
                    editor.putInt(SELECT_POSITION, position);
                    editor.commit();
                    showDeviceMsgPage();

                    mDateSelectTextView.setText(DateTimeUtils.getDateString(DateTimeUtils.DATE_FORMAT_DATE, mSelectedDate));
                    closeCameraPopWindow();
                }
            });

            return convertView;
        }

        /**
         * Replaces the list reference; the caller must call notifyDataSetChanged.
         */
        public void setDataList(ArrayList<CloudDeviceInfo> deviceList) {
            this.deviceList = deviceList;
        }
    }

    /**
     * Deletes the selected messages off the main thread. It deletes them in storage, asks the
     * cloud to delete them, and hands UI work back through msgHandler. It must be constructed on
     * the main thread with a non-null mSelectedDevice, since the constructor copies the device id
     * and the selected indexes.
     */
    private class DeleteMsgThread extends Thread {
        //Delete all files in listview
        private boolean mIsAll = false;
        private boolean mCancel = false;

        private final String mDeviceid;
        private final long[] mMsgs;

        public DeleteMsgThread(boolean all) {
            this.mIsAll = all;
            this.mDeviceid = mSelectedDevice.getDeviceid();
            this.mMsgs = new long[mSelectedMsgList.size()];
            for (int i = 0; i < mSelectedMsgList.size(); i++) {
                mMsgs[i] = mSelectedMsgList.get(i).getMsgidx();
            }
        }

        @Override
        public void run() {
            // Removing any pending show first leaves at most one show message queued.
            msgHandler.removeMessages(SHOW_MSG_PROGRESS_DIALOG);
            msgHandler.sendEmptyMessage(SHOW_MSG_PROGRESS_DIALOG);

            // The selected ids and the device id were copied on the main thread when this thread
            // was created.
            long[] msgs = mMsgs;
            final boolean deleted = CloudConfig.getMsgStorage().deleteMsginfoWithIdx(mDeviceid, mIsAll, msgs);
            // The cloud request is sent whatever the local result; the toast reports only the
            // local deletion result.
            CloudUtil.getInstance().msgDelete(mDeviceid, mIsAll, msgs, 0, 0);

            msgHandler.removeMessages(DISMISS_MSG_PROGRESS_DIALOG);
            msgHandler.sendEmptyMessage(DISMISS_MSG_PROGRESS_DIALOG);

            // Runs on msgHandler's thread. It reports the result, hides the bar, reloads the list,
            // and removes the local image and video files of the rows still in mSelectedMsgList,
            // then clears that list.
            msgHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (deleted) {
                        GlobalApplication.getInstance().showToast(R.string.tip_delete_success);
                        Log.d(TAG, "Delete successed");
                    } else {
                        GlobalApplication.getInstance().showToast(R.string.tip_delete_fail);
                        Log.d(TAG, "Delete unsuccessed");
                    }

                    setVisibilityBottomBar(false);
                    showDeviceMsgPage();
                    for (int i = 0; i < mSelectedMsgList.size(); i++) {
                        File imgfile = new File(mSelectedMsgList.get(i).getLocalImgPath());
                        if (imgfile.exists()) {
                            imgfile.delete();
                        }

                        File videofile = new File(mSelectedMsgList.get(i).getLocalVideoPath());
                        if (videofile.exists()) {
                            videofile.delete();
                        }
                    }

                    mSelectedMsgList.clear();

                }
            });
        }

        /**
         * Stores the flag; run does not check it.
         */
        public void setCancel(boolean cancel) {
            this.mCancel = cancel;
        }
    }

}
