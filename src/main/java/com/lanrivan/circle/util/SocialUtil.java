/*
 * Shares through the system chooser using static state. initSocial stores the Activity, a
 * setShareContent variant stores the title, text and image path, and openShareBoardNew builds an
 * ACTION_SEND intent from them. The Activity must be set before any content or open call, and each
 * content call overwrites all three fields. The configPlatforms methods do nothing.
 */
package com.lanrivan.circle.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lanrivan.circle.R;

import java.io.File;

/** 分享：用系统的分享选择器。调用顺序 init → config → content → open */
public class SocialUtil {

	/** 推荐本应用时附带的链接 */
	private static final String APP_URL = "http://www.circle.example/";

	private static Activity activity;
	private static String title;
	private static String text;
	private static String imagePath;

	public static void initSocial(Activity pActivity) {
		activity = pActivity;
	}

	/** 系统分享不需要配置平台 */
	public static void configPlatforms() {
	}

	public static void configPlatforms_my_share() {
	}

	/** 推荐本应用 */
	public static void setShareContent() {
		String appName = activity.getString(R.string.app_name);
		setContent(appName, "我在用" + appName + "，和家人朋友随时知道彼此在哪，快来加入吧！" + APP_URL, null);
	}

	/** 分享一张图片（足迹截图） */
	public static void setShareContent_1(String pImagePath) {
		setContent(activity.getString(R.string.app_name), null, pImagePath);
	}

	/** 分享一个链接（我的位置） */
	public static void setShareContent_my_share(String url, String pTitle, String pText) {
		// The shared text is pText, then a space, then the url.
		setContent(pTitle, pText + " " + url, null);
	}

	private static void setContent(String pTitle, String pText, String pImagePath) {
		title = pTitle;
		text = pText;
		imagePath = pImagePath;
	}

	public static void openShareBoardNew() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// A stored image path takes priority: the intent then carries only the subject and the
		// file stream, and the text is not sent.
		if (imagePath != null) {
			intent.setType("image/png");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		} else {
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, text);
		}
		activity.startActivity(Intent.createChooser(intent, "分享到"));
	}

	public static void openShareBoardNew_1() {
		openShareBoardNew();
	}
}
