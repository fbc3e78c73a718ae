/*
 * Launches the app's screens. Each public method builds an Intent for one activity, attaches the
 * extras that screen reads, and passes it to the protected start, which adds
 * FLAG_ACTIVITY_NEW_TASK when the Context is not an Activity. Some launchers read shared state
 * from Data at call time, such as the current circle id or the loaded circle list.
 * logoutToActivity is the sign-out path: it clears the stored and in-memory login state and the
 * chat session, then restarts at the login/register entry in a fresh task. Extra keys differ
 * between screens ("circle_id" vs "CIRCLE_ID"), so each key must match what its activity reads.
 */
package com.lanrivan.circle.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.easemob.chat.EMChatManager;
import com.lanrivan.circle.App;
import com.lanrivan.circle.activity.AddCircleActivity;
import com.lanrivan.circle.activity.AddMarkerActivity;
import com.lanrivan.circle.activity.CircleManageActivity;
import com.lanrivan.circle.activity.CircleSettingVoiceActivity;
import com.lanrivan.circle.activity.EditCircleNameActivity;
import com.lanrivan.circle.activity.EditUserinfoDetailActivity;
import com.lanrivan.circle.activity.FeedbackActivity;
import com.lanrivan.circle.activity.InviteMemberActivity;
import com.lanrivan.circle.activity.ListActivity;
import com.lanrivan.circle.activity.LocationIntroActivity;
import com.lanrivan.circle.activity.MainActivity;
import com.lanrivan.circle.activity.MarkerDetailActivity;
import com.lanrivan.circle.activity.MarkersActivity;
import com.lanrivan.circle.activity.MemberManageActivity;
import com.lanrivan.circle.activity.NoticeDetailActivity;
import com.lanrivan.circle.activity.PhoneVerificationActivity;
import com.lanrivan.circle.activity.PlaceActivity;
import com.lanrivan.circle.activity.SelectLgnRgsActivity;
import com.lanrivan.circle.activity.SharingSettingActivity;
import com.lanrivan.circle.activity.ShowNoticeActivity;
import com.lanrivan.circle.activity.UncircledActivity;
import com.lanrivan.circle.activity.WebViewActivity;
import com.lanrivan.circle.activity.WheregoingActivity;
import com.lanrivan.circle.api2.AuthResult;
import com.lanrivan.circle.bean.CircleMember;
import com.lanrivan.circle.bean.Marker;
import com.lanrivan.circle.datacontrol.Data;

/** 打开各个界面 */
public class IntentOperationUtil {

	/** 常见问题页面 */
	private static final String PROBLEM_URL = "http://www.circle.example/faq";

	/** 不是从 Activity 打开时要新建任务 */
	protected static void start(Context context, Intent intent) {
		// A non-Activity context, such as a service or the application, has no task of its own,
		// and Android requires NEW_TASK to start an activity from it; an Activity context keeps
		// the launch in its current task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private static void start(Context context, Class<?> cls) {
		start(context, new Intent(context, cls));
	}

	/** 微信登录后还没有手机号：去验证手机 */
	public static void gotoPhoneVerification(Context context, AuthResult authResult) {
		// PhoneVerificationActivity reads the AuthResult under "authresult"; putExtra accepts the
		// object only as Serializable or Parcelable.
		start(context, new Intent(context, PhoneVerificationActivity.class).putExtra("authresult", authResult));
	}

