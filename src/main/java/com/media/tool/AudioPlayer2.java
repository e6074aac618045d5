/*
 * Streams a raw PCM file into an 8000 Hz mono 16-bit AudioTrack from a background thread running
 * at urgent-audio priority. play() stops any running thread, reopens the input through openFile()
 * and starts a new thread over playRunnable. The callers and the worker share the volatile playing
 * flag. Clearing the flag makes the loop exit at its next check, and the worker calls release()
 * itself only when it finishes with the flag still set. release() stops the thread, releases
 * whichever tracks exist and closes the stream.
 */
package com.media.tool;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Process;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Plays a raw PCM file through sessionTrack (or track, where there is no session track) on a
 * worker thread. Both tracks use 8000 Hz, mono, 16-bit streaming.
 */
public class AudioPlayer2 {
    private AudioTrack track;
    private AudioTrack sessionTrack;
    /**
     * The minimum byte count the platform accepts for this format; each read chunk is exactly this
     * size, and each track is given twice it.
     */
    private int bufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
    private DataInputStream inputStream;
    private Thread playThread;
    /**
     * Volatile because it is written on the calling thread and read by the worker on every loop
     * pass.
     */
    private volatile boolean playing = false;
    Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                byte[] chunk = new byte[bufferSize];
                int len = 0;
                // The loop ends as soon as available() reports 0 or playback is stopped. After a
                // full drain the thread releases everything itself.
                while (playing && !Thread.currentThread().isInterrupted() && inputStream.available() > 0) {
                    len = inputStream.read(chunk);
                    // AudioTrack.ERROR is -1, the same value read() returns at end of stream, so
                    // that result is skipped rather than written.
                    if (len == AudioTrack.ERROR_INVALID_OPERATION
                            || len == AudioTrack.ERROR_BAD_VALUE || len == 0 || len == AudioTrack.ERROR) {
                        continue;
                    }
                    // A player built without a session id plays through its own track.
                    AudioTrack out = sessionTrack != null ? sessionTrack : track;
                    Log.d("AudioTrackManager","play audio track id:" + out.getAudioSessionId());
                    out.play();
                    out.write(chunk, 0, len);
                }
                // Only a loop that ended by itself, with playing still true, releases here; once
                // stopPlaybackThread() has cleared the flag, the tracks are left to the caller.
                if (playing) {
                    release();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (playing) {
                    release();
                }
            }
        }
    };

    /**
     * This builds only `track`, which the playback thread then writes to.
     */
    public AudioPlayer2() {
        track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2,
                AudioTrack.MODE_STREAM);
    }

    private void startPlayback() {
        stopPlaybackThread();
        playing = true;
        // stopPlaybackThread() always leaves playThread null, so this passes and each call starts
        // a new thread.
        if (playThread == null) {
            playThread = new Thread(playRunnable);
            playThread.start();
        }
    }

    public AudioTrack getSessionTrack() {
        return sessionTrack;
    }

    private void stopPlaybackThread() {
        try {
            playing = false;
            // Only a thread seen in RUNNABLE state is given 500 ms and then interrupted; in every
            // case the reference is dropped without joining.
            if (playThread != null && Thread.State.RUNNABLE == playThread.getState()) {
                try {
                    Thread.sleep(500);
                    playThread.interrupt();
                } catch (Exception e) {
                    playThread = null;
                }
            }
            playThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            playThread = null;
        }
    }

    public AudioTrack getTrack() {
        return track;
    }

    /**
     * Any failure, including a missing file rethrown by openFile(), is printed and playback is not
     * restarted.
     */
    public void play(String path) {
        try {
            stopPlaybackThread();
            openFile(path);
            startPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        try {
            stopPlaybackThread();
            if (sessionTrack != null) {
                // 1 is AudioTrack.STATE_INITIALIZED, so stop() is called only on a track in that
                // state.
                if (sessionTrack.getState() == 1) {
                    sessionTrack.stop();
                }
                if (sessionTrack != null) {
                    sessionTrack.release();
                }
            }
            if (track != null) {
                track.release();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openFile(String path) {
        try {
            File file = new File(path);
            // Closing the previous stream first means repeated play() calls do not keep earlier
            // files open.
            if (inputStream != null) {
                inputStream.close();
            }
            inputStream = new DataInputStream(new FileInputStream(file));
        } catch (Throwable t) {
            // Checked throwables propagate unchanged to the caller even though the method declares
            // none.
            throw sneakyThrow(t);
        }
    }

    /**
     * Builds only sessionTrack, attached to the given audio session; track stays null, so
     * getTrack() returns null for such a player.
     */
    public AudioPlayer2(int sessionId) {
        sessionTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2,
                AudioTrack.MODE_STREAM,sessionId);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast a no-op at runtime, so the original throwable is thrown as it
        // is; the return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
