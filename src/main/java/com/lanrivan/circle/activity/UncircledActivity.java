/*
 * Landing screen for a user who belongs to no circle, with actions to create a circle, view
 * pending invites, open the profile detail screen, show a help overlay and log out. The invite
 * button appears only while the server reports pending invites. checkJoinning() asks once at
 * create, at resume and on UnreadCountChanged, and askingThread polls every 10 seconds on the
 * Handler until the destroyed flag stops it. EventBus events from other screens also drive it:
 * AllDialog forces an immediate poll, CircleCreateSucessed closes the screen and opens the main
 * screen, and CircleCreateCancel restores the create button that is hidden on tap.
 */
package com.lanrivan.circle.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.umeng.fb.FeedbackAgent;
import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.api2.AuthAPI;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.NotificationAPI;
import com.lanrivan.circle.event.AllDialog;
import com.lanrivan.circle.event.CircleCreateCancel;
import com.lanrivan.circle.event.CircleCreateSucessed;
import com.lanrivan.circle.event.GoToLogin;
import com.lanrivan.circle.event.UnreadCountChanged;
import com.lanrivan.circle.util.IntentOperationUtil;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.util.UserOperationUtil;

import de.greenrobot.event.EventBus;

public class UncircledActivity extends Activity implements OnClickListener {

