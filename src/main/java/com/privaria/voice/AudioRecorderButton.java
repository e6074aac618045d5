/*
 * Turns an image button into a press-to-record control. Touch events drive a small state machine
 * (normal, recording, want-to-cancel), changeState starts this button's VoiceRecorder once per
 * gesture, and RecordDialogManager shows the matching dialog. When the recorder reports that it
 * has started, the handler opens the dialog, sets isRecording and launches a worker thread. That
 * thread counts elapsed time in 0.1 s steps and asks the handler to redraw the volume level. On
 * release, the elapsed time and state decide whether the file is kept, dropped as too short or
 * dropped as cancelled, and the listener gets the matching STATE_ code.
 */
package com.privaria.voice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.ed.happlyhome.R;

@SuppressLint({"AppCompatCustomView"})
public class AudioRecorderButton extends ImageButton {
    // Slack in pixels beyond the top and bottom edges within which a finger still counts as
    // inside; wantToCancel applies it only vertically.
    private static final int DISTANCE_Y_CANCEL = 50;
    // Minimum length in seconds, compared with mTime, which the volume thread raises by 0.1 every
    // 100 ms, so roughly ten ticks are needed.
    private static final float LEAST_REC_TIME = 1.0f;
    // Passed to getVoiceVolume, which then returns levels 1 to 7.
    private static final int MAX_VOLUME_LEVEL = 7;
    private static final int MSG_AUDIO_PREPARED = 256;
    private static final int MSG_DIALOG_DISMISS = 258;
    private static final int MSG_VOICE_CHANGED = 257;
    public static final int STATE_NORMAL = 1;
    public static final int STATE_RECORDING = 2;
    public static final int STATE_RECORD_TOO_SHORT = 4;
    public static final int STATE_WANT_TO_CANCEL = 3;
    private int mCurState;
    private RecordDialogManager mDialogManager;
    private Handler mHandler;
    private Runnable mGetVolume;
    VoiceRecorder.AudioStateListener audioStateListener;
    // Set once prepareAudio has been started for the current press so it runs only once; reset
    // clears it.
    private boolean mReady;
    // Volatile because the volume thread polls it as its loop condition while the UI thread sets
    // and clears it.
    private volatile boolean isRecording;
    private VoiceRecorder mVoiceRecorder;
    // Seconds recorded so far, written by the volume thread and read on the UI thread at release.
    private volatile float mTime;
    private OnRecordFinishListener listener;

    public interface OnRecordFinishListener {
        void onRecordFinish(float second, String path, int code);
    }

    public AudioRecorderButton(Context context) {
        this(context, null);
    }

