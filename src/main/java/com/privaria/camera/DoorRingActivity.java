/*
 * Shows an incoming doorbell ring over the lock screen and turns it into an accept or reject reply
 * sent through CloudUtil. onCreate wakes the screen, binds the views, and reads the ring message
 * from the intent. It also starts the ringtone, vibration and a 10-second timer, and registers on
 * EventBus. The visitor snapshot is fetched with retries and faded in over a placeholder. Pick-up
 * and hang-up reply for the device looked up from the message's device id. Every other way out,
 * such as the timeout, the back image or a bind request event, reaches onDestroy, which rejects
 * the ring if answer was never called.
 */
package com.privaria.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.media.tool.GLMediaPlayer;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudDeviceInfo;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudMsgInfo;
import com.privaria.cloud.CloudUtil;
import com.privaria.cloud.ICloudStorageCallback;
import com.privaria.utils.SoundPoolUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DoorRingActivity extends Activity implements View.OnClickListener {

    public final static String TAG = "VEyes_DoorRing";
    /**
     * Intent extra key whose value must be a serialized CloudMsgInfo.MsgContent; without it
     * handleIntent leaves mDoorMsgContent null.
     */
    public final static String KEY_DOOR_DATA = "key_door_data";
    private TextView mDeviceName;
    private ImageView mPickUp, mHangUp, mRingWho, mSetting;
    private ImageView mBack;
    /**
     * Set by answer; onDestroy sends a rejection only while this is still false, so closing after
     * a pick-up or hang-up does not send a second reply.
     */
    private boolean mHandled = false;
    private TextView mRingUpDot;
    private CloudMsgInfo.MsgContent mDoorMsgContent;
    private GLMediaPlayer mPlayer;
    private CountDownTimer mTimeoutTimer;
    private Vibrator mVibrator;
    private SharedPreferences mSP;
    /**
     * Stream id returned when the ringtone starts; answer and the volume keys pass it back to stop
     * that same playback.
     */
    private int mSoundStreamID;

    /**
     * Bound to the main looper because the activity is created on the main thread; no message
     * codes are handled, it only carries the posted snapshot fade.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    /**
     * Marks the ring as handled, stops the ringtone and sends the reply with the stored user id, 1
     * for accept and 0 for reject. A null device, or one whose id is only digits, is replaced by
     * the device looked up from the message's device id. If that lookup also fails nothing is
     * sent, though the ring still counts as handled.
     */
    private void answer(CloudDeviceInfo deviceInfo, boolean b) {
        mHandled = true;
        SoundPoolUtil.stopPlaySoundDoorring(mSoundStreamID);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String userID = defaultSharedPreferences.getString("userid", "");
        if (deviceInfo == null || TextUtils.isDigitsOnly(deviceInfo.deviceid)) {
            deviceInfo = CloudConfig.getCloudStorage().getDeviceinfoFromMacDeviceid
                (mDoorMsgContent.getDeviceid());
        }
        if (deviceInfo == null) {
            return;
        }
        CloudUtil.getInstance().answer(deviceInfo.deviceid, userID, b ? 1 : 0);
    }

    private void handleIntent(Intent intent) {
        // 获取key值，如果没有则直接返回
        mDoorMsgContent = (CloudMsgInfo.MsgContent) intent.getSerializableExtra(KEY_DOOR_DATA);
        if (mDoorMsgContent == null) {
            return;
        }
        if (CloudConfig.getCloudStorage().getDeviceinfoFromMacDeviceid
            (mDoorMsgContent.getDeviceid()) != null) {
            mDeviceName.setText(CloudConfig.getCloudStorage().getDeviceinfoFromMacDeviceid
                (mDoorMsgContent.getDeviceid()).getDevicename());
        }
        // One-element arrays give the anonymous callback mutable holders for the last attempt time
        // and the attempt count, since captured locals must be effectively final.
        final long[] lastTime = {System.currentTimeMillis()};
        final int[] count = {0};
        // On each failure the same callback object is passed to downloadImage again, so attempts
        // chain until an image arrives, the attempt cap is hit or the activity is destroyed.
        CloudMsgInfo.downloadImage(mDoorMsgContent, new ICloudStorageCallback() {
            @Override
            public void onFile(int msgId, final String file) {
                Log.d(TAG, "downloadImg, " + count[0] + "  onFile: " + msgId + ", file:" + file);
                //最多尝试150次，每次间隔至少约100ms
                if (count[0]++ < 150 && !DoorRingActivity.this.isDestroyed()) {
                    // A message id of 0 with a non-empty path counts as a finished download; the
                    // view changes are posted through mHandler so they run on the main thread.
                    if (msgId == 0 && !TextUtils.isEmpty(file)) {
                        //动画切换
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                AlphaAnimation fadeOut = new AlphaAnimation(1.0F, 0F);
                                // fillAfter keeps the placeholder fully transparent after the 500
                                // ms fade, leaving the decoded photo in the player visible.
                                fadeOut.setFillAfter(true);
                                fadeOut.setDuration(500);
                                mRingWho.startAnimation(fadeOut);
                                mPlayer.setPhoto(BitmapFactory.decodeFile(file));
                            }
                        });
                    }
                    else {
                        try {
                            // Pads the gap so attempts start about 100 ms apart, never sleeping
                            // under 10 ms: if 30 ms passed since the last attempt it sleeps 70 ms,
                            // if 150 ms passed it sleeps 10 ms.
                            Thread.sleep(Math.max(100 - (System.currentTimeMillis() - lastTime[0]),
                                10));
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        lastTime[0] = System.currentTimeMillis();
                        CloudMsgInfo.downloadImage(mDoorMsgContent, this);
                    }
                }
            }
        });
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.back_image);
        mBack.setOnClickListener(this);
        mRingWho = (ImageView) findViewById(R.id.door_ring_snap);
        mPickUp = (ImageView) findViewById(R.id.pick_up);
        mPickUp.setOnClickListener(this);
        mHangUp = (ImageView) findViewById(R.id.hang_up);
        mHangUp.setOnClickListener(this);
        mSetting = (ImageView) findViewById(R.id.setting_cur_device);
        mSetting.setOnClickListener(this);
        mDeviceName = (TextView) findViewById(R.id.title_nick_name);
        mPlayer = (GLMediaPlayer) findViewById(R.id.gl_media_player);
        mPlayer.setPlayerType(1, 0);
        mRingUpDot = (TextView) findViewById(R.id.ring_up_dot);
    }

    /**
     * Acts only when the screen is off: ACQUIRE_CAUSES_WAKEUP turns it on at acquire time. The
     * lock is released at once, so keeping the screen on is left to the window flags set in
     * onCreate.
     */
    public static void wakeUpAndUnlock() {
        PowerManager pm = (PowerManager) GlobalApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        boolean screenOn = pm.isScreenOn();
        if (!screenOn) {
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
            wl.acquire(10000);
            wl.release();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (event == null) {
            return;
        }

        switch (event.getType()) {
            case CloudEvent.BONDREQ_TYPE:
                // A bind request event closes the ring; onDestroy then rejects it if it was not
                // yet answered.
                finish();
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pick_up:
                // The lookup may return null; answer then retries it and sends nothing if it
                // fails. PreviewActivity opens only for a found device, but the ring screen closes
                // either way.
                CloudDeviceInfo cloudDeviceInfo = CloudConfig
                    .getCloudStorage().getDeviceinfoFromMacDeviceid(mDoorMsgContent.getDeviceid());
                answer(cloudDeviceInfo, true);
                Intent intent = new Intent(this, PreviewActivity.class);
                intent.putExtra("CloudDeviceInfo", cloudDeviceInfo);
                intent.putExtra("livespeedup", false);
                intent.putExtra("doorbell", true);
                if (cloudDeviceInfo != null) {
                    startActivity(intent);
                }
                mVibrator.cancel();
                finish();
                break;
            case R.id.hang_up:
                // Passing null makes answer resolve the device itself before sending the
                // rejection.
                answer(null, false);
                mVibrator.cancel();
                finish();
                break;
            case R.id.back_image:
                // Closes without replying, so onDestroy sends the rejection because mHandled is
                // still false.
                mVibrator.cancel();
                finish();
                break;
            case R.id.setting_cur_device:
                String userID = mSP.getString("userid", "");
                CloudDeviceInfo cloudDeviceInfo1 = CloudConfig.getCloudStorage()
                    .getDeviceinfoFromMacDeviceid(mDoorMsgContent.getDeviceid());
                if (cloudDeviceInfo1 == null) {
                    break;
                }
                // The device is woken with the value 30 before its settings open; this ring screen
                // stays open and its timeout keeps running.
                CloudUtil.getInstance().wakeup(cloudDeviceInfo1.deviceid, userID, 30);
                Intent intent1 = new Intent(this, SettingActivity.class);
                intent1.putExtra("CloudDeviceInfo", cloudDeviceInfo1);
                intent1.putExtra("userid", userID);
                startActivity(intent1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ring_pickhang);
        // These flags let the ring show above the keyguard, turn the screen on and keep it on
        // while this window is up.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        wakeUpAndUnlock();
        // initView must run before handleIntent, which writes the device name and whose download
        // callback uses mRingWho and mPlayer.
        initView();
        handleIntent(getIntent());
        EventBus.getDefault().register(this);
        mSoundStreamID = SoundPoolUtil.playSound4Doorring();
        //10000ms,自动断开，显示不接
        mTimeoutTimer = new CountDownTimer(10000, 1000) {
            public void onTick(long time) {
                // Remaining whole seconds modulo 4 pick the dots, so they change every tick: with
                // about 9,500 ms left, 9 % 4 = 1 gives two dots, then 8 gives three, 7 none and 6
                // one.
                int position = (int) (time / 1000) % 4;
                String tmp = "";
                switch (position) {
                    case 0:   //显示三个点
                        tmp = "...";
                        break;
                    case 1:   //显示两个点
                        tmp = "..";
                        break;
                    case 2:   //显示一个点
                        tmp = ".";
                        break;
                    default:  //不显示点
                        tmp = "";
                        break;
                }
                mRingUpDot.setText(tmp);
            }

            public void onFinish() {
                // After 10 seconds with no action the ring closes, and onDestroy sends the
                // rejection.
                mVibrator.cancel();
                finish();
            }
        };
        mTimeoutTimer.start();
        mSP = PreferenceManager.getDefaultSharedPreferences(this);
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (mVibrator.hasVibrator()) {
            // With repeat index -1 the pattern plays once: wait 1000 ms, vibrate 1000 ms, pause
            // 1000 ms, vibrate 1000 ms.
            long[] pattern = {1000, 1000, 1000, 1000};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                VibrationEffect mVibrationEffect = VibrationEffect.createWaveform(pattern, -1);
                mVibrator.vibrate(mVibrationEffect);
            } else {
                mVibrator.vibrate(pattern, -1);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer keeps onTick and onFinish from reaching a destroyed activity.
        mTimeoutTimer.cancel();
        //未处理时自动拒接
        if (!mHandled) {
            answer(null, false);
        }
        EventBus.getDefault().unregister(this);
        mPlayer.destroy();
    }

    //音量键停止铃声
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Either volume key stops only the ringtone and returns true, consuming the key so the
        // volume does not change; vibration and the timeout go on.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                SoundPoolUtil.stopPlaySoundDoorring(mSoundStreamID);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                SoundPoolUtil.stopPlaySoundDoorring(mSoundStreamID);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
