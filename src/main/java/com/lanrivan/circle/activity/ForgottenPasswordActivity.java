/*
 * Implements the first half of password recovery: request an SMS code for a phone number, then
 * check it with the server. getCode swaps the phone layout for the code layout and starts the
 * countdown runnable on the shared handler. The countdown blocks re-requests until it ends. The
 * SMS receiver, registered in onCreate and unregistered in onDestroy, fills the code field from an
 * incoming message. A successful checkCode hands phone and server validation id to the
 * edit-password screen and closes this one. The phone field is shared state: set from the intent,
 * overwritten on each code request, and read by the checker, resend and receiver.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class ForgottenPasswordActivity extends BaseActivity {
    private Button mGetCodeBtn;
    private Button mSignInBtn;
    private TextView login_code_time;

    /**
     * Despite its value, this key is used to read the initial phone number from the starting
     * intent.
     */
    public static final String EXTRA_EMAIL = "com.example.android.authenticatordemo.extra.EMAIL";

    private EditText mPhoneView;
    private EditText mSmsCodeView;

    /**
     * Preference keys used only by save2SP for stored username and password.
     */
    final String key_username = "u";
    final String key_pw = "p";

    private SmsReceiver smsReciver;
    String smsCodeID;

    private String phone;
    private String smsCode;

    Handler handler = new Handler();
    /**
     * Countdown length in ticks of one second. Starting from 90, the first tick shows 89, and
     * after ninety ticks the next run sees 0 and resets.
     */
    int count = 90;
    Runnable run = new Runnable() {

        @Override
        public void run() {
            // Each tick decrements, keeps the resend label unclickable and greyed, shows the
            // remaining seconds, and reposts itself one second later.
            if (count > 0) {
                count--;
                login_code_time.setClickable(false);
                login_code_time.setTextColor(getResources().getColor(R.color.color_727272));
                login_code_time.setText(String.format(getString(R.string.tip_timeout), count));
                Techniques.Pulse.getAnimator().animate(login_code_time);
                handler.postDelayed(this, 1000);
            } else {
                // At zero the counter is restored to 90 for the next request, and the label
                // becomes clickable again as a retry. The phone field is re-enabled too.
                count = 90;
                handler.removeCallbacks(this);
                login_code_time.setClickable(true);
                login_code_time.setTextColor(getResources().getColor(R.color.color_fba603));
                login_code_time.setText("重新获取");
                mPhoneView.setEnabled(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgottenpassword);
        setSwipeBackEnable(false);
        smsReciver=new SmsReceiver();
        // Listens for incoming SMS with a high priority so this receiver is offered the message
        // early; it must be unregistered in onDestroy to avoid leaking the activity.
        IntentFilter filter=new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        filter.setPriority(999);
        registerReceiver(smsReciver,filter);

        // May be null when the intent has no such extra; the SMS receiver then ignores messages
        // until a code is requested.
        phone = getIntent().getStringExtra(EXTRA_EMAIL);

        // Set up the forgotten pw form.
        mPhoneView = (EditText) findViewById(R.id.phone);
        mSmsCodeView = (EditText) findViewById(R.id.smsCode);

        mGetCodeBtn = (Button) findViewById(R.id.getcode);
        mSignInBtn  = (Button) findViewById(R.id.sign_in_button);
        login_code_time = (TextView)findViewById(R.id.login_code_time);

        mPhoneView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The get-code button is enabled only while the phone field has text.
                if(!mPhoneView.getText().toString().isEmpty()){
                    mGetCodeBtn.setEnabled(true);
                } else{
                    mGetCodeBtn.setEnabled(false);
                }
            }
        });

        mGetCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Overwrites the shared phone so later checks, resends and SMS matching use the
                // number just entered.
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
                if(!mSmsCodeView.getText().toString().isEmpty()){
                    mSignInBtn.setEnabled(true);
                } else{
                    mSignInBtn.setEnabled(false);
                }
            }
        });

        mSignInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                smsCode = mSmsCodeView.getText().toString();
                // Input "12a" fails the digits-only match and has length 3, so the digits tip is
                // shown. An empty field shows the empty tip instead.
                if (smsCode == null || smsCode.isEmpty() || !smsCode.matches("\\d+")) {
                    if (smsCode.length() > 0) {
                        TipUtil.show("验证码只能为数字");
                    } else {
                        TipUtil.show("验证码不能为空");
                    }
                } else {
                    // Uses the shared phone, which is the last number a code was requested for or
                    // the one from the intent.
                    checkCode(phone,smsCode);
                }
            }
        });

        login_code_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resend requests a new code for the shared phone and, on success, restarts the
                // countdown.
                AuthAPI.getSmsCode(phone, false, new Callback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        if (handler != null) {
                            // Removing pending posts first keeps a single countdown chain. Posting
                            // again without it would run two chains, counting down twice per
                            // second.
                            handler.removeCallbacks(run);
                            handler.post(run);
                        }
                    }

                    @Override
                    public void onFailure(String error, String msg) {
                        TipUtil.show(msg);
                    }
                });
            }
        });
    }

    /**
     * The sign-in button is not touched here; it stays governed by the code field's watcher.
     */
    private void setEnabled(boolean b) {
        mPhoneView.setEnabled(b);
        mSmsCodeView.setEnabled(b);
        mGetCodeBtn.setEnabled(b);
    }

    /**
     * Saves username and password to shared preferences under the single-letter keys above.
     */
    protected void save2SP(String username, String password) {
        AndroidUtil.saveToSharePreferences(key_username, username);
        AndroidUtil.saveToSharePreferences(key_pw, password);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Network callbacks may arrive after destruction, so the handler is nulled and every
        // callback checks it before posting.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        unregisterReceiver(smsReciver);
    }

    /**
     * Shows the spinner and locks the inputs for the request. Both success and failure paths undo
     * this.
     */
    public void getCode(final String phone) {
        showProgress(true);
        setEnabled(false);
        AuthAPI.getSmsCode(phone, false, new Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
                try {
                    // On success the phone layout fades out and is hidden, and the code layout is
                    // shown with the target number.
                    Techniques.FadeOutUp.getAnimator().animate(findViewById(R.id.login_l1));
                    findViewById(R.id.login_l1).setVisibility(View.GONE);
                    findViewById(R.id.login_l2).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.textView1)).setText("验证码短信已发送至:" + phone);
                    Techniques.FadeInDown.getAnimator().animate(findViewById(R.id.login_l2));
                    if (handler != null) {
                        handler.removeCallbacks(run);
                        handler.post(run);
                    }
                } finally {
                    // Runs even if an animation or view lookup throws, so the form is never left
                    // locked with the spinner showing.
                    setEnabled(true);
                    showProgress(false);
                }
            }

            @Override
            public void onFailure(String error, String msg) {
                // Failure shows the server message and restores the form so the user can retry.
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                showProgress(false);
                setEnabled(true);
            }
        });
    }

    public void checkCode(final String phone, final String smsCode) {

        setEnabled(false);

        AuthAPI.checkSmsCode(phone, smsCode, new Callback<CheckSmsResult>() {

            @Override
            public void onSuccess(CheckSmsResult checkSmsResult) {
                // The server may answer normally yet reject the code, so the result flag decides
                // between moving on and an error tip.
                if (checkSmsResult.getResult()) {
                    // 调用修改密码页面
                    Intent in = new Intent("com.lanrivan.circle.editpassword");
                    in.putExtra("phone", phone);
                    in.putExtra("validId", checkSmsResult.getValidCode());
                    startActivity(in);
                    // Closes this screen after starting the next, so going back from the edit
                    // screen skips recovery.
                    onBackPressed();
                } else {
                    TipUtil.show("验证码错误");
                }
                // Inputs are re-enabled in both outcomes of a normal reply.
                setEnabled(true);
            }

            @Override
            public void onFailure(String error, String msg) {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                setEnabled(true);
            }
        });
    }

    /**
     * Toggles the loading view between visible and gone.
     */
    private void showProgress(final boolean show) {
        if (show) {
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.loading).setVisibility(View.GONE);
        }
    }

    /**
     * Inner class so it can read the shared phone and write into the code field directly.
     */
    public class SmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            DeviceUtil.getLocalPhoneNum();
            // Messages are ignored until a phone number is known and the broadcast carries extras.
            if (phone != null && !phone.isEmpty() && bundle != null) {
                Object[] pdusObj = (Object[]) bundle.get("pdus");
                // only the first PDU is examined
                if (pdusObj.length > 0) {
                    Object aPdusObj = pdusObj[0];
                    // Decodes the raw PDU into a message so its body text can be searched.
                    SmsMessage sms = SmsMessage.createFromPdu((byte[]) aPdusObj);
                    String msg = sms.getMessageBody();
                    sms.getOriginatingAddress();
                    // Only messages containing the code prefix text are parsed.
                    if (msg.contains("您的验证码是")) {
                        // Takes the first run of four digits. In a body with "5821", the field
                        // gets "5821". With a longer run such as "123456", only "1234" is taken.
                        Pattern pattern = Pattern.compile("\\d{4}");
                        Matcher matcher = pattern.matcher(msg);
                        while (matcher.find()) {
                            // Setting the text fires the code watcher, which enables the sign-in
                            // button. The break stops after the first match.
                            mSmsCodeView.setText(matcher.group(0));
                            UserOperationUtil.onCreateDialog(getApplicationContext(), "提示", "自动提取短信验证码成功!", "确定");
                            break;
                        }
                    }

                }
            }
        }
    }
}
