// Stand-in for Easemob IM SDK 2.x (com.easemob.chat): the chat manager, holding the user's conversations in memory (no IM server).
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;

import java.util.Hashtable;

public class EMChatManager {

	private static final String NEW_MESSAGE_ACTION = "easemob.newmsg";
	private static final EMChatManager instance = new EMChatManager();

	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	private EMChatOptions chatOptions = new EMChatOptions();
	private Context context;
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Starts the SDK for this process: nothing is kept from an earlier one. */
	public synchronized void init(Context context) {
		this.context = context.getApplicationContext();
		conversations.clear();
		chatOptions = new EMChatOptions();
		currentUser = null;
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public void login(String username, String password, EMCallBack callback) {
		synchronized (this) {
			currentUser = username;
		}
		post(callback);
	}

	public synchronized void logout() {
		currentUser = null;
		conversations.clear();
	}

	public void logout(EMCallBack callback) {
		logout();
		post(callback);
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	public void setChatOptions(EMChatOptions chatOptions) {
		this.chatOptions = chatOptions;
	}

	public String getNewMessageBroadcastAction() {
		return NEW_MESSAGE_ACTION;
	}

	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation();
			conversations.put(username, conversation);
		}
		return conversation;
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		return conversations;
	}

	public synchronized EMMessage getMessage(String msgId) {
		for (EMConversation conversation : conversations.values()) {
			EMMessage message = conversation.getMessage(msgId);
			if (message != null) {
				return message;
			}
		}
		return null;
	}

	/** Stores the message in the conversation of its receiver (user or group). */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		getConversation(message.getTo()).addMessage(message);
		post(callback);
	}

	/**
	 * Test hook standing for the IM server's delivery: stores an incoming message (a group's under the group id, else
	 * under its sender) and sends the ordered new-message broadcast with the extra "msgid".
	 */
	public static void receiveMessage(EMMessage message) {
		String key = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom();
		instance.getConversation(key).addMessage(message);
		Intent intent = new Intent(NEW_MESSAGE_ACTION);
		intent.setPackage(instance.context.getPackageName());
		intent.putExtra("msgid", message.getMsgId());
		instance.context.sendOrderedBroadcast(intent, null);
	}

	private static void post(final EMCallBack callback) {
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess());
		}
	}
}
