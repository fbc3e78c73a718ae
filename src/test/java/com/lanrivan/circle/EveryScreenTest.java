/*
 * Starts every activity registered in the app's manifest under Robolectric, one by one, each with
 * the intent its callers build, and gathers failures instead of stopping at the first. The test
 * first builds real data through the API helpers: two accounts in one circle, a position, a
 * marker, a place, an album, a check-in and a login result. It then logs in, and the starters run
 * from that main screen. A map from activity class to intent supplier holds the callers' intents,
 * and every other class gets a plain explicit intent. The compiled Activity classes are also
 * compared with the manifest, and all problems end up in one assertion.
 */
package com.lanrivan.circle;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.lanrivan.circle.activity.*;
import com.lanrivan.circle.api2.AuthResult;
import com.lanrivan.circle.bean.Behavior;
import com.lanrivan.circle.bean.Marker;
import com.lanrivan.circle.bean.PhotoAlbum;
import com.lanrivan.circle.bean.Place;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.fragment.IntimacyCircleFragment;
import com.lanrivan.circle.util.IMUtil;
import com.lanrivan.circle.util.IntentOperationUtil;
import com.lanrivan.circle.util.JsonUtil;
import com.lanrivan.circle.util.UserOperationUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static com.lanrivan.circle.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Every activity of the manifest, started directly as the host would, with the extras its callers pass. */
@RunWith(RobolectricTestRunner.class)
public class EveryScreenTest {

	/**
	 * JSON tail holding a position, an address and the closing brace. Its leading comma lets it
	 * follow other fields directly, and swapping that first comma for "{" turns it into a whole
	 * object.
	 */
	private static final String AT = ",\"latitude\":31.2304,\"longitude\":121.4737,\"address\":\"上海市人民广场\"}";

	@Before
	public void setUp() {
		// Each test registers its own accounts and circles, so the support state is reset before
		// it.
		reset();
	}

