// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): pull-to-refresh around an ExtendedListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

public class PullToRefreshExtendListView extends PullToRefreshAdapterViewBase<ExtendedListView> {

	public PullToRefreshExtendListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ExtendedListView createRefreshableView(Context context) {
		return new ExtendedListView(context);
	}
}
