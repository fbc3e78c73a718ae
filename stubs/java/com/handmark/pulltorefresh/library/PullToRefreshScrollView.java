// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): pull-to-refresh around a ScrollView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Children written in XML go inside the ScrollView. */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		while (getChildCount() > 1) {
			android.view.View child = getChildAt(1);
			removeViewAt(1);
			getRefreshableView().addView(child);
		}
	}

	@Override
	protected ScrollView createRefreshableView(Context context) {
		return new ScrollView(context);
	}
}
