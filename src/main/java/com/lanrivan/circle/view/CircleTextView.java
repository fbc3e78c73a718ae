/*
 * Paints a filled circle of fixed color behind the text, sized to the view's smaller side, and
 * sets the text to white.
 */
package com.lanrivan.circle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 圆形背景上的文字（求助倒计时的数字）：先画一个红色实心圆，再在上面画白色文字。
 */
public class CircleTextView extends TextView {

	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		circlePaint.setColor(0xFFE8503A);
		setTextColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The circle is drawn before the superclass, so the text lands on top of it.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, circlePaint);
		super.onDraw(canvas);
	}
}
