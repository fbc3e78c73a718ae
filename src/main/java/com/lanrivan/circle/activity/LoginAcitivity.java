/*
 * Drives the login screen, where password login and WeChat login both end in initUserData.
 * initUserData saves the token and user in Data and in local storage, then starts remote data
 * loading and IM login. Password login needs both fields filled and waits for a device token.
 * WeChat login runs OAuth, fetches the profile and calls the backend, and users without a phone go
 * to phone verification. The screen closes only when a DataInitSucessed event arrives, and the
 * loading dialog shown for each attempt is hidden on failure, cancel or a cancelled activity
 * result.
 */
package com.lanrivan.circle.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.api2.AuthAPI;
import com.lanrivan.circle.api2.AuthResult;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.bean.User;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.event.DataInitSucessed;
import com.lanrivan.circle.util.AndroidUtil;
import com.lanrivan.circle.util.DataOperationUtil;
import com.lanrivan.circle.util.IMUtil;
import com.lanrivan.circle.util.IntentOperationUtil;
import com.lanrivan.circle.util.JsonUtil;
import com.lanrivan.circle.util.StringUtil;
import com.lanrivan.circle.util.TipUtil;

import java.util.Map;

public class LoginAcitivity extends BaseActivity {

	private Context context;
	private String Tag = "GZB";
	private ImageView iconUsername, iconPassword, cleanUsername, cleanPwd;
	private TextView mRegisterBtn, mForgottenPassBtn;
	private Button mLoginBtn, mWXLoginBtn;
	private EditText mUsernameView, mPasswordView;

	/**
	 * Whether the password field is in visible-text mode; the eye icon flips it and swaps the icon
	 * to match.
	 */
	private boolean isShowPassword = false;
	private ImageView iconShowPassword;
	/**
	 * Created on the first WeChat button click and reused by later clicks.
	 */
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context = this;

		setSwipeBackEnable(true);

		// Final because the WeChat click listener captures it, and it is used both for OAuth and
		// for fetching the profile afterwards.
		final UMSocialService mController = UMServiceFactory.getUMSocialService("com.lanrivan.circle");
		// 设置授权的微信appId和appKey
		final String appId = "YOUR_WX_APP_ID";
		String appKey = "YOUR_WX_APP_SECRET";

		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(LoginAcitivity.this, appId, appKey);
		// The handler is added to the social SDK here, before any doOauthVerify call on
		// mController can need the WeChat platform.
		wxHandler.setRefreshTokenAvailable(false);
		wxHandler.addToSocialSDK();
		
		iconUsername = (ImageView) findViewById(R.id.imageView1);
		iconPassword = (ImageView) findViewById(R.id.imageView2);
		mUsernameView = (EditText) findViewById(R.id.username);
		mPasswordView = (EditText) findViewById(R.id.password);
		iconShowPassword = (ImageView) findViewById(R.id.show_password);
		mLoginBtn = (Button) findViewById(R.id.login);
		mRegisterBtn = (TextView) findViewById(R.id.register);
		mForgottenPassBtn = (TextView) findViewById(R.id.forgottenPass);
		mWXLoginBtn = (Button) findViewById(R.id.btn_wx_login);
		cleanPwd = (ImageView) findViewById(R.id.img_clean_pwd);
		cleanUsername = (ImageView) findViewById(R.id.img_clean_username);

		// Runs after the views are found because it writes to them, and before the watchers are
		// attached, so a prefilled login id does not pass through the text watchers.
		initLoginId();

		mRegisterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.lanrivan.circle.register");
				startActivity(intent);
			}
		});

		mForgottenPassBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent("com.lanrivan.circle.forgottenpassword");
				startActivity(intent);
			}
		});

		mWXLoginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null == api) {
					api = WXAPIFactory.createWXAPI(LoginAcitivity.this, appId, false);
				}
				// Without WeChat installed only a tip is shown and no loading dialog is opened.
				if (api.isWXAppInstalled()) {
					showLoadingDialog();
					mController.doOauthVerify(LoginAcitivity.this, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {

						@Override
						public void onStart(SHARE_MEDIA arg0) {
							Log.d(Tag, "mWXLoginBtn 授权开始");
						}

						@Override
						public void onError(SocializeException e, SHARE_MEDIA arg1) {
							e.printStackTrace();
							TipUtil.show(e.getErrorCode());
							hideLoadingDialog();
						}

						@Override
						public void onComplete(Bundle bundle, SHARE_MEDIA arg1) {
							Log.d(Tag, "mWXLoginBtn 授权完成");
							// The profile is requested only after OAuth completes, since its
							// openid, nickname, sex and headimgurl feed the backend call.
							mController.getPlatformInfo(LoginAcitivity.this, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {

								@Override
								public void onStart() {
									Log.d(Tag, "mWXLoginBtn 获取平台数据开始...");
								}

								@Override
								public void onComplete(int status, Map<String, Object> info) {
									Log.d(Tag, "mWXLoginBtn 获取平台数据完成");
									// Any other status, or a null map, is shown to the user as the
									// status value and ends the attempt.
									if (status == 200 && info != null) {
										
										String openid = info.get("openid").toString();
										String nickname = info.get("nickname").toString();
										String sex = info.get("sex").toString();
										String headImgUrl = info.get("headimgurl").toString();
										
										// openid, nickname and sex must all be non-empty;
										// headImgUrl is passed through without a check.
										if(StringUtil.isNotEmpty(openid) && StringUtil.isNotEmpty(nickname) && StringUtil.isNotEmpty(sex)){
											Log.d("GZB", "WX loginByWeixin");
											AuthAPI.loginByWeixin(openid, nickname, sex, headImgUrl, new Callback<AuthResult>() {

												@Override
												public void onSuccess(AuthResult data) {
													Log.d("GZB", "WX success");
													if (data != null) {
														// A user with no phone is sent to phone verification
														// with the whole AuthResult; otherwise the session
														// is set up here. A null result does nothing
														// further.
														if(StringUtil.isEmpty(data.getUser().getPhone())){
															Log.d("GZB", "WX getPhone");
															IntentOperationUtil.gotoPhoneVerification(context, data);
																
														}else{
															 initUserData(data);
														}
													}
												}
												
												@Override
												public void onFailure(String code, String message) {
													Log.d("GZB", "WX onFailure:"+message);
													TipUtil.show(message);
													hideLoadingDialog();
												}
											});
										}else{
											TipUtil.show("微信信息不完整无法进行登陆");
											hideLoadingDialog();
										}
										Log.d(Tag,
												"mWXLoginBtn sex:" + info.get("sex").toString() + "nickname:"
														+ info.get("nickname").toString() + "openid:" + info.get("openid").toString()
														+ "headimgurl:" + info.get("headimgurl").toString());
									} else {
										TipUtil.show(status);
										hideLoadingDialog();
									}
								}
							});
							hideLoadingDialog();
						}

						@Override
						public void onCancel(SHARE_MEDIA arg0) {
							hideLoadingDialog();
							Log.d(Tag, "mWXLoginBtn 授权取消");
						}
					});
				} else {
					TipUtil.show("请安装微信！");
				}
			}
		});
		
		// Username icon and clear button follow the text: for example, "a" shows the filled icon
		// and the clear button, and "" shows the empty icon and hides the button.
		mUsernameView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!s.toString().isEmpty()) {
					iconUsername.setImageResource(R.drawable.ic_set_name_s);
					cleanUsername.setVisibility(View.VISIBLE);
				} else {
					iconUsername.setImageResource(R.drawable.ic_set_name_f);
					cleanUsername.setVisibility(View.GONE);
				}
			}
		});

		mPasswordView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!s.toString().isEmpty()) {
					iconPassword.setImageResource(R.drawable.ic_set_password_s);
					cleanPwd.setVisibility(View.VISIBLE);
				} else {
					iconPassword.setImageResource(R.drawable.ic_set_password_f);
					cleanPwd.setVisibility(View.GONE);
				}
			}
		});

		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final String username = mUsernameView.getText().toString();
				final String password = mPasswordView.getText().toString();

				// Username is checked first, so with both fields empty only the username error
				// shows and focus goes there.
				if (TextUtils.isEmpty(username)) {
					TipUtil.show(R.string.error_field_required);
					mUsernameView.requestFocus();
				} else if (TextUtils.isEmpty(password)) {
					TipUtil.show(R.string.error_invalid_password);
					mPasswordView.requestFocus();
				} else {
					login(username, password);
				}
			}
		});

		// Shared by both fields so the login button is enabled only when both hold text; username
		// "abc" with an empty password leaves it disabled.
		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				String username = mUsernameView.getText().toString();
				String password = mPasswordView.getText().toString();

				if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
					mLoginBtn.setEnabled(false);
				} else {
					mLoginBtn.setEnabled(true);
				}
			}
		};

		mUsernameView.addTextChangedListener(textWatcher);

		mPasswordView.addTextChangedListener(textWatcher);
		
		iconShowPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isShowPassword){
					// Switches to visible-password input; the next line puts the cursor back at
					// the end of the text after the type change.
					mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					mPasswordView.setSelection(mPasswordView.getText().length());
					iconShowPassword.setImageResource(R.drawable.ic_set_eye_s);
					isShowPassword = true;
				}else{
					mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mPasswordView.setSelection(mPasswordView.getText().length());
					iconShowPassword.setImageResource(R.drawable.ic_set_eye_f);
					isShowPassword = false;
				}
				
			}
		});

		// The clear button shows only while the field has focus and text, and is hidden when focus
		// leaves.
		mUsernameView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					if(mUsernameView.getText().length()>0){
						cleanUsername.setVisibility(View.VISIBLE);
					}else{
						cleanUsername.setVisibility(View.GONE);
					}
				}else{
					cleanUsername.setVisibility(View.GONE);
				}
			}
		});
		
		mPasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					if(mPasswordView.getText().length()>0){
						cleanPwd.setVisibility(View.VISIBLE);
					}else{
						cleanPwd.setVisibility(View.GONE);
					}
				}else{
					cleanPwd.setVisibility(View.GONE);
				}
			}
		});
		
		// Setting empty text fires the watchers, which reset the icon, hide the clear button and
		// disable the login button.
		cleanUsername.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mUsernameView.setText("");
			}
		});
		
		cleanPwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPasswordView.setText("");
			}
		});
	}

	/**
	 * Hides the keyboard, shows the loading dialog, then either waits for a device token or sends
	 * the credentials. A success does not hide the dialog; the screen is left when
	 * DataInitSucessed arrives.
	 */
	public void login(final String username, final String password) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);

		final String device_token = AndroidUtil.getDeviceToken();
		showLoadingDialog();
		
		// Retry until the device token becomes available
		if(StringUtil.isEmpty(device_token)){
			// Re-enters login after 1000 ms, which reads the token again and shows the dialog
			// again; this repeats for as long as the token stays empty.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					login(username, password);
				}
			}, 1000);
		}else{
			AuthAPI.login(username, password, device_token, new Callback<AuthResult>() {
				@Override
				public void onSuccess(AuthResult data) {
					initUserData(data);
				}
				@Override
				public void onFailure(String code, String message) {
					TipUtil.show(message);
					hideLoadingDialog();
				}
			});
		}
		
		
	}

	/**
	 * Static so it needs no screen instance; both login paths call it. It fills Data in memory
	 * first, then local storage keyed by user id, then loads the saved location, closes
	 * SelectLgnRgsActivity, starts the remote data load and logs in to IM with the user's
	 * third-party credentials.
	 */
	public static void initUserData(AuthResult data) {
		User user = data.getUser();
		Data.setToken(data.getToken());
		Data.setMyInfo(user);
		DataOperationUtil.setTokenToLocal(data.getToken(), user.getId());
		DataOperationUtil.setMyInfoToLocal(JsonUtil.toJson(user), user.getId());
		// The phone is stored as the last login id, which initLoginId prefills on the next visit.
		DataOperationUtil.setLastLoginIdToLocal(user.getPhone());
		
		Data.setMyLocation(DataOperationUtil.getMyLocationFromLocal());
		App.getApp().finishActivity(SelectLgnRgsActivity.class);
		Data.initFromRemote();
		IMUtil.login(user.getThirdUsername(), user.getThirdPassword());
	}

	/**
	 * Handles the DataInitSucessed event by hiding the keyboard for both fields, opening the next
	 * screen and finishing this one.
	 */
	public void onEventMainThread(DataInitSucessed dataInitSucessed) {
		if (isFinishing()) {
			// 已关闭的登录界面（重设密码后已重新打开，或由注册界面进入）
			return;
		}
		hideSoft(mUsernameView);
		hideSoft(mPasswordView);
		IntentOperationUtil.startMainOrUncircled(this);
		finish();
	}

	/**
	 * With a saved login id the username is prefilled, the cursor goes to its end and focus moves
	 * to the password; with none, or "", focus stays on the username.
	 */
	private void initLoginId() {
		String loginId = DataOperationUtil.getLastLoginIdFromLocal();

		if (loginId == null || "".equals(loginId)) {
			iconUsername.setImageResource(R.drawable.ic_set_name_f);
			mUsernameView.requestFocus();
		} else {
			mUsernameView.setText(loginId);
			mUsernameView.setSelection(mUsernameView.getText().length());
			iconUsername.setImageResource(R.drawable.ic_set_name_s);
			mPasswordView.requestFocus();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 0 is Activity.RESULT_CANCELED; any cancelled result from a started activity
		// hides the loading dialog.
		if(resultCode == 0){
			hideLoadingDialog();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
