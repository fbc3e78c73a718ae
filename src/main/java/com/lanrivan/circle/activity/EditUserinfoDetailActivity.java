/*
 * Edits one profile field, chosen by the userinfo_status extra: 1 shows the user's phone as a QR
 * code, 2 the nickname, 3 the email and 4 the gender radio buttons. init seeds the name, email and
 * gender from Data.getMyInfo, and showView reveals the matching widget. The finish menu item sends
 * name, email and gender together through UserAPI, stores the returned User and closes the page on
 * success.
 */
package com.lanrivan.circle.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivan.circle.R;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.UserAPI;
import com.lanrivan.circle.bean.User;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.event.AllDialog;
import com.lanrivan.circle.util.StringUtil;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.util.UserOperationUtil;

/**
 * 详细个人信息页面
 */
public class EditUserinfoDetailActivity extends BaseActivity {

	// 二维码视图
	@ViewInject(R.id.view_qr)
	RelativeLayout viewQR;
	@ViewInject(R.id.img_qr)
	ImageView imgQR;

	// 编辑框
	@ViewInject(R.id.et_detail)
	EditText etDetail;

	// 选择性别
	@ViewInject(R.id.radioGroup1)
	RadioGroup rgSex;

	// 男女
	@ViewInject(R.id.radio1)
	RadioButton rbMan;
	@ViewInject(R.id.radio2)
	RadioButton rbWoman;

	private User user;
	private int type;

	/**
	 * Default to "" so setSelection(length) works without a profile. Name and email are both sent
	 * on every save, so editing one resends the cached value of the other.
	 */
	private String mName = "";
	private String mEmail = "";
	private String mSex = "";
	private String mBirthday = "";

	final int MAN = 1;
	final int WOMAN = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_userinfo_detail);
		ViewUtils.inject(this);
		getSupportActionBar().setHomeButtonEnabled(true);

		init();
		// Read after init, defaulting to -1, which matches no case and shows no widget.
		type = getIntent().getExtras().getInt("userinfo_status", -1);
		showView(type);
	}

	private void init() {
		user = Data.getMyInfo();
		if (user != null) {
			mName = user.getNickname() == null ? "" : user.getNickname();
			mEmail = user.getEmail() == null ? "" : user.getEmail();
			// A null gender makes equals throw; the catch leaves both buttons unchecked, so a save
			// then sends no gender.
			try {
				if (user.getGender().equals(MAN))
					rbMan.setChecked(true);
				else
					rbWoman.setChecked(true);
			} catch (Exception e) {
				rbMan.setChecked(false);
				rbWoman.setChecked(false);
				e.printStackTrace();
			}
		}
	}

	private void showView(int type) {
		switch (type) {
		case 1:
			viewQR.setVisibility(View.VISIBLE);
			imgQR.setVisibility(View.VISIBLE);
			imgQR.setImageBitmap(UserOperationUtil.createQRImage(user.getPhone()));
			getSupportActionBar().setTitle("我的二维码");
			break;
		case 2:
			etDetail.setVisibility(View.VISIBLE);
			etDetail.setText(mName);
			// Nicknames are capped at 8 characters as typed.
			etDetail.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
			getSupportActionBar().setTitle("名称");
			etDetail.setSelection(mName.length());
			etDetail.requestFocus();
			// Focus and the soft keyboard are requested so the user can type at once; email uses
			// the same steps without a length cap.
			showSoftInputDelay(etDetail);
			break;
		case 3:
			etDetail.setVisibility(View.VISIBLE);
			etDetail.setText(mEmail);
			getSupportActionBar().setTitle("邮箱");
			etDetail.setSelection(mEmail.length());
			etDetail.requestFocus();
			showSoftInputDelay(etDetail);
			break;
		case 4:
			rgSex.setVisibility(View.VISIBLE);
			getSupportActionBar().setTitle("性别");
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		if (getIntent().getExtras().getInt("userinfo_status") != 1)
			getMenuInflater().inflate(R.menu.menu_finish, menu);
		// The QR page (1) gets no finish item. A missing extra reads as 0 here, so the item still
		// shows.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		case R.id.btn_finish:
			// There is no return or break, so control reaches return false after the save starts.
			updateUserInfo();
		}
		return false;
	}

	// 点击完成按钮时校验输入并提交修改
	private boolean updateUserInfo() {
		// 性别页面不显示编辑框，无需校验输入
		if (type != 4 && StringUtil.isEmpty(etDetail.getText().toString().trim())) {
			// Blank or whitespace-only text aborts with no tip and no request.
			return false;
		} else {
			switch (type) {
			case 2:
				mName = etDetail.getText().toString().trim();
				break;
			case 3:
				// Falls into default, which only breaks.
				mEmail = etDetail.getText().toString().trim();
			default:
				break;
			}
			// The progress view stays up on success because the page finishes; failure hides it
			// and shows a generic tip.
			UserOperationUtil.showProgress(this, 0);
			// If neither button is checked, no gender is sent and the stored one stays.
			UserAPI.updateUserInfo(mName, mEmail, (rbMan.isChecked()) ? Integer.valueOf(MAN) : rbWoman.isChecked() ? Integer.valueOf(WOMAN) : null, null,
					new Callback<User>() {

						@Override
						public void onSuccess(User data) {
							Data.updateMyInfo(data);
							finish();
						}

						@Override
						public void onFailure(String code, String message) {
							TipUtil.show("修改失败");
							UserOperationUtil.showProgress(EditUserinfoDetailActivity.this, View.GONE);
						}
					});
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onEventMainThread(AllDialog event) {
		finish();
	}
}
