/*
 * Lets the user create, edit or delete one time-limited lock password entry for a device, then
 * sends it through CloudUtil and waits for the result. The entry is a string of eight fields
 * joined by underscores. initData reads the "oldpw" extra into the widgets, or fills in defaults
 * when there is none. handleNormalPwInfo checks the widgets and builds the new string.
 * EventOnCloudSocketEvent handles the "su-normalpwds" reply that EventBus delivers. While the
 * screen is in the foreground, a Handler loop sends a wakeup for the device, and mIsClickOk blocks
 * a second send until a validation failure or an error reply clears it.
 */
package com.privaria.lock;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.privaria.calendarview.bean.DateBean;
import com.privaria.calendarview.listener.OnPagerChangeListener;
import com.privaria.calendarview.listener.OnSingleChooseListener;
import com.privaria.calendarview.utils.CalendarUtil;
import com.privaria.calendarview.weiget.CalendarView;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;
import com.privaria.fragment.ListPicker;
import com.privaria.gallery.Util;
import com.privaria.utils.APPChannelManager;
import com.privaria.utils.DateTimeUtils;
import com.privaria.widget.PasswordView;
import com.privaria.widget.SwitchButton;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * onClick in this class handles the two date fields, the seven weekday rows, the delete button and
 * the share icon. The OK, back, eye-icon and use-count views get their own anonymous listeners
 * instead.
 */
public class LockSetNormalPwActivity extends Activity implements View.OnClickListener {

    private static final String TAG = LockSetNormalPwActivity.class.getSimpleName();
    private TimePicker mTpBegin;
    private TimePicker mTpEnd;
    private TextView mTvBeginDay;
    private TextView mTvEndDay;
    private CalendarView mCalendarView;
    private View mViewCalendarPreMonth;
    private View mViewCalendarNextMonth;
    private TextView mTextViewCalendarCenter;
    /**
     * The begin and end fields share one calendar popup. onClick sets this flag before showing the
     * popup, and the popup's single-choose listener reads it to decide which field gets the picked
     * date.
     */
    private boolean mSelectBeginCalendar = true;
    /**
     * When this is false, tapping OK with no old entry just finishes. With an old entry it sends
     * type 2, and handleNormalPwInfo encodes the use count as -1.
     */
    private boolean mSetEnablePw = true;
    private EditText mEtPw;
    private EditText mEtName;
    private TextView mTvMon;
    private TextView mTvTues;
    private TextView mTvWed;
    private TextView mTvThur;
    private TextView mTvFri;
    private TextView mTvSat;
    private TextView mTvSun;
    private ImageView mIvMon;
    private ImageView mIvTues;
    private ImageView mIvWed;
    private ImageView mIvThur;
    private ImageView mIvFri;
    private ImageView mIvSat;
    private ImageView mIvSun;
    private SwitchButton mSbEnable;
    private Button mBtDel;
    private LinearLayout mLlShowSet;
    private View mOk;
    private View mSepLine;
    private TextView mTitle;
    private boolean isShowPw;
    /**
     * Set on the first OK tap. Every validation failure and every non-zero reply result sets it
     * back to false. While it is true, another tap shows a toast and makes OK unclickable.
     */
    private boolean mIsClickOk = false;
    private ImageView mIvShowPw;
    private PasswordView mPdView;
    private ImageView mIvShowPw2;
    private boolean isShowPw2 = false;
    private ImageView mShare;
    /**
     * True while the use-count list is open. onBackPressed uses it to close that sub-view instead
     * of leaving the screen.
     */
    private boolean isEnterSecView = false;
    /**
     * The keys run from 0 (Sunday) to 6 (Saturday), as refreshChosenDaysUi maps them, and key i is
     * bit i of the repeat mask. initData puts all seven keys before any code reads them, and the
     * unboxing get(i) calls depend on that.
     */
    private Map<Integer, Boolean> mMapChosenDay = new HashMap<>();
    /**
     * Read as year, month and day at indexes 0, 1 and 2. These numbers seed the calendar and the
     * default date text.
     */
    private int[] cDate = CalendarUtil.getCurrentDate();
    /**
     * The position in the use-count list. 0 means countless and is encoded as -2; positions 1 to
     * 10 are encoded as the count itself.
     */
    private int mUseNumIndex = 0;
    private String mDeviceId;
    /**
     * The existing entry taken from the intent. Null or empty means a new entry is being created,
     * which hides share and delete and changes how duplicates are checked.
     */
    private String mOldPw;
    private PopupWindow mCalendarPopWindow = null;
    private RelativeLayout mRlSetUseNum;
    private TextView mTvSetUseNum;
    private View mListLayout;
    public static final int WAKEUP_DURATION = 30;
    public static final int MSG_WAKEUP = 1;
    private String mUserId;
    private ScrollView mSlShowSet;

    private TextView mLevelDetails;
    private ListPicker mListPicker;
    private int mSetPwType = 0; //0:set new  1:modify  2:modify with password disabled
    /**
     * Decides which success dialog a result-0 reply shows: the delete message or the saved
     * message.
     */
    private boolean mIsDelOperate = false;

