// Stand-in for ArcMenu's ArcLayout (com.capricorn): holds the menu items, shown only while expanded.
package com.capricorn;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class ArcLayout extends FrameLayout {

	private boolean mExpanded;

	public ArcLayout(Context context) {
		super(context);
	}

	public boolean isExpanded() {
		return mExpanded;
	}

	void setExpanded(boolean expanded) {
		mExpanded = expanded;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(expanded ? VISIBLE : GONE);
		}
	}

	@Override
	public void onViewAdded(View child) {
		child.setVisibility(mExpanded ? VISIBLE : GONE);
	}
}
