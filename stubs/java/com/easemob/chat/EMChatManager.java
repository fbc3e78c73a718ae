// Stand-in for Easemob IM SDK 2.x (com.easemob.chat): the chat manager, holding the user's conversations in memory; messages go through the IM relay of stubs/server.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.LinkedList;

public class EMChatManager {

	private static final String NEW_MESSAGE_ACTION = "easemob.newmsg";
	private static final EMChatManager instance = new EMChatManager();
	/** The IM relay, a part of the backend replacement (the host is mapped by stubs/hosts). */
	private static final String RELAY = "http://api.example:9080/im/";

	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	private EMChatOptions chatOptions = new EMChatOptions();
	private Context context;
	private String currentUser;
	/** Changes on every init, login and logout; a fetch loop runs only while its session is current. */
	private int session;
	/** Incoming messages waiting for the broadcast of the one before them. */
	private final LinkedList<EMMessage> incoming = new LinkedList<EMMessage>();
	private boolean delivering;

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Starts the SDK for this process: nothing is kept from an earlier one. */
	public synchronized void init(Context context) {
		this.context = context.getApplicationContext();
		conversations.clear();
		currentUser = null;
		session++;
		incoming.clear();
		delivering = false;
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	/** Checks the password with the relay, then fetches the user's new messages every second until the next login or logout. */
	public void login(final String username, final String password, final EMCallBack callback) {
		final int mine;
		synchronized (this) {
			mine = ++session;
		}
		new Thread(() -> {
			try {
				call("POST", "login", new JSONObject().put("username", username).put("password", password));
			} catch (Exception e) {
				main(() -> callback.onError(-1, e.getMessage()));
				return;
			}
			synchronized (this) {
				if (session != mine) {
					return;
				}
				currentUser = username;
			}
			main(() -> callback.onSuccess());
			fetch(mine, username);
		}, "im-login").start();
	}

	public void logout(EMCallBack callback) {
		synchronized (this) {
			currentUser = null;
			conversations.clear();
			session++;
		}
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

	/** Stores the message in the conversation of its receiver (user or group) and hands it to the relay. */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		getConversation(message.getTo()).addMessage(message);
		new Thread(() -> {
			try {
				call("POST", "messages", new JSONObject().put("from", message.getFrom()).put("to", message.getTo())
						.put("chat_type", message.getChatType() == EMMessage.ChatType.GroupChat ? "groupchat" : "chat")
						.put("msg", ((TextMessageBody) message.getBody()).getMessage()));
			} catch (Exception e) {
				if (callback != null) {
					main(() -> callback.onError(-1, e.getMessage()));
				}
				return;
			}
			post(callback);
		}, "im-send").start();
	}

	private synchronized boolean current(int mine) {
		return session == mine;
	}

	/** While the session lasts: the relay's new messages for the user, each given to receiveMessage on the main thread. */
	private void fetch(int mine, String username) {
		while (current(mine)) {
			try {
				JSONArray list = (JSONArray) call("GET", "users/" + username + "/messages", null);
				for (int i = 0; i < list.length(); i++) {
					JSONObject m = list.getJSONObject(i);
					EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
					message.setFrom(m.getString("from"));
					if (m.getString("chat_type").equals("groupchat")) {
						message.setChatType(EMMessage.ChatType.GroupChat);
						message.setReceipt(m.getString("to"));
					}
					message.addBody(new TextMessageBody(m.getString("msg")));
					main(() -> {
						if (current(mine)) {
							receiveMessage(message);
						}
					});
				}
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				// the relay did not answer: try again with the next round
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e2) {
					return;
				}
			}
		}
	}

	/** One call to the relay; the answer's data, or an exception with the relay's message. */
	private static Object call(String method, String path, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(RELAY + path).openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(bytes);
		}
		JSONObject answer = new JSONObject(bytes.toString("UTF-8"));
		if (!"0000".equals(answer.getString("status_code"))) {
			throw new Exception(answer.getString("status_message"));
		}
		return answer.opt("data");
	}

	/**
	 * The delivery of an incoming message (from the relay, or given by a test): stores it (a group's under the group id,
	 * else under its sender) and sends the ordered new-message broadcast with the extra "msgid"; one message per turn of the
	 * main looper, so that each broadcast has reached its receiver before the next is sent.
	 */
	public static void receiveMessage(EMMessage message) {
		synchronized (instance) {
			instance.incoming.add(message);
			if (instance.delivering) {
				return;
			}
			instance.delivering = true;
		}
		instance.deliverNext();
	}

	private void deliverNext() {
		EMMessage message;
		synchronized (this) {
			message = incoming.poll();
			if (message == null) {
				delivering = false;
				return;
			}
		}
		String key = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom();
		getConversation(key).addMessage(message);
		Intent intent = new Intent(NEW_MESSAGE_ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("msgid", message.getMsgId());
		context.sendOrderedBroadcast(intent, null);
		main(() -> deliverNext());
	}

	private static void post(final EMCallBack callback) {
		if (callback != null) {
			main(() -> callback.onSuccess());
		}
	}

	private static void main(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
