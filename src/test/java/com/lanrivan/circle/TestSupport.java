package com.lanrivan.circle;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanrivan.circle.activity.LoginAcitivity;
import com.lanrivan.circle.activity.SelectLgnRgsActivity;
import com.lanrivan.circle.bean.CircleContentProvider;
import com.lanrivan.circle.bean.CircleMember;
import com.lanrivan.circle.service.CircleService;
import com.lanrivan.circle.util.IntentOperationUtil;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the backend replacement, accounts made through its API, the device's settings, waiting
 * for the app's background work, and following the screens the app starts.
 */
public class TestSupport {

	private static final Random RANDOM = new Random();
	/** The screens the host has started and not destroyed. */
	private static final List<ActivityController<?>> RUNNING = new ArrayList<>();
	/** The device's position setting, read by the location stand-in. */
	private static final String[] POSITION = {"amap.latitude", "amap.longitude", "amap.address", "amap.city"};

	/** A registered account: its phone (the login name), password, token and user id. */
	public static class Account {
		public String phone, password, nickname, token;
		public long id;
	}

	/** Before each test: the backend runs, the device has its default settings, the app starts as a new process. */
	public static void reset() {
		backend.Backend.start();
		for (String key : POSITION) {
			System.clearProperty(key);
		}
		ValueAnimator.setDurationScale(1);
		WXAPIFactory.setWXAppInstalled(false);
		// an earlier test's download thread may have bound the provider to that test's application and database
		Robolectric.setupContentProvider(CircleContentProvider.class, CircleContentProvider.AUTHORITY);
		newProcess();
	}

	/**
	 * The app's static state from an earlier test or user is gone, as in a new process (Robolectric makes a new
	 * Application per test, but keeps classes and their static fields).
	 */
	private static void newProcess() {
		RUNNING.clear();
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

	/** The device's position, as the location setting gives it. */
	public static void at(double lat, double lng, String address) {
		System.setProperty("amap.latitude", String.valueOf(lat));
		System.setProperty("amap.longitude", String.valueOf(lng));
		System.setProperty("amap.address", address);
		System.setProperty("amap.city", "上海市");
	}

	/** The device shows no animations (the developer setting): a countdown moves with the clock alone. */
	public static void animationsOff() {
		ValueAnimator.setDurationScale(0);
	}

	/** From the program's start: the launcher, 登录, phone and password, then the screen the login leads to. */
	public static Activity login(Account a) {
		// screens asked for before (e.g. by a logout) are not this start's
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return login(loginScreen(), a.phone, a.password);
	}

	/** The launcher, then 登录. */
	public static LoginAcitivity loginScreen() {
		Activity select = run(Robolectric.buildActivity(SelectLgnRgsActivity.class));
		click(select, R.id.btn_login);
		return follow(select, LoginAcitivity.class);
	}

	/**
	 * Phone and password, then the screen the login leads to (MainActivity with circles, UncircledActivity without),
	 * the only one it starts.
	 */
	public static Activity login(Activity login, String phone, String password) {
		type(login, R.id.username, phone);
		type(login, R.id.password, password);
		click(login, R.id.login);
		Activity next = follow(login, null);
		assertNull(shadowOf(next).getNextStartedActivity());
		return next;
	}

	/** The member who used the phone logs out (the app's own logout); another member logs in on it. */
	public static Activity loginInstead(Account other) {
		IntentOperationUtil.logoutToActivity(App.applicationContext);
		newProcess();
		return login(other);
	}

	/** The host's part: runs CircleService with the start App.onCreate asked for. */
	public static ServiceController<CircleService> runCircleService() {
		Intent intent;
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!CircleService.class.getName().equals(intent.getComponent().getClassName()));
		ServiceController<CircleService> service = Robolectric.buildService(CircleService.class, intent).create().startCommand(0, 1);
		idle();
		return service;
	}

	public static String newPhone() {
		return "13" + (100000000 + RANDOM.nextInt(900000000));
	}

	/** Calls the backend directly, as another member's phone would; returns the whole answer. */
	public static JsonObject api(String method, String path, String token, String body) {
		return http(method, "http://api.example:9080/quanzi" + path, token, body);
	}