    /**
     * The Handler is made during field setup on the thread that creates the activity. Each
     * MSG_WAKEUP sends one wakeup and schedules the next one 20 seconds later, so a single chain
     * keeps running until onPause removes it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WAKEUP) {
                // Clearing any queued copy first keeps at most one message pending. Without this,
                // an extra send would start a second chain, and the wakeup rate would double.
                removeMessages(MSG_WAKEUP);
                CloudUtil.getInstance().wakeup(mDeviceId, mUserId, WAKEUP_DURATION);
                sendMessageDelayed(obtainMessage(MSG_WAKEUP), 20 * 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_set_normal_pw);
        // Registering before initData means a parse failure that finishes the activity still
        // reaches onDestroy, which unregisters.
        EventBus.getDefault().register(this);
        initView();
        // initData indexes, slices and parses the old entry. A malformed entry throws here, the
        // user sees a decode-error toast, and the screen closes.
        try {
            initData();
        } catch (Exception e) {
            e.printStackTrace();
            GlobalApplication.getInstance().showToast(R.string.lock_set_normal_pw_decode_data_error);
            finish();
        }
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getString("userid", "");
        // The first wakeup is delayed 100 ms and carries MSG_WAKEUP as arg1. handleMessage only
        // checks what.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_WAKEUP, MSG_WAKEUP, 0), 100);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This stops the wakeup loop while the screen is not visible. onResume restarts it.
        mHandler.removeMessages(MSG_WAKEUP);
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // mOk's window token belongs to this activity's window, so hiding the keyboard works
        // whichever field has focus.
        if (imm != null)
            imm.hideSoftInputFromWindow(mOk.getWindowToken(), 0);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows onCreate while the 100 ms message is still queued, and this check keeps
        // a second chain from starting. After onPause has cleared the queue, the loop restarts
        // with an immediate wakeup.
        if (!mHandler.hasMessages(MSG_WAKEUP)) {
            mHandler.sendEmptyMessage(MSG_WAKEUP);
        }
    }
    @Override
    public void onBackPressed() {
        // Back acts in three steps: an open use-count list is closed first; then a pending
        // sub-view flag is only cleared; only after both does the activity leave.
        if(mListLayout.getVisibility()==View.VISIBLE) {
            onListSelectionFinished();
            isEnterSecView = false;
            return;
        }
        if(isEnterSecView){
            isEnterSecView = false;
            return;
        }
        // The activity unregisters here as well as in onDestroy, so no relay reply reaches a
        // screen the user has already left.
        EventBus.getDefault().unregister(this);
        super.onBackPressed();
    }

    private void initView() {
        mBtDel = findViewById(R.id.lock_set_bt_del);
        mShare = findViewById(R.id.share_iv);
        mBtDel.setOnClickListener(this);
        mShare.setOnClickListener(this);
        // The toolbar back view goes through onBackPressed, so it closes the use-count list the
        // same way the hardware back key does.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mOk = findViewById(R.id.ok);
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard is raised before validation runs, so a fast double tap cannot send
                // twice while a request is in flight.
                if (!mIsClickOk) {
                    mIsClickOk = true;
                    // With the password enabled, having an old entry picks type 1 (modify); having
                    // none picks type 0 (new).
                    if (mSetEnablePw) {
                        if (TextUtils.isEmpty(mOldPw))
                            mSetPwType = 0;
                        else
                            mSetPwType = 1;
                        try {
                            handleNormalPwInfo();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // With the password disabled and no old entry, there is nothing to change
                        // on the device, so the screen just closes.
                        if (TextUtils.isEmpty(mOldPw))
                            finish();
                        else {
                            mSetPwType = 2;
                            try {
                                handleNormalPwInfo();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else{
                    // This branch runs only while an earlier request is unanswered. OK becomes
                    // clickable again when validation fails or an error reply arrives.
                    GlobalApplication.getInstance().showToast(R.string.lock_set_do_not_send_twice);
                    mOk.setClickable(false);
                }
            }
        });
        mLlShowSet = findViewById(R.id.lock_set_ll_show);
        mTitle = findViewById(R.id.lock_set_title);
        mSlShowSet = findViewById(R.id.lock_set_sl);
        // These helpers must run before initData, because initData writes into the views they look
        // up.
        initPasswordView();
        initEdit();
        initTimePicker();
        initRepeatTime();
        initCalendar();
        initUseNum();
    }

    private void initPasswordView() {
        mPdView = findViewById(R.id.lock_set_pd);
        // Every callback here only logs. The password is read from the view later, in
        // handleNormalPwInfo.
        mPdView.setPasswordListener(new PasswordView.PasswordListener() {
            @Override
            public void passwordChange(String changedPd) {
                if (APPChannelManager.gBDebugFlagSwitch) Log.d(TAG, "changeText");
            }

            @Override
            public void passwordComplete() {
                if (APPChannelManager.gBDebugFlagSwitch) Log.d(TAG, "passwordComplete");
            }

            @Override
            public void keyEnterPress(String password, boolean isComplete) {
                if (APPChannelManager.gBDebugFlagSwitch) Log.d(TAG, "isComplete = " + isComplete);
            }
        });
        mIvShowPw2 = findViewById(R.id.lock_set_iv_show_pw2);
        mIvShowPw2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the state. Cipher mode is turned off while the password is shown
                // and turned back on when it is hidden.
                isShowPw2 = !isShowPw2;
                if (isShowPw2) {
                    mIvShowPw2.setImageDrawable(getResources().getDrawable(R.drawable.show_password_icon));
                    mPdView.setCipherEnable(!isShowPw2);
                } else {
                    mIvShowPw2.setImageDrawable(getResources().getDrawable(R.drawable.hide_password_icon));
                    mPdView.setCipherEnable(!isShowPw2);
                }
                if (APPChannelManager.gBDebugFlagSwitch) Log.d(TAG, "get pd");
            }
        });
    }


    private void initEdit() {
        mEtName = findViewById(R.id.lock_set_et_name);
        mEtPw = findViewById(R.id.lock_set_et_pw);
        mIvShowPw = findViewById(R.id.lock_set_iv_show_pw);
        mIvShowPw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowPw = !isShowPw;
                if (isShowPw) {
                    mIvShowPw.setImageDrawable(getResources().getDrawable(R.drawable.show_password_icon));
                    // Changing the transformation method moves the cursor, so setSelection puts it
                    // back at the end of the text.
                    mEtPw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mEtPw.setSelection(mEtPw.getText().toString().length());
                } else {
                    mIvShowPw.setImageDrawable(getResources().getDrawable(R.drawable.hide_password_icon));
                    mEtPw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mEtPw.setSelection(mEtPw.getText().toString().length());
                }
            }
        });
    }

    private void initCalendar() {
        mTvBeginDay = findViewById(R.id.lock_set_tv_begin_time);
        mTvEndDay = findViewById(R.id.lock_set_tv_end_time);
        mSepLine = findViewById(R.id.lock_set_seperate_line);
        mTvBeginDay.setOnClickListener(this);
        mTvEndDay.setOnClickListener(this);

        // The calendar popup is inflated once and reused by both date fields. Each show re-inits
        // it at the tapped field's date.
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.layout_calendar, null, false);
        View emptyView = contentView.findViewById(R.id.layout_calendar_bottom_line);
        // A tap on the transparent strip at the bottom of the popup closes it.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCalendarPopWindow();
            }
        });
        emptyView.setBackground(getResources().getDrawable(R.color.transparent));
        // The popup height is 310 dp converted to pixels for this screen's density.
        int mCalendarHeight = Util.dip2px(this, 310);
        mCalendarPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, mCalendarHeight);
        mCalendarPopWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        // A background drawable plus outside-touchable lets a tap outside the popup dismiss it.
        // Focusable lets the popup take key events such as back.
        mCalendarPopWindow.setOutsideTouchable(true);
        mCalendarPopWindow.setFocusable(true);
        // set animation for popwindow.
        mCalendarPopWindow.setAnimationStyle(R.style.popmenu_animation);

        mTextViewCalendarCenter = contentView.findViewById(R.id.calendarCenter);
        mTextViewCalendarCenter.setOnClickListener(this);
        mCalendarView = contentView.findViewById(R.id.calendar);
        // The calendar takes months as "year.month" and days as "year.month.day", both with
        // unpadded numbers. Its range is January 1970 to December 2049.
        mCalendarView.setStartEndDate("1970.1", "2049.12")
                .setDisableStartEndDate("1970.1.1", "2049.12.31")
                .setInitDate(cDate[0] + "." + cDate[1])
                .setSingleDate(cDate[0] + "." + cDate[1] + "." + cDate[2])
                .init();

        mViewCalendarPreMonth = contentView.findViewById(R.id.calendarLeft);
        mViewCalendarNextMonth = contentView.findViewById(R.id.calendarRight);

        mViewCalendarPreMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCalendarView.lastMonth();
            }
        });
        mViewCalendarNextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCalendarView.nextMonth();
            }
        });
        mTextViewCalendarCenter.setText(cDate[0] + "." + cDate[1]);

        mCalendarView.setOnSingleChooseListener(new OnSingleChooseListener() {
            @Override
            public void onSingleChoose(View view, DateBean date) {
                // Only days of the displayed month are handled. Taps on the padding days from the
                // months before and after do nothing.
                if (date.getType() == DateBean.TYPE_THIS_MONTH) {
                    mTextViewCalendarCenter.setText(date.getSolar()[0] + "." + date.getSolar()[1]);
                    closeCalendarPopWindow();
                    // The deprecated Date constructor takes the year minus 1900 and a zero-based
                    // month. For example, solar {2024, 3, 5} becomes Date(124, 2, 5), which is 5
                    // March 2024.
                    Date date_ = new Date(date.getSolar()[0] - 1900, date.getSolar()[1] - 1, date.getSolar()[2]);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    if (APPChannelManager.gBDebugFlagSwitch)
                        Log.d(TAG, "get date msg:" + sdf.format(date_));
                    // handleNormalPwInfo and onClick later split this text on "-" into year, month
                    // and day. The date format must keep that three-part shape.
                    if (mSelectBeginCalendar)
                        mTvBeginDay.setText(DateTimeUtils.getDateString(DateTimeUtils.DATE_FORMAT_DATE, date_));
                    else
                        mTvEndDay.setText(DateTimeUtils.getDateString(DateTimeUtils.DATE_FORMAT_DATE, date_));
                }
            }
        });

        mCalendarView.setOnPagerChangeListener(new OnPagerChangeListener() {
            @Override
            public void onPagerChanged(int[] date) {
                // Swiping to another month keeps the header text in step with the page shown.
                mTextViewCalendarCenter.setText(date[0] + "." + date[1]);
            }
        });
    }

    private void showCalendarPopWindow() {
        showAsDropDown(mCalendarPopWindow, mSepLine, 0, 0);
    }

    /**
     * On API 24 and above the anchor's screen position is read. Only on API 24 itself (N) is the
     * popup height set to the space below the anchor: display height minus anchor top, anchor
     * height and yoff. For example, 1920 − 600 − 2 − 0 gives 1318. Every path then shows the popup
     * below the anchor.
     */
    public void showAsDropDown(PopupWindow pw, View anchor, int xoff, int yoff) {
        if (Build.VERSION.SDK_INT >= 24) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                WindowManager wm = (WindowManager) pw.getContentView().getContext().getSystemService(Context.WINDOW_SERVICE);
                pw.setHeight(wm.getDefaultDisplay().getHeight() - location[1] - anchor.getHeight() - yoff);
            }
            pw.showAsDropDown(anchor, xoff, yoff);
        } else {
            pw.showAsDropDown(anchor, xoff, yoff);
        }
    }

    private void closeCalendarPopWindow() {
        // This is called from several places, including the strip tap and a day pick, so it checks
        // first that the popup exists and is showing.
        if (mCalendarPopWindow != null && mCalendarPopWindow.isShowing()) {
            mCalendarPopWindow.dismiss();
        }
    }

    private void initTimePicker() {
        mTpBegin = findViewById(R.id.lock_set_tp_begin);
        mTpEnd = findViewById(R.id.lock_set_tp_end);
        mTpBegin.setIs24HourView(true);
        mTpEnd.setIs24HourView(true);
        // Blocking descendant focus keeps the pickers' inner text fields from taking focus and
        // opening the keyboard.
        mTpBegin.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        mTpEnd.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
    }

    private void initRepeatTime() {
        mTvMon = findViewById(R.id.lock_set_tv_mon);
        mTvTues = findViewById(R.id.lock_set_tv_tues);
        mTvWed = findViewById(R.id.lock_set_tv_wed);
        mTvThur = findViewById(R.id.lock_set_tv_thur);
        mTvFri = findViewById(R.id.lock_set_tv_fri);
        mTvSat = findViewById(R.id.lock_set_tv_sat);
        mTvSun = findViewById(R.id.lock_set_tv_sun);

        mIvMon = findViewById(R.id.lock_set_iv_mon);
        mIvTues = findViewById(R.id.lock_set_iv_tues);
        mIvWed = findViewById(R.id.lock_set_iv_wed);
        mIvThur = findViewById(R.id.lock_set_iv_thur);
        mIvFri = findViewById(R.id.lock_set_iv_fri);
        mIvSat = findViewById(R.id.lock_set_iv_sat);
        mIvSun = findViewById(R.id.lock_set_iv_sun);

        findViewById(R.id.lock_set_rl_mon).setOnClickListener(this);
        findViewById(R.id.lock_set_rl_tues).setOnClickListener(this);
        findViewById(R.id.lock_set_rl_wed).setOnClickListener(this);
        findViewById(R.id.lock_set_rl_thur).setOnClickListener(this);
        findViewById(R.id.lock_set_rl_fri).setOnClickListener(this);
        findViewById(R.id.lock_set_rl_sat).setOnClickListener(this);
        findViewById(R.id.lock_set_rl_sun).setOnClickListener(this);
    }


    private void initUseNum() {
        mRlSetUseNum = findViewById(R.id.lock_set_rl_num);
        mTvSetUseNum = findViewById(R.id.lock_set_tv_use_time_value);
        mRlSetUseNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 is the only list type this screen opens. onGetListData ignores the type
                // it is given.
                onListSelectionStart(0);
            }
        });

        mListLayout = findViewById(R.id.lock_set_list_layout);
        mListPicker = (ListPicker) getFragmentManager().findFragmentById(R.id.lock_set_list_fragment);
        mLevelDetails = findViewById(R.id.lock_set_level_details);
        mListPicker.setListSelectionListener(new ListPicker.ListSelectionListener() {
            @Override
            public void onListItemSelected(int type, int which) {
                onListSelectionFinished();
            }

            @Override
            public String[] onGetListData(int type) {
                // All list entries come from one string resource split on '|'. The backslashes are
                // needed because split takes a regular expression.
                return getResources().getString(R.string.array_lock_set_use_time).split("\\|");
            }
        });
    }

    private void onListSelectionStart(int type) {
        // The list is marked as a sub-view so back closes it. OK, share and the details label are
        // hidden while the list slides in over the settings.
        isEnterSecView = true;
        mLevelDetails.setVisibility(View.GONE);
        mOk.setVisibility(View.GONE);
        mShare.setVisibility(View.GONE);
        mListPicker.setType(type);
        mListLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right_in));
        mSlShowSet.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left_out));
        mListLayout.setVisibility(View.VISIBLE);
        setActionBarMidtitleAndUpIndicator(getString(R.string.lock_set_normal_pw_use_num));
        mTitle.setText(getString(R.string.lock_set_normal_pw_use_num));
        // The list opens with the current count already selected.
        mListPicker.setSelection(mUseNumIndex);
        String levelDetails="";
        // Position 0 shows the countless label and positions 1 to 10 show their own digits. Any
        // other position leaves the label empty.
        switch (mUseNumIndex){
            case 0:levelDetails=getString(R.string.countless);break;
            case 1:levelDetails="1";break;
            case 2:levelDetails="2";break;
            case 3:levelDetails="3";break;
            case 4:levelDetails="4";break;
            case 5:levelDetails="5";break;
            case 6:levelDetails="6";break;
            case 7:levelDetails="7";break;
            case 8:levelDetails="8";break;
            case 9:levelDetails="9";break;
            case 10:levelDetails="10";break;
            default:levelDetails="";break;
        }
        mLevelDetails.setText(levelDetails);
    }

    private void onListSelectionFinished() {
        mListLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right_out));
        mSlShowSet.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left_in));
        mListLayout.setVisibility(View.GONE);
        mOk.setVisibility(View.VISIBLE);
        // Share appears again only when an existing entry is being edited, matching what initData
        // set.
        if (!TextUtils.isEmpty(mOldPw))
            mShare.setVisibility(View.VISIBLE);
        mTitle.setText(getString(R.string.lock_set_normal_pw_title));
        // The list position is the count itself. For example, position 3 shows "3" and is later
        // encoded as num 3, while position 0 shows countless and is encoded as -2.
        int i = mListPicker.getSelectedIndex();
        if (i == 0) {
            mTvSetUseNum.setText(getString(R.string.countless));
        } else {
            mTvSetUseNum.setText(i + "");
        }
        mUseNumIndex = i;
    }

    /**
     * Counts the unchosen days other than index and returns false only when all six are unchosen,
     * which means index is the only chosen day. Example: only Monday chosen, tap Monday, the count
     * is 6, and the toggle is refused, so at least one day always stays chosen.
     */
    private boolean makeSureAtLeastOneChosen(int index) {
        int falseNum = 0;
        for (int i = 0; i < 7; i++) {
            if (i != index) {
                if (!mMapChosenDay.get(i))
                    falseNum++;
            }
        }
        return falseNum != 6;
    }

    private void refreshChosenDaysUi() {
        // The tick icon follows each day's flag. The text colour is set to black either way.
        for (Map.Entry<Integer, Boolean> entry : mMapChosenDay.entrySet()) {
            boolean isChecked = entry.getValue();
            if (entry.getKey() == 0) {
                mIvSun.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                mTvSun.setTextColor(Color.BLACK);
            }
            if (entry.getKey() == 1) {
                mIvMon.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                mTvMon.setTextColor(Color.BLACK);
            }
            if (entry.getKey() == 2) {
                mIvTues.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                mTvTues.setTextColor(Color.BLACK);
            }
            if (entry.getKey() == 3) {
                mIvWed.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                mTvWed.setTextColor(Color.BLACK);
            }
            if (entry.getKey() == 4) {
                mIvThur.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                mTvThur.setTextColor(Color.BLACK);
            }
            if (entry.getKey() == 5) {
                mIvFri.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                mTvFri.setTextColor(Color.BLACK);
            }
            if (entry.getKey() == 6) {
                mIvSat.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                mTvSat.setTextColor(Color.BLACK);
            }
        }
    }

    private void setActionBarMidtitleAndUpIndicator(String title) {
        // 显示自定义标题样式
        ActionBar actionBar = this.getActionBar();
        // getActionBar returns null when the theme has no action bar. In that case the custom
        // title is skipped.
        if (actionBar == null)
            return;
        actionBar.setDisplayHomeAsUpEnabled(false); //去掉返回
        actionBar.setTitle(R.string.cancel);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);//去掉图标
        /* Load a custom view */
        final TextView customViewTv = new TextView(this);
        customViewTv.setText(title);
        customViewTv.setTextColor(Color.WHITE);
        customViewTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.title_size)); // 设置自定义标题的大小
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        actionBar.setCustomView(customViewTv, layout);
        actionBar.setDisplayShowCustomEnabled(true); //显示自定义ActionBar
    }

    private void handleNormalPwInfo() throws Exception {
        // The checks run in order: empty name, forbidden characters, name byte length, password
        // length, clash with the admin password, clash with other entries, then time range. Each
        // failure shows a toast and re-enables OK before returning.
        if (TextUtils.isEmpty(mEtName.getText().toString())) {
            GlobalApplication.getInstance().showToast(R.string.lock_set_normal_pw_notice_1);
            mOk.setClickable(true);
            mIsClickOk = false;
            return;
        }
        // Underscore separates the encoded fields, so a name containing one would shift every
        // field after it. Comma and space are refused as well.
        if (mEtName.getText().toString().contains(",") || mEtName.getText().toString().contains("_") || mEtName.getText().toString().contains(" ")) {
            GlobalApplication.getInstance().showToast(R.string.wrong_name_format);
            mOk.setClickable(true);
            mIsClickOk = false;
            return;
        }
        // getBytes uses the platform default charset, which is UTF-8 on Android. For example, five
        // 3-byte characters make 15 bytes and pass, while six make 18 and are refused.
        if ((mEtName.getText().toString().getBytes().length) > 16) {
            GlobalApplication.getInstance().showToast(R.string.name_too_long);
            mOk.setClickable(true);
            mIsClickOk = false;
            return;
        }
        // The password must be exactly six characters.
        if (TextUtils.isEmpty(mPdView.getPassword()) || mPdView.getPassword().length() != 6) {
            GlobalApplication.getInstance().showToast(R.string.lock_set_normal_pw_notice_2);
            mOk.setClickable(true);
            mIsClickOk = false;
            return;
        }
        //不能与adminpwd一样
        if (!TextUtils.isEmpty(FingerprintActivity.oneTimePassword) && mPdView.getPassword().equals(FingerprintActivity.oneTimePassword.split("_")[6])) {
            GlobalApplication.getInstance().showToast(R.string.lock_set_normal_pw_notice_6);
            mOk.setClickable(true);
            mIsClickOk = false;
            return;
        }
        //验证密码，帐号是否与之前设置的一样
        if (NormalpwdExistActivity.normalPwds != null && NormalpwdExistActivity.normalPwds.size() > 0) {
            // Each existing entry is split the same way, giving the password in field 6 and the
            // name in field 7.
            for (int i = 0; i < NormalpwdExistActivity.normalPwds.size(); i++) {
                String[] exist = NormalpwdExistActivity.normalPwds.get(i).split("_");
                // The first entry with fewer than eight fields ends the whole scan. Entries after
                // it are not compared.
                if (exist == null || exist.length < 8)
                    break;
                String pwd = exist[6];
                String name = exist[7];
                // When editing, any existing entry that shares the old entry's password or name is
                // skipped. This keeps the entry being edited from counting as its own duplicate.
                if (!TextUtils.isEmpty(mOldPw)) {
                    String[] old = mOldPw.split("_");
                    if (old[6].equals(pwd) || old[7].equals(name)) {
                        continue;
                    }
                    if (mPdView.getPassword().equals(pwd)) {
                        GlobalApplication.getInstance().showToast(R.string.lock_set_normal_pw_notice_6);
                        mOk.setClickable(true);
                        mIsClickOk = false;
                        return;
                    } else if (mEtName.getText().toString().equals(name)) {
                        GlobalApplication.getInstance().showToast(R.string.lock_set_normal_pw_notice_7);
                        mOk.setClickable(true);
                        mIsClickOk = false;
                        return;
                    }
                } else {
                    if (mPdView.getPassword().equals(pwd)) {
                        GlobalApplication.getInstance().showToast(R.string.lock_set_normal_pw_notice_6);
                        mOk.setClickable(true);
                        mIsClickOk = false;
                        return;
                    } else if (mEtName.getText().toString().equals(name)) {
                        GlobalApplication.getInstance().showToast(R.string.lock_set_normal_pw_notice_7);
                        mOk.setClickable(true);
                        mIsClickOk = false;
                        return;
                    }
                }
            }
        }

        // The date text looks like "2024-3-5" or "2024-03-05". Integer.valueOf reads both forms
        // the same way.
        String beginDateStr = mTvBeginDay.getText().toString();//date
        int beginHour = 0;
        int beginMinute = 0;
        int endHour = 0;
        int endMinute = 0;
        int version = Build.VERSION.SDK_INT;
        // TimePicker.getHour and getMinute exist from API 23. Older devices use the deprecated
        // getCurrentHour and getCurrentMinute.
        if (version >= Build.VERSION_CODES.M) {
            beginHour = mTpBegin.getHour();
            beginMinute = mTpBegin.getMinute();
        } else {
            beginHour = mTpBegin.getCurrentHour();
            beginMinute = mTpBegin.getCurrentMinute();
        }
        int beginYear = Integer.valueOf(beginDateStr.split("-")[0]);
        int beginMonth = Integer.valueOf(beginDateStr.split("-")[1]);
        int beginDay = Integer.valueOf(beginDateStr.split("-")[2]);
        // These millisecond values are used only to compare the begin time against the end time.
        long beginTimeMillis = new Date(beginYear, beginMonth - 1, beginDay, beginHour, beginMinute, 0).getTime();

        String endDateStr = mTvEndDay.getText().toString();
        if (version >= Build.VERSION_CODES.M) {
            endHour = mTpEnd.getHour();
            endMinute = mTpEnd.getMinute();
        } else {
            endHour = mTpEnd.getCurrentHour();
            endMinute = mTpEnd.getCurrentMinute();
        }
        int endYear = Integer.valueOf(endDateStr.split("-")[0]);
        int endMonth = Integer.valueOf(endDateStr.split("-")[1]);
        int endDay = Integer.valueOf(endDateStr.split("-")[2]);
        long endTimeMillis = new Date(endYear, endMonth - 1, endDay, endHour, endMinute, 0).getTime();
        // An end time equal to the begin time is refused as well, so the window must be at least
        // one minute long.
        if (endTimeMillis <= beginTimeMillis) {
            GlobalApplication.getInstance().showToast(R.string.lock_set_normal_pw_notice_3);
            mOk.setClickable(true);
            mIsClickOk = false;
            return;
        }

        // Day i adds 2^i to the mask. For example, Monday, Wednesday and Friday give 2 + 8 + 32 =
        // 42, and all seven days give 127.
        int repeat = 0;
        for (int i = 0; i < 7; i++) {
            if (mMapChosenDay.get(i)) {
                // Math.pow returns a double. The compound += casts the sum back to int.
                repeat += Math.pow(2, i);
            }
        }
        int num;
        // The use count is encoded as -2 for countless, 1 to 10 for a fixed count, or -1 when the
        // password is disabled. initData decodes these same values.
        if (mUseNumIndex == 0) num = -2;
        else num = mUseNumIndex;
        if (!mSetEnablePw) {
            num = -1;
        }

        String beginStr;
        String endStr;
        String repeatStr;
        String numStr;

        String beginHourStr;
        // Each hour, minute, month and day below 10 gets a leading zero, so 7 becomes "07". This
        // keeps the fixed-width fields that initData slices.
        if (beginHour >= 0 && beginHour < 10) beginHourStr = "0" + beginHour;
        else beginHourStr = beginHour + "";

        String beginMinuteStr;
        if (beginMinute >= 0 && beginMinute < 10) beginMinuteStr = "0" + beginMinute;
        else beginMinuteStr = beginMinute + "";

        String endHourStr;
        if (endHour >= 0 && endHour < 10) endHourStr = "0" + endHour;
        else endHourStr = endHour + "";

        String endMinuteStr;
        if (endMinute >= 0 && endMinute < 10) endMinuteStr = "0" + endMinute;
        else endMinuteStr = endMinute + "";

        String beginMonthStr;
        if (beginMonth >= 0 && beginMonth < 10) beginMonthStr = "0" + beginMonth;
        else beginMonthStr = beginMonth + "";

        String beginDayStr;
        if (beginDay >= 0 && beginDay < 10) beginDayStr = "0" + beginDay;
        else beginDayStr = beginDay + "";

        String endMonthStr;
        if (endMonth >= 0 && endMonth < 10) endMonthStr = "0" + endMonth;
        else endMonthStr = endMonth + "";

        String endDayStr;
        if (endDay >= 0 && endDay < 10) endDayStr = "0" + endDay;
        else endDayStr = endDay + "";

        // The year is not padded. For example, 2024, 3, 5 becomes "20240305", the eight characters
        // initData expects.
        beginStr = beginYear + beginMonthStr + beginDayStr;
        endStr = endYear + endMonthStr + endDayStr;
        repeatStr = repeat + "";
        numStr = num + "";

        // Example result: "20240305_20240405_0000_2359_127_-2_123456_Door". The field order is
        // begin date, end date, begin time, end time, repeat mask, count, password, name.
        String newPwd = beginStr + "_" + endStr + "_" + beginHourStr
                + beginMinuteStr + "_" + endHourStr + endMinuteStr + "_" + repeatStr
                + "_" + numStr + "_" + mPdView.getPassword() + "_" + mEtName.getText().toString();

        if (APPChannelManager.gBDebugFlagSwitch)
            Log.d(TAG, "newPw prepared");
        // mOldPw is null or empty for a new entry. The reply comes back later as a CloudEvent to
        // EventOnCloudSocketEvent.
        CloudUtil.getInstance().handleLockNormalPw(mDeviceId, mOldPw, newPwd);
    }

    private void initData() throws Exception {
        int v = Build.VERSION.SDK_INT;
        Intent mIntent = getIntent();
        // getStringExtra returns null when an extra is absent. TextUtils.isEmpty treats that the
        // same as an empty string.
        mOldPw = mIntent.getStringExtra("oldpw");
        mDeviceId = mIntent.getStringExtra("deviceid");
        if (APPChannelManager.gBDebugFlagSwitch)
            Log.d(TAG, "mDeviceId:" + mDeviceId + "..." + "hasOldPw:" + !TextUtils.isEmpty(mOldPw));
        if (!TextUtils.isEmpty(mOldPw)) {
            /*
             * pwd format：begin_end_startTime_endTime_repeat_num_pw_name
             * */
            mShare.setVisibility(View.VISIBLE);
            // Dates are sliced at 0–4, 4–6 and 6–8, and times at 0–2 and 2–4. A shorter field
            // throws, which onCreate catches.
            String[] values = mOldPw.split("_");
            mTvBeginDay.setText(values[0].substring(0, 4) + "-" + values[0].substring(4, 6) + "-" + values[0].substring(6, 8));
            mTvEndDay.setText(values[1].substring(0, 4) + "-" + values[1].substring(4, 6) + "-" + values[1].substring(6, 8));
            if (v >= Build.VERSION_CODES.M) {
                mTpBegin.setHour(Integer.valueOf(values[2].substring(0, 2)));
                mTpBegin.setMinute(Integer.valueOf(values[2].substring(2, 4)));
                mTpEnd.setHour(Integer.valueOf(values[3].substring(0, 2)));
                mTpEnd.setMinute(Integer.valueOf(values[3].substring(2, 4)));
            } else {
                mTpBegin.setCurrentHour(Integer.valueOf(values[2].substring(0, 2)));
                mTpBegin.setCurrentMinute(Integer.valueOf(values[2].substring(2, 4)));

                mTpEnd.setCurrentHour(Integer.valueOf(values[3].substring(0, 2)));
                mTpEnd.setCurrentMinute(Integer.valueOf(values[3].substring(2, 4)));
            }

            // The mask is turned into binary and reversed, so character i matches day i. For
            // example, 42 gives "101010", reversed to "010101", which marks days 1, 3 and 5.
            String repeat = Integer.toBinaryString(Integer.valueOf(values[4]).intValue());
            StringBuffer sb = new StringBuffer(repeat);
            String des = sb.reverse().toString();

            // All seven keys are reset to false first. The binary string has no characters for
            // days above the highest set bit, and later unboxing reads need every key present.
            mMapChosenDay.put(0, false);
            mMapChosenDay.put(1, false);
            mMapChosenDay.put(2, false);
            mMapChosenDay.put(3, false);
            mMapChosenDay.put(4, false);
            mMapChosenDay.put(5, false);
            mMapChosenDay.put(6, false);
            for (int i = 0; i < des.length(); i++)
                mMapChosenDay.put(i, des.charAt(i) == '1');
            refreshChosenDaysUi();

            // A negative count opens the list at position 0. -2 shows the countless label, and any
            // other negative value, such as -1, shows "0".
            int num = Integer.valueOf(values[5]).intValue();
            mUseNumIndex = num < 0 ? 0 : num;
            if (num >= 0)
                mTvSetUseNum.setText(num + "");
            else {
                if (num == -2)
                    mTvSetUseNum.setText(getString(R.string.countless));
                else
                    mTvSetUseNum.setText("0");
            }
            // The stored password goes into both the plain field and the PasswordView, one
            // character at a time.
            mEtPw.setText(values[6]);
            for (int i = 0; i < values[6].length(); i++) {
                mPdView.add(String.valueOf(values[6].charAt(i)));
            }
            mEtName.setText(values[7]);
            // Delete is shown only when there is an existing entry to remove.
            mBtDel.setVisibility(View.VISIBLE);
        } else {
            mShare.setVisibility(View.GONE);
            // A new entry defaults to today through today, 00:00 to 23:59, every day, and
            // countless uses. cDate is unpadded, for example "2024-3-5", which later parsing
            // accepts.
            mTvBeginDay.setText(cDate[0] + "-" + cDate[1] + "-" + cDate[2]);
            mTvEndDay.setText(cDate[0] + "-" + cDate[1] + "-" + cDate[2]);
            if (v >= Build.VERSION_CODES.M) {
                mTpBegin.setHour(0);
                mTpBegin.setMinute(0);
                mTpEnd.setHour(23);
                mTpEnd.setMinute(59);
            } else {
                mTpBegin.setCurrentHour(0);
                mTpBegin.setCurrentMinute(0);
                mTpEnd.setCurrentHour(23);
                mTpEnd.setCurrentMinute(59);
            }
            mMapChosenDay.put(0, true);
            mMapChosenDay.put(1, true);
            mMapChosenDay.put(2, true);
            mMapChosenDay.put(3, true);
            mMapChosenDay.put(4, true);
            mMapChosenDay.put(5, true);
            mMapChosenDay.put(6, true);
            refreshChosenDaysUi();
            mUseNumIndex = 0;
            mTvSetUseNum.setText(getString(R.string.countless));
            // INVISIBLE hides the button but keeps the space it takes in the layout.
            mBtDel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lock_set_tv_begin_time:
                // Tapping a date field while the popup is open just closes it. Otherwise the popup
                // target is set and the calendar is re-inited at that field's current date.
                if (mCalendarPopWindow.isShowing()) {
                    closeCalendarPopWindow();
                } else {
                    mSelectBeginCalendar = true;
                    String beginDate = mTvBeginDay.getText().toString();
                    String[] beginSepDate = beginDate.split("-");
                    // Integer.valueOf drops leading zeros, so "03" becomes 3, matching the
                    // calendar's unpadded "year.month" form.
                    mCalendarView.setInitDate(Integer.valueOf(beginSepDate[0]) + "." + Integer.valueOf(beginSepDate[1]))
                            .setSingleDate(Integer.valueOf(beginSepDate[0]) + "." + Integer.valueOf(beginSepDate[1]) + "." + Integer.valueOf(beginSepDate[2]))
                            .init();
                    showCalendarPopWindow();
                }
                break;
            case R.id.lock_set_tv_end_time:
                if (mCalendarPopWindow.isShowing()) {
                    closeCalendarPopWindow();
                } else {
                    mSelectBeginCalendar = false;
                    String endDate = mTvEndDay.getText().toString();
                    String[] endSepDate = endDate.split("-");
                    mCalendarView.setInitDate(Integer.valueOf(endSepDate[0]) + "." + Integer.valueOf(endSepDate[1]))
                            .setSingleDate(Integer.valueOf(endSepDate[0]) + "." + Integer.valueOf(endSepDate[1]) + "." + Integer.valueOf(endSepDate[2]))
                            .init();
                    showCalendarPopWindow();
                }
                break;
            case R.id.lock_set_rl_mon:
                // A weekday row toggles its key only when doing so will not leave the week with no
                // day chosen.
                if (makeSureAtLeastOneChosen(1)) {
                    mMapChosenDay.put(1, !mMapChosenDay.get(1));
                    mIvMon.setVisibility(mMapChosenDay.get(1) ? View.VISIBLE : View.GONE);
                    mTvMon.setTextColor(mMapChosenDay.get(1) ? Color.BLACK : Color.BLACK);
                }
                break;
            case R.id.lock_set_rl_tues:
                if (makeSureAtLeastOneChosen(2)) {
                    mMapChosenDay.put(2, !mMapChosenDay.get(2));
                    mIvTues.setVisibility(mMapChosenDay.get(2) ? View.VISIBLE : View.GONE);
                    mTvTues.setTextColor(mMapChosenDay.get(2) ? Color.BLACK : Color.BLACK);
                }
                break;
            case R.id.lock_set_rl_wed:
                if (makeSureAtLeastOneChosen(3)) {
                    mMapChosenDay.put(3, !mMapChosenDay.get(3));
                    mIvWed.setVisibility(mMapChosenDay.get(3) ? View.VISIBLE : View.GONE);
                    mTvWed.setTextColor(mMapChosenDay.get(3) ? Color.BLACK : Color.BLACK);
                }
                break;
            case R.id.lock_set_rl_thur:
                if (makeSureAtLeastOneChosen(4)) {
                    mMapChosenDay.put(4, !mMapChosenDay.get(4));
                    mIvThur.setVisibility(mMapChosenDay.get(4) ? View.VISIBLE : View.GONE);
                    mTvThur.setTextColor(mMapChosenDay.get(4) ? Color.BLACK : Color.BLACK);
                }
                break;
            case R.id.lock_set_rl_fri:
                if (makeSureAtLeastOneChosen(5)) {
                    mMapChosenDay.put(5, !mMapChosenDay.get(5));
                    mIvFri.setVisibility(mMapChosenDay.get(5) ? View.VISIBLE : View.GONE);
                    mTvFri.setTextColor(mMapChosenDay.get(5) ? Color.BLACK : Color.BLACK);
                }
                break;
            case R.id.lock_set_rl_sat:
                if (makeSureAtLeastOneChosen(6)) {
                    mMapChosenDay.put(6, !mMapChosenDay.get(6));
                    mIvSat.setVisibility(mMapChosenDay.get(6) ? View.VISIBLE : View.GONE);
                    mTvSat.setTextColor(mMapChosenDay.get(6) ? Color.BLACK : Color.BLACK);
                }
                break;
            case R.id.lock_set_rl_sun:
                if (makeSureAtLeastOneChosen(0)) {
                    mMapChosenDay.put(0, !mMapChosenDay.get(0));
                    mIvSun.setVisibility(mMapChosenDay.get(0) ? View.VISIBLE : View.GONE);
                    mTvSun.setTextColor(mMapChosenDay.get(0) ? Color.BLACK : Color.BLACK);
                }
                break;
            case R.id.lock_set_bt_del:
                // A delete sends an empty new string for the old entry. The flag makes a result-0
                // reply show the deletion dialog.
                mIsDelOperate = true;
                CloudUtil.getInstance().handleLockNormalPw(mDeviceId, mOldPw, "");
                break;
            case R.id.share_iv:
                try {
                    // Sharing needs both a nickname and an existing entry. Any exception while
                    // building or sending the link is caught and ignored.
                    if (!TextUtils.isEmpty(CloudConfig.curUser().nickname) && !TextUtils.isEmpty(mOldPw)) {
                        /*
                         * pwd format：begin_end_startTime_endTime_repeat_num_pw_name
                         * */
                        String[] values = mOldPw.split("_");
                        String url = "https://cdn.share.example/sharepwd/index.html?nick=" + URLEncoder.encode(CloudConfig.curUser().nickname, "UTF-8");
                        url = url + "&password=" + URLEncoder.encode(values[6], "UTF-8");
                        // start and end join the date field and the time field, for example
                        // "20240305" + "0000".
                        url = url + "&start=" + URLEncoder.encode(values[0] + values[2], "UTF-8");
                        url = url + "&end=" + URLEncoder.encode(values[1] + values[3], "UTF-8");
                        url = url + "&num=" + URLEncoder.encode(values[5], "UTF-8");
                        url = url + "&repeat=" + URLEncoder.encode(values[4], "UTF-8");
                        Intent mIntent = new Intent();
                        // The link is shared as plain text through the system chooser.
                        mIntent.setAction(Intent.ACTION_SEND);
                        mIntent.putExtra(Intent.EXTRA_TEXT,
                                String.format(getString(R.string.share_password_content),
                                        CloudConfig.curUser().nickname, url));
                        mIntent.setType("text/plain");
                        startActivity(Intent.createChooser(mIntent, getString(R.string.share_to)));
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * ThreadMode.MAIN delivers events on the UI thread, so the handler can update views and show
     * dialogs directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (event == null)
            return;
        switch (event.getType()) {
            case CloudEvent.RELAY_TYPE:
                JSONObject jso = event.getJso();
                if (APPChannelManager.gBDebugFlagSwitch)
                    Log.d(TAG, "lock relay:" + jso.toString());
                String msg = jso.optString("msg");
                String peer = jso.optString("peer");
                // Only "su-normalpwds" relay messages are handled, and among them only those whose
                // pwd field is empty.
                if (msg.equals("su-normalpwds")) {
                    int result = jso.optInt("result");
                    String pwd = jso.optString("pwd");
                    if (TextUtils.isEmpty(pwd)) {
                        // Result 0 means success. A dialog that cannot be cancelled closes the
                        // screen when its button is pressed.
                        if (result == 0) {
                            if(mIsDelOperate) {
                                new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK).setTitle(getString(R.string.app_name)).setMessage(getString(R.string.lock_set_normal_pw_notice_9)).setIcon(R.drawable.ic_launcher).setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        LockSetNormalPwActivity.this.finish();
                                    }
                                }).create().show();
                            }else {
                                new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK).setTitle(getString(R.string.app_name)).setMessage(getString(R.string.lock_set_normal_pw_notice_4)).setIcon(R.drawable.ic_launcher).setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        LockSetNormalPwActivity.this.finish();
                                    }
                                }).create().show();
                            }
                        } else if (result == 1) {
                            GlobalApplication.getInstance().showToast(R.string.lock_set_normal_pw_notice_5);
                            mOk.setClickable(true);
                            mIsClickOk = false;
                        } else if (result == 2) {
                            GlobalApplication.getInstance().showToast(R.string.lock_set_normal_pw_notice_6);
                            mOk.setClickable(true);
                            mIsClickOk = false;
                        } else if (result == 3) {
                            GlobalApplication.getInstance().showToast(R.string.lock_set_normal_pw_notice_6);
                            mOk.setClickable(true);
                            mIsClickOk = false;
                        } else if (result == 4) {
                            GlobalApplication.getInstance().showToast(R.string.lock_set_normal_pw_notice_5);
                            mOk.setClickable(true);
                            mIsClickOk = false;
                        } else if (result == 5) {
                            GlobalApplication.getInstance().showToast(R.string.lock_set_normal_pw_notice_5);
                            mOk.setClickable(true);
                            mIsClickOk = false;
                        } else {
                            GlobalApplication.getInstance().showToast(R.string.lock_set_normal_pw_notice_5);
                            mOk.setClickable(true);
                            mIsClickOk = false;
                        }
                        // This is cleared after every reply, so a failed delete does not carry
                        // the flag into the next reply.
                        mIsDelOperate = false;
                    }
                }
                break;
        }
    }
}
