/*
 * Logs in to the Easemob chat service and opens ChatActivity for either a circle's group chat or a
 * one-to-one chat. The two open methods build the same kind of Intent and differ only in the
 * chatType extra (2 for group, 1 for single), the chatTo target, and whether a gid is added.
 */
package com.lanrivan.circle.util;

import android.app.Activity;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.lanrivan.circle.activity.ChatActivity;
import com.lanrivan.circle.bean.Circle;
import com.lanrivan.circle.bean.User;
import com.lidroid.xutils.util.LogUtils;

/** 环信：登录，打开群聊和私聊 */
public class IMUtil {

	public static void login(final String thirdUsername, String thirdPassword) {
		// Login runs through a callback, so this method returns at once; the outcome is only
		// logged, and callers get no result back.
		EMChatManager.getInstance().login(thirdUsername, thirdPassword, new EMCallBack() {
			@Override
			public void onSuccess() {
				LogUtils.d("环信登录成功 " + thirdUsername);
			}

			@Override
			public void onError(int code, String message) {
				LogUtils.e("环信登录失败 " + code + " " + message);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/** 圈子的群聊（两人的圈子不进圈子页的聊天，直接打开） */
	public static void openGroupChat(Activity activity, Circle circle) {
		Intent intent = new Intent(activity, ChatActivity.class);
		// chatType 2 goes with the circle's third-party group id as chatTo, while gid carries the
		// app's own circle id alongside it.
		intent.putExtra("chatType", 2);
		intent.putExtra("chatTo", circle.getThirdGroupId());
		intent.putExtra("chatTitle", circle.getName());
		intent.putExtra("gid", circle.getId());
		activity.startActivity(intent);
	}

	/** 和一个成员私聊 */
	public static void openSingleChat(Activity activity, User user) {
		Intent intent = new Intent(activity, ChatActivity.class);
		// chatType 1 targets the user's chat username; unlike the group case, no gid extra is set.
		intent.putExtra("chatType", 1);
		intent.putExtra("chatTo", user.getThirdUsername());
		intent.putExtra("chatTitle", user.getShowName());
		activity.startActivity(intent);
	}
}
