// Stand-in for ArcMenu (com.capricorn), as the app modified it: a control that shows or hides the menu items, each with its own click listener.
package com.capricorn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ArcMenu extends FrameLayout {

	public ArcLayout mArcLayout;

	public ArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		FrameLayout control = new FrameLayout(context);
		control.setId(getResources().getIdentifier("control_layout", "id", getContext().getPackageName()));
		control.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mArcLayout.setExpanded(!mArcLayout.isExpanded());
			}
		});
		addView(control, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mArcLayout = new ArcLayout(context);
		addView(mArcLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Nothing here needs the context: the items are the app's own views. */
	public void setContext(Context context) {
	}

	public void addItem(View item, OnClickListener listener) {
		item.setOnClickListener(listener);
		mArcLayout.addView(item);
	}

	/** Collapses the items; the app passes 1. */
	public void arcMenuClose(int flag) {
		mArcLayout.setExpanded(false);
	}
}
