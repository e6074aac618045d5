/*
 * Draws a draggable 24-hour timeline: a position measured in 6-minute marks sits under a fixed red
 * centre line, and recorded marks are shaded green. A drag moves the position directly. A fast
 * release starts an OverScroller fling that computeScroll steps each frame. A release ends in
 * settle, either at once or when the fling stops, and settle turns the position into hour, mark
 * and fraction for the RulerHandler. Dragging past either end builds up overscroll, which becomes
 * a leftRegion or rightRegion call on release. While a gesture or fling is under way, scrollToTime
 * is ignored.
 */
package com.privaria.camera.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.HashMap;
import java.util.Map;

/**
 * A horizontal 24-hour timeline. The time under the centre line is the current position. Each hour
 * has ten marks of 6 minutes (240 marks a day); marks given to setUnit with value 1 are drawn as
 * recorded. Dragging or flinging moves the position, and when it comes to rest the RulerHandler
 * gets markScrollto; scrollToTime moves it without telling the handler.
 */
public class Ruler extends View {
    private static final int MARKS_PER_HOUR = 10;
    private static final int MARKS_PER_DAY = 24 * MARKS_PER_HOUR;

    private final float mDensity;
    /** Pixels per 6-minute mark. */
    private final float mMarkWidth;
    private final Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUnitPaint = new Paint();
    private final Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller mScroller;
    private final int mTouchSlop;
    private final int mMinFling;
    private final int mMaxFling;

    /**
     * Keyed by mark index. Only the value 1 draws a block; any other value is stored but drawn as
     * empty.
     */
    private final Map<Integer, Integer> mUnits = new HashMap<Integer, Integer>();
    private RulerHandler mHandler;
    /** Position in marks from 00:00, 0..240. */
    private float mPosition;
    private VelocityTracker mVelocity;
    private float mLastX;
    private float mDownX;
    private boolean mDragging;
    /**
     * True from finger down until settle, through any fling, so that scrollToTime cannot override
     * a time the user is choosing. ACTION_CANCEL also clears it.
     */
    private boolean mUserScroll;
    /**
     * Lets computeScroll drive the position only while a fling started on ACTION_UP is running.
     */
    private boolean mFlinging;
    /**
     * Running sum, in marks, of how far each drag step tried to go below 0 (negative) or above 240
     * (positive). It is reset on each finger down.
     */
    private float mOverscroll;

    public Ruler(Context context) {
        this(context, null);
    }

