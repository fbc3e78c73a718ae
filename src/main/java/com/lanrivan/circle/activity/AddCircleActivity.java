/*
 * Creates a circle in two steps. In step 1 the user picks a type from the radio group, which sets
 * cricleType and the preview images. The menu item then switches to step 2 and shows the name
 * field. In step 2 the menu item or button1 calls addCircle, which validates the name and calls
 * CircleAPI.createCircle. On success the circle is stored and made current, events are posted, the
 * main screen opens and this one finishes. The step field and the menu item are shared by the menu
 * handler and by onBackPressed1, which moves one step back.
 */
package com.lanrivan.circle.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanrivan.circle.R;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.CircleAPI;
import com.lanrivan.circle.bean.Circle;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.event.CircleChanged;
import com.lanrivan.circle.event.CircleCreateCancel;
import com.lanrivan.circle.event.CircleCreateSucessed;
import com.lanrivan.circle.util.IntentOperationUtil;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.util.UserOperationUtil;

import de.greenrobot.event.EventBus;

public class AddCircleActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.relativeLayout1)
	RelativeLayout relative;
	@ViewInject(R.id.avatar_show)
	ImageView imgBigAvatar;
	@ViewInject(R.id.text_show)
	ImageView imgText;
	@ViewInject(R.id.addCircle_radioGroup1)
	RadioGroup type;
	@ViewInject(R.id.button1)
	Button button1;
	@ViewInject(R.id.img_root)
	View imgRoot;
	@ViewInject(R.id.addcircle_radio1)
	RadioButton radio1;
	@ViewInject(R.id.addcircle_radio2)
	RadioButton radio2;
	@ViewInject(R.id.addcircle_radio0)
	RadioButton radio0;
	@ViewInject(R.id.layout_circlename)
	View layout_circleName;
	@ViewInject(R.id.layout_circletype)
	View layout_circleType;
	@ViewInject(R.id.circle_name)
	EditText name;
	@ViewInject(R.id.circle_name_len)
	TextView nameLen;
	@ViewInject(R.id.circle_name_reset)
	ImageView nameRest;

	/**
	 * The type code sent to the server: 1 for radio0, 2 for radio1, 3 for radio2. The default of 1
	 * matches radio0 being checked in onCreate.
	 */
	int cricleType = 1;
	String[] typeabouts = { "家庭", "情侣", "密友" };

	/**
	 * The limit applies to the trimmed name; the text watcher only warns about it, and addCircle
	 * refuses to send a longer name.
	 */
	protected final int NAME_MAX_LEN = 8;

	private MenuItem add_circle;

	private Context mContext;

	/**
	 * 1 while the type is being chosen, 2 while the name is being entered.
	 */
	private int step = 1;

	/**
	 * Set before the create request and reset only on failure, so repeated taps can't send a
	 * second request while one is pending or after one has succeeded.
	 */
	private boolean isAdded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_circle_new);

		mContext = this;

		step = 1;
		ViewUtils.inject(this);
		// radio0 is checked before the change listener is attached, so the listener does not fire
		// for this initial selection and cricleType keeps its default of 1.
		radio0.setChecked(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		layout_circleName.setVisibility(View.GONE);

		type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.addcircle_radio0:
					imgBigAvatar.setImageResource(R.drawable.ic_big_home_addcircle_f);
					imgText.setImageResource(R.drawable.ic_big_text_home);
					cricleType = 1;
					break;
				case R.id.addcircle_radio1:
					imgBigAvatar.setImageResource(R.drawable.ic_big_lover_addcircle_f);
					imgText.setImageResource(R.drawable.ic_big_text_lover);
					cricleType = 2;
					break;
				case R.id.addcircle_radio2:
					imgBigAvatar.setImageResource(R.drawable.ic_big_friend_addcircle_f);
					imgText.setImageResource(R.drawable.ic_big_text_friend);
					cricleType = 3;
					break;
				default:
					break;
				}
			}
		});

		name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the trimmed length against the limit, for example "  ab " displays 2/8.
				// The clear icon changes look when the field is empty.
				nameLen.setText(name.getText().toString().trim().length() + "/" + NAME_MAX_LEN);
				if (name.getText().toString().trim().length() == 0) {
					nameRest.setImageResource(R.drawable.ic_place_input_close_f);
				} else {
					nameRest.setImageResource(R.drawable.ic_place_input_close_s);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only shows a tip and refocuses the field; the extra characters stay until the
				// user removes them.
				if (name.getText().toString().trim().length() > NAME_MAX_LEN) {
					TipUtil.show(R.string.error_field_overlength);
					name.requestFocus();
				}

			}
		});

		nameRest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				name.setText("");

			}
		});
	}

	@Override
	@OnClick({ R.id.relativeLayout1, R.id.img_root, R.id.button1 })
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping either the root layout or the overlay image hides the overlay.
		case R.id.relativeLayout1:
			imgRoot.setVisibility(View.GONE);
			break;
		case R.id.img_root:
			imgRoot.setVisibility(View.GONE);
			break;
		case R.id.button1:
			addCircle();
			break;

		default:
			break;
		}

	}

	@Override
	public void finish() {
		super.finish();
	}

	public void onBackPressed1() {
		// In step 1 this leaves the screen: if circles already exist it opens the main screen
		// first, then runs default back handling and posts a cancel event. In step 2 it goes back
		// to type selection and restores the "next" title. It is reached only from the home
		// button.
		if (step == 1) {
			if (Data.getCircles().size() != 0) {
				IntentOperationUtil.startMainActivity(this);
			}
			super.onBackPressed();
			EventBus.getDefault().post(new CircleCreateCancel());
			hideSoft(name);
		} else if (step == 2) {
			layout_circleName.setVisibility(View.GONE);
			layout_circleType.setVisibility(View.VISIBLE);
			name.setError(null, null);
			UserOperationUtil.setEnabled(add_circle, true);
			hideSoft(name);
			add_circle.setTitle("下一步");
			step = 1;
		}

	}

	private void addCircle() {
		if (name.getText() == null) {
			TipUtil.show(R.string.error_field_required);
			name.requestFocus();
		} else {
			String name1 = name.getText().toString().trim();
			if (TextUtils.isEmpty(name1)) {
				TipUtil.show(R.string.error_field_required);
				name.requestFocus();
			} else if (name.getText().toString().trim().length() > NAME_MAX_LEN) {
				TipUtil.show(R.string.error_field_overlength);
				name.requestFocus();
			} else if (!isAdded) {
				isAdded = true;
				CircleAPI.createCircle(name1, cricleType, new Callback<Circle>() {

					@Override
					public void onSuccess(Circle data) {
						// Disables the menu item, stores the circle, requests its third-party id,
						// opens the main screen, makes the circle current, posts CircleChanged and
						// then CircleCreateSucessed, and finishes.
						UserOperationUtil.setEnabled(add_circle, false);
						Data.setCircle(data);
						CircleAPI.getCircleThirdId(data.getId());
						IntentOperationUtil.startMainActivity(mContext);
						Data.setCurrentIdCircle(data.getId());
						EventBus.getDefault().post(new CircleChanged(data.getId(), 1, true));
						EventBus.getDefault().post(new CircleCreateSucessed());
						finish();
					}

					@Override
					public void onFailure(String code, String message) {
						// Shows the server message, clears isAdded and re-enables the menu item,
						// so the user can retry.
						TipUtil.show(message);
						isAdded = false;
						UserOperationUtil.setEnabled(add_circle, true);
					}

				});
			}

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_circle, menu);
		add_circle = menu.findItem(R.id.add_circle);
		// The title is set only in step 1; if the menu is rebuilt during step 2, it keeps the
		// title from the menu resource.
		if (step == 1) {
			add_circle.setTitle("下一步");
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.add_circle:
			if (step == 1) {
				// Moves from step 1 to step 2: swaps the visible layouts, focuses the name field
				// and opens the keyboard after a delay.
				add_circle.setTitle("完成");
				layout_circleName.setVisibility(View.VISIBLE);
				layout_circleType.setVisibility(View.GONE);
				name.requestFocus();
				showSoftInputDelay(name);
				step = 2;
			} else if (step == 2) {
				addCircle();
			}
			break;
		case android.R.id.home:
			onBackPressed1();
			break;
		default:
			// Unhandled items return false so default menu handling still runs.
			return false;
		}
		return true;
	}

}
