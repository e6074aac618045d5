/*
 * A RelativeLayout whose horizontal offset is set as a fraction of its own width, so that a
 * property animator can drive it through the xFraction getter and setter. When the width is not
 * known yet, it waits for the next draw and then applies the latest fraction.
 */
package com.privaria.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class SlidingRelativeLayout extends RelativeLayout {
    private float xFraction = 0;
    private ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public SlidingRelativeLayout(Context context) {
        super(context);
    }

    public SlidingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Allows animation of position using a fraction
    // of the view width (for proportional movement)
    public float getXFraction() {
        return this.xFraction;
    }

    /**
     * Translation is width times fraction: a width of 1080 and a fraction of -0.5 give -540 px,
     * which moves half the view off the left edge.
     */
    public void setXFraction(float xFraction) {
        this.xFraction = xFraction;

        float newTranslationX = 0f;

        if (getWidth() == 0) {
            // Only one listener is registered. Later calls before layout just overwrite xFraction,
            // and the deferred call applies the last value.
            if( preDrawListener == null ) {
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself first so it runs only once. If the width is
                        // still zero, the repeated call registers a new listener.
                        getViewTreeObserver().removeOnPreDrawListener( preDrawListener );
                        preDrawListener = null;
                        setXFraction( SlidingRelativeLayout.this.xFraction );
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener( preDrawListener );
            }
            return;
        }

        newTranslationX = getWidth() * xFraction;
        setTranslationX(newTranslationX);
    }
}