    public Ruler(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        // At 12 dp per mark, an hour is 120 dp and a full day is 2880 dp.
        mMarkWidth = 12 * mDensity;
        mTickPaint.setColor(Color.GRAY);
        mTickPaint.setStrokeWidth(mDensity);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextSize(11 * mDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mUnitPaint.setColor(0x804CAF50);
        mCenterPaint.setColor(0xFFE53935);
        mCenterPaint.setStrokeWidth(2 * mDensity);
        mScroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFling = vc.getScaledMinimumFlingVelocity();
        mMaxFling = vc.getScaledMaximumFlingVelocity();
    }

    public void setRulerHandler(RulerHandler handler) {
        mHandler = handler;
    }

    /** Moves to "HH:mm" unless the user is moving the ruler. */
    public void scrollToTime(String time) {
        if (mDragging || mUserScroll) {
            return;
        }
        String[] hm = time.split(":");
        int hour = Integer.parseInt(hm[0].trim());
        int min = Integer.parseInt(hm[1].trim());
        mScroller.forceFinished(true);
        // For example, "13:45" gives 13*10 + 45/6 = 137.5 marks, and setPosition clamps the result
        // to 0..240. Text without a colon, or with non-numeric parts, throws.
        setPosition(hour * MARKS_PER_HOUR + min / 6f);
    }

    /** Mark index (0..239) to 1 for recorded, anything else for not. */
    public void setUnit(Map<Integer, Integer> units) {
        mUnits.clear();
        if (units != null) {
            mUnits.putAll(units);
        }
        invalidate();
    }

    public void clearUnit() {
        mUnits.clear();
        invalidate();
    }

    private void setPosition(float position) {
        mPosition = Math.max(0, Math.min(MARKS_PER_DAY, position));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is 56 dp unless the parent sets an exact size or a smaller maximum. Width takes
        // what the parent offers.
        int height = resolveSize((int) (56 * mDensity), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float center = w / 2f;
        float x0 = center - mPosition * mMarkWidth; // x of 00:00
        // Only marks inside the view are drawn. For example, with a 1080 px width, density 3 (36
        // px per mark) and position 100: x0 = 540 - 3600 = -3060, first = 85, and last =
        // ceil(4140/36) = 115.
        int first = Math.max(0, (int) Math.floor(-x0 / mMarkWidth));
        int last = Math.min(MARKS_PER_DAY, (int) Math.ceil((w - x0) / mMarkWidth));
        float unitTop = h * 0.55f;
        for (int i = first; i < last; i++) {
            Integer v = mUnits.get(i);
            if (v != null && v == 1) {
                float x = x0 + i * mMarkWidth;
                canvas.drawRect(x, unitTop, x + mMarkWidth, h, mUnitPaint);
            }
        }
        // The <= also draws the tick at the right edge of the visible range, including a "24:00"
        // tick once last reaches 240.
        for (int i = first; i <= last; i++) {
            float x = x0 + i * mMarkWidth;
            boolean hour = i % MARKS_PER_HOUR == 0;
            canvas.drawLine(x, h, x, hour ? h * 0.55f : h * 0.8f, mTickPaint);
            if (hour) {
                canvas.drawText(String.format("%02d:00", i / MARKS_PER_HOUR), x, h * 0.4f, mTextPaint);
            }
        }
        canvas.drawLine(center, 0, center, h, mCenterPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocity == null) {
            mVelocity = VelocityTracker.obtain();
        }
        mVelocity.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mFlinging = false;
                mLastX = mDownX = event.getX();
                mDragging = false;
                mOverscroll = 0;
                mUserScroll = true;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking horizontal drags away from the ruler.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mHandler != null) {
                    mHandler.markTouchScroll();
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                float x = event.getX();
                // Movement within the touch slop is not a drag, so a small jitter still counts as
                // a tap on release.
                if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // Moving the finger right by one mark width moves the position one mark
                    // earlier, so the ticks follow the finger.
                    float want = mPosition - (x - mLastX) / mMarkWidth;
                    if (want < 0 || want > MARKS_PER_DAY) {
                        mOverscroll += want < 0 ? want : want - MARKS_PER_DAY;
                    }
                    setPosition(want);
                }
                mLastX = x;
                return true;
            }
            case MotionEvent.ACTION_UP: {
                // Velocity in pixels per second, capped at the system maximum fling speed.
                mVelocity.computeCurrentVelocity(1000, mMaxFling);
                float vx = mVelocity.getXVelocity();
                releaseVelocity();
                // Pulling an hour's width past either end of the day asks for the next or previous day.
                if (mOverscroll != 0 && mHandler != null) {
                    // For example, a total overscroll of -12 marks (more than an hour) gives
                    // leftRegion(true), while -3 gives leftRegion(false).
                    boolean jump = Math.abs(mOverscroll) >= MARKS_PER_HOUR;
                    if (mOverscroll < 0) {
                        mHandler.leftRegion(jump);
                    } else {
                        mHandler.rightRegion(jump);
                    }
                }
                if (mDragging && Math.abs(vx) > mMinFling) {
                    // The fling works in pixels: it starts at position times mark width, uses the
                    // negated velocity so a left swipe moves later in the day, and is bounded to
                    // the pixel span of 0..240 marks.
                    mScroller.fling((int) (mPosition * mMarkWidth), 0, (int) -vx, 0,
                            0, (int) (MARKS_PER_DAY * mMarkWidth), 0, 0);
                    mFlinging = true;
                    postInvalidateOnAnimation();
                } else {
                    if (!mDragging) {
                        // A tap picks the time under the finger.
                        setPosition(mPosition + (event.getX() - getWidth() / 2f) / mMarkWidth);
                    }
                    settle();
                }
                mDragging = false;
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                releaseVelocity();
                mDragging = false;
                mUserScroll = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    public void computeScroll() {
        // computeScroll runs on every redraw, so without this guard a finished or absent fling
        // would call settle over and over.
        if (!mFlinging) {
            return;
        }
        if (mScroller.computeScrollOffset()) {
            setPosition(mScroller.getCurrX() / mMarkWidth);
            if (mScroller.isFinished()) {
                settle();
            } else {
                postInvalidateOnAnimation();
            }
        } else {
            // The scroller had already stopped, so the fling ends here with a report of the final
            // position.
            settle();
        }
    }

    private void settle() {
        mScroller.forceFinished(true);
        mFlinging = false;
        mUserScroll = false;
        if (mHandler == null) {
            return;
        }
        // 24:00 itself is reported as the last moment of the day.
        float pos = Math.min(mPosition, MARKS_PER_DAY - 0.001f);
        int mark = (int) pos;
        mHandler.markScrollto(mark / MARKS_PER_HOUR, mark % MARKS_PER_HOUR, pos - mark);
    }

    private void releaseVelocity() {
        if (mVelocity != null) {
            // The tracker is given back after each release or cancel, and the next touch event
            // obtains a new one.
            mVelocity.recycle();
            mVelocity = null;
        }
    }
}
