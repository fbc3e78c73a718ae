/*
 * Small string helpers. chatMessage delegates to CommonUtils.getMessageDigest with the application
 * context, so it needs no Activity.
 */
package com.lanrivan.circle.util;

import com.easemob.chat.EMMessage;
import com.lanrivan.circle.App;
import com.lanrivan.circle.im.uitls.CommonUtils;

/** 字符串相关的小工具 */
public class StringUtil {

	/** null 或 "" 都算空 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** 聊天消息的摘要，用作最后一条消息的预览 */
	public static String chatMessage(EMMessage message) {
		return CommonUtils.getMessageDigest(message, App.applicationContext);
	}
}
