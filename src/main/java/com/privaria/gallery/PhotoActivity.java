/*
 * Shows one photo file in a GL media player, either flat or as a panorama, with overlay bars for
 * projection mode, touch/motion interaction, VR, sharing and deletion. onCreate reads the path and
 * flags from the launching intent, builds the player and starts decoding the file, and then wires
 * the views. This order matters because view setup pushes the saved interaction mode into the
 * player. Orientation changes set the system UI flags and the full-screen state, and that state
 * decides whether the auto-hide message hides the bars. Projection and interaction modes are
 * stored in the shared Config instance, and one Handler carries delete results, bar hiding and
 * decode retries.
 */
package com.privaria.gallery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.media.tool.GLMediaPlayer;
import com.privaria.camera.animation.BarAnimation;
import com.privaria.camera.animation.FadeAnimation;
import com.privaria.cloud.CloudConfig;
import com.privaria.common.util.FileMediaType;
import com.privaria.utils.RotationObserver;
import com.privaria.utils.SocialShareUtil;
import com.privaria.utils.Utils;
import com.privaria.widget.DisplayModeSwitcher;
import com.privaria.widget.HorizontalImageText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import welberia.com.general.privaria.Config;

/**
 * Acts as its own click, touch and player callback listener. onClick(View) dispatches every wired
 * control by view id, while onClick() with no arguments is the player's tap callback that toggles
 * the bars.
 */
