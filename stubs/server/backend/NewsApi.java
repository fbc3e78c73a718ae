// Stand-in for the app's backend: the activity feed, attitudes, comments and their unread marks.
package backend;

import static backend.Backend.route;
import static backend.Store.*;

import backend.Backend.Err;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class NewsApi {

	static void register() {
		route("POST", "/v2/news", r -> {
			User me = r.me();
			JsonElement ids = r.get("circles");
			if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
				throw new Err("4001", "请选择圈子");
			}
			List<Long> circleIds = new ArrayList<>();
			ids.getAsJsonArray().forEach(e -> circleIds.add(circle(e.getAsLong(), me).id));
			Integer type = r.num("type");
			if (type == null) {
				throw new Err("4001", "参数错误：type");
			}
			News n = addNews(me, circleIds, type, r.num("subtype"), null, r.str("content"));
			JsonElement pics = r.get("pictures");
			if (pics != null && pics.isJsonArray()) {
				pics.getAsJsonArray().forEach(e -> n.pictures.add(mediaId(e.getAsString())));
			}
			n.latitude = r.dbl("latitude");
			n.longitude = r.dbl("longitude");
			n.address = r.str("address");
			n.weather = r.str("weather");
			n.device = r.str("device");
			if (type == 4 && n.latitude != null && n.longitude != null) {
				track(me.id, n.latitude, n.longitude, n.address, n.create_time, 1, 4001);
			}
			if (type == 4 || type == 5 || type == 8) {
				alert(me, n);
			}
			return news(n);
		});
		route("DELETE", "/v2/news/{}", r -> {
			User me = r.me();
			News n = news(r.id(0), me);
			if (!n.user_id.equals(me.id)) {
				throw new Err("4003", "只能删除自己的动态");
			}
			news.remove(n.id);
			comments.values().removeIf(c -> c.news_id.equals(n.id));
			attitudes.values().removeIf(a -> a.news_id.equals(n.id));
			return null;
		});
		route("GET", "/v2/news/{}", r -> news(news(r.id(0), r.me())));
		route("PUT", "/v2/news/{}/read", r -> {
			User me = r.me();
			news(r.id(0), me).readBy.add(me.id);
			return null;
		});
		route("POST", "/v2/news/like", r -> {
			User me = r.me();
			News n = news(r.need("news_id"), me);
			Integer value = r.num("attitude");
			if (value == null || value < 1 || value > 5) {
				throw new Err("4001", "参数错误：attitude");
			}
			Attitude a = attitudes.values().stream().filter(x -> x.news_id.equals(n.id) && x.user_id.equals(me.id))
					.findFirst().orElse(null);
			if (a == null) {
				a = new Attitude();
				a.id = next(Attitude.class);
				a.news_id = n.id;
				a.user_id = me.id;
				attitudes.put(a.id, a);
			}
			a.attitude = value;
			a.create_time = now();
			if (!n.user_id.equals(me.id)) {
				a.unread.add(n.user_id);
			}
			return attitude(a);
		});
		route("GET", "/v2/news/latest/{}", r -> feed(r.me(), n -> true, r.id(0), 0));
		route("GET", "/v2/news/history/{}", r -> feed(r.me(), n -> true, 0, r.id(0)));
		route("GET", "/v2/news/circle/{}/history/{}", r -> {
			User me = r.me();
			Circle c = circle(r.id(0), me);
			// 看过圈子的动态，这个圈子的动态就都已读
			news.values().stream().filter(n -> n.circles.contains(c.id)).forEach(n -> n.readBy.add(me.id));
			return feed(me, n -> n.circles.contains(c.id), 0, r.id(1));
		});
		route("GET", "/v2/news/user/{}/latest/{}", r -> {
			long uid = user(r.id(0)).id;
			return feed(r.me(), n -> n.user_id == uid, r.id(1), 0);
		});
		route("GET", "/v2/news/user/{}/history/{}", r -> {
			long uid = user(r.id(0)).id;
			return feed(r.me(), n -> n.user_id == uid, 0, r.id(1));
		});
		route("GET", "/v2/comment/news/{}", r -> {
			return commentsOf(news(r.id(0), r.me()).id);
		});
		route("GET", "/v2/attitude/news/{}", r -> {
			return attitudesOf(news(r.id(0), r.me()).id);
		});
		route("POST", "/v2/news/comment", r -> {
			User me = r.me();
			News n = news(r.need("news_id"), me);
			Comment c = new Comment();
			c.content = r.need("content", "评论内容");
			c.id = next(Comment.class);
			c.news_id = n.id;
			c.user_id = me.id;
			Long target = r.lng("targetUserId");
			c.target_user_id = target == null ? null : user(target).id;
			c.create_time = now();
			for (Long uid : new Long[]{n.user_id, c.target_user_id}) {
				if (uid != null && !uid.equals(me.id)) {
					c.unread.add(uid);
				}
			}
			comments.put(c.id, c);
			return comment(c);
		});

		// unread comments and attitudes, per circle of the news
		route("GET", "/v2/comment/unread/circle/{}", r -> {
			User me = r.me();
			return replies(me, circle(r.id(0), me).id);
		});
		route("GET", "/v2/news/comment/unread/list", r -> {
			User me = r.me();
			return replies(me, circle(r.lng("circleId"), me).id);
		});
		route("DELETE", "/v2/comment/unread/circle/{}", r -> {
			User me = r.me();
			long cid = circle(r.id(0), me).id;
			unreadComments(me, cid).forEach(c -> c.unread.remove(me.id));
			unreadAttitudes(me, cid).forEach(a -> a.unread.remove(me.id));
			return null;
		});
		route("GET", "/v2/news/unread/count", r -> {
			User me = r.me();
			List<Map<String, Object>> out = new ArrayList<>();
			for (Circle c : myCircles(me)) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("circle_id", c.id);
				m.put("count", news.values().stream().filter(n -> n.circles.contains(c.id) && !n.user_id.equals(me.id)
						&& !n.readBy.contains(me.id)).count());
				out.add(m);
			}
			return out;
		});
		route("GET", "/v2/comment/unread/count", r -> {
			User me = r.me();
			List<JsonObject> out = new ArrayList<>();
			for (Circle c : myCircles(me)) {
				out.add(unreadCount(me, c.id));
			}
			return out;
		});
		route("GET", "/v2/news/comment/unread/count", r -> {
			User me = r.me();
			return unreadCount(me, circle(r.lng("circleId"), me).id);
		});
	}

	/** News of my circles matching the filter, newest first, 20 per page. */
	private static List<Object> feed(User me, Predicate<News> filter, long after, long before) {
		return page(news.values().stream().filter(n -> canSee(n, me) && filter.test(n)), n -> n.id, after, before)
				.stream().map(Store::news).collect(Collectors.toList());
	}

	/** Check-in (8001), help (8002) and low battery (8003) notices to the other members who receive them. */
	private static void alert(User me, News n) {
		int type = n.type == 4 ? 8001 : n.type == 5 ? 8002 : 8003;
		String what = n.type == 4 ? "签到了" : n.type == 5 ? "发出了求助" : "手机电量不足";
		Set<Long> told = new HashSet<>();
		for (Long cid : n.circles) {
			for (Long uid : circles.get(cid).members.keySet()) {
				Map<String, Object> o = circleOption(uid, cid);
				if (!uid.equals(me.id) && on(o, "receive") && on(o, type == 8003 ? "receive_battery" : "receive_check_in")
						&& told.add(uid)) {
					Notice x = notice(uid, cid, me, type, me.nickname + what,
							me.nickname + (n.address != null ? "在" + n.address : "") + what);
					x.description = n.content;
					x.latitude = n.latitude;
					x.longitude = n.longitude;
					if (type == 8001) {
						x.subtype = 800101 + Math.max(0, Math.min(5, n.subtype == null ? 0 : n.subtype));
					}
				}
			}
		}
	}

	private static List<Comment> unreadComments(User me, long cid) {
		return comments.values().stream().filter(c -> c.unread.contains(me.id) && inCircle(c.news_id, cid)).collect(Collectors.toList());
	}

	private static List<Attitude> unreadAttitudes(User me, long cid) {
		return attitudes.values().stream().filter(a -> a.unread.contains(me.id) && inCircle(a.news_id, cid)).collect(Collectors.toList());
	}

	private static boolean inCircle(Long newsId, long cid) {
		News n = news.get(newsId);
		return n != null && n.circles.contains(cid);
	}

	private static List<JsonObject> replies(User me, long cid) {
		List<JsonObject> out = new ArrayList<>();
		unreadComments(me, cid).forEach(c -> out.add(reply(c.user_id, c.news_id, c.create_time, c.content, null)));
		unreadAttitudes(me, cid).forEach(a -> out.add(reply(a.user_id, a.news_id, a.create_time, null, a.attitude)));
		out.sort(Comparator.comparing((JsonObject o) -> o.get("create_time").getAsString()).reversed());
		return out;
	}

	private static JsonObject unreadCount(User me, long cid) {
		List<Comment> list = unreadComments(me, cid);
		return obj(null, "circle_id", cid, "count", list.size() + unreadAttitudes(me, cid).size(),
				"comment", list.isEmpty() ? null : comment(list.get(list.size() - 1)));
	}
}
