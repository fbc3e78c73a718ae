// Stand-in for Easemob IM SDK 2.x (com.easemob.chat): one conversation (user or group) held in memory.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds messages in memory only, unlike the Easemob SDK, which keeps conversations in its local
 * database, so nothing survives a restart.
 */
public class EMConversation {

	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unreadMsgCount;

	EMConversation() {
	}

	synchronized void addMessage(EMMessage message) {
		messages.add(message);
		if (message.direct == EMMessage.Direct.RECEIVE) {
			unreadMsgCount++;
		}
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	synchronized EMMessage getMessage(String msgId) {
		for (EMMessage message : messages) {
			if (message.getMsgId().equals(msgId)) {
				return message;
			}
		}
		return null;
	}

	public synchronized int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public synchronized void resetUnsetMsgCount() {
		unreadMsgCount = 0;
	}
}
