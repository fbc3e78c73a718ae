package com.lanrivan.circle;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the backend replacement, accounts made through its API, waiting for the
 * app's background work, and following the screens the app starts.
 */
public class TestSupport {

	private static final Random RANDOM = new Random();

	/** A registered account: its phone (the login name), password, token and user id. */
	public static class Account {
		public String phone, password, nickname, token;
		public long id;
	}

	/**
	 * Before each test: the backend runs, and the app's static state from an earlier test in this
	 * JVM is gone, as in a new process (Robolectric makes a new Application per test, but keeps
	 * classes and their static fields).
	 */
	public static void reset() {
		backend.Backend.start();
		com.lanrivan.circle.datacontrol.Data.clear();
		setStatic(com.lanrivan.circle.fragment.CircleFragment.class, "fragment", null);
		// the screens of an earlier test are never destroyed here: a new bus forgets them
		setStatic(de.greenrobot.event.EventBus.class, "defaultInstance", null);
		setStatic(com.lanrivan.circle.datacontrol.UnreadCount.class, "newsCount", new android.support.v4.util.LongSparseArray<Integer>());
		setStatic(com.lanrivan.circle.datacontrol.UnreadCount.class, "commentCount", new android.support.v4.util.LongSparseArray<Integer>());
		setStatic(com.lanrivan.circle.datacontrol.UnreadCount.class, "noticeCount", 0);
	}

	private static void setStatic(Class<?> cls, String field, Object value) {
		try {
			java.lang.reflect.Field f = cls.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * From the program's start: the launcher, 登录, phone and password, then the screen the login
	 * leads to (MainActivity with circles, UncircledActivity without).
	 */
	public static Activity login(Account a) {
		// screens asked for before (e.g. by a logout) are not this start's
		while (shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		Activity select = Robolectric.buildActivity(com.lanrivan.circle.activity.SelectLgnRgsActivity.class).setup().get();
		click(select, R.id.btn_login);
		Activity login = follow(select, com.lanrivan.circle.activity.LoginAcitivity.class);
		type(login, R.id.username, a.phone);
		type(login, R.id.password, a.password);
		click(login, R.id.login);
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		return start(next[0], null);
	}

	public static String newPhone() {
		return "13" + (100000000 + RANDOM.nextInt(900000000));
	}

	/** Calls the backend directly, as another member's phone would; returns the whole answer. */
	public static JsonObject api(String method, String path, String token, String body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:9080/quanzi" + path).openConnection();
			c.setRequestMethod(method);
			if (token != null) {
				c.setRequestProperty("token", token);
			}
			if (body != null) {
				c.setDoOutput(true);
				try (OutputStream out = c.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			return JsonParser.parseString(read(c.getInputStream())).getAsJsonObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The data of a successful answer. */
	public static JsonObject data(JsonObject answer) {
		assertTrue(answer.toString(), "0000".equals(answer.get("status_code").getAsString()));
		return answer.get("data").isJsonObject() ? answer.getAsJsonObject("data") : null;
	}

	/** The SMS code the backend sent to a phone (no SMS can be sent; the backend keeps it). */
	public static String smsCode(String phone) {
		try {
			URL url = new URL("http://127.0.0.1:9080/stub/sms/" + phone);
			return JsonParser.parseString(read(url.openStream())).getAsJsonObject().get("code").getAsString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Registers a new account through the backend's SMS flow. */
	public static Account register(String nickname) {
		Account a = new Account();
		a.phone = newPhone();
		a.password = "pw" + a.phone.substring(7);
		a.nickname = nickname;
		data(api("GET", "/v2/auth/smsCode/" + a.phone + "?forRegister=true", null, null));
		String valid = data(api("POST", "/v2/auth/smsCode/check", null,
				"{\"phone\":\"" + a.phone + "\",\"sms_code\":\"" + smsCode(a.phone) + "\"}")).get("valid_code").getAsString();
		JsonObject result = data(api("POST", "/v2/auth/register", null, "{\"phone\":\"" + a.phone + "\",\"valid_code\":\""
				+ valid + "\",\"nickname\":\"" + nickname + "\",\"password\":\"" + a.password
				+ "\",\"device_token\":\"t\",\"version\":\"android_1.0\"}"));
		a.token = result.get("token").getAsString();
		a.id = result.getAsJsonObject("user").get("id").getAsLong();
		return a;
	}

	/** A circle of the owner and the others, made through the backend as their phones would; its id. */
	public static long circle(String name, Account owner, Account... others) {
		long id = data(api("POST", "/v2/circle", owner.token, "{\"name\":\"" + name + "\",\"type\":1}")).get("id").getAsLong();
		for (Account a : others) {
			join(owner, id, a);
		}
		return id;
	}

	/** The member invites someone, who accepts. */
	public static void join(Account member, long circleId, Account invitee) {
		JsonObject invite = api("POST", "/v2/invite", member.token, "{\"circle_id\":" + circleId + ",\"phones\":[\"" + invitee.phone + "\"]}")
				.getAsJsonArray("data").get(0).getAsJsonObject();
		data(api("PUT", "/v2/invite/" + invite.get("id").getAsLong(), invitee.token, "{\"status\":1}"));
	}

	/** Runs the main looper until the condition holds; the app's network work ends there. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the screen the activity starts, then starts it as the host would. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return start(next[0], expected);
	}

	/** Starts the activity an intent names or resolves to (an action declared in the manifest). */
	public static <T extends Activity> T start(Intent intent, Class<T> expected) {
		if (intent.getComponent() == null) {
			ResolveInfo info = App.applicationContext.getPackageManager().resolveActivity(intent, 0);
			assertTrue("nothing answers " + intent, info != null);
			intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		}
		if (expected == null) {
			try {
				expected = (Class<T>) Class.forName(intent.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue(intent.toString(), expected.getName().equals(intent.getComponent().getClassName()));
		T activity = Robolectric.buildActivity(expected, intent).setup().get();
		idle();
		return activity;
	}

	/** Taps into a text field (it takes the focus) and types. */
	public static void type(Activity activity, int id, String text) {
		TextView field = (TextView) activity.findViewById(id);
		field.requestFocus();
		shadowOf(activity).setCurrentFocus(field);
		field.setText(text);
	}

	public static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		assertTrue("no view " + id, v != null);
		v.performClick();
		idle();
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}
}
