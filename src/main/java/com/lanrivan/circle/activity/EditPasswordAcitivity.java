/*
 * Collects a new password and sends it with the phone and validId from the starting intent to
 * AuthAPI.updatePassword. Two watchers share the password field: one swaps the icon, the other
 * turns the button on when text is present. While a request runs, the field and the button are
 * disabled through setEnabled. Success closes any open login screen, opens a new one and leaves
 * this one; failure shows the message and unlocks the inputs.
 */
package com.lanrivan.circle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.api2.AuthAPI;
import com.lanrivan.circle.api2.Callback;

/**
 * Activity which lets the user set a new password.
 */
public class EditPasswordAcitivity extends BaseActivity {

	private EditText		mPassword;
	private ImageView		iconUsername;
	private Button			mEditPasswordBtn;
	private ImageView		iconPassword;
	private ImageView		showPassword;
	/**
	 * Starts false, so the first tap on the eye icon switches the field to visible text.
	 */
	private boolean			isShowPassword	= false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_password);

		setSwipeBackEnable(false);

		iconUsername = (ImageView) findViewById(R.id.imageView1);
		iconPassword = (ImageView) findViewById(R.id.imageView2);
		mPassword = (EditText) findViewById(R.id.password);
		mEditPasswordBtn = (Button) findViewById(R.id.login);
		showPassword = (ImageView) findViewById(R.id.show_password);

		mPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Tests the untrimmed text, so a field holding only spaces counts as non-empty
				// here.
				if (s.toString().isEmpty()) {
					// 密码清空了
					iconUsername.setImageResource(R.drawable.ic_set_password_f);
				} else {
					iconUsername.setImageResource(R.drawable.ic_set_password_s);
				}
			}
		});

		// 修改按钮
		mEditPasswordBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Trimmed before checking: "   " becomes empty, so the click shows the
				// required-field tip and no request is made.
				String password = mPassword.getText().toString().trim();

				if (TextUtils.isEmpty(password)) {
					Toast.makeText(getApplicationContext(), getString(R.string.error_field_required), Toast.LENGTH_SHORT).show();
					mPassword.requestFocus();
				} else {
					// The input field and the button are locked during the request. They are
					// unlocked again only on failure, since success leaves the screen.
					setEnabled(false);
					editPassword(password);
				}
			}
		});

		// 监听密码是否为空，来控制按钮的状态
		TextWatcher textWatcher = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Untrimmed here, so spaces alone enable the button, while the click handler still
				// rejects them after trimming.
				String password = mPassword.getText().toString();
				if ((!TextUtils.isEmpty(password))) {
					mEditPasswordBtn.setEnabled(true);
				} else {
					mEditPasswordBtn.setEnabled(false);
				}
			}
		};

		mPassword.addTextChangedListener(textWatcher);

		// 密码明暗
		showPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isShowPassword) {	// 显示密码
					// Changing the input type moves the cursor, so it is put back at the end in
					// both branches. This visible mode sets the variation flag with the text
					// class.
					mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
					
				   mPassword.setSelection(mPassword.getText().length());
					showPassword.setImageResource(R.drawable.ic_set_eye_s);
					isShowPassword = true;
				} else {
					// Hidden mode puts back the password variation with the text class.
					mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
					mPassword.setSelection(mPassword.getText().length());
					showPassword.setImageResource(R.drawable.ic_set_eye_f);
					isShowPassword = false;
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Used by the click handler to lock the inputs and by onFailure to unlock them.
	 */
	private void setEnabled(boolean enabled) {
		mPassword.setEnabled(enabled);
		mEditPasswordBtn.setEnabled(enabled);
	}

	private void editPassword(String password) {
		// The keyboard is hidden before the loading view appears, so it does not cover the
		// progress indicator.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		showProgress(true);
		
		// getStringExtra gives null for a missing extra, and both values are passed on unchanged.
		String phone = getIntent().getStringExtra("phone");
		String validId = getIntent().getStringExtra("validId");

		AuthAPI.updatePassword(phone, validId, password, new Callback<Void>() {
			
		@Override
		public void onSuccess(Void data) {
			Toast.makeText(getApplicationContext(), "密码修改成功", Toast.LENGTH_SHORT).show();
			showProgress(false);
			// On success the login screen is opened, then this screen is closed.
			// 先关闭之前的登录界面，只留新打开的一个
			App.getApp().finishActivity(LoginAcitivity.class);
			Intent intent = new Intent(getApplicationContext(), LoginAcitivity.class);
			startActivity(intent);
			// Leaves this screen after the new login screen has been started.
			onBackPressed();
		}
		
			
			@Override
			public void onFailure(String code, String message) {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				// The loading view is hidden before the inputs are enabled again, so the user can
				// edit and resubmit.
				showProgress(false);
				setEnabled(true);
			}
		});

	}

	// 显示加载中提示
	private void showProgress(boolean show) {
		if (show) {
			// The loading view is looked up by id on each call instead of being kept in a field.
			findViewById(R.id.loading).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.loading).setVisibility(View.GONE);
		}
	}

}
