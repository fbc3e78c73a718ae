/*
 * Wraps android.util.Log: a String tag is used as is, and any other object's simple class name
 * becomes the tag.
 */
package com.lanrivan.circle.util;

import android.util.Log;

/** 日志：tag 可以是字符串，也可以是调用者本身（取其类名） */
public class LogUtil {

	public static void i(Object tag, String msg) {
		Log.i(tag(tag), msg);
	}

	public static void e(Object tag, String msg) {
		Log.e(tag(tag), msg);
	}

	private static String tag(Object tag) {
		return tag instanceof String ? (String) tag : tag.getClass().getSimpleName();
	}
}
