/*
 * Shows a camera's live stream or recorded history in a full-screen player, and lets the user
 * snapshot, record, talk to the device, change resolution and projection, and drive a lock. The
 * device request goes out through CloudUtil and the answer comes back as a CloudEvent on the
 * EventBus; EventOnCloudSocketEvent then starts the GLMediaPlayer with a URL built from the device
 * id and play id. The player's callbacks and delayed work become codes posted to messageHandler,
 * so view changes and timeouts run on the main thread in the order they were posted. Shared fields
 * such as mPreviewStatus, mLiveFlag, mLastActiveTime and mRecordStatus link these paths. onCreate
 * must set preferences and read the intent before initGLMediaPlayer and initView.
 */
package com.privaria.camera;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.media.tool.GLMediaPlayer;
import com.media.tool.JpegInsertTag;
import com.squareup.picasso.MemoryPolicy;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.privaria.camera.animation.BarAnimation;
import com.privaria.camera.animation.FadeAnimation;
import com.privaria.camera.library.RefreshBitmapEvent;
import com.privaria.camera.library.Ruler;
import com.privaria.camera.library.RulerHandler;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudDeviceInfo;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudStorage;
import com.privaria.cloud.CloudUtil;
import com.privaria.cloud.PriorityThreadPool;
import com.privaria.cloud.STCPServerConn;
import com.privaria.utils.APPChannelManager;
import com.privaria.utils.Base64;
import com.privaria.utils.BitmapUtil;
import com.privaria.utils.DateTimeUtils;
import com.privaria.utils.SoundPoolUtil;
import com.privaria.utils.Utils;
import com.privaria.utils.VPaiPicasso;
import com.privaria.voice.AudioAec;
import com.privaria.voice.AudioRecorderButton;
import com.privaria.widget.DisplayModeSwitcher;
import com.privaria.widget.HorizontalImageText;
import com.privaria.widget.dialogs.CustomDialog;
import com.privaria.widget.dialogs.InputDialog;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.angmarch.views.NiceSpinner;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import welberia.com.general.privaria.Config;

/**
 * Also serves as the player's callback target: each media callback either updates fields directly
 * or posts a code to messageHandler.
 */
