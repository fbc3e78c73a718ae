// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): pull-to-refresh around a YScrollListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

public class PullToRefreshYScrollListView extends PullToRefreshAdapterViewBase<YScrollListView> {

	public PullToRefreshYScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected YScrollListView createRefreshableView(Context context) {
		return new YScrollListView(context);
	}
}
