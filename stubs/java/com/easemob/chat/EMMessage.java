// Stand-in for Easemob IM SDK 2.x (com.easemob.chat): a chat message with id, parties, time, type and body.
package com.easemob.chat;

import java.util.UUID;

public class EMMessage {

	public enum Type {
		TXT, IMAGE, VOICE, VIDEO, LOCATION, FILE
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public Direct direct;
	private final String msgId = UUID.randomUUID().toString();
	private final Type type;
	private final long msgTime = System.currentTimeMillis();
	private ChatType chatType = ChatType.Chat;
	private String from;
	private String to;
	private MessageBody body;

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
	}

	/** A message of the logged-in user, to be passed to EMChatManager.sendMessage. */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.SEND);
		message.from = EMChatManager.getInstance().getCurrentUser();
		return message;
	}

	/** A message from another user, to be passed to EMChatManager.receiveMessage. */
	static EMMessage createReceiveMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.RECEIVE);
		message.to = EMChatManager.getInstance().getCurrentUser();
		return message;
	}

	String getMsgId() {
		return msgId;
	}

	public Type getType() {
		return type;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public MessageBody getBody() {
		return body;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	/** No message here carries attributes (the app sets none and the relay carries none): the default. */
	public String getStringAttribute(String key, String defaultValue) {
		return defaultValue;
	}

	public boolean getBooleanAttribute(String key, boolean defaultValue) {
		return defaultValue;
	}
}
