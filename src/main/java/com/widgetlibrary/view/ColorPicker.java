/*
 * Colour wheel drawn from a hue sweep with a white radial fade on top, plus a ring marker at the
 * selected colour. The selected state is the mHsv array. pick writes it from touch offsets,
 * setColor writes it from a colour, and onDraw turns it back into a marker position. Value
 * (brightness) is kept at 1 throughout.
 */
package com.widgetlibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel: the angle is the hue, the distance from the centre the saturation (white in the
 * middle), brightness full. Dragging reports each colour to OnColorChangedListener; lifting the
 * finger reports the final one to OnColorSelectedListener. setColor moves the marker.
 */
public class ColorPicker extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private final Paint mWheel = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarker = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds hue in degrees [0,360), saturation in [0,1], and value, which is always 1.
     */
    private final float[] mHsv = {0f, 0f, 1f};
    private OnColorChangedListener mChangedListener;
    private OnColorSelectedListener mSelectedListener;
    private float mRadius;

    public ColorPicker(Context context) {
        this(context, null);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMarker.setStyle(Paint.Style.STROKE);
        mMarker.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        mMarker.setColor(Color.DKGRAY);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mChangedListener = listener;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        mSelectedListener = listener;
    }

    public void setColor(int color) {
        Color.colorToHSV(color, mHsv);
        // Brightness is discarded, so getColor returns the full-brightness version of any colour
        // that was set.
        mHsv[2] = 1f;
        invalidate();
    }

    public int getColor() {
        return Color.HSVToColor(mHsv);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float cx = w / 2f;
        float cy = h / 2f;
        // Leaves four stroke widths of margin, enough for the marker, whose radius is three stroke
        // widths. Example: 300×300 at density 1 gives stroke 3 and radius 150−12 = 138. The floor
        // of 1 keeps the RadialGradient radius positive on a tiny view.
        mRadius = Math.max(1f, Math.min(cx, cy) - mMarker.getStrokeWidth() * 4);
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            // The stops are 0, 60 … 300, 0. The seventh entry wraps back to red, so the sweep
            // joins without a seam.
            hues[i] = Color.HSVToColor(new float[]{i * 60f % 360f, 1f, 1f});
        }
        Shader sweep = new SweepGradient(cx, cy, hues, null);
        // Fades from opaque white at the centre to transparent white at the rim. Drawn over the
        // hues, this makes saturation rise with distance.
        Shader white = new RadialGradient(cx, cy, mRadius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
        mWheel.setShader(new ComposeShader(sweep, white, PorterDuff.Mode.SRC_OVER));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, mRadius, mWheel);
        double angle = Math.toRadians(mHsv[0]);
        // Inverse of pick: distance is saturation × radius, and the angle is measured clockwise
        // from the right because screen y points down.
        float distance = mHsv[1] * mRadius;
        float x = cx + (float) (Math.cos(angle) * distance);
        float y = cy + (float) (Math.sin(angle) * distance);
        canvas.drawCircle(x, y, mMarker.getStrokeWidth() * 3, mMarker);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                pick(dx, dy);
                if (mChangedListener != null) {
                    mChangedListener.onColorChanged(getColor());
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The colour is picked again at the lift point, so the selected colour is where
                // the finger left.
                pick(dx, dy);
                if (mSelectedListener != null) {
                    mSelectedListener.onColorSelected(getColor());
                }
                return true;
            // Other actions, including CANCEL, are consumed without calling either listener.
            default:
                return true;
        }
    }

    private void pick(float dx, float dy) {
        // atan2 with screen coordinates gives clockwise degrees: dx=0, dy=50 gives 90, the point
        // below the centre. dy=−50 gives −90, which the next line turns into 270.
        float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
        mHsv[0] = hue < 0 ? hue + 360f : hue;
        // Saturation is clamped, so touches outside the wheel pick its edge. With radius 138,
        // dx=69, dy=0 gives hue 0 and saturation 0.5.
        mHsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / mRadius);
        mHsv[2] = 1f;
        invalidate();
    }
}
