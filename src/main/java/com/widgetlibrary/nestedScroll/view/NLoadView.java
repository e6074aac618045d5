/*
 * Spinner-plus-label footer built entirely in code; the static fill helper is shared with the
 * refresh header, so both have the same layout and differ only in the label's string resource.
 */
package com.widgetlibrary.nestedScroll.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ed.happlyhome.R;

/**
 * Footer of NestedScrollRefres while more data loads: a small spinner and "Loading…".
 */
public class NLoadView extends LinearLayout {

    public NLoadView(Context context) {
        this(context, null);
    }

    public NLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fill(this, R.string.widget_loading);
    }

    /**
     * Appends a spinner and a label to the given layout, so calling it twice on one layout would
     * add a second pair; each constructor calls it once.
     */
    static void fill(LinearLayout layout, int text) {
        Context context = layout.getContext();
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        layout.setOrientation(HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        // The small progress-bar style attribute keeps the indeterminate spinner compact.
        ProgressBar spinner = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        layout.addView(spinner);
        TextView label = new TextView(context);
        label.setText(text);
        // Left padding only, to leave a gap between the label and the spinner.
        label.setPadding(pad, 0, 0, 0);
        layout.addView(label);
    }
}
