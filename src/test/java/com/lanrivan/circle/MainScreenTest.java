package com.lanrivan.circle;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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

	@Test
	public void tappingAMemberShowsTheirPanelAndCallsThem() {
		Account a = register("阿明"), b = register("小红");
		circle("我家", a, b);
		Activity main = login(a);
		tapMember(main, b.id);
		assertEquals("小红", text(main, R.id.member_name));
		click(main, R.id.btn_top_member_tel);
		press(DialogInterface.BUTTON_POSITIVE);
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + b.phone, dial.getDataString());
	}
}
