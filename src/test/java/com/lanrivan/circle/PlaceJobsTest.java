/*
 * Robolectric tests of a circle's shared map items (places, text and voice markers, the treasure
 * box, check-list items) and of check-in and help requests. Each is driven through the app's
 * screens, and results are read back from the test server or from another member's map. setUp
 * fixes the device at LAT/LNG with ADDRESS for every test. The first helpers make items through
 * the API as another phone would. enter logs in and waits for the service's fix, while map and
 * amap reach the map screen. field, kept and onMap look into private tables of the map screen and
 * of AMap by reflection to tell whether an item's marker is drawn.
 */
package com.lanrivan.circle;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lanrivan.circle.TestSupport.Account;
import com.lanrivan.circle.activity.AddListPosActivity;
import com.lanrivan.circle.activity.AddMarkerActivity;
import com.lanrivan.circle.activity.AddOtherCheckinActivity;
import com.lanrivan.circle.activity.AskHelpActivity;
import com.lanrivan.circle.activity.CheckInActivity;
import com.lanrivan.circle.activity.CircleManageActivity;
import com.lanrivan.circle.activity.ListActivity;
import com.lanrivan.circle.activity.MainActivity;
import com.lanrivan.circle.activity.MarkerDetailActivity;
import com.lanrivan.circle.activity.MarkersActivity;
import com.lanrivan.circle.activity.PlaceActivity;
import com.lanrivan.circle.activity.PlaceCreateActivity;
import com.lanrivan.circle.activity.PlaceEditActivity;
import com.lanrivan.circle.activity.WebViewActivity;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.fragment.CircleMapFragment;
import com.lanrivan.circle.util.AndroidUtil;

import android.support.v4.util.LongSparseArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static com.lanrivan.circle.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Places, markers, the treasure box, check lists, check-in and asking for help. */
@RunWith(RobolectricTestRunner.class)
public class PlaceJobsTest {

	/**
	 * Every fix, place, marker and item in this file uses this one point, so assertions can
	 * compare against it.
	 */
	private static final double LAT = 31.2304, LNG = 121.4737;
	private static final String ADDRESS = "上海市 黄浦区 人民广场";

	@Before
	public void setUp() {
		reset();
		at(LAT, LNG, ADDRESS);
	}

	// ---- the world around the app: accounts, circles and items made from other phones
	private static long place(Account a, long cid, String name) {
		// Posts a place at LAT/LNG with radius 300 and zoom 16 and returns the new id from the
		// response data; the name goes into the JSON as is.
		return data(api("POST", "/v2/place", a.token, "{\"circle_id\":" + cid + ",\"name\":\"" + name + "\",\"latitude\":" + LAT
				+ ",\"longitude\":" + LNG + ",\"radius\":300,\"scale_zoom\":16}")).get("id").getAsLong();
	}

	private static long marker(Account a, long cid, String text) {
		// Every marker made here has type marker_3 and sits at LAT/LNG.
		return data(api("POST", "/v2/markers", a.token, "{\"circle_id\":" + cid + ",\"type\":\"marker_3\",\"text\":\"" + text
				+ "\",\"latitude\":" + LAT + ",\"longitude\":" + LNG + "}")).get("id").getAsLong();
	}

	private static long item(Account a, long cid, String content) {
		// Items made here start at level 10; the screen test below expects 20 for the second
		// colour.
		return data(api("POST", "/v2/schedule", a.token, "{\"circle_id\":" + cid + ",\"content\":\"" + content
				+ "\",\"level\":10,\"latitude\":" + LAT + ",\"longitude\":" + LNG + "}")).get("id").getAsLong();
	}

	// ---- the app, as the host runs it

	/** From the launcher, with CircleService (started by App.onCreate) taking the device's position, as the host runs it. */
	private static MainActivity enter(Account a) {
		// login(a) must return MainActivity. The test then waits for a fix with a latitude, so
		// later screens that use the map centre or address have one.
		MainActivity main = (MainActivity) login(a);
		runCircleService();
		waitFor(() -> Data.getMyLocation() != null && Data.getMyLocation().getLatitude() != null);
		return main;
	}

	private static CircleMapFragment otherMembersMap(Account b) {
		// Logs b in on the same device and returns b's map screen.
		return map((MainActivity) loginInstead(b));
	}

