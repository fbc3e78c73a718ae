// Stand-in for the app author's ImageListView (added to com.handmark.pulltorefresh.library): a list whose cover header can be pulled to refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.View;

public class ImageListView extends ExtendedListView {

	public interface OnRefreshListener {
		void onHeaderRefresh();
	}

	private OnRefreshListener refreshListener;
	private View header;

	public ImageListView(Context context) {
		super(context);
	}

	/** Remembers the cover header that a pull stretches; the caller adds it with addHeaderView. */
	public void initView(Context context, View header) {
		this.header = header;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/** Test hook: the user pulls the cover header down and lets go. */
	public void pullHeader() {
		if (header != null && refreshListener != null) {
			refreshListener.onHeaderRefresh();
		}
	}
}
