package com.media.tool.interfaces;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Thread-safe list of listeners. postCall hands a snapshot of the listeners to a CallbackRunnable
 * on the given Handler's thread, so a listener may add or remove listeners while it is called.
 */
public class CallbackList<T> {

    /**
     * One event: fireEvent is called once for each listener registered when the event was posted.
     */
    public interface CallbackRunnable {
        void fireEvent(Object listener);
    }

    private final List<T> mCallbacks = new ArrayList<T>();

    public void add(T callback) {
        if (callback == null) {
            return;
        }
        synchronized (mCallbacks) {
            if (!mCallbacks.contains(callback)) {
                mCallbacks.add(callback);
            }
        }
    }

    public void remove(T callback) {
        synchronized (mCallbacks) {
            mCallbacks.remove(callback);
        }
    }

    public void postCall(Handler handler, final CallbackRunnable runnable) {
        final List<T> snapshot;
        synchronized (mCallbacks) {
            if (mCallbacks.isEmpty()) {
                return;
            }
            snapshot = new ArrayList<T>(mCallbacks);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (T callback : snapshot) {
                    runnable.fireEvent(callback);
                }
            }
        });
    }
}
