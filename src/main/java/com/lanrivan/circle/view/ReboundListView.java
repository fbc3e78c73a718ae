/*
 * A list view whose vertical overscroll limit is always 60dp, whatever limit the list passes in.
 */
package com.lanrivan.circle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.lanrivan.circle.util.DeviceUtil;

/**
 * 可回弹的列表：滚到顶部或底部时还能再拉出一段，松手后弹回。
 */
public class ReboundListView extends ListView {

	private static final int MAX_OVERSCROLL_DP = 60;

	public ReboundListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// Only maxOverScrollY is replaced. The horizontal limit and the other arguments pass
		// through.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, DeviceUtil.dip2px(MAX_OVERSCROLL_DP), isTouchEvent);
	}
}
