// Stand-in for the app's backend: locations, places, markers, boxes, check lists, albums, media, feedback.
package backend;

import static backend.Backend.route;
import static backend.Store.*;

import backend.Backend.Err;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

final class ContentApi {

	/** A new fix this close to the last one only extends that stay. */
	static final double SAME_PLACE_M = 50;
	/** How far "nearby" reaches for members (L3) and markers (K4). */
	static final double NEARBY_M = 5000;

	static void register() {
		// locations
		route("POST", "/v2/location", r -> {
			User me = r.me();
			Double lat = r.dbl("latitude"), lng = r.dbl("longitude");
			if (lat == null || lng == null) {
				throw new Err("4001", "位置不能为空");
			}
			Location last = lastLocation(me.id);
			List<Place> mine = places.values().stream()
					.filter(p -> circles.containsKey(p.circle_id) && circles.get(p.circle_id).members.containsKey(me.id))
					.collect(Collectors.toList());
			Set<Long> wasIn = mine.stream().filter(p -> inside(p, last)).map(p -> p.id).collect(Collectors.toSet());
			Date now = now();
			if (last != null && last.type == 0 && distance(last.latitude, last.longitude, lat, lng) < SAME_PLACE_M) {
				last.last_time = now;
				if (r.str("address") != null) {
					last.address = r.str("address");
				}
			} else {
				track(me.id, lat, lng, r.str("address"), now, 0, null);
			}
			for (Place p : mine) {
				boolean in = inside(p, lat, lng);
				if (in != wasIn.contains(p.id)) {
					circleNotice(circles.get(p.circle_id), me, in ? 7001 : 7002, (in ? "到达了" : "离开了") + p.name);
				}
			}
			return null;
		});
		route("GET", "/v2/location/circle/{}", r -> {
			User me = r.me();
			Circle c = circle(r.id(0), me);
			return c.members.keySet().stream().map(uid -> location(visibleLocation(uid, c.id, me.id)))
					.filter(l -> l != null).collect(Collectors.toList());
		});
		route("GET", "/v2/location/nearby", r -> {
			User me = r.me();
			Double lat = r.dbl("latitude"), lng = r.dbl("longitude");
			if (lat == null || lng == null) {
				throw new Err("4001", "位置不能为空");
			}
			Set<Long> seen = new HashSet<>();
			List<Object> out = new ArrayList<>();
			for (Circle c : myCircles(me)) {
				for (Long uid : c.members.keySet()) {
					Location l = uid.equals(me.id) ? null : visibleLocation(uid, c.id, me.id);
					if (l != null && distance(lat, lng, l.latitude, l.longitude) <= NEARBY_M && seen.add(uid)) {
						out.add(location(l));
					}
				}
			}
			return out;
		});
		route("GET", "/v2/location/circle/{}/user/{}/date/{}", r -> history(r, 1));
		route("GET", "/v2/location/circle/{}/user/{}/date/{}/3", r -> history(r, 3));

		// places
		route("POST", "/v2/place", r -> {
			User me = r.me();
			Place p = new Place();
			p.circle_id = circle(r.lng("circle_id"), me).id;
			p.id = next(Place.class);
			p.user_id = me.id;
			p.create_time = now();
			p.radius = 200;
			placeFields(p, r);
			if (p.name == null || p.name.trim().isEmpty() || p.latitude == null || p.longitude == null) {
				throw new Err("4001", "地点名称和位置不能为空");
			}
			places.put(p.id, p);
			return p;
		});
		route("DELETE", "/v2/place/{}", r -> {
			places.remove(place(r.id(0), r.me()).id);
			return null;
		});
		route("PUT", "/v2/place/{}", r -> placeFields(place(r.id(0), r.me()), r));
		route("GET", "/v2/place/circle/{}", r -> placesOf(circle(r.id(0), r.me()).id));
		route("GET", "/v2/place", r -> {
			User me = r.me();
			Set<Long> ids = myCircles(me).stream().map(c -> c.id).collect(Collectors.toSet());
			return places.values().stream().filter(p -> ids.contains(p.circle_id)).collect(Collectors.toList());
		});
		route("GET", "/v2/place/{}/users", r -> {
			User me = r.me();
			Place p = place(r.id(0), me);
			return circles.get(p.circle_id).members.keySet().stream()
					.filter(uid -> inside(p, visibleLocation(uid, p.circle_id, me.id)))
					.map(uid -> user(users.get(uid), me.id)).collect(Collectors.toList());
		});
		route("GET", "/v2/news/place/{}/latest/{}", r -> placeNews(r, r.id(1), 0));
		route("GET", "/v2/news/place/{}/history/{}", r -> placeNews(r, 0, r.id(1)));
		route("GET", "/v2/option/place/{}", r -> {
			User me = r.me();
			return placeOptions(place(r.id(0), me), me);
		});
		route("PUT", "/v2/option/place/{}", r -> {
			User me = r.me();
			Place p = place(r.id(0), me);
			if (r.body == null || !r.body.isJsonArray()) {
				throw new Err("4001", "参数错误");
			}
			for (JsonElement e : r.body.getAsJsonArray()) {
				JsonObject m = e.getAsJsonObject();
				Long friend = m.has("friend_id") ? m.get("friend_id").getAsLong() : null;
				if (friend != null && circles.get(p.circle_id).members.containsKey(friend) && !friend.equals(me.id)) {
					PlaceOption o = placeOption(p, me, friend);
					o.notify_when_arrive = truthy(m.get("notify_when_arrive"), o.notify_when_arrive);
					o.notify_when_leave = truthy(m.get("notify_when_leave"), o.notify_when_leave);
				}
			}
			return placeOptions(p, me);
		});

		// markers
		route("POST", "/v2/markers", r -> {
			User me = r.me();
			Marker m = new Marker();
			m.circle_id = circle(r.lng("circle_id"), me).id;
			m.latitude = r.dbl("latitude");
			m.longitude = r.dbl("longitude");
			if (m.latitude == null || m.longitude == null) {
				throw new Err("4001", "位置不能为空");
			}
			m.id = next(Marker.class);
			m.user_id = me.id;
			m.type = r.str("type");
			m.text = r.str("text");
			m.voice = r.str("voice");
			m.voice_url = m.voice == null ? null : mediaUrl(mediaId(m.voice));
			m.length = r.num("length");
			m.address = r.str("address");
			m.create_time = now();
			markers.put(m.id, m);
			addNews(me, List.of(m.circle_id), m.voice != null ? 6003 : 6001, null, m.voice != null ? "语音标记" : m.text, m.text);
			circleNotice(circles.get(m.circle_id), me, 6001, "添加了一个标记");
			return markerJson(m);
		});
		route("DELETE", "/v2/markers/{}", r -> {
			User me = r.me();
			Marker m = marker(r.id(0), me);
			markers.remove(m.id);
			addNews(me, List.of(m.circle_id), 6002, null, m.text != null ? m.text : "语音标记", null);
			return null;
		});
		route("GET", "/v2/markers/{}", r -> markerJson(marker(r.id(0), r.me())));
		route("GET", "/v2/markers/nearby", r -> {
			Circle c = circle(r.lng("circle_id"), r.me());
			Double lat = r.dbl("latitude"), lng = r.dbl("longitude");
			return markers.values().stream().filter(m -> m.circle_id.equals(c.id)
							&& (lat == null || lng == null || distance(lat, lng, m.latitude, m.longitude) <= NEARBY_M))
					.sorted(Comparator.comparing((Marker m) -> m.id).reversed()).map(Store::markerJson).collect(Collectors.toList());
		});
		route("GET", "/v2/markers/query", r -> {
			Circle c = circle(r.lng("circle_id"), r.me());
			Long before = r.lng("before");
			return markers.values().stream()
					.filter(m -> m.circle_id.equals(c.id) && (before == null || m.create_time.getTime() < before))
					.sorted(Comparator.comparing((Marker m) -> m.create_time).thenComparing(m -> m.id).reversed())
					.limit(PAGE).map(Store::markerJson).collect(Collectors.toList());
		});
		route("GET", "/v2/markers/count", r -> Map.of("count", markerCount(circle(r.lng("circle_id"), r.me()).id)));
		route("GET", "/v3/box/random", r -> {
			User me = r.me();
			List<Box> left = boxes.values().stream().filter(b -> !b.opened.contains(me.id)).collect(Collectors.toList());
			return left.isEmpty() ? null : left.get(RND.nextInt(left.size()));
		});
		route("GET", "/v3/box/open", r -> {
			User me = r.me();
			Box b = boxes.get(r.lng("box_id"));
			if (b == null) {
				throw new Err("4004", "宝箱不存在");
			}
			b.opened.add(me.id);
			return b;
		});

		// check lists
		route("POST", "/v2/schedule", r -> {
			User me = r.me();
			Schedule s = new Schedule();
			s.circle_id = circle(r.lng("circle_id"), me).id;
			s.content = r.need("content", "内容");
			s.id = next(Schedule.class);
			Integer level = r.num("level");
			s.level = level == null ? 10 : level;
			s.status = 0;
			s.address = r.str("address");
			s.latitude = r.dbl("latitude");
			s.longitude = r.dbl("longitude");
			s.extra = r.str("extra");
			s.create_user_id = me.id;
			s.create_time = now();
			touch(s, me);
			schedules.put(s.id, s);
			addNews(me, List.of(s.circle_id), 7001, null, s.content, s.content);
			circleNotice(circles.get(s.circle_id), me, 9001, "添加了清单：" + s.content).ext4 = GSON.toJson(s);
			return s;
		});
		route("PUT", "/v2/schedule/{}", r -> {
			User me = r.me();
			Schedule s = inMyCircle(schedules.get(r.id(0)), x -> x.circle_id, me, "清单不存在");
			Integer status = r.num("status");
			if (status == null || status < 0 || status > 2) {
				throw new Err("4001", "参数错误：status");
			}
			s.status = status;
			touch(s, me);
			addNews(me, List.of(s.circle_id), status == 1 ? 7002 : status == 0 ? 7003 : 7004, null, s.content, s.content);
			return s;
		});
		route("GET", "/v2/schedule/circle/{}/unhandled", r -> openSchedules(circle(r.id(0), r.me()).id));
		route("GET", "/v2/schedule/circle/{}/finished/{}", r -> {
			Circle c = circle(r.id(0), r.me());
			return page(schedules.values().stream().filter(s -> s.circle_id.equals(c.id) && s.status == 1), s -> s.id, 0, r.id(1));
		});

		// albums and photos (a photo's id is its media id)
		route("POST", "/v2/photoAlbum", r -> {
			User me = r.me();
			Album a = new Album();
			a.circle_id = circle(r.lng("circle_id"), me).id;
			a.name = r.need("name", "相册名称");
			a.id = next(Album.class);
			a.user_id = me.id;
			a.create_time = now();
			albums.put(a.id, a);
			return album(a);
		});
		route("PUT", "/v2/photoAlbum/{}", r -> {
			Album a = albumOf(r.id(0), r.me());
			a.name = r.need("name", "相册名称");
			return album(a);
		});
		route("DELETE", "/v2/photoAlbum/{}", r -> {
			Album a = albumOf(r.id(0), r.me());
			albums.remove(a.id);
			photos.removeIf(p -> p.album_id.equals(a.id));
			return null;
		});
		route("GET", "/v2/photoAlbum/circle/{}", r -> albumsOf(circle(r.id(0), r.me()).id));
		route("POST", "/v2/photoAlbum/{}/photo", r -> {
			User me = r.me();
			Album a = albumOf(r.id(0), me);
			Photo p = new Photo();
			p.id = mediaId(r.need("photokey", "图片"));
			p.album_id = a.id;
			p.user_id = me.id;
			p.create_time = now();
			photos.add(p);
			return null;
		});
		route("GET", "/v2/photoAlbum/{}/photo", r -> {
			Album a = albumOf(r.id(0), r.me());
			return newestFirst(photos.stream().filter(p -> p.album_id.equals(a.id)).collect(Collectors.toList()));
		});
		route("GET", "/v2/photoAlbum/circle/{}/photo", r -> {
			Circle c = circle(r.id(0), r.me());
			return newestFirst(photos.stream().filter(p -> albums.containsKey(p.album_id) && albums.get(p.album_id).circle_id.equals(c.id))
					.collect(Collectors.toList()));
		});

		// media: upload tokens for the upload host, and URLs of stored files
		route("GET", "/v2/media/uploadToken", r -> {
			r.me();
			String token = "up" + random(12);
			uploadTokens.add(token);
			return Map.of("token", token);
		});
		route("GET", "/v2/media/{}/url", ContentApi::mediaUrlOf);
		route("GET", "/v2/media/{}/url/w/{}", ContentApi::mediaUrlOf);
		route("GET", "/v2/media/{}/url/w/{}/square", ContentApi::mediaUrlOf);
		// M6: the client's URL carries no media id, so there is no file to point at
		Backend.Handler noId = r -> {
			throw new Err("4001", "缺少图片id");
		};
		route("GET", "/v2/media/url/w/{}", noId);
		route("GET", "/v2/media/url/w/{}/square", noId);

		route("POST", "/v2/feedback", r -> {
			Feedback f = new Feedback();
			f.user_id = r.me().id;
			f.content = r.need("content", "反馈内容");
			f.email = r.str("email");
			f.device = r.str("device");
			f.time = now();
			feedback.add(f);
			return null;
		});
	}