	/** 清除登录状态，回到登录/注册入口 */
	public static void logoutToActivity(Context context) {
		// The persisted token is removed first, then the in-memory token and the cached Data are
		// cleared.
		DataOperationUtil.removeTokenFromLocal();
		Data.setToken(null);
		Data.clear();
		// Chat logout is given a null callback, so its result is not observed.
		EMChatManager.getInstance().logout(null);
		App.getApp().finishAllActivity();
		Intent intent = new Intent(context, SelectLgnRgsActivity.class);
		// NEW_TASK with CLEAR_TASK makes SelectLgnRgsActivity the root of an emptied task, so Back
		// from it leaves the app instead of returning to signed-out screens. The call skips start
		// because these flags are needed for every context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

	public static void startAddCreateAcitvity(Context context) {
		start(context, AddCircleActivity.class);
	}

	public static void startAddMarkerActivity(Context context) {
		start(context, AddMarkerActivity.class);
	}

	/** 当前圈子的管理 */
	public static void startCircleManage(Context context) {
		start(context, CircleManageActivity.class);
	}

	/**
	 * circleId is a boxed Long stored under "circle_id"; the overload above sends no circle extra
	 * at all.
	 */
	public static void startCircleManage(Context context, Long circleId) {
		start(context, new Intent(context, CircleManageActivity.class).putExtra("circle_id", circleId));
	}

	public static void startCircleSettingVoice(Context context) {
		start(context, CircleSettingVoiceActivity.class);
	}

	public static void startEditCircleNameActivity(Context context, Long circleId) {
		start(context, new Intent(context, EditCircleNameActivity.class).putExtra("circle_id", circleId));
	}

	/** bundle 里的 userinfo_status：1 二维码，2 名字，3 邮箱，4 性别 */
	public static void startEditUserInfoDetail(Context context, Bundle bundle) {
		// Every extra, including userinfo_status, comes from the caller's Bundle; nothing is added
		// here.
		start(context, new Intent(context, EditUserinfoDetailActivity.class).putExtras(bundle));
	}

	public static void startFeedbackActivity(Context context) {
		start(context, FeedbackActivity.class);
	}

	public static void startInviteActivity(Context context, Long circleId) {
		// This key is upper-case "CIRCLE_ID", unlike the "circle_id" used by the manage and edit
		// screens.
		start(context, new Intent(context, InviteMemberActivity.class).putExtra("CIRCLE_ID", circleId));
	}

	public static void startListActivity(Context context) {
		start(context, ListActivity.class);
	}

	public static void startLocationIntro(Context context, CircleMember member) {
		// Only the member's user id is passed; member and member.getUser() must be non-null, or
		// this throws NullPointerException.
		start(context, new Intent(context, LocationIntroActivity.class).putExtra("member_id", member.getUser().getId()));
	}

	/** 回到正在运行的主界面（不新建），调用后发出的事件由它接收 */
	public static void startMainActivity(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP finishes any activities above an existing MainActivity and
		// hands it this intent through onNewIntent instead of recreating it. If no instance
		// exists, a new one is created.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		start(context, intent);
	}

	public static void startMarkerDetailActivity(Context context, Marker marker) {
		start(context, new Intent(context, MarkerDetailActivity.class).putExtra("marker", marker));
	}

	public static void startMarkers(Context context) {
		start(context, MarkersActivity.class);
	}

	public static void startMemberManageActivity(Context context, Long circleId) {
		start(context, new Intent(context, MemberManageActivity.class).putExtra("circle_id", circleId));
	}

	public static void startNoticeActivity(Context context) {
		start(context, ShowNoticeActivity.class);
	}

	/** 还没有圈子时打开消息中心 */
	public static void uncircledStartNoticeActivity(Context context) {
		// Opens the same screen as startNoticeActivity, but sets two boolean extras to true.
		start(context, new Intent(context, ShowNoticeActivity.class).putExtra("uncircle", true).putExtra("fromUnCircleActivity", true));
	}

	public static void startNoticeDetailActivity(Context context, Long circleId) {
		start(context, new Intent(context, NoticeDetailActivity.class).putExtra("circle_id", circleId));
	}

	public static void startPlace(Context context) {
		// The circle id is read from Data when this is called, so it is whichever circle is
		// current at that moment.
		start(context, new Intent(context, PlaceActivity.class).putExtra("CIRCLE_ID", Data.getCurrentCircleId()));
	}

	public static void startProblemActivity(Context context) {
		// Reuses the generic WebView screen, passing the FAQ address under "URL" and the page
		// title under "title".
		start(context, new Intent(context, WebViewActivity.class).putExtra("URL", PROBLEM_URL).putExtra("title", "常见问题"));
	}

	/** title 为 "电量设置"、"位置设置"、"网络设置" 或 "设置" */
	public static void startSharingSettingActivity(Context context, String title) {
		// The title is passed under the key "fragment_name"; callers use the four values listed
		// above.
		start(context, new Intent(context, SharingSettingActivity.class).putExtra("fragment_name", title));
	}

	public static void startUncircledActivity(Context context) {
		start(context, UncircledActivity.class);
	}

	/** 登录后：有圈子时进主界面，没有时进无圈界面 */
	public static void startMainOrUncircled(Context context) {
		// A null list and an empty list both lead to the uncircled screen. For example, a user
		// with one circle goes to MainActivity, and a user with none goes to UncircledActivity.
		if (Data.getCircles() != null && Data.getCircles().size() > 0) {
			startMainActivity(context);
		} else {
			startUncircledActivity(context);
		}
	}

	public static void startWhereGoing(Context context) {
		start(context, WheregoingActivity.class);
	}
}
