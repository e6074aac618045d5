/*
 * Draws a centred circle in the current colour with a normal blur mask, so the edge fades out. The
 * blur width is fixed at 12 dp, and the circle shrinks by that amount so the glow stays inside the
 * view.
 */
package com.widgetlibrary.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circle of the current colour (white until set) with a soft glowing edge.
 */
public class BlurMaskCircularView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mBlur;
    private int mColor = Color.WHITE;

    public BlurMaskCircularView(Context context) {
        this(context, null);
    }

    public BlurMaskCircularView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 12 dp to pixels; at density 2 this gives 24 px.
        mBlur = 12 * context.getResources().getDisplayMetrics().density;
        // BlurMaskFilter is drawn only in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mPaint.setMaskFilter(new BlurMaskFilter(mBlur, BlurMaskFilter.Blur.NORMAL));
    }

    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

    public int getColor() {
        return mColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // For a 100×80 view at density 2: cx=50, cy=40, so radius = 40−24 = 16.
        float radius = Math.min(cx, cy) - mBlur;
        // A view too small to hold the glow draws nothing.
        if (radius <= 0) {
            return;
        }
        mPaint.setColor(mColor);
        canvas.drawCircle(cx, cy, radius, mPaint);
    }
}
