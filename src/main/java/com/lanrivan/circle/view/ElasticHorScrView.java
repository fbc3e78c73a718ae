/*
 * A horizontal scroll view whose horizontal overscroll limit is always 40dp, whatever limit is
 * passed in.
 */
package com.lanrivan.circle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.lanrivan.circle.util.DeviceUtil;

/**
 * 带弹性的横向滚动条：滚到两端时还能再拉出一段，松手后弹回。
 */
public class ElasticHorScrView extends HorizontalScrollView {

	private static final int MAX_OVERSCROLL_DP = 40;

	public ElasticHorScrView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// Only maxOverScrollX is replaced. The vertical limit and all other arguments pass through
		// unchanged.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				DeviceUtil.dip2px(MAX_OVERSCROLL_DP), maxOverScrollY, isTouchEvent);
	}
}
