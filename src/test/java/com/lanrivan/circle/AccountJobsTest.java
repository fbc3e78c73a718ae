package com.lanrivan.circle;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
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
import com.lanrivan.circle.util.JsonUtil;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static com.lanrivan.circle.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Before
	public void setUp() {
		reset();
		// animations off, as the system setting does: the host would otherwise run the 90 s countdown within one idle
		ValueAnimator.setDurationScale(0);
	}

	@After
	public void tearDown() {
		WXAPIFactory.setWXAppInstalled(false);
		ValueAnimator.setDurationScale(1);
	}

	private static String userInfo(String token, String key) {
		JsonObject answer = api("GET", "/v2/user/info", token, null);
		return "0000".equals(answer.get("status_code").getAsString()) ? String.valueOf(data(answer).get(key)) : "9901";
	}

	private static void getCode(Activity a, String phone) {
		type(a, R.id.phone, phone);
		click(a, R.id.getcode);
		waitFor(() -> a.findViewById(R.id.login_l2).getVisibility() == View.VISIBLE);
	}

	/** The launcher, then 登录. */
	private static LoginAcitivity loginScreen() {
		Activity select = Robolectric.buildActivity(SelectLgnRgsActivity.class).setup().get();
		click(select, R.id.btn_login);
		return follow(select, LoginAcitivity.class);
	}

	private static Activity afterLogin(Activity login, String phone, String password) {
		type(login, R.id.username, phone);
		type(login, R.id.password, password);
		click(login, R.id.login);
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		return start(next[0], null);
	}

	/**
	 * TestSupport.login, then drops the launcher's own start of the same screen: the launcher, finished by the login,
	 * is not destroyed by the host, so its handler of DataInitSucessed still runs.
	 */
	private static Activity signIn(Account a) {
		Activity home = login(a);
		while (shadowOf(home).getNextStartedActivity() != null || shadowOf(home).getNextStartedActivityForResult() != null) {
		}
		return home;
	}

	/** Job 1: register from the start (SMS code with its countdown), then the screen for a user without circles. */
	@Test
	public void registerFromStart() {
		Activity select = Robolectric.buildActivity(SelectLgnRgsActivity.class).setup().get();
		click(select, R.id.btn_register);
		RegisterActivity register = follow(select, RegisterActivity.class);
		String phone = newPhone();
		getCode(register, phone);
		TextView resend = register.findViewById(R.id.login_code_time);
		assertEquals("89秒后重新获取", resend.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(95));
		assertEquals("重新获取", resend.getText().toString());
		resend.performClick();
		waitFor(() -> "89秒后重新获取".equals(resend.getText().toString()));
		type(register, R.id.smsCode, smsCode(phone));
		click(register, R.id.sign_in_button);
		ImproveUserinfoActivity improve = follow(register, ImproveUserinfoActivity.class);
		type(improve, R.id.nickname, "小明");
		type(improve, R.id.password, "secret1");
		type(improve, R.id.password_again, "secret1");
		click(improve, R.id.btn_register);
		follow(improve, UncircledActivity.class);
		String token = Data.getToken();
		assertEquals("\"小明\"", userInfo(token, "nickname"));
		assertEquals(phone, Data.getMyInfo().getPhone());
		assertEquals(phone, DataOperationUtil.getLastLoginIdFromLocal());
		assertTrue(data(api("POST", "/v2/auth/login", null, "{\"username\":\"" + phone + "\",\"password\":\"secret1\"}")) != null);
	}

	/** The mistakes the register screens check: an empty phone, a registered phone, a wrong code, passwords that differ. */
	@Test
	public void registerMistakes() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.phone, "");
		((TextView) register.findViewById(R.id.phone)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		assertEquals("请输入手机号", lastToast());
		type(register, R.id.phone, register("老用户").phone);
		click(register, R.id.getcode);
		waitFor(() -> "该手机号已注册".equals(lastToast()));
		String phone = newPhone();
		getCode(register, phone);
		type(register, R.id.smsCode, "0000".equals(smsCode(phone)) ? "1111" : "0000");
		click(register, R.id.sign_in_button);
		waitFor(() -> "您输入的验证码有误.".equals(lastToast()));
		assertNull(shadowOf(register).getNextStartedActivity());
		type(register, R.id.smsCode, smsCode(phone));
		click(register, R.id.sign_in_button);
		ImproveUserinfoActivity improve = follow(register, ImproveUserinfoActivity.class);
		type(improve, R.id.nickname, "小红");
		type(improve, R.id.password, "secret1");
		type(improve, R.id.password_again, "secret2");
		click(improve, R.id.btn_register);
		assertEquals("两次输入的密码不一致", lastToast());
		assertNull(shadowOf(improve).getNextStartedActivity());
		assertTrue(Data.getToken() == null || Data.getToken().isEmpty());
	}

	/** Job 2: log in with phone and password; a user with a circle reaches the main screen; a wrong password stays. */
	@Test
	public void loginWithPassword() {
		Account a = register("阿强");
		data(api("POST", "/v2/circle", a.token, "{\"name\":\"我家\",\"type\":1}"));
		LoginAcitivity login = loginScreen();
		type(login, R.id.username, a.phone);
		type(login, R.id.password, "wrong");
		click(login, R.id.login);
		waitFor(() -> "用户名或密码错误".equals(lastToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		Activity next = afterLogin(login, a.phone, a.password);
		assertTrue(next instanceof MainActivity);
		assertEquals(a.id, (long) Data.getMyInfo().getId());
		assertEquals(1, Data.getCircles().size());
		assertEquals(a.nickname, User.UserProcess.queryUser(App.applicationContext).getNickname());
		assertEquals("\"" + a.nickname + "\"", userInfo(User.UserProcess.queryToken(App.applicationContext), "nickname"));
	}

	/** Job 3: WeChat sign-in fails in the stand-in and the screen says so; a WeChat account binds a phone. */
	@Test
	public void weChatLoginAndPhoneBinding() {
		LoginAcitivity login = loginScreen();
		click(login, R.id.btn_wx_login);
		assertEquals("请安装微信！", lastToast());
		WXAPIFactory.setWXAppInstalled(true);
		click(login, R.id.btn_wx_login);
		assertEquals("-1", lastToast());
		assertNull(shadowOf(login).getNextStartedActivity());

		JsonObject result = data(api("POST", "/v3/auth/loginByWX2", null,
				"{\"openid\":\"wx" + newPhone() + "\",\"nickname\":\"微信用户\",\"sex\":\"1\",\"headimgurl\":\"\"}"));
		AuthResult auth = JsonUtil.fromJson(result.toString(), AuthResult.class);
		Intent intent = new Intent(App.applicationContext, PhoneVerificationActivity.class).putExtra("authresult", auth);
		PhoneVerificationActivity verify = start(intent, PhoneVerificationActivity.class);
		String phone = newPhone();
		getCode(verify, phone);
		type(verify, R.id.smsCode, smsCode(phone));
		click(verify, R.id.sign_in_button);
		waitFor(verify::isFinishing);
		assertEquals("\"" + phone + "\"", userInfo(auth.getToken(), "phone"));
		assertEquals(auth.getToken(), Data.getToken());
		assertEquals(phone, Data.getMyInfo().getPhone());
	}

	/** Job 4: forgotten password from the login screen; the new password logs in, the old one no longer does. */
	@Test
	public void resetForgottenPassword() {
		Account a = register("阿美");
		LoginAcitivity login = loginScreen();
		click(login, R.id.forgottenPass);
		ForgottenPasswordActivity forgotten = follow(login, ForgottenPasswordActivity.class);
		type(forgotten, R.id.phone, newPhone());
		click(forgotten, R.id.getcode);
		waitFor(() -> "该手机号尚未注册".equals(lastToast()));
		getCode(forgotten, a.phone);
		type(forgotten, R.id.smsCode, "0000".equals(smsCode(a.phone)) ? "1111" : "0000");
		click(forgotten, R.id.sign_in_button);
		waitFor(() -> "验证码错误".equals(lastToast()));
		type(forgotten, R.id.smsCode, smsCode(a.phone));
		click(forgotten, R.id.sign_in_button);
		EditPasswordAcitivity edit = follow(forgotten, EditPasswordAcitivity.class);
		type(edit, R.id.password, "newpass");
		click(edit, R.id.login);
		LoginAcitivity again = follow(edit, LoginAcitivity.class);
		assertEquals("1002", api("POST", "/v2/auth/login", null,
				"{\"username\":\"" + a.phone + "\",\"password\":\"" + a.password + "\"}").get("status_code").getAsString());
		assertTrue(afterLogin(again, a.phone, "newpass") instanceof UncircledActivity);
	}

	/** Job 5: log out from the screen without circles; a 9901 answer in the foreground forces the logout too. */
	@Test
	public void logoutAndForcedLogout() {
		Account a = register("阿华");
		Activity uncircled = signIn(a);
		String token = Data.getToken();
		click(uncircled, R.id.btn_logout);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		follow(uncircled, SelectLgnRgsActivity.class);
		assertTrue(Data.getToken() == null || Data.getToken().isEmpty());
		assertEquals("9901", userInfo(token, "id"));

		signIn(a);
		EditUserinfoActivity edit = start(new Intent(App.applicationContext, EditUserinfoActivity.class), EditUserinfoActivity.class);
		api("DELETE", "/v2/auth/logout", Data.getToken(), null);
		click(edit, R.id.btn_birthday);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		follow(edit, SelectLgnRgsActivity.class);
		assertEquals("登录已失效，请重新登录", lastToast());
		assertTrue(Data.getToken() == null || Data.getToken().isEmpty());
	}

	private EditUserinfoDetailActivity detail(EditUserinfoActivity edit, int button) {
		click(edit, button);
		return follow(edit, EditUserinfoDetailActivity.class);
	}

	/** Job 6: the QR code of the phone (from the screen without circles); name, e-mail, sex, birthday and avatar saved and shown again; the about page. */
	@Test
	public void editProfile() throws Exception {
		Account a = register("阿丽");
		Activity uncircled = signIn(a);
		click(uncircled, R.id.liear3);
		EditUserinfoDetailActivity qr = follow(uncircled, EditUserinfoDetailActivity.class);
		Bitmap image = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.img_qr)).getDrawable()).getBitmap();
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		assertEquals(a.phone, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText());

		EditUserinfoActivity edit = start(new Intent(App.applicationContext, EditUserinfoActivity.class), EditUserinfoActivity.class);

		EditUserinfoDetailActivity name = detail(edit, R.id.btn_name);
		type(name, R.id.et_detail, "丽丽");
		shadowOf(name).clickMenuItem(R.id.btn_finish);
		waitFor(name::isFinishing);
		assertEquals("丽丽", ((TextView) edit.findViewById(R.id.tv_name)).getText().toString());
		EditUserinfoDetailActivity email = detail(edit, R.id.btn_email);
		type(email, R.id.et_detail, "li@example.com");
		shadowOf(email).clickMenuItem(R.id.btn_finish);
		waitFor(email::isFinishing);
		assertEquals("li@example.com", ((TextView) edit.findViewById(R.id.tv_email)).getText().toString());
		EditUserinfoDetailActivity sex = detail(edit, R.id.btn_sex);
		sex.findViewById(R.id.radio2).performClick();
		shadowOf(sex).clickMenuItem(R.id.btn_finish);
		waitFor(sex::isFinishing);
		assertEquals("女", ((TextView) edit.findViewById(R.id.tv_sex)).getText().toString());
		assertEquals("2", userInfo(a.token, "gender"));

		click(edit, R.id.btn_birthday);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(1990, 2, 7);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> userInfo(a.token, "birthday").startsWith("\"1990-03-0"));
		waitFor(() -> "1990-03-07".equals(((TextView) edit.findViewById(R.id.tv_birthday)).getText().toString()));

		while (shadowOf(edit).getNextStartedActivityForResult() != null) {
		}
		click(edit, R.id.circularImage1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());
		waitFor(() -> !"null".equals(userInfo(a.token, "avatar")));
		assertEquals(userInfo(a.token, "avatar"), String.valueOf(Data.getMyInfo().getAvatar()));

		AboutMeActivity about = Robolectric.buildActivity(AboutMeActivity.class).setup().get();
		assertEquals("关于我们", about.getTitle().toString());
		assertEquals("http://www.circle.example",
				shadowOf((WebView) about.findViewById(R.id.wv_aboutme)).getLastLoadedUrl());
	}
}
