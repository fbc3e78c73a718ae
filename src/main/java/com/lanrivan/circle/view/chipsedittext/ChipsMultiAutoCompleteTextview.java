/*
 * A MultiAutoCompleteTextView subclass with only the inflation constructor and no added behavior.
 */
package com.lanrivan.circle.view.chipsedittext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

/**
 * 签到内容输入框。
 */
public class ChipsMultiAutoCompleteTextview extends MultiAutoCompleteTextView {

	public ChipsMultiAutoCompleteTextview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
