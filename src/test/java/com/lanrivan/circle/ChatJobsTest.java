/*
 * Drives the app's chat screens and its push handling under Robolectric, with real accounts and
 * circles built through TestSupport. The user under test works the UI after login, while other
 * members act through an IM relay over plain HTTP: say sends as them, and received reads what
 * reached a member's phone. Unread badges are read from the BadgeView placed beside a target view,
 * and pushes are injected with deliver or PushAgent's deliverClick and then checked against Data,
 * dialogs and started activities. setUp resets the shared test state before each test.
 */
package com.lanrivan.circle;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanrivan.circle.TestSupport.Account;
import com.lanrivan.circle.activity.ChatActivity;
import com.lanrivan.circle.activity.MainActivity;
import com.lanrivan.circle.activity.SelectLgnRgsActivity;
import com.amap.api.maps.MapView;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.fragment.CircleChatFragment;
import com.lanrivan.circle.view.BadgeView;
import com.umeng.message.PushAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.lanrivan.circle.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	/** The IM relay, called as another member's phone would. */
	private static final String IM = "http://api.example:9080/im/";

	@Before
	public void setUp() {
		reset();
	}

	/**
	 * A member's IM account name is the third_username the backend reports for them.
	 */
	private static String imName(Account a) {
		return get(a, "/v2/user/info").get("third_username").getAsString();
	}

	/**
	 * The circle's IM group id, the third_groupid the backend reports.
	 */
	private static String groupId(Account a, long circleId) {
		return get(a, "/v2/circle/" + circleId).get("third_groupid").getAsString();
	}

	private static void say(Account from, String to, boolean group, String msg) {
		// The relay must answer "0000"; groupchat sends to a group id, chat sends to one user's IM
		// name.
		assertEquals("0000", http("POST", IM + "messages", null, "{\"from\":\"" + imName(from) + "\",\"to\":\"" + to + "\",\"chat_type\":\""
				+ (group ? "groupchat" : "chat") + "\",\"msg\":\"" + msg + "\"}").get("status_code").getAsString());
	}

	/** The texts that reached a member's phone since it last asked. */
	private static String received(Account a) {
		StringBuilder s = new StringBuilder();
		// Each message becomes "from:msg\n", giving an exact string to compare.
		for (JsonElement m : http("GET", IM + "users/" + imName(a) + "/messages", null, null).getAsJsonArray("data")) {
			s.append(m.getAsJsonObject().get("from").getAsString()).append(':').append(m.getAsJsonObject().get("msg").getAsString()).append('\n');
		}
		return s.toString();
	}

	/** The texts of the chat's rows. */
	private static String messages(View chat) {
		return rows(chat.findViewById(R.id.list_chat));
	}

	/** The unread badge put on the chat button ("" when hidden). */
	private static String badge(Activity main) {
		return badge(main.findViewById(R.id.button4));
	}

	/** The count of the badge hung on a view, "" while it does not show. */
	private static String badge(View target) {
		// The badge is a sibling of the target in the same parent; the first BadgeView found there
		// is read.
		ViewGroup frame = (ViewGroup) target.getParent();
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i) instanceof BadgeView) {
				BadgeView b = (BadgeView) frame.getChildAt(i);
				// A hidden badge reads as "", the same as having no badge.
				return b.isShown() ? b.getText().toString() : "";
			}
		}
		return "";
	}

	private static View chatView(MainActivity main) {
		// Null when button4 opened something other than the in-screen circle chat, such as
		// ChatActivity for a circle of two.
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

		// The smiley pager fills in after the click, so the test waits for its first page before
		// tapping the first icon.
		chat.findViewById(R.id.iv_chat_smile).performClick();
		ViewGroup pager = (ViewGroup) chat.findViewById(R.id.vp_chat_smile);
		waitFor(() -> pager.getChildCount() > 0);
		((GridView) pager.getChildAt(0).findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		((TextView) chat.findViewById(R.id.et_chat)).append("晚饭回家吃");
		chat.findViewById(R.id.btn_chat_send).performClick();
		// The first smiley is sent as the text token "[marker_1]" in front of the typed words.
		String sent = imName(a) + ":[marker_1]晚饭回家吃\n";
		waitFor(() -> received(b).equals(sent));
		assertEquals(sent, received(c));

		say(c, groupId(c, circleId), true, "好的");
		waitFor(() -> messages(chat).contains("好的"));
		String shown = messages(chat);
		// Each row shows the nickname, two spaces, an HH:mm time, the content and a trailing
		// space.
		assertTrue(shown, shown.matches("阿爸  \\d\\d:\\d\\d \\[marker_1\\]晚饭回家吃 \n阿弟  \\d\\d:\\d\\d 好的 \n"));
		ListView list = (ListView) chat.findViewById(R.id.list_chat);
		Spanned first = (Spanned) ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_chat_content)).getText();
		// In the shown row, the smiley token is drawn as one ImageSpan.
		assertEquals(1, first.getSpans(0, first.length(), ImageSpan.class).length);
		// No badge: the messages arrived while this chat was open.
		assertEquals("", badge(main));
	}

	@Test
	public void oneToOneChatFromTheMembersPanelOnTheMap() {
		Account a = register("阿爸"), b = register("阿妈");
		circle("我们家", a, b);
		// b sends before a logs in, so the message waits as unread.
		say(b, imName(a), false, "在哪呢");
		MainActivity main = (MainActivity) login(a);
		tapMember(main, b.id);
		View msg = main.findViewById(R.id.layout_msg);
		waitFor(() -> "1".equals(badge(msg)));
		click(main, R.id.btn_top_member_msg);
		// Tapping the message button clears the member's badge before the chat screen opens.
		assertEquals("", badge(msg));
		ChatActivity chat = follow(main, ChatActivity.class);
		assertEquals("阿妈", chat.getTitle().toString());
		View v = chat.findViewById(R.id.layout_chat);
		assertTrue(messages(v).contains("在哪呢"));

		type(chat, R.id.et_chat, "在公司");
		click(chat, R.id.btn_chat_send);
		waitFor(() -> received(b).equals(imName(a) + ":在公司\n"));
		assertTrue(messages(v).contains("阿爸"));
	}

	@Test
	public void circleOfTwoOpensItsGroupChatAsAScreen() {
		Account a = register("阿爸"), b = register("阿妈");
		long circleId = circle("我们俩", a, b);
		MainActivity main = (MainActivity) login(a);
		say(b, groupId(b, circleId), true, "想你了");
		// With only two members, button4 opens the group chat as a separate screen with its tabs
		// hidden.
		waitFor(() -> badge(main).equals("1"));
		click(main, R.id.button4);
		ChatActivity chat = follow(main, ChatActivity.class);
		assertEquals("我们俩", chat.getTitle().toString());
		assertTrue(messages(chat.findViewById(R.id.layout_chat)).contains("想你了"));
		assertEquals("", badge(main));
		assertEquals(View.GONE, chat.findViewById(R.id.layout_chat_tabs).getVisibility());
	}

	@Test
	public void unreadBadgesCountTheMessagesUntilTheyAreRead() {
		Account a = register("阿爸"), b = register("阿妈"), c = register("阿弟");
		long circleId = circle("一家人", a, b, c);
		MainActivity main = (MainActivity) login(a);
		assertEquals("", badge(main));
		say(b, groupId(b, circleId), true, "开饭了");
		say(c, imName(a), false, "爸，借点钱");
		// 2 counts the group message and the private one together.
		waitFor(() -> badge(main).equals("2"));

		click(main, R.id.button4);
		View chat = chatView(main);
		assertTrue(messages(chat).contains("开饭了"));
		// Opening the group chat clears its own unread message but leaves the private one counted.
		assertEquals("1", badge(main));

		chat.findViewById(R.id.tab_private_chat).performClick();
		ListView members = (ListView) chat.findViewById(R.id.list_chat_member);
		String rows = rows(members);
		// The private tab lists the other members, never the user himself.
		assertTrue(rows, rows.contains("阿弟") && rows.contains("爸，借点钱") && rows.contains("阿妈") && !rows.contains("阿爸"));
		// Row order is not fixed, so the row is taken from where "阿弟" appears in the list's text.
		int row = rows.indexOf("阿弟") < rows.indexOf("阿妈") ? 0 : 1;
		assertTrue(texts(members.getAdapter().getView(row, null, members)).contains("1 "));
		members.performItemClick(null, row, row);
		ChatActivity single = follow(main, ChatActivity.class);
		assertTrue(messages(single.findViewById(R.id.layout_chat)).contains("爸，借点钱"));
		assertEquals("", badge(main));
	}

	@Test
	public void pushesAboutCirclesRefreshOrDropThem() {
		Account a = register("阿爸"), b = register("阿妈"), c = register("阿弟"), d = register("老王");
		// b owns home and d owns work; a is a member of both.
		long home = circle("一家人", b, a), work = circle("同事", d, a);
		login(a);
		join(b, home, c);
		deliver("阿弟加入了圈子", "type", 5002, "circle_id", home);
		// After c joins, a type-5002 push for home makes the app fetch the circle again, so it
		// shows three members.
		waitFor(() -> Data.getCircle(home).getMembers().size() == 3);
		data(api("PUT", "/v2/circle/" + home, b.token, "{\"name\":\"我们家\"}"));
		deliver("圈子改名了", "type", 5005, "circle_id", home);
		waitFor(() -> Data.getCircle(home).getName().equals("我们家"));
		api("DELETE", "/v2/circle/" + work, d.token, null);
		deliver("圈子解散", "type", 1005, "circle_id", work);
		// Checked without waiting: a type-1005 push for the deleted circle removes it from Data,
		// leaving only home.
		assertNull(Data.getCircle(work));
		assertEquals(1, Data.getCircles().size());
	}

	@Test
	public void inviteToAnUnknownCircleAsksToLookAtIt() {
		Account a = register("阿爸"), b = register("阿妈"), d = register("老王");
		long home = circle("一家人", a, b);
		login(a);
		Dialog loading = ShadowDialog.getLatestDialog();
		deliver("圈子邀请", "type", 1001, "circle_id", home);
		idle();
		// An invite push for a circle a already belongs to opens no new dialog; the newest one is
		// still the one from login.
		assertSame(loading, ShadowDialog.getLatestDialog());
		long other = circle("球友", d);
		invite(d, other, a.phone);
		deliver("圈子邀请", "type", 1001, "circle_id", other);
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您收到了新的圈子邀请"));
	}

	@Test
	public void logoutPushEndsOnlyTheSessionItNames() {
		Account a = register("阿爸"), b = register("阿妈");
		circle("一家人", a, b);
		MainActivity main = (MainActivity) login(a);
		// A type-2001 push naming another session's token (b's) is ignored; only the current token
		// ends a's session.
		deliver("账号在别处登录", "type", 2001, "ext2", b.token);
		idle();
		assertFalse(main.isFinishing());
		assertNull(shadowOf(main).getNextStartedActivity());
		deliver("账号在别处登录", "type", 2001, "ext2", Data.getToken());
		idle();
		assertTrue(main.isFinishing());
		// After a logout push for the current token, the main screen finishes, opens the login
		// choice and clears the token.
		assertEquals(SelectLgnRgsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertNull(Data.getToken());
	}

	@Test
	public void openedCheckListPushMovesTheMapToItsCircle() {
		Account a = register("阿爸");
		circle("一家人", a);
		long other = circle("同事", a);
		// The schedule item is placed in the second circle, not in the circle shown after login.
		JsonObject item = data(api("POST", "/v2/schedule/", a.token, "{\"circle_id\":" + other
				+ ",\"content\":\"买菜\",\"level\":20,\"latitude\":30.5,\"longitude\":114.3}"));
		MainActivity main = (MainActivity) login(a);
		assertEquals("一家人", main.getTitle().toString());
		// Clicking a type-9001 push whose ext4 holds the item's JSON switches the current circle
		// and title to that item's circle.
		PushAgent.getInstance(main).deliverClick(push("新的清单", "type", 9001, "ext4", item.toString()));
		idle();
		assertEquals(other, (long) Data.getCurrentCircleId());
		assertEquals("同事", main.getTitle().toString());
		assertEquals(SelectLgnRgsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		MapView map = (MapView) main.findViewById(R.id.map);
		// The map camera moves to the item's latitude, compared within 1e-6.
		waitFor(() -> Math.abs(map.getMap().getCameraPosition().target.latitude - 30.5) < 1e-6);
	}
}
