/*
 * Robolectric tests of the app's api2 wrappers and local store, run against a backend prepared
 * through TestSupport's REST helpers. Each wrapper call gets a Got callback, which records its
 * result and counts how often it fired, so a test can wait on that count and then check the
 * decoded data or the error code. EventBus events reach the test instance through onEvent and are
 * kept in a list, where a test sees whether DataLoadFail or GoToLogin was posted. The last tests
 * read the content provider directly to check how Data stores the token and the user.
 */
package com.lanrivan.circle;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lanrivan.circle.TestSupport.Account;
import com.lanrivan.circle.api2.AuthAPI;
import com.lanrivan.circle.api2.AuthResult;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.CircleAPI;
import com.lanrivan.circle.api2.MarkerAPI;
import com.lanrivan.circle.api2.NotificationAPI;
import com.lanrivan.circle.api2.QiniuAPI;
import com.lanrivan.circle.bean.Circle;
import com.lanrivan.circle.bean.CircleContentProvider;
import com.lanrivan.circle.bean.Marker;
import com.lanrivan.circle.bean.User;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.event.DataLoadFail;
import com.lanrivan.circle.event.GoToLogin;
import com.lanrivan.circle.util.JsonUtil;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.lanrivan.circle.TestSupport.*;
import static org.junit.Assert.*;

/** The rules the jobs rest on in the app's api2 layer (APIUtil's status codes) and its local store. */
@RunWith(RobolectricTestRunner.class)
public class ApiRulesTest {

	/** A callback that keeps what it got; its type argument picks APIUtil's decoding, as in the app. */
	static class Got<T> extends Callback<T> {
		/**
		 * Whatever onSuccess last got; stays null when only onFailure ran.
		 */
		T data;
		String code, message;
		/**
		 * Bumped by both onSuccess and onFailure, so tests can wait for "any answer" and then
		 * check that exactly one came.
		 */
		int calls;

		@Override
		public void onSuccess(T data) {
			this.data = data;
			calls++;
		}

		@Override
		public void onFailure(String code, String message) {
			this.code = code;
			this.message = message;
			calls++;
		}
	}

	/**
	 * Every event posted while this test is registered; a successful call must leave it empty.
	 */
	private final List<Object> events = new ArrayList<>();

	/**
	 * EventBus finds this method by its onEvent name, and its Object parameter takes events of
	 * every type.
	 */
	public void onEvent(Object event) {
		events.add(event);
	}

	@Before
	public void setUp() {
		reset();
		// JUnit makes a new instance for each test, so each one registers itself to collect only
		// its own events.
		EventBus.getDefault().register(this);
	}

	/**
	 * Creates a marker in a circle straight through the REST API as account a; the returned JSON
	 * is not used.
	 */
	private static void marker(Account a, long cid, String text) {
		data(api("POST", "/v2/markers", a.token, "{\"circle_id\":" + cid + ",\"type\":\"marker_3\",\"text\":\"" + text
				+ "\",\"latitude\":31.23,\"longitude\":121.47}"));
	}

	/** "0000": the data is decoded by the callback's type, as each caller's Callback<T> says. */
	@Test
	public void successDecodesTheDataByTheCallbacksType() throws Exception {
		// Two markers in a's circle give a count of 2, and b's invite to its own circle gives a
		// one pending invite.
		Account a = register("阿甲"), b = register("阿乙");
		long home = circle("我家", a);
		marker(a, home, "一");
		marker(a, home, "二");
		long other = circle("同学", b);
		data(api("POST", "/v2/invite", b.token, "{\"circle_id\":" + other + ",\"phones\":[\"" + a.phone + "\"]}"));
		// The api2 wrappers act as the account whose token Data holds.
		Data.setToken(a.token);
		File file = File.createTempFile("voice", ".amr");
		Files.write(file.toPath(), new byte[] {1, 2, 3});
		String phone = newPhone();

		// The trailing {} makes anonymous subclasses, so each one keeps its type argument at
		// runtime for the decoding to read.
		Got<Void> sms = new Got<Void>() {};
		Got<String> upload = new Got<String>() {};
		Got<Integer> invites = new Got<Integer>() {};
		Got<Long> markers = new Got<Long>() {};
		Got<Circle> circle = new Got<Circle>() {};
		Got<List<Marker>> list = new Got<List<Marker>>() {};
		AuthAPI.getSmsCode(phone, true, sms);
		QiniuAPI.upload("key" + phone, file, upload);
		NotificationAPI.getInviteCount(invites);
		MarkerAPI.count(home, markers);
		CircleAPI.getCircleDetail(home, circle);
		MarkerAPI.query(home, null, list);
		// All six requests run at once; the sum reaches 6 only after each callback has fired.
		waitFor(() -> sms.calls + upload.calls + invites.calls + markers.calls + circle.calls + list.calls == 6);

		// On success a Got<Void> gets no code; the code the server sent to the new phone is
		// checked separately.
		assertNull(sms.code);
		assertTrue(smsCode(phone).matches("\\d{4}"));
		assertEquals("key" + phone, upload.data);
		assertEquals(Integer.valueOf(1), invites.data);
		assertEquals(Long.valueOf(2), markers.data);
		assertEquals("我家", circle.data.getName());
		assertEquals(a.id, (long) circle.data.getMembers().get(0).getUser().getId());
		// Markers come back newest first: "二" was created after "一".
		assertEquals("二", list.data.get(0).getText());
		assertEquals("一", list.data.get(1).getText());
		assertTrue(events.isEmpty());
	}

