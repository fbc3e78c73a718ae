/*
 * Verifies a phone number by SMS code and binds it to the account carried in the intent's
 * "authresult" extra. onCreate wires the views, registers an SMS receiver and prefills the number
 * from the device. getCode requests a code, swaps layout login_l1 for login_l2 and starts a
 * 90-second countdown that run drives through handler. register checks the code, binds the phone,
 * updates the user, hands authResult to LoginAcitivity.initUserData and finishes. The fields
 * phone, count and handler are shared by these paths, and onDestroy stops the countdown and
 * unregisters the receiver.
 */
package com.lanrivan.circle.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivan.circle.R;
import com.lanrivan.circle.api2.AuthAPI;
import com.lanrivan.circle.api2.AuthResult;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.CheckSmsResult;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.util.DeviceUtil;
import com.lanrivan.circle.util.StringUtil;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.util.UserOperationUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneVerificationActivity extends BaseActivity{

	/**
	 * These view fields stay null until ViewUtils.inject runs in onCreate, so no listener may
	 * touch them earlier.
	 */
	@ViewInject(R.id.getcode)
	private Button mGetCodeBtn;
	@ViewInject(R.id.sign_in_button)
	private Button mSignInBtn;
	@ViewInject(R.id.smsCode)
	private EditText mSmsCodeView;
	@ViewInject(R.id.phone)
	private EditText mPhoneView;
	@ViewInject(R.id.login_code_time)
	private TextView login_code_time;
	
	@ViewInject(R.id.img_reset)
	private ImageView img_reset;
	@ViewInject(R.id.img_reset_code)
	private ImageView img_reset_code;
	
		/**
		 * Built while the activity is constructed, so it posts to that thread's looper. onDestroy
		 * sets it to null, which is why the API callbacks check it before posting.
		 */
		Handler handler = new Handler();  
	//倒计时
	int count = 90;
	/**
	 * Each tick decrements count and reposts itself one second later. Starting from 90, the first
	 * tick shows 89 and the ninetieth shows 0. The next tick sees count 0, resets it to 90 and
	 * makes the resend label clickable again, so the label stays locked for about 90 seconds.
	 */
	Runnable run = new Runnable() {
			
			@Override
			public void run() {
				if (count > 0) {
					count--;
					login_code_time.setClickable(false);
					login_code_time.setTextColor(getResources().getColor(R.color.color_727272));
					login_code_time.setText(String.format(getString(R.string.tip_timeout), count));
					Techniques.Pulse.getAnimator().animate(login_code_time);
					//行为，延时
					handler.postDelayed(this, 1000);  
				} else {
					count = 90;
					handler.removeCallbacks(this);
					login_code_time.setClickable(true);
					login_code_time.setTextColor(getResources().getColor(R.color.color_fba603));
					login_code_time.setText(("重新获取"));
				}
				
			}
		};
	
	/**
	 * Number used by register. It is set by the device prefill and again on each get-code request,
	 * and is not re-read from the edit text when the user signs in.
	 */
	private String phone;
    private String smsCode;
     
    /**
     * Its token is installed in Data before the code check, and its user gets the new phone after
     * binding.
     */
    private AuthResult authResult;
    private SmsReceiver smsReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verification);
		ViewUtils.inject(this);
				
		authResult = (AuthResult) getIntent().getSerializableExtra("authresult");
		
		//注册广播接收器
		smsReceiver = new SmsReceiver();
        IntentFilter filter = new IntentFilter();
        // Dynamic registration ties the receiver's lifetime to this activity, and onDestroy
        // unregisters it. Priority 999 ranks it high among receivers of this ordered broadcast.
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        //注册广播   
        filter.setPriority(999);
        registerReceiver(smsReceiver, filter);
        
        // The resend label requests a new code for the stored number and restarts the countdown
        // without switching layouts.
        login_code_time.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AuthAPI.getSmsCode(phone, true, new Callback<Void>() {

		            @Override
		            public void onSuccess(Void data) {
		            	if (handler != null) {
		            		// Removing before posting keeps a single tick chain alive. Two chains
		            		// would each decrement count, so it would drop by two per second.
		            		handler.removeCallbacks(run);
		            		handler.post(run);
		            	}
		            }

		            @Override
		            public void onFailure(String code, String message) {
		                TipUtil.show(message);
		            }
				});
			}
		});
		
        mPhoneView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The get-code button is enabled only while the phone field has text.
				if (!mPhoneView.getText().toString().isEmpty()) {
					mGetCodeBtn.setEnabled(true);
				} else {
					mGetCodeBtn.setEnabled(false);
				}
			}
		});
        mPhoneView.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// The keyboard "done" path trims the input. Returning false lets the default
					// editor action run as well.
					phone = mPhoneView.getText().toString().trim();
					if (phone == null || phone.isEmpty()) {
						TipUtil.show("请输入手机号");
					} else {
						getCode(phone);
					}
				}
				return false;
			}
		});
        mGetCodeBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike the keyboard path, the button path does not trim.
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
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The sign-in button is enabled only while a code is entered. Auto-filling from
				// SMS also fires this watcher.
				if (!mSmsCodeView.getText().toString().isEmpty()) {
					mSignInBtn.setEnabled(true);
				} else {
					mSignInBtn.setEnabled(false);
				}
			}
		});
        mSmsCodeView.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					smsCode = mSmsCodeView.getText().toString();
					if (smsCode == null || smsCode.isEmpty()) {
						TipUtil.show("请输入验证码");
					} else {
						// Uses the phone field, which holds the number from the last get-code
						// request or from the prefill.
						register(phone, smsCode);
					}
				}
				return false;
			}
		});
        mSignInBtn.setOnClickListener(new OnClickListener() {
			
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
        
        // Prefills with the device's own number and places the cursor at the end of the text.
        phone = DeviceUtil.getLocalPhoneNum();
        mPhoneView.setText(phone);
        mPhoneView.setSelection(mPhoneView.getText().length());
        
        img_reset.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPhoneView.setText("");
			}
		});
        img_reset_code.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSmsCodeView.setText("");	
			}
		});
        
        
    }
    @Override
	protected void onDestroy() {
    	super.onDestroy();
    	// Passing null drops every pending tick. Setting handler to null then makes any later API
    	// callback skip the countdown.
    	handler.removeCallbacksAndMessages(null);
		handler = null;
    	unregisterReceiver(smsReceiver);
    }
	/**
	 * An inner, non-static class, so it can read phone and write mSmsCodeView of the enclosing
	 * activity.
	 */
	public class SmsReceiver  extends BroadcastReceiver{   
		  
	    @Override   
	    public void onReceive(Context context, Intent intent) {   
	        Bundle bundle = intent.getExtras();   
	        DeviceUtil.getLocalPhoneNum();
        	// The body is parsed only when a phone is known and the broadcast has extras.
        	if (phone.isEmpty() == false && bundle != null) {
        		 // "pdus" holds the raw message PDUs. Only the first is decoded, so text in later
        		 // parts of a multipart message is not searched.
        		 Object[] pdusObj = (Object[])bundle.get("pdus");
        	        if(pdusObj!=null && pdusObj.length>0) {   
        	              // 只处理第一条 PDU
        	              Object aPdusObj = pdusObj[0];
        	                  // 封装短信参数的对象   
        	                SmsMessage msg = SmsMessage.createFromPdu((byte[]) aPdusObj);
        	                  String msgTxt=msg.getMessageBody(); //短信内容
        	                  String senderNumber=msg.getOriginatingAddress(); //手机号
        	                  
        	                  // Only messages containing the fixed marker phrase are parsed. The
        	                  // first run of four consecutive digits becomes the code, so a body
        	                  // ending in "5821" fills in "5821".
        	                  if (msgTxt.contains("您的验证码是")) {
        	                	  
        	                	  //正则表达匹配验证码
        	                	  Pattern pattern = Pattern.compile("\\d{4}");   
        	                      Matcher matcher = pattern.matcher(msgTxt);   
        	                      if (matcher.find()) {   
        	                    	  mSmsCodeView.setText(matcher.group(0));
        	                         UserOperationUtil.onCreateDialog(getApplicationContext(), "提示", "自动提取短信验证码成功!", "确定");
        	                      }   
        	                  } else {
        	                	  // 非验证码短信不做处理
        	                  }
        	        }
			} 
	    }
	}
    /**
     * Progress is shown until either callback returns.
     */
    public void getCode(final String phone) {
		showProgress(true);
		AuthAPI.getSmsCode(phone, true, new Callback<Void>() {

            @Override
            public void onSuccess(Void data) {
            	try{
	    			// The swap to login_l2 happens only while login_l1 is visible, so repeated
	    			// requests keep the second layout as it is.
	    			Techniques.FadeOutUp.getAnimator().animate(findViewById(R.id.login_l1));
	    			if(true ==findViewById(R.id.login_l1).isShown()){
	    				findViewById(R.id.login_l1).setVisibility(View.GONE);
	    				findViewById(R.id.login_l2).setVisibility(View.VISIBLE);
	
	    			}
	    			mSmsCodeView.setFocusable(true);
	    			mSmsCodeView.setFocusableInTouchMode(true);
	    			mSmsCodeView.requestFocus();
	    			mSmsCodeView.requestFocusFromTouch();
	    			// The resend label stays locked until the countdown tick at count 0 re-enables
	    			// it.
	    			login_code_time.setClickable(false);
	    			((TextView)findViewById(R.id.textView1)).setText("验证码短信已发送至:"+phone);
	    			Techniques.FadeInDown.getAnimator().animate(findViewById(R.id.login_l2));
	    			findViewById(R.id.sign_in_button).setEnabled(true);
	    			// Resets count so that each successful request restarts the countdown at 90.
	    			count = 90;
	    			if (handler != null) {
	    				handler.removeCallbacks(run);
	    				handler.post(run);
	    			}
            	}finally{
                	showProgress(false);
            	}

            }

            @Override
            public void onFailure(String code, String message) {
            	showProgress(false);
            	Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
		});
	
		
	}
	 /**
	  * The token from authResult is put into Data before checkSmsCode runs. On success, the
	  * validCode returned by the check is passed to bindPhone.
	  */
	 public void register(final String phone, String smsCode) {
			showProgress(true);
			if(authResult!=null && StringUtil.isNotEmpty(authResult.getToken())){
			    Data.setToken(authResult.getToken());
			}
			AuthAPI.checkSmsCode(phone, smsCode, new Callback<CheckSmsResult>() {

	            @Override
	            public void onSuccess(CheckSmsResult data) {
	            	try{
		                // showProgress(false) in finally runs as soon as the check returns, so the
		                // loading view is already hidden while bindPhone is still pending.
		                if(data.getResult()){
		                	Log.d("GZB","phone:"+phone);
		                	AuthAPI.bindPhone(phone,data.getValidCode(), new Callback<Void>(){
								@Override
								public void onSuccess(Void data) {
									Log.d("GZB","WX bindPhone onSuccess");
									// The local user record is updated before initUserData
									// receives it, and the activity then closes.
									authResult.getUser().setPhone(phone);
			                        LoginAcitivity.initUserData(authResult);
			                        finish();
								}

								@Override
								public void onFailure(String code, String message) {
									TipUtil.show(message);
								}
		                	});
		                }else{
		                	TipUtil.show("您输入的验证码有误.");
		                }
	            	} finally {
	                	showProgress(false);
	                }
	            }

	            @Override
	            public void onFailure(String code, String message) {
	                TipUtil.show(message);
	                showProgress(false);
	            }
			});
		}
	
	/**
	 * Toggles the shared loading overlay that every network call uses.
	 */
	private void showProgress(final boolean show) { 
		if (show) {
		    this.findViewById(R.id.loading).setVisibility(View.VISIBLE);
		} else {
			this.findViewById(R.id.loading).setVisibility(View.GONE);
		}
	}
    

	/**
	 * Back finishes with RESULT_CANCELED and the extra "result" set to "back", so the caller can
	 * tell the user left without binding.
	 */
	@Override
	public void onBackPressed() {
		Intent in = new Intent();
		in.putExtra("result", "back");
		setResult(RESULT_CANCELED, in);
		this.finish();
	}
}
