package com.lanrivan.circle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonObject;
import com.lanrivan.circle.activity.MainActivity;
import com.lanrivan.circle.bean.CircleMember;
import com.umeng.message.PushAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.lanrivan.circle.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() {
		reset();
	}

	@Test
	public void mapShowsTheOtherMemberWhereTheyAre() {
		Account a = register("阿明"), b = register("小红");
		circle("我家", a, b);
		data(api("POST", "/v2/location", b.token, "{\"latitude\":31.2304,\"longitude\":121.4737,\"address\":\"上海市人民广场\"}"));

		Activity main = login(a);
		assertTrue(main instanceof MainActivity);
		assertEquals("我家", main.getTitle().toString());
		MapView map = (MapView) main.findViewById(R.id.map);
		waitFor(() -> {
			for (Marker m : map.getMap().getMapScreenMarkers()) {
				if (Math.abs(m.getPosition().latitude - 31.2304) < 1e-6 && Math.abs(m.getPosition().longitude - 121.4737) < 1e-6) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void tappingAMemberShowsTheirPanelAndCallsThem() {
		Account a = register("阿明"), b = register("小红");
		circle("我家", a, b);
		Activity main = login(a);
		ViewGroup strip = (ViewGroup) main.findViewById(R.id.ll_member);
		waitFor(() -> avatarOf(strip, b.id) != null);

		avatarOf(strip, b.id).performClick();
		idle();
		assertEquals("小红", ((TextView) main.findViewById(R.id.member_name)).getText().toString());
		click(main, R.id.btn_top_member_tel);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + b.phone, dial.getDataString());
	}

	private static View avatarOf(ViewGroup strip, long userId) {
		for (int i = 0; i < strip.getChildCount(); i++) {
			Object tag = strip.getChildAt(i).getTag();
			if (tag instanceof CircleMember && ((CircleMember) tag).getUser().getId() == userId) {
				return strip.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void openingACheckListPushSwitchesToItsCircle() {
		Account a = register("阿明");
		data(api("POST", "/v2/circle", a.token, "{\"name\":\"我家\",\"type\":1}"));
		long other = data(api("POST", "/v2/circle", a.token, "{\"name\":\"同学\",\"type\":3}")).get("id").getAsLong();
		JsonObject item = data(api("POST", "/v2/schedule/", a.token, "{\"circle_id\":" + other
				+ ",\"content\":\"买菜\",\"level\":20,\"latitude\":30.5,\"longitude\":114.3}"));
		MainActivity main = (MainActivity) login(a);
		assertEquals("我家", main.getTitle().toString());

		JsonObject notice = new JsonObject();
		notice.addProperty("type", 9001);
		notice.addProperty("ext4", item.toString());
		JsonObject push = new JsonObject();
		push.addProperty("custom", notice.toString());
		PushAgent.getInstance(main).deliverClick(push.toString());
		idle();
		assertEquals("同学", main.getTitle().toString());
		MapView map = (MapView) main.findViewById(R.id.map);
		waitFor(() -> Math.abs(map.getMap().getCameraPosition().target.latitude - 30.5) < 1e-6);
	}
}