	private static Object mediaUrlOf(Backend.Req r) {
		String url = mediaUrl(r.id(0));
		if (url == null) {
			throw new Err("4004", "图片不存在");
		}
		return Map.of("url", url);
	}

	/** L4/L5: the member's stays overlapping the day (and the days before it), oldest first. */
	private static List<Object> history(Backend.Req r, int days) {
		User me = r.me();
		Circle c = circle(r.id(0), me);
		long uid = r.id(1);
		if (!c.members.containsKey(uid)) {
			throw new Err("4004", "该用户不是圈子成员");
		}
		LocalDate day;
		try {
			day = LocalDate.parse(r.p.get(2), DateTimeFormatter.BASIC_ISO_DATE);
		} catch (RuntimeException e) {
			throw new Err("4001", "日期格式不正确");
		}
		if (uid != me.id && !shares(uid, c.id, "share_history")) {
			return new ArrayList<>();
		}
		ZoneId zone = ZoneId.systemDefault();
		long from = day.minusDays(days - 1).atStartOfDay(zone).toInstant().toEpochMilli();
		long to = day.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli();
		return tracks.getOrDefault(uid, List.of()).stream()
				.filter(l -> l.last_time.getTime() >= from && l.record_time.getTime() < to)
				.map(Store::location).collect(Collectors.toList());
	}