	private View btnCreate, btnWaitting,btnMyQR;   
	private ImageView imgWaitting,imgHelp,close_help;
	private TextView btnLogout, tvWaitting;
	private Context context;
	private FeedbackAgent fb;
	private View layout_help, layout_uncircled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uncircled);
		// Used by the logout confirmation dialog built in onClick.
		context = this;

		btnCreate = findViewById(R.id.liear2);
		btnWaitting = findViewById(R.id.liear1);
		btnMyQR = findViewById(R.id.liear3);
		btnLogout = (TextView) findViewById(R.id.btn_logout);
		tvWaitting = (TextView) findViewById(R.id.tv_waitting);
		imgWaitting = (ImageView) findViewById(R.id.img_waitting);
	    imgHelp = (ImageView) findViewById(R.id.help);
	    close_help = (ImageView) findViewById(R.id.close_help);
	    layout_help = findViewById(R.id.layout_help);
	    layout_uncircled = findViewById(R.id.layout_uncircled);

		btnLogout.setOnClickListener(this);
		btnCreate.setOnClickListener(this);
		btnMyQR.setOnClickListener(this);
		btnWaitting.setOnClickListener(this);
		imgHelp.setOnClickListener(this);
		close_help.setOnClickListener(this);
		layout_help.setOnClickListener(this);
		// Registered with App so a successful circle creation can finish it through
		// App.getApp().finishActivity(this).
		App.getApp().addActivity(this);
		// Registered here and unregistered in onDestroy, and the onEvent handlers below rely on
		// it.
		EventBus.getDefault().register(this);
		NotificationAPI.loadUnreadCount();
		checkJoinning();
		// The first poll runs DELAY_TIME (10 s) after creation, while checkJoinning just above
		// covers the state right away.
		askFromRemote.postDelayed(askingThread, DELAY_TIME);

	}
	@Override
	public void onBackPressed() {
		// Back exits the app instead of returning to an earlier screen.
		UserOperationUtil.exitApp(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// The flag is set before the callbacks are removed, so a run that is already queued, or
		// that a response still in flight posts again, returns at once.
		destroyed = true;
		askFromRemote.removeCallbacks(askingThread);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Restores the create button, which onClick hides while the create screen opens.
		btnCreate.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		App.getApp().setRunningContext(this);
				StatService.onResume(this);

		checkJoinning();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
				StatService.onPause(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnCreate) {
			// Hidden while the create screen is open. onStart and CircleCreateCancel make it
			// visible again.
			btnCreate.setVisibility(View.INVISIBLE);
			IntentOperationUtil.startAddCreateAcitvity(this);
		} else if (v == btnWaitting) {
			IntentOperationUtil.uncircledStartNoticeActivity(this);
		} else if (v == btnLogout) {
			// Only the confirm button's listener calls logout().
			UserOperationUtil.onCreateDialog(
					context,
					"提示",
					"您确定要退出" + context.getResources().getString(R.string.app_name)
							+ "吗？", "确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							logout();
						}
					}, "返回").show();
		}else if(v==btnMyQR){
			Bundle bundle = new Bundle();
			bundle.putInt("userinfo_status", 1);
			IntentOperationUtil.startEditUserInfoDetail(this, bundle);
		}else if(v==imgHelp){
			
			// The help overlay and the main layout are shown in turn, and both close_help and a
			// tap on the overlay itself go back to the main layout.
			layout_help.setVisibility(View.VISIBLE);
			layout_uncircled.setVisibility(View.GONE);
		}else if(v==close_help){
		
			layout_help.setVisibility(View.GONE);
			layout_uncircled.setVisibility(View.VISIBLE);
		}
		else if(v==layout_help){

			layout_help.setVisibility(View.GONE);
			layout_uncircled.setVisibility(View.VISIBLE);
		}

	}
	private boolean isExistNotice = false;
	public  void logout(){
		AuthAPI.logout(new Callback<Void>() {
			
			@Override
			public void onSuccess(Void data) {
				// The screen leaves for the login flow only after the server confirms the logout.
				// On failure the user stays here with a tip.
				IntentOperationUtil.logoutToActivity(UncircledActivity.this);
			}
			
			@Override
			public void onFailure(String code, String message) {
				TipUtil.show("注销失败，请检查网络!");
			}
		});
	}

	/**
	 * 10 * 1000 ms gives 10 seconds between invite polls.
	 */
	private final int DELAY_TIME = 10* 1000;
	private Handler askFromRemote = new Handler();
	private boolean destroyed = false;
	// Polls the invite count and reschedules itself every DELAY_TIME
	private Runnable askingThread = new Runnable() {
		@Override
		public void run() {
			if (destroyed) {
				return;
			}
			NotificationAPI.getInviteCount(new Callback<Integer>() {
				@Override
				public void onSuccess(Integer data) {
					// data is unboxed directly, so the callback must deliver a non-null count.
					int num = data.intValue();

					// In the zero branch the poll only hides the invite button, and resetting the
					// icon and label is left to checkJoinning.
					if (num > 0) {
						NotificationAPI.loadUnreadCount();
						imgWaitting
								.setBackgroundResource(R.drawable.bg_uncircled_btn);
						tvWaitting.setText("接受邀请");
						isExistNotice = true;
						btnCreate.setVisibility(View.VISIBLE);
						btnWaitting.setVisibility(View.VISIBLE);
					} else {

						btnCreate.setVisibility(View.VISIBLE);
						btnWaitting.setVisibility(View.GONE);
					}

					// Removing before posting keeps at most one pending run, even if
					// onEvent(AllDialog) has posted another in the meantime.
					askFromRemote.removeCallbacks(askingThread);
					askFromRemote.postDelayed(askingThread, DELAY_TIME);
				}

				@Override
				public void onFailure(String code, String message) {
					// A failed request still reschedules, so polling continues through network
					// errors.
					askFromRemote.removeCallbacks(askingThread);
					askFromRemote.postDelayed(askingThread, DELAY_TIME);
				}
			});
		}
	};

	
	/**
	 * Cancels the pending poll and runs one right away on the Handler, so a single scheduled chain
	 * remains.
	 */
	public void onEvent(AllDialog event) {
		askFromRemote.removeCallbacks(askingThread);
		askFromRemote.post(askingThread);
	}


	
	 public static final int REQUSET = 1;
	 
	public void onEventMainThread(CircleCreateSucessed event){
		System.out.println("create circle finished");
		 // This screen is finished through App's activity list before the main screen starts.
		 App.getApp().finishActivity(this); 
		IntentOperationUtil.startMainActivity(this);
		
	}
	
	public void onEventMainThread(GoToLogin event) {
		BaseActivity.goToLogin(this);
	}

	public void onEventMainThread(CircleCreateCancel event) {
		btnCreate.setVisibility(View.VISIBLE);
	}
	
	public void onEventMainThread(UnreadCountChanged event) {
		checkJoinning();
	}

	/**
	 * One-off invite check that does not reschedule and overrides only onSuccess. It sets the
	 * buttons, icon and label for either the invite state or the waiting state.
	 */
	public void checkJoinning() {

		NotificationAPI.getInviteCount(new Callback<Integer>() {
			@Override
			public void onSuccess(Integer data) {
				int num = data.intValue();
				
				if (num > 0) {
					// Refreshes the unread counts whenever invites are pending.
					NotificationAPI.loadUnreadCount();

					imgWaitting
							.setBackgroundResource(R.drawable.bg_uncircled_btn);
					tvWaitting.setText("接受邀请");
					isExistNotice = true;

					btnCreate.setVisibility(View.VISIBLE);
					btnWaitting.setVisibility(View.VISIBLE);

				} else {

					imgWaitting.setBackgroundColor(Color.TRANSPARENT);
					tvWaitting.setText("等待邀请");

					btnCreate.setVisibility(View.VISIBLE);
					btnWaitting.setVisibility(View.GONE);

				}
			}
		});


	}

}
