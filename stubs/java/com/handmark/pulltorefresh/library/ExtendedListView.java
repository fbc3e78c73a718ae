// Stand-in for the app author's ExtendedListView (added to com.handmark.pulltorefresh.library): a ListView reporting its first visible position while scrolling.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Takes the list's own scroll listener and forwards scroll events to the app's listener. It calls
 * onPositionChanged, with a null scroll-bar panel, only when the first visible item changes in a
 * non-empty list, and this class never calls onScollPositionChanged.
 */
public class ExtendedListView extends ListView {

	public interface OnPositionChangedListener {
		void onPositionChanged(ExtendedListView listView, int position, View scrollBarPanel);

		void onScollPositionChanged(View scrollBarPanel, int top);
	}

	private OnPositionChangedListener positionListener;
	private OnScrollListener scrollListener;
	private int lastPosition = -1;

	public ExtendedListView(Context context) {
		super(context);
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollListener != null) {
					scrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (scrollListener != null) {
					scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				if (positionListener != null && totalItemCount > 0 && firstVisibleItem != lastPosition) {
					lastPosition = firstVisibleItem;
					positionListener.onPositionChanged(ExtendedListView.this, firstVisibleItem, null);
				}
			}
		});
	}

	public void setOnPositionChangedListener(OnPositionChangedListener listener) {
		positionListener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}
}
