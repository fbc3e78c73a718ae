/*
 * Registers a user by phone number in two steps. The first panel (login_l1) takes a number and
 * requests an SMS code through AuthAPI.getSmsCode. On success the second panel (login_l2) appears
 * with a 90-second countdown, which the run Runnable drives on handler. The code, typed in or
 * filled from an incoming SMS by SmsReceiver, goes to AuthAPI.checkSmsCode, and a positive result
 * opens ImproveUserinfoActivity. The phone, count and handler fields are shared by listeners,
 * async callbacks and the receiver, so callbacks check handler for null after onDestroy has
 * cleared it.
 */
package com.lanrivan.circle.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.lanrivan.circle.R;
import com.lanrivan.circle.api2.AuthAPI;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.CheckSmsResult;
import com.lanrivan.circle.util.AndroidUtil;
import com.lanrivan.circle.util.DeviceUtil;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.util.UserOperationUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity {
	private EditText mPhoneView;
	private EditText mSmsCodeView;
	private String phone;
	private String smsCode;
	private Button mSignInBtn;
	private Button mGetCodeBtn;
	/**
	 * Preference keys that save2SP writes the username and password under.
	 */
	final String key_username = "u";
	final String key_pw = "p";
	private TextView login_code_time;
	private ImageView img_reset;
	private ImageView img_reset_code;

	/**
	 * The number read with this key in onCreate is later overwritten in the same method by the
	 * device's own number.
	 */
	public static final String EXTRA_EMAIL = "com.example.android.authenticatordemo.extra.EMAIL";
	/**
	 * Runs the countdown on the main thread; set to null in onDestroy so late network callbacks
	 * skip posting.
	 */
	Handler handler = new Handler();
	/**
	 * Seconds left in the countdown; run decrements before displaying, so the first value shown is
	 * 89.
	 */
	int count = 90;
	private SmsReceiver smsReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_register);
		setSwipeBackEnable(true);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		phone = getIntent().getStringExtra(EXTRA_EMAIL);
		mPhoneView = (EditText) findViewById(R.id.phone);
		mSmsCodeView = (EditText) findViewById(R.id.smsCode);
		mGetCodeBtn = (Button) findViewById(R.id.getcode);
		mSignInBtn = (Button) findViewById(R.id.sign_in_button);
		login_code_time = (TextView) findViewById(R.id.login_code_time);
		img_reset = (ImageView) findViewById(R.id.img_reset);
		img_reset_code = (ImageView) findViewById(R.id.img_reset_code);

		// 注册广播监听
		smsReceiver = new SmsReceiver();
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		// A high priority places this receiver early among ordered receivers of the SMS broadcast;
		// it stays registered until onDestroy.
		filter.setPriority(999);
		registerReceiver(smsReceiver, filter);

		// The resend link is clickable only after the countdown ends, when run has already reset
		// count to 90, so a resend restarts from 90.
		login_code_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AuthAPI.getSmsCode(phone, true, new Callback<Void>() {

					@Override
					public void onSuccess(Void data) {
						if (handler != null) {
							// Removing before posting keeps a single tick chain; two chains would
							// count down twice per second.
							handler.removeCallbacks(run);
							handler.post(run);
						}
					}

					@Override
					public void onFailure(String code, String info) {
						TipUtil.show(info);
					}
				});
			}
		});

		mPhoneView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The get-code button and the clear icon are active only while the phone field has
				// text.
				if (!mPhoneView.getText().toString().isEmpty()) {
					mGetCodeBtn.setEnabled(true);
					img_reset.setVisibility(View.VISIBLE);
				} else {
					mGetCodeBtn.setEnabled(false);
					img_reset.setVisibility(View.GONE);
				}

			}
		});
		mPhoneView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int id,
							KeyEvent keyEvent) {
						if (id == EditorInfo.IME_ACTION_DONE) {
							// This keyboard path trims the number, while the button path sends it
							// as typed.
							phone = mPhoneView.getText().toString().trim();
							if (phone == null || phone.isEmpty()) {
								TipUtil.show("请输入手机号");
							} else {
								getCode(phone);
							}
						}
						// Returning false leaves the editor action unconsumed, so default handling
						// still runs.
						return false;
					}
				});
		mGetCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phone = mPhoneView.getText().toString();
				if (phone == null || phone.isEmpty()) {
					TipUtil.show("请输入手机号");
				} else {
					getCode(phone);
				}
			}
		});
		mSmsCodeView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The sign-in button and the clear icon follow whether the code field is empty.
				if (!mSmsCodeView.getText().toString().isEmpty()) {
					mSignInBtn.setEnabled(true);
					img_reset_code.setVisibility(View.VISIBLE);
				} else {
					mSignInBtn.setEnabled(false);
					img_reset_code.setVisibility(View.GONE);
				}

			}
		});
		mSmsCodeView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView view, int actionid, KeyEvent keyEvent) {
				if (actionid == EditorInfo.IME_ACTION_DONE) {
					smsCode = mSmsCodeView.getText().toString();
					if (smsCode == null || smsCode.isEmpty()) {
						TipUtil.show("请输入验证码");
					} else {
						// Uses the phone field as last set by getCode, or else the prefilled
						// device number.
						register(phone, smsCode);
					}
				}
				return false;
			}
		});
		mSignInBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				smsCode = mSmsCodeView.getText().toString();
				if (smsCode == null || smsCode.isEmpty()) {
					TipUtil.show("请输入验证码");
				} else {
					register(phone, smsCode);
				}
			}
		});
		// setText fires the phone watcher, so the button and clear icon match the prefilled
		// number.
		phone = DeviceUtil.getLocalPhoneNum();
		mPhoneView.setText(phone);
		
		// Puts the cursor after the prefilled number.
		mPhoneView.setSelection(mPhoneView.getText().length());
		img_reset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPhoneView.setText("");
			}
		});
		img_reset_code.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mSmsCodeView.setText("");
			}
		});
		
	}

	protected void save2SP(String username, String password) {
		AndroidUtil.saveToSharePreferences(key_username, username);
		AndroidUtil.saveToSharePreferences(key_pw, password);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending ticks so run never touches views after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		unregisterReceiver(smsReceiver);
	}

	/**
	 * Each tick decrements count, shows it and reschedules itself one second later. With count at
	 * 1 the display reads 0; the next tick sees 0, resets count to 90 and re-enables the resend
	 * link. Runs from getCode and the resend link restart it, and navigating home removes it.
	 */
	Runnable run = new Runnable() {

		@Override
		public void run() {
			if (count > 0) {
				count--;

				login_code_time.setClickable(false);
				login_code_time.setTextColor(getResources().getColor(R.color.color_2f9771));
				login_code_time.setText(String.format(getString(R.string.tip_timeout), count));
				Techniques.Pulse.getAnimator().animate(login_code_time);
				handler.postDelayed(this, 1000);
			} else {
				count = 90;
				handler.removeCallbacks(this);
				login_code_time.setClickable(true);
				login_code_time.setTextColor(getResources().getColor(R.color.color_2f9771));
				login_code_time.setText("重新获取");
			}
		}
	};

	public void getCode(final String phone) {
		showProgress(true);
		AuthAPI.getSmsCode(phone, true, new Callback<Void>() {

			@Override
			public void onSuccess(Void data) {
				try {
					Techniques.FadeOutUp.getAnimator().animate(findViewById(R.id.login_l1));
					// Swaps panels only when the first is still shown, so a repeated success
					// leaves the second panel in place.
					if (true == findViewById(R.id.login_l1).isShown()) {
						findViewById(R.id.login_l1).setVisibility(View.GONE);
						findViewById(R.id.login_l2).setVisibility(View.VISIBLE);
					}
					// Makes the code field focusable before requesting focus, so the keyboard
					// lands there.
					mSmsCodeView.setFocusable(true);
					mSmsCodeView.setFocusableInTouchMode(true);
					mSmsCodeView.requestFocus();
					mSmsCodeView.requestFocusFromTouch();
					login_code_time.setClickable(false);
					((TextView) findViewById(R.id.textView1)).setText("验证码短信已发送至:" + phone);
					Techniques.FadeInDown.getAnimator().animate(findViewById(R.id.login_l2));
					findViewById(R.id.sign_in_button).setEnabled(true);

					// Resets count here because a success can arrive mid-countdown, where run
					// alone would continue from the current value.
					count = 90;
					if (handler != null) {
						handler.removeCallbacks(run);
						handler.post(run);
					}
				} finally {
					// In finally so the spinner hides even if a view step throws.
					showProgress(false);
				}
			}

			@Override
			public void onFailure(String code, String info) {
				showProgress(false);
				Toast.makeText(RegisterActivity.this.getApplicationContext(), info,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void register(final String phone, final String smsCode) {
		showProgress(true);
		AuthAPI.checkSmsCode(phone, smsCode, new Callback<CheckSmsResult>() {

			@Override
			public void onSuccess(CheckSmsResult data) {
				try {
					// Only a true result advances; the server's valid code and the phone go to the
					// next screen as extras.
					if (data.getResult()) {
						Intent intent = new Intent(RegisterActivity.this,
								ImproveUserinfoActivity.class);
						intent.putExtra("validId", data.getValidCode());
						intent.putExtra("phone", phone);
						startActivity(intent);
						// Finishing removes this screen from the back stack once registration
						// moves on.
						finish();
					} else {
						// 验证码验证失败，提示用户验证码错误
						TipUtil.show("您输入的验证码有误.");
					}
				} finally {
					// Hidden in finally so both the success and the wrong-code branches clear the
					// spinner.
					showProgress(false);
				}
			}

			@Override
			public void onFailure(String code, String info) {
				TipUtil.show(info);
				showProgress(false);
			}
		});

	}

	/**
	 * Shared by getCode and register; each shows the spinner before the request and hides it in
	 * every callback.
	 */
	private void showProgress(final boolean show) {
		if (show) {
			findViewById(R.id.loading).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.loading).setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// When the code panel is showing, the home button returns to the phone panel, stops
			// the countdown and consumes the event. Otherwise the default handling runs. count is
			// not reset here; getCode resets it on the next success.
			if (findViewById(R.id.login_l1).isShown() == false) {
				Techniques.FadeInDown.getAnimator().animate(findViewById(R.id.login_l1));
				findViewById(R.id.login_l1).setVisibility(View.VISIBLE);
				findViewById(R.id.login_l2).setVisibility(View.GONE);
				handler.removeCallbacks(run);
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	public class SmsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			Object[] pdusObj = null;
			SmsMessage msg = null;
			DeviceUtil.getLocalPhoneNum();
			// Messages are processed only when a phone number is known and the broadcast carries
			// extras.
			if (!(phone.isEmpty()) && bundle != null) {
				// 获取短信内容
				pdusObj = (Object[]) bundle.get("pdus");
				if (pdusObj == null || pdusObj.length <= 0) {
					return;
				}
				for (Object pdu : pdusObj) {
					// 封装短信参数
					msg = SmsMessage.createFromPdu((byte[]) pdu);
					// 获取短信内容
					String msgTxt = msg.getMessageBody();
					// 获取发送方号码
					String senderNumber = msg.getOriginatingAddress();
					// Takes the first run of four digits after the phrase check: "您的验证码是 5821"
					// yields "5821", and "12345" yields "1234". Setting the text fires the code
					// watcher, which enables the sign-in button.
					if (msgTxt.contains("您的验证码是")) {
						Pattern pattern = Pattern.compile("\\d{4}");
						Matcher matcher = pattern.matcher(msgTxt);
						if (matcher.find()) {
							mSmsCodeView.setText(matcher.group(0));
							UserOperationUtil.onCreateDialog(getApplicationContext(), "提示",
									"自动提取短信验证码成功!", "确定");
						}
					} else {
						// 非验证码短信不做处理
					}
					// 只处理第一条 PDU
					break;
				}
			}
		}
	}
}
