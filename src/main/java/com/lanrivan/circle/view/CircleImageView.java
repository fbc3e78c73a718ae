/*
 * Draws the image cropped to the largest circle centered in the view, then strokes a border ring
 * over its edge. setBorderColor changes the ring's color and redraws.
 */
package com.lanrivan.circle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanrivan.circle.util.DeviceUtil;

/**
 * 圆形头像：图片裁成圆形，外面画一圈边框（默认白色，选中成员时由调用方改色）。
 */
public class CircleImageView extends ImageView {

	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clipPath = new Path();
	private final int borderWidth = DeviceUtil.dip2px(2);

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setScaleType(ScaleType.CENTER_CROP);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(Color.WHITE);
	}

	public void setBorderColor(int color) {
		borderPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		clipPath.reset();
		clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
		canvas.save();
		// Only the image is clipped. The canvas is restored before the border so the stroke is not
		// clipped.
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
		// A stroke straddles its path, so the radius is pulled in by half the width. With radius
		// 50px and a 4px stroke, the ring is drawn at 48px and spans 46 to 50.
		canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
	}
}
