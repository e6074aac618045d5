/*
 * Row wrapper that lays out the content at the row's size and the menu buttons just beyond its
 * right edge, and opens the menu by scrolling itself horizontally, with scrollX kept between 0 and
 * the menu width. onInterceptTouchEvent records the down point and takes the gesture once a
 * horizontal swipe passes the slop, or at once when an open row is touched on its content.
 * onTouchEvent then follows the finger and on release snaps open or closed. An opened row reports
 * to the owning list so it can close the row that was open before.
 */
package com.widgetlibrary.pulltorefresh.library.sideslip;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of SwipeMenuRecyclerView: the content fills the row and the menu sits to its right;
 * dragging left reveals the menu, a release past half its width leaves it open. A tap on the
 * content of an open row closes it.
 */
class SwipeMenuLayout extends ViewGroup implements Openable {

    private final View mContent;
    private final LinearLayout mMenu;
    private final SwipeMenuRecyclerView mList;
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private int mStartScroll;
    private boolean mDragging;
    private boolean mCloseOnUp;

    SwipeMenuLayout(Context context, View content, SwipeMenu menu, SwipeMenuRecyclerView list) {
        super(context);
        mList = list;
        mContent = content;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // The row takes the content's size and margins; the content fills the row.
        ViewGroup.LayoutParams clp = content.getLayoutParams();
        // The row copies the content's layout params, margins included when present, because the
        // row replaces the content as the holder's item view.
        RecyclerView.LayoutParams rowParams;
        if (clp instanceof MarginLayoutParams) {
            rowParams = new RecyclerView.LayoutParams((MarginLayoutParams) clp);
        } else if (clp != null) {
            rowParams = new RecyclerView.LayoutParams(clp);
        } else {
            rowParams = new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        setLayoutParams(rowParams);
        // The content keeps the height it asked for, whether MATCH_PARENT, WRAP_CONTENT or fixed;
        // WRAP_CONTENT when it had no params.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, rowParams.height));

        mMenu = new LinearLayout(context);
        mMenu.setOrientation(LinearLayout.HORIZONTAL);
        mMenu.setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < menu.items.size(); i++) {
            // Each button's index in the menu is captured for the click callback.
            mMenu.addView(makeItemView(context, menu.items.get(i), i));
        }
        addView(mMenu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private View makeItemView(Context context, SwipeMenuItem item, final int index) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        // Zero means unset for each numeric field here, so for example a text colour of 0 leaves
        // the default colour.
        if (item.background != 0) {
            view.setBackgroundResource(item.background);
        }
        if (item.image != 0) {
            ImageView image = new ImageView(context);
            image.setImageResource(item.image);
            view.addView(image);
        }
        if (item.text != null && item.text.length() > 0) {
            TextView text = new TextView(context);
            text.setText(item.text);
            text.setGravity(Gravity.CENTER);
            if (item.textColor != 0) {
                text.setTextColor(item.textColor);
            }
            if (item.textSize > 0) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.textSize);
            }
            view.addView(text);
        }
        // Without a width the button wraps its image and text; without a height it fills the row.
        // E.g. width 180 and height 0 gives a 180 px wide button as tall as the row.
        view.setLayoutParams(new LinearLayout.LayoutParams(item.width > 0 ? item.width : LayoutParams.WRAP_CONTENT,
                item.height > 0 ? item.height : LayoutParams.MATCH_PARENT));
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mList.menuItemClickListener != null) {
                    // The position is looked up at click time rather than captured, so it follows
                    // inserts and removals; NO_POSITION drops the click.
                    int position = mList.getChildAdapterPosition(SwipeMenuLayout.this);
                    if (position != RecyclerView.NO_POSITION) {
                        mList.menuItemClickListener.onItemClick(SwipeMenuLayout.this, position, index);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void smoothCloseMenu() {
        // Jumps straight to scrollX 0, which puts the menu back beyond the right edge; the list's
        // recycler listener calls this too.
        scrollTo(0, 0);
    }

    private boolean isOpen() {
        // Any positive scroll counts as open, including a partly dragged row.
        return getScrollX() > 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // First pass sizes the row from the content's own wishes; the content is then remeasured
        // at exactly the resolved size.
        measureChild(mContent, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(mContent.getMeasuredWidth(), widthMeasureSpec);
        int height = mContent.getMeasuredHeight();
        mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // The menu is as wide as its buttons want and exactly as tall as the content, so
        // MATCH_PARENT buttons fill the row height.
        mMenu.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        mContent.layout(0, 0, width, height);
        // The menu starts at the row's right edge, outside its bounds, and comes into view as
        // scrollX grows; scrollX equal to the menu width shows it fully.
        mMenu.layout(width, 0, width + mMenu.getMeasuredWidth(), height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mStartScroll = getScrollX();
                mDragging = false;
                // A touch on the content of an open row only closes it.
                mCloseOnUp = isOpen() && ev.getX() < getWidth() - getScrollX();
                return mCloseOnUp;
            case MotionEvent.ACTION_MOVE:
                // Lets a horizontal swipe that began on any child, even a clickable one, be taken
                // over once it passes the slop.
                return startDragIfSwiped(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging || startDragIfSwiped(ev)) {
                    // Follows the finger from the scroll at touch-down, moving left raising
                    // scrollX, and clamps to 0..menu width; e.g. a 150 px menu dragged 400 px left
                    // stops at 150.
                    int x = mStartScroll - (int) (ev.getX() - mDownX);
                    scrollTo(Math.max(0, Math.min(x, mMenu.getWidth())), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Past half the menu width the row opens fully; e.g. 80 of a 150 px menu snaps
                    // open and 70 snaps closed.
                    if (getScrollX() > mMenu.getWidth() / 2) {
                        scrollTo(mMenu.getWidth(), 0);
                        // Lets the list close the row that was open before.
                        mList.onRowOpened(this);
                    } else {
                        smoothCloseMenu();
                    }
                } else if (mCloseOnUp) {
                    smoothCloseMenu();
                }
                mCloseOnUp = false;
                return true;
            default:
                return true;
        }
    }

    private boolean startDragIfSwiped(MotionEvent ev) {
        if (mDragging) {
            return true;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // Only a mostly horizontal move beyond the slop starts a swipe, so vertical scrolls and
        // pull-to-refresh are left alone.
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mDragging = true;
            // A swipe cancels the pending tap-to-close, so the release decides by distance
            // instead.
            mCloseOnUp = false;
            mDownX = ev.getX();
            if (getParent() != null) {
                // Stops the list and any outer container from taking the gesture as a scroll while
                // the row is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return mDragging;
    }
}