	@Test
	public void everyRegisteredScreenOpensWithWhatItsCallersPass() throws Exception {
		Account a = register("阿明"), b = register("小红");
		long cid = circle("我家", a, b);
		// replaceFirst changes only the leading comma, so the body becomes
		// {"latitude":…,"longitude":…,"address":…} and gives b a reported position.
		data(api("POST", "/v2/location", b.token, AT.replaceFirst(",", "{")));
		// bean parses the answer's data into the bean type; this marker instance later goes to the
		// marker detail starter.
		Marker marker = bean(api("POST", "/v2/markers", a.token, "{\"circle_id\":" + cid + ",\"type\":\"marker_3\",\"text\":\"钥匙在门垫下\"" + AT), Marker.class);
		Place place = bean(api("POST", "/v2/place", a.token, "{\"circle_id\":" + cid + ",\"name\":\"家\",\"radius\":300,\"scale_zoom\":16" + AT), Place.class);
		PhotoAlbum album = bean(api("POST", "/v2/photoAlbum", a.token, "{\"circle_id\":" + cid + ",\"name\":\"旅行\"}"), PhotoAlbum.class);
		// The check-in by b supplies the feed row and the BEHAVIORID and address extras for the
		// detail and reply screens.
		Behavior news = bean(api("POST", "/v2/news", b.token, "{\"circles\":[" + cid + "],\"type\":4,\"content\":\"到了\"" + AT), Behavior.class);
		// Sent without a token; the openid is built from a's phone, and the result feeds the phone
		// verification starter.
		AuthResult wx = bean(api("POST", "/v3/auth/loginByWX2", null, "{\"openid\":\"o" + a.phone + "\",\"nickname\":\"微信用户\",\"sex\":1}"), AuthResult.class);
		String newPhone = newPhone();
		// One code is for a number not yet registered (for the profile completion screen), the
		// other for a's number (for the password screen).
		String registerCode = validCode(newPhone, true), resetCode = validCode(a.phone, false);
		// The starters need an Activity, and what they start is recorded on this screen's shadow.
		Activity main = login(a);
		// toRow is private, so reflection gives the detail screens the same HashMap row the feed
		// fragment builds, not a hand-made one.
		Method toRow = IntimacyCircleFragment.class.getDeclaredMethod("toRow", Behavior.class);
		toRow.setAccessible(true);
		HashMap<?, ?> row = (HashMap<?, ?>) toRow.invoke(new IntimacyCircleFragment(), news);

		// what each screen's callers pass (grep the class name, its action, IntentOperationUtil); the rest get a plain intent
		Map<Class<?>, Supplier<Intent>> callers = new HashMap<>();
		// Suppliers run only inside the loop below. Each starter therefore fires just before its
		// screen is built, after the previous screen has been destroyed.
		callers.put(AlbumsActivity.class, () -> new Intent("com.lanrivan.circle.albums").putExtra("CIRCLE_ID", cid));
		callers.put(AskHelpActivity.class, () -> new Intent("com.lanrivan.circle.askHelp"));
		// The circle id travels as a String here and as a long to the albums and markers screens,
		// each as its own caller passes it.
		callers.put(CheckInActivity.class, () -> new Intent("com.lanrivan.circle.checkin").putExtra("CIRCLE_ID", String.valueOf(cid)));
		// Depends on login having set a current circle in Data.
		callers.put(ChatActivity.class, () -> startedBy(main, () -> IMUtil.openGroupChat(main, Data.getCurrentCircle())));
		callers.put(ChoosePictureActivity.class, () -> new Intent("com.lanrivan.circle.choose_picture").putExtra("isShow", true).putExtra("photoAlbum", album));
		callers.put(CircleManageActivity.class, () -> startedBy(main, () -> IntentOperationUtil.startCircleManage(main, cid)));
		callers.put(EditCircleNameActivity.class, () -> startedBy(main, () -> IntentOperationUtil.startEditCircleNameActivity(main, cid)));
		callers.put(EditPasswordAcitivity.class, () -> new Intent("com.lanrivan.circle.editpassword").putExtra("phone", a.phone).putExtra("validId", resetCode));
		callers.put(EditUserinfoDetailActivity.class, () -> {
			Bundle bundle = new Bundle();
			bundle.putInt("userinfo_status", 1);
			return startedBy(main, () -> IntentOperationUtil.startEditUserInfoDetail(main, bundle));
		});
		callers.put(ForgottenPasswordActivity.class, () -> new Intent("com.lanrivan.circle.forgottenpassword"));
		// Explicit intents already carry a component, so the loop skips the manifest resolve check
		// for them.
		callers.put(HistoryMapActivity.class, () -> new Intent(main, HistoryMapActivity.class).putExtra("member_id", b.id));
		callers.put(ImproveUserinfoActivity.class, () -> new Intent(main, ImproveUserinfoActivity.class).putExtra("validId", registerCode).putExtra("phone", newPhone));
		callers.put(IntimacyDetailActivity.class, () -> new Intent(main, IntimacyDetailActivity.class).putExtra("news", row).putExtra("position", 0));
		callers.put(InviteMemberActivity.class, () -> startedBy(main, () -> IntentOperationUtil.startInviteActivity(main, cid)));
		callers.put(LocationAlbumsActivity.class, () -> new Intent("com.lanrivan.circle.location_albums").putExtra("photoAlbum", album).putExtra("album_id", album.getId()));
		callers.put(LocationIntroActivity.class, () -> startedBy(main, () -> IntentOperationUtil.startLocationIntro(main, Data.getCurrentCircle().getMember(b.id))));
		callers.put(MarkerDetailActivity.class, () -> startedBy(main, () -> IntentOperationUtil.startMarkerDetailActivity(main, marker)));
		callers.put(MarkersActivity.class, () -> new Intent("com.lanrivan.circle.markers").putExtra("CIRCLE_ID", cid));
		callers.put(MemberManageActivity.class, () -> startedBy(main, () -> IntentOperationUtil.startMemberManageActivity(main, cid)));
		// Type 1 plus b's id and coordinates, with FLAG_ACTIVITY_CLEAR_TOP as the caller adds it.
		callers.put(NaviActivity.class, () -> new Intent(main, NaviActivity.class).putExtra("type", 1).putExtra("id", b.id)
				.putExtra("latitude", 31.2304).putExtra("longitude", 121.4737).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		callers.put(NoticeDetailActivity.class, () -> startedBy(main, () -> IntentOperationUtil.startNoticeDetailActivity(main, cid)));
		callers.put(PhoneVerificationActivity.class, () -> startedBy(main, () -> IntentOperationUtil.gotoPhoneVerification(main, wx)));
		// A single photo id 1, shown at index 0 of a one-element list.
		callers.put(PictureActivity.class, () -> new Intent("com.lanrivan.circle.picture").putExtra("image", 1L).putExtra("index", 0)
				.putExtra("isShow", true).putExtra("photoList", new ArrayList<>(Arrays.asList(1L))));
		callers.put(PlaceActivity.class, () -> startedBy(main, () -> IntentOperationUtil.startPlace(main)));
		callers.put(PlaceCreateActivity.class, () -> new Intent(main, PlaceCreateActivity.class).putExtra("CIRCLE_ID", cid));
		callers.put(PlaceEditActivity.class, () -> new Intent(main, PlaceEditActivity.class).putExtra("place", place));
		callers.put(RegisterActivity.class, () -> new Intent("com.lanrivan.circle.register"));
		// TARGETID -1 is passed as the caller passes it, alongside the same feed row used by the
		// detail screen.
		callers.put(ReplyCommentActivity.class, () -> new Intent("com.lanrivan.circle.ReplyComment").putExtra("BEHAVIORID", news.getId())
				.putExtra("behavior", row).putExtra("address", news.getAddress()).putExtra("TARGETID", -1));
		callers.put(SharingSettingActivity.class, () -> startedBy(main, () -> IntentOperationUtil.startSharingSettingActivity(main, "位置设置")));
		callers.put(TimelineActivity.class, () -> new Intent("com.lanrivan.circle.timeline"));
		callers.put(WebViewActivity.class, () -> startedBy(main, () -> IntentOperationUtil.startProblemActivity(main)));
		callers.put(ZoneActivity.class, () -> startedBy(main, () -> UserOperationUtil.openFriendHome(b.id, main)));

		PackageManager pm = main.getPackageManager();
		// The registered screens come from the installed package info, so only manifest entries
		// are opened.
		ActivityInfo[] registered = pm.getPackageInfo(main.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		List<String> failures = new ArrayList<>();
		// Compiled classes minus registered names leaves the screens missing from the manifest;
		// this is recorded as a failure but the loop still runs.
		Set<String> unregistered = activitiesOfTheSources();
		unregistered.removeAll(Arrays.stream(registered).map(info -> info.name).collect(Collectors.toSet()));
		if (!unregistered.isEmpty()) {
			failures.add("not in the manifest: " + unregistered);
		}
		for (ActivityInfo info : registered) {
			try {
				// A manifest entry that is not an Activity throws here, and the catch records it
				// as a failure.
				Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
				Intent intent = callers.containsKey(cls) ? callers.get(cls).get() : new Intent(main, cls);
				// startedBy returns null when the starter started nothing; this turns that into a
				// failure for the screen.
				assertNotNull("no caller's intent", intent);
				// Implicit intents must resolve through the manifest's filters to this very
				// activity. The component is then set so buildActivity launches exactly this
				// class.
				if (intent.getComponent() == null) {
					ResolveInfo answer = pm.resolveActivity(intent, 0);
					assertEquals("answers " + intent.getAction(), info.name, answer == null ? null : answer.activityInfo.name);
					intent.setClassName(info.packageName, info.name);
				}
				// setup drives the activity through create, start and resume, so a crash anywhere
				// in its start-up lands in the catch.
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
				settle(300);
				Activity screen = controller.get();
				if (cls == SelectLgnRgsActivity.class) {
					// the launcher, opened by a logged-in user, refreshes the data and hands over to the main screen
					assertTrue("does not finish", screen.isFinishing());
				} else {
					assertFalse("finishes", screen.isFinishing());
					// A content root with children shows the screen set a layout.
					assertTrue("no content view", ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount() > 0);
				}
				// Full teardown so the next screen starts without this one still alive.
				controller.pause().stop().destroy();
				settle(300);
			} catch (Throwable e) {
				// Message is the simple class name, the exception and the nearest app frame, e.g.
				// "MarkersActivity: java.lang.NullPointerException at …".
				failures.add(info.name.substring(info.name.lastIndexOf('.') + 1) + ": " + e + where(e));
			}
		}
		// The message counts the failures and lists one per line.
		assertTrue(failures.size() + " screens failed:\n" + String.join("\n", failures), failures.isEmpty());
	}

	/** The app's compiled Activity classes, but BaseActivity (the screens' base, no screen of its own). */
	private static Set<String> activitiesOfTheSources() throws Exception {
		// The root is the directory that holds App.class, taken from its resource URI; this
		// assumes the classes sit in a directory, not inside a jar.
		Path root = Paths.get(App.class.getResource("App.class").toURI()).getParent();
		Set<String> names = new TreeSet<>();
		try (Stream<Path> files = Files.walk(root)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				// A path such as activity/MainActivity.class becomes
				// com.lanrivan.circle.activity.MainActivity. Directories also get a name, but the
				// .class check below drops them.
				String name = "com.lanrivan.circle." + root.relativize(f).toString().replace(File.separatorChar, '.').replaceFirst("\\.class$", "");
				// A "$" marks nested and anonymous classes, which are skipped.
				if (f.toString().endsWith(".class") && !name.contains("$")) {
					// Loaded without initialization, so no static initializer runs just for the
					// type check.
					Class<?> c = Class.forName(name, false, App.class.getClassLoader());
					if (Activity.class.isAssignableFrom(c) && c != BaseActivity.class) {
						names.add(name);
					}
				}
			}
		}
		// A TreeSet keeps the names sorted, so the failure message lists them in a stable order.
		return names;
	}

	private static <T> T bean(JsonObject answer, Class<T> type) {
		// Parses what data() yields from the API answer into the given type.
		return JsonUtil.fromJson(data(answer), type);
	}

	/** The intent the app's own starter sends from the given screen. */
	private static Intent startedBy(Activity from, Runnable starter) {
		// Clears earlier starts so the next call returns this starter's first intent, or null if
		// it started none.
		shadowOf(from).clearNextStartedActivities();
		starter.run();
		return shadowOf(from).getNextStartedActivity();
	}

	/** The app's own frame nearest to the fault. */
	private static String where(Throwable e) {
		// Walks the cause chain so a wrapped exception still points at the app code underneath.
		for (Throwable t = e; t != null; t = t.getCause()) {
			for (StackTraceElement f : t.getStackTrace()) {
				// The prefix test also excludes the test's own lambdas and nested classes.
				if (f.getClassName().startsWith("com.lanrivan.circle.") && !f.getClassName().startsWith("com.lanrivan.circle.EveryScreenTest")) {
					return " at " + f;
				}
			}
		}
		// Empty when no frame in the chain belongs to the app.
		return "";
	}
}
