// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): pull-to-refresh around an ImageListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

public class PullToRefreshImageListView extends PullToRefreshAdapterViewBase<ImageListView> {

	public PullToRefreshImageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ImageListView createRefreshableView(Context context) {
		return new ImageListView(context);
	}
}
