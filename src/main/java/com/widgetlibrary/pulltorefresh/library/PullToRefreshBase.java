/*
 * Container that lays out the subclass's view at its full padded size, with a header label just
 * above the content area and a footer just below it, and reveals them by scrolling itself
 * vertically. onInterceptTouchEvent watches for a vertical pull once the wrapped view cannot
 * scroll further that way; onTouchEvent then moves the content at half the finger distance and, on
 * release, either starts a refresh or scrolls back. While mRefreshing is set, both touch handlers
 * return false until onRefreshComplete clears it.
 */
package com.widgetlibrary.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ed.happlyhome.R;

/**
 * Pull-to-refresh container around one refreshable view made by the subclass. Pulling down while
 * that view is at its top shows a header, pulling up at its end shows a footer; releasing past
 * the header/footer height calls OnRefreshListener2 and keeps it shown until onRefreshComplete().
 * Mode says which pulls are allowed (default PULL_FROM_START).
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    /**
     * DISABLED turns off both touch handlers; BOTH allows either pull direction.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean fromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean fromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final TextView mHeader;
    private final TextView mFooter;
    private final int mTouchSlop;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mListener;
    /**
     * Where the gesture began; mDownY is moved again when a drag starts.
     */
    private float mDownX, mDownY;
    private boolean mDragging;
    private int mDirection; // 1 = pulling down from the start, -1 = pulling up from the end
    /**
     * Set by a release past the threshold and cleared only by onRefreshComplete.
     */
    private boolean mRefreshing;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Minimum movement in px before a move counts as a pull, taken from the platform so it
        // matches other scrolling views.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = makeLabel(context, R.string.widget_pull_to_refresh);
        mFooter = makeLabel(context, R.string.widget_pull_to_load);
        // Called from this constructor, so the subclass's own fields are not yet initialised when
        // it runs.
        mRefreshableView = createRefreshableView(context);
        ViewGroup.LayoutParams match = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // addViewInLayout skips requestLayout and the public addView, which
        // PullToRefreshScrollView overrides to forward children into its ScrollView; this keeps
        // these three children in this container.
        addViewInLayout(mRefreshableView, -1, match, true);
        addViewInLayout(mHeader, -1, generateDefaultLayoutParams(), true);
        addViewInLayout(mFooter, -1, generateDefaultLayoutParams(), true);
    }

    /** Makes the wrapped view. */
    protected abstract T createRefreshableView(Context context);

    private static TextView makeLabel(Context context, int text) {
        TextView label = new TextView(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        label.setPadding(pad, pad, pad, pad);
        label.setGravity(Gravity.CENTER);
        label.setText(text);
        return label;
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        // Null is treated as DISABLED, so mMode is never null and the Mode calls in
        // startDragIfPulled cannot fail.
        mMode = mode == null ? Mode.DISABLED : mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    /** Ends a refresh or load: hides the header/footer again. */
    public void onRefreshComplete() {
        // Also used to cancel a drag that did not pass the threshold, which is why it resets the
        // labels and mDragging as well as the refresh flag.
        mRefreshing = false;
        mDragging = false;
        mHeader.setText(R.string.widget_pull_to_refresh);
        mFooter.setText(R.string.widget_pull_to_load);
        // Scroll offset zero puts the header back above and the footer back below the content
        // area.
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int padH = getPaddingLeft() + getPaddingRight();
        int padV = getPaddingTop() + getPaddingBottom();
        // First pass measures the wrapped view against the parent's specs only to size this
        // container.
        measureChild(mRefreshableView, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(mRefreshableView.getMeasuredWidth() + padH, widthMeasureSpec);
        int height = resolveSize(mRefreshableView.getMeasuredHeight() + padV, heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Second pass: the wrapped view gets exactly the inner area, while header and footer get
        // the inner width and any height they want. E.g. a 600x1000 container with 20 px padding
        // on each side gives the wrapped view 560x960.
        int inner = MeasureSpec.makeMeasureSpec(Math.max(0, width - padH), MeasureSpec.EXACTLY);
        int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mRefreshableView.measure(inner, MeasureSpec.makeMeasureSpec(Math.max(0, height - padV), MeasureSpec.EXACTLY));
        mHeader.measure(inner, free);
        mFooter.measure(inner, free);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int l = getPaddingLeft();
        int t = getPaddingTop();
        int r = right - left - getPaddingRight();
        int b = bottom - top - getPaddingBottom();
        mRefreshableView.layout(l, t, r, b);
        // The header's bottom edge meets the content's top edge, so at scrollY 0 it lies above the
        // content area and a scrollY of minus its height brings it fully into view; the footer
        // mirrors this below.
        mHeader.layout(l, t - mHeader.getMeasuredHeight(), r, t);
        mFooter.layout(l, b, r, b + mFooter.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With pulls disabled or a refresh running, touches go straight to the wrapped view.
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Reset on each down so a drag never carries over from a previous gesture.
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    startDragIfPulled(ev);
                }
                break;
            default:
                // Up, cancel and any other action end the tentative drag without intercepting.
                mDragging = false;
                break;
        }
        // Returning true once dragging begins takes the rest of the gesture from the wrapped view,
        // which gets ACTION_CANCEL while later events come to onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                // This is reached on down only when no child handled it; claiming it keeps the
                // following moves coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    // A move within the slop, or one the wrapped view can still scroll, is
                    // consumed but moves nothing.
                    startDragIfPulled(ev);
                    return true;
                }
                // Halving the finger distance gives pull resistance; e.g. a 300 px drag moves the
                // content 150 px, so a 120 px header reaches the release threshold after 240 px of
                // finger travel.
                int offset = (int) ((ev.getY() - mDownY) / 2);
                if (mDirection > 0) {
                    // Clamping stops a downward pull from turning into an upward one that would
                    // reveal the footer.
                    offset = Math.max(0, offset);
                    mHeader.setText(offset >= mHeader.getHeight() ? R.string.widget_release : R.string.widget_pull_to_refresh);
                } else {
                    offset = Math.min(0, offset);
                    mFooter.setText(-offset >= mFooter.getHeight() ? R.string.widget_release : R.string.widget_pull_to_load);
                }
                // Negative scrollY shows the header above; positive scrollY shows the footer
                // below.
                scrollTo(0, -offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    int limit = mDirection > 0 ? mHeader.getHeight() : mFooter.getHeight();
                    // Only a real ACTION_UP can start a refresh; a cancel at any distance snaps
                    // back. getScrollY still holds the last offset set by the move branch.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(getScrollY()) >= limit) {
                        startRefresh();
                    } else {
                        onRefreshComplete();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void startDragIfPulled(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        float dx = ev.getX() - mDownX;
        // Moves within the slop and mostly horizontal moves are not treated as pulls.
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) < Math.abs(dx)) {
            return;
        }
        // canScrollVertically(-1) being false means the wrapped view is at its top, so a downward
        // move becomes a refresh pull instead of a scroll.
        if (dy > 0 && mMode.fromStart() && !mRefreshableView.canScrollVertically(-1)) {
            mDirection = 1;
        } else if (dy < 0 && mMode.fromEnd() && !mRefreshableView.canScrollVertically(1)) {
            mDirection = -1;
        } else {
            return;
        }
        mDragging = true;
        // Restarting from the current point keeps the slop distance already travelled out of the
        // offset.
        mDownY = ev.getY();
    }

    /**
     * Pins the header or footer at exactly its height so it stays visible while the listener
     * works; the listener runs inside the up event.
     */
    private void startRefresh() {
        mRefreshing = true;
        if (mDirection > 0) {
            mHeader.setText(R.string.widget_refreshing);
            scrollTo(0, -mHeader.getHeight());
            // Without a listener the view still stays in the refreshing state until
            // onRefreshComplete is called.
            if (mListener != null) {
                mListener.onPullDownToRefresh(this);
            }
        } else {
            mFooter.setText(R.string.widget_loading);
            scrollTo(0, mFooter.getHeight());
            if (mListener != null) {
                mListener.onPullUpToRefresh(this);
            }
        }
    }
}
