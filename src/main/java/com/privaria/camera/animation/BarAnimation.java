/*
 * Shows and hides a view with two animations loaded from resource ids. It keeps in/out flags that
 * the start methods set at once and the listeners clear when an animation ends. Each start first
 * clears the view's current animation, so a newer request replaces an older one. The end listener
 * given with the last started animation is called when either animation finishes.
 */
package com.privaria.camera.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class BarAnimation {
    private boolean mInAnimating;
    private boolean mOutAnimating;
    /**
     * Set by cancel so that an out-end callback arriving afterwards leaves visibility unchanged;
     * each animation start resets it.
     */
    private boolean mCanceled;
    public interface onAnimationEnd {
        public void onAnimationEnd();
    }


    private View mView;
    private Animation mAnimationIn;
    private Animation mAnimationOut;
    private FadeAnimation.onAnimationEnd mAnimationEndListener;

    public BarAnimation(View view, int animationInId, int animationOutId){
        mView = view;
        mAnimationIn = AnimationUtils.loadAnimation(view.getContext(), animationInId);
        mAnimationOut = AnimationUtils.loadAnimation(view.getContext(), animationOutId);

        mAnimationIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mCanceled = false;
                mInAnimating = true;
                // Made visible when the in animation starts so it is drawn even if the view was
                // hidden.
                mView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mInAnimating = false;
                if(mAnimationEndListener != null) mAnimationEndListener.onAnimationEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mAnimationOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mCanceled = false;
                mOutAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the view after it animates out, unless cancel ran since this animation
                // started.
                if(!mCanceled) mView.setVisibility(View.INVISIBLE);
                mOutAnimating = false;
                if(mAnimationEndListener != null) mAnimationEndListener.onAnimationEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public boolean bAnimating(){
        return (mInAnimating || mOutAnimating);
    }

    public void cancel(){
        mCanceled = true;
        mView.clearAnimation();
        mInAnimating = false;
        mOutAnimating = false;
    }

    public void setAnimationEndListener(FadeAnimation.onAnimationEnd listener){
        mAnimationEndListener = listener;
    }

    public void startIn(FadeAnimation.onAnimationEnd listener) {
        if(mInAnimating) return;
        mView.clearAnimation();
        mOutAnimating = false;
        // Only a hidden view is animated in; for a visible one this call just stops a running out
        // animation, and the listener is not stored.
        if(mView.getVisibility() != View.VISIBLE) {
            setAnimationEndListener(listener);
            // Set before startAnimation, so a repeated call right after this one is ignored even
            // before onAnimationStart runs.
            mInAnimating = true;
            mView.startAnimation(mAnimationIn);
        }
    }

    public void startOut(FadeAnimation.onAnimationEnd listener) {
        if(mOutAnimating) return;
        mView.clearAnimation();
        mInAnimating = false;
        // Mirror of startIn: only a visible view is animated out.
        if(mView.getVisibility() == View.VISIBLE) {
            setAnimationEndListener(listener);
            mOutAnimating = true;
            mView.startAnimation(mAnimationOut);
        }
    }

    public boolean startToggle(FadeAnimation.onAnimationEnd listener){
        // While an animation runs, this only reports its direction (true if showing, false if
        // hiding) and starts nothing.
        if(bAnimating()) return mInAnimating;
        // Example: a visible view starts the out animation and gets false; a hidden one starts the
        // in animation and gets true.
        if(mView.getVisibility() == View.VISIBLE) {
            setAnimationEndListener(listener);
            mOutAnimating = true;
            mView.startAnimation(mAnimationOut);
            return false;
        } else {
            setAnimationEndListener(listener);
            mInAnimating = true;
            mView.startAnimation(mAnimationIn);
            return true;
        }
    }

    public void startIn(){
        startIn(null);
    }
    public void startOut(){
        startOut(null);
    }
    public boolean startToggle(){
        return startToggle(null);
    }
}
