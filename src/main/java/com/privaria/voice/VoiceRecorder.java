/*
 * Records microphone audio to an AMR-NB file, one file per prepareAudio call. prepareAudio picks
 * the file, configures and starts a MediaRecorder, then calls onPrepared synchronously once
 * recording runs; getVoiceVolume samples amplitude meanwhile. release stops and frees the recorder
 * but keeps the file. cancel does the same and also deletes the file, after which getFilePath
 * returns null.
 */
package com.privaria.voice;

import android.media.MediaRecorder;
import android.util.Log;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import welberia.com.general.privaria.Config;

public class VoiceRecorder {
    private static final String TAG = "VoiceRecorder";
    private static VoiceRecorder instance;
    private MediaRecorder recorder;
    private boolean isPrepared;
    private AudioStateListener listener;
    private File curFile;
    private boolean mQuit;
    private static String mVoiceEndPoint;
    private static String mVoiceBucket;

    public VoiceRecorder() {
        this.mQuit = false;
    }

    public static VoiceRecorder getInstance() {
        if (instance == null) {
            synchronized (VoiceRecorder.class) {
                if (instance == null) {
                    instance = new VoiceRecorder();
                }
            }
        }
        return instance;
    }

    public void cancel() {
        this.release();
        if (this.curFile != null) {
            this.curFile.delete();
            this.curFile = null;
        }
    }

    public String getFilePath() {
        return this.curFile != null ? this.curFile.getAbsolutePath() : null;
    }

    /**
     * Maps the peak amplitude since the last call onto 1 to maxLevel: with 7 and amplitude 16384,
     * 7 × 16384 / 32768 = 3, returned as 4, and the 32767 peak gives 7. Multiplying before
     * dividing keeps integer division from dropping to 0. Returns 1 when not recording or on
     * error.
     */
    public int getVoiceVolume(int maxLevel) {
        if (this.isPrepared && this.recorder != null) {
            int level;
            try {
                level = maxLevel * this.recorder.getMaxAmplitude() / 32768;
            } catch (Exception e) {
                Log.e(TAG, "get voice level exception");
                e.printStackTrace();
                return 1;
            }

            return level + 1;
        } else {
            return 1;
        }
    }

    public void prepareAudio() {
        String voicePath = Config.WELBERIA_VOICE_PATH;
        File voiceDirFile = new File(voicePath);
        if (!voiceDirFile.exists()) {
            voiceDirFile.mkdirs();
        }

        // Names carry month, day, hour, minute and second, so two calls within one second share a
        // name and reuse the existing file.
        String voiceFileName = "voice_" + (new SimpleDateFormat("MM_dd_HH_mm_ss"))
                .format(new Date(System.currentTimeMillis())) + ".amr";

        this.curFile = new File(voicePath, voiceFileName);
        if (!this.curFile.exists()) {
            try {
                this.curFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Log.d(TAG, "curFile path:" + this.curFile.getAbsolutePath());
        // Cleared before setup so getVoiceVolume returns 1 until start succeeds.
        this.isPrepared = false;

        try {
            this.recorder = new MediaRecorder();
            // MediaRecorder needs this order: source, output format, encoder, output file, then
            // prepare and start.
            this.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            this.recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            this.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            this.recorder.setOutputFile(this.curFile.getAbsolutePath());
            this.recorder.prepare();
            this.recorder.start();
            this.isPrepared = true;
            if (this.listener != null) {
                this.listener.onPrepared();
            }
        } catch (Exception e) {
            Log.w(TAG, "record prepare and start error:", e);
            // On failure the file is deleted and onPrepared is not called.
            this.cancel();
            return;
        }

        Log.d(TAG, "record started");
    }

    public void release() {
        // Nothing to stop when no recording was started or it was already released
        if (this.recorder == null) {
            this.mQuit = true;
            return;
        }

        // IllegalStateException is a RuntimeException, so it must be caught first to show the
        // toast; other runtime errors, such as stopping before any audio was captured, are only
        // logged.
        try {
            this.recorder.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            GlobalApplication.sVEyesToast.show(R.string.str_audiorecbtn_nopermissions);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        // Freed and nulled even when stop failed, so a later release or cancel takes the early
        // return.
        this.recorder.release();
        this.recorder = null;
        this.mQuit = true;
    }

    public void setOSSParam(String endPoint, String bucket) {
        mVoiceEndPoint = endPoint;
        mVoiceBucket = bucket;
    }

    public void setOnAudioStateListener(AudioStateListener listener) {
        this.listener = listener;
    }

    public interface AudioStateListener {
        void onPrepared();
    }
}
