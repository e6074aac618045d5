/*
 * A ProgressBar that draws its progress as a percentage label centered over the bar. setProgress
 * stores the label text before the bar redraws, and onDraw measures and paints that text on top of
 * the normal bar drawing.
 */
package com.privaria.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class TextProgressBar extends ProgressBar {

	String text;
	Paint paint;

	public TextProgressBar(Context context) {
		super(context);
		initText();
	}

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initText();
	}

	public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initText();
	}

	private void initText() {
		this.paint = new Paint();
		this.paint.setColor(Color.WHITE);//设置字体颜色
		// Text size is in pixels, not scaled by screen density.
		this.paint.setTextSize(50);
	}

	private void setText() {
		setText(this.getProgress());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Rect rect = new Rect();
		this.paint.getTextBounds(this.text, 0, this.text.length(), rect);
		// getTextBounds gives bounds relative to the baseline origin, so subtracting their center
		// puts the text's visual center at the view's center; centerY is negative for text above
		// the baseline, which pushes y below the midpoint.
		int x = getWidth() / 2 - rect.centerX();
		int y = getHeight() / 2 - rect.centerY();
		canvas.drawText(this.text, x, y, this.paint);
	}

	@Override
	public synchronized void setProgress(int progress) {
		// The text is updated before super.setProgress so any redraw it triggers shows the new
		// value.
		setText(progress);
		super.setProgress(progress);
	}
	
	private void setText(int progress) {
		// Integer division truncates: progress 37 with max 200 gives 3700 / 200 = 18, shown as
		// 18%.
		int percent = progress * 100 / this.getMax();
		this.text = String.valueOf(percent) + "%";//将百分比内容赋给字符串text
	}
}
