/*
 * Holds UI helpers: AlertDialog factories, the like popup, a full-screen image viewer, screen
 * launches, check-in, QR bitmaps, a Wi-Fi-in-place check and a group chat message. The
 * onCreateDialog overloads share builder and wrap; wrap turns a dialog button callback into a
 * View.OnClickListener that receives that button. The edit dialogs share the static editText
 * field, which each new edit dialog replaces. Several helpers read the current circle, the user's
 * own profile and the user's location from Data at call time. Callers must call show on returned
 * dialogs, except for the six-argument onCreateEditDialog, which shows its own.
 */
package com.lanrivan.circle.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.easemob.EMCallBack;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lidroid.xutils.util.LogUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.activity.AddOtherCheckinActivity;
import com.lanrivan.circle.activity.ZoneActivity;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.NewsAPI;
import com.lanrivan.circle.bean.Behavior;
import com.lanrivan.circle.bean.Circle;
import com.lanrivan.circle.bean.CircleMember;
import com.lanrivan.circle.bean.Location;
import com.lanrivan.circle.bean.Place;
import com.lanrivan.circle.bean.User;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.event.CheckListChange;

import java.util.ArrayList;
import java.util.List;

/** 和用户操作相关的对话框、弹窗和界面跳转 */
public class UserOperationUtil {

	/** 最近创建的编辑对话框里的输入框，在确定按钮的回调里读取 */
	public static EditText editText;