public class PhotoActivity extends FragmentActivity
        implements View.OnTouchListener, View.OnClickListener, com.media.tool.interfaces.Callback{
    private static final String TAG = "VEyes_PhotoActivity";
    private static final int MSG_DELETE_FILE_FINISH_TIMEOUT = 277;
    private static final int MSG_DELETE_FILE_FINISH = 278;
    private static final int MSG_HIDE_CONTROL_BOTTOMBAR = 4100;
    private static final int DECODE_START = 1002;
    private static final int DECODE_FINISH = 1003;
    /**
     * Intent extra keys that handleIntent reads: the photo's file path, plus the two flags that
     * pick the function-bar layout and the player type.
     */
    public static final String MEDIA_URL = "media_url";
    public static final String MEDIA_IS_PIR = "media_is_pir";
    public static final String MEDIA_IS_PANO = "media_is_pano";

    private boolean mIsFullScreen = false;
    /**
     * True when no delete result is pending; the timeout message only reports a failure while this
     * is false, so a late timeout after a real result does nothing.
     */
    private boolean mDeleteRespone = true;
    /**
     * Read by doHideShowSystembar to choose between hiding and showing the bars; that method does
     * not flip it itself, so callers set it first.
     */
    private boolean mShowCtrlBar = true;
    private TextView mTitle;
    private DisplayModeSwitcher mDisplayModeSwitcher;
    private View mFuncBar;
    private View mPlayerSystembar;
    private View mPlayerModeView;
    private String mCurrentPath;
    private String mCurrentName;

    private BarAnimation mBarAnimationTop, mBarAnimationBottom;
    private FadeAnimation mFadeInAnimation, mFadeOutAnimation;
    private ImageView mDeleteView;
    private AlertDialog mDeleteDialog;
    private ProgressBar mProgressBar;
    /**
     * Index 0 is the panorama/projection entry that cycles modes, and index 1 is the VR toggle;
     * initView fills both before any click can arrive.
     */
    private HorizontalImageText[] mDisplayModeViews = new HorizontalImageText[2];
    private HorizontalImageText mInteractiveModeTouchView;
    private HorizontalImageText mInteractiveModeMotionView;
    private ImageView mShare;
    private ImageView mPlayerSettingView;
    private View mTitleLayoutView;
    private SharePopupWindow mSharePopupWindow;
    private boolean mIsPir;
    private RotationObserver mObserver;
    private GLMediaPlayer mPlayer;
    private boolean mIsPano;
    private LinearLayout mViewRightCtlLand;
    private ImageView mImgGyroscope;
    private ImageView mImgLinkage;
    private ImageView mImgVR;
    private boolean mIsLinkage = false;
    /**
     * Starts true, so the first tap on the gyroscope icon unregisters the sensor;
     * onConfigurationChanged re-applies whichever state this holds when entering landscape.
     */
    private boolean mIsGyroscope = true;
    private boolean mIsVR = false;
    /**
     * The Handler binds to the looper of the thread that constructs the activity, so every case
     * below runs there and can touch views directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DELETE_FILE_FINISH_TIMEOUT:
                    // A timeout only acts while a delete is still unanswered, and it then clears
                    // the pending state so a later finish message is not treated as a second
                    // answer.
                    if (!mDeleteRespone) {
                        mProgressBar.setVisibility(View.INVISIBLE);
                        GlobalApplication.getInstance().showToast(R.string.tip_delete_fail);
                        mDeleteRespone = true;
                    }
                    break;
                case MSG_DELETE_FILE_FINISH:
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mDeleteRespone = true;
                    // arg1 of 0 means success and closes the viewer; any other value keeps the
                    // activity open with a failure toast.
                    if (msg.arg1 == 0) {
                        GlobalApplication.getInstance().showToast(R.string.tip_delete_success);
                        PhotoActivity.this.finish();
                    } else {
                        GlobalApplication.getInstance().showToast(R.string.tip_delete_fail);
                    }
                    break;
                case MSG_HIDE_CONTROL_BOTTOMBAR:
                    // Cleared before hiding so the next doHideShowSystembar call takes its show
                    // branch; hidePlayerSystembar itself does nothing unless the activity is full
                    // screen.
                    mShowCtrlBar = false;
                    hidePlayerSystembar();
                    break;
                case DECODE_START:
                    mProgressBar.setVisibility(View.VISIBLE);
                    break;
                case DECODE_FINISH: {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    // Drops any queued duplicate finish messages so that one decode result is
                    // handled once; the bitmap is only logged here.
                    mHandler.removeMessages(DECODE_FINISH);
                    Bitmap bitmap = (Bitmap) msg.obj;
                    if (bitmap != null) {
                        Log.d(TAG, "Callback. set texture() bitmap ");
                    }
                    break;
                }
            }
        }
    };

    private CallbackManager mFacebookCallbackManager = CallbackManager.Factory.create();
    private FacebookCallback mFacebookCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            Log.d(TAG, "facebook onSuccess");
            GlobalApplication.getInstance().showToast(R.string.fb_share_success);
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "facebook onCancel");
            GlobalApplication.getInstance().showToast(R.string.share_canceled);
        }

        @Override
        public void onError(FacebookException e) {
            Log.d(TAG, "facebook onError: " + e.toString());
            GlobalApplication.getInstance().showToast(R.string.share_error);
        }
    };
    private SocialShareUtil.MyFacebookShareCallback mMyFacebookShareCallback = new SocialShareUtil.MyFacebookShareCallback() {
        @Override
        public void onNeedPublishPermission() {
            GlobalApplication.getInstance().showToast(R.string.fb_request_publish_permission);
            SocialShareUtil.instance().requestFacebookPublishPermission(PhotoActivity.this);
        }
    };

    /**
     * A file that does not exist counts as deleted and returns true. Any exception thrown by the
     * existence check or the delete, such as a permission error, is printed and reported as false.
     */
    private boolean delFile(File file) {
        try {
            if (file.exists()) {
                return file.delete();
            }
            return true;
        } catch (Exception e) {
           e.printStackTrace();
           return false;
        }
    }

    private void deleteCureentFile() {
        // While the dialog is already on screen a second tap does nothing, so two confirmations
        // cannot be stacked.
        if (mDeleteDialog != null && mDeleteDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
        builder.setTitle(R.string.delete_dlg_title);
        builder.setMessage(R.string.delete_dlg_msg);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The delete is posted to the handler rather than run inside the click, so the
                // dialog is dismissed first and the progress bar and toast are shown after this
                // click handler returns.
                mHandler.post(new Runnable() {
                    public void run() {
                        mProgressBar.setVisibility(View.VISIBLE);
                        File file = new File(mCurrentPath);
                        // On success the activity finishes because the photo it shows is gone; on
                        // failure it stays open with the progress bar hidden again.
                        if (delFile(file)) {
                            GlobalApplication.getInstance().showToast(R.string.tip_delete_success);
                            PhotoActivity.this.mProgressBar.setVisibility(View.INVISIBLE);
                            PhotoActivity.this.finish();
                        } else {
                            PhotoActivity.this.mProgressBar.setVisibility(View.INVISIBLE);
                            GlobalApplication.getInstance().showToast(R.string.tip_delete_fail);
                        }
                    }
                });
                PhotoActivity.this.mDeleteDialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                PhotoActivity.this.mDeleteDialog.dismiss();
            }
        });
        mDeleteDialog = builder.create();
        mDeleteDialog.show();
    }

    private void doHideShowSystembar() {
        // When the bars count as shown, this hides them at once with no timer. Otherwise it brings
        // the bottom bar to the front, shows both bars and restarts the six-second auto-hide
        // timer.
        if (mShowCtrlBar) {
            showPlayerModeView(View.GONE);
            mPlayerSystembar.setVisibility(View.INVISIBLE);
            mTitleLayoutView.setVisibility(View.INVISIBLE);
        } else {
            mPlayerSystembar.bringToFront();
            mPlayerSystembar.setVisibility(View.VISIBLE);
            mTitleLayoutView.setVisibility(View.VISIBLE);
            // Removing the pending message first means repeated calls push the hide back to six
            // seconds after the latest call, not after the first one.
            mHandler.removeMessages(MSG_HIDE_CONTROL_BOTTOMBAR);
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROL_BOTTOMBAR, 6 * 1000);
        }
    }

    private void exitVrFullScreen() {
        // Returns rotation to the sensor before exitFullScreen clears the immersive flags, so the
        // device can go back to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        exitFullScreen();
    }

    private void fullScreen() {
        mIsFullScreen = true;
        // Full screen locks to either landscape direction; vrFullScreen asks for plain landscape
        // first, and this later request replaces it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        int SDK_INT = android.os.Build.VERSION.SDK_INT;
        int flag = getWindow().getDecorView().getSystemUiVisibility();

        // Each flag is added only on an API level that defines it, and the checks are nested
        // because each level includes the one before. For example, API 17 gets hide-navigation and
        // fullscreen but not immersive sticky.
        if (SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            flag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                flag |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                if (SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    flag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }
            }
        }
        getWindow().getDecorView().setSystemUiVisibility(flag);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Full screen starts the same six-second auto-hide countdown that doHideShowSystembar
        // uses, so the bars fade out unless the user taps again.
        mHandler.removeMessages(MSG_HIDE_CONTROL_BOTTOMBAR);
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROL_BOTTOMBAR, 6 * 1000);
    }

    /**
     * Null or empty input is returned unchanged. Otherwise a trailing ".jpg" is stripped and the
     * name is split on underscores; with at least seven parts, parts 1 to 6 become an HTML
     * two-line label, so "a_b_c_d_e_f_g.jpg" gives "b/c/d<br/><small>e:f:g</small>". With fewer
     * parts the stripped name is returned as plain text.
     */
    private String getPictureDate(String date) {
        if (date == null || date.isEmpty()) {
            return date;
        }
        int pos = date.lastIndexOf(".jpg");
        // pos > 0 rather than >= 0, so a name that is only ".jpg" keeps its extension.
        if (pos > 0) {
            date = date.substring(0, pos);
        }
        String dateSplit[] = date.split("_");
        if (dateSplit != null && dateSplit.length >= 7) {
            date = String.format("%s/%s/%s<br/><small>%s:%s:%s</small>",
                    dateSplit[1], dateSplit[2], dateSplit[3],
                    dateSplit[4], dateSplit[5], dateSplit[6]);
        }

        return date;
    }

    private void handleIntent(Intent intent) {
        mCurrentPath = intent.getStringExtra(MEDIA_URL);
        // With no path the method stops here, leaving the name unset and both flags false for the
        // rest of setup.
        if (mCurrentPath == null || mCurrentPath.equals("")) {
            return;
        }
        String[] nameSplit = mCurrentPath.split("/");
        // The guard matters because splitting a path made only of slashes, such as "/", yields an
        // empty array.
        if (nameSplit.length >= 1) {
            mCurrentName = nameSplit[nameSplit.length - 1];
        }

        mIsPir = intent.getBooleanExtra(MEDIA_IS_PIR, false);
        mIsPano = intent.getBooleanExtra(MEDIA_IS_PANO, false);
    }

    private void initGLMediaPlayer() {
        mPlayer = findViewById(R.id.gl_media_player);
        // The player type's second argument is 1 for panoramic photos and 0 for ordinary ones; the
        // flag must already be read from the intent, which onCreate ensures.
        if (mIsPano) {
            mPlayer.setPlayerType(1, 1);
        } else {
            mPlayer.setPlayerType(1, 0);
        }
        mPlayer.registerCallback(this);
        final int[] i = {0};
        // Retry decoding the file until it is readable, up to 100 times
        Runnable runnable = new Runnable() {
            public void run() {
                Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPath);
                Log.d(TAG, "downloadImg, " + i[0] + "  mCurrentPath:" + mCurrentPath);
                // The post-increment makes the first call plus 100 delayed retries, one every 200
                // ms, or about 20 seconds in all. After the last attempt the branch falls through,
                // and setPhoto receives whatever the final decode returned.
                if (bitmap == null && i[0]++ < 100) {
                    mHandler.postDelayed(this, 200);
                } else {
                    mPlayer.setPhoto(bitmap);
                }
            }
        };
        // The first attempt runs at once on the calling thread; only retries go through the
        // handler, which onDestroy clears so no retry outlives the player.
        runnable.run();
    }

    private void initView() {
        mFadeInAnimation = new FadeAnimation(0f, 1f);
        mFadeInAnimation.setDuration(300);
        mFadeOutAnimation = new FadeAnimation(1f, 0f);
        mFadeOutAnimation.setDuration(300);
        mPlayerSystembar = findViewById(R.id.id_player_system_bar);
        mFuncBar = findViewById(R.id.function_bar);
        // In this mode the function bar is removed and no bottom-bar animation is built, which is
        // why onClick() checks the bottom animation for null.
        if (mIsPir) {
            mFuncBar.setVisibility(View.GONE);
        } else {
            mBarAnimationBottom = new BarAnimation(mPlayerSystembar, R.anim.bar_bottom_in,
                    R.anim.bar_bottom_out);
        }
        mTitle = findViewById(R.id.file_title);
        // The title uses the HTML label from getPictureDate, so the date/time form shows as two
        // lines with the time in small text.
        mTitle.setText(Html.fromHtml(getPictureDate(mCurrentName)));

        mPlayerModeView = findViewById(R.id.player_mode_view);
        mTitleLayoutView = findViewById(R.id.title_layout);
        mBarAnimationTop = new BarAnimation(mTitleLayoutView, R.anim.bar_top_in,
                R.anim.bar_top_out);
        findViewById(R.id.back_image).setOnClickListener(this);
        findViewById(R.id.back_text).setOnClickListener(this);

        //VR or Panorama mode
        mDisplayModeViews[0] = findViewById(R.id.displaymode_panorama);
        mDisplayModeViews[0].setOnClickListener(this);
        mDisplayModeViews[1] = findViewById(R.id.displaymode_vr);
        mDisplayModeViews[1].setOnClickListener(this);
        // The panorama entry always starts selected; the VR entry starts unselected until the user
        // toggles it.
        mDisplayModeViews[0].setSelect(true);
        //Touch or Motion mode
        mInteractiveModeTouchView = findViewById(R.id.interactivemode_touch);
        mInteractiveModeTouchView.setOnClickListener(this);
        mInteractiveModeMotionView = findViewById(R.id.interactivemode_motion);
        mInteractiveModeMotionView.setOnClickListener(this);

        // Stored mode 1 means motion only, 2 means touch only, and any other value selects both.
        // For example, a stored 0 selects both views, and updateInteractiveMode then rewrites it
        // as 3.
        int playerInteractiveMode = Config.instance().getPlayerInteractiveMode();
        boolean isTouch = playerInteractiveMode != 1;
        mInteractiveModeTouchView.setSelect(isTouch);
        boolean isMotion = playerInteractiveMode != 2;
        mInteractiveModeMotionView.setSelect(isMotion);
        // Calls into mPlayer, so initGLMediaPlayer must have run first; onCreate calls them in
        // that order.
        updateInteractiveMode(isTouch, isMotion);

        mProgressBar = (ProgressBar) findViewById(R.id.remote_file_progressbar);
        mShare = (ImageView) findViewById(R.id.id_share);
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share button skips the popup's network and login checks and goes straight to
                // the system share path.
                showPhotoShareWindow(4);
            }
        });

        mDeleteView = (ImageView) findViewById(R.id.id_delete);
        mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteCureentFile();
            }
        });

        mPlayerSettingView = (ImageView) findViewById(R.id.id_player_setting);
        mPlayerModeView.setVisibility(View.GONE);

        mSharePopupWindow = new SharePopupWindow(this, this);

        mDisplayModeSwitcher = findViewById(R.id.displsy_mode_switcher);
        // Switcher choices map to stored projection modes as 1 to 0, 2 to 2 and 3 to 1; only the
        // Config value changes here, and the player is not told.
        mDisplayModeSwitcher.setOnDisplayModeSwitchListener(
                new DisplayModeSwitcher.DisplayModeSwitchListener() {
                    @Override
                    public void onDisplayModeSelected(int mode) {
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
        // Rewrites the stored projection mode with its own value, which leaves it unchanged at
        // start-up.
        changeProjectionModeViews(Config.instance().getProjectionMode());

        mImgGyroscope = findViewById(R.id.pano_land_gyroscope);
        mImgGyroscope.setOnClickListener(this);
        mImgLinkage = findViewById(R.id.pano_land_linkage);
        mImgLinkage.setOnClickListener(this);
        mImgVR = findViewById(R.id.pano_land_vr);
        mImgVR.setOnClickListener(this);
        mViewRightCtlLand = findViewById(R.id.control_view_pano_land_rightbar);
    }

    private void changeProjectionModeViews(int mode) {
        // Kept, as PreviewActivity keeps it, so the next tap on the mode entry moves on from it.
        Config.instance().setProjectionMode(mode);
    }

    private void onClickMode() {
        // Cycles 0, 1, 2 and back to 0, and any unexpected stored value restarts at 0. The player
        // switches before the new mode is saved, so the next tap steps on from this one.
        int mode = Config.instance().getProjectionMode();
        if (mode == 0) {
            mode = 1;
        } else if (mode == 1) {
            mode = 2;
        } else {
            mode = 0;
        }
        mPlayer.onMode(mode);
        changeProjectionModeViews(mode);
    }

    private void showPhotoShareWindow(int shareType) {
        // Only the type and name are set, so the shared file is whatever path FileInfo builds from
        // that name, not necessarily mCurrentPath.
        FileInfo fileInfo = new FileInfo();
        fileInfo.fileType = FileMediaType.TYPE_PHOTO;
        fileInfo.name = mCurrentName;
        File currFile = new File(fileInfo.getFullPath());
        // Type 1 goes to Facebook, and types 3 and 5 make the same cloud call differing only in
        // its last flag. Every other value, including 2 and 4, takes the system share path.
        if (shareType == 1) {
            SocialShareUtil.instance().sharePhoto2Facebook(this, Uri.fromFile(currFile),
                    mFacebookCallbackManager, mFacebookCallback, mMyFacebookShareCallback);
        } else if (shareType == 3) {
            List<FileInfo> fileList = new ArrayList<>();
            fileList.add(fileInfo);
            SocialShareUtil.instance().share2VPaiCloud(this, fileList, false, false);
        } else if (shareType == 5) {
            List<FileInfo> fileList = new ArrayList<>();
            fileList.add(fileInfo);
            SocialShareUtil.instance().share2VPaiCloud(this, fileList, false, true);
        } else {
            // A content Uri is used only when the app targets API 26 or higher and the device runs
            // API 24 or higher; every other combination shares a plain file Uri.
            if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri contentUri = SocialShareUtil.getImageContentUri(this, currFile);
                    SocialShareUtil.instance().sharePhoto2Others(this, contentUri);
                } else {
                    SocialShareUtil.instance().sharePhoto2Others(this, Uri.fromFile(currFile));
                }
            } else {
                SocialShareUtil.instance().sharePhoto2Others(this, Uri.fromFile(currFile));
            }
        }
        // Runs for every share type, so the popup closes even when the share call shows its own
        // screen.
        mSharePopupWindow.dismiss();
    }

    private void showPlayerModeView(int inAnimation) {
        // Any value other than VISIBLE, including GONE and INVISIBLE, takes the fade-out path and
        // also closes the display-mode popup.
        if (inAnimation == View.VISIBLE) {
            mFadeInAnimation.start(mPlayerModeView);
        } else {
            mDisplayModeSwitcher.closePopup();
            mFadeOutAnimation.start(mPlayerModeView);
        }
    }

    private void toggleControlTopView() {
        if (mPlayerModeView.getVisibility() == View.VISIBLE) {
            showPlayerModeView(View.INVISIBLE);
        } else {
            showPlayerModeView(View.VISIBLE);
        }
    }

    private void updateInteractiveMode(boolean isTouch, boolean isMotion) {
        // Both selected stores and applies 3, touch alone 2 and motion alone 1. With neither
        // selected nothing is written, and the click handlers prevent that state by refusing to
        // deselect the last active mode.
        if (isTouch && isMotion) {
            Config.instance().setPlayerInteractiveMode(3);
            mPlayer.setInteractiveMode(3);
        } else if (isTouch) {
            Config.instance().setPlayerInteractiveMode(2);
            mPlayer.setInteractiveMode(2);
        } else if (isMotion) {
            Config.instance().setPlayerInteractiveMode(1);
            mPlayer.setInteractiveMode(1);
        }
    }

    private void vrFullScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        fullScreen();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    /**
     * Sets mShowCtrlBar false before calling doHideShowSystembar so that it shows the bars. The
     * six-second hide it schedules then only clears mShowCtrlBar, because hidePlayerSystembar
     * returns early once mIsFullScreen is false.
     */
    public void exitFullScreen() {
        mIsFullScreen = false;
        mShowCtrlBar = false;
        doHideShowSystembar();

        int SDK_INT = android.os.Build.VERSION.SDK_INT;
        int flag = getWindow().getDecorView().getSystemUiVisibility();
        // XOR flips each flag that fullScreen added, using the same API-level thresholds, and the
        // window's FLAG_FULLSCREEN is then cleared.
        if (SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            flag ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flag ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            flag ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getWindow().getDecorView().setSystemUiVisibility(flag);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Hides the player bars while in full screen.
     */
    public void hidePlayerSystembar() {
        // Outside full screen the auto-hide message leaves the bars visible, so portrait mode
        // keeps its controls.
        if (!mIsFullScreen) {
            return;
        }
        Log.d(TAG, "hidePlayerSystembar()");
        showPlayerModeView(View.GONE);
        mPlayerSystembar.setVisibility(View.INVISIBLE);
        mTitleLayoutView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + ", " + resultCode);
        // Passes every result to the Facebook callback manager, which is how share outcomes reach
        // mFacebookCallback.
        mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image:
            case R.id.back_text:
                if (mIsFullScreen) {
                    finish();
                } else {
                    finish();
                }
                break;

            case R.id.displaymode_panorama:
                onClickMode();
                break;
            case R.id.displaymode_vr:
                // Turning VR off leaves the interaction mode as it is. Turning it on forces motion
                // on, giving mode 3 if touch is also selected or 1 if not, and enters full screen
                // if needed.
                if (mDisplayModeViews[1].isSelected()) {
                    mDisplayModeViews[1].setSelect(false);
                    mPlayer.setVR(false);
                } else {
                    mDisplayModeViews[1].setSelect(true);
                    mInteractiveModeMotionView.setSelect(true);//VR must use motion interactive mode
                    updateInteractiveMode(mInteractiveModeTouchView.isSelected(), true);
                    if (!mIsFullScreen) {
                        fullScreen();
                    }
                    mPlayer.setVR(true);
                }
                break;
            case R.id.interactivemode_touch:
                // Tapping touch while it is the only active mode does nothing, so at least one
                // interaction mode always stays selected.
                if (mInteractiveModeTouchView.isSelected() && !mInteractiveModeMotionView.isSelected()) {
                    break;
                }
                mInteractiveModeTouchView.setSelect(!mInteractiveModeTouchView.isSelected());
                updateInteractiveMode(mInteractiveModeTouchView.isSelected(), mInteractiveModeMotionView.isSelected());
                break;
            case R.id.interactivemode_motion:
                // The same guard applies to motion: it cannot be turned off while touch is off.
                if (mInteractiveModeMotionView.isSelected() && !mInteractiveModeTouchView.isSelected()) {
                    break;
                }
                mInteractiveModeMotionView.setSelect(!mInteractiveModeMotionView.isSelected());
                updateInteractiveMode(mInteractiveModeTouchView.isSelected(), mInteractiveModeMotionView.isSelected());
                break;
            case R.id.share_to_facebook:
                // Facebook and the two cloud targets need a network; the cloud targets also need a
                // cloud-logged-in user, and a null current user counts as not logged in.
                if (!Utils.isNetworkAvailable(this)) {
                    GlobalApplication.getInstance().showToast(R.string.error_network_not_available);
                } else {
                    showPhotoShareWindow(1);
                }
                break;
            case R.id.share_to_vpaicloud:
                if (!Utils.isNetworkAvailable(this)) {
                    GlobalApplication.getInstance().showToast(R.string.error_network_not_available);
                } else {
                    CloudConfig.LoginUser loginUser = CloudConfig.curUser();
                    if (loginUser == null || !loginUser.isCloudLogin()) {
                        GlobalApplication.getInstance().showToast(R.string.msg_err_not_login_cloud);
                    } else {
                        showPhotoShareWindow(3);
                    }
                }
                break;
            case R.id.share_to_others:
                showPhotoShareWindow(4);
                break;
            case R.id.share_to_weixin:
                if (!Utils.isNetworkAvailable(this)) {
                    GlobalApplication.getInstance().showToast(R.string.error_network_not_available);
                } else {
                    CloudConfig.LoginUser loginUser = CloudConfig.curUser();
                    if (loginUser == null || !loginUser.isCloudLogin()) {
                        GlobalApplication.getInstance().showToast(R.string.msg_err_not_login_cloud);
                    } else {
                        showPhotoShareWindow(5);
                    }
                }
                break;
            case R.id.share_to_youtube:
                if (!Utils.isNetworkAvailable(this)) {
                    GlobalApplication.getInstance().showToast(R.string.error_network_not_available);
                } else {
                    showPhotoShareWindow(2);
                }
                break;
            case R.id.pano_land_gyroscope:
                // Each right-bar toggle updates the player, the flag and the icon together, so the
                // icon always shows the flag's state.
                if (mIsGyroscope) {
                    mPlayer.unregisterSensor();
                    mIsGyroscope = false;
                    mImgGyroscope.setImageResource(R.drawable.gyro);
                }else{
                    mPlayer.registerSensor();
                    mIsGyroscope = true;
                    mImgGyroscope.setImageResource(R.drawable.gyro_state_on);
                }
                break;
            case R.id.pano_land_linkage:
                if (mIsLinkage) {
                    mPlayer.setLinkage(false);
                    mIsLinkage = false;
                    mImgLinkage.setImageResource(R.drawable.linkage);
                }else{
                    mPlayer.setLinkage(true);
                    mIsLinkage = true;
                    mImgLinkage.setImageResource(R.drawable.linkage_state_on);
                }
                break;
            case R.id.pano_land_vr:
                if (mIsVR) {
                    mPlayer.setVR(false);
                    mIsVR = false;
                    mImgVR.setImageResource(R.drawable.vr);
                }else{
                    mPlayer.setVR(true);
                    mIsVR = true;
                    mImgVR.setImageResource(R.drawable.vr_state_on);
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Delegates to the private no-argument version, which reads the orientation the framework
        // has just applied.
        onConfigurationChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before the content view is set, because window features cannot be requested
        // after that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // A system auto-rotate value of 1 lets the sensor rotate the viewer; any other value,
        // including the default 0 when the setting is missing, locks it to portrait.
        int flag = Settings.System.getInt(getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0);
        Log.d(TAG, "onConfigurationChanged: " + flag);
        if (flag == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mObserver = new RotationObserver(this);

        setContentView(R.layout.activity_photo);
        // The intent must be read before the player is built, since the player type and decode
        // path come from it, and the player must exist before initView applies the interaction
        // mode.
        handleIntent(getIntent());

        initGLMediaPlayer();

        initView();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        // Passing null removes every pending message and posted runnable, including decode retries
        // and the auto-hide timer, before the player is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        mPlayer.destroy();
        mObserver.stopObserver();
        super.onDestroy();
    }

    // Show the linkage icon in split mode, otherwise the gyroscope and VR icons
    @Override
    public void onDoubleClick() {
        // Unlike the orientation handler, this changes only the icons' visibility; the right bar,
        // sensor registration and VR state are left as they are.
        if (mPlayer.getSplitStatus()) {
            mImgLinkage.setVisibility(View.VISIBLE);
            mImgGyroscope.setVisibility(View.INVISIBLE);
            mImgVR.setVisibility(View.INVISIBLE);
        }else{
            mImgLinkage.setVisibility(View.INVISIBLE);
            mImgGyroscope.setVisibility(View.VISIBLE);
            mImgVR.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so no menu item is passed on to other handlers.
        return true;
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause: ");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        // The observer is started on each resume and stopped only in onDestroy.
        mObserver.startObserver();
    }

    private void onConfigurationChanged() {
        int SDK_INT = android.os.Build.VERSION.SDK_INT;
        int flag = getWindow().getDecorView().getSystemUiVisibility();
        boolean landscape = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        // The mask holds only the flags this API level supports: set in landscape and cleared in
        // portrait, while FLAG_FULLSCREEN is cleared in both cases.
        int mask = 0;

        if (SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The flags are set in landscape and cleared in portrait.
            mask |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mask |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mask |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        flag = landscape ? (flag | mask) : (flag & ~mask);

        getWindow().getDecorView().setSystemUiVisibility(flag);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Read from the new orientation on every configuration change.
        mIsFullScreen = landscape;
        if (mIsFullScreen ) {
            // Entering landscape with a panorama shows the linkage icon, re-applies the saved
            // gyroscope choice and always turns VR off. Landscape with an ordinary photo leaves
            // the right bar as it was.
            if(mIsPano) {
                mViewRightCtlLand.setVisibility(View.VISIBLE);
                mImgLinkage.setVisibility(View.VISIBLE);
                mImgGyroscope.setVisibility(View.INVISIBLE);
                mImgVR.setVisibility(View.INVISIBLE);
                if (mIsGyroscope) {
                    mPlayer.registerSensor();
                    mImgGyroscope.setImageResource(R.drawable.gyro_state_on);
                } else {
                    mPlayer.unregisterSensor();
                    mImgGyroscope.setImageResource(R.drawable.gyro);
                }

                mPlayer.setVR(false);
                mIsVR = false;
                mImgVR.setImageResource(R.drawable.vr);
            }
        } else {
            mViewRightCtlLand.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick() {
        mBarAnimationTop.startToggle();
        // The bottom animation is absent in the layout without a function bar, so only the title
        // bar toggles there.
        if (mBarAnimationBottom != null) {
            mBarAnimationBottom.startToggle();
        }
    }

    /**
     * This and the following player callbacks have empty bodies, so these player events cause no
     * change in this activity.
     */
    @Override
    public void onFirstFrame() {

    }

    @Override
    public void onMediaPrepared() {

    }

    @Override
    public void onPlaybackComplete() {

    }

    @Override
    public void onMediaErr(int err) {

    }

    @Override
    public void onBuffering(boolean b) {

    }

    @Override
    public void onStreamMode(int i) {

    }

    @Override
    public void onMediaSeekComplete() {

    }

    @Override
    public void onEndOfFile() {

    }

    @Override
    public void onRecorderDone() {

    }

    @Override
    public void onStartUnixTime(int i) {

    }

    @Override
    public void onDownloadSize(int i) {

    }

    @Override
    public void onVideoResolutionChanged(int width, int height) {

    }
}
