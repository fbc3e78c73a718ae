package com.lanrivan.circle.datacontrol;

import android.support.v4.util.LongSparseArray;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.lanrivan.circle.bean.Circle;
import com.lanrivan.circle.bean.CircleMember;
import com.lanrivan.circle.bean.Comment;
import com.lanrivan.circle.bean.User;
import com.lanrivan.circle.event.UnreadCountChanged;

import de.greenrobot.event.EventBus;

/**
 * 未读数：各圈子的未读动态数和未读评论数、每个圈子最新的未读评论、未读通知数。
 * 设定后发出 UnreadCountChanged。
 */
public class UnreadCount {

	private static LongSparseArray<Integer> newsCount = new LongSparseArray<Integer>();
	private static LongSparseArray<Integer> commentCount = new LongSparseArray<Integer>();
	private static LongSparseArray<Comment> latestUnreadComment = new LongSparseArray<Comment>();
	private static int noticeCount = 0;

	public static void setNewsCount(LongSparseArray<Integer> byCircle) {
		newsCount = byCircle;
		EventBus.getDefault().post(new UnreadCountChanged(true));
	}

	public static void setNewsCount(Long circleId, int count) {
		newsCount.put(circleId, count);
		EventBus.getDefault().post(new UnreadCountChanged(true));
	}

	/** 没有记录时为0 */
	public static int getNewsCount(Long circleId) {
		if (circleId == null) {
			return 0;
		}
		return newsCount.get(circleId, 0);
	}

	public static void setCommentCount(LongSparseArray<Integer> byCircle) {
		commentCount = byCircle;
		EventBus.getDefault().post(new UnreadCountChanged(false));
	}

	public static void setLatestUnreadComment(Long circleId, Comment comment) {
		latestUnreadComment.put(circleId, comment);
	}

	/** 只在数目变化时发出事件：无圈界面收到事件会再去取数目 */
	public static void setNoticeCount(int count) {
		if (count == noticeCount) {
			return;
		}
		noticeCount = count;
		EventBus.getDefault().post(new UnreadCountChanged(false));
	}

	public static int getNoticeCount() {
		return noticeCount;
	}

	/** 当前圈子里其他成员发给我的未读私聊消息数 */
	public static int getCircleMemberMsgCount() {
		int count = 0;
		Circle circle = Data.getCurrentCircle();
		User me = Data.getMyInfo();
		if (circle == null || circle.getMembers() == null) {
			return count;
		}
		for (CircleMember member : circle.getMembers()) {
			User user = member.getUser();
			if (user == null || user.getThirdUsername() == null
					|| (me != null && user.getId().equals(me.getId()))) {
				continue;
			}
			EMConversation conversation = EMChatManager.getInstance().getConversation(user.getThirdUsername());
			if (conversation != null) {
				count += conversation.getUnreadMsgCount();
			}
		}
		return count;
	}
}
