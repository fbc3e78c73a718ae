/*
 * Robolectric tests that drive the app's location features end to end against a test server. One
 * account's phone records a position, battery level or network state, and the tests read it back
 * through the server's API as another member, or on that member's screens. Each test registers its
 * own accounts, puts them in a circle, sets the device's fix with at(...), logs in and usually
 * starts CircleService. The private helpers fake system broadcasts and pick one member's entry out
 * of a circle's server lists; waiting goes through waitFor, later and settle.
 */
package com.lanrivan.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanrivan.circle.TestSupport.Account;
import com.lanrivan.circle.activity.HistoryMapActivity;
import com.lanrivan.circle.activity.LocationIntroActivity;
import com.lanrivan.circle.activity.MySettingActivity;
import com.lanrivan.circle.activity.NaviActivity;
import com.lanrivan.circle.activity.SettingNoticeActivity;
import com.lanrivan.circle.activity.SharingSettingActivity;
import com.lanrivan.circle.activity.SignInActivity;
import com.lanrivan.circle.bean.CircleMember;
import com.lanrivan.circle.bean.Location;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.service.CircleService;
import com.lanrivan.circle.util.DataOperationUtil;
import com.lanrivan.circle.view.SeekBarCircle;
import com.mobvoi.android.wearable.MessageApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Calendar;

