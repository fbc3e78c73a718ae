/*
 * Robolectric tests that drive the account screens through their widgets. They cover registering
 * with an SMS code and the checks those screens make, logging in by password or WeChat, binding a
 * phone, resetting a forgotten password, manual and token-forced logout, and profile editing.
 * setUp resets state before each test. Results are checked in the app's local state (Data,
 * DataOperationUtil, the stored user) and by calling the server API directly through api. userInfo
 * and getCode are shared steps built on the TestSupport helpers.
 */
package com.lanrivan.circle;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanrivan.circle.TestSupport.Account;
import com.lanrivan.circle.activity.AboutMeActivity;
import com.lanrivan.circle.activity.EditPasswordAcitivity;
import com.lanrivan.circle.activity.EditUserinfoActivity;
import com.lanrivan.circle.activity.EditUserinfoDetailActivity;
import com.lanrivan.circle.activity.ForgottenPasswordActivity;
import com.lanrivan.circle.activity.ImproveUserinfoActivity;
import com.lanrivan.circle.activity.LoginAcitivity;
import com.lanrivan.circle.activity.MainActivity;
import com.lanrivan.circle.activity.PhoneVerificationActivity;
import com.lanrivan.circle.activity.RegisterActivity;
import com.lanrivan.circle.activity.SelectLgnRgsActivity;
import com.lanrivan.circle.activity.UncircledActivity;
import com.lanrivan.circle.api2.AuthResult;
import com.lanrivan.circle.bean.User;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.util.DataOperationUtil;
import com.lanrivan.circle.util.IntentOperationUtil;
import com.lanrivan.circle.util.JsonUtil;
import com.lanrivan.circle.util.StringUtil;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.lanrivan.circle.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Before
	public void setUp() {
		reset();
		// the host would otherwise run the 90 s countdown within one idle
		animationsOff();
	}

	/**
	 * Reads one field of the user info answer for the token. String.valueOf of a JSON element
	 * keeps the quotes of strings and gives "null" for a missing or null field, so callers compare
	 * with quoted text or "null". Any status other than "0000" yields the string "9901", which the
	 * logout test checks.
	 */
	private static String userInfo(String token, String key) {
		JsonObject answer = api("GET", "/v2/user/info", token, null);
		return "0000".equals(answer.get("status_code").getAsString()) ? String.valueOf(data(answer).get(key)) : "9901";
	}

	private static void getCode(Activity a, String phone) {
		type(a, R.id.phone, phone);
		click(a, R.id.getcode);
		// Requesting a code counts as done once the second input row, login_l2, is shown.
		waitFor(() -> a.findViewById(R.id.login_l2).getVisibility() == View.VISIBLE);
	}

	/** The SMS code sent to the phone, then the next screen: the nickname 小明 and the password secret1, repeated as given. */
	private static ImproveUserinfoActivity improve(RegisterActivity register, String phone, String again) {
		type(register, R.id.smsCode, smsCode(phone));
		click(register, R.id.sign_in_button);
		ImproveUserinfoActivity improve = follow(register, ImproveUserinfoActivity.class);
		type(improve, R.id.nickname, "小明");
		type(improve, R.id.password, "secret1");
		type(improve, R.id.password_again, again);
		// Returns without waiting. Callers check the toast or follow to the next screen.
		click(improve, R.id.btn_register);
		return improve;
	}

	/** Register from the start (SMS code with its countdown), then the screen for a user without circles. */
	@Test
	public void registerFromStart() {
		// The flow starts at the screen that chooses between login and register.
		Activity select = Robolectric.buildActivity(SelectLgnRgsActivity.class).setup().get();
		click(select, R.id.btn_register);
		RegisterActivity register = follow(select, RegisterActivity.class);
		String phone = newPhone();
		getCode(register, phone);
		TextView resend = register.findViewById(R.id.login_code_time);
		// Just after sending, the label already shows 89 seconds left of the 90 s countdown.
		assertEquals("89秒后重新获取", resend.getText().toString());
		// The 95000 ms wait outlasts the countdown, so the resend text must be back. Tapping it
		// must start a new countdown.
		later(95000);
		assertEquals("重新获取", resend.getText().toString());
		resend.performClick();
		waitFor(() -> "89秒后重新获取".equals(resend.getText().toString()));
		follow(improve(register, phone, "secret1"), UncircledActivity.class);
		String token = Data.getToken();
		// userInfo keeps the JSON quotes, so the expected nickname is wrapped in escaped quotes.
		assertEquals("\"小明\"", userInfo(token, "nickname"));
		assertEquals(phone, Data.getMyInfo().getPhone());
		// The registered phone is also stored locally as the last login id.
		assertEquals(phone, DataOperationUtil.getLastLoginIdFromLocal());
		// The password chosen on the second screen must also log in directly at the server.
		assertTrue(data(api("POST", "/v2/auth/login", null, "{\"username\":\"" + phone + "\",\"password\":\"secret1\"}")) != null);
	}

	/**
	 * The mistakes the register screens check: an empty phone, a registered phone, a wrong code, passwords that differ;
	 * mended, the register from the login screen leads to one home screen.
	 */
	@Test
	public void registerMistakes() {
		LoginAcitivity login = loginScreen();
		click(login, R.id.register);
		RegisterActivity register = follow(login, RegisterActivity.class);
		// The empty phone is submitted through the keyboard's done action, and idle runs before
		// the toast is read.
		type(register, R.id.phone, "");
		((TextView) register.findViewById(R.id.phone)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		assertEquals("请输入手机号", lastToast());
		// The phone of an account made through register is expected to be refused as already
		// registered.
		type(register, R.id.phone, register("老用户").phone);
		click(register, R.id.getcode);
		waitFor(() -> "该手机号已注册".equals(lastToast()));
		String phone = newPhone();
		getCode(register, phone);
		// Picks a code that cannot match: 1111 when the real code is 0000, otherwise 0000.
		type(register, R.id.smsCode, "0000".equals(smsCode(phone)) ? "1111" : "0000");
		click(register, R.id.sign_in_button);
		waitFor(() -> "您输入的验证码有误.".equals(lastToast()));
		// A wrong code must not leave the register screen.
		assertNull(shadowOf(register).getNextStartedActivity());
		// secret2 differs from the secret1 typed first, so the mismatch toast is expected, with no
		// next screen and no stored token.
		ImproveUserinfoActivity improve = improve(register, phone, "secret2");
		assertEquals("两次输入的密码不一致", lastToast());
		assertNull(shadowOf(improve).getNextStartedActivity());
		assertTrue(StringUtil.isEmpty(Data.getToken()));
		type(improve, R.id.password_again, "secret1");
		click(improve, R.id.btn_register);
		follow(improve, UncircledActivity.class);
		// After the home screen nothing else has been started, so the register ends on one screen.
		assertNull(shadowOf(improve).getNextStartedActivity());
	}

	/** Log in with phone and password; a user with a circle reaches the main screen; a wrong password stays. */
	@Test
	public void loginWithPassword() {
		Account a = register("阿强");
		// Giving the account a circle is expected to send the login to MainActivity, not to the
		// screen without circles.
		circle("我家", a);
		LoginAcitivity login = loginScreen();
		type(login, R.id.username, a.phone);
		type(login, R.id.password, "wrong");
		click(login, R.id.login);
		waitFor(() -> "用户名或密码错误".equals(lastToast()));
		// A wrong password must leave the login screen in place.
		assertNull(shadowOf(login).getNextStartedActivity());
		Activity next = login(login, a.phone, a.password);
		assertTrue(next instanceof MainActivity);
		assertEquals(a.id, (long) Data.getMyInfo().getId());
		assertEquals(1, Data.getCircles().size());
		// Checks the locally stored user row, and that its stored token still reads the same
		// nickname from the server.
		assertEquals(a.nickname, User.UserProcess.queryUser(App.applicationContext).getNickname());
		assertEquals("\"" + a.nickname + "\"", userInfo(User.UserProcess.queryToken(App.applicationContext), "nickname"));
	}

	/** WeChat sign-in fails in the stand-in and the screen says so; a WeChat account binds a phone, then has one home screen. */
	@Test
	public void weChatLoginAndPhoneBinding() {
		LoginAcitivity login = loginScreen();
		click(login, R.id.btn_wx_login);
		// Without WeChat installed, the button only shows a toast.
		assertEquals("请安装微信！", lastToast());
		WXAPIFactory.setWXAppInstalled(true);
		// With WeChat marked installed, the test expects the toast -1 and no new screen.
		click(login, R.id.btn_wx_login);
		assertEquals("-1", lastToast());
		assertNull(shadowOf(login).getNextStartedActivity());

		// Creates a WeChat account at the server directly, with an openid built from a fresh phone
		// number.
		JsonObject result = data(api("POST", "/v3/auth/loginByWX2", null,
				"{\"openid\":\"wx" + newPhone() + "\",\"nickname\":\"微信用户\",\"sex\":\"1\",\"headimgurl\":\"\"}"));
		// The answer is parsed into AuthResult, the type gotoPhoneVerification takes.
		AuthResult auth = JsonUtil.fromJson(result.toString(), AuthResult.class);
		// as the WeChat login goes on for an account without a phone
		IntentOperationUtil.gotoPhoneVerification(login, auth);
		PhoneVerificationActivity verify = follow(login, PhoneVerificationActivity.class);
		String phone = newPhone();
		getCode(verify, phone);
		type(verify, R.id.smsCode, smsCode(phone));
		click(verify, R.id.sign_in_button);
		follow(verify, UncircledActivity.class);
		assertNull(shadowOf(verify).getNextStartedActivity());
		// After binding, the verify screen must finish itself.
		assertTrue(verify.isFinishing());
		assertEquals("\"" + phone + "\"", userInfo(auth.getToken(), "phone"));
		// The app must now hold the WeChat account's token rather than a new one.
		assertEquals(auth.getToken(), Data.getToken());
		assertEquals(phone, Data.getMyInfo().getPhone());
	}

	/** Forgotten password from the login screen; the new password logs in, the old one no longer does. */
	@Test
	public void resetForgottenPassword() {
		Account a = register("阿美");
		LoginAcitivity login = loginScreen();
		click(login, R.id.forgottenPass);
		ForgottenPasswordActivity forgotten = follow(login, ForgottenPasswordActivity.class);
		// A fresh phone number that no account uses is expected to be refused here.
		type(forgotten, R.id.phone, newPhone());
		click(forgotten, R.id.getcode);
		waitFor(() -> "该手机号尚未注册".equals(lastToast()));
		getCode(forgotten, a.phone);
		// Picks a code that cannot match, the same way as in registerMistakes.
		type(forgotten, R.id.smsCode, "0000".equals(smsCode(a.phone)) ? "1111" : "0000");
		click(forgotten, R.id.sign_in_button);
		waitFor(() -> "验证码错误".equals(lastToast()));
		type(forgotten, R.id.smsCode, smsCode(a.phone));
		click(forgotten, R.id.sign_in_button);
		EditPasswordAcitivity edit = follow(forgotten, EditPasswordAcitivity.class);
		type(edit, R.id.password, "newpass");
		click(edit, R.id.login);
		LoginAcitivity again = follow(edit, LoginAcitivity.class);
		// The old password is now expected to get status_code 1002 from the server.
		assertEquals("1002", api("POST", "/v2/auth/login", null,
				"{\"username\":\"" + a.phone + "\",\"password\":\"" + a.password + "\"}").get("status_code").getAsString());
		// The account has no circle, so the new password leads to the screen without circles.
		assertTrue(login(again, a.phone, "newpass") instanceof UncircledActivity);
	}

	/** Log out from the screen without circles; a 9901 answer in the foreground forces the logout too, there and on another screen. */
	@Test
	public void logoutAndForcedLogout() {
		Account a = register("阿华");
		Activity uncircled = login(a);
		String token = Data.getToken();
		click(uncircled, R.id.btn_logout);
		// Confirms the logout dialog.
		press(DialogInterface.BUTTON_POSITIVE);
		follow(uncircled, SelectLgnRgsActivity.class);
		assertTrue(StringUtil.isEmpty(Data.getToken()));
		// The old token is refused at the server, so userInfo returns its 9901 marker.
		assertEquals("9901", userInfo(token, "id"));

		// the invite poll of the screen without circles meets a dropped token
		uncircled = login(a);
		// Drops the token at the server without the app knowing. The 10000 ms wait lets the
		// screen's invite poll meet the dropped token.
		api("DELETE", "/v2/auth/logout", Data.getToken(), null);
		later(10000);
		follow(uncircled, SelectLgnRgsActivity.class);
		assertEquals("登录已失效，请重新登录", lastToast());
		assertTrue(StringUtil.isEmpty(Data.getToken()));

		login(a);
		// The profile screen is started directly by intent.
		EditUserinfoActivity edit = start(new Intent(App.applicationContext, EditUserinfoActivity.class), EditUserinfoActivity.class);
		api("DELETE", "/v2/auth/logout", Data.getToken(), null);
		// Saving a birthday is the request that meets the dropped token here.
		click(edit, R.id.btn_birthday);
		press(DialogInterface.BUTTON_POSITIVE);
		follow(edit, SelectLgnRgsActivity.class);
		assertEquals("登录已失效，请重新登录", lastToast());
		assertTrue(StringUtil.isEmpty(Data.getToken()));
	}

	/** A row of the profile screen: its detail screen takes the text (null: the sex 女) and saves it. */
	private static void saveDetail(EditUserinfoActivity edit, int button, String text) {
		click(edit, button);
		EditUserinfoDetailActivity detail = follow(edit, EditUserinfoDetailActivity.class);
		if (text == null) {
			detail.findViewById(R.id.radio2).performClick();
		} else {
			type(detail, R.id.et_detail, text);
		}
		// Saving goes through the btn_finish menu item. The helper then waits for the detail
		// screen to finish.
		menu(detail, R.id.btn_finish);
		waitFor(detail::isFinishing);
	}

	/** The QR code of the phone (from the screen without circles); name, e-mail, sex, birthday and avatar saved and shown again; the about page. */
	@Test
	public void editProfile() throws Exception {
		Account a = register("阿丽");
		Activity uncircled = login(a);
		click(uncircled, R.id.liear3);
		EditUserinfoDetailActivity qr = follow(uncircled, EditUserinfoDetailActivity.class);
		// Reads the QR image's pixels and decodes them with ZXing. The decoded text must be the
		// account's phone.
		Bitmap image = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.img_qr)).getDrawable()).getBitmap();
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		assertEquals(a.phone, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText());

		EditUserinfoActivity edit = start(new Intent(App.applicationContext, EditUserinfoActivity.class), EditUserinfoActivity.class);

		saveDetail(edit, R.id.btn_name, "丽丽");
		assertEquals("丽丽", text(edit, R.id.tv_name));
		// Saving the name leaves gender unset. After radio2 is chosen it reads 2.
		assertEquals("null", userInfo(a.token, "gender"));
		saveDetail(edit, R.id.btn_email, "li@example.com");
		assertEquals("li@example.com", text(edit, R.id.tv_email));
		saveDetail(edit, R.id.btn_sex, null);
		assertEquals("女", text(edit, R.id.tv_sex));
		assertEquals("2", userInfo(a.token, "gender"));

		// DatePicker months count from 0, so month 2 shows as 03. The server value is matched only
		// by prefix, while the screen must show the exact day.
		click(edit, R.id.btn_birthday);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(1990, 2, 7);
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> userInfo(a.token, "birthday").startsWith("\"1990-03-0"));
		waitFor(() -> "1990-03-07".equals(text(edit, R.id.tv_birthday)));

		// Earlier starts are cleared so the next started-for-result intent is the camera request.
		shadowOf(edit).clearNextStartedActivities();
		click(edit, R.id.circularImage1);
		press(DialogInterface.BUTTON_POSITIVE);
		Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes a 600x600 photo at the camera intent's output path, then returns RESULT_OK as a
		// camera would.
		photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 600, 600);
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		// A successful capture must lead to a crop request. Its OK result is followed by waiting
		// for an avatar at the server.
		Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());
		waitFor(() -> !"null".equals(userInfo(a.token, "avatar")));
		// The local user must carry the same avatar value the server returns.
		assertEquals(userInfo(a.token, "avatar"), String.valueOf(Data.getMyInfo().getAvatar()));

		// Checks the about screen's title and the page its WebView last loaded.
		AboutMeActivity about = Robolectric.buildActivity(AboutMeActivity.class).setup().get();
		assertEquals("关于我们", about.getTitle().toString());
		assertEquals("http://www.circle.example",
				shadowOf((WebView) about.findViewById(R.id.wv_aboutme)).getLastLoadedUrl());
	}
}
