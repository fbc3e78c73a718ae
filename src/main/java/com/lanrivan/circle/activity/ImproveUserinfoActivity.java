package com.lanrivan.circle.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.api2.AuthAPI;
import com.lanrivan.circle.api2.AuthResult;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.event.DataInitSucessed;
import com.lanrivan.circle.util.AndroidUtil;
import com.lanrivan.circle.util.IntentOperationUtil;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.util.UserOperationUtil;

/**
 * 注册的最后一步：手机号验证通过后填写昵称和密码，注册并登录。
 */
public class ImproveUserinfoActivity extends BaseActivity {

	private EditText mNicknameView;
	private EditText mPasswordView;
	private EditText mPasswordAgainView;
	private String phone;
	private String validId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_improve_userinfo);

		phone = getIntent().getStringExtra("phone");
		validId = getIntent().getStringExtra("validId");
		mNicknameView = (EditText) findViewById(R.id.nickname);
		mPasswordView = (EditText) findViewById(R.id.password);
		mPasswordAgainView = (EditText) findViewById(R.id.password_again);

		findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nickname = mNicknameView.getText().toString().trim();
				String password = mPasswordView.getText().toString();
				if (TextUtils.isEmpty(nickname)) {
					TipUtil.show("请输入昵称");
					mNicknameView.requestFocus();
				} else if (TextUtils.isEmpty(password)) {
					TipUtil.show(R.string.error_invalid_password);
					mPasswordView.requestFocus();
				} else if (!password.equals(mPasswordAgainView.getText().toString())) {
					TipUtil.show("两次输入的密码不一致");
					mPasswordAgainView.requestFocus();
				} else {
					register(nickname, password);
				}
			}
		});
	}

	private void register(String nickname, String password) {
		UserOperationUtil.showProgress(this, View.VISIBLE);
		AuthAPI.register(phone, validId, nickname, password, AndroidUtil.getDeviceToken(), new Callback<AuthResult>() {
			@Override
			public void onSuccess(AuthResult data) {
				LoginAcitivity.initUserData(data);
				App.getApp().finishActivity(LoginAcitivity.class);
			}

			@Override
			public void onFailure(String code, String message) {
				TipUtil.show(message);
				UserOperationUtil.showProgress(ImproveUserinfoActivity.this, View.GONE);
			}
		});
	}

	public void onEventMainThread(DataInitSucessed dataInitSucessed) {
		IntentOperationUtil.startMainOrUncircled(this);
		finish();
	}
}
