/*
 * Collects a feedback text and a contact address and sends them through FeedbackAPI when the
 * menu's submit item is tapped. Fields are bound by ViewUtils.inject in onCreate, which also adds
 * a long-press copy on the group text and a keyboard toggle on both inputs. Both inputs share one
 * flag, so the keyboard toggle alternates between the two fields. A successful upload clears the
 * form, hides the keyboard and shows a thank-you dialog; a failure shows the server's message as a
 * tip.
 */
package com.lanrivan.circle.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivan.circle.R;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.FeedbackAPI;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.util.UserOperationUtil;

public class FeedbackActivity extends BaseActivity {

    Context mContext;

    @ViewInject(R.id.et_feedback_content)
    EditText etContent;

    @ViewInject(R.id.et_feedback_mail)
    EditText etMail;

    /**群名称**/
    @ViewInject(R.id.qqgroup)
    TextView txQQGroup;

    /**打开软键盘标志**/
    boolean immFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_feedback);

        // Injection must run after setContentView and before any listener is attached, or the
        // annotated fields are still null.
        ViewUtils.inject(this);
        // Long-pressing the group text puts its current text on the system clipboard and confirms
        // with a tip.
        txQQGroup.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipboardManager cmb = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(txQQGroup.getText());

                TipUtil.show("QQ群号已复制");
                // Returning false leaves the long-click unconsumed, so the view's other long-press
                // handling can still run.
                return false;
            }
        });

        etContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // immFlag is shared by both inputs and flips on every click of either one. The
                // first click only sets it; the next click toggles the soft keyboard if the input
                // method is active and clears it. So clicks alternate between doing nothing and
                // toggling the keyboard.
                if (immFlag) {
                    InputMethodManager imm = (InputMethodManager) FeedbackActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.toggleSoftInput(1, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    immFlag = false;
                } else {
                    immFlag = true;
                }
            }
        });

        // Same handler as the content field, using the same shared flag, so a click here counts in
        // the same alternation.
        etMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (immFlag) {
                    InputMethodManager imm = (InputMethodManager) FeedbackActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.toggleSoftInput(1, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    immFlag = false;
                } else {
                    immFlag = true;
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.feedback, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the submit item is handled here, and every item is still passed on to the
        // superclass afterwards.
        switch (item.getItemId()) {
            case R.id.submit:
                submit();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void submit() {
        // Both values are trimmed, and nothing is checked before upload, so empty input goes to
        // the server as is.
        String content = etContent.getText().toString().trim();
        String mail = etMail.getText().toString().trim();
        FeedbackAPI.uploadFeedback(content, mail, new Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
                // Clearing the fields before hiding the keyboard leaves the form empty for a new
                // entry, and the dialog is shown last.
                etContent.setText("");
                etMail.setText("");
                hideSoft(etContent);
                hideSoft(etMail);
                UserOperationUtil.onCreateDialog(mContext, "提示", "我们已经收到了您的反馈，\n感谢您为我们提出的宝贵意见。", "确定").show();
            }

            @Override
            public void onFailure(String error, String msg) {
                TipUtil.show(msg);
            }
        });

    }

}
