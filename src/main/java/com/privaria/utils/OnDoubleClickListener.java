/*
 * Compares the event time of each finger lift with the previous one and calls the callback when
 * two lifts fall within the system double-tap timeout.
 */
package com.privaria.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener that reports two taps in quick succession as a double click.
 */
public class OnDoubleClickListener implements View.OnTouchListener {

    public interface DoubleClickCallback {
        void onDoubleClick();
    }

    private final DoubleClickCallback mCallback;
    private long mLastUp;

    public OnDoubleClickListener(DoubleClickCallback callback) {
        mCallback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            long now = event.getEventTime();
            if (mLastUp != 0 && now - mLastUp <= ViewConfiguration.getDoubleTapTimeout()) {
                // Reset to 0 so that a third quick tap starts a new pair instead of firing again.
                mLastUp = 0;
                if (mCallback != null) {
                    mCallback.onDoubleClick();
                }
            } else {
                mLastUp = now;
            }
        }
        // Every touch is consumed, so the view's own click handling never sees these events.
        return true;
    }
}