import static com.lanrivan.circle.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {

	@Before
	public void setUp() {
		// Runs before every test; each test below registers its own accounts and circles afresh
		// and relies on starting from this reset.
		reset();
	}

	/** The member's entry in a list the viewer's phone gets from the server (a circle's positions or statuses), or null. */
	private static JsonObject ofMember(Account viewer, String path, long uid) {
		// Walks the whole list the viewer gets for the path and matches on user_id. A member with
		// no entry gives null, which the tests read as "nothing uploaded yet".
		for (JsonElement e : list(viewer, path)) {
			if (e.getAsJsonObject().get("user_id").getAsLong() == uid) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject locationOf(Account viewer, long cid, long uid) {
		// The circle's member positions as the viewer sees them; null means the server holds no
		// position of uid in that circle.
		return ofMember(viewer, "/v2/location/circle/" + cid, uid);
	}

	/** A fix from the setting reaches the server, the other member's map and history. */
	@Test
	public void positionReachesServerMapAndHistory() {
		// a and b share one circle, so b may read a's position; the fix is set before login and
		// before the service starts.
		Account a = register("阿甲"), b = register("阿乙");
		long cid = circle("我家", a, b);
		at(31.2304, 121.4737, "上海市 黄浦区 人民广场");
		login(a);
		runCircleService();
		// Polls the server as b until a's entry appears. The coordinates are then compared to
		// within 1e-9, so they must come back unchanged.
		waitFor(() -> locationOf(b, cid, a.id) != null);
		JsonObject l = locationOf(b, cid, a.id);
		assertEquals(31.2304, l.get("latitude").getAsDouble(), 1e-9);
		assertEquals(121.4737, l.get("longitude").getAsDouble(), 1e-9);
		assertEquals("上海市 黄浦区 人民广场", l.get("address").getAsString());
		// the local store the service processes share
		assertEquals(31.2304, Location.LocationProcess.queryLocation(App.applicationContext).getLatitude(), 1e-9);

		// b now logs in on this device in place of a, so the map shows the circle from b's side.
		Activity main = loginInstead(b);
		MapView map = (MapView) main.findViewById(R.id.map);
		// A marker counts only if it carries a CircleMember whose user is a and sits within 1e-6
		// degrees of a's fix; other markers are ignored.
		waitFor(() -> map.getMap().getMapScreenMarkers().stream().anyMatch(m -> m.getObject() instanceof CircleMember
				&& ((CircleMember) m.getObject()).getUser().getId() == a.id
				&& Math.abs(m.getPosition().latitude - 31.2304) < 1e-6 && Math.abs(m.getPosition().longitude - 121.4737) < 1e-6));
		tapMember(main, a.id);
		assertEquals("上海市 黄浦区 人民广场", text(main, R.id.tv_location));
		// The footprint button of a's panel opens a's history: one fix gives one row, numbered 1,
		// whose place text holds the fixed address.
		click(main, R.id.btn_top_member_foot);
		HistoryMapActivity history = follow(main, HistoryMapActivity.class);
		ListView list = history.findViewById(R.id.foot_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("1", text(row, R.id.foot_num));
		assertTrue(text(row, R.id.foot_location).contains("人民广场"));
	}

	/** Position settings and the share rule: with sharing off the fix is kept locally, not uploaded. */
	@Test
	public void positionSharingOffUploadsNothing() {
		Account a = register("阿甲");
		long cid = circle("我家", a);
		at(31.2304, 121.4737, "上海市 黄浦区 人民广场");
		login(a);
		// Settings are built directly; their position row opens SharingSettingActivity with the
		// title 位置设置.
		Activity settings = Robolectric.buildActivity(MySettingActivity.class).setup().get();
		click(settings, R.id.btn_position);
		SharingSettingActivity sharing = follow(settings, SharingSettingActivity.class);
		idle();
		assertEquals("位置设置", sharing.getTitle().toString());
		CompoundButton all = sharing.findViewById(R.id.switchbutton);
		assertTrue(all.isChecked());
		// Sharing starts on. The click turns it off, and the test waits until the switch is
		// enabled again before reading share_location, which must then be 0 on the server.
		all.performClick();
		waitFor(all::isEnabled);
		assertEquals(0, get(a, "/v2/option").get("share_location").getAsInt());

		// With sharing off the service still takes the fix, so Data.getMyLocation gets the
		// address, yet a second later the server has no entry for a.
		runCircleService();
		waitFor(() -> Data.getMyLocation() != null);
		assertEquals("上海市 黄浦区 人民广场", Data.getMyLocation().getAddress());
		settle(1000);
		assertNull(locationOf(a, cid, a.id));
	}

	/**
	 * Sends a sticky ACTION_BATTERY_CHANGED with scale 100, so level reads as a percentage (15
	 * means 15 %). Charging sets both the AC plug and the charging status; false clears both.
	 * Being sticky, the last state is also seen by a receiver registered later.
	 */
	private static void battery(int level, boolean charging) {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_PLUGGED, charging ? BatteryManager.BATTERY_PLUGGED_AC : 0)
				.putExtra(BatteryManager.EXTRA_STATUS, charging ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING));
		idle();
	}

	/** The connection the system reports: ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, or -1 for none. */
	private static void network(int type) {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks wifi and mobile each connected only when its type equals type, so -1 leaves both
		// disconnected. The CONNECTIVITY_ACTION broadcast then lets receivers read the new state.
		for (int t : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
			shadowOf(cm).setNetworkInfo(t, ShadowNetworkInfo.newInstance(t == type ? NetworkInfo.DetailedState.CONNECTED
					: NetworkInfo.DetailedState.DISCONNECTED, t, 0, true, t == type ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		}
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	/**
	 * Reads one key of uid's status entry. The entry must exist, since get is called on it at
	 * once, while a missing key gives null. Values are read as strings, so battery 50 compares as
	 * "50".
	 */
	private static String status(Account viewer, long cid, long uid, String key) {
		JsonElement v = ofMember(viewer, "/v2/userStatus/circle/" + cid, uid).get(key);
		return v == null ? null : v.getAsString();
	}

	/** The battery receiver: uploads on crossing 20 % and on a charging change, the low-battery news; the 5-minute status. */
	@Test
	public void batteryUploadsOnCrossingAndCharging() {
		Account a = register("阿甲"), b = register("阿乙");
		long cid = circle("我家", a, b);
		login(a);
		runCircleService();
		// The network is set before the first battery change; the battery checks start only once
		// 50 shows for b.
		network(ConnectivityManager.TYPE_WIFI);
		battery(50, false);
		waitFor(() -> "50".equals(status(b, cid, a.id, "battery")));
		// 50 to 40 neither crosses 20 % nor changes charging, so nothing is uploaded: b still sees
		// 50 a second later, and 40 arrives only with the 5-minute status.
		battery(40, false);
		settle(1000);
		assertEquals("50", status(b, cid, a.id, "battery"));
		// the status the service sends every 5 minutes
		later(5 * 60000);
		waitFor(() -> "40".equals(status(b, cid, a.id, "battery")));

		// 40 to 15 crosses 20 %: the level is uploaded at once and b gets one news of type 8 with
		// content 手机没电了. Plugging in at 15 then uploads charging as 1.
		battery(15, false);
		waitFor(() -> "15".equals(status(b, cid, a.id, "battery")));
		waitFor(() -> latestNews(b).size() == 1);
		JsonObject news = latestNews(b).get(0).getAsJsonObject();
		assertEquals(8, news.get("type").getAsInt());
		assertEquals("手机没电了", news.get("content").getAsString());
		battery(15, true);
		waitFor(() -> "1".equals(status(b, cid, a.id, "charging")));
	}

	/** The network receiver: wifi, mobile and offline reach the server. */
	@Test
	public void networkChangesReachServer() {
		Account a = register("阿甲"), b = register("阿乙");
		long cid = circle("我家", a, b);
		login(a);
		ServiceController<CircleService> service = runCircleService();
		// Each network(...) call must show on b's side as wifi, mobile or offline before the next
		// one is made.
		network(ConnectivityManager.TYPE_WIFI);
		waitFor(() -> "wifi".equals(status(b, cid, a.id, "network")));
		// a second start of the running service registers no second receiver
		int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
		service.startCommand(0, 2);
		assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
		network(ConnectivityManager.TYPE_MOBILE);
		waitFor(() -> "mobile".equals(status(b, cid, a.id, "network")));
		network(-1);
		waitFor(() -> "offline".equals(status(b, cid, a.id, "network")));

		// the destroyed service sends no more changes and takes no more fixes
		service.destroy();
		// After destroy, a new fix and wifi are offered and 20 s of test time pass, plus a settle;
		// b must still see offline and no position for a.
		at(31.2304, 121.4737, "上海市 黄浦区 人民广场");
		network(ConnectivityManager.TYPE_WIFI);
		later(20000);
		settle(1000);
		assertEquals("offline", status(b, cid, a.id, "network"));
		assertNull(locationOf(b, cid, a.id));
	}

	/** Navigation from the map needs location services; NaviActivity shows both positions and the distance. */
	@Test
	public void navigateToMember() {
		Account a = register("阿甲"), b = register("阿乙");
		circle("我家", a, b);
		// a's position is posted straight to the API, so a needs no running service; b's own fix
		// is a different point.
		data(api("POST", "/v2/location", a.token, "{\"latitude\":31.2304,\"longitude\":121.4737,\"address\":\"人民广场\"}"));
		at(31.2397, 121.4998, "上海市 浦东新区 东方明珠");
		Activity main = login(b);
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// With both the GPS and the network provider off, the navigation tap only toasts and
		// starts no activity.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		tapMember(main, a.id);
		click(main, R.id.layout_navi);
		assertEquals("导航失败，您没有开启Gps", lastToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// With GPS alone back on, the tap starts navigation; the intent carries type 1, a's id and
		// a's latitude.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		click(main, R.id.layout_navi);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("type", 0));
		assertEquals(a.id, intent.getLongExtra("id", 0));
		assertEquals(31.2304, intent.getDoubleExtra("latitude", 0), 1e-9);
		// From b (31.2397, 121.4998) to a (31.2304, 121.4737) is about 1.03 km north–south and
		// 2.48 km east–west, about 2.69 km in all, shown to one decimal as 2.7.
		NaviActivity navi = start(intent, NaviActivity.class);
		waitFor(() -> text(navi, R.id.tv_distance).startsWith("距离目标"));
		assertEquals("距离目标 2.7 公里", text(navi, R.id.tv_distance));
	}

	/** The reminder: a member with no position gets the link "快提醒Ta上线", whose screen sends the push. */
	@Test
	public void remindSilentMember() {
		Account a = register("阿甲"), b = register("阿乙");
		circle("我家", a, b);
		Activity main = login(a);
		// b has posted no position, so b's panel text ends with the reminder link.
		tapMember(main, b.id);
		TextView where = main.findViewById(R.id.tv_location);
		assertTrue(where.getText().toString().endsWith("快提醒Ta上线"));
		((Spannable) where.getText()).getSpans(0, where.length(), ClickableSpan.class)[0].onClick(where);
		// Firing the text's first ClickableSpan opens LocationIntroActivity. Its send button
		// finishes the screen, b gets an unread notification starting with a's name, and the
		// success toast follows.
		LocationIntroActivity intro = follow(main, LocationIntroActivity.class);
		click(intro, R.id.sendToFriend);
		assertTrue(intro.isFinishing());
		waitFor(() -> list(b, "/v2/notification/unread").size() > 0);
		JsonObject notice = list(b, "/v2/notification/unread").get(0).getAsJsonObject();
		assertTrue(notice.get("content").getAsString().startsWith("阿甲"));
		waitFor(() -> "提醒已发送！".equals(lastToast()));
	}

	/** One's own history: the day switch, the 5-minute seek bar and the share menu. */
	@Test
	public void ownHistoryDaysSeekBarAndShare() {
		Account a = register("阿甲");
		circle("我家", a);
		at(31.2304, 121.4737, "上海市 黄浦区 人民广场");
		Activity main = login(a);
		runCircleService();
		// Waits until the server holds a's own fix in the current circle, so the history has one
		// row to show.
		waitFor(() -> locationOf(a, Data.getCurrentCircleId(), a.id) != null);
		tapMember(main, a.id);
		click(main, R.id.btn_top_my_foot);
		HistoryMapActivity history = follow(main, HistoryMapActivity.class);
		ListView list = history.findViewById(R.id.foot_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The bar's progress counts 5-minute steps since midnight, within 1: at 14:37 it is (14 ×
		// 60 + 37) / 5 = 175.
		Calendar now = Calendar.getInstance();
		SeekBarCircle seek = history.findViewById(R.id.seek_time);
		// the bar stands at now, in steps of 5 minutes
		assertEquals((now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) / 5, seek.getProgress(), 1);
		String today = text(history, R.id.date);

		// previous goes one day back: the list empties, the date text changes, and the bar sits at
		// 288 = 24 × 60 / 5, the day's last step.
		click(history, R.id.previous);
		later(200);
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertNotEquals(today, text(history, R.id.date));
		assertEquals(288, seek.getProgress());
		// the empty day is kept: releasing the bar on it shows no second "no record" dialog
		int dialogs = ShadowDialog.getShownDialogs().size();
		// onStopTrackingTouch is called directly, as if the user released the bar; the
		// shown-dialog count taken before must not grow.
		history.onStopTrackingTouch(seek);
		settle(1000);
		idle();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		// next returns to today and its single row.
		click(history, R.id.next);
		later(200);
		assertEquals(today, text(history, R.id.date));
		assertEquals(1, list.getAdapter().getCount());

		// Share starts a chooser; the intent wrapped in its EXTRA_INTENT sends a PNG image.
		click(history, R.id.action_share);
		Intent chooser = shadowOf(history).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", share.getType());
	}

	/** The watch: the phone sends the address; the watch's 签到 becomes a check-in news and the watch shows the answer; "求助" a help news. */
	@Test
	public void watchGetsAddressAndSignsIn() {
		Account a = register("阿甲"), b = register("阿乙");
		long cid = circle("我家", a, b);
		at(31.2304, 121.4737, "上海市 黄浦区 人民广场");
		login(a);
		runCircleService();
		// The phone's own fix must exist before the listener services start, since the watch is to
		// receive its address.
		waitFor(() -> Data.getMyLocation() != null);
		// the hosts' part: the watch starts its listener service, the phone its own
		Robolectric.buildService(DataLayerListenerService.class).create();
		Robolectric.buildService(com.lanrivan.circle.service.DataLayerListenerService.class).create();
		// 1 s of test time lets the two services pass the address. The unqualified
		// DataLayerListenerService resolves to this package's class; the other is the one under
		// service.
		later(1000);
		waitFor(() -> "上海市 黄浦区 人民广场".equals(DataLayerListenerService.getMyAddress()));

		SignInActivity watch = Robolectric.buildActivity(SignInActivity.class).setup().get();
		assertEquals("上海市 黄浦区 人民广场", text(watch, R.id.tv_content));
		// The watch's check-in shows 签到成功 and gives b a news of type 4 whose first circle is cid.
		click(watch, R.id.btn_checkin);
		waitFor(() -> "签到成功".equals(text(watch, R.id.tv_signin_state)));
		JsonObject news = latestNews(b).get(0).getAsJsonObject();
		assertEquals(4, news.get("type").getAsInt());
		assertEquals(cid, news.getAsJsonArray("circles").get(0).getAsLong());
		// A /sign_in message with the body 求助, sent as the watch would, adds a second news; being
		// newest it comes first, with type 5.
		MessageApi.deliverMessage("/sign_in", "求助".getBytes());
		waitFor(() -> latestNews(b).size() == 2);
		assertEquals(5, latestNews(b).get(0).getAsJsonObject().get("type").getAsInt());
	}

	/** The notice sound and vibration are kept when the screen closes. */
	@Test
	public void noticeSoundAndVibrationKept() {
		login(register("阿甲"));
		SettingNoticeActivity s = Robolectric.buildActivity(SettingNoticeActivity.class).setup().get();
		CompoundButton sound = s.findViewById(R.id.sb_sound);
		assertTrue(sound.isChecked());
		// Sound is turned off and the screen finished: the stored sound flag is false, vibration
		// stays true, and a new screen shows sound unchecked.
		sound.performClick();
		s.finish();
		assertFalse(DataOperationUtil.getNoticeIsSound());
		assertTrue(DataOperationUtil.getNoticeIsVibrate());
		SettingNoticeActivity again = Robolectric.buildActivity(SettingNoticeActivity.class).setup().get();
		assertFalse(((CompoundButton) again.findViewById(R.id.sb_sound)).isChecked());
	}

	/** Sharing per circle (SharingAdapter): the user switch frees the rows; a row saves its circle's option. */
	@Test
	public void historySharingPerCircle() {
		Account a = register("阿甲");
		long cid = circle("我家", a);
		login(a);
		Activity settings = Robolectric.buildActivity(MySettingActivity.class).setup().get();
		click(settings, R.id.btn_history);
		SharingSettingActivity sharing = follow(settings, SharingSettingActivity.class);
		ListView rows = sharing.findViewById(R.id.linear);
		// The user-level switch sits in the list's parent layout under the same id as the row
		// switches, so it is looked up there rather than in the list.
		CompoundButton all = (CompoundButton) ((View) rows.getParent()).findViewById(R.id.switchbutton);
		CompoundButton row = rows.getChildAt(0).findViewById(R.id.switchbutton);
		assertEquals("我家", text(rows.getChildAt(0), R.id.tv_circle_name));
		// While user-level sharing is on, the circle row is checked but disabled.
		assertTrue(row.isChecked());
		assertFalse(row.isEnabled());

		all.performClick();
		waitFor(all::isEnabled);
		// Turning the user switch off saves share_history 0 for the user; the row is then looked
		// up again and must be enabled.
		assertEquals(0, get(a, "/v2/option").get("share_history").getAsInt());
		row = rows.getChildAt(0).findViewById(R.id.switchbutton);
		assertTrue(row.isEnabled());
		row.performClick();
		// row is assigned twice, so the lambda below needs this effectively final copy.
		CompoundButton r = row;
		waitFor(r::isEnabled);
		// The row click saves share_history 0 for that circle alone.
		assertEquals(0, get(a, "/v2/option/circle/" + cid).get("share_history").getAsInt());
	}
}
