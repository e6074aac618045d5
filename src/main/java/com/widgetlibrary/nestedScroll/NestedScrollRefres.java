package com.widgetlibrary.nestedScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Refresh layout around the one content view given in the layout (e.g. a RecyclerView).
 * Pulling down at the content's top past the header's height calls onRefresh; pulling up at its
 * end past the footer's height calls onLoadMore. The header/footer stay shown until
 * onRefreshComplete()/onLoadMoreComplete(). After showNoMore(true) a pull up shows the bottom
 * view and loads nothing.
 */
public class NestedScrollRefres extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private View mHeader, mFooter, mBottom;
    private boolean mScrollEnable = true, mPullDownEnable = true, mPullUpEnable = true, mNoMore;
    private OnRefreshListener mListener;
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private boolean mDragging, mBusy;
    private int mDirection; // 1 = pulling down, -1 = pulling up

    public NestedScrollRefres(Context context) {
        this(context, null);
    }

    public NestedScrollRefres(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setScrollEnable(boolean enable) {
        mScrollEnable = enable;
    }

    public void setPullDownEnable(boolean enable) {
        mPullDownEnable = enable;
    }

    public void setPullUpEnable(boolean enable) {
        mPullUpEnable = enable;
    }

    public void setHeaderView(View view) {
        mHeader = replace(mHeader, view);
    }

    public void setFooterView(View view) {
        mFooter = replace(mFooter, view);
    }

    public void setBottomView(View view) {
        mBottom = replace(mBottom, view);
    }

    public void setOnSimpleRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void onRefreshComplete() {
        mBusy = false;
        scrollTo(0, 0);
    }

    public void onLoadMoreComplete() {
        mBusy = false;
        scrollTo(0, 0);
    }

    public void showNoMore(boolean noMore) {
        mNoMore = noMore;
        requestLayout();
    }

    private View replace(View old, View view) {
        if (old != null) {
            removeView(old);
        }
        if (view != null) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        return view;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeader && child != mFooter && child != mBottom) {
                return child;
            }
        }
        return null;
    }

    private View endView() {
        return mNoMore && mBottom != null ? mBottom : mFooter;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int l = getPaddingLeft();
        int t = getPaddingTop();
        int b = bottom - top - getPaddingBottom();
        if (mHeader != null) {
            mHeader.layout(l, t - mHeader.getMeasuredHeight(), l + mHeader.getMeasuredWidth(), t);
        }
        for (View end : new View[]{mFooter, mBottom}) {
            if (end != null) {
                end.setVisibility(end == endView() ? VISIBLE : INVISIBLE);
                end.layout(l, b, l + end.getMeasuredWidth(), b + end.getMeasuredHeight());
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mScrollEnable || mBusy) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    startDragIfPulled(ev);
                }
                break;
            default:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mScrollEnable || mBusy) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    startDragIfPulled(ev);
                    return true;
                }
                int offset = (int) ((ev.getY() - mDownY) / 2);
                offset = mDirection > 0 ? Math.max(0, offset) : Math.min(0, offset);
                scrollTo(0, -offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    View shown = mDirection > 0 ? mHeader : endView();
                    boolean far = shown != null && Math.abs(getScrollY()) >= shown.getHeight();
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && far) {
                        release(shown);
                    } else {
                        scrollTo(0, 0);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void startDragIfPulled(MotionEvent ev) {
        View content = content();
        float dy = ev.getY() - mDownY;
        float dx = ev.getX() - mDownX;
        if (content == null || Math.abs(dy) <= mTouchSlop || Math.abs(dy) < Math.abs(dx)) {
            return;
        }
        if (dy > 0 && mPullDownEnable && mHeader != null && !content.canScrollVertically(-1)) {
            mDirection = 1;
        } else if (dy < 0 && mPullUpEnable && endView() != null && !content.canScrollVertically(1)) {
            mDirection = -1;
        } else {
            return;
        }
        mDragging = true;
        mDownY = ev.getY();
    }

    private void release(View shown) {
        if (mDirection > 0) {
            mBusy = true;
            scrollTo(0, -shown.getHeight());
            if (mListener != null) {
                mListener.onRefresh();
            }
        } else if (shown == mBottom) {
            scrollTo(0, 0);
        } else {
            mBusy = true;
            scrollTo(0, shown.getHeight());
            if (mListener != null) {
                mListener.onLoadMore();
            }
        }
    }
}
