/*
 * Lets a whole LinearLayout row act as Checkable. setChecked, isChecked and toggle go to its first
 * direct child that implements Checkable, so the row needs such a child.
 */
package com.lanrivan.circle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * 可勾选的一行（下拉多选 PopuWidowSpinner 把整行当作 Checkable）：勾选状态交给行里的 Checkable 子控件。
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {

	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The child is looked up on every call, so a replaced child is picked up.
	 */
	private Checkable checkable() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof Checkable) {
				return (Checkable) child;
			}
		}
		return null;
	}

	@Override
	public void setChecked(boolean checked) {
		checkable().setChecked(checked);
	}

	@Override
	public boolean isChecked() {
		return checkable().isChecked();
	}

	@Override
	public void toggle() {
		checkable().toggle();
	}
}
