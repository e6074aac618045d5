/*
 * Redraws on each setProgress. onDraw shades the lower part of the view and traces a stroked
 * outline whose length grows with progress, both scaled by mProgress out of 100.
 */
package com.privaria.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress drawn over a thumbnail: the part not yet downloaded is dimmed, and a line runs
 * clockwise round the edge from the top-left corner as progress goes from 0 to 100.
 */
public class SquareProgressBar extends View {
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadePaint = new Paint();
    private final Path mEdge = new Path();
    private final Path mDone = new Path();
    private int mProgress;

    public SquareProgressBar(Context context) {
        this(context, null);
    }

    public SquareProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(4 * density);
        mLinePaint.setColor(0xFF907B4F);
        mShadePaint.setColor(0x66000000);
    }

    /** 0 to 100. */
    public void setProgress(int progress) {
        // Clamped, so 150 draws as 100 and -5 as 0.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        // Shades from the progress height down: at 30 on a 200 px view, rows 60 to 200 are dimmed.
        canvas.drawRect(0, h * mProgress / 100f, w, h, mShadePaint);
        // Insetting by half the stroke width keeps the line inside the view instead of half
        // clipped at its edges.
        float inset = mLinePaint.getStrokeWidth() / 2;
        mEdge.reset();
        mEdge.moveTo(inset, inset);
        mEdge.lineTo(w - inset, inset);
        mEdge.lineTo(w - inset, h - inset);
        mEdge.lineTo(inset, h - inset);
        mEdge.close();
        PathMeasure measure = new PathMeasure(mEdge, true);
        mDone.reset();
        // The segment length is the outline length times progress. A 100x100 view with a 4 px
        // stroke has sides of 96 and a length of 384, so 25 draws only the top edge.
        measure.getSegment(0, measure.getLength() * mProgress / 100f, mDone, true);
        canvas.drawPath(mDone, mLinePaint);
    }
}