	/** Another code: onFailure gets the server's code and message, and DataLoadFail is posted. */
	@Test
	public void anErrorCodeGoesToOnFailureWithTheServersMessage() {
		Account a = register("阿甲");
		Got<AuthResult> login = new Got<AuthResult>() {};
		AuthAPI.login(a.phone, "wrong", "t", login);
		waitFor(() -> login.calls > 0);
		// Exactly one call means onSuccess did not also fire.
		assertEquals(1, login.calls);
		assertEquals("1002", login.code);
		assertEquals("用户名或密码错误", login.message);
		assertTrue(events.get(0) instanceof DataLoadFail);
	}

	/** "9901" to the current token: GoToLogin is posted (the app is in the foreground) and no callback fires. */
	@Test
	public void anInvalidCurrentTokenLeadsToTheLoginAndNoCallback() {
		Account a = register("阿甲");
		Data.setToken(a.token);
		// Logging the token out on the server leaves Data holding a token that the next call is
		// refused with.
		data(api("DELETE", "/v2/auth/logout", a.token, null));
		Got<Integer> invites = new Got<Integer>() {};
		NotificationAPI.getInviteCount(invites);
		waitFor(() -> !events.isEmpty());
		assertEquals(1, events.size());
		assertTrue(events.get(0) instanceof GoToLogin);
		// The refused call posts GoToLogin and never reaches the callback.
		assertEquals(0, invites.calls);
	}

	/** The token and the user go through the content provider: one row each, kept without the memory copy, gone when cleared. */
	@Test
	public void tokenAndUserRoundTripThroughTheContentProvider() {
		Context context = App.applicationContext;
		Data.setToken("t1");
		Data.setToken("t2");
		User first = JsonUtil.fromJson("{\"id\":7,\"nickname\":\"阿甲\"}", User.class);
		User second = JsonUtil.fromJson("{\"id\":7,\"nickname\":\"甲哥\",\"third_username\":\"u7\",\"birthday\":\"1990-05-06\"}", User.class);
		Data.setMyInfo(first);
		Data.setMyInfo(second);
		// Dropping the memory copies makes every later read come from the content provider.
		Data.clear();

		assertEquals("t2", Data.getToken());
		// One row after two writes: the second write replaced the first.
		assertEquals(1, rows(context, CircleContentProvider.TOKEN));
		User back = Data.getMyInfo();
		assertEquals(1, rows(context, CircleContentProvider.USER));
		assertEquals(7L, (long) back.getId());
		assertEquals("甲哥", back.getNickname());
		assertEquals("u7", back.getThirdUsername());
		assertEquals(second.getBirthday(), back.getBirthday());

		// Setting null deletes the stored rows, as the provider queries below show.
		Data.setToken(null);
		Data.setMyInfo(null);
		assertNull(User.UserProcess.queryToken(context));
		assertNull(User.UserProcess.queryUser(context));
		assertNull(Data.getMyInfo());
	}

	private static int rows(Context context, String table) {
		Uri uri = Uri.parse("content://" + CircleContentProvider.AUTHORITY + "/" + table);
		// Counts every row of the table; try-with-resources closes the cursor.
		try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
			return c.getCount();
		}
	}

	/** A login through AuthAPI.login returns a token the server takes, and the user. */
	@Test
	public void loginReturnsTheTokenAndTheUser() {
		Account a = register("阿甲");
		Got<AuthResult> login = new Got<AuthResult>() {};
		AuthAPI.login(a.phone, a.password, "t", login);
		waitFor(() -> login.calls > 0);
		User user = login.data.getUser();
		assertEquals(a.id, (long) user.getId());
		assertEquals(a.phone, user.getPhone());
		assertEquals("阿甲", user.getNickname());
		// The server answers with the same user id when asked with the new token, so it accepts
		// the token.
		assertEquals(a.id, data(api("GET", "/v2/user/info", login.data.getToken(), null)).get("id").getAsLong());
	}
}