	/**
	 * Base for the onCreateDialog overloads; the title and message are set as given.
	 */
	private static AlertDialog.Builder builder(Context context, String title, String msg) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(msg);
	}

	/** 对话框按钮回调转成 View 的点击回调（参数是那个按钮） */
	private static DialogInterface.OnClickListener wrap(final View.OnClickListener listener) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					// getButton takes the same which constant that the click reports, so the
					// listener receives the actual Button view. The cast holds because every
					// dialog built here is an AlertDialog. With a null listener, the click just
					// closes the dialog.
					listener.onClick(((AlertDialog) dialog).getButton(which));
				}
			}
		};
	}

	/** 只有一个按钮的提示框，点击后关闭 */
	public static Dialog onCreateDialog(Context context, String title, String msg, String ok) {
		// A null button listener still lets AlertDialog dismiss the dialog on click.
		return builder(context, title, msg).setPositiveButton(ok, null).create();
	}

	/** 确定 + 取消（取消只关闭） */
	public static Dialog onCreateDialog(Context context, String title, String msg, String ok, View.OnClickListener okListener,
			String cancel) {
		return builder(context, title, msg).setPositiveButton(ok, wrap(okListener)).setNegativeButton(cancel, null).create();
	}

	/** 一个按钮，cancelable 决定能否用返回键取消 */
	public static Dialog onCreateDialog(Context context, String title, String msg, String ok, View.OnClickListener okListener,
			boolean cancelable) {
		// With cancelable false, neither Back nor a tap outside dismisses it; only the button
		// closes it.
		return builder(context, title, msg).setPositiveButton(ok, wrap(okListener)).setCancelable(cancelable).create();
	}

	/** 两个各有回调的按钮 */
	public static Dialog onCreateDialog(Context context, String title, String msg, String button1, View.OnClickListener listener1,
			String button2, View.OnClickListener listener2) {
		return builder(context, title, msg).setPositiveButton(button1, wrap(listener1)).setNegativeButton(button2, wrap(listener2))
				.create();
	}

	public static Dialog onCreateEditDialog(Context context, String title, String hint, View.OnClickListener okListener) {
		// Hint variant with fixed 确定 / 取消 labels; the dialog is returned unshown.
		return editDialog(context, title, hint, "确定", okListener, "取消");
	}

	public static Dialog onCreateEditDialog(Context context, String title, String ok, View.OnClickListener okListener, String cancel) {
		// Here the third argument is the OK label, not a hint, and the edit box gets no hint.
		return editDialog(context, title, null, ok, okListener, cancel);
	}

	/** 带提示文字的编辑框，直接显示（唯一的调用者“创建相册”自己不调用 show） */
	public static Dialog onCreateEditDialog(Context context, String title, String hint, String ok, View.OnClickListener okListener,
			String cancel) {
		Dialog dialog = editDialog(context, title, hint, ok, okListener, cancel);
		// Shown before returning, unlike the other two edit-dialog overloads.
		dialog.show();
		return dialog;
	}

	/** 确定按钮不自动关闭：调用者成功后自己关闭，失败时留着方便重试 */
	private static Dialog editDialog(Context context, String title, String hint, String ok, final View.OnClickListener okListener,
			String cancel) {
		// Each call replaces the shared field, and listeners read editText when clicked, so they
		// see the box of the most recently created edit dialog.
		editText = new EditText(context);
		editText.setHint(hint);
		// The positive button is registered with a null listener only so that AlertDialog creates
		// it; the real listener is attached later, replacing the default handling that would
		// dismiss the dialog.
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(editText).setPositiveButton(ok, null)
				.setNegativeButton(cancel, null).create();
		// getButton returns the button only once the dialog has been shown, so the listener is
		// attached in OnShowListener rather than before.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				// okListener receives the Button view. A null okListener leaves OK doing nothing,
				// not even closing the dialog.
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(okListener);
			}
		});
		return dialog;
	}

	/** 点赞表态弹窗，显示在按钮下方 */
	public static PopupWindow startLikeComment(Context context, View anchor, int x, int y, View.OnClickListener onPick) {
		return showLikePopup(context, anchor, x, y, false, onPick);
	}

	/** 列表里的点赞弹窗；最后一行下面没有空间（列表不会为它上滚），显示在按钮上方 */
	public static PopupWindow startLikeComment(Context context, View anchor, int x, int y, int lastIndex, int position,
			View.OnClickListener onPick) {
		// above is true only for the last row, for example position 9 with lastIndex 9; every
		// other row shows below the anchor.
		return showLikePopup(context, anchor, x, y, position == lastIndex, onPick);
	}

	private static PopupWindow showLikePopup(Context context, View anchor, int x, int y, boolean above, View.OnClickListener onPick) {
		View view = LayoutInflater.from(context).inflate(R.layout.popup_like_comment, null);
		for (int id : new int[] { R.id.btn_angle, R.id.btn_cry, R.id.btn_happy, R.id.btn_smile, R.id.btn_love }) {
			// All five buttons share onPick, which receives the clicked button view; its id
			// identifies the choice.
			view.findViewById(id).setOnClickListener(onPick);
		}
		// The view is measured before showing so that its measured width and height are known for
		// the positioning math below.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A non-null background combined with outside touch lets a tap outside the popup dismiss
		// it.
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
		// 右边和按钮对齐
		int popupX = Math.max(0, x + anchor.getWidth() - view.getMeasuredWidth());
		// x and y are the anchor's position as given by the caller; popupX is x + anchor width −
		// popup width, floored at 0. For example, x 600, anchor 80 wide and popup 300 wide give
		// 380. When above is true, the popup's bottom sits at y; otherwise its top sits at the
		// anchor's bottom.
		int popupY = above ? y - view.getMeasuredHeight() : y + anchor.getHeight();
		popup.showAtLocation(anchor, Gravity.NO_GRAVITY, popupX, popupY);
		return popup;
	}

	/** 表态 1..5 → 图标：生气、哭、开心、微笑、喜欢（其他值为喜欢） */
	public static int getAtitudeType(int attitude) {
		// Codes 0, 5 and any other unlisted value fall to the default love icon; TypeIconUtil
		// passes 0 for null.
		switch (attitude) {
		case 1:
			return R.drawable.ic_love_notice_angry;
		case 2:
			return R.drawable.ic_love_notice_cry;
		case 3:
			return R.drawable.ic_love_notice_happy;
		case 4:
			return R.drawable.ic_love_notice_smile;
		default:
			return R.drawable.ic_love_notice_love;
		}
	}

	/** 圈子类型 → 图标：2 双人圈，3 好友圈，其他为家 */
	public static int getCircleImage(Integer circleType) {
		// Checking for null before comparing avoids unboxing a null Integer, which would throw;
		// null and unknown types both get the home icon.
		if (circleType != null && circleType == 2) {
			return R.drawable.ic_circle_two;
		} else if (circleType != null && circleType == 3) {
			return R.drawable.ic_circle_friend;
		}
		return R.drawable.ic_circle_home;
	}

	/** 打开当前圈子里某人的个人动态 */
	public static void openFriendHome(Long userId, Context context) {
		// Uses the current circle and sends 0 as the circleId extra, while the other overload
		// sends the given id.
		openFriendHome(userId, Data.getCurrentCircle(), 0L, context);
	}

	/** 打开指定圈子里某人的个人动态 */
	public static void openFriendHome(Long userId, Long circleId, Context context) {
		openFriendHome(userId, Data.getCircle(circleId), circleId, context);
	}

	private static void openFriendHome(Long userId, Circle circle, long circleId, Context context) {
		// Follows circle to member to user and location, with each step tolerating null.
		CircleMember member = circle == null ? null : circle.getMember(userId);
		User user = member == null ? null : member.getUser();
		Location location = member == null ? null : member.getLocation();
		// Falls back to the signed-in user's own profile and location when the id is the user's
		// own but it is not found in the circle. userId must be non-null, because equals is called
		// on it.
		if (user == null && userId.equals(Data.getMyInfo().getId())) {
			user = Data.getMyInfo();
			location = Data.getMyLocation();
		}
		if (user == null) {
			TipUtil.show("找不到该用户");
			return;
		}
		// circleId is a primitive long here, so the current-circle path always sends 0.
		Intent intent = new Intent(context, ZoneActivity.class).putExtra("user_info", user).putExtra("circleId", circleId);
		if (location != null) {
			intent.putExtra("latitude", location.getLatitude()).putExtra("longitude", location.getLongitude())
					.putExtra("address", location.getAddress());
			// lastTime is sent as getLastTime().getTime() and left out entirely when getLastTime
			// is null.
			if (location.getLastTime() != null) {
				intent.putExtra("lastTime", location.getLastTime().getTime());
			}
		}
		// Goes through IntentOperationUtil.start, so a non-Activity context gets NEW_TASK.
		IntentOperationUtil.start(context, intent);
	}

	public static void lookBigPic(String url, Context context) {
		lookBigPic(url, null, context);
	}

	/** 全屏看大图，点击关闭 */
	public static void lookBigPic(String url, String title, Context context) {
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		if (title != null) {
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextColor(Color.WHITE);
			titleView.setGravity(Gravity.CENTER);
			titleView.setPadding(0, DeviceUtil.dip2px(12), 0, DeviceUtil.dip2px(12));
			layout.addView(titleView);
		}
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Height 0 with weight 1 makes the image fill all the space left below the optional title.
		layout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		App.bitmapUtils.display(image, url);
		// Neither child is clickable, so taps on the image or title fall through to the layout,
		// and any tap closes the dialog.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(layout);
		dialog.show();
	}

	/** 界面上的加载条（id 为 loading）显示或隐藏；没有时什么都不做 */
	public static void showProgress(Activity activity, int visibility) {
		// A null activity, or a layout without R.id.loading, is a no-op, so this can be called
		// from any screen.
		View loading = activity == null ? null : activity.findViewById(R.id.loading);
		if (loading != null) {
			loading.setVisibility(visibility);
		}
	}

	/** 防止重复点击 */
	public static void setEnabled(View view, boolean enabled) {
		view.setEnabled(enabled);
	}

	public static void setEnabled(MenuItem item, boolean enabled) {
		item.setEnabled(enabled);
	}

	/** 签到方式：直接签到、心情签到、标记其他位置 */
	public static Dialog createCheckInDialog(final Activity activity) {
		// By item index: 0 posts a check-in at once, 1 opens the mood check-in, and 2 opens
		// AddOtherCheckinActivity.
		return new AlertDialog.Builder(activity).setTitle("签到")
				.setItems(new String[] { "签到", "心情签到", "标记其他位置" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							checkIn(activity);
						} else if (which == 1) {
							// An implicit action string selects the target activity, and the
							// circle id is sent as a String, not a Long.
							activity.startActivity(new Intent("com.lanrivan.circle.checkin").putExtra("CIRCLE_ID",
									String.valueOf(Data.getCurrentCircleId())));
						} else {
							activity.startActivity(new Intent(activity, AddOtherCheckinActivity.class));
						}
					}
				}).create();
	}

	/** 在当前圈子发一条签到动态 */
	private static void checkIn(final Activity activity) {
		List<Long> circleIdList = new ArrayList<Long>();
		// The list has a single element, so the check-in goes to the current circle only.
		circleIdList.add(Data.getCurrentCircleId());
		// The numeric arguments go to NewsAPI as given. On success, a confirmation dialog is shown
		// on the captured activity; on failure, the server message is toasted.
		NewsAPI.createNews(circleIdList, 4, 0, "签到", null, new Callback<Behavior>() {
			@Override
			public void onSuccess(Behavior data) {
				onCreateDialog(activity, "提示", "签到成功！", "确定").show();
			}

			@Override
			public void onFailure(String code, String message) {
				TipUtil.show(message);
			}
		});
	}

	/** 我的二维码图：内容（手机号）编码成二维码，黑色模块画在白底上 */
	public static Bitmap createQRImage(String text) {
		// The requested square is 200 dp converted to pixels; QRCodeWriter scales the code to fit
		// and pads it with a white margin.
		int size = DeviceUtil.dip2px(200);
		BitMatrix matrix;
		try {
			// A null text is replaced before encoding, so encode never receives null.
			matrix = new QRCodeWriter().encode(text == null ? "" : text, BarcodeFormat.QR_CODE, size, size);
		} catch (WriterException e) {
			LogUtils.e("生成二维码失败", e);
			// An encoding failure is logged and returns null, so callers must handle a missing
			// bitmap.
			return null;
		}
		// The dimensions come from the matrix, which can be larger than requested when the code
		// needs more room.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Pixels are stored row by row: (x, y) lands at y*width + x, so in a 400-wide
				// matrix (5, 2) goes to index 805. Set modules become opaque black and the rest
				// opaque white.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	/** 退出应用：关闭所有界面 */
	public static void exitApp(Activity activity) {
		// finishAllActivity is called first, then the given activity is finished as well.
		App.getApp().finishAllActivity();
		activity.finish();
	}

	/** 连着 Wi-Fi 并且在当前圈子的某个地点范围内 */
	public static boolean isInPlaceAndWifi(LatLng latLng) {
		ConnectivityManager cm = (ConnectivityManager) App.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		Circle circle = Data.getCurrentCircle();
		// A missing, unconnected or non-Wi-Fi network, no current circle, or a null place list
		// each return false before any distance is computed.
		if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_WIFI || circle == null
				|| circle.getPlaces() == null) {
			return false;
		}
		for (Place place : circle.getPlaces()) {
			if (place.getLatlng() != null && place.getRadius() != null
					&& AMapUtils.calculateLineDistance(latLng, place.getLatlng()) <= place.getRadius()) {
				return true;
			}
		}
		return false;
	}

	/** 把清单的变化作为文字消息发到圈子的群聊 */
	public static void sendGroupMsg(CheckListChange change, String groupId, EMCallBack callBack) {
		String action;
		// getType() must be non-null. "completed" must match exactly, any type starting with
		// "delete" counts as a deletion, and every other type is reported as an addition.
		if (change.getType().equals("completed")) {
			action = "完成了清单：";
		} else if (change.getType().startsWith("delete")) {
			action = "删除了清单：";
		} else {
			action = "添加了清单：";
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setChatType(EMMessage.ChatType.GroupChat);
		// The text is the sender's display name, the action phrase and the item's content, joined
		// directly.
		message.addBody(new TextMessageBody(Data.getMyInfo().getShowName() + action + change.getCheckList().getContent()));
		// For a group chat message, setReceipt takes the group id as the recipient.
		message.setReceipt(groupId);
		// The caller's callBack receives the send result; nothing here waits for it.
		EMChatManager.getInstance().sendMessage(message, callBack);
	}
}
