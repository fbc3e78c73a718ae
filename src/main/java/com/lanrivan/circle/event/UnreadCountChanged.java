package com.lanrivan.circle.event;

/**
 * 未读数有变化；unreadNewsChanged 表示未读动态数变了。
 */
public class UnreadCountChanged {
	private boolean unreadNewsChanged;

	public UnreadCountChanged(boolean unreadNewsChanged) {
		this.unreadNewsChanged = unreadNewsChanged;
	}

	public boolean isUnreadNewsChanged() {
		return unreadNewsChanged;
	}
}
