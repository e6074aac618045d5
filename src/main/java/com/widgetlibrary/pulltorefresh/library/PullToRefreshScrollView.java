/*
 * Pull-to-refresh container wrapping a ScrollView, with addView redirected so that children
 * declared inside this view in XML end up in the scroll view.
 */
package com.widgetlibrary.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Pull-to-refresh around a ScrollView. The child given in the layout goes into the ScrollView.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context) {
        return new ScrollView(context);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The index is dropped and the child goes into the ScrollView, which accepts only one
        // child; the base class adds its own children with addViewInLayout, which does not pass
        // through here.
        getRefreshableView().addView(child, params);
    }
}
