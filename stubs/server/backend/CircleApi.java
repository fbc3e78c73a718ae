// Stand-in for the app's backend: circles, members, invites, notifications and recommends.
package backend;

import static backend.Backend.route;
import static backend.Store.*;

import backend.Backend.Err;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class CircleApi {

	static void register() {
		route("POST", "/v2/circle", r -> {
			User me = r.me();
			Circle c = new Circle();
			c.id = next(Circle.class);
			c.name = r.need("name", "圈子名称");
			Integer type = r.num("type");
			c.type = type != null && type >= 1 && type <= 3 ? type : 3;
			c.owner_id = me.id;
			c.create_time = now();
			c.third_groupid = "g" + c.id;
			circles.put(c.id, c);
			join(c, me);
			circleNotice(c, me, 5001, "创建了圈子");
			return circle(c, me.id);
		});
		route("DELETE", "/v2/circle/{}", r -> {
			User me = r.me();
			Circle c = circle(r.id(0), me);
			owner(c, me);
			for (Long uid : c.members.keySet()) {
				if (!uid.equals(me.id)) {
					notice(uid, c.id, me, 1005, "圈子解散", "圈子「" + c.name + "」已被圈主解散");
				}
			}
			circles.remove(c.id);
			return null;
		});
		route("PUT", "/v2/circle/{}", r -> {
			User me = r.me();
			Circle c = circle(r.id(0), me);
			owner(c, me);
			if (r.has("name")) {
				c.name = r.need("name", "圈子名称");
			}
			if (r.has("avatar")) {
				c.avatar = mediaId(r.str("avatar"));
			}
			return circle(c, me.id);
		});
		// every circle goes out in the detail shape
		Backend.Handler one = r -> circle(circle(r.id(0), r.me()), r.me().id);
		route("GET", "/v2/circle/{}", one);
		route("GET", "/v2/circle/{}/detail", one);
		Backend.Handler mine = r -> {
			User me = r.me();
			return myCircles(me).stream().map(c -> circle(c, me.id)).collect(Collectors.toList());
		};
		route("GET", "/v2/circle", mine);
		route("GET", "/v2/circle/detail", mine);
		route("GET", "/v2/circle/{}/member", r -> {
			User me = r.me();
			return members(circle(r.id(0), me), me.id);
		});
		route("DELETE", "/v2/circle/{}/member/{}", r -> {
			User me = r.me();
			kick(circle(r.id(0), me), me, List.of(r.id(1)));
			return null;
		});
		route("DELETE", "/v2/circle/{}/member/batch", r -> {
			User me = r.me();
			List<Long> ids = new ArrayList<>();
			try {
				JsonElement list = r.get("member_id_list");
				JsonArray a = list.isJsonArray() ? list.getAsJsonArray() : JsonParser.parseString(list.getAsString()).getAsJsonArray();
				a.forEach(e -> ids.add(e.getAsLong()));
			} catch (RuntimeException e) {
				throw new Err("4001", "参数错误：member_id_list");
			}
			kick(circle(r.id(0), me), me, ids);
			return null;
		});
		route("DELETE", "/v2/circle/{}/member", r -> {
			User me = r.me();
			Circle c = circle(r.id(0), me);
			if (c.owner_id.equals(me.id)) {
				throw new Err("4003", "圈主不能退出圈子，请解散圈子");
			}
			c.members.remove(me.id);
			circleNotice(c, me, 5003, "退出了圈子");
			return null;
		});
		route("GET", "/v2/circle/{}/report", r -> {
			Circle c = circle(r.id(0), r.me());
			Map<String, Long> m = new LinkedHashMap<>();
			m.put("place_count", (long) placesOf(c.id).size());
			m.put("marker_count", markerCount(c.id));
			m.put("schedule_count", schedules.values().stream().filter(s -> s.circle_id.equals(c.id) && s.status != 2).count());
			return m;
		});
		route("GET", "/v2/public/recommend/list", r -> recommends);

		// invites
		route("POST", "/v2/invite", r -> {
			User me = r.me();
			Circle c = circle(r.lng("circle_id"), me);
			JsonElement phones = r.get("phones");
			if (phones == null || !phones.isJsonArray()) {
				throw new Err("4001", "请填写要邀请的手机号");
			}
			List<Map<String, Object>> out = new ArrayList<>();
			for (JsonElement e : phones.getAsJsonArray()) {
				String raw = e.isJsonNull() ? null : e.getAsString();
				String phone = phone(raw);
				User u = byPhone(phone);
				Invite iv = null;
				int status;
				if (phone == null) {
					status = -2;
				} else if (phone.equals(me.phone)) {
					status = -1;
				} else if (u != null && c.members.containsKey(u.id)) {
					status = -3;
				} else if (invites.values().stream().anyMatch(x -> x.circle_id.equals(c.id) && x.phone.equals(phone) && x.status == 0)) {
					status = -4;
				} else {
					iv = new Invite();
					iv.id = next(Invite.class);
					iv.circle_id = c.id;
					iv.inviter_id = me.id;
					iv.phone = phone;
					iv.user_id = u == null ? null : u.id;
					iv.status = 0;
					iv.time = now();
					invites.put(iv.id, iv);
					if (u != null) {
						// Only invitees who already have an account get a notice here. An
						// unregistered phone just gets an invite row with status 2, and nothing is
						// sent to that phone.
						inviteNotice(iv);
					}
					status = u != null ? 1 : 2;
				}
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("id", iv == null ? null : iv.id);
				m.put("circle_id", c.id);
				m.put("phone", phone != null ? phone : raw);
				m.put("user_id", u == null ? null : u.id);
				m.put("status", status);
				out.add(m);
			}
			return out;
		});
		route("PUT", "/v2/invite/{}", r -> {
			User me = r.me();
			Invite iv = invites.get(r.id(0));
			if (iv == null || !me.id.equals(iv.user_id)) {
				throw new Err("4004", "邀请不存在");
			}
			if (iv.status != 0) {
				throw new Err("4009", "该邀请已处理");
			}
			Circle c = circles.get(iv.circle_id);
			if (c == null) {
				throw new Err("4004", "圈子已解散");
			}
			Integer status = r.num("status");
			if (status == null || (status != 1 && status != -1)) {
				throw new Err("4001", "参数错误：status");
			}
			iv.status = status;
			notices.values().stream().filter(n -> me.id.equals(n.to) && n.type == 1001 && iv.id.equals(n.ext3))
					.forEach(n -> n.status = 1);
			if (status == -1) {
				return null;
			}
			if (!c.members.containsKey(me.id)) {
				join(c, me);
				circleNotice(c, me, 5002, "加入了圈子");
			}
			return circle(c, me.id);
		});

		// notifications: user-level ones have a recipient, circle-level ones belong to the circle
		route("GET", "/v2/notification/unread", r -> mineNotices(r.me(), 0, 0, true));
		route("GET", "/v2/notification/unread/{}", r -> mineNotices(r.me(), r.id(0), 0, true));
		route("GET", "/v2/notification/history", r -> mineNotices(r.me(), 0, 0, false));
		route("GET", "/v2/notification/history/{}", r -> mineNotices(r.me(), 0, r.id(0), false));
		route("GET", "/v2/notification/groups", r -> groups(r.me(), 0));
		route("GET", "/v2/notification/groups2", r -> groups(r.me(), r.has("before") ? r.lng("before") : 0));
		route("GET", "/v2/notification/query", r -> {
			User me = r.me();
			long before = r.has("before") ? r.lng("before") : 0;
			if (!r.has("circle_id")) {
				return mineNotices(me, 0, before, false);
			}
			return circleNotices(circle(r.lng("circle_id"), me), before);
		});
		route("PUT", "/v2/notification/{}", r -> {
			User me = r.me();
			Notice n = notices.get(r.id(0));
			if (n == null || !(me.id.equals(n.to) || n.to == null && circles.containsKey(n.circle_id)
					&& circles.get(n.circle_id).members.containsKey(me.id))) {
				throw new Err("4004", "通知不存在");
			}
			n.status = 1;
			return null;
		});
		route("GET", "/v2/notification/unread/count", r -> {
			User me = r.me();
			return Map.of("count", notices.values().stream().filter(n -> me.id.equals(n.to) && n.status == 0).count());
		});
		route("GET", "/v2/notification/invite/count", r -> {
			User me = r.me();
			return Map.of("count", invites.values().stream()
					.filter(iv -> me.id.equals(iv.user_id) && iv.status == 0 && circles.containsKey(iv.circle_id)).count());
		});
		route("GET", "/v2/notification/invite/{}/mine", r -> {
			User me = r.me();
			Circle c = circle(r.id(0), me);
			List<Invite> sent = invites.values().stream().filter(iv -> iv.circle_id.equals(c.id) && iv.inviter_id.equals(me.id))
					.collect(Collectors.toList());
			List<Map<String, Object>> out = new ArrayList<>();
			for (int i = sent.size() - 1; i >= 0; i--) {
				Invite iv = sent.get(i);
				User u = iv.user_id == null ? byPhone(iv.phone) : users.get(iv.user_id);
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("phone", iv.phone);
				m.put("nickname", u == null ? null : u.nickname);
				m.put("avatar_url", u == null ? null : avatarUrl(u));
				m.put("time", iv.time);
				m.put("status", iv.status);
				m.put("show_status", iv.status == 1 ? "已加入" : iv.status == -1 ? "已拒绝" : "待接受");
				out.add(m);
			}
			return out;
		});
		route("POST", "/v2/notification/send/{}", r -> {
			User me = r.me();
			User friend = user(r.id(0));
			Notice n = notice(friend.id, null, me, 99000, r.str("title"), r.str("text"));
			n.description = r.str("ticker");
			return null;
		});
	}

	/** The owner removes members (never himself): 1004 to each, 5004 in the circle. */
	private static void kick(Circle c, User me, List<Long> ids) {
		owner(c, me);
		for (Long id : ids) {
			if (id.equals(c.owner_id)) {
				throw new Err("4003", "不能移除圈主");
			}
			if (!c.members.containsKey(id)) {
				throw new Err("4004", "该用户不是圈子成员");
			}
		}
		for (Long id : ids) {
			c.members.remove(id);
			notice(id, c.id, me, 1004, "移出圈子", "你已被移出圈子「" + c.name + "」");
			circleNotice(c, me, 5004, "将" + nick(id) + "移出了圈子");
		}
	}

	private static List<Notice> mineNotices(User me, long after, long before, boolean unreadOnly) {
		return page(notices.values().stream().filter(n -> me.id.equals(n.to) && (!unreadOnly || n.status == 0)),
				n -> n.id, after, before);
	}

	/** The circle's own events (no recipient), newest first, ids below before (when > 0). */
	private static List<Notice> circleNotices(Circle c, long before) {
		return page(notices.values().stream().filter(n -> n.to == null && c.id.equals(n.circle_id)), n -> n.id, 0, before);
	}

	private static List<Map<String, Object>> groups(User me, long before) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Circle c : myCircles(me)) {
			List<Notice> list = circleNotices(c, before);
			User owner = users.get(c.owner_id);
			Map<String, Object> g = new LinkedHashMap<>();
			g.put("circle_id", c.id);
			g.put("circle_name", c.name);
			g.put("circle_owner_id", c.owner_id);
			g.put("circle_owner_avatar", owner.avatar);
			g.put("circle_owner_nickname", owner.nickname);
			g.put("circle_type", c.type);
			g.put("notifications", list);
			g.put("time", list.isEmpty() ? c.create_time : list.get(0).time);
			g.put("type", "circle");
			out.add(g);
		}
		out.sort((a, b) -> ((Date) b.get("time")).compareTo((Date) a.get("time")));
		return out;
	}
}
