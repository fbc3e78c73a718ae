// Stand-in for xUtils 2 (com.lidroid.xutils): logging through android.util.Log, tagged with the calling class and method.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	public static void d(String content) {
		Log.d(tag(), content);
	}

	public static void w(String content) {
		Log.w(tag(), content);
	}

	public static void e(String content) {
		Log.e(tag(), content);
	}

	public static void e(String content, Throwable tr) {
		Log.e(tag(), content, tr);
	}

	private static String tag() {
		StackTraceElement caller = new Throwable().getStackTrace()[2];
		String name = caller.getClassName();
		return name.substring(name.lastIndexOf('.') + 1) + "." + caller.getMethodName();
	}
}
