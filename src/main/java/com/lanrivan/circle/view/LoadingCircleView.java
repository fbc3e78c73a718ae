/*
 * Adds a centered white percentage over the parent's ring. It reuses the parent's paint after the
 * ring has been drawn.
 */
package com.lanrivan.circle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.lanrivan.circle.util.DeviceUtil;

/**
 * 图片下载进度：圆环进度条，中间显示百分比（最大值100）。
 */
public class LoadingCircleView extends RoundProgressBar {

	public LoadingCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setTextSize(DeviceUtil.dip2px(14));
		paint.setTextAlign(Paint.Align.CENTER);
		// Shifting the baseline by half of ascent plus descent centers the glyphs on the view's
		// middle.
		float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
		canvas.drawText(getProgress() * 100 / getMax() + "%", getWidth() / 2f, y, paint);
	}
}
