package com.privaria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid for selecting cells by dragging a finger across them (the weekly alarm-period editor). The
 * owner maps touches to cells through its OnTouchListener; the grid itself never scrolls, so every
 * cell stays a child at its own position.
 */
public class DragSelectGridView extends GridView {

    public DragSelectGridView(Context context) {
        super(context);
    }

    public DragSelectGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragSelectGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Laid out at full content height when unbounded (e.g. inside a ScrollView), so no cell is
        // left out of the children.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
