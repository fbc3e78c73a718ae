package com.lanrivan.circle.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lanrivan.circle.App;
import com.lanrivan.circle.event.AllDialog;
import com.lanrivan.circle.event.GoToLogin;
import com.lanrivan.circle.swipeback.SwipeBackActivityBase;
import com.lanrivan.circle.swipeback.SwipeBackLayout;
import com.lanrivan.circle.util.IntentOperationUtil;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.util.UserOperationUtil;

import de.greenrobot.event.EventBus;

/**
 * 所有界面的基类：加入App的界面栈，注册EventBus，右滑返回，加载框和软键盘。
 */
public class BaseActivity extends AppCompatActivity implements SwipeBackActivityBase {

	private SwipeBackLayout mSwipeBackLayout;

	private ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getApp().addActivity(this);
		mSwipeBackLayout = new SwipeBackLayout(this);
		mSwipeBackLayout.setEnableGesture(false);
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mSwipeBackLayout.attachToActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		App.getApp().setRunningContext(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		hideLoadingDialog();
		super.onDestroy();
	}

	@Override
	public SwipeBackLayout getSwipeBackLayout() {
		return mSwipeBackLayout;
	}

	@Override
	public void scrollToFinishActivity() {
		mSwipeBackLayout.scrollToFinishActivity();
	}

	@Override
	public void setSwipeBackEnable(boolean enable) {
		mSwipeBackLayout.setEnableGesture(enable);
	}

	public void setShowBack(boolean show) {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(show);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage("加载中...");
		}
		loadingDialog.show();
	}

	public void hideLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void hideSoft(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public void hideSoftInput() {
		if (getCurrentFocus() != null) {
			hideSoft(getCurrentFocus());
		}
	}

	public void showSoftInputDelay(final View view) {
		view.requestFocus();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 300);
	}

	/** 收到本地还没有的圈子的邀请：提示去消息中心处理 */
	public void onEventMainThread(AllDialog allDialog) {
		if (App.getApp().lastContext() != this || (App.mDialog != null && App.mDialog.isShowing())) {
			return;
		}
		App.mDialog = UserOperationUtil.onCreateDialog(this, "圈子邀请", "您收到了新的圈子邀请", "查看",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						App.mDialog.dismiss();
						IntentOperationUtil.startNoticeActivity(BaseActivity.this);
					}
				}, "取消");
		App.mDialog.show();
	}

	public void onEventMainThread(GoToLogin goToLogin) {
		goToLogin(this);
	}

	/** 登录已失效（在别处登录或token过期）：前台的界面回到登录界面 */
	public static void goToLogin(Activity activity) {
		if (App.getApp().lastContext() == activity) {
			TipUtil.show("登录已失效，请重新登录");
			IntentOperationUtil.logoutToActivity(activity);
		}
	}
}
