// Stand-in for Easemob IM SDK 2.x (com.easemob.util): dp to pixel conversion.
package com.easemob.util;

import android.content.Context;

public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
