package com.widgetlibrary.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Round remote-control pad: a ring split into the added menus and a core circle. The first four
 * menus take the right, left, top and bottom quarters in the order added (more menus share the
 * ring evenly, clockwise from the right). Each icon is drawn rotated to point outward (an icon
 * drawn pointing right suits all four). The touched part is filled with its select colour and a
 * tap calls its click listener.
 */
public class RoundMenuView extends View {

    public static class RoundMenu {
        public int selectSolidColor;
        public Bitmap icon;
        public View.OnClickListener onClickListener;
    }

    private static final float[] CROSS = {0f, 180f, 270f, 90f};

    private final List<RoundMenu> mMenus = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mCoreColor, mCoreSelectColor, mCoreStrokeColor, mCoreStrokeSize;
    private double mCoreRatio = 0.4;
    private Bitmap mCoreIcon;
    private View.OnClickListener mCoreListener;
    private int mPressed = -2; // -2 none, -1 core, else menu index

    public RoundMenuView(Context context) {
        super(context);
    }

    public RoundMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addRoundMenu(RoundMenu menu) {
        mMenus.add(menu);
        invalidate();
    }

    /**
     * The centre button: fill, pressed fill and stroke colours, stroke width (px), radius as a
     * share of the whole pad's radius, optional icon and click listener.
     */
    public void setCoreMenu(int solidColor, int selectSolidColor, int strokeColor, int strokeSize,
                            double radiusRatio, Bitmap icon, View.OnClickListener listener) {
        mCoreColor = solidColor;
        mCoreSelectColor = selectSolidColor;
        mCoreStrokeColor = strokeColor;
        mCoreStrokeSize = strokeSize;
        mCoreRatio = radiusRatio;
        mCoreIcon = icon;
        mCoreListener = listener;
        invalidate();
    }

    private float centerAngle(int index) {
        int n = mMenus.size();
        return n <= CROSS.length ? CROSS[index] : index * 360f / n;
    }

    private float sweep() {
        return mMenus.size() <= CROSS.length ? 90f : 360f / mMenus.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        float core = (float) (radius * mCoreRatio);
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        for (int i = 0; i < mMenus.size(); i++) {
            RoundMenu menu = mMenus.get(i);
            float angle = centerAngle(i);
            if (mPressed == i) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(menu.selectSolidColor);
                canvas.drawArc(mOval, angle - sweep() / 2, sweep(), true, mPaint);
            }
            if (menu.icon != null) {
                double rad = Math.toRadians(angle);
                float distance = (radius + core) / 2;
                float x = cx + (float) (Math.cos(rad) * distance);
                float y = cy + (float) (Math.sin(rad) * distance);
                canvas.save();
                canvas.rotate(angle, x, y);
                canvas.drawBitmap(menu.icon, x - menu.icon.getWidth() / 2f, y - menu.icon.getHeight() / 2f, null);
                canvas.restore();
            }
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mPressed == -1 ? mCoreSelectColor : mCoreColor);
        canvas.drawCircle(cx, cy, core, mPaint);
        if (mCoreStrokeSize > 0) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mCoreStrokeSize);
            mPaint.setColor(mCoreStrokeColor);
            canvas.drawCircle(cx, cy, core, mPaint);
        }
        if (mCoreIcon != null) {
            canvas.drawBitmap(mCoreIcon, cx - mCoreIcon.getWidth() / 2f, cy - mCoreIcon.getHeight() / 2f, null);
        }
    }

    /** -1 for the core, the menu index for the ring, -2 outside. */
    private int partAt(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        double distance = Math.hypot(dx, dy);
        if (distance <= radius * mCoreRatio) {
            return -1;
        }
        if (distance > radius) {
            return -2;
        }
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        for (int i = 0; i < mMenus.size(); i++) {
            float diff = Math.abs(((angle - centerAngle(i)) % 360f + 540f) % 360f - 180f);
            if (diff <= sweep() / 2) {
                return i;
            }
        }
        return -2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPressed = partAt(event.getX(), event.getY());
                invalidate();
                return mPressed != -2;
            case MotionEvent.ACTION_UP:
                int part = partAt(event.getX(), event.getY());
                if (part == mPressed) {
                    View.OnClickListener listener = part == -1 ? mCoreListener
                            : part >= 0 ? mMenus.get(part).onClickListener : null;
                    if (listener != null) {
                        listener.onClick(this);
                    }
                }
                mPressed = -2;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                mPressed = -2;
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