	/** The item, if it exists and the caller is a member of its circle. */
	private static <T> T inMyCircle(T item, Function<T, Long> circleOf, User me, String missing) {
		if (item == null) {
			throw new Err("4004", missing);
		}
		circle(circleOf.apply(item), me);
		return item;
	}

	private static Place place(long id, User me) {
		return inMyCircle(places.get(id), p -> p.circle_id, me, "地点不存在");
	}

	private static Place placeFields(Place p, Backend.Req r) {
		if (r.has("name")) {
			p.name = r.str("name");
		}
		if (r.has("address")) {
			p.address = r.str("address");
		}
		if (r.has("latitude")) {
			p.latitude = r.dbl("latitude");
		}
		if (r.has("longitude")) {
			p.longitude = r.dbl("longitude");
		}
		if (r.has("radius")) {
			p.radius = r.num("radius");
		}
		if (r.has("scale_zoom")) {
			p.scale_zoom = r.dbl("scale_zoom").floatValue();
		}
		if (r.has("picture")) {
			p.picture = mediaId(r.str("picture"));
		}
		return p;
	}

	private static PlaceOption placeOption(Place p, User me, long friend) {
		return placeOptions.computeIfAbsent(p.id + ":" + me.id + ":" + friend, k -> {
			PlaceOption o = new PlaceOption();
			o.friend_id = friend;
			return o;
		});
	}