public class PreviewActivity extends FragmentActivity implements View.OnClickListener,
        com.media.tool.interfaces.Callback {

    private final static String TAG = PreviewActivity.class.getSimpleName();
    /**
     * Values of mPreviewStatus: live stream, history playback, or nothing playing. IDLE is also
     * how a failed or finished request is marked, and the live response handler then takes a fresh
     * history list.
     */
    private static final int PREVIEW_STATUS_LIVE = 0;
    private static final int PREVIEW_STATUS_PLAYBACK = 1;
    private static final int PREVIEW_STATUS_IDLE = -1;

    /**
     * Values of the "status" field in a live-start response. FAIL, BUSY and NOPERMISSION end
     * handling of that response; KEEPCURRENT shows a toast and then carries on as a normal
     * response.
     */
    private static final int CREATE_LIVE_STATUS_OK = 1;
    private static final int CREATE_LIVE_STATUS_FAIL = 2;
    private static final int CREATE_LIVE_STATUS_KEEPCURRENT = 3;
    private static final int CREATE_LIVE_STATUS_BUSY = 4;
    private static final int CREATE_LIVE_STATUS_NOPERMISSION = 5;

    /**
     * Message codes posted to messageHandler. A code with no case in handleMessage falls through
     * to the default branch and does nothing.
     */
    public static final int MSG_REFRESH_CONTROL_VIEW = 1015;
    public static final int MSG_CODE_PREVIEW_STARTED = 1016;
    public static final int MSG_CODE_UPDATE_TIME = 1017;
    public static final int MSG_CODE_GETURL_FAIL = 1018;
    public static final int MSG_GET_BATTERY = 1019;
    public static final int MSG_CODE_RETRY_LIVE = 1020;
    public static final int MSG_ON_PAUSE = 1021;
    public static final int MSG_CODE_START_PLAYBACK = 1022;
    public static final int MSG_CODE_GETURL_KEEPCURRENT = 1023;
    public static final int MSG_CODE_GETURL_BUSY = 1024;
    public static final int MSG_UPDATE_DECIBEL = 1025;
    public static final int MSG_HIDE_RULER_AUTO = 1026;
    public static final int MSG_RESET_ORIENTATION_SENSOR = 1027;
    public static final int MSG_LOW_BATTERY = 1028;
    public static final int MSG_CODE_GETURL_NOPERMISSION = 1029;

    /**
     * Recording and snapshot codes; they share the handler with the codes above, so every value
     * must stay unique.
     */
    public static final int MSG_CODE_START_RECORD = 1005;
    public static final int MSG_CODE_STOP_RECORD = 1004;
    public static final int MSG_CODE_TAKE_PICTURE_END_WORKAROUND = 1014;
    public static final int MSG_CODE_TAKING_PICTURE_WORKAROUND = 1013;
    public static final int MSG_CODE_TAKEPIC_TIMEOUT = 1012;

    public static final int MSG_CODE_STOP_PREVIEW = 1009;
    public static final int MSG_CODE_MEDIA_DISCONNECTED = 1007;
    public static final int MSG_CODE_MEDIA_CONNECTED = 1006;
    public static final int MSG_REFRESH_BATTERY = 1008;
    public static final int MSG_HIDE_PLAYERMODE_VIEW = 1011;

    public static final int MSG_CHANGE_CAMERA_RESOLUTION = 1010;

    public static final int MSG_CODE_ERROR = 1000;
    public static final int MSG_CODE_TIMEOUT = 1001;
    public static final int MSG_CODE_FOUND_DEVICE = 1002;

    /**
     * Private handler codes for playback time, buffering, timeouts, prompts and battery polling.
     * They sit in a lower range than the public ones so the two groups never collide.
     */
    private static final int MSG_DURATION = 273;
    private static final int MSG_PROGRESS = 272;
    private static final int MSG_STARTTIME = 288;

    private static final int MSG_ANALYSIS_RATE = 289;
    private static final int MSG_LIVE_HEARTBEAT = 277;
    private static final int MSG_STREAM_CHECK = 279;
    private static final int MSG_VOICE_VOL = 281;
    private static final int MSG_VOICE_RECORD = 282;
    private static final int MSG_BUFFERING_START = 274;
    private static final int MSG_BUFFERING_END = 275;
    private static final int MSG_HIDE_CONTROL_BOTTOMBAR = 276;
    private static final int MSG_VOICE_HANDLING = 280;
    private static final int MSG_REQUEST_TIMEOUT = 283;
    private static final int MSG_START_LIVE = 285;
    private static final int MSG_START_LIVE_TIP = 286;
    private static final int MSG_STOP_LIVE_TIP = 287;
    private static final int MSG_WSSOCKET_ERROR = 291;
    private static final int MSG_STORELIVEING_PROMPT = 290;
    private static final int MSG_STORESNAP_PROMPT = 292;
    private static final int MSG_EXIT_ACTIVITY = 293;
    private static final int MSG_START_LIVE_SUSPEND = 294;
    private static final int MSG_UPDATE_STREAM_MODE = 295;
    private static final int MSG_GET_MEDIA_ERROR = 296;
    private static final int MSG_BUFFER_TIMEOUT = 284;
    /**
     * Delayed toggles for the soft keyboard around the lock password dialog.
     */
    private static final int MSG_HIDE_INPUT = 0x999;
    private static final int MSG_SHOW_INPUT = 0x998;

    /**
     * Held so that repeated timeout or socket-error messages never stack dialogs: each handler
     * returns early while its dialog is still showing.
     */
    private Dialog mAlertDialogTimeout;
    private Dialog mAlertDialogSocketErr;
    private Context mContext;

    /**
     * Default shared preferences. They hold "previewMute", "liveflag" and each device's rotation,
     * keyed by its device id.
     */
    private SharedPreferences mPpreferences;

    private AudioRecorderButton mVoiceButton;
    private AudioRecorderButton mVoiceButtonLand;

    /**
     * Only NOT_START and STARTED are ever assigned, by stopRecording and startRecording, so the
     * record button toggles between these two.
     */
    private int mRecordStatus = 0;
    private final static int RECORD_STATUS_NOT_START = 0;
    private final static int RECORD_STATUS_STARTING = 1;
    private final static int RECORD_STATUS_STARTED = 2;
    private RelativeLayout mRecordView;
    private RelativeLayout mHangUpView;
    private RelativeLayout mModeCtrBar;
    private ImageView mHangUpImg;
    private ImageView mLastSnapImg;
    private TextView mTitleNick;
    private ImageView mImageViewSetting;
    private ImageView mImgGyroscope;
    private ImageView mImgLinkage;
    private ImageView mImgVR;
    private RelativeLayout mPreviewTopBar;
    private TextView mTextPreviewStatus;
    /**
     * Set from the live response ("time" > 0 means playback) and set back to IDLE on failure, on
     * forced stop or when playback completes.
     */
    private int mPreviewStatus = PREVIEW_STATUS_IDLE;
    private GLMediaPlayer mGLMediaPlayer;
    /**
     * Surface of the GL view, taken in initGLMediaPlayer. startLiving and the live response refuse
     * to act while it is null.
     */
    private Surface mSurface = null;
    private ImageView mImgViewBackHangup;
    private ImageView mImgViewLockdoor;
    private ImageView mImgViewOpenLock;
    private TextView mTvOpenLock;
    private ImageView mRightImgViewOpenLock;

    private View mPlayerModeView;
    private DisplayModeSwitcher mDisplayModeSwitcher;
    /**
     * Index 0 is the projection-mode button (its icon changes with the mode); index 1 is the VR
     * toggle.
     */
    private HorizontalImageText[] mDisplayModeViews = new HorizontalImageText[2];
    private HorizontalImageText mInteractiveModeTouchView;
    private HorizontalImageText mInteractiveModeMotionView;

    private ImageView mImgViewMute;
    private ImageView mImgViewStartStopRecord;
    private ImageView mImgViewTakePhoto;
    private ImageView mImgViewFullscreen;

    private ImageView mImgViewMuteLand;
    private ImageView mImgViewStartStopRecordLand;
    private ImageView mImgViewTakePhotoLand;
    private ImageView mImgViewFullscreenLand;

    private ImageButton mImgViewLive;
    private ImageButton mImgViewLiveLand;

    /**
     * Copied from the CloudDeviceInfo extra in handleIntent; startLiving and startPlayback stop
     * early if the serial or id is null.
     */
    private String mSerialNum = null;
    private String mDeviceID = null;
    private String mDeviceNick = null;

    /**
     * True while the control bars are hidden for full screen. onConfigurationChanged sets it to
     * the opposite of the target state so that the toggle lands right.
     */
    private boolean mIsFullScreen = false;
    /**
     * Chooses how resolution spinner positions map to sizes: with 1080 support index 0 is
     * 1920x1080, without it index 0 is 1280x720.
     */
    private boolean mIsSupport1080 = true;

    /**
     * Flipped on each infrared tap; its value before the flip picks threshold 0 or 255.
     */
    private boolean mIsInfraredDay = false;
    private boolean mIsLinkage = false;
    /**
     * Starts true, so the first landscape full screen on a panoramic device registers the motion
     * sensor.
     */
    private boolean mIsGyroscope = true;
    private boolean mIsVR = false;

    private TextView mTextRateAnalysis;
    private TextView mTextStreamType;
    private ImageView mProgressBar;
    private TextView mTipPrompt;
    private View mTipBack;
    private AlphaAnimation mAlphaAnimation;

    private RelativeLayout mViewTopBar;
    private LinearLayout mViewBottomCtl;
    private LinearLayout mViewBottomCtlLand;
    private LinearLayout mViewCtlOperation;

    private LinearLayout mViewVoiceOrLive;
    private FadeAnimation mFadeInAnimation;
    private FadeAnimation mFadeOutAnimation;

    private LinearLayout mViewRulerOperation;
    private BarAnimation mBarAnimationTop;
    private BarAnimation mBarAnimationBottom;

    private LinearLayout mViewRightCtlLand;
    private LinearLayout mViewRightCtlLockLand;

    private TextView mTextViewDateCenter;
    private ImageButton mImgBtnDateLeft;
    private ImageButton mImgBtnDateRight;
    private RelativeLayout mDateNavigation;
    /**
     * Bound devices from the latest GETBONDLIST event. If the viewed device is missing from it,
     * the activity closes.
     */
    private ArrayList<CloudDeviceInfo> mDataDeviceList = new ArrayList<>();
    private CloudDeviceInfo mCloudDeviceInfo;
    private Ruler mRulerPreview;
    private LinearLayout mRulerPreviewWrapper;
    /**
     * Last hour and minute picked on the ruler or read from the clock. Date navigation reuses them
     * to ask for playback at that time on the new day.
     */
    private int mLastHour = 0;
    private int mLastMinute = 0;
    /**
     * Bounds of the day shown on the time ruler, in Unix seconds: the day's start and that value
     * plus 86400.
     */
    private long mTimeaxisStart;
    private long mTimeaxisStop;

    /**
     * Download counter value at the last rate sample; the difference over each 3 s tick is the
     * rate shown.
     */
    private long mLastPacketSize = 0;

    private ImageView mImgRecordingAnim;
    private RelativeLayout mLayoutRecording;

    private NiceSpinner mDecibelCtlSpinner;
    /**
     * Five-step level taken from the decibel spinner position (0 to 4); 2 matches the spinner's
     * default index.
     */
    private int mDecibelLevel = 2;

    private NiceSpinner mResolutionSpinner;

    /**
     * Taken from the live response. A push-to-talk clip is only uploaded when both are set, and
     * the play id is also part of the player and upload URLs.
     */
    private String mPlayid = null;
    private String mBucket = null;
    private String mBucketDebug = "";

    private Chronometer mChronomterLive;
    /**
     * Points to whichever chronometer shows elapsed preview time; the live response sets it to
     * mChronomterLive.
     */
    private Chronometer mChronomterPreview;
    private Chronometer mChronomterDoor;

    /**
     * Persisted under "liveflag" by updateLiveFlag. onResume starts a new live request only while
     * it is FLAG_LIVE_NONE.
     */
    private int mLiveFlag = 0;
    private static final int FLAG_LIVE_NONE = 0;
    private static final int FLAG_LIVE_LIVING = 1;
    private static final int FLAG_LIVE_HISTORY = 2;

    private TextView mDebugTextView;

    /**
     * History marker in seconds: -1 before any history answer (and after a date change), 0 when
     * the day has no history, otherwise the last segment end plus 360.
     */
    private long mLastActiveTime = -1;
    /**
     * The mLastActiveTime value for which a history refresh was already sent, so MSG_STARTTIME
     * asks once per value.
     */
    private long mHistoryRefreshFor = -1;

    /**
     * Passed to startRecord as its second argument, next to the output file name.
     */
    private final int MEDIARECORD_PAST_VIDEO_DURATION = 10;

    /**
     * Push-to-talk clips waiting to upload. New paths go to index 0 and the oldest sits at the
     * end, so uploads leave in recording order.
     */
    private List<String> mVoiceArray = new ArrayList<>();

    private AlertDialog mLiveBreakDialog;

    /**
     * From the "doorbell" extra; MSG_ON_PAUSE uses it to choose which chronometer to stop.
     */
    private boolean mFromDoorBell = false;

    /**
     * Wall-clock milliseconds from the "LiveTriggerStart" extra, 0 when absent. The debug toast
     * measures time to the first buffering end from it.
     */
    private long mLiveTriggerStart;

    /**
     * From the "livespeedup" extra. When true, the first startLiving call sends no preview
     * request; it is cleared right after, so every later call sends one.
     */
    private boolean mFirstLive = false;
    private boolean mFirstFrameCalled = false;
    /**
     * Becomes true at the first buffering end; the one-time setup in MSG_BUFFERING_END only runs
     * before that.
     */
    private boolean mIsAlreadyShowSpeed = false;
    /**
     * Set at the first media error and never reset, so later error codes are ignored for the life
     * of the activity.
     */
    private boolean mGotMediaErr = false;

    /**
     * Last known battery percent sent with each getBattery request; onResume resets it to -1, and
     * a "level" reply updates it.
     */
    private int mBatteryPercent = -1;
    /**
     * Bytes reported by onDownloadSize, summed. The live response resets it, and MSG_ANALYSIS_RATE
     * turns it into a rate.
     */
    private int mDownloadFileSize = 0;
    /**
     * True when the device's picture is rotated. Full screen then only hides bars instead of
     * turning the phone, and snapshots are re-encoded rotated.
     */
    private boolean mIsPortraitPre = false;
    /**
     * Rotation in degrees: 90, 180 or -90, or 0 for none. It is loaded per device in handleIntent
     * and saved again when getdevinfo reports a sensor rotation.
     */
    private int mRotateDegree = 0;
    private TextView mP2PConnectionInfo;
    private LinearLayout mProgressBarWrap;
    private ProgressBar mProgressBarDBDefault;
    private ProgressBar mProgressBarDB;

    /**
     * True while a permission dialog is open. onPause then skips stopping the stream, because the
     * dialog itself pauses the activity.
     */
    boolean requestingPermission = false;
    /**
     * True while the two-way voice stream runs through mAudioAec; the voice buttons' long press is
     * ignored meanwhile.
     */
    private boolean mBoolVoiceStream = false;
    private AudioAec mAudioAec = null;

    /**
     * Wall-clock milliseconds at record start and stop; MSG_STORELIVEING_PROMPT takes their
     * difference to drop clips that are too short.
     */
    private long mRecordStartTime = 0;
    private long mRecordEndTime = 0;

    /**
     * Stops a running local recording when the screen turns off; registered in onCreate and
     * unregistered in onDestroy.
     */
    BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                Log.d(TAG, "screen off");
                if (mRecordStatus == RECORD_STATUS_STARTED) {
                    stopRecording();
                }
            }
        }
    };

    /**
     * Binds the GL view, sets panorama or flat mode and rotation, then asks for live video. It
     * must run before initView, which calls into mGLMediaPlayer.
     */
    private void initGLMediaPlayer() {
        mGLMediaPlayer = (GLMediaPlayer) findViewById(R.id.gl_video_view);
        mSurface = mGLMediaPlayer.getHolder().getSurface();

        // The second argument is 1 for panoramic devices and 0 for flat ones.
        if (mCloudDeviceInfo.isPano()) {
            mGLMediaPlayer.setPlayerType(0, 1);
        } else {
            mGLMediaPlayer.setPlayerType(0, 0);
        }
        // A stored rotation makes the view act as rotated from the start, and later getdevinfo
        // does not apply the rotation twice.
        if (mRotateDegree != 0) {
            mIsPortraitPre = true;
            mGLMediaPlayer.setPlayerRotate(mRotateDegree);
        }
        // Runs before initView, so the views startLiving reaches are either null-checked (the
        // resolution spinner) or only touched later through posted messages.
        startLiving();
    }

    /**
     * Looks up every control, attaches listeners, restores stored player modes and schedules the
     * first ruler update. It expects mCloudDeviceInfo, mGLMediaPlayer and the preferences to be
     * ready.
     */
    private void initView() {
        mChronomterDoor = (Chronometer) findViewById(R.id.door_bell_time);

        mLastSnapImg = (ImageView) findViewById(R.id.last_snap_img);

        //auto zoom this iv
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ViewGroup.LayoutParams params = mLastSnapImg.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (mIsPortraitPre) params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        else params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        mLastSnapImg.setLayoutParams(params);
        mLastSnapImg.setMaxWidth(dm.widthPixels);
        mLastSnapImg.setMaxHeight(dm.widthPixels);

        // The file snapshotLastFrame writes on pause, so reopening the same camera first shows its
        // last frame.
        File mFile = new File(Config.WELBERIA_THUMBNAIL_PATH, mCloudDeviceInfo.getSerialnum() + ".jpg");
        if (mFile.exists()) {
            // Rotated devices go through Picasso so the image can be turned. NO_STORE keeps a
            // stale copy out of the memory cache, because the file is overwritten on each pause.
            if (mRotateDegree != 0) {
                VPaiPicasso.localPicasso(this).load(mFile).memoryPolicy(MemoryPolicy.NO_STORE).rotate(mRotateDegree).placeholder(R.drawable.device_snap_sample).into(mLastSnapImg);
            } else {
                mLastSnapImg.setImageBitmap(BitmapFactory.decodeFile(mFile.getAbsolutePath()));
            }
        } else {
            mLastSnapImg.setImageResource(R.drawable.device_snapshot_sample);
        }

        mHangUpImg = (ImageView) findViewById(R.id.hang_up);
        mHangUpImg.setOnClickListener(this);

        mRecordView = (RelativeLayout) findViewById(R.id.record_view);
        mHangUpView = (RelativeLayout) findViewById(R.id.hang_up_view);

        mTitleNick = (TextView) findViewById(R.id.title_preview_veyes_nick);
        // Falls back to the serial number when the device has no nickname.
        if (mDeviceNick.length() == 0) mTitleNick.setText(mSerialNum);
        else mTitleNick.setText(mDeviceNick);

        findViewById(R.id.back_image_preview).setOnClickListener(this);

        mImageViewSetting = (ImageView) findViewById(R.id.preview_setting_cur_camera);
        // Sends a 30-unit wakeup to the device before opening its settings, so the device can
        // answer setting requests.
        mImageViewSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = PreferenceManager
                        .getDefaultSharedPreferences(PreviewActivity.this);
                String userId = preferences.getString("userid", "");
                CloudUtil.getInstance().wakeup(mDeviceID, userId, 30);
                Intent intent = new Intent(PreviewActivity.this,
                        SettingActivity.class);
                intent.putExtra("FromCaller", "IntefacePreview");
                intent.putExtra("CloudDeviceInfo", mCloudDeviceInfo);
                intent.putExtra("userid", userId);
                PreviewActivity.this.startActivity(intent);
            }
        });

        // Hides the settings button while the screen is locked, because onCreate's window flags
        // let this activity show over the lock screen.
        KeyguardManager manager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        boolean screen = manager.inKeyguardRestrictedInputMode();
        if (screen) {
            mImageViewSetting.setVisibility(View.INVISIBLE);
        }

        mImgGyroscope = (ImageView) findViewById(R.id.preview_pano_land_gyroscope);
        mImgGyroscope.setOnClickListener(this);

        mImgLinkage = (ImageView) findViewById(R.id.preview_pano_land_linkage);
        mImgLinkage.setOnClickListener(this);

        mImgVR = (ImageView) findViewById(R.id.preview_pano_land_vr);
        mImgVR.setOnClickListener(this);

        mViewBottomCtl = (LinearLayout) findViewById(R.id.preview_control_view_pano);
        mViewBottomCtlLand = (LinearLayout) findViewById(R.id.preview_control_view_pano_land);
        mViewRightCtlLand = (LinearLayout) findViewById(R.id.preview_control_view_pano_land_rightbar);
        mViewRightCtlLockLand = (LinearLayout) findViewById(R.id.preview_control_view_lock_land_rightbar);
        mRightImgViewOpenLock = (ImageView) findViewById(R.id.preview_lock_land_open_gate);

        mViewRulerOperation = (LinearLayout) findViewById(R.id.preview_control_view);
        mViewCtlOperation = (LinearLayout) findViewById(R.id.preview_control_camera_operation);

        mModeCtrBar = (RelativeLayout) findViewById(R.id.mode_ctr_bar);

        mBarAnimationBottom = new BarAnimation(mViewRulerOperation,
                R.anim.bar_bottom_in, R.anim.bar_bottom_out);

        mViewVoiceOrLive = (LinearLayout) findViewById(R.id.preview_bar_voice_or_live);
        mImgViewLive = (ImageButton) findViewById(R.id.preview_bar_live);
        mImgViewLive.setOnClickListener(this);
        mImgViewLive.setVisibility(View.GONE);

        mImgViewLiveLand = (ImageButton) findViewById(R.id.preview_bar_live_land);
        mImgViewLiveLand.setOnClickListener(this);
        mImgViewLiveLand.setVisibility(View.GONE);

        mViewTopBar = (RelativeLayout) findViewById(R.id.title_layout_preview);

        mPreviewTopBar = (RelativeLayout) findViewById(R.id.preview_top_bar);
        mBarAnimationTop = new BarAnimation(mPreviewTopBar,
                R.anim.bar_top_in, R.anim.bar_top_out);
        mPlayerModeView = findViewById(R.id.player_mode_view);

        mProgressBar = (ImageView) findViewById(R.id.preview_progressbar);
        mTipPrompt = (TextView) findViewById(R.id.tip_prompt);
        mTipBack = findViewById(R.id.view_video_view_load_back);
        mTextPreviewStatus = (TextView) findViewById(R.id.text_live_or_playback);

        mTextRateAnalysis = (TextView) findViewById(R.id.text_oss_rate);
        mTextStreamType = (TextView) findViewById(R.id.text_stream_type);

        mBatteryIcon = (ImageView) findViewById(R.id.battery_icon);
        mInfraredIcon = (ImageView) findViewById(R.id.infrared_icon);
        mInfraredIcon.setOnClickListener(this);
        // Blinks the battery icon: full to clear in 750 ms and back, repeating until the
        // low-battery branch clears it.
        mAlphaAnimation = new AlphaAnimation(1F, 0.0F);
        mAlphaAnimation.setDuration(750);
        mAlphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mAlphaAnimation.setRepeatCount( Animation.INFINITE);
        mAlphaAnimation.setRepeatMode( Animation.REVERSE);
        // Panoramic devices never show the battery icon from here.
        if (mCloudDeviceInfo.isPano()) {
            mBatteryIcon.setVisibility(View.GONE);
        }

        mDebugTextView = (TextView) findViewById(R.id.preview_debug);
        if (APPChannelManager.gBDebugFlagSwitch) mDebugTextView.setVisibility(View.VISIBLE);

        mDisplayModeViews[0] = (HorizontalImageText) findViewById(R.id.displaymode_panorama);
        mDisplayModeViews[0].setOnClickListener(this);
        mDisplayModeViews[1] = (HorizontalImageText) findViewById(R.id.displaymode_vr);
        mDisplayModeViews[1].setOnClickListener(this);
        mDisplayModeViews[0].setSelect(true);

        mInteractiveModeTouchView = (HorizontalImageText) findViewById(R.id.interactivemode_touch);
        mInteractiveModeTouchView.setOnClickListener(this);
        mInteractiveModeMotionView = (HorizontalImageText) findViewById(R.id.interactivemode_motion);
        mInteractiveModeMotionView.setOnClickListener(this);
        // Stored mode codes: 1 motion only, 2 touch only, 3 both. Any other value is treated as
        // both.
        int playerInteractiveMode = Config.instance().getPlayerInteractiveMode();
        boolean touch;

        // touch stays on unless only motion mode (1) was stored
        if (playerInteractiveMode == 2) {
            touch = true;
        } else if (playerInteractiveMode == 1) {
            touch = false;
        } else {
            touch = true;
        }

        mInteractiveModeTouchView.setSelect(touch);

        // Motion is on for every stored value except 2 (touch only).
        boolean motion = playerInteractiveMode != 2;
        mInteractiveModeMotionView.setSelect(motion);
        // Writes the mode back to Config and applies it to the player, so a stored value outside
        // 1..3 becomes 3.
        updateInteractiveMode(touch, motion);

        mDisplayModeSwitcher = (DisplayModeSwitcher) findViewById(R.id.preview_displsy_mode_switcher);
        mDisplayModeSwitcher
                .setOnDisplayModeSwitchListener(new DisplayModeSwitcher.DisplayModeSwitchListener() {
                    @Override
                    public void onDisplayModeSelected(int mode) {
                        // The switcher numbers modes 1, 2, 3, while projection codes are 0
                        // panorama, 2 crystal ball and 1 asteroid.
                        switch (mode) {
                            case 1:
                                changeProjectionModeViews(0);
                                break;
                            case 2:
                                changeProjectionModeViews(2);
                                break;
                            case 3:
                                changeProjectionModeViews(1);
                                break;
                        }
                    }
                });
        mDisplayModeSwitcher.setOtherParentView(mDisplayModeViews[0]);

        // Restores the last projection icon; only the icon is set here, and onClickMode also
        // changes the player's mode.
        changeProjectionModeViews(Config.instance().getProjectionMode());

        mImgViewBackHangup = (ImageView) findViewById(R.id.preview_lock_hangup);
        mImgViewLockdoor = (ImageView) findViewById(R.id.preview_lock_door);
        mImgViewOpenLock = (ImageView) findViewById(R.id.preview_lock_open);
        mTvOpenLock = (TextView) findViewById(R.id.preview_lock_open_txt);
        mImgViewBackHangup.setOnClickListener(this);
        mImgViewOpenLock.setOnClickListener(this);
        mImgViewLockdoor.setOnClickListener(this);
        mRightImgViewOpenLock.setOnClickListener(this);
        mImgViewMute = (ImageView) findViewById(R.id.preview_mute);
        mImgViewMute.setOnClickListener(this);
        mImgViewTakePhoto = (ImageView) findViewById(R.id.preview_take_photo);
        mImgViewTakePhoto.setOnClickListener(this);
        // Snapshot and record stay disabled until buffering ends, so neither can run before any
        // video arrives.
        mImgViewTakePhoto.setClickable(false);
        mImgViewStartStopRecord = (ImageView) findViewById(R.id.preview_start_stop_record);
        mImgViewStartStopRecord.setClickable(false);
        mImgViewStartStopRecord.setOnClickListener(this);
        mImgViewFullscreen = (ImageView) findViewById(R.id.preview_fullscreen);
        mImgViewFullscreen.setOnClickListener(this);
        mImgViewMuteLand = (ImageView) findViewById(R.id.preview_mute_land);
        mImgViewMuteLand.setOnClickListener(this);
        mImgViewTakePhotoLand = (ImageView) findViewById(R.id.preview_take_photo_land);
        mImgViewTakePhotoLand.setOnClickListener(this);
        mImgViewTakePhotoLand.setClickable(false);
        mImgViewStartStopRecordLand = (ImageView) findViewById(R.id.preview_start_stop_record_land);
        mImgViewStartStopRecordLand.setClickable(false);
        mImgViewStartStopRecordLand.setOnClickListener(this);
        mImgViewFullscreenLand = (ImageView) findViewById(R.id.preview_fullscreen_land);
        mImgViewFullscreenLand.setOnClickListener(this);

        // 300 ms fades; the fade-out hides the player-mode panel in MSG_HIDE_PLAYERMODE_VIEW.
        mFadeInAnimation = new FadeAnimation(0F, 1F);
        mFadeInAnimation.setDuration(300);
        mFadeOutAnimation = new FadeAnimation(1F, 0F);
        mFadeOutAnimation.setDuration(300);

        mProgressBarWrap = (LinearLayout) findViewById(R.id.db_upgrade_bar_wrap);
        mProgressBarDBDefault = (ProgressBar) findViewById(R.id.db_upgrade_bar_left);
        mProgressBarDB = (ProgressBar) findViewById(R.id.db_upgrade_bar_right);

        mRulerPreviewWrapper = (LinearLayout) findViewById(R.id.ruler_preview_wrapper);
        mRulerPreview = (Ruler) findViewById(R.id.ruler_preview);
        mRulerPreview.setRulerHandler(rulerHandler);

        // The ruler clock is set up except for doorbells of the module noSupportHistoryPlay
        // matches, which have no history view.
        if (!mCloudDeviceInfo.isDoorBell() || !noSupportHistoryPlay()) {
            messageHandler.sendEmptyMessageDelayed(MSG_CODE_UPDATE_TIME, 1000);
        }
        mTextViewDateCenter = (TextView) findViewById(R.id.dateCenter_preview);
        mImgBtnDateLeft = (ImageButton)findViewById(R.id.dateLeft_preview);
        mImgBtnDateRight = (ImageButton)findViewById(R.id.dateRight_preview);
        mDateNavigation = (RelativeLayout)findViewById(R.id.layout_calendar_navigation_preview);

        mImgBtnDateLeft.setOnClickListener(this);
        mImgBtnDateRight.setOnClickListener(this);
        // Date arrows stay off until a live response arrives, because moving the day sends a
        // history request tied to an open session.
        mImgBtnDateLeft.setEnabled(false);
        mImgBtnDateRight.setEnabled(false);
        mTextViewDateCenter.setText(getYearMonthDate());

        mLayoutRecording = (RelativeLayout)findViewById(R.id.preview_recording_wrapper);
        mImgRecordingAnim = (ImageView) findViewById(R.id.preview_img_recording);
        // Starts the recording indicator's frame animation at once; the wrapper layout controls
        // whether it shows.
        AnimationDrawable animationDrawable  = (AnimationDrawable) mImgRecordingAnim.getDrawable();
        animationDrawable.start();

        mDecibelCtlSpinner = (NiceSpinner) findViewById(R.id.preview_decibel_nice_spinner);
        // Five labels; the selected position becomes mDecibelLevel as-is.
        List<String> decibal = new LinkedList<>(Arrays.asList(" 最大音 ", " 较大音 ", " 中等音 ", " 较小音 ", " 最小音 "));
        mDecibelCtlSpinner.attachDataSource(decibal);
        mDecibelCtlSpinner.setBackgroundSelector();
        mDecibelCtlSpinner.setPopupWindowBackground();
        mDecibelCtlSpinner.setTextColor();
        mDecibelCtlSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    mDecibelLevel = 0;
                } else if (position == 1) {
                    mDecibelLevel = 1;
                } else if (position == 2) {
                    mDecibelLevel = 2;
                } else if (position == 3) {
                    mDecibelLevel = 3;
                } else if (position == 4) {
                    mDecibelLevel = 4;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Position 2 is the middle level and matches the initial mDecibelLevel.
        mDecibelCtlSpinner.setSelectedIndex(2);
        mDecibelCtlSpinner.setVisibility(View.GONE);

        mResolutionSpinner = (NiceSpinner) findViewById(R.id.preview_resolution_nice_spinner);
        // Panoramic-category devices hide the spinner; onFirstFrame and the live response also
        // skip showing it for them.
        if (mCloudDeviceInfo.getCat().equals("panocam")) mResolutionSpinner.setVisibility(View.GONE);
        List<String> resolution;
        // Three entries; what each position means depends on mIsSupport1080 (see the selection
        // listener).
        if (mCloudDeviceInfo.isPano()) {
            resolution = new LinkedList<>(Arrays.asList(" " + getString(R.string.superclear) + " ", " " + getString(R.string.high_definition) + " ", " " + getString(R.string.fluent) + " "));
        } else {
            resolution = new LinkedList<>(Arrays.asList(" 1080P ", " 720P ", " 480P "));
        }

        mResolutionSpinner.attachDataSource(resolution);
        // Index 1 is 720p in the three-entry list, which matches the 1280x720 that startLiving
        // asks for.
        mResolutionSpinner.setSelectedIndex(1);
        mResolutionSpinner.setBackgroundSelector();
        mResolutionSpinner.setPopupWindowBackground();
        mResolutionSpinner.setTextColor();
        mResolutionSpinner.setVisibility(View.GONE);
        mResolutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps a position to a size and asks the device to switch. With 1080 support, 0
                // gives 1920x1080, 1 gives 1280x720 and 2 gives 640x368; without it, 0 gives
                // 1280x720 and 1 gives 640x368. Panoramic devices show quality names instead of
                // pixel labels.
                String sTips = "";
                if (mIsSupport1080) {
                    if (position == 0) {
                        sTips = getString(R.string.resolution_1080P);
                        if (mCloudDeviceInfo.isPano()) sTips = getString(R.string.superclear);
                        CloudUtil.getInstance().switchReso(mDeviceID, 1920, 1080);
                    } else if (position == 1) {
                        sTips = getString(R.string.resolution_720P);
                        if (mCloudDeviceInfo.isPano()) sTips = getString(R.string.high_definition);
                        CloudUtil.getInstance().switchReso(mDeviceID, 1280, 720);
                    } else if (position == 2) {
                        sTips = getString(R.string.resolution_480P);
                        if (mCloudDeviceInfo.isPano()) sTips = getString(R.string.fluent);
                        CloudUtil.getInstance().switchReso(mDeviceID, 640, 368);
                    }
                } else {
                    if (position == 0) {
                        sTips = getString(R.string.resolution_720P);
                        if (mCloudDeviceInfo.isPano()) sTips = getString(R.string.high_definition);
                        CloudUtil.getInstance().switchReso(mDeviceID, 1280, 720);
                    } else if (position == 1) {
                        sTips = getString(R.string.resolution_480P);
                        if (mCloudDeviceInfo.isPano()) sTips = getString(R.string.fluent);
                        CloudUtil.getInstance().switchReso(mDeviceID, 640, 368);
                    }
                }

                // The toast shows the chosen label; the device's answer later arrives through
                // onVideoResolutionChanged.
                GlobalApplication.showToast(getString(R.string.resolution_switching, sTips));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mChronomterLive = (Chronometer) findViewById(R.id.preview_live_chronometer);

        mVoiceButton = (AudioRecorderButton) findViewById(R.id.recordButton);
        mVoiceButtonLand = (AudioRecorderButton) findViewById(R.id.recordButton_land);
        // Tap handler shared by the portrait and landscape voice buttons. On devices with
        // real-time voice it toggles a two-way audio stream; otherwise it only explains why not.
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until video is playing, because AudioAec needs the play id and
                // the running player.
                if (!mIsPlaying) return;
                boolean bApply = Utils.isAppliedPermission(PreviewActivity.this, Manifest.permission.RECORD_AUDIO);
                Log.d(TAG, "record_audio stream permission:" + bApply);
                if (bApply == false) {
                    requestRxPermissions(Manifest.permission.RECORD_AUDIO);
                } else {
                    // Turning the stream off releases AudioAec and gives audio focus back. Turning
                    // it on takes focus first and builds a new AudioAec each time.
                    if (mCloudDeviceInfo.isSupportRealtimeVoice()) {
                        if (mBoolVoiceStream) {
                            mVoiceButton.setImageResource(R.drawable.lock_record);
                            mVoiceButtonLand.setImageResource(R.drawable.lock_record);
                            mBoolVoiceStream = false;
                            mProgressBarWrap.setVisibility(View.INVISIBLE);
                            mAudioAec.stopRecorderAndPlayer();
                            mAudioAec.release();
                            muteAudioFocus(mContext, false);
                        } else {
                            muteAudioFocus(mContext, true);
                            mVoiceButton.setImageResource(R.drawable.voice_stream_lock);
                            mVoiceButtonLand.setImageResource(R.drawable.voice_stream_lock);
                            mBoolVoiceStream = true;
                            // The stream is bound to the current play id and player, so it must be
                            // started after the live response has set mPlayid.
                            mAudioAec = new AudioAec(mContext, messageHandler, mCloudDeviceInfo, mPlayid, mGLMediaPlayer);
                            mProgressBarWrap.setVisibility(View.VISIBLE);
                            mAudioAec.startRecorderAndPlayer(false);
                        }
                    } else {
                        //DoorBell & BatCam not supported
                        if (mCloudDeviceInfo.isBatCam() || mCloudDeviceInfo.isDoorBell())
                            GlobalApplication.showToast(R.string.msg_stream_fw_unsupport);
                    }
                }
            }
        };
        mVoiceButton.setOnClickListener(mOnClickListener);
        mVoiceButtonLand.setOnClickListener(mOnClickListener);
        // Push-to-talk by long press is only wired when the device is not in AP mode.
        if (mCloudDeviceInfo.apmode == false) {
            mVoiceButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press while the two-way stream runs is swallowed (returns true) so
                    // the two audio paths never overlap.
                    if (!mBoolVoiceStream) {
                        boolean bApply = Utils.isAppliedPermission(PreviewActivity.this, Manifest.permission.RECORD_AUDIO);
                        Log.d(TAG, "record_audio permission:" + bApply);
                        if (bApply == false) {
                            requestRxPermissions(Manifest.permission.RECORD_AUDIO);
                        } else {
                            mVoiceButton.reset();
                            mVoiceButton.changeState(AudioRecorderButton.STATE_RECORDING);
                            muteAudioFocus(mContext, true);
                        }
                    }
                    return true;
                }
            });
            mVoiceButtonLand.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!mBoolVoiceStream) {
                        boolean bApply = Utils.isAppliedPermission(PreviewActivity.this, Manifest.permission.RECORD_AUDIO);
                        Log.d(TAG, "record_audio permission:" + bApply);
                        if (bApply == false) {
                            requestRxPermissions(Manifest.permission.RECORD_AUDIO);
                        } else {
                            mVoiceButtonLand.reset();
                            mVoiceButtonLand.changeState(AudioRecorderButton.STATE_RECORDING);
                            muteAudioFocus(mContext, true);
                        }
                    }
                    return true;
                }
            });
        }
        // Runs when a push-to-talk clip ends. Failed or cancelled clips are deleted, too-short
        // ones are dropped, and the rest are queued and uploaded one at a time in recording order.
        AudioRecorderButton.OnRecordFinishListener mOnRecordFinishListener = new AudioRecorderButton.OnRecordFinishListener() {
            @Override
            public void onRecordFinish(float time, final String path, int flag) {
                muteAudioFocus(mContext, false);
                // Without a play id and bucket there is no session to send to, so the clip is
                // deleted and a failure toast shown.
                if (mPlayid == null || mBucket == null) {
                    GlobalApplication.showToast(R.string.voice_failed);
                    if (path != null) {
                        File file = new File(path);
                        file.delete();
                    }
                    return;
                }
                // A too-short clip is left on disk; only the failure and cancel paths delete the
                // file.
                if (flag == AudioRecorderButton.STATE_RECORD_TOO_SHORT) {
                    return;
                }
                if (path != null && path.length() != 0) {
                    File file = new File(path);
                    if (file.exists()) {
                        if (flag == AudioRecorderButton.STATE_WANT_TO_CANCEL) {
                            file.delete();
                            GlobalApplication.showToast(R.string.voice_back);
                        } else {
                            GlobalApplication.showToast(R.string.voice_sending);
                            // Queued at the head; the upload thread below waits until this path
                            // has moved to the tail.
                            synchronized (mVoiceArray) {
                                mVoiceArray.add(0, path);
                            }
                            // One thread per clip. Each polls every 100 ms until its clip is the
                            // oldest; putFile removes it from the tail when done, which frees the
                            // next clip.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // wait until this recording is the oldest one queued
                                    while (!isOldestVoice(path)) {
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Remote name is built from the hashed device id, the upload
                                    // second and randomVoice's six digits, which keeps two clips
                                    // in the same second apart.
                                    long timestamp = System.currentTimeMillis() / 1000;
                                    String name = "veyes/d1/" + CloudStorage.getDeviceIDHashValue(mDeviceID) + "/voice/" + timestamp + "_" + randomVoice() + ".amr";
                                    Log.d(TAG, "## putFile, url: " + name + ", file: " + path);
                                    putFile(name, path);
                                }
                            }).start();
                        }
                    }
                }
            }
        };

        mVoiceButton.setOnRecordFinishListener(mOnRecordFinishListener);
        mVoiceButtonLand.setOnRecordFinishListener(mOnRecordFinishListener);

        mP2PConnectionInfo = (TextView)findViewById(R.id.p2p_connection_info);
        if (APPChannelManager.gBDebugFlagSwitch) {
            mP2PConnectionInfo.setVisibility(View.VISIBLE);
        }

        // Applies the stored mute state to the icons and player before any video arrives.
        setStateOfMute();
        // After 15 s the bars fold away once (see MSG_HIDE_RULER_AUTO).
        messageHandler.sendEmptyMessageDelayed(MSG_HIDE_RULER_AUTO, 15000);
    }

    /**
     * Stores and applies the combined code: 3 for both, 2 for touch, 1 for motion. With both false
     * nothing changes, which the click handlers never allow, since they keep at least one
     * selected.
     */
    private void updateInteractiveMode(boolean touch, boolean motion) {
        if (touch && motion) {
            Config.instance().setPlayerInteractiveMode(3);
            mGLMediaPlayer.setInteractiveMode(3);
        } else if (touch) {
            Config.instance().setPlayerInteractiveMode(2);
            mGLMediaPlayer.setInteractiveMode(2);
        } else if (motion) {
            Config.instance().setPlayerInteractiveMode(1);
            mGLMediaPlayer.setInteractiveMode(1);
        }
    }

    /**
     * Changes the mode button's icon and label and saves the mode; 0 panorama, 2 crystal ball, 1
     * asteroid. Any other value only saves.
     */
    private void changeProjectionModeViews(int mode) {
        if (mode == 0) {
            mDisplayModeViews[0].changeView(R.drawable.panorama_normal,
                    R.drawable.panorama_selected, R.string.str_panorama);
        } else if (mode == 2) {
            mDisplayModeViews[0].changeView(R.drawable.fisheye_normal,
                    R.drawable.fisheye_selected, R.string.str_crystalball);
        } else if (mode == 1) {
            mDisplayModeViews[0].changeView(R.drawable.asteroid_normal,
                    R.drawable.asteroid_selected, R.string.str_asteroid);
        }
        Config.instance().setProjectionMode(mode);
    }

    /**
     * Becomes true at the end of buffering; until then most clicks, snapshots and voice are
     * refused.
     */
    private boolean mIsPlaying = false;
    /**
     * Main-thread handler for every posted code. Player callbacks, EventBus handlers and timers
     * post here, so all view changes and timeout logic run in one order.
     */
    protected Handler messageHandler = new Handler() {
        @RequiresApi(api = Build.VERSION_CODES.Q)
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Folds the top bar and, except for lock devices and doorbells without history,
                // the bottom ruler bar too.
                case MSG_HIDE_RULER_AUTO: {
                    mBarAnimationTop.startToggle();
                    if (!mCloudDeviceInfo.isDoorBell() || !noSupportHistoryPlay()) {
                        if (!mCloudDeviceInfo.isLock()) {
                            mBarAnimationBottom.startToggle();
                        }
                    }
                }
                break;

                // The live or playback request failed: clear the loading UI and tell the user. The
                // activity stays open, so the ruler can still be used.
                case MSG_CODE_GETURL_FAIL:
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mTipPrompt.setVisibility(View.GONE);
                    mTipBack.setVisibility(View.GONE);
                    GlobalApplication.sVEyesToast.show(R.string.could_not_create_playback);
                    break;

                // Busy device: closes the preview after the toast.
                case MSG_CODE_GETURL_BUSY:
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mTipPrompt.setVisibility(View.GONE);
                    mTipBack.setVisibility(View.GONE);
                    GlobalApplication.sVEyesToast.show(R.string.too_busy_create_playback);
                    finish();
                    break;

                case MSG_CODE_GETURL_KEEPCURRENT:
                    GlobalApplication.sVEyesToast.show(R.string.could_not_switch_playback);
                    break;

                // No permission: only a toast; the response handler has already returned without
                // starting the player.
                case MSG_CODE_GETURL_NOPERMISSION:
                    GlobalApplication.sVEyesToast.show("Tips: you have no permission to preview record." );
                    break;

                // obj holds the playback start in Unix seconds as a boxed long, set by
                // showLookbackTime.
                case MSG_CODE_START_PLAYBACK:
                    long timestamp = (long) msg.obj;
                    startPlayback(timestamp);
                    break;

                // Runs 500 ms after onPause unless onResume removes it first, so a short pause
                // does not drop the stream. The battery timers are removed here so they stop
                // polling.
                case MSG_ON_PAUSE:
                    messageHandler.removeMessages(MSG_ON_PAUSE);
                    messageHandler.removeMessages(MSG_GET_BATTERY);
                    messageHandler.removeMessages(MSG_LOW_BATTERY);

                    // Clearing the static marker lets the device-status handler close this screen
                    // when the device goes offline while not streaming.
                    sPreviewDevice = null;

                    // A forced stop tells the device to end the session and sets IDLE;
                    // FLAG_LIVE_NONE then makes onResume ask for live video again.
                    stopLiving(mPreviewStatus, "onPause", true);
                    updateLiveFlag(FLAG_LIVE_NONE);

                    if (mIsPlaying) {
                        if (mFromDoorBell)  mChronomterDoor.stop();
                        else mChronomterLive.stop();

                        if (mRecordStatus == RECORD_STATUS_STARTED) {
                            stopRecording();
                        }
                    }
                    break;

                // Points the ruler at the current time and resets the axis to today. The ruler is
                // shown unless the device is a lock or a doorbell without history.
                case MSG_CODE_UPDATE_TIME: {
                    int hour = DateTimeUtils.getHour(new Date());
                    int min = DateTimeUtils.getMinute(new Date());
                    mLastHour = hour;
                    mLastMinute = min;
                    mRulerPreview.scrollToTime(String.format("%02d:%02d", hour, min));

                    // Axis in seconds: today's midnight and 24 h later, used to filter
                    // MSG_STARTTIME times.
                    long cur = getDayBeginTimestamp();
                    mTimeaxisStart = cur;
                    mTimeaxisStop = mTimeaxisStart + 3600 * 24;

                    if ((mCloudDeviceInfo.isDoorBell() && noSupportHistoryPlay()) || mCloudDeviceInfo.isLock())
                        mRulerPreview.setVisibility(View.INVISIBLE);
                    else
                        mRulerPreview.setVisibility(View.VISIBLE);
                }
                break;

                // Fades out the mode panel only if it is visible, and drops any further queued
                // hide.
                case MSG_HIDE_PLAYERMODE_VIEW:
                    if (mPlayerModeView != null && mPlayerModeView.getVisibility() == View.VISIBLE) {
                        mFadeOutAnimation.start(mPlayerModeView);
                        mDisplayModeSwitcher.closePopup();
                    }
                    messageHandler.removeMessages(MSG_HIDE_PLAYERMODE_VIEW);
                    break;

                // Shows one blocking dialog whose OK closes the activity. The pending request
                // timeout is removed first, so the two dialogs never appear together.
                case MSG_WSSOCKET_ERROR: {
                    messageHandler.removeMessages(MSG_REQUEST_TIMEOUT);
                    if (mAlertDialogSocketErr != null && mAlertDialogSocketErr.isShowing()) {
                        return;
                    }

                    mProgressBar.setVisibility(View.INVISIBLE);
                    mTipPrompt.setVisibility(View.GONE);
                    mTipBack.setVisibility(View.GONE);

                    mAlertDialogSocketErr = new AlertDialog.Builder(
                            PreviewActivity.this,
                            AlertDialog.THEME_HOLO_DARK)
                            .setTitle(getString(R.string.app_name))
                            .setMessage(getString(R.string.error_network_not_available))
                            .setIcon(R.drawable.ic_launcher)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            PreviewActivity.this.finish();
                                        }
                                    }
                            )
                            .create();

                    // Skips show() once the activity is finishing, because a dialog cannot attach
                    // to a closing window.
                    if (!isFinishing()) {
                        mAlertDialogSocketErr.show();
                    }
                }
                break;

                // 30 s passed since startLiving with no prepared media or buffering end. Like the
                // socket error, it shows one dialog that closes the activity.
                case MSG_REQUEST_TIMEOUT: {
                    messageHandler.removeMessages(MSG_WSSOCKET_ERROR);

                    if (mAlertDialogTimeout != null && mAlertDialogTimeout.isShowing()) {
                        return;
                    }

                    mProgressBar.setVisibility(View.INVISIBLE);
                    mTipPrompt.setVisibility(View.GONE);
                    mTipBack.setVisibility(View.GONE);

                    mAlertDialogTimeout = new AlertDialog.Builder(
                            PreviewActivity.this,
                            AlertDialog.THEME_HOLO_DARK)
                            .setTitle(getString(R.string.app_name))
                            .setMessage(getString(R.string.request_live_timeout))
                            .setIcon(R.drawable.ic_launcher)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            PreviewActivity.this.finish();
                                        }
                                    }
                            )
                            .create();

                    if (!isFinishing()) {
                        mAlertDialogTimeout.show();
                    }
                }
                break;

                case MSG_STARTTIME: {
                    int hour = DateTimeUtils.getHour(new Date(1000L * msg.arg1));
                    int min = DateTimeUtils.getMinute(new Date(1000L * msg.arg1));

                    if (mPreviewStatus == PREVIEW_STATUS_PLAYBACK && msg.arg1 > mTimeaxisStart && msg.arg1 < mTimeaxisStop) {
                        mRulerPreview.scrollToTime(String.format("%02d:%02d", hour, min));
                        // arg1 is unix seconds of the frame being played. mLastActiveTime is the
                        // last history end plus 360 s, so this is true once playback passes the
                        // last known end. It then asks once for the shown day's history range again.
                        if (mLastActiveTime - (6 * 60) < msg.arg1 && mLastActiveTime != mHistoryRefreshFor) {
                            mHistoryRefreshFor = mLastActiveTime;
                            CloudUtil.getInstance().historyReq(mDeviceID, mTimeaxisStart, mTimeaxisStop);
                        }
                    }
                }
                break;

                // Reschedules itself every second; removing first keeps only one copy queued.
                case MSG_PROGRESS: {
                    messageHandler.removeMessages(MSG_PROGRESS);
                    messageHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 1000);
                }
                break;

                // Every 3 s adds 3 to mDurationLive and shows the download counter's growth since
                // the last tick divided by 3000. Example: 600000 more bytes shows "200KB/s".
                case MSG_ANALYSIS_RATE: {
                    mDurationLive = mDurationLive + 3;
                    messageHandler.sendEmptyMessageDelayed(MSG_ANALYSIS_RATE, 3 * 1000);
                    mTextRateAnalysis.setText((mDownloadFileSize - mLastPacketSize) / (3 * 1000) + "KB/s");
                    mLastPacketSize = mDownloadFileSize;
                }
                break;

                // Posted 2 s after the player reports buffering (or at once on start), so short
                // stalls never show the spinner. The request timeout is cancelled because data has
                // arrived.
                case MSG_BUFFERING_START: {
                    messageHandler.removeMessages(MSG_REQUEST_TIMEOUT);
                    mProgressBar.setVisibility(View.VISIBLE);
                    mTipPrompt.setText( getString(R.string.live_stream_buffering));
                    mTipPrompt.setVisibility(View.VISIBLE);
                }
                break;

                // First time only: shows the debug startup time, warns about mobile data, applies
                // mute and enables the controls. Every time: hides the loading UI and cancels a
                // pending buffering-start or timeout.
                case MSG_BUFFERING_END: {
                    if (!mIsAlreadyShowSpeed) {
                        if (APPChannelManager.gBDebugFlagSwitch && mLiveTriggerStart != 0) {
                            DecimalFormat decimalFormat = new DecimalFormat("0.000");
                            // Milliseconds since the trigger, in seconds to three places; 2345 ms
                            // shows "2.345s".
                            GlobalApplication.sVEyesToast.show(decimalFormat.format((float) (System.currentTimeMillis() - mLiveTriggerStart) / 1000F) + "s");
                        }
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                        boolean tipMobile = preferences.getBoolean("enable_mobile_tip", true);
                        // Only when the user has not turned the tip off and getNetType returns 2.
                        if (tipMobile && Utils.getNetType(mContext) == 2) {
                            GlobalApplication.showToast(R.string.tip_mobile_flow);
                        }
                        setStateOfMute();
                        mIsPlaying = true;
                        mImgViewTakePhoto.setClickable(true);
                        mImgViewTakePhotoLand.setClickable(true);
                        mImgViewStartStopRecord.setClickable(true);
                        mImgViewStartStopRecordLand.setClickable(true);

                        mInfraredIcon.setVisibility(View.VISIBLE);
                    }
                    mIsAlreadyShowSpeed = true;
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mTipPrompt.setVisibility(View.INVISIBLE);
                    mTipBack.setVisibility(View.INVISIBLE);
                    messageHandler.removeMessages(MSG_REQUEST_TIMEOUT);
                    messageHandler.removeMessages(MSG_BUFFERING_START);
                }
                break;

                // Hides the keyboard 300 ms after the lock password dialog closes; the delay lets
                // the dialog finish closing first.
                case MSG_HIDE_INPUT: {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(
                                mTvOpenLock.getWindowToken(), 0);
                    }
                }
                break;

                // Toggles the keyboard 300 ms after the lock password dialog appears so it can get
                // focus.
                case MSG_SHOW_INPUT: {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                break;

                // The request tip is only shown while the spinner is still up, so a late message
                // cannot cover playing video.
                case MSG_START_LIVE_TIP: {
                    if (mProgressBar.getVisibility() == View.VISIBLE) {
                        mTipPrompt.setText(R.string.request_live_command);
                        mTipPrompt.setVisibility(View.VISIBLE);
                        mTipBack.setVisibility(View.VISIBLE);
                    }
                }
                break;

                // Same as the live tip but with the message for a device waking from suspend.
                case MSG_START_LIVE_SUSPEND: {
                    if (mProgressBar.getVisibility() == View.VISIBLE) {
                        mTipPrompt.setText(R.string.request_live_from_suspend);
                        mTipPrompt.setVisibility(View.VISIBLE);
                        mTipBack.setVisibility(View.VISIBLE);
                    }
                }
                break;

                // For panoramic devices, a clip of 1000 ms or less is deleted and reported as too
                // short. The name is rebuilt with the same "Panolivestream-" pattern
                // startRecording uses.
                case MSG_STORELIVEING_PROMPT: {
                    if (mCloudDeviceInfo.isPano()) {
                        long mDurationRecord = mRecordEndTime - mRecordStartTime;
                        if (mDurationRecord <= 1000) {
                            GlobalApplication.showToast(R.string.msg_live_too_short);
                            File file = new File(Config.WELBERIA_CAMERA_PATH + "/Panolivestream-" + getHumanTime(mRecordStartTime) + ".mp4");
                            if (file.exists()) file.delete();
                            return;
                        }
                    }
                    GlobalApplication.showToast(R.string.msg_live_storaged);
                }
                break;

                // Runs 1 s after snapshot() so the file exists. Panoramic shots get a pano tag
                // with the image size; rotated devices have the JPEG rotated by mRotateDegree and
                // re-encoded at quality 100 over the same path.
                case MSG_STORESNAP_PROMPT:
                    if (mCloudDeviceInfo.isPano()) {
                        String filePath = (String) msg.obj;
                        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                        JpegInsertTag jpegInsertTag = new JpegInsertTag();
                        if (bitmap != null) {
                            jpegInsertTag.addPanoTag(filePath, bitmap.getWidth(), bitmap.getHeight());
                            bitmap.recycle();
                        }
                    }
                    if (mIsPortraitPre) {
                        String filePath = (String) msg.obj;
                        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                        if (bitmap != null) {
                            Bitmap retBitmap = BitmapUtil.adjustPhotoRotation(bitmap, mRotateDegree);
                            try {
                                BitmapUtil.compressAndGenImage(retBitmap, filePath, 100);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            bitmap.recycle();
                        }
                    }
                    GlobalApplication.showToast(R.string.msg_snap_storaged);
                    break;

                case MSG_EXIT_ACTIVITY:
                    finish();
                    break;

                // Shows a one-letter stream type: 1 gives "R", 2 gives "P", anything else "A".
                case MSG_UPDATE_STREAM_MODE:
                    int streamMode = msg.arg1;
                    String sMode = "A";
                    if (streamMode == 1) {
                        sMode = "R";
                    } else if (streamMode == 2) {
                        sMode = "P";
                    }
                    mTextStreamType.setText(sMode);
                    break;

                // Only the first error is handled. Code 403 gets a toast; others are only logged.
                case MSG_GET_MEDIA_ERROR:
                    if (mGotMediaErr)  break;
                    mGotMediaErr = true;
                    int errCode = msg.arg1;
                    if (errCode == 403) {
                        GlobalApplication.showToast( ": (  ERR CODE: " + errCode);
                        return;
                    } else {
                        Log.d(TAG, "Media Err code:" + errCode);
                    }
                    break;

                // Used after playback ends or the history runs out: stops any local recording,
                // then asks for live video again.
                case MSG_CODE_RETRY_LIVE: {
                    GlobalApplication.showToast(R.string.return_to_live);
                    if (mRecordStatus == RECORD_STATUS_STARTED) {
                        stopRecording();
                    }
                    startLiving();
                }
                break;

                // Polls the battery of devices that have one. When online it asks every 2 min;
                // when offline and not streaming it retries every second, with arg1 counting
                // attempts. Destroyed activities stop the loop.
                case MSG_GET_BATTERY:
                    messageHandler.removeMessages(MSG_GET_BATTERY);

                    if (!mCloudDeviceInfo.hasBattery()) {
                        Log.d(TAG, "## MSG_GET_BATTERY, break as no battery");
                        break;
                    }
                    if (isDestroyed()) {
                        Log.d(TAG, "## MSG_GET_BATTERY, break as activity destroyed");
                        break;
                    }

                    if (mCloudDeviceInfo.getStatus() == CloudDeviceInfo.DEVICE_STATUS_ONLINE) {
                        // Sends the last known percent (-1 after resume) with the request; the
                        // answer arrives as a "getbattery" relay event.
                        CloudUtil.getInstance().getBattery(mDeviceID, mBatteryPercent, true);
                        Log.d(TAG, "## MSG_GET_BATTERY, online, percent: " + mBatteryPercent);
                        messageHandler.sendEmptyMessageDelayed(MSG_GET_BATTERY, 2 * 60 * 1000);
                    } else {
                        if (mLiveFlag == FLAG_LIVE_NONE) {
                            Log.d(TAG, "## MSG_GET_BATTERY, offline: " + msg.arg1);
                            messageHandler.sendMessageDelayed(messageHandler.obtainMessage(MSG_GET_BATTERY, msg.arg1 + 1, 0), 1000);
                        }
                    }
                    break;

                // Only values from 1 to 99 show on both bars; anything else shows 0.
                case MSG_UPDATE_DECIBEL: {
                    if (msg.arg1 > 0 && msg.arg1 < 100) {
                        mProgressBarDBDefault.setProgress(msg.arg1);
                        mProgressBarDB.setProgress(msg.arg1);
                    } else {
                        mProgressBarDBDefault.setProgress(0);
                        mProgressBarDB.setProgress(0);
                    }
                }
                break;

                // Repeats the low-battery toast every minute while the battery icon still blinks;
                // clearing the animation ends the loop.
                case MSG_LOW_BATTERY:
                    if (mBatteryIcon.getAnimation() != null) {
                        GlobalApplication.showToast(R.string.msg_low_battery, PreviewActivity.class.getName(), 1);
                        messageHandler.sendEmptyMessageDelayed(MSG_LOW_BATTERY, 60 * 1000);
                    }
                    break;

                // Five seconds after a forced orientation, hands control back to the sensor so the
                // user can rotate again.
                case MSG_RESET_ORIENTATION_SENSOR:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Toggles full screen. The public overload first sets mIsFullScreen to the opposite of the new
     * orientation, so landscape leads to fullScreen and portrait to exitFullScreen.
     */
    private void onConfigurationChanged() {
        if (mIsFullScreen) {
            exitFullScreen();
        } else {
            fullScreen();
        }
    }

    /**
     * Hides the portrait bars. On a rotated device (mIsPortraitPre) that is all it does. Otherwise
     * it also hides system UI and shows the landscape controls, plus the pano or lock side bars.
     */
    private void fullScreen() {
        if (mIsPortraitPre) {
            mImgViewFullscreen.setImageResource(R.drawable.preview_exit_fullscreen);

            mViewVoiceOrLive.setVisibility(View.GONE);
            mViewTopBar.setVisibility(View.GONE);
            mRulerPreviewWrapper.setVisibility(View.GONE);
            mViewBottomCtl.setVisibility(View.GONE);
            mPreviewTopBar.setVisibility(View.INVISIBLE);
            mIsFullScreen = true;
        } else {
            mIsFullScreen = true;

            // XOR flips each flag for the API levels that have it; OR-ing with the old value below
            // leaves every flag set, whatever the start state.
            int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
            int newUiOptions = uiOptions;
            if (Build.VERSION.SDK_INT >= 14) {
                newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                if (Build.VERSION.SDK_INT >= 16) {
                    newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
                    if (Build.VERSION.SDK_INT >= 18) {
                        newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    }
                }
            }
            getWindow().getDecorView().setSystemUiVisibility(uiOptions | newUiOptions);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            mImgViewFullscreen.setImageResource(R.drawable.preview_exit_fullscreen);

            mViewVoiceOrLive.setVisibility(View.GONE);
            mViewTopBar.setVisibility(View.GONE);
            mRulerPreviewWrapper.setVisibility(View.GONE);
            mViewBottomCtl.setVisibility(View.GONE);
            mPreviewTopBar.setVisibility(View.INVISIBLE);
            mViewBottomCtlLand.setVisibility(View.VISIBLE);
            // Landscape pano layout starts with linkage visible, gyroscope and VR hidden;
            // onDoubleClick swaps them by split status.
            if (mCloudDeviceInfo.isPano()) {
                mViewRightCtlLand.setVisibility(View.VISIBLE);
                mImgLinkage.setVisibility(View.VISIBLE);
                mImgGyroscope.setVisibility(View.INVISIBLE);
                mImgVR.setVisibility(View.INVISIBLE);

                // Reapplies the stored gyroscope choice, because entering landscape rebuilds this
                // bar's state.
                if (mIsGyroscope) {
                    mGLMediaPlayer.registerSensor();
                    mImgGyroscope.setImageResource(R.drawable.gyro_state_on);
                } else {
                    mGLMediaPlayer.unregisterSensor();
                    mImgGyroscope.setImageResource(R.drawable.gyro);
                }

                // VR is always switched off on entering full screen, along with its icon.
                mGLMediaPlayer.setVR(false);
                mIsVR = false;
                mImgVR.setImageResource(R.drawable.vr);
            }

            if (mCloudDeviceInfo.isLock()) {
                mViewRightCtlLockLand.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Seconds of live stream counted in 3 s steps by MSG_ANALYSIS_RATE; stopLiving resets it.
     */
    private int mDurationLive = 0;
    /**
     * Shows the portrait bars again and hides the landscape ones and the system-UI flags. VR is
     * turned off on panoramic devices.
     */
    public void exitFullScreen() {
        mViewBottomCtl.setVisibility(View.VISIBLE);
        mViewBottomCtlLand.setVisibility(View.GONE);
        mViewRightCtlLand.setVisibility(View.GONE);
        mViewRightCtlLockLand.setVisibility(View.GONE);

        mViewTopBar.setVisibility(View.VISIBLE);
        mPreviewTopBar.setVisibility(View.VISIBLE);

        if (!mCloudDeviceInfo.isDoorBell() || !noSupportHistoryPlay()) {
            mCloudDeviceInfo.isLock();
        }

        mIsFullScreen = false;

        // XOR flips the flags fullScreen set, which clears them. This relies on fullScreen having
        // run first, since a flag that was clear would be set instead.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        if (Build.VERSION.SDK_INT >= 14) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= 16) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= 18) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mImgViewFullscreen.setImageResource(R.drawable.preview_to_fullscreen_lock);
        if (mCloudDeviceInfo.isPano()) {
            mGLMediaPlayer.setVR(false);
        }
    }

    /**
     * Back from full screen: rotated devices just restore the bars. Others force portrait, and
     * after 5 s the sensor takes over again, whose rotation then runs the configuration handler.
     */
    private void exitFullScreenOrientation() {
        if (mIsPortraitPre) {
            exitFullScreen();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            messageHandler.sendEmptyMessageDelayed(MSG_RESET_ORIENTATION_SENSOR, 5000);
        }
    }

    /**
     * Into full screen: rotated devices only hide bars; others force landscape and return to
     * sensor control after 5 s.
     */
    private void fullScreenOrientation() {
        if (mIsPortraitPre) {
            fullScreen();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            messageHandler.sendEmptyMessageDelayed(MSG_RESET_ORIENTATION_SENSOR, 5000);
        }
    }

    /**
     * Handles rotation without recreating the activity. Landscape leads to fullScreen and anything
     * else to exitFullScreen, through the private toggle.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIsFullScreen = false;
        } else {
            mIsFullScreen = true;
        }
        onConfigurationChanged();
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    /**
     * Back leaves the activity only in portrait with the bars visible; otherwise it first leaves
     * full screen.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "## onBackPressed");
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE && !mIsFullScreen) {
            super.onBackPressed();
        } else {
            exitFullScreenOrientation();
        }
    }

    /**
     * Reads the device and launch options from the intent. It needs mPpreferences set, because it
     * loads the stored rotation for this device id.
     */
    private void handleIntent(Intent intent) {
        mCloudDeviceInfo = (CloudDeviceInfo) intent.getSerializableExtra("CloudDeviceInfo");
        mSerialNum = mCloudDeviceInfo.getSerialnum();
        mDeviceID = mCloudDeviceInfo.getDeviceid();
        mDeviceNick = mCloudDeviceInfo.getDevicename();
        mLiveTriggerStart = intent.getLongExtra("LiveTriggerStart", 0);
        mFromDoorBell = intent.getBooleanExtra("doorbell", false);
        mFirstLive = intent.getBooleanExtra("livespeedup", false);
        // Keeps the current value (0) when nothing is stored for this device.
        mRotateDegree = mPpreferences.getInt(mDeviceID, mRotateDegree);

    }

    /**
     * In split view only linkage is offered; in a single view gyroscope and VR are offered
     * instead.
     */
    @Override
    public void onDoubleClick() {
        if (mGLMediaPlayer.getSplitStatus()) {
            mImgLinkage.setVisibility(View.VISIBLE);
            mImgGyroscope.setVisibility(View.INVISIBLE);
            mImgVR.setVisibility(View.INVISIBLE);
        } else {
            mImgLinkage.setVisibility(View.INVISIBLE);
            mImgGyroscope.setVisibility(View.VISIBLE);
            mImgVR.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cycles the projection 0, 1, 2 and back to 0 (panorama, asteroid, crystal ball). A stored
     * value other than 0 or 1 goes to 0.
     */
    private void onClickMode() {
        int projectionMode = Config.instance().getProjectionMode();
        int projectionModeNext = 0;
        if (projectionMode == 0) projectionModeNext = 1;
        else if (projectionMode == 1) projectionModeNext = 2;

        mGLMediaPlayer.onMode(projectionModeNext);
        changeProjectionModeViews(projectionModeNext);
    }

    /**
     * Routes view clicks. Before video plays, only the lock password dialog and back are served;
     * everything else needs mIsPlaying.
     */
    @Override
    public void onClick(View v) {
        // The password dialog is allowed before playing, so a lock can be opened even when video
        // has not loaded.
        if (!mIsPlaying) {
            if (v.getId() == R.id.preview_lock_open || v.getId() == R.id.preview_lock_land_open_gate) {
                final InputDialog dialog = new InputDialog(this);
                dialog.setPdInputListener(new InputDialog.PdInputListener() {
                    @Override
                    public void onPdInputListener(String PD) {
                        CloudUtil.getInstance().openLock(mDeviceID, PD);
                        dialog.dismiss();
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        messageHandler.sendEmptyMessageDelayed(MSG_HIDE_INPUT, 300);
                    }
                });
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        messageHandler.sendEmptyMessageDelayed(MSG_SHOW_INPUT, 300);
                    }
                });
                dialog.show();
            } else if (R.id.back_image_preview == v.getId()) finish();
            return;
        }

        Calendar cal = null;
        long timestamp;
        SimpleDateFormat formatter = null;
        Date date = null;

        boolean vrSelected = false;
        switch (v.getId()) {
            // Moves the shown day back one. mLastActiveTime becomes -1, so the showLookbackTime
            // call that follows stops any recording, shows "not yet" and sends no playback. The
            // axis is then reset to that day and its history requested.
            case R.id.dateLeft_preview:
                mLastActiveTime = -1;
                String mDateString = getSpecifiedDayBefore(mTextViewDateCenter.getText().toString());
                mTextViewDateCenter.setText(mDateString);
                showLookbackTime(mLastHour, mLastMinute, 0);

                // Parses the shown day in the default time zone; the axis start is its local
                // midnight in Unix seconds.
                formatter = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    date = formatter.parse(mDateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                cal = Calendar.getInstance();
                cal.setTime(date);
                timestamp = cal.getTimeInMillis() / 1000;
                mTimeaxisStart = timestamp;
                mTimeaxisStop = mTimeaxisStart + 3600 * 24;
                CloudUtil.getInstance().historyReq(mDeviceID, mTimeaxisStart, mTimeaxisStop);
                break;

            // Same as the left arrow, one day forward.
            case R.id.dateRight_preview:
                mLastActiveTime = -1;
                mDateString = getSpecifiedDayAfter(mTextViewDateCenter.getText().toString());
                mTextViewDateCenter.setText(mDateString);
                showLookbackTime(mLastHour, mLastMinute, 0);

                formatter = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    date = formatter.parse(mDateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                cal = Calendar.getInstance();
                cal.setTime(date);
                timestamp = cal.getTimeInMillis() / 1000;
                mTimeaxisStart = timestamp;
                mTimeaxisStop = mTimeaxisStart + 3600 * 24;
                CloudUtil.getInstance().historyReq(mDeviceID, mTimeaxisStart, mTimeaxisStop);
                break;

            // Shows the password dialog; the entered value goes to openLock and the result returns
            // as an "su-openlock" relay event.
            case R.id.preview_lock_open:
            case R.id.preview_lock_land_open_gate: {
                final InputDialog dialog = new InputDialog(this);
                dialog.setPdInputListener(new InputDialog.PdInputListener() {
                    @Override
                    public void onPdInputListener(String PD) {
                        CloudUtil.getInstance().openLock(mDeviceID, PD);
                        dialog.dismiss();
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        messageHandler.sendEmptyMessageDelayed(MSG_HIDE_INPUT, 300);
                    }
                });
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        messageHandler.sendEmptyMessageDelayed(MSG_SHOW_INPUT, 300);
                    }
                });
                dialog.show();
            }
            break;

            // The result returns as an "su-lockdoor" relay event.
            case R.id.preview_lock_door:
                CloudUtil.getInstance().lockDoor(mDeviceID);
                break;

            case R.id.preview_lock_hangup:
                finish();
                break;

            // A second tap stops; no tap does anything while neither state matches.
            case R.id.preview_start_stop_record:
            case R.id.preview_start_stop_record_land:
                if (mRecordStatus == RECORD_STATUS_NOT_START) {
                    startRecording();
                } else if (mRecordStatus == RECORD_STATUS_STARTED) {
                    stopRecording();
                }
                break;

            case R.id.displaymode_panorama: {
                onClickMode();
            }
            break;

            // Turning VR on also forces motion control on and enters full screen. Turning it off
            // leaves vrSelected false. Both ways, the player and Config get the new value.
            case R.id.displaymode_vr: {
                if (mDisplayModeViews[1].isSelected()) mDisplayModeViews[1].setSelect(false);
                else {
                    mDisplayModeViews[1].setSelect(true);
                    mInteractiveModeMotionView.setSelect(true);
                    updateInteractiveMode(mInteractiveModeTouchView.isSelected(), true);
                    if (!mIsFullScreen) fullScreen();
                    vrSelected = true;
                }
                mGLMediaPlayer.setVR(vrSelected);
                Config.instance().setVR(vrSelected);
            }
            break;

            // Refuses to turn touch off while motion is off too, so at least one interactive mode
            // stays on.
            case R.id.interactivemode_touch: {
                if (mInteractiveModeTouchView.isSelected() && !mInteractiveModeMotionView.isSelected()) {
                    return;
                }

                mInteractiveModeTouchView.setSelect(!mInteractiveModeTouchView.isSelected());
                updateInteractiveMode(mInteractiveModeTouchView.isSelected(), mInteractiveModeMotionView.isSelected());
            }
            break;

            // Same rule as touch: motion cannot be turned off while touch is off.
            case R.id.interactivemode_motion: {
                if (mInteractiveModeMotionView.isSelected() && !mInteractiveModeTouchView.isSelected()) {
                    return;
                }

                mInteractiveModeMotionView.setSelect(!mInteractiveModeMotionView.isSelected());
                updateInteractiveMode(mInteractiveModeTouchView.isSelected(), mInteractiveModeMotionView.isSelected());
            }
            break;

            case R.id.back_image_preview: {
                if (mIsFullScreen) exitFullScreenOrientation();
                else finish();
            }
            break;

            // Flips the stored "previewMute" and applies it to both icons and the player; commit
            // writes it at once, so setStateOfMute reads the new value.
            case R.id.preview_mute:
            case R.id.preview_mute_land: {
                SharedPreferences.Editor editor = mPpreferences.edit();
                if (Boolean.valueOf(mPpreferences.getBoolean("previewMute", false))) {
                    mImgViewMute.setImageResource(R.drawable.preview_unmute_lock);
                    mImgViewMuteLand.setImageResource(R.drawable.preview_unmute);
                    mGLMediaPlayer.mute(false);
                    editor.putBoolean("previewMute", false);
                } else {
                    mImgViewMute.setImageResource(R.drawable.preview_mute_lock);
                    mImgViewMuteLand.setImageResource(R.drawable.preview_mute);
                    mGLMediaPlayer.mute(true);
                    editor.putBoolean("previewMute", true);
                }
                editor.commit();
            }
            break;

            case R.id.preview_take_photo:
            case R.id.preview_take_photo_land: {
                if (mIsPlaying) takePhoto();
                else {
                    Log.d(TAG, "mediaplayer data is not ready, return");
                }
            }
            break;

            case R.id.preview_fullscreen:
            case R.id.preview_fullscreen_land: {
                if (mIsFullScreen) exitFullScreenOrientation();
                else fullScreenOrientation();
            }
            break;

            case R.id.hang_up:
                finish();
                break;

            // Ends the current (playback) session without a forced stop, restarts the chronometer,
            // asks for live video and stops any local recording.
            case R.id.preview_bar_live:
            case R.id.preview_bar_live_land:
                stopLiving(mPreviewStatus, "switch to live", false);
                GlobalApplication.sVEyesToast.show(R.string.return_to_live);
                startChronomterPreview();
                startLiving();
                if (mRecordStatus == RECORD_STATUS_STARTED) {
                    stopRecording();
                }
                break;

            // Toggles linked views for panoramic split view and updates its icon.
            case R.id.preview_pano_land_linkage: {
                if (mIsLinkage) {
                    mGLMediaPlayer.setLinkage(false);
                    mIsLinkage = false;
                    mImgLinkage.setImageResource(R.drawable.linkage);
                } else {
                    mGLMediaPlayer.setLinkage(true);
                    mIsLinkage = true;
                    mImgLinkage.setImageResource(R.drawable.linkage_state_on);
                }
            }
            break;

            // Registers or unregisters the motion sensor with the toggle; fullScreen reapplies the
            // choice on each landscape entry.
            case R.id.preview_pano_land_gyroscope: {
                if (mIsGyroscope) {
                    mGLMediaPlayer.unregisterSensor();
                    mIsGyroscope = false;
                    mImgGyroscope.setImageResource(R.drawable.gyro);
                } else {
                    mGLMediaPlayer.registerSensor();
                    mIsGyroscope = true;
                    mImgGyroscope.setImageResource(R.drawable.gyro_state_on);
                }
            }
            break;

            case R.id.preview_pano_land_vr: {
                if (mIsVR) {
                    mGLMediaPlayer.setVR(false);
                    mIsVR = false;
                    mImgVR.setImageResource(R.drawable.vr);
                } else {
                    mGLMediaPlayer.setVR(true);
                    mIsVR = true;
                    mImgVR.setImageResource(R.drawable.vr_state_on);
                }
            }
            break;

            // Sends 0 when switching from day mode and 255 from night mode, then flips the flag.
            case R.id.infrared_icon: {
                if (mIsInfraredDay) {
                    mInfraredIcon.setImageResource(R.drawable.infrared_day);
                    CloudUtil.getInstance().setIRThreshold(mDeviceID, 0, true);
                } else {
                    mInfraredIcon.setImageResource(R.drawable.infrared_night);
                    CloudUtil.getInstance().setIRThreshold(mDeviceID, 255, true);
                }
                mIsInfraredDay = !mIsInfraredDay;
            }
            break;

            default:
                break;
        }
    }

    /**
     * Sets the window and layout, then reads the intent, starts the player, builds views and
     * registers for events. The order matters: handleIntent needs the preferences, and initView
     * needs the player.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mContext = this;
        mPpreferences = PreferenceManager.getDefaultSharedPreferences(PreviewActivity.this);

        // Keeps the screen on, turns it on and shows over the lock screen, so an incoming doorbell
        // can open straight into video.
        int flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        flag |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        flag |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        flag |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;

        getWindow().addFlags(flag);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        setContentView(R.layout.activity_preview_pano);

        // Registered before the first live request, so its response event cannot be missed.
        EventBus.getDefault().register(this);

        handleIntent(getIntent());

        initGLMediaPlayer();

        initView();

        File parentPath = new File(Config.WELBERIA_CAMERA_PATH);
        if (!parentPath.exists()){
            parentPath.mkdirs();
        }

        // The rest of the setup only runs when the GL view is visible.
        if (!isGLMediaPlayer()) {
            return;
        }

        mPreviewTopBar.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mTipPrompt.setVisibility(View.VISIBLE);
        mTipBack.setVisibility(View.VISIBLE);

        mGLMediaPlayer.setVisibility(View.VISIBLE);

        // Doorbells without history lose the date bar and ruler; other devices keep the date bar
        // with the ruler hidden until MSG_CODE_UPDATE_TIME.
        if (mCloudDeviceInfo.isDoorBell() && noSupportHistoryPlay()) {
            mDateNavigation.setVisibility(View.GONE);
            mRulerPreview.setVisibility(View.INVISIBLE);
            mViewRulerOperation.setVisibility(View.GONE);
        } else {
            mDateNavigation.setVisibility(View.VISIBLE);
            mRulerPreview.setVisibility(View.INVISIBLE);
        }

        mHangUpView.setVisibility(View.GONE);
        mChronomterDoor.setVisibility(View.GONE);

        IntentFilter screenOffIntentFilter = new IntentFilter();
        screenOffIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, screenOffIntentFilter);

    }

    /**
     * True only for the one module string compared here; these doorbells get no history ruler or
     * date navigation.
     */
    private Boolean noSupportHistoryPlay() {
        return mCloudDeviceInfo.getModule().equals("VH820 M01");
    }

    /**
     * Releases timers, the static marker, the receiver, the EventBus registration and any voice
     * stream. Doorbells also send answer code 2 so the device knows the call ended.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "## onDestroy");
        messageHandler.removeMessages(MSG_PROGRESS);
        messageHandler.removeMessages(MSG_ANALYSIS_RATE);

        sPreviewDevice = null;

        if (mCloudDeviceInfo.isDoorBell()) {
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(PreviewActivity.this);
            String userId = preferences.getString("userid", "");
            CloudUtil.getInstance().answer(mCloudDeviceInfo.deviceid, userId, 2);
        }
        if (screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
        }
        EventBus.getDefault().unregister(this);

        // A running two-way stream is stopped and audio focus given back, the same way as the
        // voice button's off branch.
        if (mBoolVoiceStream) {
            mVoiceButton.setImageResource(R.drawable.lock_record);
            mVoiceButtonLand.setImageResource(R.drawable.lock_record);
            mBoolVoiceStream = false;
            mAudioAec.stopRecorderAndPlayer();
            mAudioAec.release();
            muteAudioFocus(mContext, false);
        }

    }

    private boolean isGLMediaPlayer() {
        return mGLMediaPlayer.getVisibility() == View.VISIBLE;
    }

    /**
     * Turns the shown day plus hour and minute into Unix seconds and schedules playback from there
     * after 2 s. Dragging the ruler again removes the pending message, so only the final position
     * plays. Any running recording stops first.
     */
    private void showLookbackTime(int hour, int min, int msec) {
        String date = mTextViewDateCenter.getText().toString() + " " + String.format("%02d:%02d:%02d", hour, min, msec);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date inputDate = null;
        try {
            inputDate = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long resultDateTimestamp = 0;
        if (inputDate != null) {
            resultDateTimestamp = inputDate.getTime() / 1000;
        }

        if (mRecordStatus == RECORD_STATUS_STARTED) stopRecording();

        // -1 means history has not arrived yet; 0 means the day has none, or the time is after the
        // last end plus 360 s, and that is reported as a playback failure.
        if (mLastActiveTime == -1) {
            GlobalApplication.showToast(R.string.not_get_playback_yet);
            return;
        } else if (mLastActiveTime == 0 || resultDateTimestamp > mLastActiveTime) {

            Log.d(TAG, "request playback time:" + date + ":" + resultDateTimestamp + " >? mLastActiveTime:" + mLastActiveTime);
            messageHandler.sendEmptyMessage(MSG_CODE_GETURL_FAIL);
            return;
        }

        // Example: 10:30 on the shown day becomes that day's local 10:30 in Unix seconds, sent 2 s
        // later.
        Message msg = new Message();
        msg.what = MSG_CODE_START_PLAYBACK;

        msg.obj = resultDateTimestamp;
        messageHandler.sendMessageDelayed(msg, 2000);
    }

    /**
     * Asks the device for live video. It needs the surface, serial and device id; otherwise it
     * logs and returns. It posts the tip for the device's status, sets FLAG_LIVE_LIVING and arms a
     * 30 s request timeout.
     */
    private void startLiving() {
        if (mSurface == null) {
            Log.e(TAG, "startLiving err: mSurface is null");
            return;
        }

        if (mSerialNum == null) {
            Log.e(TAG, "startLiving err: mSerialNum is null");
            return;
        }
        if (mDeviceID == null) {
            Log.e(TAG, "startLiving: mDeviceID is null");
            return;
        }

        if (mCloudDeviceInfo.getStatus() == CloudDeviceInfo.DEVICE_STATUS_ONLINE) {
            messageHandler.sendEmptyMessage(MSG_START_LIVE_TIP);
        } else if (mCloudDeviceInfo.getStatus() == CloudDeviceInfo.DEVICE_STATUS_SUSPEND) {
            messageHandler.sendEmptyMessage(MSG_START_LIVE_SUSPEND);
        }
        updateLiveFlag(FLAG_LIVE_LIVING);

        // The live request asks for 1280x720, which matches spinner index 1 set below.
        if (mFirstLive == false) {
            CloudUtil.getInstance().previewVideo(mDeviceID, 0L, 1280, 720);
        }
        mFirstLive = false;

        // Null during onCreate, since initGLMediaPlayer calls this before initView creates the
        // spinner.
        if (mResolutionSpinner != null) {
            mResolutionSpinner.setSelectedIndex(1);
        }

        // Cleared by buffering start or end, prepared media, stopLiving or the response error
        // paths; otherwise the timeout dialog appears.
        messageHandler.sendEmptyMessageDelayed(MSG_REQUEST_TIMEOUT, 30 * 1000);
    }

    /**
     * Asks for history starting 360 s before the chosen second. Example: 36000 requests from
     * 35640.
     */
    private void startPlayback(long startSeconds) {

        if (mSerialNum == null) {
            Log.e(TAG, "mSerialNum is null, error...");
            return;
        }
        if (mDeviceID == null) {
            Log.e(TAG, "mDeviceID is null, error...");
            return;
        }

        messageHandler.sendEmptyMessage(MSG_START_LIVE_TIP);
        Log.e(TAG, "Send start Live(Playback) command to device");

        updateLiveFlag(FLAG_LIVE_HISTORY);
        CloudUtil.getInstance().previewVideo(mDeviceID, startSeconds - 6 * 60);
    }

    /**
     * Saves the flag with commit so other screens reading "liveflag" see the change at once.
     */
    private void updateLiveFlag(int liveFlag) {
        Log.d(TAG, "updateLiveFlag " + mLiveFlag + " >> " + liveFlag);
        mLiveFlag = liveFlag;
        SharedPreferences.Editor editor = mPpreferences.edit();
        editor.putInt("liveflag", liveFlag);
        editor.commit();
    }

    @Override
    public void onRecorderDone() {
    }

    /**
     * Posts the mode to the handler so the label changes on the main thread.
     */
    @Override
    public void onStreamMode(int mode) {
        Message msg = messageHandler.obtainMessage(MSG_UPDATE_STREAM_MODE, mode, 0);
        messageHandler.sendMessage(msg);
    }

    /**
     * Syncs the spinner with the size the stream actually reports; errors from the spinner are
     * swallowed.
     */
    @Override
    public void onVideoResolutionChanged(int width, int height) {
        try {
            setCurrentReloIdx(width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inverse of the spinner listener. With 1080 support 1920x1080 gives 0, 1280x720 gives 1,
     * 640x368 gives 2; without it 1280x720 gives 0 and 640x368 gives 1. Unknown sizes fall back to
     * 720p's index.
     */
    private void setCurrentReloIdx(int width, int height) throws Exception {
        if (mIsSupport1080) {
            if (width == 1280 && height == 720) {
                mResolutionSpinner.setSelectedIndex(1);
            } else if (width == 1920 && height == 1080) {
                mResolutionSpinner.setSelectedIndex(0);
            } else if (width == 640 && height == 368) {
                mResolutionSpinner.setSelectedIndex(2);
            } else {
                mResolutionSpinner.setSelectedIndex(1);
            }
        } else {
            if (width == 1280 && height == 720) {
                mResolutionSpinner.setSelectedIndex(0);
            } else if (width == 640 && height == 368) {
                mResolutionSpinner.setSelectedIndex(1);
            } else {
                mResolutionSpinner.setSelectedIndex(0);
            }
        }
    }

    /**
     * A start is delayed 2 s so brief stalls stay hidden. An end enables capture at once, posts
     * MSG_BUFFERING_END (which removes the pending start) and marks video as playing.
     */
    @Override
    public void onBuffering(boolean isStart) {
        if (isStart) {
            messageHandler.sendEmptyMessageDelayed(MSG_BUFFERING_START, 2 * 1000);
        } else {
            mImgViewTakePhoto.setClickable(true);
            mImgViewStartStopRecord.setClickable(true);
            mImgViewTakePhotoLand.setClickable(true);
            mImgViewStartStopRecordLand.setClickable(true);
            messageHandler.sendEmptyMessage(MSG_BUFFERING_END);
            mIsPlaying = true;
            // Outside live mode (status not 0) the resolution spinner is hidden.
            if(mPreviewStatus != 0) mResolutionSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Adds each chunk to the running byte count read by the 3 s rate tick.
     */
    @Override
    public void onDownloadSize(int size) {
        mDownloadFileSize += size;
    }

    @Override
    public void onEndOfFile() {
        Log.d(TAG, "onEndOfFile");
    }

    /**
     * Redoes the snapshot sizing, then fades the placeholder out over 500 ms and keeps it clear.
     * It shows the resolution spinner for live non-panocam devices and starts the preview clock.
     */
    @Override
    public void onFirstFrame() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ViewGroup.LayoutParams params = mLastSnapImg.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (mIsPortraitPre) params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        else params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        mLastSnapImg.setLayoutParams(params);
        mLastSnapImg.setMaxWidth(dm.widthPixels);
        mLastSnapImg.setMaxHeight(dm.widthPixels);

        // fade out the last snapshot once video is shown
        AlphaAnimation fadeOut = new AlphaAnimation(1F, 0F);
        fadeOut.setFillAfter(true);
        fadeOut.setDuration(500);
        mLastSnapImg.startAnimation(fadeOut);

        if (mPreviewStatus == PREVIEW_STATUS_LIVE && !mCloudDeviceInfo.getCat().equals("panocam")) {
            mResolutionSpinner.setVisibility(View.VISIBLE);
        }
        // Later live responses restart the chronometer only after a first frame has arrived.
        mFirstFrameCalled = true;
        startChronomterPreview();
    }

    /**
     * When playback ends, status becomes IDLE and live video is requested 2 s later.
     */
    @Override
    public void onPlaybackComplete() {
        Log.d(TAG, "onPlaybackComplete");
        if (mPreviewStatus == PREVIEW_STATUS_PLAYBACK) {
            Log.d(TAG, "playback last over, auto return to live");
            mPreviewStatus = PREVIEW_STATUS_IDLE;
            messageHandler.sendEmptyMessageDelayed(MSG_CODE_RETRY_LIVE, 2000);
        }
    }

    /**
     * Prepared media counts as buffering end: cancels the request timeout and reapplies mute.
     */
    @Override
    public void onMediaPrepared() {
        messageHandler.removeMessages(MSG_REQUEST_TIMEOUT);
        messageHandler.sendEmptyMessage(MSG_BUFFERING_END);
        setStateOfMute();
    }

    @Override
    public void onMediaSeekComplete() {

    }

    /**
     * Posts the frame's Unix second in arg1; MSG_STARTTIME moves the ruler and may refresh
     * history.
     */
    @Override
    public void onStartUnixTime(int unixTime) {
        Log.d(TAG, "onStartUnixTime unixTime = " + unixTime);
        Message msg = messageHandler.obtainMessage(MSG_STARTTIME, unixTime, 0);
        messageHandler.sendMessage(msg);
    }

    /**
     * A tap on the video toggles bars. Doorbells without history only have the top bar; in
     * portrait the bottom ruler toggles too.
     */
    @Override
    public void onClick() {
        if (mCloudDeviceInfo.isDoorBell() && noSupportHistoryPlay()) {
            mBarAnimationTop.startToggle();
            return;
        }
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mBarAnimationTop.startToggle();
            mBarAnimationBottom.startToggle();
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mBarAnimationTop.startToggle();
        }
    }

    private ImageView mBatteryIcon;
    private ImageView mInfraredIcon;

    /**
     * Reads "previewMute" (default false) and applies it to both mute icons and, if created, the
     * player.
     */
    private void setStateOfMute() {
        Boolean bMuteable = mPpreferences.getBoolean("previewMute", false);
        if (bMuteable) {
            mImgViewMute.setImageResource(R.drawable.preview_mute_lock);
            mImgViewMuteLand.setImageResource(R.drawable.preview_mute);
            if (mGLMediaPlayer != null) {
                mGLMediaPlayer.mute(true);
            }
        } else {
            mImgViewMute.setImageResource(R.drawable.preview_unmute_lock);
            mImgViewMuteLand.setImageResource(R.drawable.preview_unmute);
            if (mGLMediaPlayer != null) {
                mGLMediaPlayer.mute(false);
            }
        }
    }

    /**
     * EventBus handler on the main thread for every cloud event type; each branch checks the
     * event's device id before acting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (event == null) return;
        // Live or playback response. It checks the surface and status, and needs the device id to
        // match. It then stops the old player, sets playback or live mode from "time", rebuilds
        // the UI and starts the player on the new play id.
        if (event.getType() == CloudEvent.GETDEVICEURL_TYPE) { // live response
            if (null == mSurface) {
                Log.w(TAG, "Surface has destroyed, discard this command");
                return;
            }

            JSONObject json = event.getJso();
            int status = json.optInt("status");
            if (status == CREATE_LIVE_STATUS_FAIL) {
                Log.w(TAG, "livestart failed. status CREATE_LIVE_STATUS_FAIL");
                mPreviewStatus = PREVIEW_STATUS_IDLE;
                messageHandler.sendEmptyMessage(MSG_CODE_GETURL_FAIL);
                return;
            } else if (status == CREATE_LIVE_STATUS_BUSY) {
                Log.w(TAG, "livestart failed. status CREATE_LIVE_STATUS_BUSY");
                mPreviewStatus = PREVIEW_STATUS_IDLE;
                messageHandler.sendEmptyMessage(MSG_CODE_GETURL_BUSY);
                return;
            } else if (status == CREATE_LIVE_STATUS_KEEPCURRENT) {
                Log.d(TAG, "livestart keep current live");
                messageHandler.sendEmptyMessage(MSG_CODE_GETURL_KEEPCURRENT);
            } else if (status == CREATE_LIVE_STATUS_NOPERMISSION) {
                Log.d(TAG, "livestart failed. status CREATE_LIVE_STATUS_NOPERMISSION");
                messageHandler.sendEmptyMessage(MSG_CODE_GETURL_NOPERMISSION);
                return;
            }

            // A response for another device is dropped, so a late answer from an earlier screen
            // cannot take over this one.
            String deviceId = json.optString("deviceid");
            if (!deviceId.equals(mDeviceID)) {
                Log.w(TAG, "livestart failed. want deviceid: " + mDeviceID + " got: " + deviceId);
                return;
            }

            if (deviceId.isEmpty()) {
                TextView unauthorizedTextView = (TextView) findViewById(R.id.ap_selftest_unauthorized);
                unauthorizedTextView.setVisibility(View.VISIBLE);
            }

            // "P2P" is shown in the debug label unless the response names a bucket.
            mBucketDebug = "P2P";
            mPlayid = json.optString("playid");
            mBucket = json.optString("bk");
            if(!mBucket.isEmpty()) {
                mBucketDebug = mBucket;
            }

            // Not forced, so the device session stays up; only the local player is stopped before
            // the new URL is played.
            stopLiving(mPreviewStatus, "enter live or switch to playback", false);

            // A first response, or one after a failure or completed playback, also loads today's
            // history so the ruler can be marked.
            if (mPreviewStatus == PREVIEW_STATUS_IDLE) {
                if (!mCloudDeviceInfo.isDoorBell() || !noSupportHistoryPlay()) {
                    mTextViewDateCenter.setText(getYearMonthDate());
                    CloudUtil.getInstance().historyReq(mDeviceID, getDayBeginTimestamp(), getDayBeginTimestamp() + 3600 * 24);
                }
            }

            mDownloadFileSize = 0;
            mLastPacketSize = 0;
            long playbackTimestamp = json.optLong("time");

            // A positive "time" means playback: recording and voice are hidden and the
            // return-to-live button shown. Otherwise it is live, device info is fetched for
            // non-panoramic devices, and the spinner is synced to the reported size (default
            // 1280x720).
            if (playbackTimestamp > 0) {
                mPreviewStatus = PREVIEW_STATUS_PLAYBACK;
                mRecordView.setVisibility(View.GONE);
                mVoiceButton.setVisibility(View.GONE);
                mVoiceButtonLand.setVisibility(View.GONE);
                mImgViewLive.setVisibility(View.VISIBLE);
                mImgViewLiveLand.setVisibility(View.VISIBLE);

                if (APPChannelManager.gBDebugFlagSwitch) {
                    mDebugTextView.setText("PlayBack");
                }
                mTextPreviewStatus.setText(R.string.playback);
                startChronomterPreview();
            } else {
                if (!mCloudDeviceInfo.isPano())CloudUtil.getInstance().getDeviceInfo(mDeviceID);
                mPreviewStatus = PREVIEW_STATUS_LIVE;
                mRecordView.setVisibility(View.VISIBLE);
                mVoiceButton.setVisibility(View.VISIBLE);
                mVoiceButtonLand.setVisibility(View.VISIBLE);

                mImgViewLive.setVisibility(View.GONE);
                mImgViewLiveLand.setVisibility(View.GONE);

                if (APPChannelManager.gBDebugFlagSwitch){
                    // The debug label trims known prefixes and suffixes from the bucket name.
                    String debugSrc = mBucketDebug.replace("share-", "");
                    debugSrc = debugSrc.replace("-vpai360-com", "");
                    debugSrc = debugSrc.replace("-veyes", "");
                    mBucketDebug = debugSrc;
                    mDebugTextView.setText(debugSrc);
                }

                mTextPreviewStatus.setText(R.string.livestream);
                int realResoW = json.optInt("w", 1280);
                int realResoH = json.optInt("h", 720);
                try {
                    setCurrentReloIdx(realResoW, realResoH);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mFirstFrameCalled) startChronomterPreview();
            }
            mChronomterPreview = mChronomterLive;
            mTextStreamType.setText(" ");

            startGLMediaPlayer();

            if (mPreviewStatus == PREVIEW_STATUS_PLAYBACK) {
                mResolutionSpinner.setVisibility(View.GONE);
            } else if (mPreviewStatus == PREVIEW_STATUS_LIVE) {
                mResolutionSpinner.setVisibility(View.VISIBLE);
            }
            mImgBtnDateLeft.setEnabled(true);
            mImgBtnDateRight.setEnabled(true);
            // Starts the battery poll; that case skips devices without a battery.
            messageHandler.sendEmptyMessage(MSG_GET_BATTERY);

            if (mAlertDialogTimeout != null && mAlertDialogTimeout.isShowing()) {
                mAlertDialogTimeout.dismiss();
            }
            mobileDataflowTip();
        } else if (event.getType() == CloudEvent.RELAY_TYPE) { // relayed device message
            JSONObject jsonObject = event.getJso();
            String peer = jsonObject.optString("peer");
            String msg = jsonObject.optString("msg");
            int startTime = jsonObject.optInt("starttime");
            int endTime = jsonObject.optInt("endtime");
            if (!peer.equals(mDeviceID) && !"@*".equals(peer)) {
                Log.e(TAG, "history relay not current peer is:" + peer + " expected mDeviceID:" + mDeviceID);
                return;
            }
            // History list of number pairs. "[]" clears the ruler and sets mLastActiveTime to 0.
            // Otherwise each pair gives a segment, and the last one's end plus 360 s becomes
            // mLastActiveTime.
            if (msg.equals("historylist")) {
                String list = jsonObject.optString("list");
                if (list.equals("[]")) {
                    removeArea();
                    mLastActiveTime = 0;
                    return;
                }
                activeList.clear();
                String TimeList = list.replace("[", "");
                TimeList = TimeList.replace("]", "");

                removeArea();
                String[] TimeStampArray = TimeList.split(",");
                // Reads pairs and ignores a trailing single value. Start is the first number and
                // end is the second plus the first. Example: "[1000,60,2000,30]" gives 1000–1060
                // and 2000–2030, and mLastActiveTime is 2390.
                for (int i = 0; i + 1 < TimeStampArray.length; i+=2) {
                    long startTimeStamp;
                    long duration;
                    long endTimeStamp;
                    try {
                        startTimeStamp = Long.parseLong(TimeStampArray[i]);
                        duration = Long.parseLong(TimeStampArray[i]);
                        endTimeStamp = Long.parseLong(TimeStampArray[i+1]) + duration;
                    } catch (NumberFormatException e) {
                        Log.w(TAG, "historylist entry ignored: " + e.getMessage());
                        continue;
                    }

                    ActiveInfo activeInfo = new ActiveInfo(startTimeStamp,endTimeStamp);
                    activeList.add(activeInfo);
                }
                if (activeList.isEmpty()) {
                    mLastActiveTime = 0;
                    return;
                }
                mLastActiveTime = activeList.get(activeList.size() - 1).endtime + (6 * 60);

                // Marks the ruler for the window the device reported in starttime and endtime.
                activeArea(activeList, startTime, endTime);
            } else if (msg.equals("voicesend")) {
                GlobalApplication.showToast(R.string.voice_sent);
            } else if (msg.equals("getbattery")) {

                if (!mCloudDeviceInfo.hasBattery()) {
                    return;
                }
                if (!jsonObject.optString("peer").equals(mCloudDeviceInfo.deviceid)) {
                    return;
                }

                int batteryLevel = jsonObject.optInt("battery");
                int level = jsonObject.optInt("level", -1);
                int powerState = jsonObject.optInt("state", 0);
                int percent = jsonObject.optInt("percent", -1);
                int progress = jsonObject.optInt("progress", 0);

                // level is turned to a percent in integer steps: 6 or 7 both give 3 * 100 / 4 =
                // 75.
                if (level != -1) mBatteryPercent = (level / 2) * 100 / 4;
                // State 1 shows the adapter icon and stops any blinking; the reminder loop then
                // ends by itself because the icon no longer animates.
                if (powerState == 1) {
                    mBatteryIcon.setImageResource(R.drawable.battery_adp);
                    mBatteryIcon.clearAnimation();
                } else {
                    if (percent <= 100 && percent >= 80)
                        mBatteryIcon.setImageResource(R.drawable.battery3);
                    else if (percent < 80 && percent >= 40)
                        mBatteryIcon.setImageResource(R.drawable.battery2);
                    else if (percent < 40 && percent >= 10)
                        mBatteryIcon.setImageResource(R.drawable.battery1);
                    else if (percent < 10 && (percent >= 0 || batteryLevel <= 3230))
                        mBatteryIcon.setImageResource(R.drawable.battery0);

                    // Low means an unknown percent (-1) with "battery" at or below 3230, or a
                    // percent from 0 to 10. Only one reminder loop is started.
                    if (percent == -1 && batteryLevel <= 3230 || percent >= 0 && percent <= 10) {
                        mBatteryIcon.startAnimation(mAlphaAnimation);
                        if (!messageHandler.hasMessages(MSG_LOW_BATTERY)) {
                            messageHandler.sendEmptyMessage(MSG_LOW_BATTERY);
                        }
                    } else {
                        mBatteryIcon.clearAnimation();
                        messageHandler.removeMessages(MSG_LOW_BATTERY);
                    }
                }
                mBatteryIcon.setVisibility(View.VISIBLE);
            } else if (msg.equals("deviceupgradestatus")) {
                if (!jsonObject.optString("peer").equals(mCloudDeviceInfo.deviceid)) {
                    return;
                }
                int upgradeProgress = jsonObject.optInt("progress", 0);
                if (upgradeProgress > 0 && upgradeProgress < 100) {
                    finish();
                }
            } else if (msg.equals("su-openlock")) {
                if (!jsonObject.optString("peer").equals(mCloudDeviceInfo.deviceid)) {
                    return;
                }
                int ret = jsonObject.optInt("result", 0);
                switch (ret) {
                    case -3:
                        new AlertDialog.Builder(PreviewActivity.this, AlertDialog.THEME_HOLO_DARK)
                                .setTitle(getString(R.string.app_name))
                                .setMessage(getString(R.string.open_lock_ret3))
                                .setIcon(R.drawable.ic_launcher)
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }
                                ).create().show();
                        break;
                    case -2:
                        new AlertDialog.Builder(PreviewActivity.this, AlertDialog.THEME_HOLO_DARK)
                                .setTitle(getString(R.string.app_name))
                                .setMessage(getString(R.string.open_lock_ret2))
                                .setIcon(R.drawable.ic_launcher)
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }
                                ).create().show();
                        break;
                    case -1:
                    case 2:
                        new AlertDialog.Builder(PreviewActivity.this, AlertDialog.THEME_HOLO_DARK)
                                .setTitle(getString(R.string.app_name))
                                .setMessage(getString(R.string.open_lock_ret1))
                                .setIcon(R.drawable.ic_launcher)
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }
                                ).create().show();
                        break;
                    case 0:
                        new AlertDialog.Builder(PreviewActivity.this, AlertDialog.THEME_HOLO_DARK)
                                .setTitle(getString(R.string.app_name))
                                .setMessage(getString(R.string.open_lock_ret0))
                                .setIcon(R.drawable.ic_launcher)
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }
                                ).create().show();
                        break;
                    case 6:
                        new AlertDialog.Builder(PreviewActivity.this, AlertDialog.THEME_HOLO_DARK)
                                .setTitle(getString(R.string.app_name))
                                .setMessage(getString(R.string.open_lock_ret6))
                                .setIcon(R.drawable.ic_launcher)
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }
                                ).create().show();
                        break;
                    default:
                        new AlertDialog.Builder(PreviewActivity.this, AlertDialog.THEME_HOLO_DARK)
                                .setTitle(getString(R.string.app_name))
                                .setMessage(getString(R.string.fretcode_err_code_x, ret))
                                .setIcon(R.drawable.ic_launcher)
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }
                                ).create().show();
                        break;
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
            } else if (msg.equals("su-lockdoor")) {
                int ret = jsonObject.optInt("result", 0);
                if (ret == 0) {
                    new AlertDialog.Builder(PreviewActivity.this, AlertDialog.THEME_HOLO_DARK)
                            .setTitle(getString(R.string.app_name))
                            .setMessage(getString(R.string.lock_door_ok))
                            .setIcon(R.drawable.ic_launcher)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }
                            ).create().show();
                } else {
                    new AlertDialog.Builder(PreviewActivity.this, AlertDialog.THEME_HOLO_DARK)
                            .setTitle(getString(R.string.app_name))
                            .setMessage(getString(R.string.lock_door_fail))
                            .setIcon(R.drawable.ic_launcher)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }
                            ).create().show();
                }
            } else if (msg.equals("getdevinfo")) {
                int sensorRes = jsonObject.optInt("sensorres");
                int sensorRot = jsonObject.optInt("sensorrot");
                int autoLock = jsonObject.optInt("autolock");

                Log.d(TAG, "getdeviceinfo : sensorres : " + sensorRes + " , sensorrot : " + sensorRot + " , autolock : " + autoLock);
                if (mCloudDeviceInfo.isLock()) {
                    if (autoLock != 1) {
                        mImgViewLockdoor.setClickable(false);
                        mImgViewLockdoor.setImageResource(R.drawable.lock_door_ing);
                    }
                }

                if (!mCloudDeviceInfo.isPano()) {
                    // 1088 counts as 1080 support. 720, or any other size on a lock, gives the
                    // two-entry spinner; every other size keeps 1080 support.
                    if (sensorRes == 1088) {
                        mIsSupport1080 = true;
                    } else if (sensorRes == 720) {
                        mIsSupport1080 = false;

                        List<String> resolution = new LinkedList<>(Arrays.asList(" 720P ", " 480P "));
                        mResolutionSpinner.attachDataSource(resolution);
                    } else if (mCloudDeviceInfo.isLock()) {
                        mIsSupport1080 = false;

                        List<String> resolution = new LinkedList<>(Arrays.asList(" 720P ", " 480P "));
                        mResolutionSpinner.attachDataSource(resolution);
                    } else {
                        mIsSupport1080 = true;
                    }

                    // 90, 180 and 270 map to player rotations of 90, 180 and -90. The rotation is
                    // applied only if the view was not already rotated, and is saved under the
                    // device id for handleIntent next time.
                    if (sensorRot != 0) {
                        SharedPreferences.Editor editor = mPpreferences.edit();
                        switch (sensorRot) {
                            case 90: {
                                if (!mIsPortraitPre){
                                    mGLMediaPlayer.setPlayerRotate(90);
                                }
                                mIsPortraitPre = true;
                                mRotateDegree = 90;
                            }
                            break;
                            case 180: {
                                if (!mIsPortraitPre) {
                                    mGLMediaPlayer.setPlayerRotate(180);
                                }
                                mIsPortraitPre = true;
                                mRotateDegree = 180;
                            }
                            break;
                            case 270: {
                                if (!mIsPortraitPre) {
                                    mGLMediaPlayer.setPlayerRotate(-90);
                                }
                                mIsPortraitPre = true;
                                mRotateDegree = -90;
                            }
                            break;
                        }
                        editor.putInt(mCloudDeviceInfo.deviceid, mRotateDegree);
                        editor.commit();
                    } else if (mIsPortraitPre) {
                        SharedPreferences.Editor editor = mPpreferences.edit();
                        editor.putInt(mCloudDeviceInfo.deviceid, 0);
                        editor.commit();
                        mRotateDegree = 0;
                        mGLMediaPlayer.setPlayerRotate(0);
                        mIsPortraitPre = false;
                    } else {
                        mIsPortraitPre = false;
                    }
                }
            }
        } else if (event.getType() == CloudEvent.DISCONNETED_TYPE) { // network error
            GlobalApplication.showToast(R.string.network_error);
            messageHandler.sendEmptyMessageDelayed(MSG_WSSOCKET_ERROR, 1000);
        } else if (event.getType() == CloudEvent.CONNETED_TYPE) { // network connected
            if (mAlertDialogSocketErr != null && mAlertDialogSocketErr.isShowing()) {
                mAlertDialogSocketErr.dismiss();
            }
        } else if (event.getType() == CloudEvent.BONDREQ_TYPE) { // device bond changed
            int type = event.getJso().optInt("bondtype");
            if (CloudUtil.BOND_TYPE_DETACH == type) {
                finish();
            }
        } else if (event.getType() == CloudEvent.GETDEVICESTATUS_TYPE) { // device list
            List<CloudDeviceInfo> deviceInfoList = event.getDeviceList();

            for (CloudDeviceInfo info : deviceInfoList) {
                if (info.deviceid.equals(mCloudDeviceInfo.deviceid)) {
                    Log.d(TAG, "## GETDEVICELIST, mLiveFlag: " + mLiveFlag + ", update device:" + info);
                    int devStatus = info.status;
                    mCloudDeviceInfo.status = devStatus;
                    boolean abnormal = (devStatus == CloudDeviceInfo.DEVICE_STATUS_OFFLINE || devStatus == CloudDeviceInfo.DEVICE_STATUS_SUSPEND);

                    // sPreviewDevice is null only between MSG_ON_PAUSE and the next onResume, so
                    // this path only closes a paused preview.
                    if (sPreviewDevice == null && devStatus == CloudDeviceInfo.DEVICE_STATUS_OFFLINE && mLiveFlag == FLAG_LIVE_NONE) {
                        GlobalApplication.showToast(R.string.alert_device_offline, getClass().getName());
                        finish();
                        return;
                    }
                    if (devStatus == CloudDeviceInfo.DEVICE_STATUS_UPGRADING || devStatus == CloudDeviceInfo.DEVICE_STATUS_UPGRADE_PREPARING) {
                        GlobalApplication.showToast(R.string.msg_preview_status_upgrade, true);
                        finish();
                        return;
                    }

                    if (CloudDeviceInfo.DEVICE_STATUS_ONLINE == devStatus) {
                        mTipPrompt.setText(getString(R.string.establish_live_channel));
                    }

                    if (mLiveBreakDialog != null) {
                        mLiveBreakDialog.dismiss();
                    }

                    if (mRecordStatus == RECORD_STATUS_STARTED) {
                        stopRecording();
                    }

                    CustomDialog.Builder builder = new CustomDialog.Builder(this);

                    // An online non-panoramic device gets no dialog. An online panoramic one is
                    // treated as offline and shown the leave dialog.
                    if (abnormal) {
                        builder.setMessage(getString(devStatus == CloudDeviceInfo.DEVICE_STATUS_SUSPEND ? R.string.msg_preview_status_suspend : R.string.msg_preview_status_suspend_offline));
                    } else {
                        if (!mCloudDeviceInfo.isPano()) {
                            return;
                        }
                        builder.setMessage(getString(R.string.msg_preview_status_suspend_offline));
                        devStatus = CloudDeviceInfo.DEVICE_STATUS_OFFLINE;
                    }

                    builder.setTitle(R.string.quit_title);

                    if (devStatus == CloudDeviceInfo.DEVICE_STATUS_SUSPEND) {
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                SharedPreferences preferences = PreferenceManager
                                        .getDefaultSharedPreferences(PreviewActivity.this);
                                String userId = preferences.getString("userid", "");
                                CloudUtil.getInstance().wakeup(mDeviceID, userId, 10);
                                mProgressBar.setVisibility(View.VISIBLE);
                                startLiving();
                            }
                        });
                        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                PreviewActivity.this.finish();
                            }
                        });
                    } else if (devStatus == CloudDeviceInfo.DEVICE_STATUS_OFFLINE) {
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                PreviewActivity.this.finish();
                            }
                        });
                    }

                    builder.setCancelable(false);

                    mLiveBreakDialog = builder.create();
                    mLiveBreakDialog.show();
                    Log.d(TAG, "## GETDEVICELIST, show Dialog as status:" + devStatus + ", device: " + mCloudDeviceInfo);
                }
            }
        } else if (event.getType() == CloudEvent.GETBONDLIST_TYPE) { // active device list
            if (event.apmode) {
                CloudDeviceInfo deviceInfo = event.getDeviceList().get(0);
                CloudDeviceInfo.updateDeviceList(mDataDeviceList, deviceInfo);
            } else {
                mDataDeviceList.clear();
                mDataDeviceList.addAll(event.getDeviceList());
            }
            ArrayList<String> ids = new ArrayList<>();
            for (CloudDeviceInfo info : mDataDeviceList) {
                ids.add(info.getDeviceid());
            }

            if (!ids.contains(mCloudDeviceInfo.deviceid)) {
                Log.d(TAG, "live device is not exist, exit now!");
                finish();
                return;
            }

        } else if (event.getType() == CloudEvent.PLAYBACK_LASTOVER_TYPE) { // playback over
            JSONObject jsonObject = event.getJso();
            long lastPackageTimeStamp = jsonObject.optLong("time");

            if (lastPackageTimeStamp > 0 && mPreviewStatus == PREVIEW_STATUS_PLAYBACK) {
                Log.d(TAG, "playback last over, auto return to live");
                GlobalApplication.showToast(R.string.return_to_live);
                messageHandler.sendEmptyMessageDelayed(MSG_CODE_RETRY_LIVE, 2000);
            }
        } else if (event.getType() == CloudEvent.UPDATEDEVICE_TYPE) { // device info changed
            JSONObject jsonObject = event.getJso();
            String newName = jsonObject.optString("nick");
            mTitleNick.setText(newName);
            mCloudDeviceInfo.setDevicename(newName);
        } else if (event.getType() == CloudEvent.DEVICE_P2P_STAT) { // p2p connected
            STCPServerConn.P2PInfo peerStatus = CloudUtil.getInstance().getPeerInfo();
            STCPServerConn.P2PInfo localStatus = CloudUtil.getInstance().getLocalInfo();

            if (peerStatus == null || localStatus == null)
                return;

            String connInfo = "Local:" + localStatus.addr + "," + STCPServerConn.P2PInfo.getNatTypeString(localStatus.nattype) + "<-->Peer:"
                    + peerStatus.addr + "," + STCPServerConn.P2PInfo.getNatTypeString(peerStatus.nattype);

            Log.d(TAG, "p2pstat info: " + connInfo);

            mP2PConnectionInfo.setText(connInfo);
        } else if (event.getType() == CloudEvent.P2P_START) { // p2p connecting
            JSONObject jsonObject = event.getJso();
            String remoteAddrB64 = jsonObject.optString("useraddrb64");
            String peerAddrB64 = jsonObject.optString("deviceaddrb64");
            int remoteNatType = jsonObject.optInt("userntype");
            int peerNatType = jsonObject.optInt("devicentype");

            String connInfo;

            // decode
            String remoteAddr = null;
            String peerAddr = null;
            try {
                byte[] remoteAddrBuf = Base64.decode( remoteAddrB64.getBytes());
                remoteAddr = new String( remoteAddrBuf);

                byte[] peerAddrBuf = Base64.decode( peerAddrB64.getBytes());
                peerAddr = new String(peerAddrBuf);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // fall back to the encoded form when decoding failed
            if (null != remoteAddr) {
                connInfo = "Our:" + remoteAddr + "," + STCPServerConn.P2PInfo.getNatTypeString(remoteNatType) + "<-->Peer:";
            } else {
                connInfo = "Our:" + remoteAddrB64 + "," + STCPServerConn.P2PInfo.getNatTypeString(remoteNatType) + "<-->Peer:";
            }
            if (null != peerAddr) {
                connInfo += peerAddr + "," + STCPServerConn.P2PInfo.getNatTypeString(peerNatType);
            } else {
                connInfo += peerAddrB64 + "," + STCPServerConn.P2PInfo.getNatTypeString(peerNatType);
            }

            Log.d(TAG, "p2pstart info: " + connInfo);

            mP2PConnectionInfo.setText(connInfo);
        } else if (event.getType() == CloudEvent.DUPLICATE_LOGIN_TYPE) { // duplicate login
            Log.d(TAG, "Account duplicate login, exit live!");
            finish();
        }
    }

    /**
     * Segments parsed from the last history list in Unix seconds, passed to activeArea.
     */
    private ArrayList<ActiveInfo> activeList = new ArrayList<>();

    /**
     * One recorded segment: start and end in Unix seconds.
     */
    class ActiveInfo{
        public long starttime;
        public long endtime;
        public ActiveInfo(long start, long end){
            starttime = start;
            endtime = end;
        }
    }

    /**
     * Ruler callbacks: a settled position asks for playback there, and a new touch cancels any
     * pending playback start.
     */
    private RulerHandler rulerHandler = new RulerHandler(){

        @Override
        public void markScrollto(int hour, int min, float scale) {
            mLastHour = hour;
            mLastMinute = min * 6 + (int)(scale * 6);
            showLookbackTime(mLastHour, mLastMinute, 0);
        }

        @Override
        public void markTouchScroll() {
            messageHandler.removeMessages(MSG_CODE_START_PLAYBACK);
        }

        @Override
        public void leftRegion(boolean jumpDate) {

        }

        @Override
        public void rightRegion(boolean jumpDate) {

        }
    };

    // marks each 6-minute slot of the day that contains recorded history
    private void activeArea(final ArrayList<ActiveInfo>  activeList, long startTime, long endTime){
        Map<Integer, Integer> mMapIntHour = new HashMap<Integer, Integer>();
        for (int j = 0; j < (24 * 10); j++) {
            for (int i = 0; i < activeList.size(); i++) {
                // Example: a segment from startTime+700 to startTime+2000 marks slot 1 (start).
                // Its end is past slot 1, so (2000-720)/360 = 3 more slots (2, 3, 4) are marked,
                // and slot 5 matches on its end.
                if ((activeList.get(i).starttime >= (startTime + j * 60 * 6)  && activeList.get(i).starttime < ((j + 1) * 60 * 6 + startTime))
                        || (activeList.get(i).endtime > (startTime + j * 60 * 6) && activeList.get(i).endtime <= ((j + 1) * 60 * 6 + startTime))) {
                    mMapIntHour.put(j, 1);
                    if (activeList.get(i).endtime > ((j + 1) * 60 * 6 + startTime)) {
                        long slots = (activeList.get(i).endtime - ( (j + 1) * 60 * 6 + startTime)) / (6 * 60);
                        // Stops at slot 239, so a segment running past the day never writes
                        // outside the 240 slots.
                        for (int l = 0; l < slots && j + l + 1 < (24 * 10); l++) {
                            mMapIntHour.put(j + l + 1 , 1);
                        }
                    }
                } else if (mMapIntHour.get(j) == null || mMapIntHour.get(j) != 1) {
                    mMapIntHour.put(j, 0);
                }
            }
        }
        mRulerPreview.setUnit(mMapIntHour);
    }

    /**
     * Parses "yyyy-MM-dd" and subtracts a day. The lenient Calendar turns day 0 into the previous
     * month's last day.
     */
    private String getSpecifiedDayBefore(String specifiedDay) {
        Calendar c = Calendar.getInstance();
        Date date = null;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd").parse(specifiedDay);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.setTime(date);
        int day = c.get(Calendar.DATE);
        c.set(Calendar.DATE, day - 1);

        String dayBefore = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        return dayBefore;
    }

    /**
     * Adds a day; going past a month's last day rolls into the next month.
     */
    private String getSpecifiedDayAfter(String specifiedDay) {
        Calendar c = Calendar.getInstance();
        Date date = null;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd").parse(specifiedDay);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.setTime(date);
        int day = c.get(Calendar.DATE);
        c.set(Calendar.DATE, day + 1);

        String dayAfter = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        return dayAfter;
    }

    /**
     * Today's date in the default time zone as "yyyy-MM-dd", the format the date arrows parse.
     */
    private String getYearMonthDate(){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        String time =  formatter.format(curDate);
        return time;
    }

    /**
     * Reads a chronometer as seconds: "01:02:03" (8 chars) gives 3723, "05:30" (5 chars) gives
     * 330, any other length gives 0.
     */
    private int getChronometerSeconds(Chronometer chronometer) {
        String textHMS = chronometer.getText().toString();
        String[] textArray;
        int seconds;
        if (textHMS.length() == 8) {
            textArray = textHMS.split(":");
            int hour  = Integer.parseInt(textArray[0]) * 3600;
            int min  = Integer.parseInt(textArray[1]) * 60;
            seconds  = Integer.parseInt(textArray[2]);
            seconds += hour + min;
        } else if (textHMS.length() == 5){
            textArray = textHMS.split(":");
            int min  = Integer.parseInt(textArray[0]) * 60;
            seconds  = Integer.parseInt(textArray[1]);
            seconds += min;
        } else {
            seconds = 0;
        }

        return seconds;
    }

    /**
     * Subtracts hours, minutes and seconds from now, and the division drops the leftover
     * milliseconds. Example: 14:30:15.250 becomes 00:00:00.250 and then that midnight in whole
     * seconds.
     */
    private long getDayBeginTimestamp() {
        Date cur = new Date();
        GregorianCalendar gcDate = new GregorianCalendar();
        gcDate.setTime(cur);
        long startTimestamp = (new Date(cur.getTime() - gcDate.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000
                - gcDate.get(Calendar.MINUTE) * 60 * 1000
                - gcDate.get(Calendar.SECOND) * 1000)).getTime();
        return startTimestamp / 1000;
    }

    /**
     * Local time as "yyyyMMddHHmmss" for recording names; MSG_STORELIVEING_PROMPT rebuilds the
     * same string to find the file.
     */
    private String getHumanTime(long miltime) {
        SimpleDateFormat humSdf= new SimpleDateFormat("yyyyMMddHHmmss");
        return humSdf.format(new Date(miltime));
    }

    private void removeArea() {
        mRulerPreview.clearUnit();
    }

    /**
     * Needs storage permission (it asks and returns without one) and free space. It plays a
     * shutter sound, flashes a marker for 50 ms and writes a time-stamped JPEG; the finishing work
     * runs 1 s later in MSG_STORESNAP_PROMPT.
     */
    private void takePhoto() {
        boolean bApply1 = Utils.isAppliedPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean bApply2 = Utils.isAppliedPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (bApply1 == false || bApply2 == false) {
            requestRxPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            return;
        }

        // checkCapacity returns true when space is low, so true stops the snapshot.
        if (checkCapacity()) {
            GlobalApplication.showToast(R.string.no_capacity);
            return;
        }
        SoundPoolUtil.playSound4Takepicture();
        final TextView takePhotoView = (TextView) findViewById(R.id.take_photo);
        takePhotoView.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                takePhotoView.setVisibility(View.GONE);
            }
        }, 50);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");

        String pictureName = Config.WELBERIA_CAMERA_PATH + "/P_" + sdf.format(new Date()) + ".jpg";
        if (mCloudDeviceInfo.isPano()) {
            pictureName = Config.WELBERIA_CAMERA_PATH + "/Pano_" + sdf.format(new Date()) + ".jpg";
        }
        mGLMediaPlayer.snapshot(pictureName);
        Message msg = messageHandler.obtainMessage(MSG_STORESNAP_PROMPT, pictureName);
        messageHandler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Starts a local recording after the permission and space checks. The start time is taken
     * before the playing check, so it stays set even when the recording is then refused.
     */
    private void startRecording() {
        boolean bApply1 = Utils.isAppliedPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean bApply2 = Utils.isAppliedPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (bApply1 == false || bApply2 == false) {
            requestRxPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            return;
        }

        if (checkCapacity()) {
            GlobalApplication.showToast(R.string.no_capacity);
            return;
        }
        mRecordStartTime = System.currentTimeMillis();
        if (!mIsPlaying) {
            Log.d(TAG, "preview data has not be ready, return");
            return;
        }

        mRecordStatus = RECORD_STATUS_STARTED;
        SoundPoolUtil.playSound4Record();
        mImgViewStartStopRecord.setImageResource(R.drawable.preview_stop_record_lock);
        mImgViewStartStopRecordLand.setImageResource(R.drawable.preview_stop_record);
        mLayoutRecording.setVisibility(View.VISIBLE);

        // The prefix depends on the device category; rotated devices add "rotate" and the degree
        // to the name.
        String filename = Config.WELBERIA_CAMERA_PATH + "/livestream-"  + getHumanTime(mRecordStartTime) + ".mp4";
        if (mCloudDeviceInfo.getCat().equals("panocam")) {
            filename = Config.WELBERIA_CAMERA_PATH + "/Panolivestream-" + getHumanTime(mRecordStartTime) + ".mp4";
        }
        if (mIsPortraitPre) {
            filename = Config.WELBERIA_CAMERA_PATH + "/livestream-"  + getHumanTime(mRecordStartTime)  + "rotate" + mRotateDegree + ".mp4";
            if (mCloudDeviceInfo.getCat().equals("panocam")) {
                filename = Config.WELBERIA_CAMERA_PATH + "/Panolivestream-"  + getHumanTime(mRecordStartTime) + "rotate" + mRotateDegree + ".mp4";
            }
        }

        mGLMediaPlayer.startRecord(filename, MEDIARECORD_PAST_VIDEO_DURATION);

    }

    /**
     * Always marks recording stopped and stops the player's recorder. MSG_STORELIVEING_PROMPT then
     * either keeps the clip or, for short panoramic clips, deletes it.
     */
    private void stopRecording() {
        mRecordEndTime = System.currentTimeMillis();
        mRecordStatus = RECORD_STATUS_NOT_START;
        SoundPoolUtil.playSound4StopRecord();
        mImgViewStartStopRecord.setImageResource(R.drawable.preview_start_record_lock);
        mImgViewStartStopRecordLand.setImageResource(R.drawable.preview_start_record);
        mLayoutRecording.setVisibility(View.GONE);
        mGLMediaPlayer.stopRecord();
        messageHandler.sendEmptyMessage(MSG_STORELIVEING_PROMPT);
    }

    /**
     * Stops the local player and its recorder and unregisters callbacks, so a stopped player no
     * longer calls back. bFinish also tells the device to end the session and sets IDLE. The
     * loading UI and rate counters reset.
     */
    private void stopLiving(int cameraStatus, String reason, boolean bFinish) {
        Log.d(TAG, "stopLiving state:" + cameraStatus + ", reason:" + reason +",force:" + bFinish );
        if (bFinish) {
            CloudUtil.getInstance().previewStop(mDeviceID, -1L);
            mPreviewStatus = PREVIEW_STATUS_IDLE;
        }

        if (mGLMediaPlayer != null) {
            mGLMediaPlayer.stopRecord();
            mGLMediaPlayer.stop();
            mGLMediaPlayer.unregisterCallback(this);
        }
        mProgressBar.setVisibility(View.INVISIBLE);
        mTipPrompt.setVisibility(View.INVISIBLE);
        mTipBack.setVisibility(View.INVISIBLE);
        messageHandler.removeMessages(MSG_REQUEST_TIMEOUT);

        mDurationLive = 0;
        mLastPacketSize = 0;
    }

    /**
     * Registers callbacks, sets the panorama parameter and plays the URL. The second argument to
     * setDataSource is true for live. It shows buffering at once and restarts the 3 s rate tick.
     */
    private void startGLMediaPlayer() {
        mGLMediaPlayer.setVisibility(View.VISIBLE);
        mGLMediaPlayer.registerCallback(this);
        String url = buildPlayerUrl();

        if (mCloudDeviceInfo.isPano()) {
            mGLMediaPlayer.setParameter("media-panorama-video", "1");
        } else {
            mGLMediaPlayer.setParameter("media-panorama-video", "0");
        }

        mGLMediaPlayer.setDataSource(url, mPreviewStatus != PREVIEW_STATUS_PLAYBACK );
        mGLMediaPlayer.start();

        messageHandler.sendEmptyMessage(MSG_BUFFERING_START);
        messageHandler.removeMessages(MSG_ANALYSIS_RATE);
        messageHandler.sendEmptyMessageDelayed(MSG_ANALYSIS_RATE, 3 * 1000);

    }

    private String buildPlayerUrl() {
        String url = "url://did=" + mDeviceID;
        if (mPlayid != null && !mPlayid.isEmpty()) {
            url += ("//playid=" + mPlayid);
        }
        Log.i(TAG, "MediaPlayer url = " + url);
        return url;
    }

    /**
     * Six digits each from 1 to 8, so the result lies between 111111 and 888888.
     */
    private int randomVoice() {
        Random random = new Random();
        String digits = "";
        for (int i = 0; i < 6; i++) {
            digits = digits + (random.nextInt(8) + 1);
        }
        return Integer.valueOf(digits);
    }

    /**
     * True when path is at the tail, the oldest clip still queued.
     */
    private boolean isOldestVoice(String path) {
        synchronized (mVoiceArray) {
            return mVoiceArray.get(mVoiceArray.size() - 1).equals(path);
        }
    }

    private void removeOldestVoice() {
        synchronized (mVoiceArray) {
            mVoiceArray.remove(mVoiceArray.size() - 1);
        }
    }

    /**
     * url is the remote name and name the local clip. Empty input fails at once. Otherwise a
     * high-priority pool task reads the whole file and sends it on the play id's channel, with
     * forced relay when the device asks. The oldest clip is removed either way, which frees the
     * next waiting thread.
     */
    public void putFile(final String url, final String name) {
        CloudConfig.curUser();
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) {
            if (APPChannelManager.gBDebugFlagSwitch) Log.e(TAG, "##putFile fail as url: " + url + ", name: " + name);
            GlobalApplication.showToast(R.string.voice_failed);
            removeOldestVoice();
            return;
        }

        PriorityThreadPool.inst().putRunnable(PriorityThreadPool.Priority.HIGH, new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, Thread.currentThread().getName() + ", putFile:[" + name + "]");

                String waUrl;
                if (mCloudDeviceInfo.isForceRelayInP2PMode()) {
                    waUrl = url +"//playid=" + mPlayid + "//realtime=0//forcerelay=1";
                } else {
                    waUrl = url + "//playid=" + mPlayid + "//realtime=0";
                }
                try {
                    if (APPChannelManager.gBDebugFlagSwitch) {
                        Log.d(TAG, "## to sendData: " + waUrl);
                    }
                    File file = new File(name);
                    FileInputStream fis = new FileInputStream(file);

                    // available() is taken as the file length, so the whole clip is read into one
                    // array.
                    int len = fis.available();
                    byte[] data = new byte[len];
                    fis.read(data);
                    fis.close();
                    mGLMediaPlayer.sendData(waUrl, data);
                } catch (Exception e){
                    e.printStackTrace();
                    GlobalApplication.showToast(R.string.voice_failed);
                }
                removeOldestVoice();
            }
        });
    }

    /**
     * Marks this device as being previewed. If no stream is active, it asks for live video when
     * the device is online and closes the screen otherwise. A pending MSG_ON_PAUSE is dropped, so
     * a short pause keeps the stream.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sPreviewDevice = mCloudDeviceInfo;
        mBatteryPercent = -1;
        Log.d(TAG, "## onResume, mLiveFlag: " + mLiveFlag + ", status: " + mCloudDeviceInfo.getStatus());
        messageHandler.removeMessages(MSG_ON_PAUSE);
        if (mLiveFlag == FLAG_LIVE_NONE) {
            if (mCloudDeviceInfo.getStatus() == CloudDeviceInfo.DEVICE_STATUS_ONLINE) {
                startLiving();
            } else {
                Log.d(TAG, "## onResume, to finish as offline");
                finish();
            }
        }
    }

    /**
     * Stops the stream 500 ms later through MSG_ON_PAUSE and saves the last frame as the camera's
     * thumbnail. It is skipped while a permission dialog causes the pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "## onPause");
        if (!requestingPermission) {
            messageHandler.removeMessages(MSG_ON_PAUSE);
            messageHandler.sendEmptyMessageDelayed(MSG_ON_PAUSE, 500);
            snapshotLastFrame();
            mImgBtnDateLeft.setEnabled(false);
            mImgBtnDateRight.setEnabled(false);
        }
    }

    @Override
    public void onMediaErr(int error) {
        Message msg = messageHandler.obtainMessage(MSG_GET_MEDIA_ERROR, error, 0);
        messageHandler.sendMessage(msg);
    }

    /**
     * Sets requestingPermission until the user answers, so the pause caused by the dialog does not
     * stop the stream. A denial shows the microphone toast whatever was asked.
     */
    private void requestRxPermissions(String ...perms) {
        requestingPermission = true;
        new RxPermissions(this).request(perms).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean granted) throws Exception {
                if (!granted){
                    GlobalApplication.showToast(R.string.please_open_micphone_permission);
                }
                requestingPermission = false;
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private boolean muteAudioFocus(Context context, boolean bMute) {
        if (context == null) {
            Log.d(TAG, "context is null.");
            return false;
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        boolean result = false;

        if (bMute) {
            int status = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            result = status == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        } else {
            int status = am.abandonAudioFocus(null);
            result = status == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        Log.d(TAG, "pauseMusic bMute=" + bMute + " result=" + result);
        return result;
    }

    /**
     * Resets the chronometer to now. The computed value is 0 right after the reset, so the format
     * always gets an "00:" hour prefix.
     */
    private void startChronomterPreview() {
        mChronomterPreview.setBase(SystemClock.elapsedRealtime());
        int hour = (int) ((SystemClock.elapsedRealtime() - mChronomterPreview.getBase()) / 1000 / 60);
        mChronomterPreview.setFormat("0"+String.valueOf(hour) + ":%s");
        mChronomterPreview.setTextColor(getResources().getColor(R.color.title_font_color));
        mChronomterPreview.start();
    }

    /**
     * Deletes every file in the thumbnail folder whose name contains the serial number.
     */
    private void deleteOld() {
        File parentPath = new File(Config.WELBERIA_THUMBNAIL_PATH);
        if (!parentPath.exists()) {
            parentPath.mkdirs();
        }
        File[] listFiles = parentPath.listFiles();
        if (listFiles != null && listFiles.length > 0) {
            for (File f: listFiles) {
                if(!f.isDirectory() && f.getName().contains(mSerialNum)) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Writes the bitmap as this camera's only thumbnail: older files with the serial in the name
     * are deleted, a PNG with a "MM_dd_HH_mm_ss" suffix is written, and listeners are told to
     * reload. Errors, including running out of memory, are only printed.
     */
    public void saveMyBitmap(Bitmap bitmap) {
        File parentPath = new File(Config.WELBERIA_THUMBNAIL_PATH);
        try {
            if (!parentPath.exists()){
                parentPath.mkdirs();
            }

            File[] listFiles = parentPath.listFiles();
            if (listFiles != null && listFiles.length > 0) {
                for (File f: listFiles) {
                    if(!f.isDirectory() && f.getName().contains(mSerialNum)) {
                        f.delete();
                    }
                }
            }

            SimpleDateFormat formatter = new SimpleDateFormat("MM_dd_HH_mm_ss");
            Date curDate =  new Date(System.currentTimeMillis());
            String temp = formatter.format(curDate);

            File file = new File(Config.WELBERIA_THUMBNAIL_PATH + "/" + mSerialNum + temp  + ".png");
            file.createNewFile();
            FileOutputStream output = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            output.flush();
            output.close();
            EventBus.getDefault().post(new RefreshBitmapEvent());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        }

    }

    /**
     * Saves the current frame as "<serial>.jpg" in the thumbnail folder, the file initView shows
     * next time, and tells listeners to reload.
     */
    private void snapshotLastFrame() {

        if (mGLMediaPlayer != null ) {
            File parentPath = new File(Config.WELBERIA_THUMBNAIL_PATH);
            if (!parentPath.exists()) {
                parentPath.mkdirs();
            }
            String filename =  Config.WELBERIA_THUMBNAIL_PATH + "/" + mSerialNum +".jpg";
            Log.d(TAG, "to snapshot file:" + filename);
            mGLMediaPlayer.snapshot(filename);
            EventBus.getDefault().post(new RefreshBitmapEvent());
        }
    }

    /**
     * True when the data partition has under 500 * 1024 * 1024 = 524288000 free bytes. Example:
     * 100000 blocks of 4096 bytes (409600000) is below it, so true.
     */
    public boolean checkCapacity() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        long availableSizeInMB = (blockSize * availableBlocks) ;
        return availableSizeInMB < 500 * 1024 * 1024;
    }

    /**
     * The device of the resumed preview, or null once it is paused or destroyed; the device-status
     * handler reads it to tell a paused screen.
     */
    public static CloudDeviceInfo sPreviewDevice = null;

    public static void onBellRing(boolean happened) {
        if (happened) {
            GlobalApplication.showToast(R.string.event_doorbell_title);
        }
    }

    /**
     * Warns about mobile data when the "enable_mobile_tip" preference (default true) is on and
     * getNetType returns 2; called after each live response.
     */
    private void mobileDataflowTip() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean tipMobile = preferences.getBoolean("enable_mobile_tip", true);
        if (tipMobile && Utils.getNetType(mContext) == 2) {
            GlobalApplication.showToast( R.string.tip_mobile_flow);
        }
    }
}
