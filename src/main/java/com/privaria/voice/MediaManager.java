/*
 * Holds one process-wide MediaPlayer for playing audio files and builds folders under external
 * storage. playSound creates the player on first use and resets it for later files, so a new sound
 * stops the previous one. pause and resume use isPause, so resume restarts only a player that
 * pause stopped. release frees the player and clears the field, and the next playSound builds a
 * new one.
 */
package com.privaria.voice;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class MediaManager {
    private static final String AUDIO_DIR = "/im/audio";
    private static final String AUDIO_UPLOAD_DIR = "/im/audio/upload";
    private static MediaManager mInstance = null;
    private MediaPlayer mMediaPlayer;
    private boolean isPause;

    private MediaManager() {
    }

    /**
     * Double-checked creation: the lock is taken only while no instance exists yet.
     */
    public static MediaManager getInstance() {
        if (mInstance == null) {
            synchronized (MediaManager.class) {
                if (mInstance == null) {
                    mInstance = new MediaManager();
                }

            }

        }

        return mInstance;
    }

    /**
     * Returns the external storage root plus the folder for the type, creating it if absent; gives
     * null when external storage is not mounted, so callers must check.
     */
    public String getStoragePath(MediaType type) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();

            File voiceDir = null;

            switch (type) {
                case AUDIO:
                    voiceDir = new File(path + AUDIO_DIR);
                    break;

                case AUDIO_UPLOAD:
                    voiceDir = new File(path + AUDIO_UPLOAD_DIR);
                    break;
            }

            if (!voiceDir.exists()) {
                voiceDir.mkdirs();
            }

            return voiceDir.getAbsolutePath();
        }
        return null;
    }

    public void pause() {
        if ((this.mMediaPlayer != null) && (this.mMediaPlayer.isPlaying())) {
            this.mMediaPlayer.pause();
            this.isPause = true;
        }
    }

    public void playSound(String filePath, MediaPlayer.OnCompletionListener completionListener) {
        if (this.mMediaPlayer == null) {
            this.mMediaPlayer = new MediaPlayer();

            // On a playback error the player is reset so the next playSound can set a new source;
            // returning false makes MediaPlayer also call the completion listener.
            this.mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    MediaManager.this.mMediaPlayer.reset();
                    return false;
                }
            });
        } else {
            // Brings a reused player back to the idle state that setDataSource requires.
            this.mMediaPlayer.reset();
        }

        try {
            // prepare blocks the caller until the file is ready; an IOException is only logged and
            // nothing plays.
            this.mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mMediaPlayer.setOnCompletionListener(completionListener);
            this.mMediaPlayer.setDataSource(filePath);
            this.mMediaPlayer.prepare();
            this.mMediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void release() {
        if (this.mMediaPlayer != null) {
            this.mMediaPlayer.release();
            this.mMediaPlayer = null;
        }
    }

    public void resume() {
        if ((this.mMediaPlayer != null) && (this.isPause)) {
            this.mMediaPlayer.start();
            this.isPause = false;
        }
    }

    public static enum MediaType {
        AUDIO, AUDIO_UPLOAD;
    }
}