	/** One entry per other member of the place's circle. */
	private static List<PlaceOption> placeOptions(Place p, User me) {
		return circles.get(p.circle_id).members.keySet().stream().filter(uid -> !uid.equals(me.id))
				.map(uid -> placeOption(p, me, uid)).collect(Collectors.toList());
	}

	/** true/false or 1/0; absent keeps the old value. */
	private static boolean truthy(JsonElement v, boolean otherwise) {
		return v == null || v.isJsonNull() ? otherwise : v.getAsString().equals("true") || v.getAsString().equals("1");
	}

	private static List<Object> placeNews(Backend.Req r, long after, long before) {
		User me = r.me();
		Place p = place(r.id(0), me);
		return page(news.values().stream().filter(n -> n.circles.contains(p.circle_id) && inside(p, n.latitude, n.longitude)),
				n -> n.id, after, before).stream().map(Store::news).collect(Collectors.toList());
	}

	private static Marker marker(long id, User me) {
		return inMyCircle(markers.get(id), m -> m.circle_id, me, "标记不存在");
	}

	private static void touch(Schedule s, User me) {
		s.update_time = now();
		s.update_user_id = me.id;
		s.update_user_nickname = me.nickname;
	}

	private static Album albumOf(long id, User me) {
		return inMyCircle(albums.get(id), a -> a.circle_id, me, "相册不存在");
	}

	private static List<Photo> newestFirst(List<Photo> list) {
		java.util.Collections.reverse(list);
		return list;
	}
}
