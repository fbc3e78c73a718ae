package com.lanrivan.circle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanrivan.circle.TestSupport.Account;
import com.lanrivan.circle.activity.AddCircleActivity;
import com.lanrivan.circle.activity.CircleManageActivity;
import com.lanrivan.circle.activity.CircleSettingVoiceActivity;
import com.lanrivan.circle.activity.EditCircleNameActivity;
import com.lanrivan.circle.activity.InviteMemberActivity;
import com.lanrivan.circle.activity.MainActivity;
import com.lanrivan.circle.activity.MemberManageActivity;
import com.lanrivan.circle.activity.NoticeDetailActivity;
import com.lanrivan.circle.activity.QRCaptureActivity;
import com.lanrivan.circle.activity.ShowNoticeActivity;
import com.lanrivan.circle.activity.UncircledActivity;
import com.lanrivan.circle.bean.CircleMember;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.datacontrol.UnreadCount;
import com.lanrivan.circle.util.IntentOperationUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static com.lanrivan.circle.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest {

	@Before
	public void setUp() {
		reset();
	}

	/** Without circles the login leads to UncircledActivity; create a circle there (type, then name). */
	@Test
	public void createCircleFromUncircled() {
		Account a = register("甲");
		Activity uncircled = login(a);
		assertTrue(uncircled instanceof UncircledActivity);
		assertEquals("等待邀请", text(uncircled, R.id.tv_waitting));
		click(uncircled, R.id.liear2);
		AddCircleActivity add = follow(uncircled, AddCircleActivity.class);
		click(add, R.id.addcircle_radio1);
		menu(add, R.id.add_circle);
		type(add, R.id.circle_name, "我们俩");
		menu(add, R.id.add_circle);
		follow(add, MainActivity.class);
		JsonObject circle = list(a, "/v2/circle").get(0).getAsJsonObject();
		assertEquals("我们俩", circle.get("name").getAsString());
		assertEquals(2, circle.get("type").getAsInt());
		assertEquals("我们俩", Data.getCurrentCircle().getName());
	}

	/** Done when: the invited user, polled on UncircledActivity, accepts from the notices; both are members. */
	@Test
	public void invitedUserAcceptsFromNotices() {
		Account a = register("甲"), b = register("乙");
		long cid = circle("一家人", a);
		Activity uncircled = login(b);
		assertEquals(View.GONE, uncircled.findViewById(R.id.liear1).getVisibility());
		invite(a, cid, b.phone);
		accept(uncircled, "甲邀请你加入圈子「一家人」");
		assertTrue(members(a, cid).contains(b.id));
		assertNotNull(Data.getCircle(cid).getMember(a.id));
	}

	/** The name checks of the create screen: empty, and longer than 8 characters; nothing is created. */
	@Test
	public void circleNameMustBeGivenAndShort() {
		Account a = register("甲");
		Activity uncircled = login(a);
		click(uncircled, R.id.liear2);
		AddCircleActivity add = follow(uncircled, AddCircleActivity.class);
		menu(add, R.id.add_circle);
		menu(add, R.id.add_circle);
		assertEquals(add.getString(R.string.error_field_required), lastToast());
		type(add, R.id.circle_name, "一二三四五六七八九");
		menu(add, R.id.add_circle);
		assertEquals(add.getString(R.string.error_field_overlength), lastToast());
		assertEquals(0, list(a, "/v2/circle").size());
		assertNull(shadowOf(add).getNextStartedActivity());
	}

	/** Rejecting an invite (after the confirm dialog) leaves the user out and closes the invite. */
	@Test
	public void invitedUserRejects() {
		Account a = register("甲"), b = register("乙");
		long cid = circle("一家人", a);
		long inviteId = invite(a, cid, b.phone);
		Activity uncircled = login(b);
		click(uncircled, R.id.liear1);
		ShowNoticeActivity notices = follow(uncircled, ShowNoticeActivity.class);
		row(notices, 1).findViewById(R.id.btn_cancel).performClick();
		press("真的要拒绝邀请?", AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> inviteCount(b) == 0);
		assertFalse(members(a, cid).contains(b.id));
		waitFor(() -> row(notices, 1).findViewById(R.id.btn_ok).getVisibility() == View.GONE); // once the list has reloaded
		assertEquals("4009", api("PUT", "/v2/invite/" + inviteId, b.token, "{\"status\":1}").get("status_code").getAsString());
	}

	/** A removal notice is marked read with "知道了"; the unread count follows the backend. */
	@Test
	public void noticeMarkedReadLowersUnreadCount() {
		Account a = register("甲"), b = register("乙");
		long cid = circle("一家人", a, b);
		data(api("DELETE", "/v2/circle/" + cid + "/member/" + b.id, a.token, null));
		invite(a, circle("二家人", a), b.phone);
		Activity uncircled = login(b);
		waitFor(() -> UnreadCount.getNoticeCount() == 2);
		click(uncircled, R.id.liear1);
		ShowNoticeActivity notices = follow(uncircled, ShowNoticeActivity.class);
		View kicked = row(notices, 2);
		assertEquals("你已被移出圈子「一家人」", text(kicked, R.id.tv_invite_info));
		kicked.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> UnreadCount.getNoticeCount() == 1);
		assertEquals(1, get(b, "/v2/notification/unread/count").get("count").getAsInt());
		assertEquals(View.GONE, row(notices, 2).findViewById(R.id.btn_ok).getVisibility());
	}

	/** A circle's notices, opened as IntentOperationUtil.startNoticeDetailActivity does: who joined, name cut off. */
	@Test
	public void circleNoticeDetail() {
		Account a = register("甲"), b = register("乙");
		long cid = circle("一家人", a, b);
		Activity main = login(a);
		IntentOperationUtil.startNoticeDetailActivity(main, cid);
		NoticeDetailActivity detail = follow(main, NoticeDetailActivity.class);
		assertEquals("一家人", text(detail, R.id.circle_name));
		ListView list = detail.listView.getRefreshableView();
		waitFor(() -> list.getChildCount() == 1 + 2); // the header and two notices
		assertEquals("乙", text(list.getChildAt(1), R.id.tv_name));
		assertEquals("加入了圈子", text(list.getChildAt(1), R.id.tv_info));
	}

	/** From the main screen, invite a registered user by phone; the recent invites list shows it, a tap refills it. */
	@Test
	public void inviteRegisteredUserByPhone() {
		Account a = register("甲"), b = register("乙");
		circle("一家人", a);
		InviteMemberActivity invite = openInvite(a);
		type(invite, R.id.et_phone, b.phone);
		click(invite, R.id.btn_invite_header);
		waitFor(() -> "邀请已发送".equals(lastToast()));
		assertEquals(1, inviteCount(b));
		ListView list = (ListView) invite.findViewById(R.id.invitelist);
		waitFor(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
		assertEquals(b.phone + "（乙）", text(list.getChildAt(1), R.id.tx_name));
		assertEquals("待接受", text(list.getChildAt(1), R.id.tx_state));
		type(invite, R.id.et_phone, "");
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals(b.phone, text(invite, R.id.et_phone));
	}

	/** An unregistered number is invited, and "发送短信" opens the SMS invite to it. */
	@Test
	public void inviteUnregisteredNumberSendsSms() {
		Account a = register("甲");
		circle("一家人", a);
		InviteMemberActivity invite = openInvite(a);
		String phone = newPhone();
		type(invite, R.id.et_phone, phone);
		click(invite, R.id.btn_invite_header);
		press("邀请已发送。\n该号码尚未注册，请使用短信进行邀请！", AlertDialog.BUTTON_NEGATIVE);
		Intent sms = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(Uri.parse("smsto:" + phone), sms.getData());
		assertTrue(sms.getStringExtra("sms_body").startsWith("hi,"));
	}

	/** The invite answers the code shows: empty number, yourself, an existing member, a repeated invite. */
	@Test
	public void inviteRefusals() {
		Account a = register("甲"), b = register("乙"), c = register("丙");
		long cid = circle("一家人", a, b);
		invite(a, cid, c.phone);
		InviteMemberActivity invite = openInvite(a);
		type(invite, R.id.et_phone, "");
		assertFalse(invite.findViewById(R.id.btn_invite_header).isEnabled());
		String[][] answers = {{a.phone, "不能邀请自己"}, {b.phone, "该用户已经是圈子成员"}, {c.phone, "邀请已经发出，请不要重复邀请。"}};
		for (String[] answer : answers) {
			type(invite, R.id.et_phone, answer[0]);
			click(invite, R.id.btn_invite_header);
			waitFor(() -> answer[1].equals(lastToast()));
		}
	}

	/** The scan screen decodes the QR code of a picked picture (a picture without one is refused) and invites. */
	@Test
	public void inviteByQrCodePicture() throws Exception {
		Account a = register("甲"), b = register("乙");
		circle("一家人", a);
		InviteMemberActivity invite = openInvite(a);
		click(invite, R.id.btn_qr_capture);
		Intent scan = shadowOf(invite).getNextStartedActivityForResult().intent;
		QRCaptureActivity qr = start(scan, QRCaptureActivity.class);
		click(qr, R.id.btn_pick_qr);
		Intent pick = shadowOf(qr).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		shadowOf(qr).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(null)));
		assertEquals("未识别到二维码，请重新选择", lastToast());
		assertFalse(qr.isFinishing());
		shadowOf(qr).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(b.phone)));
		assertTrue(qr.isFinishing());
		shadowOf(invite).receiveResult(scan, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
		waitFor(() -> "邀请已发送".equals(lastToast()));
		assertEquals(1, inviteCount(b));
	}

	/** The circle's settings from the map's button; a share switch is saved on the backend. */
	@Test
	public void manageCircleShareSwitch() {
		Account a = register("甲"), b = register("乙");
		long cid = circle("一家人", a, b);
		CircleManageActivity manage = openManage(a);
		assertEquals("一家人", text(manage, R.id.tv_circle_name));
		assertEquals("2人", text(manage, R.id.tv_member_num));
		assertEquals("解散圈子", text(manage, R.id.tv_quit_circle));
		click(manage, R.id.btn_location);
		waitFor(() -> circleOption(a, cid).get("share_location").getAsInt() == 0);
		assertEquals(1, circleOption(a, cid).get("share_battery").getAsInt());
		// opening the settings again sends nothing that turns the share back on
		start(manage.getIntent(), CircleManageActivity.class);
		settle(1000);
		assertEquals(0, circleOption(a, cid).get("share_location").getAsInt());
	}

	/** The owner renames the circle from its settings; an empty name is refused. */
	@Test
	public void ownerRenamesCircle() {
		Account a = register("甲");
		long cid = circle("一家人", a);
		CircleManageActivity manage = openManage(a);
		click(manage, R.id.layout_circle_name);
		EditCircleNameActivity edit = follow(manage, EditCircleNameActivity.class);
		assertEquals("一家人", text(edit, R.id.circle_name));
		type(edit, R.id.circle_name, "");
		menu(edit, R.id.action_settings_save);
		assertEquals("名称不能为空!", lastToast());
		type(edit, R.id.circle_name, "老家");
		menu(edit, R.id.action_settings_save);
		press("修改成功！", AlertDialog.BUTTON_POSITIVE);
		assertTrue(edit.isFinishing());
		assertEquals("老家", list(a, "/v2/circle").get(0).getAsJsonObject().get("name").getAsString());
		waitFor(() -> "老家".equals(text(manage, R.id.tv_circle_name)));
	}

	/** The owner ticks a member and removes him. */
	@Test
	public void ownerRemovesMember() {
		Account a = register("甲"), b = register("乙");
		long cid = circle("一家人", a, b);
		CircleManageActivity manage = openManage(a);
		click(manage, R.id.layout_circle_member);
		MemberManageActivity members = follow(manage, MemberManageActivity.class);
		ListView list = (ListView) members.findViewById(R.id.lv_member);
		waitFor(() -> list.getChildCount() == 2);
		int row = ((CircleMember) list.getAdapter().getItem(0)).getUser().getId() == b.id ? 0 : 1;
		list.performItemClick(list.getChildAt(row), row, row);
		click(members, R.id.layout_quit_circle);
		press("是否确定将这1位成员从圈子中删除？", AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> Data.getCircle(cid).getMembers().size() == 1);
		assertEquals(List.of(a.id), members(a, cid));
	}

	/** A notification switch, then the master switch, saved on the backend. */
	@Test
	public void circleNotificationSwitches() {
		Account a = register("甲");
		long cid = circle("一家人", a);
		CircleManageActivity manage = openManage(a);
		click(manage, R.id.btn_voice_setting);
		CircleSettingVoiceActivity voice = follow(manage, CircleSettingVoiceActivity.class);
		assertTrue(((CompoundButton) voice.findViewById(R.id.sb_checkin)).isChecked());
		click(voice, R.id.sb_checkin);
		waitFor(() -> circleOption(a, cid).get("receive_check_in").getAsInt() == 0);
		assertEquals(1, circleOption(a, cid).get("receive_battery").getAsInt());
		click(voice, R.id.sb_total);
		waitFor(() -> circleOption(a, cid).get("receive").getAsInt() == 0);
		assertEquals(0, circleOption(a, cid).get("receive_battery").getAsInt());
		assertFalse(((CompoundButton) voice.findViewById(R.id.sb_list)).isChecked());
	}

	/** The owner dissolves his only circle and is led to UncircledActivity; a circle he then joins is the one shown. */
	@Test
	public void ownerDissolvesCircle() {
		Account a = register("甲");
		circle("一家人", a);
		CircleManageActivity manage = openManage(a);
		click(manage, R.id.layout_quit_circle);
		press("确定解散 一家人 圈子？", AlertDialog.BUTTON_POSITIVE);
		waitFor(manage::isFinishing);
		assertEquals(0, list(a, "/v2/circle").size());
		UncircledActivity uncircled = follow(manage, UncircledActivity.class);
		Account b = register("乙");
		long other = circle("新家", b);
		invite(b, other, a.phone);
		MainActivity main = accept(uncircled, "乙邀请你加入圈子「新家」");
		assertEquals(other, (long) Data.getCurrentCircleId());
		assertEquals("新家", main.getTitle().toString());
	}

	/** A member (not the owner) quits the circle. */
	@Test
	public void memberQuitsCircle() {
		Account a = register("甲"), b = register("乙");
		long cid = circle("一家人", a, b);
		CircleManageActivity manage = openManage(b);
		assertEquals("退出圈子", text(manage, R.id.tv_quit_circle));
		click(manage, R.id.layout_quit_circle);
		press("确定退出一家人 圈子？", AlertDialog.BUTTON_POSITIVE);
		waitFor(manage::isFinishing);
		assertEquals(List.of(a.id), members(a, cid));
	}

	// ---- helpers ----

	/** The row at a position of the notice list (its pull-to-refresh header is position 0), once the list shows it. */
	private static View row(ShowNoticeActivity notices, int position) {
		ListView list = notices.listView.getRefreshableView();
		waitFor(() -> list.getAdapter() != null && list.getFirstVisiblePosition() <= position && list.getLastVisiblePosition() >= position);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The invite poll of UncircledActivity finds the invite, which is accepted from the notices; the main screen. */
	private static MainActivity accept(Activity uncircled, String invite) {
		later(10000);
		waitFor(() -> uncircled.findViewById(R.id.liear1).getVisibility() == View.VISIBLE);
		assertEquals("接受邀请", text(uncircled, R.id.tv_waitting));
		click(uncircled, R.id.liear1);
		ShowNoticeActivity notices = follow(uncircled, ShowNoticeActivity.class);
		View row = row(notices, 1);
		assertEquals(invite, text(row, R.id.tv_invite_info));
		row.findViewById(R.id.btn_ok).performClick();
		return follow(uncircled, MainActivity.class);
	}

	/** The owner's main screen, then the invite button. */
	private static InviteMemberActivity openInvite(Account a) {
		Activity main = login(a);
		click(main, R.id.button6);
		return follow(main, InviteMemberActivity.class);
	}

	/** The main screen, then the map's circle-settings button. */
	private static CircleManageActivity openManage(Account a) {
		Activity main = login(a);
		click(main, R.id.btn_circle_setting);
		return follow(main, CircleManageActivity.class);
	}

	/** A PNG file holding the QR code of a text (a blank picture for null), as the gallery would give it. */
	private static Uri picture(String text) throws Exception {
		BitMatrix m = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 240; x++) {
				image.setRGB(x, y, m != null && m.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		File file = File.createTempFile("qrcode", ".png");
		file.deleteOnExit();
		ImageIO.write(image, "png", file);
		return Uri.fromFile(file);
	}

	private static int inviteCount(Account a) {
		return get(a, "/v2/notification/invite/count").get("count").getAsInt();
	}

	private static JsonObject circleOption(Account a, long cid) {
		return get(a, "/v2/option/circle/" + cid);
	}

	/** The user ids of a circle's members, as the backend holds them. */
	private static List<Long> members(Account viewer, long cid) {
		List<Long> ids = new ArrayList<>();
		for (JsonElement m : list(viewer, "/v2/circle/" + cid + "/member")) {
			ids.add(m.getAsJsonObject().getAsJsonObject("user").get("id").getAsLong());
		}
		return ids;
	}
}