    public AudioRecorderButton(Context context,
                               AttributeSet attrs) {
        super(context, attrs);

        mCurState = STATE_NORMAL;
        // Built with no looper, so it runs on the thread that creates the view; the volume thread
        // posts here so dialog updates happen on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_AUDIO_PREPARED:
                        mDialogManager.showRecordingDialog();
                        isRecording = true;

                        // A fresh thread for each recording; its loop ends once reset clears
                        // isRecording.
                        new Thread(mGetVolume).start();
                        break;
                    case MSG_VOICE_CHANGED:
                        mDialogManager.updateVoiceLevel(
                                mVoiceRecorder.getVoiceVolume(MAX_VOLUME_LEVEL));
                        break;
                    case MSG_DIALOG_DISMISS:
                        mDialogManager.dismissDialog();
                        break;
                    default:
                        break;
                }
            }
        };

        mGetVolume = new Runnable() {
            @Override
            public void run() {
                while (isRecording) {
                    try {
                        Thread.sleep(100);
                        mTime += 0.1f;
                        mHandler.sendEmptyMessage(MSG_VOICE_CHANGED);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        audioStateListener = new VoiceRecorder.AudioStateListener() {
            @Override
            public void onPrepared() {
                // prepareAudio calls this synchronously from changeState, so posting defers the
                // dialog and the isRecording flag until changeState has returned.
                mHandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
            }
        };

        mDialogManager = new RecordDialogManager(getContext());
        mVoiceRecorder = new VoiceRecorder();

        mVoiceRecorder.setOnAudioStateListener(audioStateListener);
    }

    // True when the point is left or right of the button or more than DISTANCE_Y_CANCEL beyond its
    // top or bottom. For a 200×100 button, y = -60 cancels, while y = 140 still counts as inside
    // because the limit is 150.
    private boolean wantToCancel(int x, int y) {
        if ((x < 0) || (x > getWidth()) || (y < -DISTANCE_Y_CANCEL) || (y > getHeight() + DISTANCE_Y_CANCEL)) {
            return true;
        }
        return false;
    }

    public void changeState(int state) {
        // Same-state calls are ignored, so repeated MOVE events don't reapply images or dialog
        // changes.
        if (mCurState != state) {
            mCurState = state;
            switch (state) {
                case STATE_NORMAL:
                    setImageResource(R.drawable.lock_record);
                    break;
                case STATE_RECORDING:
                    // prepareAudio runs at most once until reset; returning here from
                    // want-to-cancel only swaps the image and restores the dialog.
                    if (!this.mReady) {
                        this.mReady = true;
                        this.mVoiceRecorder.prepareAudio();
                    }
                    setImageResource(R.drawable.lock_record_ing);
                    if (isRecording) {
                        mDialogManager.recording();
                    }
                    break;
                case STATE_WANT_TO_CANCEL:
                    mDialogManager.wantToCancel();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Until the recorder has reported that it started, move events change nothing.
                if (this.isRecording) {
                    if (wantToCancel(x, y))
                        changeState(STATE_WANT_TO_CANCEL);
                    else {
                        changeState(STATE_RECORDING);
                    }
                }
                break;
            // A cancelled gesture discards any file and leaves the dialog up for 1300 ms before
            // the handler dismisses it.
            case MotionEvent.ACTION_CANCEL:
                reset();
                this.mVoiceRecorder.cancel();
                this.mHandler.sendEmptyMessageDelayed(MSG_DIALOG_DISMISS, 1300L);
                break;
            case MotionEvent.ACTION_UP:
                // No recording was started for this press, so there is nothing to finish and the
                // listener is not called.
                if (!this.mReady) {
                    reset();
                    return super.onTouchEvent(event);
                }
                // Too short: cancel deletes the file, so getFilePath hands the listener null. The
                // tooShort dialog appears only if the finger was still inside the button.
                if ((!this.isRecording) || (this.mTime < LEAST_REC_TIME)) {
                    this.mVoiceRecorder.cancel();
                    if (STATE_RECORDING == this.mCurState) {
                        this.mDialogManager.tooShort();
                        this.mHandler.sendEmptyMessageDelayed(MSG_DIALOG_DISMISS, 1300L);

                        if (listener != null) {
                            this.listener.onRecordFinish(this.mTime, this.mVoiceRecorder.getFilePath()
                                    , STATE_RECORD_TOO_SHORT);
                        }
                    } else {
                        this.mDialogManager.dismissDialog();
                    }
                } else if (STATE_RECORDING == this.mCurState) {
                    this.mDialogManager.dismissDialog();
                    this.mVoiceRecorder.release();

                    if (listener != null) {
                        this.listener.onRecordFinish(mTime, this.mVoiceRecorder.getFilePath()
                                , STATE_RECORDING);
                    }
                } else if (STATE_WANT_TO_CANCEL == this.mCurState) {
                    this.mDialogManager.dismissDialog();
                    this.mVoiceRecorder.cancel();

                    if (listener != null) {
                        this.listener.onRecordFinish(mTime, this.mVoiceRecorder.getFilePath()
                                , STATE_WANT_TO_CANCEL);
                    }
                }

                reset();
        }

        return super.onTouchEvent(event);
    }

    // Clearing isRecording ends the volume thread at its next check; changeState(STATE_NORMAL)
    // restores the idle image.
    public void reset() {
        this.isRecording = false;
        this.mReady = false;
        this.mTime = 0.0f;
        changeState(STATE_NORMAL);
    }

    public void setOnRecordFinishListener(OnRecordFinishListener listener) {
        this.listener = listener;
    }
}
