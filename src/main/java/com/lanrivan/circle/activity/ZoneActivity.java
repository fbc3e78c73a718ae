/*
 * Shows one user's personal page by hosting a HomePageFragment built from the Intent extras: the
 * user, an optional circle id and a last known location. When the viewed user is not the signed-in
 * user, an overflow menu opens a popup with up to two actions: editing that user's alias and, for
 * the owner of the current circle, removing the user from it. checkPermission decides which
 * actions are visible and counts them, and popUpMyOverflow sizes the popup from that count, so it
 * must run before the PopupWindow is built. Both actions call CircleAPI asynchronously and update
 * the shared Data cache only on success.
 */
package com.lanrivan.circle.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.lanrivan.circle.R;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.CircleAPI;
import com.lanrivan.circle.bean.Circle;
import com.lanrivan.circle.bean.CircleMember;
import com.lanrivan.circle.bean.Location;
import com.lanrivan.circle.bean.User;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.event.AliasEdit;
import com.lanrivan.circle.event.CircleChanged;
import com.lanrivan.circle.event.DataLoadFail;
import com.lanrivan.circle.fragment.HomePageFragment;
import com.lanrivan.circle.util.DataOperationUtil;
import com.lanrivan.circle.util.DeviceUtil;
import com.lanrivan.circle.util.LogUtil;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.util.UserOperationUtil;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class ZoneActivity extends BaseActivity implements View.OnClickListener{
	private TextView editRemark,kick; 
	Dialog dialog;
	/**
	 * Defaults to 0 when the "circleId" extra is missing; any value not above 0 makes onCreate use
	 * the fragment factory that takes no circle.
	 */
	private Long circleId = 0L;
	private User user;
	private PopupWindow popupWindow;
	/**
	 * Count of visible popup rows, recomputed by checkPermission; each row gets 45 dp of popup
	 * height.
	 */
	private int itemCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_container);
		
		setShowBack(true);
		// onCreateOptionsMenu, checkPermission and both actions dereference user without a null
		// check, so callers must supply the "user_info" extra.
		user = (User) getIntent().getSerializableExtra("user_info");
		circleId = getIntent().getLongExtra("circleId", 0);
		setTitle("个人动态");
		
		Location userLocation = new Location();
		userLocation.setLatitude(getIntent().getDoubleExtra("latitude", 0));
		userLocation.setLongitude(getIntent().getDoubleExtra("longitude", 0));
		userLocation.setAddress(getIntent().getStringExtra("address"));
		// lastTime is read as epoch milliseconds; a missing extra yields the epoch itself.
		userLocation.setLastTime(new Date(getIntent().getLongExtra("lastTime", 0)));
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction mTransaction = fragmentManager.beginTransaction();
		if (circleId > 0 ) {
			mTransaction.replace(R.id.container, HomePageFragment.newInstance(user, circleId,userLocation));
		}else {
			mTransaction.replace(R.id.container, HomePageFragment.newInstance(user,userLocation));
		}
		mTransaction.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The overflow menu is inflated only for other users; returning true still shows the
		// (empty) menu on one's own page.
		if (!user.getId().equals(Data.getMyInfo().getId())) {
			getMenuInflater().inflate(R.menu.homepage, menu);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
		}else if (id==R.id.overflow_btn) {
			getPopupWindow();
			return true;
		}
		return super.onContextItemSelected(item);
	}
	
	
	/**
	 * EventBus calls this on the main thread for posted DataLoadFail events; it only logs and
	 * hides the progress indicator.
	 */
	public void onEventMainThread(DataLoadFail event) {
		LogUtil.e(this, "DataLoadFail");
		UserOperationUtil.showProgress(this, View.GONE);
	}

	/**
	 * Builds a new popup only when none is currently showing, so repeated taps do not stack
	 * popups; each opening rebuilds the popup from scratch.
	 */
	private void getPopupWindow() {
		if (null != popupWindow) {
			if (!popupWindow.isShowing()) {
				popUpMyOverflow();
			}
		}else {
			popUpMyOverflow();
		}
	}

	public void popUpMyOverflow() {
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// Status bar top plus action bar height places the popup just below the action bar;
		// despite its name this value is passed as the y argument of showAtLocation, while yOffset
		// (10 dp) is the inset from the right edge.
		int xOffset = frame.top + this.getSupportActionBar().getHeight();
		int yOffset = DeviceUtil.dip2px(10);
		View parentView = this.getLayoutInflater().inflate(R.layout.fragment_container, null);
		View popView = this.getLayoutInflater().inflate(R.layout.homepage_popupwindow, null);
		editRemark = (TextView) popView.findViewById(R.id.tv_remark);
		kick = (TextView) popView.findViewById(R.id.tv_kick);
		
		editRemark.setOnClickListener(this);
		kick.setOnClickListener(this);
		
		// Must run before the PopupWindow is created because the height uses itemCount; with both
		// actions visible the height is dip2px(90).
		checkPermission();
		popupWindow = new PopupWindow(
								popView,
								ViewGroup.LayoutParams.WRAP_CONTENT,
								DeviceUtil.dip2px(45*itemCount),
								true);
		// A background drawable is set so that, together with setOutsideTouchable, touches outside
		// the popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		popupWindow.showAtLocation(parentView, Gravity.RIGHT | Gravity.TOP, yOffset, xOffset);
	}
	
	@Override
	public void onClick(View v) {
		// Compares by identity against the views of the latest popup; after either action the
		// popup is dismissed.
		if (v == kick) {
			kickPerson();
		}else if(v==editRemark) {
			editRemark();
		}
		if (null != popupWindow) {
			popupWindow.dismiss();
		}
	}
	/***
	 * 踢人
	 * */
	private void kickPerson() {
		// Removal needs a current circle, a signed-in user who owns it, and a target who is not
		// the owner; with no current circle nothing happens.
		final Circle circle = Data.getCurrentCircle();
		if (circle!=null) {
			// Compares primitive values, since comparing two Long objects with != would test
			// identity.
			if (circle.getOwnerId().longValue()!=Data.getMyInfo().getId().longValue()) {
				Toast.makeText(this, "您不是圈主，不能删除圈子成员", Toast.LENGTH_SHORT).show();
			}else {
				final Long user_id = user.getId();
				if (user_id.equals(circle.getOwnerId())) {
					Toast.makeText(this, "不能删除自己", Toast.LENGTH_SHORT).show();
				}else {
					CircleAPI.delCircleMember(circle.getId(), user_id, new Callback<Void>() {
						@Override
						public void onSuccess(Void data) {
							// Locks the circle while removing the first member whose user id
							// matches, then persists all circles locally; the loop stops after
							// that first match.
							synchronized (circle) {
								for (int i = 0; i < circle.getMembers().size(); i++) {
									LogUtils.d("userId:"+String.valueOf(user_id));
									if (circle.getMembers().get(i).getUser().getId().equals(user_id)) {
										circle.getMembers().remove(i);
										break;
									}
								}
								DataOperationUtil.setCirclesToLocal();
							}
							Toast.makeText(ZoneActivity.this, "请出成功", Toast.LENGTH_SHORT).show();
							// Closes the page because the viewed user is no longer a member of the
							// circle.
							finish();
						}
						
						@Override
						public void onFailure(String code, String message) {
							TipUtil.show(message);
						}
					});
				}
			}
		}
	}
	
	/** 修改备注 */
	private void editRemark() {
		// The click handler reads the typed alias from UserOperationUtil's static editText, the
		// field of the dialog this call creates.
		dialog = UserOperationUtil.onCreateEditDialog(ZoneActivity.this, "修改备注", "备注", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSoftInput();
				final String alias = UserOperationUtil.editText.getText().toString();
				CircleAPI.updateFriendAlias( user.getId(),
						alias, new Callback<Void>() {
							@Override
							public void onSuccess(Void data) {
								// The new alias is written to the user's membership in every
								// cached circle, not only the current one.
								for (Circle circle : Data.getCircles()) {
									CircleMember circleMember=circle.getMember(user.getId());
									if (circleMember!=null) {
										circleMember.getUser().setAlias(alias);
									}
								}
								EventBus.getDefault().post(new CircleChanged(Data.getCurrentCircleId(), 4));
								EventBus.getDefault().post(new AliasEdit(""+alias));
								// The dialog is dismissed only on success; on failure it stays
								// open and the base Callback handles the error.
								dialog.dismiss();
							}

							@Override
							public void onFailure(String code, String message) {
								super.onFailure(code, message);
							}
						});
			}
		});
		dialog.show();
	}
	
	/***
	 * 权限判断
	 * */
	private void checkPermission() {
		// Reset so that reopening the popup does not add to the previous count.
		itemCount = 0;
		if (user.getId().equals(Data.getMyInfo().getId())) {
			editRemark.setVisibility(View.GONE);
		}else {
			editRemark.setVisibility(View.VISIBLE);
			itemCount++;
		}
		// Kick is visible only when a current circle exists and the signed-in user owns it.
		Circle circle = Data.getCurrentCircle();
		if (circle==null) {
			kick.setVisibility(View.GONE);
		}else {
			if (Data.getMyInfo().getId().equals(circle.getOwnerId())) {
				kick.setVisibility(View.VISIBLE);
				itemCount++;
			}else {
				kick.setVisibility(View.GONE);
			}
		}
	}
}
