/*
 * Lets the user rename a circle, but only the circle's owner gets the change sent. onCreate picks
 * the circle from the intent's id, or from the current circle when no id is given, and init then
 * fills the name field and attaches a live length counter and a clear button. The save menu item
 * checks the input and calls CircleAPI.updateCircle. On success it refreshes the current circle
 * and shows a dialog whose button closes the screen.
 */
package com.lanrivan.circle.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivan.circle.R;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.CircleAPI;
import com.lanrivan.circle.bean.Circle;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.util.StringUtil;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.util.UserOperationUtil;

public class EditCircleNameActivity extends BaseActivity {

	@ViewInject(R.id.circle_name)
	EditText		circleName;
	@ViewInject(R.id.circle_name_len)
	TextView		circleNameLen;
	@ViewInject(R.id.circle_name_reset)
	ImageView		reset;

	/**
	 * The limit is checked against the trimmed length after each edit and only raises a tip, so a
	 * longer name can still be typed and saved.
	 */
	protected final int	NAME_MAX_LEN	= 8;
	/**
	 * Stays null if the lookup finds nothing; then init never runs and saving does nothing beyond
	 * the emptiness check.
	 */
	private Circle		circle;
	private Context		context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_circle_name);
		ViewUtils.inject(this);
		setTitle("圈子名称");
		context = this;

		// getLongExtra returns the default 0 when no id was passed, so 0 selects the current
		// circle instead of a lookup by id.
		Long circle_id = getIntent().getLongExtra("circle_id", 0);
		Log.d("GZB", "circle_id:" + circle_id);
		if (circle_id == 0) {
			circle = Data.getCurrentCircle();
		} else {
			circle = Data.getCircle(circle_id);
		}

		// Without a circle the views keep their layout defaults and get no listeners.
		if (circle != null) {
			init();
		}
	}

	private void init() {
		circleName.setText(circle.getName());
		circleName.setSelection(circleName.getText().length());
		// The counter counts trimmed characters: "  Team A " trims to "Team A", which shows "6/8".
		circleNameLen.setText(circleName.getText().toString().trim().length() + "/8");

		showSoftInputDelay(circleName);

		// 名称长度统计
		circleName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Recomputed on every change, so the counter also follows paste and the clear
				// button.
				circleNameLen.setText(circleName.getText().toString().trim().length() + "/8");

				// 清空按钮显示
				if (circleName.getText().toString().trim().length() == 0) {
					reset.setImageResource(R.drawable.ic_place_input_close_f);
				} else {
					reset.setImageResource(R.drawable.ic_place_input_close_s);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 超过字数则弹窗
				if (circleName.getText().toString().trim().length() > NAME_MAX_LEN) {
					TipUtil.show(R.string.error_field_overlength);
					circleName.requestFocus();
				}
			}
		});

		// 清空按钮
		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires the watcher above, so the counter drops to "0/8" and
				// the clear icon switches.
				circleName.setText("");
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit_place, menu);
		menu.findItem(R.id.action_settings_save).setTitle("完成");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Checks run in order: non-empty name, a loaded circle, then ownership; the request is
		// sent only when all three pass.
		case R.id.action_settings_save:
			// This emptiness check runs on the trimmed text, and the name is sent as typed.
			if (StringUtil.isEmpty(circleName.getText().toString().trim())) {
				TipUtil.show("名称不能为空!");
			} else if (circle == null) {
				break;
			} else if (!circle.getOwnerId().equals(Data.getMyInfo().getId())) {
				TipUtil.show("您不是圈子的创建者，无权性修改名称!");
			} else {
				CircleAPI.updateCircle(circle.getId(), circleName.getText().toString(),
						new Callback<Circle>() {

							@Override
							public void onSuccess(Circle data) {
								Data.refreshCurrentCircle();
								// 提示修改成功
								UserOperationUtil.onCreateDialog(context,
										"提示", "修改成功！", "确定",
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												finish();
											}
										}, false).show();
							}

							@Override
							public void onFailure(String code, String message) {
								// The screen stays open with the typed name, so the user can
								// retry.
								TipUtil.show(message);
							}
						});
			}
			break;
		default:
			break;
		}
		// The superclass result is returned for every item, including save.
		return super.onOptionsItemSelected(item);
	}
}