	private static CircleMapFragment map(MainActivity main) {
		// The map fragment appears after the activity, so it is waited for.
		waitFor(() -> main.getCircleFragment().getCircleMapFragment() != null);
		return main.getCircleFragment().getCircleMapFragment();
	}

	private static AMap amap(CircleMapFragment map) {
		return ((MapView) map.getView().findViewById(R.id.map)).getMap();
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) {
		try {
			// Only fields declared on the object's own class are found, not inherited ones. Any
			// reflective failure becomes a RuntimeException, so callers handle no checked
			// exceptions.
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Whether the map holds the overlay (a marker removed or destroyed is gone from it). */
	private static boolean onMap(AMap map, Marker m) {
		// A null marker counts as not on the map, so an item that was never kept also reads false.
		return m != null && ((List<?>) field(map, "markers")).contains(m);
	}

	/** The map marker the map screen keeps for an item (place, marker or check list) in one of its tables. */
	@SuppressWarnings("unchecked")
	private static Marker kept(CircleMapFragment map, String table, long id) {
		Object t = field(map, table);
		// The table may be a java.util.Map or a LongSparseArray keyed by item id; a null field
		// gives null, as does an id not in it.
		return t instanceof java.util.Map ? ((java.util.Map<Long, Marker>) t).get(id) : t == null ? null : ((LongSparseArray<Marker>) t).get(id);
	}

	/** The item shows on the map screen's map. */
	private static void waitOnMap(CircleMapFragment map, String table, long id) {
		waitFor(() -> onMap(amap(map), kept(map, table, id)));
	}

	private static void tap(CircleMapFragment map, int id) {
		// Views are looked up in the fragment's own view; a missing id fails with its number, and
		// idle() runs queued work after the click.
		View v = map.getView().findViewById(id);
		assertNotNull("no view " + id, v);
		v.performClick();
		idle();
	}

	/** Circle settings from the map, then one of its rows. */
	private static <T extends Activity> T fromSettings(MainActivity main, int row, Class<T> screen) {
		// Path: the circle settings button on the map, then CircleManageActivity, then the screen
		// behind the given row.
		tap(map(main), R.id.btn_circle_setting);
		CircleManageActivity manage = follow(main, CircleManageActivity.class);
		click(manage, row);
		return follow(manage, screen);
	}

	private static void clickRow(AdapterView<?> list, int position) {
		// Builds the row view at position and passes position as both position and id, as a list
		// click would, then runs queued work.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	// ---- places

	private static PlaceCreateActivity createScreen(MainActivity main) {
		PlaceActivity places = fromSettings(main, R.id.btn_place, PlaceActivity.class);
		// Waits until places.list is loaded before tapping add.
		waitFor(() -> places.list != null);
		click(places, R.id.add_place);
		return follow(places, PlaceCreateActivity.class);
	}

	/** A place from the map centre, its radius and name, with the map's screenshot; it shows on the other member's map. */
	@Test
	public void aPlaceMadeFromTheMapCentreShowsOnTheOtherMembersMap() {
		Account a = register("阿甲"), b = register("阿乙");
		long cid = circle("我家", a, b);
		PlaceCreateActivity create = createScreen(enter(a));
		((SeekBar) create.findViewById(R.id.seekBar)).setProgress(350);
		// Slider progress 350 ends up as radius 500 on the server. Save is pressed once before the
		// name is typed and once after.
		menu(create, R.id.action_settings_save);
		type(create, R.id.placename, "公司");
		menu(create, R.id.action_settings_save);
		// 1 s of test time passes before the server is polled. The place must then hold the name,
		// radius, the fixed point, ADDRESS and a picture.
		later(1000);
		waitFor(() -> list(a, "/v2/place/circle/" + cid).size() == 1);
		JsonObject p = list(a, "/v2/place/circle/" + cid).get(0).getAsJsonObject();
		assertEquals("公司", p.get("name").getAsString());
		assertEquals(500, p.get("radius").getAsInt());
		assertEquals(LAT, p.get("latitude").getAsDouble(), 1e-6);
		assertEquals(LNG, p.get("longitude").getAsDouble(), 1e-6);
		assertEquals(ADDRESS, p.get("address").getAsString());
		assertTrue(p.has("picture"));
		// After saving, MainActivity is started and the create screen finishes.
		follow(create, MainActivity.class);
		assertTrue(create.isFinishing());

		CircleMapFragment other = otherMembersMap(b);
		long id = p.get("id").getAsLong();
		// b's map must draw the place from its circlePlaceMarkerItem table, at LAT.
		waitOnMap(other, "circlePlaceMarkerItem", id);
		assertEquals(LAT, kept(other, "circlePlaceMarkerItem", id).getPosition().latitude, 1e-6);
	}

	/** A place opened from the list: a member's arrive notice switched off, the place renamed, then deleted. */
	@Test
	public void aPlaceIsEditedItsNoticesSetAndItIsDeleted() {
		Account a = register("阿甲"), b = register("阿乙");
		long cid = circle("我家", a, b);
		long id = place(a, cid, "学校");
		PlaceActivity places = fromSettings(enter(a), R.id.btn_place, PlaceActivity.class);
		// The list is the refreshable view inside the pull-to-refresh wrapper.
		ListView rows = ((PullToRefreshBase<ListView>) places.findViewById(R.id.listView1)).getRefreshableView();
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("学校", text(row, R.id.place_name));
		// The row's image, not the row itself, opens the edit screen.
		row.findViewById(R.id.place_image).performClick();
		PlaceEditActivity edit = follow(places, PlaceEditActivity.class);
		ListView members = edit.findViewById(R.id.memberlist);
		waitFor(() -> members.getAdapter() != null);
		View member = members.getAdapter().getView(0, null, members);
		assertEquals("阿乙", text(member, R.id.member_name));
		// btn_in in b's row turns off the arrive notice. Leaving with back saves it, so arrive
		// reads false and leave stays true.
		member.findViewById(R.id.btn_in).performClick();
		edit.onBackPressed();
		waitFor(() -> !list(a, "/v2/option/place/" + id).get(0).getAsJsonObject().get("notify_when_arrive").getAsBoolean());
		assertTrue(list(a, "/v2/option/place/" + id).get(0).getAsJsonObject().get("notify_when_leave").getAsBoolean());

		menu(edit, R.id.action_settings);
		PlaceCreateActivity rename = follow(edit, PlaceCreateActivity.class);
		// Rename opens the create screen filled with the place's radius, 300m. After saving, the
		// name changes and the radius stays 300.
		assertEquals("300m", text(rename, R.id.radius));
		menu(rename, R.id.action_settings_save);
		type(rename, R.id.placename, "新学校");
		menu(rename, R.id.action_settings_save);
		later(1000);
		waitFor(() -> "新学校".equals(list(a, "/v2/place/circle/" + cid).get(0).getAsJsonObject().get("name").getAsString()));
		assertEquals(300, list(a, "/v2/place/circle/" + cid).get(0).getAsJsonObject().get("radius").getAsInt());

		// The places menu shows a delete button on each row; confirming it deletes the place on
		// the server.
		menu(places, R.id.action_settings);
		View deletable = rows.getAdapter().getView(0, null, rows);
		assertEquals(View.VISIBLE, deletable.findViewById(R.id.place_del).getVisibility());
		deletable.findViewById(R.id.place_del).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "删除成功".equals(lastToast()));
		assertEquals(0, list(a, "/v2/place/circle/" + cid).size());
	}

	/** The checks on the way: an empty or too long name, a radius past the slider's end, a fourth place. */
	@Test
	public void placeMistakesAreRefused() {
		Account a = register("阿甲");
		long cid = circle("我家", a);
		MainActivity main = enter(a);
		PlaceCreateActivity create = createScreen(main);
		((SeekBar) create.findViewById(R.id.seekBar)).setProgress(5000);
		// Progress 5000 is past the slider's end: the shown radius stops at 3000m.
		assertEquals("3000m", text(create, R.id.radius));
		// Two saves with no name give the empty-name toast. A nine-character name gives the
		// 8-character toast, and a second later nothing has reached the server.
		menu(create, R.id.action_settings_save);
		menu(create, R.id.action_settings_save);
		assertEquals("请填写坐标的名称！", lastToast());
		type(create, R.id.placename, "一二三四五六七八九");
		menu(create, R.id.action_settings_save);
		assertEquals("亲密区域名称不能超过8个字！", lastToast());
		later(1000);
		assertEquals(0, list(a, "/v2/place/circle/" + cid).size());

		// Three places made through the API fill the circle. Once the list holds 3, add only
		// toasts and starts nothing.
		for (String name : new String[]{"家", "学校", "公司"}) {
			place(a, cid, name);
		}
		PlaceActivity places = fromSettings(main, R.id.btn_place, PlaceActivity.class);
		waitFor(() -> places.list != null && places.list.size() == 3);
		click(places, R.id.add_place);
		assertEquals("每个圈子最多创建3个地点", lastToast());
		assertNull(shadowOf(places).getNextStartedActivity());
	}

	// ---- jobs 22 and 23: markers

	/** A map button behind a first-use guide: the guide is tapped away, then the button taken again. */
	private static void tapPastGuide(MainActivity main, int id) {
		tap(map(main), id);
		// The guide shows only on first use; if it is visible after the tap, it is tapped away and
		// the button tapped again.
		if (main.findViewById(R.id.layout_intro).getVisibility() == View.VISIBLE) {
			click(main, R.id.layout_intro);
			tap(map(main), id);
		}
	}

	private static AddMarkerActivity addMarkerScreen(MainActivity main) {
		tapPastGuide(main, R.id.btn_mark);
		return follow(main, AddMarkerActivity.class);
	}

	/** A text marker with a chosen icon, at the map centre; it shows on the other member's map. */
	@Test
	public void aTextMarkerWithAChosenIconShowsOnTheOtherMembersMap() {
		Account a = register("阿甲"), b = register("阿乙");
		long cid = circle("我家", a, b);
		AddMarkerActivity add = addMarkerScreen(enter(a));
		AdapterView<?> icons = add.findViewById(R.id.gridview);
		// The icon string at grid position 4 is kept to compare with the marker's type on the
		// server.
		String icon = (String) icons.getAdapter().getItem(4);
		clickRow(icons, 4);
		// As with places, save is pressed once before the text is set and once after.
		menu(add, R.id.action_settings_save);
		click(add, R.id.img_set_text);
		type(add, R.id.markers_text, "这里的小笼包好吃");
		menu(add, R.id.action_settings_save);
		// The marker takes the map centre, so its position matches LAT/LNG only to 1e-4.
		waitFor(() -> list(a, "/v2/markers/query?circle_id=" + cid).size() == 1);
		JsonObject m = list(a, "/v2/markers/query?circle_id=" + cid).get(0).getAsJsonObject();
		assertEquals("这里的小笼包好吃", m.get("text").getAsString());
		assertEquals(icon, m.get("type").getAsString());
		assertEquals(LAT, m.get("latitude").getAsDouble(), 1e-4);
		assertEquals(LNG, m.get("longitude").getAsDouble(), 1e-4);
		follow(add, MainActivity.class);

		// The id from the server must show in b's markerMapMarkerHashMap.
		waitOnMap(otherMembersMap(b), "markerMapMarkerHashMap", m.get("id").getAsLong());
	}

	/** A voice marker: recorded (the device's recorder writes an AMR file), uploaded, created, then played by the other member. */
	@Test
	public void aVoiceMarkerIsRecordedUploadedAndPlayedByTheOtherMember() throws Exception {
		// Every media source reports 2000 ms, so playback has a duration.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		Account a = register("阿甲"), b = register("阿乙");
		long cid = circle("我家", a, b);
		AddMarkerActivity add = addMarkerScreen(enter(a));
		menu(add, R.id.action_settings_save);
		View ring = add.findViewById(R.id.rpb_voice);
		// Pressing the ring starts recording; the file the recorder would write is then written by
		// hand under a's id.
		ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// what the microphone records: 100 AMR-NB frames of 20 ms
		byte[] amr = new byte[6 + 100 * 32];
		// The file is the 6-byte header followed by 100 frames of 32 bytes, 3206 bytes in all,
		// with only each frame's first byte set. 100 × 20 ms = 2 s, the length shown as 2″ and
		// stored as 2.
		System.arraycopy("#!AMR\n".getBytes(), 0, amr, 0, 6);
		for (int i = 6; i < amr.length; i += 32) {
			amr[i] = 0x3C;
		}
		Files.write(Paths.get(AndroidUtil.getAMRFilePath(), a.id + ".amr"), amr);
		// The press spans 1.1 s of real time and 1 s of test time before release.
		Thread.sleep(1100);
		later(1000);
		ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		idle();
		assertEquals("2″", text(add, R.id.time_length));
		menu(add, R.id.action_settings_save);
		waitFor(() -> list(a, "/v2/markers/query?circle_id=" + cid).size() == 1);
		JsonObject m = list(a, "/v2/markers/query?circle_id=" + cid).get(0).getAsJsonObject();
		assertEquals(2, m.get("length").getAsInt());
		// The uploaded voice must come back byte for byte from its URL.
		assertArrayEquals(amr, download(m.get("voice_url").getAsString()));

		// b's phone has no copy of the voice, and at first its storage refuses the file
		assertTrue(new File(AndroidUtil.getAMRFilePath(), m.get("voice").getAsString() + ".amr").delete());
		// A directory stands where the download file would go, so the first download cannot write
		// it until the directory is deleted.
		File blocked = new File(AndroidUtil.getAMRFilePath(), m.get("voice").getAsString() + ".amr.download");
		assertTrue(blocked.mkdirs());
		MarkersActivity markers = fromSettings((MainActivity) loginInstead(b), R.id.btn_mark, MarkersActivity.class);
		ListView rows = ((PullToRefreshBase<ListView>) markers.findViewById(R.id.listView1)).getRefreshableView();
		waitFor(() -> rows.getAdapter() != null && count(rows) == 1);
		clickRow(rows, 1);
		MarkerDetailActivity detail = follow(markers, MarkerDetailActivity.class);
		// the failed download lifts the overlay, and the next tap downloads again
		click(detail, R.id.voice_control);
		waitFor(() -> detail.findViewById(R.id.layout_voice_download).getVisibility() == View.GONE);
		blocked.delete();
		// With the directory gone, the second tap downloads; the third plays, and after 500 ms the
		// play progress is above 0.
		click(detail, R.id.voice_control);
		waitFor(() -> detail.findViewById(R.id.layout_voice_download).getVisibility() == View.GONE);
		click(detail, R.id.voice_control);
		later(500);
		assertTrue(((ProgressBar) detail.findViewById(R.id.prog_play)).getProgress() > 0);
	}

	private static byte[] download(String url) throws Exception {
		// Reads the URL's whole body into memory; try-with-resources closes the stream on every
		// exit.
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}

	/** The circle's markers a page at a time; one opened and deleted, one deleted from the list's 更多: it leaves the map. */
	@Test
	public void markersArePagedOpenedAndDeleted() throws InterruptedException {
		Account a = register("阿甲");
		long cid = circle("我家", a);
		// Marker 1 is made more than a second before the other 20, so it is the oldest. 21 markers
		// fill one page of 20 and one of 1.
		marker(a, cid, "标记1");
		Thread.sleep(1100);
		for (int i = 2; i <= 21; i++) {
			marker(a, cid, "标记" + i);
		}
		MainActivity main = enter(a);
		MarkersActivity markers = fromSettings(main, R.id.btn_mark, MarkersActivity.class);
		PullToRefreshBase<ListView> pull = markers.findViewById(R.id.listView1);
		ListView rows = pull.getRefreshableView();
		waitFor(() -> rows.getAdapter() != null);
		assertEquals(20, count(rows));
		// Pulling up loads the next page, taking the count from 20 to 21.
		pull.pullUp();
		waitFor(() -> !pull.isRefreshing());
		assertEquals(21, count(rows));

		// Position 1 holds 标记21, the newest. Deleting it from its detail screen leaves 20 on the
		// server.
		clickRow(rows, 1);
		MarkerDetailActivity detail = follow(markers, MarkerDetailActivity.class);
		assertEquals("标记21", text(detail, R.id.marker_text));
		menu(detail, R.id.action_settings_delete);
		click(detail, R.id.marker_delete);
		waitFor(detail::isFinishing);
		assertEquals(20, list(a, "/v2/markers/query?circle_id=" + cid).size());

		// The marker now at list position 2 is the one later deleted from the list.
		long id = ((com.lanrivan.circle.bean.Marker) rows.getAdapter().getItem(2)).getId();
		// the map dragged to where the markers are
		amap(map(main)).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT, LNG), 16));
		waitOnMap(map(main), "markerMapMarkerHashMap", id);
		Marker shown = kept(map(main), "markerMapMarkerHashMap", id);
		((ViewGroup) rows.getAdapter().getView(2, null, rows)).getChildAt(2).performClick();
		// The row's third child opens its more options; delete gives the toast, 19 remain, and the
		// marker that was drawn leaves the map.
		click(markers, R.id.marker_delete);
		waitFor(() -> "标记删除成功".equals(lastToast()));
		assertEquals(19, list(a, "/v2/markers/query?circle_id=" + cid).size());
		assertFalse(onMap(amap(map(main)), shown));
	}

	// ---- the treasure box

	/** The box the server serves lands on the map; a tap opens its page, removes it and opens it on the server. */
	@Test
	public void theTreasureBoxOpensItsPageOnce() {
		Account a = register("阿甲");
		circle("我家", a);
		MainActivity main = enter(a);
		CircleMapFragment map = map(main);
		// 5 s of test time let the map screen fetch the box; boxMarker is then drawn.
		later(5000);
		waitFor(() -> field(map, "boxMarker") != null);
		Marker box = field(map, "boxMarker");
		assertTrue(onMap(amap(map), box));
		// Tapping the box opens WebViewActivity with the box URL and the title 宝箱, and the box
		// leaves the map.
		amap(map).performMarkerClick(box);
		WebViewActivity page = follow(main, WebViewActivity.class);
		assertFalse(onMap(amap(map), box));
		String url = shadowOf((WebView) page.findViewById(R.id.wv_page)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://www.circle.example/box/"));
		assertEquals("宝箱", page.getTitle().toString());
		long boxId = (Long) page.getIntent().getSerializableExtra("boxid");
		// The box counts as opened once 30 draws from /v3/box/random never return its id; a draw
		// that returns it fails this round and the check runs again.
		waitFor(() -> {
			for (int i = 0; i < 30; i++) {
				JsonElement next = api("GET", "/v3/box/random", a.token, null).get("data");
				if (!next.isJsonNull() && next.getAsJsonObject().get("id").getAsLong() == boxId) {
					return false;
				}
			}
			return true;
		});
	}

	// ---- check lists

	/** An item placed on the map with a colour level; it shows on the other member's map. */
	@Test
	public void aCheckListItemWithPlaceAndColourShowsOnTheOtherMembersMap() {
		Account a = register("阿甲"), b = register("阿乙");
		long cid = circle("我家", a, b);
		MainActivity main = enter(a);
		ListActivity lists = fromSettings(main, R.id.btn_list, ListActivity.class);
		click(lists, R.id.add_list);
		AddListPosActivity add = follow(lists, AddListPosActivity.class);
		// 1 s of test time passes before the first save; saving with no name gives the toast.
		later(1000);
		menu(add, R.id.add_list_map);
		// The second colour gives level 20 on the server; the item takes ADDRESS and the map
		// centre.
		click(add, R.id.v_color2);
		menu(add, R.id.add_list_map);
		assertEquals("请输出便签的名称", lastToast());
		type(add, R.id.list_name, "买牛奶");
		menu(add, R.id.add_list_map);
		waitFor(() -> list(a, "/v2/schedule/circle/" + cid + "/unhandled").size() == 1);
		JsonObject item = list(a, "/v2/schedule/circle/" + cid + "/unhandled").get(0).getAsJsonObject();
		assertEquals("买牛奶", item.get("content").getAsString());
		assertEquals(20, item.get("level").getAsInt());
		assertEquals(ADDRESS, item.get("address").getAsString());
		assertEquals(LAT, item.get("latitude").getAsDouble(), 1e-4);
		follow(add, MainActivity.class);
		long id = item.get("id").getAsLong();
		// a's own map already holds the item in checkListMarkers; b's map must draw it too.
		assertTrue(onMap(amap(map(main)), kept(map(main), "checkListMarkers", id)));
		waitOnMap(otherMembersMap(b), "checkListMarkers", id);
	}

	/** A tap completes an item (its map marker goes), a tap on a completed one restores it; completed ones come a page at a time. */
	@Test
	public void checkListItemsAreCompletedRestoredAndPaged() {
		Account a = register("阿甲");
		long cid = circle("我家", a);
		for (int i = 1; i <= 21; i++) {
			// 21 items are made and set to status 1 to fill the completed list; one more item
			// stays open and gets a map marker.
			data(api("PUT", "/v2/schedule/" + item(a, cid, "旧事" + i), a.token, "{\"status\":1}"));
		}
		long open = item(a, cid, "买牛奶");
		MainActivity main = enter(a);
		CircleMapFragment map = map(main);
		waitOnMap(map, "checkListMarkers", open);
		Marker onTheMap = kept(map, "checkListMarkers", open);
		ListActivity lists = fromSettings(main, R.id.btn_list, ListActivity.class);
		ListView added = lists.findViewById(R.id.lv_added_list), completed = lists.findViewById(R.id.lv_deteled_list);
		waitFor(() -> completed.getAdapter() != null && added.getAdapter() != null);
		// Completed items come 20 at a time; pulling up shows 21.
		assertEquals(20, completed.getAdapter().getCount());
		((PullToRefreshBase<?>) lists.findViewById(R.id.pulltorefresh_scrollview)).pullUp();
		waitFor(() -> completed.getAdapter().getCount() == 21);

		// A tap on the open item completes it: 22 completed, none unhandled on the server, and its
		// map marker gone.
		clickRow(added, 0);
		waitFor(() -> completed.getAdapter().getCount() == 22);
		assertEquals(0, list(a, "/v2/schedule/circle/" + cid + "/unhandled").size());
		assertFalse(onMap(amap(map), onTheMap));

		// A tap on the first completed item restores it: the open list shows again with 1 row, and
		// 21 stay completed.
		clickRow(completed, 0);
		waitFor(() -> added.getVisibility() == View.VISIBLE && added.getAdapter().getCount() == 1);
		assertEquals(21, completed.getAdapter().getCount());
		assertEquals(1, list(a, "/v2/schedule/circle/" + cid + "/unhandled").size());
	}

	// ---- check in

	/** The check-in screen (from the map's arc menu) sends the labelled check-in to every circle chosen. */
	@Test
	public void aCheckInReachesTheChosenCircles() {
		Account a = register("阿甲"), b = register("阿乙"), c = register("阿丙");
		// Both circles are named 我家. The app picks the current one, so other is whichever it did
		// not pick.
		long home = circle("我家", a, b), work = circle("我家", a, c);
		MainActivity main = enter(a);
		long current = Data.getCurrentCircleId(), other = current == home ? work : home;
		click(main, R.id.control_layout);
		((com.capricorn.ArcMenu) main.findViewById(R.id.button7)).mArcLayout.getChildAt(0).performClick();
		// The arc menu's first child opens the check-in screen after 1 s of test time.
		later(1000);
		CheckInActivity checkIn = follow(main, CheckInActivity.class);
		// The typed #吃饭 reaches members as the content 吃饭.
		type(checkIn, R.id.chipsMultiAutoCompleteTextview1, "#吃饭");
		click(checkIn, R.id.relativeLayout1);
		ListView circles = (ListView) latestPopup().getContentView();
		// The other circle's row depends on the order of Data.getCircles(). Choosing it makes the
		// label read allCircle, so the check-in goes to both circles and b and c each get it, with
		// type 3.
		int row = Data.getCircles().get(0).getId() == other ? 0 : 1;
		clickRow(circles, row);
		assertEquals(checkIn.getString(R.string.allCircle), text(checkIn, R.id.textView2));
		menu(checkIn, R.id.action_settings);
		waitFor(checkIn::isFinishing);
		for (Account member : new Account[]{b, c}) {
			JsonObject news = latestNews(member).get(0).getAsJsonObject();
			assertEquals("吃饭", news.get("content").getAsString());
			assertEquals(3, news.get("type").getAsInt());
		}
	}

	/** The map's check-in dialog: a plain check-in here, or one with a text at another point. */
	@Test
	public void theCheckInDialogChecksInHereOrElsewhere() {
		Account a = register("阿甲"), b = register("阿乙");
		circle("我家", a, b);
		MainActivity main = enter(a);
		tap(map(main), R.id.btn_checkin);
		// Item 0 of the dialog checks in here, as 签到 with type 4. Item 2 opens
		// AddOtherCheckinActivity, whose text becomes the second news, newest first.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> latestNews(b).size() == 1);
		assertEquals("签到", latestNews(b).get(0).getAsJsonObject().get("content").getAsString());
		assertEquals(4, latestNews(b).get(0).getAsJsonObject().get("type").getAsInt());

		tap(map(main), R.id.btn_checkin);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		AddOtherCheckinActivity elsewhere = follow(main, AddOtherCheckinActivity.class);
		later(1000);
		click(elsewhere, R.id.img_set_text);
		type(elsewhere, R.id.checkin_text, "在外婆家");
		menu(elsewhere, R.id.action_settings_save);
		waitFor(() -> latestNews(b).size() == 2);
		assertEquals("在外婆家", latestNews(b).get(0).getAsJsonObject().get("content").getAsString());
		waitFor(elsewhere::isFinishing);
	}

	// ---- ask for help

	private static AskHelpActivity helpScreen(MainActivity main) {
		tapPastGuide(main, R.id.btn_help);
		return follow(main, AskHelpActivity.class);
	}

	/** After the 10 s countdown the help news reaches the circle; the dial buttons open the dialer. */
	@Test
	public void aHelpRequestIsSentAfterTheCountdown() {
		Account a = register("阿甲"), b = register("阿乙");
		circle("我家", a, b);
		MainActivity main = enter(a);
		// Animations are turned off before the help screen opens.
		animationsOff();
		AskHelpActivity help = helpScreen(main);
		// The countdown starts at 10. At 5.5 s it shows 5 and nothing is sent; by 10.5 s the help
		// news arrives, with type 5.
		assertEquals("10", text(help, R.id.textView_circle));
		later(5500);
		assertEquals("5", text(help, R.id.textView_circle));
		assertEquals(0, latestNews(b).size());
		later(5000);
		waitFor(() -> latestNews(b).size() == 1);
		JsonObject news = latestNews(b).get(0).getAsJsonObject();
		assertEquals("请求帮助", news.get("content").getAsString());
		assertEquals(5, news.get("type").getAsInt());
		String[] numbers = {"110", "120", "119"};
		int[] buttons = {R.id.call_110, R.id.call_120, R.id.call_119};
		// Each call button starts ACTION_DIAL with its own number.
		for (int i = 0; i < 3; i++) {
			click(help, buttons[i]);
			Intent dial = shadowOf(help).getNextStartedActivity();
			assertEquals(Intent.ACTION_DIAL, dial.getAction());
			assertEquals("tel:" + numbers[i], dial.getData().toString());
		}
	}

	/** Away from the screen the countdown holds; back on it, the countdown goes on and sends. */
	@Test
	public void theHelpCountdownHoldsWhileTheScreenIsAway() {
		Account a = register("阿甲"), b = register("阿乙");
		circle("我家", a, b);
		MainActivity main = enter(a);
		animationsOff();
		tapPastGuide(main, R.id.btn_help);
		// The screen is built from the started intent so its lifecycle can be driven. Paused, its
		// state saved and stopped for 11 s, it sends nothing; restarted and resumed, it sends
		// within the next 11 s.
		ActivityController<AskHelpActivity> help = Robolectric.buildActivity(AskHelpActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		help.pause().saveInstanceState(new Bundle()).stop();
		later(11000);
		assertEquals(0, latestNews(b).size());
		help.restart().resume();
		later(11000);
		waitFor(() -> latestNews(b).size() == 1);
	}

	/** A tap on the countdown sends at once; cancel leaves without sending. */
	@Test
	public void helpIsSentAtOnceOrCancelled() {
		Account a = register("阿甲"), b = register("阿乙");
		circle("我家", a, b);
		MainActivity main = enter(a);
		animationsOff();
		AskHelpActivity help = helpScreen(main);
		// A tap on the countdown sends at once, and the screen stays open with its call buttons.
		click(help, R.id.textView_circle);
		waitFor(() -> latestNews(b).size() == 1);
		assertNotNull(help.findViewById(R.id.call_110));

		// cancel; the host then destroys the finished screen
		tap(map(main), R.id.btn_help);
		ActivityController<AskHelpActivity> again = Robolectric.buildActivity(AskHelpActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		// Cancel finishes the screen; after it is destroyed and 11 s pass, b still has just the
		// one news.
		click(again.get(), R.id.textView4);
		assertTrue(again.get().isFinishing());
		again.pause().stop().destroy();
		later(11000);
		assertEquals(1, latestNews(b).size());
	}
}
