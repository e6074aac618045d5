package com.privaria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** A tab-like labelled button (the "Mine" page login entries): its text comes from android:text. */
public class TabPageView extends TextView {

    public TabPageView(Context context) {
        this(context, null);
    }

    public TabPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        setFocusable(true);
    }
}
