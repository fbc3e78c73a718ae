// Stand-in for the app's backend: accounts, SMS codes, users, user status and options.
package backend;

import static backend.Backend.route;
import static backend.Store.*;

import backend.Backend.Err;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

final class AccountApi {

	static void register() {
		// A1: the code goes to the phone by SMS; here it is logged, and /stub/sms/{phone} reads it until it is used
		route("GET", "/v2/auth/smsCode/{}", r -> {
			String phone = needPhone(r.p.get(0));
			boolean forRegister = !"false".equals(r.str("forRegister"));
			if (forRegister && byPhone(phone) != null) {
				throw new Err("1004", "该手机号已注册");
			}
			if (!forRegister && byPhone(phone) == null) {
				throw new Err("1005", "该手机号尚未注册");
			}
			// The code is four random digits padded with zeros, so 7 becomes 0007. In this stub it
			// reaches no phone; it can be read only from the log and from /stub/sms/{phone}, and
			// only until check uses it.
			String code = String.format("%04d", RND.nextInt(10000));
			sms.put(phone, new Code(code, phone, SMS_TTL));
			System.out.println("[backend] 短信 " + phone + "：您的验证码是" + code + "，10分钟内有效。");
			return null;
		});
		// A2: a wrong code is a success with result:false
		route("POST", "/v2/auth/smsCode/check", r -> {
			String phone = needPhone(r.str("phone"));
			Code c = sms.get(phone);
			Map<String, Object> m = new LinkedHashMap<>();
			boolean ok = c != null && c.code.equals(r.str("sms_code")) && c.expires >= System.currentTimeMillis();
			m.put("result", ok);
			if (ok) {
				sms.remove(phone);
				String valid = random(8);
				validCodes.put(valid, new Code(valid, phone, VALID_TTL));
				m.put("valid_code", valid);
			}
			return m;
		});
		route("POST", "/v2/auth/login", r -> {
			User u = byPhone(phone(r.str("username")));
			if (u == null || !checkPassword(u, r.str("password"))) {
				throw new Err("1002", "用户名或密码错误");
			}
			device(u, r);
			return authResult(u);
		});
		route("POST", "/v2/auth/register", r -> {
			String phone = needPhone(r.str("phone"));
			if (byPhone(phone) != null) {
				throw new Err("1004", "该手机号已注册");
			}
			String password = r.need("password", "密码");
			useValidCode(phone, r.str("valid_code"));
			User u = newUser(phone, r.str("nickname"));
			setPassword(u, password);
			device(u, r);
			attachInvites(u);
			return authResult(u);
		});
		route("POST", "/v3/auth/loginByWX2", r -> {
			String openid = r.need("openid", "openid");
			// This stub does not check the openid against WeChat. A new openid creates an account
			// with the username "wx_" plus the openid and no phone.
			User u = users.values().stream().filter(x -> openid.equals(x.openid)).findFirst().orElse(null);
			if (u == null) {
				u = newUser(null, r.str("nickname"));
				u.openid = openid;
				u.username = "wx_" + openid;
				u.gender = r.num("sex");
				u.headimgurl = r.str("headimgurl");
			}
			device(u, r);
			return authResult(u);
		});
		route("DELETE", "/v2/auth/logout", r -> {
			r.me();
			tokens.remove(r.token);
			return null;
		});
		route("PUT", "/v2/auth/password", r -> {
			String phone = needPhone(r.str("phone"));
			User u = byPhone(phone);
			if (u == null) {
				throw new Err("1005", "该手机号尚未注册");
			}
			String password = r.need("password", "密码");
			useValidCode(phone, r.str("valid_code"));
			setPassword(u, password);
			return null;
		});
		route("PUT", "/v2/auth/deviceToken/{}", r -> {
			r.me().device_token = r.p.get(0);
			return null;
		});
		route("POST", "/v3/user/bindPhone", r -> {
			User me = r.me();
			String phone = needPhone(r.str("phone"));
			User other = byPhone(phone);
			if (other != null && other != me) {
				throw new Err("1004", "该手机号已被其他账号使用");
			}
			useValidCode(phone, r.str("valid_code"));
			me.phone = phone;
			me.username = phone;
			attachInvites(me);
			return null;
		});
		route("GET", "/v3/user/unbindWX", r -> {
			User me = r.me();
			if (me.phone == null) {
				throw new Err("1006", "请先绑定手机号");
			}
			me.openid = null;
			return null;
		});

		// users
		route("PUT", "/v2/user", r -> {
			User me = r.me();
			if (r.has("nickname")) {
				me.nickname = r.need("nickname", "昵称");
			}
			if (r.has("email")) {
				me.email = r.str("email");
			}
			if (r.has("gender")) {
				me.gender = r.num("gender");
			}
			if (r.has("birthday")) {
				me.birthday = birthday(r.str("birthday"));
			}
			if (r.has("avatar")) {
				me.avatar = mediaId(r.str("avatar"));
			}
			if (r.has("background")) {
				me.background = mediaId(r.str("background"));
			}
			return user(me, me.id);
		});
		route("GET", "/v2/user/info", r -> user(r.me(), r.me().id));
		route("GET", "/v2/user/{}", r -> user(user(r.id(0)), r.me().id));
		route("PUT", "/v2/user/{}", r -> {
			User me = r.me();
			User friend = user(r.id(0));
			String alias = r.str("alias");
			if (alias == null || alias.trim().isEmpty()) {
				aliases.remove(me.id + ":" + friend.id);
			} else {
				aliases.put(me.id + ":" + friend.id, alias.trim());
			}
			return null;
		});
		route("POST", "/v2/userStatus", r -> {
			Status s = status(r.me().id);
			Date now = now();
			if (r.has("battery")) {
				s.battery = r.num("battery");
				s.battery_time = now;
			}
			if (r.has("charging")) {
				s.charging = r.flag("charging");
				s.charging_time = now;
			}
			if (r.has("network")) {
				s.network = r.str("network");
				s.network_time = now;
			}
			return null;
		});
		route("GET", "/v2/userStatus/circle/{}", r -> {
			User me = r.me();
			Circle c = circle(r.id(0), me);
			return c.members.keySet().stream().map(uid -> status(uid, c.id, me.id)).collect(Collectors.toList());
		});

		// options: absent or null fields stay as they are
		route("PUT", "/v2/option", r -> update(userOption(r.me().id), USER_KEYS, r));
		route("GET", "/v2/option", r -> userOption(r.me().id));
		route("PUT", "/v2/option/circle/{}", r -> {
			User me = r.me();
			return update(circleOption(me.id, circle(r.id(0), me).id), CIRCLE_KEYS, r);
		});
		route("GET", "/v2/option/circle/{}", r -> {
			User me = r.me();
			return circleOption(me.id, circle(r.id(0), me).id);
		});
		route("GET", "/v2/option/circle", r -> {
			User me = r.me();
			return myCircles(me).stream().map(c -> circleOption(me.id, c.id)).collect(Collectors.toList());
		});
	}

	private static void device(User u, Backend.Req r) {
		if (r.has("device_token")) {
			u.device_token = r.str("device_token");
		}
		if (r.has("version")) {
			u.version = r.str("version");
		}
	}

	private static Map<String, Object> update(Map<String, Object> option, String[] keys, Backend.Req r) {
		for (String k : keys) {
			Integer v = r.flag(k);
			if (v != null) {
				option.put(k, v == 0 ? 0 : 1);
			}
		}
		return option;
	}

	/** "yyyy-M-d" (or zero-padded) as midnight UTC. */
	private static Date birthday(String s) {
		if (s == null || s.isEmpty()) {
			return null;
		}
		try {
			String[] p = s.substring(0, Math.min(s.length(), 10)).split("-");
			LocalDate d = LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2].replaceAll("\\D.*", "")));
			return Date.from(d.atStartOfDay().toInstant(ZoneOffset.UTC));
		} catch (RuntimeException e) {
			throw new Err("4001", "生日格式不正确");
		}
	}
}
