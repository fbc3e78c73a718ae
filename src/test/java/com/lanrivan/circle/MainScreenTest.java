/*
 * Robolectric tests of the first screens: the launcher activity the manifest names, and the main
 * map for a circle of three whose positions were posted straight to the test server. Both tests
 * check results through views and started intents.
 */
package com.lanrivan.circle;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.lanrivan.circle.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.lanrivan.circle.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() {
		reset();
	}

	/** The start: the launcher the manifest names offers to log in or to register. */
	@Test
	public void theFirstScreenOffersLoginAndRegister() throws Exception {
		// The launcher class comes from the package manager and is loaded by name, so the test
		// follows whatever the manifest declares.
		Intent launch = App.applicationContext.getPackageManager().getLaunchIntentForPackage(App.applicationContext.getPackageName());
		Activity first = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		assertEquals("登录", text(first, R.id.btn_login));
		assertEquals("注册", text(first, R.id.btn_register));
	}

	/** A circle of three: each member at the server's location on the map; a member's panel calls them. */
	@Test
	public void theMapShowsEachMemberAndAMembersPanelCallsThem() {
		Account a = register("阿明"), b = register("小红"), c = register("小刚");
		circle("我家", a, b, c);
		double[][] at = {{31.2304, 121.4737}, {31.2400, 121.4900}, {31.2200, 121.4600}};
		Account[] all = {a, b, c};
		// Each of the three accounts posts its own fix through the API, so no service needs to
		// run.
		for (int i = 0; i < 3; i++) {
			data(api("POST", "/v2/location", all[i].token, "{\"latitude\":" + at[i][0] + ",\"longitude\":" + at[i][1] + ",\"address\":\"上海\"}"));
		}
		Activity main = login(a);
		assertTrue(main instanceof MainActivity);
		assertEquals("我家", main.getTitle().toString());
		MapView map = (MapView) main.findViewById(R.id.map);
		// Each position needs a marker within 1e-6 degrees; the test waits for each in turn, and
		// markers may appear in any order.
		for (double[] p : at) {
			waitFor(() -> {
				for (Marker m : map.getMap().getMapScreenMarkers()) {
					if (Math.abs(m.getPosition().latitude - p[0]) < 1e-6 && Math.abs(m.getPosition().longitude - p[1]) < 1e-6) {
						return true;
					}
				}
				return false;
			});
		}

		tapMember(main, b.id);
		assertEquals("小红", text(main, R.id.member_name));
		// The phone button asks first; only after the positive button does a dial intent start,
		// with tel: and b's phone number.
		click(main, R.id.btn_top_member_tel);
		press(DialogInterface.BUTTON_POSITIVE);
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + b.phone, dial.getDataString());
	}
}
