// Stand-in for the app's backend: the in-memory state, the shared rules and the JSON views.
package backend;

import backend.Backend.Err;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class Store {

	static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
	static final Gson GSON = new GsonBuilder()
			.registerTypeAdapter(Date.class, (JsonSerializer<Date>) (d, t, c) -> new JsonPrimitive(ISO.format(d.toInstant())))
			.create();
	static final SecureRandom RND = new SecureRandom();
	static final int PAGE = 20;
	static final long SMS_TTL = 10 * 60_000L, VALID_TTL = 30 * 60_000L;
	static final String[] USER_KEYS = {"share_location", "share_weather", "share_battery", "share_transport", "share_network",
			"share_history"};
	static final String[] CIRCLE_KEYS = {"share", "share_location", "share_weather", "share_battery", "share_transport",
			"share_network", "share_history", "receive", "receive_check_in", "receive_battery", "receive_place_inout",
			"receive_note"};

	// ---- entities: field names are the JSON keys; transient fields stay on the server ----

	static final class User {
		Long id, avatar, background;
		String username, phone, nickname, email, third_username, third_password;
		Integer gender;
		Date birthday;
		transient String salt, hash, openid, headimgurl, device_token, version;
	}

	static final class Circle {
		Long id, owner_id, avatar;
		String name, third_groupid;
		Integer type;
		Date create_time;
		transient Map<Long, Date> members = new LinkedHashMap<>();
	}

	static final class Invite {
		Long id, circle_id, user_id, inviter_id;
		String phone;
		Integer status;
		Date time;
	}

	static final class Status {
		Long id, user_id;
		Integer battery, charging, speed;
		String network, weather;
		Date battery_time, charging_time, speed_time, network_time, weather_time;
	}

	static final class Location {
		Long id, user_id;
		Double latitude, longitude;
		String address;
		Date record_time, last_time;
		Integer type, subtype;
	}

	static final class Place {
		Long id, circle_id, user_id, picture;
		String name, address;
		Double latitude, longitude;
		Integer radius;
		Float scale_zoom;
		Date create_time;
	}

	static final class PlaceOption {
		Long friend_id;
		boolean notify_when_arrive = true, notify_when_leave = true;
	}

	static final class Marker {
		Long id, circle_id, user_id;
		String type, text, voice, voice_url, address;
		Integer length;
		Double latitude, longitude;
		Date create_time;
	}

	static final class Box {
		Long id;
		String url;
		transient Set<Long> opened = new HashSet<>();
	}

	static final class Schedule {
		Long id, circle_id, create_user_id, update_user_id;
		String content, address, extra, update_user_nickname;
		Integer level, status;
		Double latitude, longitude;
		Date create_time, update_time;
	}

	static final class News {
		Long id, user_id;
		List<Long> circles, pictures;
		Integer type, subtype;
		String title, content, address, weather, device;
		Double latitude, longitude;
		Date create_time;
		transient Set<Long> readBy = new HashSet<>();
	}

	static final class Comment {
		Long id, news_id, user_id, target_user_id;
		String content;
		Date create_time;
		transient Set<Long> unread = new HashSet<>();
	}

	static final class Attitude {
		Long id, news_id, user_id;
		Integer attitude;
		Date create_time;
		transient Set<Long> unread = new HashSet<>();
	}

	static final class Notice {
		Long id, circle_id, from_id, ext1, ext3;
		Integer type, subtype, status;
		String title, content, description, ext2, ext4;
		Double latitude, longitude;
		Date time;
		/** The recipient; null for a circle-level event. */
		transient Long to;
	}

	static final class Media {
		Long id, user_id;
		String key, type, hash;
		byte[] data;
	}

	static final class Album {
		Long id, circle_id, user_id;
		String name;
		Date create_time;
	}

	static final class Photo {
		Long id, album_id, user_id;
		Date create_time;
	}

	static final class Feedback {
		Long user_id;
		String content, email, device;
		Date time;
	}

	static final class Code {
		final String code, phone;
		final long expires;

		Code(String code, String phone, long ttl) {
			this.code = code;
			this.phone = phone;
			this.expires = System.currentTimeMillis() + ttl;
		}
	}

	// ---- state ----

	static final Map<Object, Long> seq = new HashMap<>();
	static final Map<Long, User> users = new LinkedHashMap<>();
	static final Map<String, User> tokens = new HashMap<>();
	static final Map<String, Code> sms = new HashMap<>();
	static final Map<String, Code> validCodes = new HashMap<>();
	static final Map<String, String> aliases = new HashMap<>();
	static final Map<Long, Circle> circles = new LinkedHashMap<>();
	static final Map<Long, Invite> invites = new LinkedHashMap<>();
	static final Map<Long, Map<String, Object>> userOptions = new HashMap<>();
	static final Map<String, Map<String, Object>> circleOptions = new LinkedHashMap<>();
	static final Map<Long, Status> statuses = new HashMap<>();
	static final Map<Long, List<Location>> tracks = new HashMap<>();
	static final Map<Long, Place> places = new LinkedHashMap<>();
	static final Map<String, PlaceOption> placeOptions = new HashMap<>();
	static final Map<Long, Marker> markers = new LinkedHashMap<>();
	static final Map<Long, Box> boxes = new LinkedHashMap<>();
	static final Map<Long, Schedule> schedules = new LinkedHashMap<>();
	static final Map<Long, News> news = new LinkedHashMap<>();
	static final Map<Long, Comment> comments = new LinkedHashMap<>();
	static final Map<Long, Attitude> attitudes = new LinkedHashMap<>();
	static final Map<Long, Notice> notices = new LinkedHashMap<>();
	static final Map<Long, Media> media = new HashMap<>();
	static final Map<String, Media> mediaByKey = new HashMap<>();
	static final Set<String> uploadTokens = new HashSet<>();
	static final Map<Long, Album> albums = new LinkedHashMap<>();
	static final List<Photo> photos = new ArrayList<>();
	static final List<Feedback> feedback = new ArrayList<>();
	static final List<Map<String, String>> recommends = new ArrayList<>();

	/** The recommend service's stored entries, each with a stored picture, and the box service's stored boxes. */
	static void init() throws IOException {
		for (String page : new String[]{"coupon", "gift", "lucky"}) {
			Box b = new Box();
			b.id = next(Box.class);
			b.url = "http://www.circle.example/box/" + page;
			boxes.put(b.id, b);
		}
		String[][] rows = {
				{"家人守护", "和家人共享位置与电量，随时知道彼此是否平安", "http://www.circle.example/recommend/family", "4CAF50"},
				{"情侣空间", "签到、留言、相册，记录两个人的点滴", "http://www.circle.example/recommend/couple", "E91E63"},
				{"好友出行", "结伴出游时查看大家的位置，集合地点一目了然", "http://www.circle.example/recommend/friends", "2196F3"}};
		for (String[] row : rows) {
			BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 96; x++) {
				for (int y = 0; y < 96; y++) {
					img.setRGB(x, y, Integer.parseInt(row[3], 16));
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			Map<String, String> r = new LinkedHashMap<>();
			r.put("name", row[0]);
			r.put("description", row[1]);
			r.put("image", mediaUrl(saveMedia(null, out.toByteArray(), "image/png", null).id));
			r.put("url", row[2]);
			recommends.add(r);
		}
	}

	// ---- small helpers ----

	static long next(Object kind) {
		return seq.merge(kind, 1L, Long::sum);
	}

	static Date now() {
		return new Date(System.currentTimeMillis() / 1000 * 1000);
	}

	static String random(int bytes) {
		byte[] b = new byte[bytes];
		RND.nextBytes(b);
		return HexFormat.of().formatHex(b);
	}

	static String digest(String algorithm, byte[] data) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(data));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static void setPassword(User u, String password) {
		u.salt = random(16);
		u.hash = digest("SHA-256", (u.salt + password).getBytes(StandardCharsets.UTF_8));
	}

	static boolean checkPassword(User u, String password) {
		return u.hash != null && password != null
				&& u.hash.equals(digest("SHA-256", (u.salt + password).getBytes(StandardCharsets.UTF_8)));
	}

	/** 11-digit mainland number, without spaces, dashes or a +86 prefix; null if not one. */
	static String phone(String raw) {
		if (raw == null) {
			return null;
		}
		String p = raw.replaceAll("[\\s-]", "").replaceFirst("^\\+?86(?=1\\d{10}$)", "");
		return p.matches("1\\d{10}") ? p : null;
	}

	static String needPhone(String raw) {
		String p = phone(raw);
		if (p == null) {
			throw new Err("1001", "手机号码格式不正确");
		}
		return p;
	}

	static User byPhone(String phone) {
		return phone == null ? null : users.values().stream().filter(u -> phone.equals(u.phone)).findFirst().orElse(null);
	}

	static User newUser(String phone, String nickname) {
		User u = new User();
		u.id = next(User.class);
		u.phone = phone;
		u.username = phone;
		u.nickname = nickname != null && !nickname.trim().isEmpty() ? nickname.trim()
				: "用户" + (phone != null ? phone.substring(7) : u.id);
		u.third_username = "u" + u.id;
		u.third_password = random(8);
		users.put(u.id, u);
		return u;
	}

	static Map<String, Object> authResult(User u) {
		String token = random(16);
		tokens.put(token, u);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("token", token);
		m.put("user", user(u, u.id));
		return m;
	}

	/** Uses up a valid_code issued by the SMS check for this phone. */
	static void useValidCode(String phone, String code) {
		Code c = code == null ? null : validCodes.get(code);
		if (c == null || !c.phone.equals(phone) || c.expires < System.currentTimeMillis()) {
			throw new Err("1003", "验证码无效或已过期，请重新获取");
		}
		validCodes.remove(code);
	}

	static String nick(Long uid) {
		User u = uid == null ? null : users.get(uid);
		return u == null ? "" : u.nickname;
	}

	static Long avatar(Long uid) {
		User u = uid == null ? null : users.get(uid);
		return u == null ? null : u.avatar;
	}

	static User user(long id) {
		User u = users.get(id);
		if (u == null) {
			throw new Err("4004", "用户不存在");
		}
		return u;
	}

	// ---- circles, membership, options ----

	/** The circle, if the caller is one of its members. */
	static Circle circle(Long id, User me) {
		Circle c = id == null ? null : circles.get(id);
		if (c == null) {
			throw new Err("4004", "圈子不存在或已解散");
		}
		if (!c.members.containsKey(me.id)) {
			throw new Err("4003", "你不是该圈子的成员");
		}
		return c;
	}

	static void owner(Circle c, User me) {
		if (!c.owner_id.equals(me.id)) {
			throw new Err("4003", "只有圈主可以进行此操作");
		}
	}

	static List<Circle> myCircles(User me) {
		return circles.values().stream().filter(c -> c.members.containsKey(me.id)).collect(Collectors.toList());
	}

	static List<Place> placesOf(long cid) {
		return places.values().stream().filter(p -> p.circle_id.equals(cid)).collect(Collectors.toList());
	}

	static List<JsonObject> albumsOf(long cid) {
		return albums.values().stream().filter(a -> a.circle_id.equals(cid)).map(Store::album).collect(Collectors.toList());
	}

	/** The circle's open check lists (status 0), newest first. */
	static List<Schedule> openSchedules(long cid) {
		return schedules.values().stream().filter(s -> s.circle_id.equals(cid) && s.status == 0)
				.sorted(Comparator.comparing((Schedule s) -> s.id).reversed()).collect(Collectors.toList());
	}

	static long markerCount(long cid) {
		return markers.values().stream().filter(m -> m.circle_id.equals(cid)).count();
	}

	static List<JsonObject> members(Circle c, long viewer) {
		return c.members.keySet().stream().map(uid -> member(c, uid, viewer)).collect(Collectors.toList());
	}

	static Map<String, Object> userOption(long uid) {
		return userOptions.computeIfAbsent(uid, k -> option(next("userOption"), uid, null, USER_KEYS));
	}

	static Map<String, Object> circleOption(long uid, long cid) {
		return circleOptions.computeIfAbsent(uid + ":" + cid, k -> option(next("circleOption"), uid, cid, CIRCLE_KEYS));
	}

	private static Map<String, Object> option(long id, long uid, Long cid, String[] keys) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", id);
		m.put("user_id", uid);
		if (cid != null) {
			m.put("circle_id", cid);
		}
		for (String k : keys) {
			m.put(k, 1);
		}
		return m;
	}

	static boolean on(Map<String, Object> option, String key) {
		return Integer.valueOf(1).equals(option.get(key));
	}

	/** Whether uid shares this kind of data (share_location, share_history, ...) in circle cid. */
	static boolean shares(long uid, long cid, String key) {
		Map<String, Object> co = circleOption(uid, cid);
		return on(userOption(uid), key) && on(co, key) && on(co, "share");
	}

	// ---- locations ----

	static Location lastLocation(long uid) {
		List<Location> t = tracks.get(uid);
		return t == null || t.isEmpty() ? null : t.get(t.size() - 1);
	}

	/** uid's latest location as the viewer may see it in circle cid, or null. */
	static Location visibleLocation(long uid, long cid, long viewer) {
		return uid == viewer || shares(uid, cid, "share_location") ? lastLocation(uid) : null;
	}

	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static boolean inside(Place p, Location l) {
		return l != null && inside(p, l.latitude, l.longitude);
	}

	/** Whether the point lies within the place's radius (200 m when it has none). */
	static boolean inside(Place p, Double lat, Double lng) {
		return lat != null && lng != null && p.latitude != null && p.longitude != null
				&& distance(p.latitude, p.longitude, lat, lng) <= (p.radius == null ? 200 : p.radius);
	}

	/** A new point of uid's location history (type 0 track point, 1 check-in), begun and last seen at time. */
	static Location track(long uid, double lat, double lng, String address, Date time, int type, Integer subtype) {
		Location l = new Location();
		l.id = next(Location.class);
		l.user_id = uid;
		l.latitude = lat;
		l.longitude = lng;
		l.address = address;
		l.record_time = time;
		l.last_time = time;
		l.type = type;
		l.subtype = subtype;
		tracks.computeIfAbsent(uid, k -> new ArrayList<>()).add(l);
		return l;
	}

	static Status status(long uid) {
		return statuses.computeIfAbsent(uid, k -> {
			Status s = new Status();
			s.id = next(Status.class);
			s.user_id = uid;
			return s;
		});
	}

	// ---- notifications and news made by the server ----

	static Notice notice(Long to, Long circleId, User from, int type, String title, String content) {
		Notice n = new Notice();
		n.id = next(Notice.class);
		n.to = to;
		n.circle_id = circleId;
		n.from_id = from == null ? 0L : from.id;
		n.ext1 = n.from_id;
		n.ext2 = from == null ? "" : from.nickname;
		n.ext3 = from == null ? null : from.avatar;
		n.type = type;
		n.title = title;
		n.content = content;
		n.status = 0;
		n.time = now();
		notices.put(n.id, n);
		return n;
	}

	/** A circle-level event (5001-5004, 6001, 7001, 7002, 9001); content starts with "<name>：". */
	static Notice circleNotice(Circle c, User from, int type, String text) {
		return notice(null, c.id, from, type, c.name, (from == null ? "" : from.nickname + "：") + text);
	}

	static void inviteNotice(Invite iv) {
		User from = users.get(iv.inviter_id);
		Circle c = circles.get(iv.circle_id);
		Notice n = notice(iv.user_id, iv.circle_id, from, 1001, "圈子邀请", from.nickname + "邀请你加入圈子「" + c.name + "」");
		n.ext3 = iv.id;
		n.ext4 = from.avatar == null ? null : String.valueOf(from.avatar);
	}

	/** Pending invites sent to a phone before it had an account. */
	static void attachInvites(User u) {
		for (Invite iv : new ArrayList<>(invites.values())) {
			if (iv.user_id == null && iv.status == 0 && iv.phone.equals(u.phone) && circles.containsKey(iv.circle_id)) {
				iv.user_id = u.id;
				inviteNotice(iv);
			}
		}
	}

	static void join(Circle c, User u) {
		c.members.put(u.id, now());
		circleOption(u.id, c.id);
	}

	static News addNews(User u, List<Long> circleIds, int type, Integer subtype, String title, String content) {
		News n = new News();
		n.id = next(News.class);
		n.user_id = u.id;
		n.circles = circleIds;
		n.type = type;
		n.subtype = subtype;
		n.title = title;
		n.content = content;
		n.pictures = new ArrayList<>();
		n.create_time = now();
		n.readBy.add(u.id);
		news.put(n.id, n);
		return n;
	}

	static boolean canSee(News n, User me) {
		return n.user_id.equals(me.id) || n.circles.stream().anyMatch(cid -> {
			Circle c = circles.get(cid);
			return c != null && c.members.containsKey(me.id);
		});
	}

	static News news(long id, User me) {
		News n = news.get(id);
		if (n == null || !canSee(n, me)) {
			throw new Err("4004", "动态不存在或已删除");
		}
		return n;
	}

	/** Newest first, 20 per page: ids above after (when > 0) or below before (when > 0). */
	static <T> List<T> page(Stream<T> items, java.util.function.Function<T, Long> id, long after, long before) {
		return items.filter(x -> (after <= 0 || id.apply(x) > after) && (before <= 0 || id.apply(x) < before))
				.sorted(Comparator.comparing(id).reversed()).limit(PAGE).collect(Collectors.toList());
	}

	// ---- media ----

	static Media saveMedia(String key, byte[] data, String type, Long uid) {
		String k = key == null || key.isEmpty() ? random(12) : key;
		Media m = mediaByKey.get(k);
		if (m == null) {
			m = new Media();
			m.id = next(Media.class);
			m.key = k;
			media.put(m.id, m);
			mediaByKey.put(k, m);
		}
		m.data = data;
		m.type = type;
		m.user_id = uid;
		m.hash = digest("SHA-1", data);
		return m;
	}

	/** The media id of an uploaded key; null when no key is given. */
	static Long mediaId(String key) {
		if (key == null || key.isEmpty()) {
			return null;
		}
		Media m = mediaByKey.get(key);
		if (m == null) {
			throw new Err("4004", "文件不存在，请重新上传");
		}
		return m.id;
	}

	static String mediaUrl(Long id) {
		Media m = id == null ? null : media.get(id);
		return m == null ? null : Backend.FILE_BASE + URLEncoder.encode(m.key, StandardCharsets.UTF_8).replace("+", "%20");
	}

	// ---- JSON views ----

	/** The entity's own keys plus the given key/value pairs (null values left out). */
	static JsonObject obj(Object entity, Object... kv) {
		JsonObject o = entity == null ? new JsonObject() : GSON.toJsonTree(entity).getAsJsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] != null) {
				o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
			}
		}
		return o;
	}

	static JsonObject user(User u, long viewer) {
		return obj(u, "alias", aliases.get(viewer + ":" + u.id), "avatar_url", avatarUrl(u));
	}

	static String avatarUrl(User u) {
		return u.avatar != null ? mediaUrl(u.avatar) : u.headimgurl;
	}

	static JsonObject location(Location l) {
		return l == null ? null : obj(l, "user_nickname", nick(l.user_id), "user_avatar", avatar(l.user_id));
	}

	/** uid's status as the viewer may see it in circle cid, with the latest location merged in. */
	static JsonObject status(long uid, long cid, long viewer) {
		JsonObject o = obj(status(uid));
		if (uid != viewer && !shares(uid, cid, "share_battery")) {
			Stream.of("battery", "battery_time", "charging", "charging_time").forEach(o::remove);
		}
		if (uid != viewer && !shares(uid, cid, "share_network")) {
			Stream.of("network", "network_time").forEach(o::remove);
		}
		Location l = visibleLocation(uid, cid, viewer);
		if (l != null) {
			o.add("latitude", GSON.toJsonTree(l.latitude));
			o.add("longitude", GSON.toJsonTree(l.longitude));
			if (l.address != null) {
				o.addProperty("address", l.address);
			}
			o.add("location_time", GSON.toJsonTree(l.last_time));
		}
		return o;
	}

	static JsonObject member(Circle c, long uid, long viewer) {
		News b = news.values().stream().filter(n -> n.user_id == uid && n.circles.contains(c.id))
				.reduce((a, z) -> z).orElse(null);
		return obj(null, "user", user(users.get(uid), viewer), "location", location(visibleLocation(uid, c.id, viewer)),
				"status", status(uid, c.id, viewer), "behavior", b == null ? null : news(b), "type", b == null ? null : b.type);
	}

	/** The "detail" circle: members, places, albums, open check lists and the viewer's option, never null. */
	static JsonObject circle(Circle c, long viewer) {
		return obj(c, "option", circleOption(viewer, c.id), "places", placesOf(c.id), "photoAlbums", albumsOf(c.id),
				"members", members(c, viewer), "marker_count", markerCount(c.id), "schedules", openSchedules(c.id));
	}

	static JsonObject markerJson(Marker m) {
		return obj(m, "user_nickname", nick(m.user_id));
	}

	static JsonObject news(News n) {
		return obj(n, "user_nickname", nick(n.user_id), "user_avatar", avatar(n.user_id),
				"attitudes", attitudesOf(n.id), "comments", commentsOf(n.id));
	}

	static List<JsonObject> commentsOf(long newsId) {
		return comments.values().stream().filter(c -> c.news_id.equals(newsId)).map(Store::comment).collect(Collectors.toList());
	}

	static List<JsonObject> attitudesOf(long newsId) {
		return attitudes.values().stream().filter(a -> a.news_id.equals(newsId)).map(Store::attitude).collect(Collectors.toList());
	}

	static JsonObject comment(Comment c) {
		return obj(c, "user_nickname", nick(c.user_id), "user_avatar", avatar(c.user_id),
				"target_user_nickname", c.target_user_id == null ? "" : nick(c.target_user_id));
	}

	static JsonObject attitude(Attitude a) {
		return obj(a, "user_nickname", nick(a.user_id), "user_avatar", avatar(a.user_id));
	}

	/** A comment or an attitude on a news item, as the CommentReply list shows it. */
	static JsonObject reply(Long userId, Long newsId, Date time, String content, Integer attitude) {
		News n = news.get(newsId);
		return obj(null, "news_id", newsId, "user_id", userId, "user_avatar", avatar(userId), "user_nickname", nick(userId),
				"create_time", time, "content", content, "attitude", attitude, "news_content", n == null ? null : n.content,
				"news_picture", n == null || n.pictures.isEmpty() ? null : n.pictures.get(0));
	}

	static JsonObject album(Album a) {
		List<Long> ids = photos.stream().filter(p -> p.album_id.equals(a.id)).map(p -> p.id).collect(Collectors.toList());
		Collections.reverse(ids);
		return obj(a, "user_nickname", nick(a.user_id), "photo_num", ids.size(), "photos", ids);
	}
}
