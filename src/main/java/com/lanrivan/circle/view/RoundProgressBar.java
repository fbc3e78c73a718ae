/*
 * Draws a light gray circle, then a colored arc over it whose sweep is proportional to progress
 * out of 100. setProgress clamps the value and asks for a redraw with postInvalidate. onDraw reads
 * the value through the synchronized getter.
 */
package com.lanrivan.circle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanrivan.circle.util.DeviceUtil;

/**
 * 圆环进度条：灰色底环上按进度画出彩色圆弧，从12点钟方向顺时针增长。
 * 录音时每100ms加一格，最多100格（10秒）。setProgress可在任意线程调用。
 */
public class RoundProgressBar extends View {

	private static final int MAX = 100;

	private int progress = 0;
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private final int ringWidth = DeviceUtil.dip2px(4);

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getMax() {
		return MAX;
	}

	public synchronized int getProgress() {
		return progress;
	}

	public synchronized void setProgress(int progress) {
		// The value is clamped to 0..100, so 150 becomes 100 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(progress, MAX));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Half the ring width is subtracted so the stroke stays inside the view.
		float radius = Math.min(getWidth(), getHeight()) / 2f - ringWidth / 2f;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(0xFF27B4BB);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// The arc starts at -90 degrees, straight up. Progress 25 sweeps 360*25/100 = 90 degrees.
		canvas.drawArc(oval, -90, 360f * getProgress() / getMax(), false, paint);
	}
}
