/*
 * Plays a single video through VideoView, set up from intent extras that mark it either as a PIR
 * clip (AES key, seconds timestamp, URL) or as a plain path. handleIntent fills the fields that
 * onCreate then passes to VideoView.init, so it has to run first. Pause and resume only forward to
 * the view's playback calls. onDestroy releases the view, stops the RotationObserver started in
 * onResume, and asks the media scanner to index the file path. Each configuration change toggles
 * the system UI flags and the view's fullscreen state.
 */
package com.privaria.gallery;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ed.happlyhome.R;
import com.privaria.utils.RotationObserver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import welberia.com.general.privaria.Config;

public class VideoActivity extends Activity {

    public static final String TAG = "VPaiHome" + "_PirVideoActivity";

    public static final String MEDIA_IS_PIR = "media_is_pir";
    public static final String MEDIA_IS_PANO = "media_is_pano";
    public static final String MEDIA_URL = "media_url";
    public static final String MEDIA_TIME = "media_time";
    public static final String MEDIA_AES = "media_aes";

    private boolean mIsPir;
    private boolean mIsPano;
    private String mFilePath;
    private String mUrl;
    private String mAESKey;
    private int mTitleTime;
    private boolean mIsFullScreen;
    private VideoView mVideoView;
    private RotationObserver mRotationObserver;

    /**
     * MEDIA_TIME is in seconds. For example, 1000 becomes new Date(1000000 ms), and the file is
     * WELBERIA_ALARM_PATH/<local yyyy-MM-dd>/1000.mp4, so the folder depends on the device time zone.
     */
    private void handleIntent() {
        mIsPir = getIntent().getBooleanExtra(MEDIA_IS_PIR, false);
        mIsPano = getIntent().getBooleanExtra(MEDIA_IS_PANO, false);
        mUrl = getIntent().getStringExtra(MEDIA_URL);
        if (mIsPir) {
            mAESKey = getIntent().getStringExtra(MEDIA_AES);
            mTitleTime = getIntent().getIntExtra(MEDIA_TIME, 0);

            // A null URL also passes this test, because "".equals(null) is false. Only an empty
            // URL leaves mFilePath null, and a null path later skips the media-scan broadcast.
            if (!("".equals(mUrl))) {
                // Multiplying by 1000L widens the value to long first; plain int math would
                // overflow for any timestamp above 2,147,483 seconds.
                String pathname = new SimpleDateFormat("yyyy-MM-dd").format(new Date(mTitleTime * 1000L));
                mFilePath = Config.WELBERIA_ALARM_PATH + "/" + pathname + "/" + mTitleTime + ".mp4";
            }
        } else {
            // Non-PIR playback leaves mAESKey null and mTitleTime at 0, so the title set in
            // onCreate shows the epoch instant.
            mFilePath = mUrl;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onConfigurationChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this runs ahead of the
        // layout inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        // A value of 1 means the user has auto-rotate on; an unset or 0 value locks the screen to
        // portrait.
        int isRotation = Settings.System
                .getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        if (isRotation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_pir_video);

        // Must come before init below, which reads the fields this call fills.
        handleIntent();

        mRotationObserver = new RotationObserver(this);

        mVideoView = (VideoView) findViewById(R.id.video_view);
        mVideoView.init(mAESKey, mIsPano, mIsPir, mFilePath, mUrl);
        mVideoView.setTitle(new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss").format(new Date(mTitleTime * 1000L)));
        mVideoView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mVideoView.release();
        mRotationObserver.stopObserver();

        // Null when the intent gave no usable path, for example a PIR clip with an empty URL.
        if (mFilePath != null) {
            Uri uri = Uri.fromFile(new File(mFilePath));
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            sendBroadcast(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pausePlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoView.resumePlayback();

        mRotationObserver.startObserver();
    }

    /**
     * XOR flips each flag, so two calls in a row restore the starting flags. mIsFullScreen starts
     * false and flips alongside the flags, so it becomes true on the first change.
     */
    private void onConfigurationChanged() {
        int newUiOption = getWindow().getDecorView().getSystemUiVisibility();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            newUiOption ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            newUiOption ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            newUiOption ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getWindow().getDecorView().setSystemUiVisibility(newUiOption);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mIsFullScreen = !mIsFullScreen;
        mVideoView.setFullScreen(mIsFullScreen);
    }
}
