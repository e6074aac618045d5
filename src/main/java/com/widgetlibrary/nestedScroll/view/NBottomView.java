/*
 * Text footer for the no-more-data state, centred with equal padding on all sides; the
 * one-argument constructor delegates to the attribute constructor so both paths get the same
 * setup.
 */
package com.widgetlibrary.nestedScroll.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.ed.happlyhome.R;

/**
 * Footer of NestedScrollRefres once there is no more data: "No more data".
 */
public class NBottomView extends TextView {

    public NBottomView(Context context) {
        this(context, null);
    }

    public NBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 dp converted to px by the screen density; e.g. density 2.0 gives 24 px, and the cast
        // drops any fraction.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setGravity(Gravity.CENTER);
        setText(R.string.widget_no_more);
    }
}
