/*
 * Fades a view's background in or out as a top-to-bottom gradient of one color, driven by a
 * ValueAnimator running over 0..100. On each frame the progress sets the alpha of the top and
 * bottom colors, with the bottom lagging behind the top. start(boolean) reverses direction from
 * the point where the last run stopped and shortens the duration in proportion.
 */
package com.privaria.camera.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;

public class VerticalBgFadeAnimation extends ValueAnimator implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener{
    private final static String TAG = "Vpai_VerticalBgFadeAnimation";
    private View mView;
    private int mBgColor;
    private long mDurtion = 500;
    private boolean mIsFadeout;
    /**
     * Percent of progress after which the bottom color fades out, and the percent of full alpha
     * the bottom holds when a fade-in begins.
     */
    private int mFadeBottomRatio = 80;

    private int[] mValue = {0, 100};
    private int mCurrentValue;
    private boolean mIsAnimate;
    public VerticalBgFadeAnimation(View v, int color){
        super();
        mView = v;
        setIntValues(mValue[0], mValue[1]);
        // Starts at the end value so the first reversal in start computes 0 and runs the whole
        // range.
        mCurrentValue = mValue[1];

        mBgColor = color;

        addListener(this);
        addUpdateListener(this);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        Log.d(TAG, "BgFadeAnimation  onAnimationStart >> " + mIsFadeout + ", " + mBgColor + ", mView:" + mView);
        mIsAnimate = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        Log.d(TAG, "BgFadeAnimation  onAnimationEnd >> " + mIsFadeout + ", " + mBgColor + ", mView:" + mView);
        mIsAnimate = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int value = (int)animation.getAnimatedValue();
        mCurrentValue = value;

        int color1 = mBgColor, color2 = mBgColor;
        if(mIsFadeout) {
            // Fade-out top alpha falls linearly: with source alpha 255 and value 30 it is
            // 255*70/100 = 178.
            int a = ((mBgColor>>24) & 0xFF) * (mValue[1] - value)/ (mValue[1] - mValue[0]);
            a = Math.min(255, a);
            color1 = Color.argb(a, (mBgColor>>16) & 0xFF, (mBgColor>>8) & 0xFF, mBgColor & 0xFF);
            // The bottom keeps full alpha until the value passes 80, then drops; at value 100 it
            // is 255*80/100 = 204.
            if(value > (mValue[1] - mValue[0]) * mFadeBottomRatio / 100) {
                a = ((mBgColor >> 24) & 0xFF) * ((mValue[1] - mValue[0]) * (100 + mFadeBottomRatio) / 100 - value) / (mValue[1] - mValue[0]);
                a = Math.min(255, a);
                color2 = Color.argb(a, (mBgColor>>16) & 0xFF, (mBgColor>>8) & 0xFF, mBgColor & 0xFF);
            }
        } else {
            // Fade-in bottom alpha starts at 80 percent and reaches full by value 20; at value 25
            // the raw 255*105/100 = 267 is capped at 255 by min.
            if(value <= (mValue[1] - mValue[0])/4) {
                int a = ((mBgColor >> 24) & 0xFF) * ((mValue[1] - mValue[0]) * mFadeBottomRatio / 100 + value) / (mValue[1] - mValue[0]);
                a = Math.min(255, a);
                color2 = Color.argb(a, (mBgColor>>16) & 0xFF, (mBgColor>>8) & 0xFF, mBgColor & 0xFF);
            }

            int a = ((mBgColor>>24) & 0xFF) * value/ (mValue[1] - mValue[0]);
            a = Math.min(255, a);
            color1 = Color.argb(a, (mBgColor>>16) & 0xFF, (mBgColor>>8) & 0xFF, mBgColor & 0xFF);
        }
        int[] colors = {color1, color2};
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        mView.setBackground(gd);
    }

    public void start(boolean fadeOut){
        // Repeated requests in the current direction are ignored; since mIsFadeout starts false, a
        // fade-in before any fade-out also returns here.
        if(mIsFadeout == fadeOut) return;

        Log.d(TAG, "BgFadeAnimation >> animate: " + mIsAnimate + ", fadeout: " + mIsFadeout + " >> " + fadeOut + ", " + Integer.toHexString(mBgColor));
        cancel();

        // Mirrors the progress so the new direction resumes at the same alpha: a fade-out stopped
        // at 30 gives a fade-in from 70, both with top alpha at 70 percent.
        mCurrentValue = mValue[1] - mValue[0] - mCurrentValue;
        mIsFadeout = fadeOut;
        mView.setVisibility(View.VISIBLE);

        setIntValues(mCurrentValue, mValue[1]);
        // Remaining time scales with the remaining range: from 70 with the default 500 ms this is
        // 150 ms.
        int d = (int)Math.abs(mDurtion * (mValue[1] - mCurrentValue) / (mValue[1] - mValue[0]));
        Log.d(TAG, "BgFadeAnimation >> start: " + mCurrentValue + " >> " + mValue[1]+ ", d: " + d);
        // Calls super so the shortened duration does not replace the full duration that the
        // override below stores in mDurtion.
        super.setDuration(d);
        start();
    }

    @Override
    public ValueAnimator setDuration(long duration) {
        mDurtion = duration;
        return super.setDuration(duration);
    }
}
