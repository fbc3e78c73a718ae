/*
 * A plain SeekBar that exposes its thumb drawable to outside code through getSeekBarThumb.
 */
package com.lanrivan.circle.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 足迹时间轴的进度条；调用方用滑块的宽度把提示框对准滑块。
 */
public class SeekBarCircle extends SeekBar {

	public SeekBarCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Drawable getSeekBarThumb() {
		return getThumb();
	}
}