	/** An HTTP call answered with JSON. */
	public static JsonObject http(String method, String url, String token, String body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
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
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				in.transferTo(out);
			}
			return JsonParser.parseString(out.toString(StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The data of a successful answer. */
	public static JsonObject data(JsonObject answer) {
		assertTrue(answer.toString(), "0000".equals(answer.get("status_code").getAsString()));
		return answer.get("data").isJsonObject() ? answer.getAsJsonObject("data") : null;
	}

	/** What the backend holds at a path, as the member's phone reads it. */
	public static JsonObject get(Account a, String path) {
		return data(api("GET", path, a.token, null));
	}

	public static JsonArray list(Account a, String path) {
		return api("GET", path, a.token, null).getAsJsonArray("data");
	}

	/** The news the member's phone gets in its feed, newest first. */
	public static JsonArray latestNews(Account a) {
		return list(a, "/v2/news/latest/0");
	}

	/** The valid_code the backend gives for a checked SMS code (registration or password reset). */
	public static String validCode(String phone, boolean register) {
		data(api("GET", "/v2/auth/smsCode/" + phone + "?forRegister=" + register, null, null));
		return data(api("POST", "/v2/auth/smsCode/check", null, "{\"phone\":\"" + phone + "\",\"sms_code\":\"" + smsCode(phone) + "\"}"))
				.get("valid_code").getAsString();
	}

	/** The SMS code the backend sent to a phone (no SMS can be sent; the backend keeps it). */
	public static String smsCode(String phone) {
		return http("GET", "http://127.0.0.1:9080/stub/sms/" + phone, null, null).get("code").getAsString();
	}

	/** Registers a new account through the backend's SMS flow. */
	public static Account register(String nickname) {
		Account a = new Account();
		a.phone = newPhone();
		a.password = "pw" + a.phone.substring(7);
		a.nickname = nickname;
		JsonObject result = data(api("POST", "/v2/auth/register", null, "{\"phone\":\"" + a.phone + "\",\"valid_code\":\""
				+ validCode(a.phone, true) + "\",\"nickname\":\"" + nickname + "\",\"password\":\"" + a.password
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

	/** The member invites a phone to the circle; the invite's id. */
	public static long invite(Account member, long circleId, String phone) {
		return api("POST", "/v2/invite", member.token, "{\"circle_id\":" + circleId + ",\"phones\":[\"" + phone + "\"]}")
				.getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsLong();
	}

	/** The member invites someone, who accepts. */
	public static void join(Account member, long circleId, Account invitee) {
		data(api("PUT", "/v2/invite/" + invite(member, circleId, invitee.phone), invitee.token, "{\"status\":1}"));
	}

	/** A push as the push server hands it over: title and text, and the app's notification as its custom JSON. */
	public static String push(String title, Object... custom) {
		JsonObject c = new JsonObject();
		for (int i = 0; i < custom.length; i += 2) {
			c.add((String) custom[i], new Gson().toJsonTree(custom[i + 1]));
		}
		JsonObject p = new JsonObject();
		p.addProperty("title", title);
		p.addProperty("text", title);
		p.addProperty("custom", c.toString());
		return p.toString();
	}

	/** The push server hands a push to the phone. */
	public static void deliver(String title, Object... custom) {
		PushAgent.getInstance(App.applicationContext).deliverMessage(push(title, custom));
	}

	/** A photo as the camera writes it: a JPEG of the size. */
	public static File photo(File file, int width, int height) {
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return file;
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

	/** Lets the app's requests in flight end (real time passes), e.g. to show that none changed the server. */
	public static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The main looper's clock moves on. */
	public static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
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
		return run(Robolectric.buildActivity(expected, intent));
	}

	/** The host runs a screen; the screens that finished before it are destroyed by then. */
	private static <T extends Activity> T run(ActivityController<T> screen) {
		for (Iterator<ActivityController<?>> i = RUNNING.iterator(); i.hasNext(); ) {
			ActivityController<?> c = i.next();
			if (c.get().isFinishing()) {
				i.remove();
				c.pause().stop().destroy();
			}
		}
		RUNNING.add(screen.setup());
		idle();
		return screen.get();
	}

	/** Taps into a text field (it takes the focus) and types. */
	public static void type(Activity activity, int id, String text) {
		TextView field = (TextView) activity.findViewById(id);
		field.requestFocus();
		shadowOf(activity).setCurrentFocus(field);
		field.setText(text);
	}

	/** A tap on a view that shows. */
	public static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		assertTrue("no view " + id, v != null);
		assertTrue("not shown: " + v, v.isShown());
		v.performClick();
		idle();
	}

	/** A tap on the action bar's item; the window's focus follows the view the screen focused, as on a device. */
	public static void menu(Activity a, int id) {
		shadowOf(a).clickMenuItem(id);
		idle();
		shadowOf(a).setCurrentFocus(a.getWindow().getDecorView().findFocus());
	}

	/** Presses a button of the latest dialog (DialogInterface.BUTTON_POSITIVE, ...). */
	public static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/** Waits for the app's dialog saying the message, then presses one of its buttons. */
	public static void press(String message, int button) {
		waitFor(() -> says(message));
		press(button);
	}

	/** Whether the latest dialog shows, saying the message. */
	public static boolean says(String message) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The texts of a list's rows, as its adapter makes them. */
	public static String rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		StringBuilder s = new StringBuilder();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			s.append(texts(adapter.getView(i, null, list))).append('\n');
		}
		return s.toString();
	}

	/** The visible texts under a view, each followed by a space. */
	public static String texts(View v) {
		if (v instanceof TextView) {
			return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + " " : "";
		}
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				s.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return s.toString();
	}

	/** The rows of a pull-to-refresh list below its pull header (the list's row 0, which the app counts on). */
	public static int count(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	/** Taps the member's avatar on the map screen (a view tagged with the member), once it shows: their panel opens. */
	public static void tapMember(Activity main, long userId) {
		View[] found = new View[1];
		waitFor(() -> (found[0] = tagged(main.getWindow().getDecorView(), userId)) != null);
		found[0].performClick();
		idle();
	}

	private static View tagged(View v, long userId) {
		if (v.getTag() instanceof CircleMember && ((CircleMember) v.getTag()).getUser().getId() == userId) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = tagged(((ViewGroup) v).getChildAt(i), userId);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
