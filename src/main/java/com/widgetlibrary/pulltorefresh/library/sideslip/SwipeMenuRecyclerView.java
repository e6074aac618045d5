package com.widgetlibrary.pulltorefresh.library.sideslip;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView whose rows (made by a SwipeMenuAdapter) open a menu on a left swipe. Only one row
 * is open at a time; a recycled row comes back closed.
 */
public class SwipeMenuRecyclerView extends RecyclerView {

    SwipeMenuCreator menuCreator;
    OnSwipeMenuItemClickListener menuItemClickListener;
    private SwipeMenuLayout mOpenRow;

    public SwipeMenuRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRecyclerListener(new RecyclerListener() {
            @Override
            public void onViewRecycled(ViewHolder holder) {
                if (holder.itemView instanceof SwipeMenuLayout) {
                    ((SwipeMenuLayout) holder.itemView).smoothCloseMenu();
                }
            }
        });
    }

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
    }

    public void setSwipeMenuItemClickListener(OnSwipeMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    void onRowOpened(SwipeMenuLayout row) {
        if (mOpenRow != null && mOpenRow != row) {
            mOpenRow.smoothCloseMenu();
        }
        mOpenRow = row;
    }
}
