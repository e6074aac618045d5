/*
 * Refresh header that reuses NLoadView.fill, so it has the same padded, centred spinner and label,
 * with the refreshing string instead of the loading one.
 */
package com.widgetlibrary.nestedScroll.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ed.happlyhome.R;

/**
 * Header of NestedScrollRefres: a small spinner and "Refreshing…".
 */
public class NRefreshView extends LinearLayout {

    public NRefreshView(Context context) {
        this(context, null);
    }

    public NRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        NLoadView.fill(this, R.string.widget_refreshing);
    }
}
