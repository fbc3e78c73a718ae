/*
 * A Switch subclass with only the inflation constructor and no added behavior.
 */
package com.lanrivan.circle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * 开关按钮：可勾选的CompoundButton，状态改变时回调OnCheckedChangeListener。
 */
public class SwitchButton extends Switch {

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
