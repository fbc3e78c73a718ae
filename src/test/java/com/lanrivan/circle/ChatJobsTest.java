package com.lanrivan.circle;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanrivan.circle.TestSupport.Account;
import com.lanrivan.circle.activity.ChatActivity;
import com.lanrivan.circle.activity.MainActivity;
import com.lanrivan.circle.activity.SelectLgnRgsActivity;
import com.lanrivan.circle.bean.CircleMember;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.fragment.CircleChatFragment;
import com.lanrivan.circle.view.BadgeView;
import com.umeng.message.PushAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static com.lanrivan.circle.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	@Before
	public void setUp() {
		reset();
	}

	private static String imName(Account a) {
		return data(api("GET", "/v2/user/info", a.token, null)).get("third_username").getAsString();
	}

	private static String groupId(Account a, long circleId) {
		return data(api("GET", "/v2/circle/" + circleId, a.token, null)).get("third_groupid").getAsString();
	}

	/** The IM relay, called as another member's phone would. */
	private static JsonObject relay(String method, String path, String body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:9080/im/" + path).openConnection();
			c.setRequestMethod(method);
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

	private static void say(Account from, String to, boolean group, String msg) {
		assertEquals("0000", relay("POST", "messages", "{\"from\":\"" + imName(from) + "\",\"to\":\"" + to + "\",\"chat_type\":\""
				+ (group ? "groupchat" : "chat") + "\",\"msg\":\"" + msg + "\"}").get("status_code").getAsString());
	}

	/** The texts that reached a member's phone since it last asked. */
	private static String received(Account a) {
		StringBuilder s = new StringBuilder();
		for (JsonElement m : relay("GET", "users/" + imName(a) + "/messages", null).getAsJsonArray("data")) {
			s.append(m.getAsJsonObject().get("from").getAsString()).append(':').append(m.getAsJsonObject().get("msg").getAsString()).append('\n');
		}
		return s.toString();
	}

	/** The texts of a list's rows, as its adapter makes them. */
	private static String rows(View root, int listId) {
		ListView list = (ListView) root.findViewById(listId);
		ListAdapter adapter = list.getAdapter();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			s.append(texts(adapter.getView(i, null, list))).append('\n');
		}
		return s.toString();
	}

	private static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getVisibility() == View.VISIBLE ? ((TextView) v).getText() + " " : "";
		}
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				s.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return s.toString();
	}

	/** The unread badge put on a button ("" when hidden). */
	private static String badge(Activity activity, int buttonId) {
		ViewGroup frame = (ViewGroup) activity.findViewById(buttonId).getParent();
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i) instanceof BadgeView) {
				BadgeView b = (BadgeView) frame.getChildAt(i);
				return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "";
			}
		}
		return "";
	}

	/** The map's avatar of a member (the views the map tags with a CircleMember). */
	private static View avatarOf(View v, String name) {
		if (v.getTag() instanceof CircleMember && ((CircleMember) v.getTag()).getUser().getShowName().equals(name)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = avatarOf(((ViewGroup) v).getChildAt(i), name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static PushAgent pushAgent() {
		return PushAgent.getInstance(App.applicationContext);
	}

	/** A push as the push server hands it over: title and text, and the app's notification as its custom JSON. */
	private static String push(String title, Object... custom) {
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

	private static View chatView(MainActivity main) {
		CircleChatFragment chat = main.getCircleFragment().getCircleChatFragment();
		assertNotNull("no circle chat", chat);
		return chat.getView();
	}

	@Test
	public void circleChatSendsTextAndSmileysAndShowsWhatTheOthersSay() {
		Account a = register("阿爸"), b = register("阿妈"), c = register("阿弟");
		long circleId = circle("一家人", a, b, c);
		MainActivity main = (MainActivity) login(a);
		click(main, R.id.button4);
		View chat = chatView(main);

		chat.findViewById(R.id.iv_chat_smile).performClick();
		ViewGroup pager = (ViewGroup) chat.findViewById(R.id.vp_chat_smile);
		waitFor(() -> pager.getChildCount() > 0);
		((GridView) pager.getChildAt(0).findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		((TextView) chat.findViewById(R.id.et_chat)).append("晚饭回家吃");
		chat.findViewById(R.id.btn_chat_send).performClick();
		String sent = imName(a) + ":[marker_1]晚饭回家吃\n";
		waitFor(() -> received(b).equals(sent));
		assertEquals(sent, received(c));

		say(c, groupId(c, circleId), true, "好的");
		waitFor(() -> rows(chat, R.id.list_chat).contains("好的"));
		String shown = rows(chat, R.id.list_chat);
		assertTrue(shown, shown.matches("阿爸  \\d\\d:\\d\\d \\[marker_1\\]晚饭回家吃 \n阿弟  \\d\\d:\\d\\d 好的 \n"));
		ListView list = (ListView) chat.findViewById(R.id.list_chat);
		Spanned first = (Spanned) ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_chat_content)).getText();
		assertEquals(1, first.getSpans(0, first.length(), ImageSpan.class).length);
		assertEquals("", badge(main, R.id.button4));
	}

	@Test
	public void oneToOneChatFromTheMembersPanelOnTheMap() {
		Account a = register("阿爸"), b = register("阿妈");
		circle("我们家", a, b);
		say(b, imName(a), false, "在哪呢");
		MainActivity main = (MainActivity) login(a);
		View avatar = avatarOf(main.getWindow().getDecorView(), "阿妈");
		assertNotNull("no avatar of 阿妈 on the map", avatar);
		avatar.performClick();
		idle();
		click(main, R.id.btn_top_member_msg);
		ChatActivity chat = follow(main, ChatActivity.class);
		assertEquals("阿妈", chat.getTitle().toString());
		View v = chat.findViewById(R.id.layout_chat);
		assertTrue(rows(v, R.id.list_chat).contains("在哪呢"));

		type(chat, R.id.et_chat, "在公司");
		click(chat, R.id.btn_chat_send);
		waitFor(() -> received(b).equals(imName(a) + ":在公司\n"));
		assertTrue(rows(v, R.id.list_chat).contains("阿爸"));
	}

	@Test
	public void circleOfTwoOpensItsGroupChatAsAScreen() {
		Account a = register("阿爸"), b = register("阿妈");
		long circleId = circle("我们俩", a, b);
		MainActivity main = (MainActivity) login(a);
		say(b, groupId(b, circleId), true, "想你了");
		waitFor(() -> badge(main, R.id.button4).equals("1"));
		click(main, R.id.button4);
		ChatActivity chat = follow(main, ChatActivity.class);
		assertEquals("我们俩", chat.getTitle().toString());
		assertTrue(rows(chat.findViewById(R.id.layout_chat), R.id.list_chat).contains("想你了"));
		assertEquals("", badge(main, R.id.button4));
		assertEquals(View.GONE, chat.findViewById(R.id.layout_chat_tabs).getVisibility());
	}

	@Test
	public void unreadBadgesCountTheMessagesUntilTheyAreRead() {
		Account a = register("阿爸"), b = register("阿妈"), c = register("阿弟");
		long circleId = circle("一家人", a, b, c);
		MainActivity main = (MainActivity) login(a);
		assertEquals("", badge(main, R.id.button4));
		say(b, groupId(b, circleId), true, "开饭了");
		say(c, imName(a), false, "爸，借点钱");
		waitFor(() -> badge(main, R.id.button4).equals("2"));

		click(main, R.id.button4);
		View chat = chatView(main);
		assertTrue(rows(chat, R.id.list_chat).contains("开饭了"));
		assertEquals("1", badge(main, R.id.button4));

		chat.findViewById(R.id.tab_private_chat).performClick();
		ListView members = (ListView) chat.findViewById(R.id.list_chat_member);
		String rows = rows(chat, R.id.list_chat_member);
		assertTrue(rows, rows.contains("阿弟") && rows.contains("爸，借点钱") && rows.contains("阿妈") && !rows.contains("阿爸"));
		int row = rows.indexOf("阿弟") < rows.indexOf("阿妈") ? 0 : 1;
		assertTrue(texts(members.getAdapter().getView(row, null, members)).contains("1 "));
		members.performItemClick(null, row, row);
		ChatActivity single = follow(main, ChatActivity.class);
		assertTrue(rows(single.findViewById(R.id.layout_chat), R.id.list_chat).contains("爸，借点钱"));
		assertEquals("", badge(main, R.id.button4));
	}

	@Test
	public void newsPushRefreshesTheNewsCount() {
		Account a = register("阿爸"), b = register("阿妈");
		long circleId = circle("一家人", a, b);
		MainActivity main = (MainActivity) login(a);
		View redPoint = main.findViewById(R.id.point_intimacy_red);
		assertNotEquals(View.VISIBLE, redPoint.getVisibility());
		data(api("POST", "/v2/news", b.token, "{\"circles\":[" + circleId + "],\"type\":1,\"content\":\"今天好热\"}"));
		pushAgent().deliverMessage(push("阿妈发了新动态", "type", 3001, "circle_id", circleId));
		waitFor(() -> redPoint.getVisibility() == View.VISIBLE);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("阿妈发了新动态", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void pushesAboutCirclesRefreshOrDropThem() {
		Account a = register("阿爸"), b = register("阿妈"), c = register("阿弟"), d = register("老王");
		long home = circle("一家人", b, a), work = circle("同事", d, a);
		login(a);
		join(b, home, c);
		pushAgent().deliverMessage(push("阿弟加入了圈子", "type", 5002, "circle_id", home));
		waitFor(() -> Data.getCircle(home).getMembers().size() == 3);
		data(api("PUT", "/v2/circle/" + home, b.token, "{\"name\":\"我们家\"}"));
		pushAgent().deliverMessage(push("圈子改名了", "type", 5005, "circle_id", home));
		waitFor(() -> Data.getCircle(home).getName().equals("我们家"));
		api("DELETE", "/v2/circle/" + work, d.token, null);
		pushAgent().deliverMessage(push("圈子解散", "type", 1005, "circle_id", work));
		assertNull(Data.getCircle(work));
		assertEquals(1, Data.getCircles().size());
	}

	@Test
	public void inviteToAnUnknownCircleAsksToLookAtIt() {
		Account a = register("阿爸"), b = register("阿妈"), d = register("老王");
		long home = circle("一家人", a, b);
		login(a);
		Dialog loading = ShadowDialog.getLatestDialog();
		pushAgent().deliverMessage(push("圈子邀请", "type", 1001, "circle_id", home));
		idle();
		assertSame(loading, ShadowDialog.getLatestDialog());
		long other = circle("球友", d);
		api("POST", "/v2/invite", d.token, "{\"circle_id\":" + other + ",\"phones\":[\"" + a.phone + "\"]}");
		pushAgent().deliverMessage(push("圈子邀请", "type", 1001, "circle_id", other));
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您收到了新的圈子邀请"));
	}

	@Test
	public void logoutPushEndsOnlyTheSessionItNames() {
		Account a = register("阿爸"), b = register("阿妈");
		circle("一家人", a, b);
		MainActivity main = (MainActivity) login(a);
		shadowOf(main).clearNextStartedActivities();
		pushAgent().deliverMessage(push("账号在别处登录", "type", 2001, "ext2", b.token));
		idle();
		assertFalse(main.isFinishing());
		assertNull(shadowOf(main).getNextStartedActivity());
		pushAgent().deliverMessage(push("账号在别处登录", "type", 2001, "ext2", Data.getToken()));
		idle();
		assertTrue(main.isFinishing());
		assertEquals(SelectLgnRgsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertNull(Data.getToken());
	}

	@Test
	public void openedCheckListPushMovesTheMapToItsCircle() {
		Account a = register("阿爸"), b = register("阿妈");
		long home = circle("一家人", a, b), work = circle("同事", b, a);
		MainActivity main = (MainActivity) login(a);
		shadowOf(main).clearNextStartedActivities();
		long other = Data.getCurrentCircleId() == home ? work : home;
		JsonObject list = new JsonObject();
		list.addProperty("id", 1);
		list.addProperty("circle_id", other);
		list.addProperty("content", "买菜");
		list.addProperty("status", 0);
		list.addProperty("latitude", 31.23);
		list.addProperty("longitude", 121.47);
		pushAgent().deliverClick(push("新的清单", "type", 9001, "ext4", list.toString()));
		idle();
		assertEquals(other, (long) Data.getCurrentCircleId());
		assertEquals(other == home ? "一家人" : "同事", main.getTitle().toString());
		assertEquals(SelectLgnRgsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void updateCheckAtTheStartAnswersThatThereIsNoUpdate() {
		// the check runs as the app starts; its answer is shown only while the settings screen is on top
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(App.applicationContext, "com.lanrivan.circle.SettingActivity");
		shadowOf((ActivityManager) App.applicationContext.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
		idle();
		assertEquals("已经是最新版本", lastToast());
	}
}
