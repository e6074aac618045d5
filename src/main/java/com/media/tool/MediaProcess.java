/*
 * Wraps a native media task chosen by the task code passed to the constructor, which calls the
 * native create; the native setters and start/stop drive the work. Events come back through
 * nativeCallback, which turns thumbnail pixels into a Bitmap and posts each event to the main
 * thread for the listener. The JNI libraries load once when the class is first used; a load
 * failure is only logged, so the first native call then throws UnsatisfiedLinkError.
 */
package com.media.tool;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.media.tool.interfaces.MediaProcessListener;

public final class MediaProcess {
    public static final int CONVERT = 1;
    public static final int THUMBNAIL = 2;

    private final static String TAG = "MT_MediaProcess";

    private long mMediaProcess = 0;
    private MediaProcessListener mListener;
    /**
     * Bound to the main looper, so listener callbacks run on the main thread whichever thread
     * calls nativeCallback.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    public static final int MSG_CONVERT_PROGRESS = 1;
    public static final int MSG_THUMBNAIL = 2;

    public MediaProcess(int task) {
        create(task);
    }

    /**
     * Holds one event's values until the main thread runs it.
     */
    private static final class CallbackRunnable implements Runnable {
        private MediaProcessListener listener;
        private int msgType;
        private int extra;
        private Bitmap bitmap;

        public CallbackRunnable(MediaProcessListener listener, int msgType, int extra, Bitmap bitmap) {
            this.listener = listener;
            this.msgType = msgType;
            this.extra = extra;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            listener.MediaProcessCallback(msgType, extra, bitmap);
        }
    }

    // 底层回调函数
    private void nativeCallback(int msgType, int width, int height, Object pixels) {

        MediaProcessListener listener;
        // Takes a snapshot of the listener under the lock setListener uses, then builds and posts
        // the event outside it.
        synchronized(this) {
            listener = mListener;
        }
        if (listener != null) {
            Bitmap bitmap = null;
            if (msgType == MSG_THUMBNAIL) {
                int[] colors = (int[]) pixels;
                // 高16位为高度, 低16位为宽度
                int h = height >> 16;
                int w = height & 0xFFFF;
                try {
                    bitmap = Bitmap.createBitmap(colors, w, h, Bitmap.Config.ARGB_8888);

                    // A null Bitmap drops the event, while an exception is only logged and the
                    // event is posted with a null bitmap.
                    if (bitmap == null) {
                        return;
                    }
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
            }
            CallbackRunnable run = new CallbackRunnable(listener, msgType, width, bitmap);
            mUIHandler.post(run);
        }
    }

    public void setListener(MediaProcessListener listener) {
        synchronized(this) {
            mListener = listener;
        }
    }

    // =================== declare native function ====================

    public native void create(int task);

    public native void destroy();

    public native int writeInput(byte[] b, int what, int arg2);

    public native int setOutAudio(boolean b1, String codecName, int sampleRate, int channels);

    public native int setInputFile(String filename);

    public native int setOutClip(int startTime, int endTime);

    public native int setOutFile(String filename);

    public native int setOutResolution(int width, int height);

    public native int setThumbnailInfo(int sampleCount, int startTime);

    public native int start();

    public native int stop();

    // ================= declare native function =======================

    static {
        try {
            System.loadLibrary("ffmpeg");
            System.loadLibrary("MediaToolJNI");
        } catch (Throwable e) {
            Log.e(TAG, "can't load JNI library:" + e.toString());
        }
    }
}
