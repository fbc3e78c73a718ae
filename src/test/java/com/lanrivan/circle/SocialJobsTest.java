/*
 * Robolectric tests that drive the app's social screens against the backend reached through the
 * TestSupport helpers. These screens are the circle feed, the discover timeline, a member's home,
 * the photo albums, feedback, the where-to-go page and recommended apps. Each test registers
 * accounts and builds a circle, seeds news or locations through direct API calls, logs in, and
 * then clicks through views, popups and dialogs. It checks both what the screen shows and what the
 * backend then returns. Because loading is asynchronous, each check after an action polls with
 * waitFor rather than asserting at once.
 */
package com.lanrivan.circle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.capricorn.ArcMenu;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshExtendListView;
import com.handmark.pulltorefresh.library.PullToRefreshImageListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshYScrollListView;
import com.lanrivan.circle.TestSupport.Account;
import com.lanrivan.circle.activity.AlbumsActivity;
import com.lanrivan.circle.activity.ChoosePictureActivity;
import com.lanrivan.circle.activity.DiscoverActivity;
import com.lanrivan.circle.activity.FeedbackActivity;
import com.lanrivan.circle.activity.IntimacyDetailActivity;
import com.lanrivan.circle.activity.LocationAlbumsActivity;
import com.lanrivan.circle.activity.MainActivity;
import com.lanrivan.circle.activity.PictureActivity;
import com.lanrivan.circle.activity.RecommendActivity;
import com.lanrivan.circle.activity.ReplyCommentActivity;
import com.lanrivan.circle.activity.WebViewActivity;
import com.lanrivan.circle.activity.WheregoingActivity;
import com.lanrivan.circle.activity.ZoneActivity;
import com.lanrivan.circle.util.UserOperationUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.lanrivan.circle.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

	@Before
	public void setUp() {
		// Runs before every test, so each test begins from the state reset() leaves rather than
		// from the previous test's accounts and circles.
		reset();
	}

	/** A check-in with a text, posted from a member's phone; its id. */
	private static long post(Account a, long circleId, String content) {
		// Posts type 3 with a fixed address and returns the id from the response data. The content
		// is pasted into the JSON text as is, so it must hold no double quote or backslash.
		return data(api("POST", "/v2/news", a.token, "{\"circles\":[" + circleId + "],\"type\":3,\"content\":\""
				+ content + "\",\"address\":\"西湖\"}")).get("id").getAsLong();
	}

	/** Opens the circle's feed tab of the main screen. */
	private static View feed(MainActivity main) {
		// The fragment's view is read only after the tab click that shows it.
		click(main, R.id.button2);
		return main.getCircleFragment().getIntimacyCircleFragment().getView();
	}

	private static ListView feedList(View feed) {
		// Unwraps the pull-to-refresh widget to reach the inner ListView whose adapter rows the
		// tests read and click.
		return ((PullToRefreshListView) feed.findViewById(R.id.notice_list)).getRefreshableView();
	}

	@Test
	public void feedShowsTheCircleNewsAndLikesAndCommentsReachTheBackend() {
		Account a = register("阿爸"), b = register("阿妈");
		long circleId = circle("一家人", a, b);
		long news = post(a, circleId, "今天去爬山");

		MainActivity main = (MainActivity) login(b);
		ListView list = feedList(feed(main));
		waitFor(() -> rows(list).contains("今天去爬山"));
		assertTrue(rows(list), rows(list).contains("阿爸"));

		// In this feed the single news sits at adapter position 1, while the timeline below puts
		// its first news at position 0.
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.rb_mark).performClick();
		// The mark button opens a popup of attitudes; btn_love is the one the backend then records
		// as attitude 5.
		latestPopup().getContentView().findViewById(R.id.btn_love).performClick();
		waitFor(() -> list(a, "/v2/attitude/news/" + news).size() == 1);
		assertEquals(5, list(a, "/v2/attitude/news/" + news).get(0).getAsJsonObject().get("attitude").getAsInt());

		// A long press on the news row opens the reply screen, found as the next started activity.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 0);
		ReplyCommentActivity reply = follow(main, ReplyCommentActivity.class);
		type(reply, R.id.editText1, "注意安全");
		click(reply, R.id.button_reply);
		// The reply screen finishes after the comment is sent, so the backend is read only after
		// that.
		waitFor(reply::isFinishing);
		assertEquals(1, list(a, "/v2/comment/news/" + news).size());
	}

	@Test
	public void theAuthorSeesTheUnreadLikesAndComments() {
		Account a = register("阿爸"), b = register("阿妈");
		long circleId = circle("一家人", a, b);
		long news = post(a, circleId, "今天去爬山");
		// b reacts with attitude 4 and one comment through the API, so a has two unread items and
		// the banner reads "2条新消息".
		data(api("POST", "/v2/news/like", b.token, "{\"news_id\":" + news + ",\"attitude\":4}"));
		data(api("POST", "/v2/news/comment", b.token, "{\"news_id\":" + news + ",\"content\":\"注意安全\"}"));

		View feed = feed((MainActivity) login(a));
		TextView unread = (TextView) feed.findViewById(R.id.tv_unread);
		waitFor(() -> unread.getVisibility() == View.VISIBLE);
		assertEquals("2条新消息", unread.getText().toString());
		ListView list = feedList(feed);
		waitFor(() -> count(list) == 1);
		// The row's grid holds one entry after the single like from b.
		assertEquals(1, ((GridView) list.getAdapter().getView(1, null, list).findViewById(R.id.gridView)).getAdapter().getCount());
		// Tapping the banner lists the replies in a dialog as "name content" and hides the banner.
		// The backend's unread list for the circle is then polled until it empties.
		unread.performClick();
		String replies = rows(ShadowAlertDialog.getLatestAlertDialog().getListView());
		assertTrue(replies, replies.contains("阿妈 注意安全"));
		assertEquals(View.GONE, unread.getVisibility());
		waitFor(() -> list(a, "/v2/comment/unread/circle/" + circleId).size() == 0);
	}

	@Test
	public void aPhotoPickedFromTheGalleryIsPostedAndShowsInTheFeed() throws Exception {
		Account a = register("阿爸");
		long circleId = circle("一家人", a);
		MainActivity main = (MainActivity) login(a);
		ListView list = feedList(feed(main));
		// Opens the arc menu, takes its second child and then the popup's second child. That pair
		// leads to a gallery pick, as the ACTION_PICK check below shows. later(200) lets 200 ms
		// pass before the popup is read.
		click(main, R.id.control_layout);
		((ArcMenu) main.findViewById(R.id.button7)).mArcLayout.getChildAt(1).performClick();
		later(200);
		((ViewGroup) latestPopup().getContentView()).getChildAt(1).performClick();
		idle();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File jpg = photo(new File(main.getCacheDir(), "picked.jpg"), 64, 48);
		// Answers the pick with a 64 by 48 JPEG from the cache dir. The posted news is expected to
		// be type 2 with one picture, and its row shows img_bg.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));

		waitFor(() -> count(list) == 1);
		JsonObject news = list(a, "/v2/news/circle/" + circleId + "/history/0").get(0).getAsJsonObject();
		assertEquals(2, news.get("type").getAsInt());
		assertEquals(1, news.getAsJsonArray("pictures").size());
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.img_bg).getVisibility());
	}

	@Test
	public void theFeedPagesBackToOlderNews() {
		Account a = register("阿爸"), b = register("阿妈");
		long circleId = circle("一家人", a, b);
		// Twenty-one posts exceed the first page of 20, so the oldest, "第1条", shows up only after
		// pullUp loads the next page.
		for (int i = 1; i <= 21; i++) {
			post(a, circleId, "第" + i + "条");
		}
		View feed = feed((MainActivity) login(b));
		ListView list = feedList(feed);
		waitFor(() -> count(list) == 20);
		assertFalse(rows(list).contains("第1条"));
		((PullToRefreshListView) feed.findViewById(R.id.notice_list)).pullUp();
		waitFor(() -> count(list) == 21);
		assertTrue(rows(list).contains("第1条"));
	}

	@Test
	public void aLikeGivenInTheDetailShowsInTheFeed() {
		Account a = register("阿爸"), b = register("阿妈");
		long news = post(a, circle("一家人", a, b), "今天去爬山");
		MainActivity main = (MainActivity) login(b);
		ListView list = feedList(feed(main));
		waitFor(() -> count(list) == 1);
		// A click on the row opens the detail screen, whose name field shows the author.
		list.performItemClick(null, 1, 0);
		IntimacyDetailActivity detail = follow(main, IntimacyDetailActivity.class);
		assertEquals("阿爸", text(detail, R.id.tv_name));
		detail.findViewById(R.id.rb_mark).performClick();
		latestPopup().getContentView().findViewById(R.id.btn_smile).performClick();
		// The feed row's mark icon turns into the heart drawable without any reload, showing that
		// the like given in the detail reaches the feed list. The backend records it as attitude
		// 4.
		waitFor(() -> shadowOf(((ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.rb_mark)).getDrawable())
				.getCreatedFromResId() == R.drawable.ic_notice_heart_s);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(1, ((GridView) row.findViewById(R.id.gridView)).getAdapter().getCount());
		assertEquals(4, list(a, "/v2/attitude/news/" + news).get(0).getAsJsonObject().get("attitude").getAsInt());
	}

	@Test
	public void newsPushedWhileOnTheMapShowsTheRedPointAndTheFeedReloads() {
		Account a = register("阿爸"), b = register("阿妈");
		long circleId = circle("一家人", a, b);
		post(a, circleId, "今天去爬山");
		MainActivity main = (MainActivity) login(b);
		ListView list = feedList(feed(main));
		waitFor(() -> count(list) == 1);
		// Leaves the feed tab before the second post, so the pushed message arrives while the feed
		// is hidden. The red point must not already be visible.
		click(main, R.id.button1);
		post(a, circleId, "晚上吃火锅");
		View redPoint = main.findViewById(R.id.point_intimacy_red);
		assertNotEquals(View.VISIBLE, redPoint.getVisibility());
		// A push of type 3001 for this circle raises the red point and posts a notification whose
		// title is the pushed text.
		deliver("阿爸发了新动态", "type", 3001, "circle_id", circleId);
		waitFor(() -> redPoint.getVisibility() == View.VISIBLE);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("阿爸发了新动态", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

		// Going back to the feed reloads it with the new post, hides the red point, and brings the
		// backend's unread count to 0.
		click(main, R.id.button2);
		waitFor(() -> rows(list).contains("晚上吃火锅"));
		assertEquals(View.GONE, redPoint.getVisibility());
		assertEquals(0, list(b, "/v2/news/unread/count").get(0).getAsJsonObject().get("count").getAsInt());
	}

	@Test
	public void anEmptyCommentIsRefused() {
		Account a = register("阿爸");
		long news = post(a, circle("一家人", a), "今天去爬山");
		login(a);
		// Starts the reply screen directly with the news id in BEHAVIORID and -1 in TARGETID. It
		// then waits for the header "author：content", which uses a full-width colon, so the screen
		// is loaded before the empty submit.
		ReplyCommentActivity reply = start(new Intent("com.lanrivan.circle.ReplyComment").putExtra("BEHAVIORID", news)
				.putExtra("TARGETID", -1), ReplyCommentActivity.class);
		waitFor(() -> text(reply, R.id.tv_content).equals("阿爸：今天去爬山"));
		click(reply, R.id.button_reply);
		assertEquals("内容不能为空", lastToast());
		assertFalse(reply.isFinishing());
		assertEquals(0, list(a, "/v2/comment/news/" + news).size());
	}

	/** A screen of the discover menu. */
	private static <T extends Activity> T discover(Activity main, int button, Class<T> screen) {
		// Each call starts a fresh discover screen, clicks the given button, and follows whatever
		// screen of the given class it starts.
		Activity discover = start(new Intent(main, DiscoverActivity.class), DiscoverActivity.class);
		click(discover, button);
		return follow(discover, screen);
	}

	/** The timeline screen, reached from the discover menu, once its rows are there. */
	private static ListView timeline(Activity main, String shows) {
		// Returns only once the given text is in the rows, so callers can index rows right away.
		TimelineActivity timeline = discover(main, R.id.button1, TimelineActivity.class);
		ListView list = ((PullToRefreshExtendListView) timeline.findViewById(R.id.notice_list)).getRefreshableView();
		waitFor(() -> rows(list).contains(shows));
		return list;
	}

	@Test
	public void theTimelineTakesAttitudesAndComments() {
		Account a = register("阿爸"), b = register("阿妈");
		long news = post(a, circle("一家人", a, b), "今天去爬山");
		ListView list = timeline(login(b), "今天去爬山");

		// On the timeline, comment_button opens a popup; ic_emotion_like records attitude 4, and
		// comment_comment opens the reply screen.
		list.getAdapter().getView(0, null, list).findViewById(R.id.comment_button).performClick();
		latestPopup().getContentView().findViewById(R.id.ic_emotion_like).performClick();
		waitFor(() -> list(a, "/v2/attitude/news/" + news).size() == 1);
		assertEquals(4, list(a, "/v2/attitude/news/" + news).get(0).getAsJsonObject().get("attitude").getAsInt());

		list.getAdapter().getView(0, null, list).findViewById(R.id.comment_button).performClick();
		latestPopup().getContentView().findViewById(R.id.comment_comment).performClick();
		ReplyCommentActivity reply = follow((Activity) list.getContext(), ReplyCommentActivity.class);
		type(reply, R.id.editText1, "注意安全");
		click(reply, R.id.button_reply);
		// The timeline shows a comment as "name: content", with an ASCII colon and a space, unlike
		// the feed's dialog.
		waitFor(() -> rows(list).contains("阿妈: 注意安全"));
		assertEquals(1, list(a, "/v2/comment/news/" + news).size());
	}

	@Test
	public void onlyTheAuthorDeletesNews() {
		Account a = register("阿爸"), b = register("阿妈");
		long circleId = circle("一家人", a, b);
		post(a, circleId, "今天去爬山");
		long mine = post(b, circleId, "我在家");
		ListView list = timeline(login(b), "今天去爬山");

		// Rows run newest first: row 1 is a's older news and row 0 is b's own. Deleting a's news
		// only gives the toast; deleting b's own removes the row, and the backend then answers the
		// news id with status_code 4004.
		list.getAdapter().getView(1, null, list).findViewById(R.id.comment_button).performClick();
		latestPopup().getContentView().findViewById(R.id.ic_delete_f).performClick();
		waitFor(() -> "只能删除自己的动态".equals(lastToast()));
		list.getAdapter().getView(0, null, list).findViewById(R.id.comment_button).performClick();
		latestPopup().getContentView().findViewById(R.id.ic_delete_f).performClick();
		waitFor(() -> !rows(list).contains("我在家"));
		assertTrue(rows(list).contains("今天去爬山"));
		assertEquals("4004", api("GET", "/v2/news/" + mine, b.token, null).get("status_code").getAsString());
	}

	/** A member's home, opened from their avatar on the timeline, once its first page is there. */
	private static ZoneActivity home(Activity main, String shows) {
		ListView timeline = timeline(main, shows);
		// The avatar in the first timeline row opens that author's home. later(1000) lets a second
		// pass before its list is polled.
		timeline.getAdapter().getView(0, null, timeline).findViewById(R.id.mixed_feed_author_photo_overlay).performClick();
		ZoneActivity zone = follow((Activity) timeline.getContext(), ZoneActivity.class);
		later(1000);
		waitFor(() -> rows(homeList(zone)).contains(shows));
		return zone;
	}

	private static ListView homeList(Activity zone) {
		return ((PullToRefreshImageListView) zone.findViewById(R.id.notice_list)).getRefreshableView();
	}

	private static void overflow(ZoneActivity zone, int item) {
		// Opens the home's overflow popup and asserts that the chosen item is visible before
		// clicking it, so a hidden option fails here rather than being clicked silently.
		menu(zone, R.id.overflow_btn);
		View popup = latestPopup().getContentView();
		assertEquals(View.VISIBLE, popup.findViewById(item).getVisibility());
		popup.findViewById(item).performClick();
		idle();
	}

	@Test
	public void aMembersHomeShowsTheirLatestAndOlderNewsAndTakesAnAlias() {
		Account a = register("阿爸"), b = register("阿妈");
		long circleId = circle("一家人", a, b);
		// Both home tests post a location for the member whose home is opened before visiting it.
		data(api("POST", "/v2/location", a.token, "{\"latitude\":30.25,\"longitude\":120.16,\"address\":\"西湖\"}"));
		for (int i = 1; i <= 21; i++) {
			post(a, circleId, "第" + i + "条");
		}
		ZoneActivity zone = home(login(b), "第21条");
		assertFalse(rows(homeList(zone)).contains("第1条"));
		((PullToRefreshImageListView) zone.findViewById(R.id.notice_list)).pullUp();
		waitFor(() -> rows(homeList(zone)).contains("第1条"));

		overflow(zone, R.id.tv_remark);
		// The alias dialog's text field is reached through the static editText on
		// UserOperationUtil. After the positive button, the home shows "备注 : 老爸" and the backend
		// stores it as alias.
		UserOperationUtil.editText.setText("老爸");
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> rows(homeList(zone)).contains("备注 : 老爸"));
		assertEquals("老爸", get(b, "/v2/user/" + a.id).get("alias").getAsString());
	}

	@Test
	public void theOwnerRemovesAMemberFromTheirHome() {
		Account a = register("阿爸"), b = register("阿妈");
		long circleId = circle("一家人", a, b);
		data(api("POST", "/v2/location", b.token, "{\"latitude\":30.25,\"longitude\":120.16,\"address\":\"西湖\"}"));
		post(b, circleId, "我在家");
		ZoneActivity zone = home(login(a), "我在家");
		// The owner's kick option closes the home, shows "请出成功", and leaves the circle with one
		// member.
		overflow(zone, R.id.tv_kick);
		waitFor(zone::isFinishing);
		assertEquals("请出成功", lastToast());
		assertEquals(1, list(a, "/v2/circle/" + circleId + "/member").size());
	}

	/** The system's media store, as far as the albums read it: the camera's images (id, file, folder id and name). */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * The column order must match the row arrays built in deviceImages: id, file path, folder
		 * id, folder name.
		 */
		private static final String[] COLUMNS = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		private final List<Object[]> images = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only the external images URI is answered; any other URI gets null.
			if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
				return null;
			}
			MatrixCursor cursor = new MatrixCursor(COLUMNS);
			// Builds a new cursor on each query from the current list, so rows added after the
			// provider is set up show in later queries.
			images.forEach(cursor::addRow);
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Pictures taken with the phone's camera: n JPEG files in one folder of the media store. */
	private static void deviceImages(int n) throws Exception {
		// Registers the provider under the media store authority. It then writes n 64 by 48 JPEGs
		// into the app cache and adds rows with ids 1 to n. All rows share folder id "1" named 相机,
		// so the local albums list shows one folder; for n = 21 that row is "相机 |  21张".
		MediaStoreProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		for (int i = 0; i < n; i++) {
			File jpg = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera" + i + ".jpg"), 64, 48);
			store.images.add(new Object[] {i + 1, jpg.getPath(), "1", "相机"});
		}
	}

	@Test
	public void anAlbumIsMadeAndFilledWithAtMostTwentyDevicePhotosThatOpenFullSize() throws Exception {
		Account a = register("阿爸");
		long circleId = circle("一家人", a);
		deviceImages(21);
		Activity main = login(a);
		Activity albums = discover(main, R.id.button3, AlbumsActivity.class);
		ListView albumList = (ListView) albums.findViewById(R.id.pic_list);
		waitFor(() -> albumList.getAdapter() != null);
		// Creates an album named 旅行 through the name dialog; the new album is then read at row 1
		// of the album list.
		menu(albums, R.id.add_albums);
		UserOperationUtil.editText.setText("旅行");
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> rows(albumList).contains("旅行 | "));

		albumList.getAdapter().getView(1, null, albumList).findViewById(R.id.add_pic).performClick();
		Activity local = follow(albums, LocationAlbumsActivity.class);
		ListView folders = (ListView) local.findViewById(R.id.location_album_list);
		assertTrue(rows(folders), rows(folders).contains("相机 |  21张"));
		folders.getAdapter().getView(0, null, folders).performClick();
		ChoosePictureActivity choose = follow(local, ChoosePictureActivity.class);
		GridView grid = (GridView) choose.findViewById(R.id.grid_pic);
		// Selecting all 21 pictures trips the limit of 20, shown by the toast. The upload then
		// sends 20, which the backend's photo list for the circle's first album confirms.
		for (int i = 0; i < 21; i++) {
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.isselected).performClick();
		}
		assertEquals("一次上传照片只能为20张，请分多次上传。", lastToast());
		menu(choose, R.id.upload_picture);
		long albumId = list(a, "/v2/photoAlbum/circle/" + circleId).get(0).getAsJsonObject().get("id").getAsLong();
		waitFor(() -> list(a, "/v2/photoAlbum/" + albumId + "/photo").size() == 20);

		// A fresh albums screen shows the stored count, "20张" on the row and 20 in the total, and
		// opening the album lists all 20 photos.
		Activity again = discover(main, R.id.button3, AlbumsActivity.class);
		ListView againList = (ListView) again.findViewById(R.id.pic_list);
		waitFor(() -> rows(againList).contains("旅行 |  20张"));
		assertEquals("20", text(again, R.id.all_pic_num));
		againList.getAdapter().getView(1, null, againList).findViewById(R.id.layout_pic).performClick();
		ChoosePictureActivity shown = follow(again, ChoosePictureActivity.class);
		GridView photos = (GridView) shown.findViewById(R.id.grid_pic);
		assertEquals(20, photos.getAdapter().getCount());
		photos.getAdapter().getView(0, null, photos).findViewById(R.id.image).performClick();
		PictureActivity picture = follow(shown, PictureActivity.class);
		// The full-size screen labels the first photo "1/20" and then loads its drawable.
		assertEquals("1/20", text(picture, R.id.pic_index));
		waitFor(() -> ((ImageView) picture.findViewById(R.id.show_picture)).getDrawable() != null);
	}

	/**
	 * The text of the dialog shown after feedback is sent; its presence tells success from
	 * refusal.
	 */
	private static final String THANKS = "我们已经收到了您的反馈，\n感谢您为我们提出的宝贵意见。";

	@Test
	public void emptyFeedbackIsRefusedAndFeedbackIsThanked() {
		Account a = register("阿爸");
		circle("一家人", a);
		Activity feedback = discover(login(a), R.id.button5, FeedbackActivity.class);
		// An empty submit gives a toast that names 反馈内容 and no thanks dialog. With content and a
		// mail address, the thanks dialog appears, and confirming it clears the content field.
		menu(feedback, R.id.submit);
		waitFor(() -> lastToast() != null && lastToast().contains("反馈内容"));
		assertFalse(says(THANKS));

		type(feedback, R.id.et_feedback_content, "地图加载有点慢");
		type(feedback, R.id.et_feedback_mail, "a@example.com");
		menu(feedback, R.id.submit);
		press(THANKS, AlertDialog.BUTTON_POSITIVE);
		assertEquals("", text(feedback, R.id.et_feedback_content));
	}

	@Test
	public void whereToGoOpensTheDealsPage() {
		Account a = register("阿爸");
		circle("一家人", a);
		Activity where = discover(login(a), R.id.button4, WheregoingActivity.class);
		// The where-to-go screen at once starts a page whose URL extra names meituan. Resolving
		// that intent through the package manager checks that it lands on WebViewActivity.
		Intent page = shadowOf(where).getNextStartedActivity();
		assertTrue(page.getStringExtra("URL"), page.getStringExtra("URL").contains("meituan"));
		assertEquals(WebViewActivity.class.getName(), App.applicationContext.getPackageManager().resolveActivity(page, 0).activityInfo.name);
	}

	@Test
	public void recommendedAppsAreListedWithTheirDownloadLinks() {
		Account a = register("阿爸");
		circle("一家人", a);
		// Opened directly rather than from the discover menu. The first row's download button
		// starts an ACTION_VIEW intent with that app's link.
		Activity recommend = start(new Intent(login(a), RecommendActivity.class), RecommendActivity.class);
		ListView list = ((PullToRefreshYScrollListView) recommend.findViewById(R.id.listView)).getRefreshableView();
		waitFor(() -> rows(list).contains("家人守护"));
		list.getAdapter().getView(0, null, list).findViewById(R.id.tx_download).performClick();
		Intent download = shadowOf(recommend).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://www.circle.example/recommend/family", download.getDataString());
	}
}
