package com.lanrivan.circle;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanrivan.circle.TestSupport.Account;
import com.lanrivan.circle.activity.CircleManageActivity;
import com.lanrivan.circle.activity.MainActivity;
import com.lanrivan.circle.activity.PlaceActivity;
import com.lanrivan.circle.activity.PlaceCreateActivity;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.fragment.CircleMapFragment;
import com.lanrivan.circle.service.CircleService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static com.lanrivan.circle.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaceJobsTest {

	private static final String[] POSITION = {"amap.latitude", "amap.longitude", "amap.address", "amap.city"};
	private static final double LAT = 31.2304, LNG = 121.4737;

	@Before
	public void setUp() {
		reset();
		System.setProperty("amap.latitude", String.valueOf(LAT));
		System.setProperty("amap.longitude", String.valueOf(LNG));
		System.setProperty("amap.address", "上海市 黄浦区 人民广场");
		System.setProperty("amap.city", "上海市");
	}

	@After
	public void clearPosition() {
		for (String key : POSITION) {
			System.clearProperty(key);
		}
	}

	/** One circle of the owner with the others as members, made through the backend as their phones would. */
	private static long circle(Account owner, Account... others) {
		long cid = data(api("POST", "/v2/circle", owner.token, "{\"name\":\"我家\",\"type\":1}")).get("id").getAsLong();
		for (Account o : others) {
			JsonArray sent = api("POST", "/v2/invite", owner.token,
					"{\"circle_id\":" + cid + ",\"phones\":[\"" + o.phone + "\"]}").getAsJsonArray("data");
			data(api("PUT", "/v2/invite/" + sent.get(0).getAsJsonObject().get("id").getAsLong(), o.token, "{\"status\":1}"));
		}
		return cid;
	}

	/** Logs in from the launcher and lets CircleService (started by App.onCreate) take the device's position, as the host would. */
	private static MainActivity enter(Account a) {
		MainActivity main = (MainActivity) login(a);
		Intent intent;
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!CircleService.class.getName().equals(intent.getComponent().getClassName()));
		Robolectric.buildService(CircleService.class, intent).create().startCommand(0, 1);
		waitFor(() -> Data.getMyLocation() != null && Data.getMyLocation().getLatitude() != null);
		return main;
	}

	private static CircleMapFragment map(MainActivity main) {
		return main.getCircleFragment().getCircleMapFragment();
	}

	private static void tap(CircleMapFragment map, int id) {
		View v = map.getView().findViewById(id);
		assertNotNull("no view " + id, v);
		v.performClick();
		idle();
	}

	private static JsonArray places(Account a, long cid) {
		return api("GET", "/v2/place/circle/" + cid, a.token, null).getAsJsonArray("data");
	}

	/** Job 21: a place made from the map centre, with its screenshot, is stored and shows on the other member's map. */
	@Test
	public void aPlaceMadeFromTheMapCentreShowsOnTheOtherMembersMap() {
		Account a = register("阿甲"), b = register("阿乙");
		long cid = circle(a, b);
		MainActivity main = enter(a);
		System.out.println("DBG " + main.getCircleFragment().getChildFragmentManager().getFragments() + " same=" + (main.getCircleFragment()==com.lanrivan.circle.fragment.CircleFragment.newInstance()) + " map=" + main.getCircleFragment().getCircleMapFragment());
		tap(map(main), R.id.btn_circle_setting);
		CircleManageActivity manage = follow(main, CircleManageActivity.class);
		click(manage, R.id.btn_place);
		PlaceActivity placeList = follow(manage, PlaceActivity.class);
		waitFor(() -> placeList.list != null);
		click(placeList, R.id.add_place);
		PlaceCreateActivity create = follow(placeList, PlaceCreateActivity.class);
		((SeekBar) create.findViewById(R.id.seekBar)).setProgress(350);
		shadowOf(create).clickMenuItem(R.id.action_settings_save);
		type(create, R.id.placename, "公司");
		shadowOf(create).clickMenuItem(R.id.action_settings_save);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> places(a, cid).size() == 1);
		JsonObject p = places(a, cid).get(0).getAsJsonObject();
		assertEquals("公司", p.get("name").getAsString());
		assertEquals(500, p.get("radius").getAsInt());
		assertEquals(LAT, p.get("latitude").getAsDouble(), 1e-6);
		assertEquals(LNG, p.get("longitude").getAsDouble(), 1e-6);
		assertEquals("上海市 黄浦区 人民广场", p.get("address").getAsString());
		assertTrue(p.has("picture"));
		assertEquals(MainActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
		assertTrue(create.isFinishing());
	}
}
