/*
 * Checks the helper rules the screens rely on. These cover DateUtil's relative and formatted date
 * texts, and how distances read on the map panel, the navigation screen, the feed and the notice
 * list. They also cover the screen and extras each IntentOperationUtil or IntentOperationUtils
 * starter opens from the application context, and what the list, marker and member rows show. The
 * helpers texts and rows flatten visible TextViews into "a|b|" strings, one line per list row, so
 * the assertions compare plain strings. Server data is created through the api helper before
 * login, so the screens load it when they open.
 */
package com.lanrivan.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lanrivan.circle.TestSupport.Account;
import com.lanrivan.circle.activity.*;
import com.lanrivan.circle.adapter.MemberAdapter;
import com.lanrivan.circle.api2.AuthResult;
import com.lanrivan.circle.bean.CircleMember;
import com.lanrivan.circle.bean.Marker;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.service.CircleService;
import com.lanrivan.circle.util.DateUtil;
import com.lanrivan.circle.util.IntentOperationUtil;
import com.lanrivan.circle.util.IntentOperationUtils;
import com.lanrivan.circle.util.JsonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import static com.lanrivan.circle.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules the jobs rest on in the app's helpers: date and distance texts, the screens the starters open, adapter rows. */
@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

	@Before
	public void setUp() {
		// Each test builds its own accounts, so the support state is reset first.
		reset();
	}

	@After
	public void clearPosition() {
		// System properties are JVM-wide, so clearing the device position after each test keeps it
		// from reaching later tests.
		System.clearProperty("amap.latitude");
		System.clearProperty("amap.longitude");
	}

	@Test
	public void datesShowAsFriendlyTextsAndInTheScreensFormats() {
		// All spans are in milliseconds, the unit the DateUtil methods take.
		long now = System.currentTimeMillis(), minute = 60000, hour = 60 * minute, day = 24 * hour;
		// GregorianCalendar counts months from 0, so the 0 here is January, matching the "01" in
		// the expected texts.
		Date old = new GregorianCalendar(2016, 0, 2, 15, 4).getTime();
		assertEquals("刚刚", DateUtil.getStandardDate(now - 50000));
		// The extra second keeps each span just past a whole unit, so 5 minutes 1 second reads as
		// 5 minutes.
		assertEquals("5分钟前", DateUtil.getStandardDate(now - 5 * minute - 1000));
		assertEquals("3小时前", DateUtil.getStandardDate(new Date(now - 3 * hour - 1000)));
		// Twenty-nine days still gets a relative text, while the old date falls back to
		// year-month-day.
		assertEquals("29天前", DateUtil.getStandardDate(now - 29 * day - 1000));
		assertEquals("2016-01-02", DateUtil.getStandardDate(old));
		// The cast picks the Date overload; null gives an empty string.
		assertEquals("", DateUtil.getStandardDate((Date) null));
		// A time from today shows only hours and minutes, while an older one also shows the month
		// and day.
		assertEquals(new SimpleDateFormat("HH:mm").format(new Date(now)), DateUtil.getShortTime(new Date(now)));
		assertEquals("01-02 15:04", DateUtil.getShortTime(old));
		// Exactly one day back reads as "yesterday".
		assertEquals("昨天", DateUtil.homePageTime(now - day));
		assertEquals("01月02日", DateUtil.homePageTime(old.getTime()));
		assertEquals("2016-01-02 15:04", DateUtil.long2String(old.getTime()));
	}

	/** A check-in with a position, as the member's phone sends it (it also moves the member there). */
	private static void checkIn(Account a, long cid, double lat, double lng) {
		// The coordinates are appended as Java doubles, so the body carries them unquoted as JSON
		// numbers.
		data(api("POST", "/v2/news", a.token, "{\"circles\":[" + cid + "],\"type\":4,\"content\":\"到了\",\"address\":\"外滩\",\"latitude\":" + lat
				+ ",\"longitude\":" + lng + "}"));
	}

	/** Texts of the visible TextViews under v, each followed by "|". */
	private static String texts(View v) {
		// Invisible and gone views add nothing, including their children, so hidden icons and
		// badges drop out of the string.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder s = new StringBuilder();
		// Views that are neither text nor group, such as images, add nothing.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				s.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return s.toString();
	}

	/** The rows of a list (from its first row below the headers), each row's texts on a line. */
	private static String rows(ListView list) {
		StringBuilder s = new StringBuilder();
		// Starts after the headers; getView with no recycled view inflates each row fresh.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			s.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
		}
		return s.toString();
	}

	/** The member's panel on the map, after a tap on their avatar: its time and distance line. */
	private static String panel(Activity main, long uid) {
		// The avatar strip's children carry their CircleMember as a tag, which is how the member's
		// avatar is found.
		ViewGroup strip = main.findViewById(R.id.ll_member);
		for (int i = 0; i < strip.getChildCount(); i++) {
			Object tag = strip.getChildAt(i).getTag();
			if (tag instanceof CircleMember && ((CircleMember) tag).getUser().getId() == uid) {
				// The click opens the panel, and idle lets it fill before the time line is read.
				strip.getChildAt(i).performClick();
				idle();
				return text(main, R.id.tv_time);
			}
		}
		throw new AssertionError("no avatar of " + uid);
	}

	/** Distances to the members, their check-ins and the navigation target: metres below 1 km, kilometres above. */
	@Test
	public void distancesShowInMetresOrKilometres() {
		Account me = register("阿乙"), far = register("阿甲"), near = register("阿丙");
		long cid = circle("我家", me, far, near);
		checkIn(far, cid, 31.2304, 121.4737);
		checkIn(near, cid, 31.2397, 121.4968);
		// The device's own position for this test shares the near member's latitude.
		System.setProperty("amap.latitude", "31.2397");
		System.setProperty("amap.longitude", "121.4998");
		MainActivity main = (MainActivity) login(me);
		Intent service;
		// Pops recorded service starts until CircleService's, which assumes login started it
		// (otherwise service ends up null). Robolectric only records starts, so the service is
		// then built and run by hand with that intent.
		do {
			service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!CircleService.class.getName().equals(service.getComponent().getClassName()));
		Robolectric.buildService(CircleService.class, service).create().startCommand(0, 1);
		// The service has run once Data holds the device's own location.
		waitFor(() -> Data.getMyLocation() != null);

		// The near member differs from the device by 0.003° of longitude at about 31.24° latitude:
		// 0.003 × 111.3 km × cos 31.24° ≈ 285 m. The panel shows two decimals, with Km for the far
		// member and M below 1 km.
		assertEquals("最近更新时间 刚刚 距离你 2.69Km", panel(main, far.id));
		assertEquals("最近更新时间 刚刚 距离你 285.22M", panel(main, near.id));
		// Drains recorded starts so the next one followed is the navigation tap's.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		click(main, R.id.layout_navi);
		// The panel still belongs to the near member tapped last, so navigation targets them and
		// shows whole metres.
		assertEquals("距离目标 285 米", text(follow(main, NaviActivity.class), R.id.tv_distance));

		// a tap on the map closes the member's panel, and the tabs show again
		((MapView) main.findViewById(R.id.map)).getMap().performMapClick(new LatLng(31.2, 121.4));
		click(main, R.id.button2);
		ListView feed = ((PullToRefreshBase<ListView>) main.getCircleFragment().getIntimacyCircleFragment().getView()
				.findViewById(R.id.notice_list)).getRefreshableView();
		// Two rows below the headers, one per check-in, before reading.
		waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() - feed.getHeaderViewsCount() == 2);
		// The feed rounds kilometres to one decimal and metres to whole numbers.
		assertTrue(rows(feed), rows(feed).contains("|2.7公里|") && rows(feed).contains("|285米|"));

		IntentOperationUtil.startNoticeActivity(main);
		ShowNoticeActivity notices = follow(main, ShowNoticeActivity.class);
		ListView list = ((PullToRefreshBase<ListView>) notices.findViewById(R.id.notice_list)).getRefreshableView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 2);
		// The notice list uses two-decimal kilometres and whole metres, each after the relative
		// time.
		assertTrue(rows(list), rows(list).contains("|刚刚|距离你2.68千米|") && rows(list).contains("|刚刚|距离你285米|"));
	}

	/** Started from a context without a task, as the services do: the next screen and its extras. */
	private static void opens(Runnable starter, Class<? extends Activity> screen, Object... extras) {
		Context app = RuntimeEnvironment.getApplication();
		starter.run();
		// Started with the application context, so the intent is recorded on the application's
		// shadow.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(screen.getSimpleName(), intent);
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		assertNotNull("not in the manifest: " + intent, info);
		assertEquals(screen.getName(), info.activityInfo.name);
		// A start from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK.
		assertTrue(intent.toString(), (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// Extras come as key, value pairs and are compared with equals on Bundle.get, so boxed
		// types must match: 5L is not equal to 5.
		for (int i = 0; i < extras.length; i += 2) {
			assertEquals(screen.getSimpleName() + " " + extras[i], extras[i + 1], intent.getExtras().get((String) extras[i]));
		}
	}

	/** Each starter of IntentOperationUtil(s) opens, through the manifest, the screen it names, with the extras that screen reads. */
	@Test
	public void eachStarterOpensItsScreenWithTheExtrasItReads() {
		Context c = RuntimeEnvironment.getApplication();
		// startPlace reads the current circle id, which shows up as CIRCLE_ID 7L below.
		Data.setCurrentIdCircle(7L);
		AuthResult auth = new AuthResult();
		Marker marker = new Marker();
		// Only the user id is set; it reaches the intent as member_id 9L.
		CircleMember member = JsonUtil.fromJson("{\"user\":{\"id\":9}}", CircleMember.class);
		Bundle bundle = new Bundle();
		bundle.putInt("userinfo_status", 2);
		opens(() -> IntentOperationUtil.gotoPhoneVerification(c, auth), PhoneVerificationActivity.class, "authresult", auth);
		opens(() -> IntentOperationUtil.startAddCreateAcitvity(c), AddCircleActivity.class);
		opens(() -> IntentOperationUtil.startAddMarkerActivity(c), AddMarkerActivity.class);
		opens(() -> IntentOperationUtil.startCircleManage(c), CircleManageActivity.class);
		// The overload with an id adds circle_id, while the one without adds none that is checked
		// here.
		opens(() -> IntentOperationUtil.startCircleManage(c, 5L), CircleManageActivity.class, "circle_id", 5L);
		opens(() -> IntentOperationUtil.startCircleSettingVoice(c), CircleSettingVoiceActivity.class);
		opens(() -> IntentOperationUtil.startEditCircleNameActivity(c, 5L), EditCircleNameActivity.class, "circle_id", 5L);
		// The bundle's entries arrive as top-level extras, the status as Integer 2.
		opens(() -> IntentOperationUtil.startEditUserInfoDetail(c, bundle), EditUserinfoDetailActivity.class, "userinfo_status", 2);
		opens(() -> IntentOperationUtil.startFeedbackActivity(c), FeedbackActivity.class);
		opens(() -> IntentOperationUtil.startInviteActivity(c, 5L), InviteMemberActivity.class);
		opens(() -> IntentOperationUtil.startListActivity(c), ListActivity.class);
		opens(() -> IntentOperationUtil.startLocationIntro(c, member), LocationIntroActivity.class, "member_id", 9L);
		opens(() -> IntentOperationUtil.startMainActivity(c), MainActivity.class);
		opens(() -> IntentOperationUtil.startMarkerDetailActivity(c, marker), MarkerDetailActivity.class, "marker", marker);
		opens(() -> IntentOperationUtil.startMarkers(c), MarkersActivity.class);
		opens(() -> IntentOperationUtil.startMemberManageActivity(c, 5L), MemberManageActivity.class, "circle_id", 5L);
		opens(() -> IntentOperationUtil.startNoticeActivity(c), ShowNoticeActivity.class);
		// The uncircled variant opens the same notice screen with two true flags.
		opens(() -> IntentOperationUtil.uncircledStartNoticeActivity(c), ShowNoticeActivity.class, "uncircle", true,
				"fromUnCircleActivity", true);
		opens(() -> IntentOperationUtil.startNoticeDetailActivity(c, 5L), NoticeDetailActivity.class, "circle_id", 5L);
		opens(() -> IntentOperationUtil.startPlace(c), PlaceActivity.class, "CIRCLE_ID", 7L);
		opens(() -> IntentOperationUtil.startProblemActivity(c), WebViewActivity.class, "URL", "http://www.circle.example/faq",
				"title", "常见问题");
		opens(() -> IntentOperationUtil.startSharingSettingActivity(c, "电量设置"), SharingSettingActivity.class,
				"fragment_name", "电量设置");
		opens(() -> IntentOperationUtil.startUncircledActivity(c), UncircledActivity.class);
		opens(() -> IntentOperationUtil.startWhereGoing(c), WheregoingActivity.class);
		opens(() -> IntentOperationUtils.startMain(c), MainActivity.class);
		opens(() -> IntentOperationUtils.startSignIn(c), SignInActivity.class);
		opens(() -> IntentOperationUtil.logoutToActivity(c), SelectLgnRgsActivity.class);
	}

	/** The check list and marker screens: each row shows its item's content, state, author and time. */
	@Test
	public void checkListAndMarkerRowsShowTheirItems() {
		Account a = register("阿甲");
		long cid = circle("我家", a);
		// The item created with level 20 carries a position; the one with level 30 has none.
		data(api("POST", "/v2/schedule/", a.token, "{\"circle_id\":" + cid + ",\"content\":\"买牛奶\",\"level\":20,\"latitude\":31.2,\"longitude\":121.4}"));
		data(api("POST", "/v2/schedule/", a.token, "{\"circle_id\":" + cid + ",\"content\":\"交电费\",\"level\":30}"));
		// The third item is marked done with status 1, so it moves to the completed list.
		long done = data(api("POST", "/v2/schedule/", a.token, "{\"circle_id\":" + cid + ",\"content\":\"买菜\"}")).get("id").getAsLong();
		data(api("PUT", "/v2/schedule/" + done, a.token, "{\"status\":1}"));
		Marker marker = JsonUtil.fromJson(data(api("POST", "/v2/markers", a.token, "{\"circle_id\":" + cid + ",\"type\":\"marker_3\",\"text\":\"钥匙在门垫下\",\"latitude\":31.2,\"longitude\":121.4}")), Marker.class);
		Activity main = login(a);
		// Every item is created during the test, so the rows show today's date in the screens'
		// pattern.
		String today = new SimpleDateFormat("yyyy年MM月dd日").format(new Date());

		IntentOperationUtil.startListActivity(main);
		ListActivity lists = follow(main, ListActivity.class);
		// The second list holds the completed items, as the assertion below shows.
		ListView added = lists.findViewById(R.id.lv_added_list), completed = lists.findViewById(R.id.lv_deteled_list);
		waitFor(() -> added.getAdapter() != null && completed.getAdapter() != null);
		assertEquals("买菜|" + today + "由阿甲完成|\n", rows(completed));
		assertEquals(2, added.getAdapter().getCount());
		// Row order is not assumed, so each row is told apart by its text.
		for (int i = 0; i < 2; i++) {
			View row = added.getAdapter().getView(i, null, added);
			ImageView flag = row.findViewById(R.id.iv_map_flag);
			if (texts(row).equals("买牛奶|" + today + "由阿甲发起|")) {
				// Only the item with level 20 and a position shows the flag, with the yellow
				// drawable; the other keeps its space but hides the flag.
				assertEquals(View.VISIBLE, flag.getVisibility());
				assertEquals(R.drawable.bg_list_banknote_yel, shadowOf(flag.getDrawable()).getCreatedFromResId());
			} else {
				assertEquals("交电费|" + today + "由阿甲发起|", texts(row));
				assertEquals(View.INVISIBLE, flag.getVisibility());
			}
		}

		IntentOperationUtil.startMarkers(main);
		MarkersActivity markers = follow(main, MarkersActivity.class);
		ListView rows = ((PullToRefreshBase<ListView>) markers.findViewById(R.id.listView1)).getRefreshableView();
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount());
		// Author and time are separated by two spaces; the time uses long2String of the marker's
		// creation time.
		assertEquals("钥匙在门垫下|阿甲  " + DateUtil.long2String(marker.getCreateTime().getTime()) + "|\n", rows(rows));
	}

	/** A member row (the SimpleAdapter rules): default avatar, unread badge capped at 9+, icons only where set. */
	@Test
	public void memberRowsShowTheirData() {
		List<HashMap<String, Object>> data = new ArrayList<>();
		// Two rows that differ only in unread count, 12 and 0.
		for (int unread : new int[] {12, 0}) {
			HashMap<String, Object> row = new HashMap<>();
			row.put("name", "阿甲");
			row.put("states", "2.72 Km | 刚刚");
			row.put("unMsgCount", unread);
			row.put("battery", R.drawable.ic_mdian);
			// A null network and no avatar or weather key test the fallbacks.
			row.put("network", null);
			row.put("address", "人民广场");
			data.add(row);
		}
		// The from and to arrays pair up by index, e.g. "unMsgCount" fills red_point.
		MemberAdapter adapter = new MemberAdapter(RuntimeEnvironment.getApplication(), data, R.layout.item_list_member,
				new String[] {"avatar", "name", "type", "context", "states", "unMsgCount", "weather", "battery", "network", "address"},
				new int[] {R.id.img, R.id.text, R.id.view1, R.id.textView2, R.id.textView1, R.id.red_point, R.id.weather, R.id.battery,
						R.id.network, R.id.tv_address});
		View row = adapter.getView(0, null, null);
		// The badge text comes first in the row; 12 unread is capped to "9+".
		assertTrue(texts(row), texts(row).startsWith("9+|阿甲|") && texts(row).contains("2.72 Km | 刚刚|") && texts(row).endsWith("人民广场|"));
		assertEquals(R.drawable.ic_default_avatar, shadowOf(((ImageView) row.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ic_mdian, shadowOf(((ImageView) row.findViewById(R.id.battery)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, row.findViewById(R.id.network).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.weather).getVisibility());
		// Row 1 reuses row 0's view and has 0 unread, so the badge must turn invisible on a
		// recycled view too.
		assertEquals(View.INVISIBLE, adapter.getView(1, row, null).findViewById(R.id.red_point).getVisibility());
	}
}
