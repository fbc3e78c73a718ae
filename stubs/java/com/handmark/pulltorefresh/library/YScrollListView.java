// Stand-in for the app author's YScrollListView (added to com.handmark.pulltorefresh.library): a plain ListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.widget.ListView;

public class YScrollListView extends ListView {

	public YScrollListView(Context context) {
		super(context);
	}
}
