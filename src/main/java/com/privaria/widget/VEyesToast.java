/*
 * Shows short messages in a custom toast with an icon, placed below the action bar, and spaces
 * successive messages apart. The show(String, int) overloads compute a delay from the static
 * mLastShowTime and post to a main-thread handler. The posted work calls show(boolean), which
 * shows directly or, while an earlier message may still be on screen, cancels it, rebuilds the
 * view and shows again 10 ms later.
 */
package com.privaria.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ed.happlyhome.R;

public class VEyesToast extends Toast {
    private final String TAG = "Veyes_Toast";
    private Context mContext;
    private View mLayout;
    private TextView mTextView;
    private ImageView mImageView;
    /**
     * Bound to the main looper, so posted shows run on the main thread whatever thread calls show.
     */
    private Handler mHandler;
    private int mIconId;

    private static int mDurationLeast = 1200;
    /**
     * Static, so spacing applies across every instance; holds when the latest scheduled show is
     * due, which can lie in the future. mDurationLeast is the minimum gap in milliseconds.
     */
    private static long mLastShowTime;
    private static int mPadding = 28;

    public VEyesToast(Context context) {
        super(context);
        mContext = context;
        init();
        mHandler = new Handler(Looper.getMainLooper());
    }

    private void init() {
        mLayout = LayoutInflater.from(mContext).inflate(R.layout.toast, null);
        mTextView = (TextView)mLayout.findViewById(R.id.toast_text);
        mImageView = (ImageView)mLayout.findViewById(R.id.toast_icon);
        int offsetY = (int) (mContext.getResources().getDimension(
                R.dimen.actionbar_height) + 60.0F);
        setGravity(Gravity.TOP, 0, offsetY);

        setDuration(Toast.LENGTH_SHORT);
        setView(mLayout);
        setIcon(R.drawable.toast_icon);
    }

    private void setIcon(int resId) {
        mIconId = resId;
        RelativeLayout.LayoutParams textLp = (RelativeLayout.LayoutParams) mTextView.getLayoutParams();
        Drawable icon = mContext.getResources().getDrawable(resId);
        if (icon != null) {
            // With an icon the text is pushed right to clear it: margins 43 left and 18 top, left
            // padding 88; without one, margins are zero and padding is 38 on both sides.
            textLp.leftMargin = mPadding+15;
            textLp.topMargin = mPadding-10;
            mTextView.setPadding(mPadding+60, mPadding, mPadding, mPadding);
        } else {
            textLp.topMargin = 0;
            textLp.leftMargin = 0;
            mTextView.setPadding(mPadding+10, mPadding, mPadding+10, mPadding);
        }
        mImageView.setImageDrawable(icon);
    }

    @Override
    public void show() {
        super.show();
    }

    private void show(boolean toCancel) {
        if (toCancel) {
            // init() resets duration and icon to defaults, so both are saved first and restored
            // after.
            int duration = getDuration();
            int iconId = mIconId;
            cancel();
            init();
            setDuration(duration);
            setIcon(iconId);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    show();
                }
            }, 10);
        } else {
            show();
        }
    }

    @Deprecated
    public void show(int resId) {
        this.show(resId, 0);
    }

    public void show(int resId, int delay) {
        this.show(mContext.getString(resId), delay);
    }

    public void show(String text) {
        this.show(text, 0);
    }

    public void show(String text, int delay) {
        long now = System.currentTimeMillis();
        // Assumed on-screen time of the previous toast; spent is what remains of it. Example: last
        // show at 0, now 1000, short duration: spent is 3000, toCancel is true, showDelay is 1200
        // and mLastShowTime becomes 2200; a call at 1500 then waits 1200 + 2200 - 1500 = 1900 ms.
        long duration = getDuration() == Toast.LENGTH_LONG
                ? 7000 : 4000;
        long spent = duration - (now - mLastShowTime);
        boolean toCancel = spent > 0;
        long showDelay;

        if (now < mLastShowTime) {
            showDelay = mDurationLeast + mLastShowTime - now;
        } else {
            if (spent >= mDurationLeast) {
                showDelay = mDurationLeast;
            } else {
                showDelay = 0;
            }
        }
        mLastShowTime = now + showDelay;
        // The delay argument becomes the toast duration; 0 equals LENGTH_SHORT.
        setDuration(delay);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                show(toCancel);
                // Runs after show(toCancel) and reads mTextView then, which init() may just have
                // replaced.
                mTextView.setText(text);
            }
        }, showDelay);
    }

    public void show(int resId, int iconId, int delay) {
        // The id is kept in mIconId, so the icon survives the rebuild in show(true).
        setIcon(iconId);
        this.show(mContext.getString(resId), delay);
    }
}
