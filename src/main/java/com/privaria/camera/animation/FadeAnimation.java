/*
 * Alpha animation that keeps its final alpha and attaches itself to a view in start. It skips a
 * start that would change nothing or would interrupt an animation still running on the view. When
 * a fade to zero ends, it hides the view with GONE and then calls a one-shot end listener.
 */
package com.privaria.camera.animation;

import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class FadeAnimation extends AlphaAnimation implements Animation.AnimationListener {

    private final String TAG = "Vpai_FadeAnimation";

    private float mFromAlpha;
    private float mToAlpha;
    public boolean bAnimating;
    private View mView;
    private onAnimationEnd mAnimationEndListener;

    public interface onAnimationEnd {
        public void onAnimationEnd();
    }

    public FadeAnimation(float fromAlpha, float toAlpha){
        super(fromAlpha, toAlpha);

        mFromAlpha = fromAlpha;
        mToAlpha = toAlpha;

        bAnimating = false;
        // Keeps the end alpha applied after the animation finishes instead of snapping back to the
        // start value.
        setFillAfter(true);
        setAnimationListener(this);
    }

    public FadeAnimation(float fromAlpha, float toAlpha, int duration){
        this(fromAlpha, toAlpha);
        setDuration(duration);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        Log.d(TAG, "FadeAnimation  onAnimationStart >> " + mFromAlpha + ", " + mToAlpha + ", visibe: " + mView.getVisibility() + ", mView:" + mView);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Log.d(TAG, "FadeAnimation  onAnimationEnd >> " + mFromAlpha + ", " + mToAlpha + ", visibe: " + mView.getVisibility() + ", mView:" + mView);

        // Only a fade to zero hides the view; clearing first drops the kept alpha, and GONE also
        // frees the view's layout space.
        if(mToAlpha == 0 && mView != null) {
            mView.clearAnimation();
            mView.setVisibility(View.GONE);
        }

        if(mAnimationEndListener != null) {
            mAnimationEndListener.onAnimationEnd();
            // Cleared after use, so a listener fires for one run only and must be set again for
            // the next.
            mAnimationEndListener = null;
        }
        bAnimating = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public void setAnimationEndListener(onAnimationEnd listener){
        mAnimationEndListener = listener;
    }

    public void start(View bar){
        mView = bar;

        if(mView == null) return;

        Log.d(TAG, "FadeAnimation >> " + mFromAlpha + ", " + mToAlpha + ", visibe: " + mView.getVisibility());

        // A fade-in on a visible view or a fade-out on a hidden one is skipped; with equal alphas
        // one of these two checks always returns.
        if(mFromAlpha <= mToAlpha && mView.getVisibility() == View.VISIBLE) {
            Log.d(TAG, "FadeAnimation return as View.VISIBLE");
            return;
        }

        // Example: fading from 1 to 0 on a GONE view returns here.
        if(mFromAlpha >= mToAlpha && mView.getVisibility() != View.VISIBLE) {
            Log.d(TAG, "FadeAnimation return as View.INVISIBLE");
            return;
        }

        if(mView.getAnimation() != null) {
            Log.d(TAG, "FadeAnimation >> status: " + mView.getAnimation().hasStarted() + ", " + mView.getAnimation().hasEnded());
            // An animation still running on the view, whether this one or another, is left alone
            // and the request is dropped.
            if(!mView.getAnimation().hasEnded()) return;
        }
        mView.clearAnimation();
        // Made visible before starting so a fade-in on a hidden view can be seen.
        mView.setVisibility(View.VISIBLE);
        bAnimating = true;
        mView.startAnimation(this);
    }
}
