/*
 * Pull-to-refresh container around a SwipeMenuRecyclerView made in code; a pull starts only when
 * the list cannot scroll further that way, and mostly horizontal moves are not taken as pulls.
 */
package com.widgetlibrary.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuRecyclerView;

/**
 * Pull-to-refresh around a SwipeMenuRecyclerView.
 */
public class PullToRefreshSwipeRecyclerView extends PullToRefreshBase<SwipeMenuRecyclerView> {

    public PullToRefreshSwipeRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshSwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected SwipeMenuRecyclerView createRefreshableView(Context context) {
        return new SwipeMenuRecyclerView(context);
    }
}
