// Stand-in for the Easemob IM server: a relay for the IM stand-in (stubs/java/com/easemob), keeping text messages per user and group until each receiver fetches them.
package backend;

import static backend.Backend.route;
import static backend.Store.*;

import backend.Backend.Err;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class ImRelay {

	static final class Message {
		Long id, time;
		String from, to, chat_type, msg;
		/** The IM users who have not fetched it yet: the receiver, or the group's members but the sender. */
		transient Set<String> pending = new LinkedHashSet<>();
	}

	static final List<Message> messages = new ArrayList<>();

	static void register() {
		// {username, password}: the account's third_username and third_password
		route("POST", "/im/login", r -> {
			String username = r.need("username", "用户名");
			User u = users.values().stream().filter(x -> username.equals(x.third_username)).findFirst().orElse(null);
			if (u == null || !u.third_password.equals(r.str("password"))) {
				throw new Err("4010", "用户名或密码错误");
			}
			return null;
		});
		// {from, to, chat_type: "chat" | "groupchat", msg}
		route("POST", "/im/messages", r -> {
			Message m = new Message();
			m.id = next(Message.class);
			m.time = System.currentTimeMillis();
			m.from = r.need("from", "发送人");
			m.to = r.need("to", "接收人");
			m.chat_type = "groupchat".equals(r.str("chat_type")) ? "groupchat" : "chat";
			m.msg = r.need("msg", "消息");
			if (m.chat_type.equals("chat")) {
				m.pending.add(m.to);
			} else {
				Circle c = circles.values().stream().filter(x -> m.to.equals(x.third_groupid)).findFirst()
						.orElseThrow(() -> new Err("4004", "群组不存在"));
				for (Long uid : c.members.keySet()) {
					m.pending.add(users.get(uid).third_username);
				}
				if (!m.pending.remove(m.from)) {
					throw new Err("4003", "不是群组成员");
				}
			}
			messages.add(m);
			return m;
		});
		// the user's messages not fetched before, oldest first
		route("GET", "/im/users/{}/messages", r -> {
			String username = r.p.get(0);
			List<Message> list = new ArrayList<>();
			for (Message m : messages) {
				if (m.pending.remove(username)) {
					list.add(m);
				}
			}
			return list;
		});
	}
}
