/*
 * Pass-through to CommonUtils.getTopActivity with the given context, adding no logic of its own.
 */
package com.lanrivan.circle.util;

import android.content.Context;

import com.lanrivan.circle.im.uitls.CommonUtils;

/** 任务栈相关 */
public class ActivityTaskUtil {

	/** 当前任务栈顶的 Activity 类名 */
	public static String getTopActivity(Context context) {
		return CommonUtils.getTopActivity(context);
	}
}
