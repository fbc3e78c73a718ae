/*
 * Lets the user post a check-in text to one or more circles. onCreate reads the preselected circle
 * id from the intent and builds chip entries from two parallel resource arrays. It then fills a
 * multi-select popup spinner with one entry per circle from Data.getCircles, marking which ones
 * start checked. setSelectedListViewIndex turns the spinner's checked positions into the label
 * text; it runs at startup and after each selection. The send menu item maps those positions back
 * to circle ids in the same Data.getCircles order, posts the text through NewsAPI, and returns to
 * the previous screen on success.
 */
package com.lanrivan.circle.activity;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanrivan.circle.R;
import com.lanrivan.circle.api2.NewsAPI;
import com.lanrivan.circle.bean.Behavior;
import com.lanrivan.circle.bean.Circle;
import com.lanrivan.circle.component.PopuWidowSpinner;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.view.chipsedittext.ChipsItem;
import com.lanrivan.circle.view.chipsedittext.ChipsMultiAutoCompleteTextview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 签到界面，使用了第三方的chipsedittext view
 */
public class CheckInActivity extends BaseActivity {
	String[] chipTitles;
	private ChipsMultiAutoCompleteTextview ch;
	private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private TextView checkName;
	private PopuWidowSpinner mPopuWidowSpinner;
	private List<HashMap<String, Object>> circleMapList = new ArrayList<HashMap<String, Object>>();
	private int circleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkin);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		try {
			// The id arrives as a string extra. If it is missing or not a number, onCreate returns
			// before the chips, spinner and label are set up.
			circleId = Integer.parseInt(getIntent().getStringExtra(
					"CIRCLE_ID"));
		} catch (Exception e) {
			e.printStackTrace();
			// 触发异常
			return;

		}
		ch = (ChipsMultiAutoCompleteTextview) findViewById(R.id.chipsMultiAutoCompleteTextview1);
		// Set chips data

		chipTitles = getResources().getStringArray(R.array.checkin_labels);
		// Icons are looked up by the same index as the labels, so both arrays must be in the same
		// order, and a missing icon yields -1. The TypedArray is recycled once the loop is done.
		TypedArray imgs = getResources()
				.obtainTypedArray(R.array.checkin_icons);
		ArrayList<ChipsItem> arrCountry = new ArrayList<ChipsItem>();
		for (int i = 0; i < chipTitles.length; i++) {
			arrCountry.add(new ChipsItem(chipTitles[i], imgs.getResourceId(i,
					-1)));
			// for adapter
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", arrCountry.get(i).getTitle());
			map.put("icon", arrCountry.get(i).getImageid());
			map.put("check", false);
			data.add(map);
		}
		imgs.recycle();
		// 初始化圈子列表
		for (int j = 0; j < Data.getCircles().size(); j++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", Data.getCircles().get(j).getName());
			map.put("id", Data.getCircles().get(j).getId());
			// A non-positive id preselects every circle. Otherwise only the circle with the
			// matching id is checked; for example, id 5 with circles 3 and 5 checks only the
			// second.
			if (circleId <= 0) {
				map.put("check", true);
			} else {
				if (circleId == Data.getCircles().get(j).getId()) {
					map.put("check", true);
				} else {
					map.put("check", false);
				}
			}
			circleMapList.add(map);
		}
		checkName = (TextView) findViewById(R.id.textView2);

		mPopuWidowSpinner = new PopuWidowSpinner(findViewById(R.id.toggleButton1),
				new int[] { R.drawable.ic_mark_addcircle_f,
						R.drawable.ic_mark_addcircle_f }, circleMapList,
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						setSelectedListViewIndex(Data.getCircles(), checkName);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		mPopuWidowSpinner.setSelectMode(PopuWidowSpinner.Mode.Mult);

		findViewById(R.id.relativeLayout1).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mPopuWidowSpinner.showDropLeft();
					}
				});
		setSelectedListViewIndex(Data.getCircles(), checkName);
	}

	private void setSelectedListViewIndex(List<Circle> arrCountry,
			TextView checkName) {
		StringBuilder sb = new StringBuilder();
		// The positions index into arrCountry, which is the same Data.getCircles list the spinner
		// rows were built from.
		HashSet<Integer> set = mPopuWidowSpinner.getCheckPosionSet();
		// When every position is checked, the label shows the all-circles string. Otherwise names
		// are joined with commas in the set's iteration order: positions 0 and 2 of circles A, B
		// and C give A,C, and an empty set gives an empty label.
		if (set.size() == arrCountry.size()) {
			sb.append(getString(R.string.allCircle));
		} else {
			Iterator<Integer> SS = set.iterator();
			int i = 0;
			while (SS.hasNext()) {
				if (i != 0) {
					sb.append(",");
				}
				sb.append(arrCountry.get(SS.next()).getName());
				i++;
			}
		}
		checkName.setText(sb.toString());

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.checkin, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bContinue = false;
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
			bContinue = true;
		} else if (id == R.id.action_settings) {
			// 加入对数据的验证(非空)
			if (TextUtils.isEmpty(ch.getText())) {
				bContinue = true;
			} else {
				int type = 3;
				int subtype = 0;
				// 取人输入的编辑
				String content = ch.getText().toString();
				// A leading # is stripped only when more text follows it: #gym becomes gym, while
				// a lone # is sent unchanged.
				if ((content.length() > 1) && content.startsWith("#")) {
					content = content.substring(1, content.length());
				}
				HashSet<Integer> set = mPopuWidowSpinner.getCheckPosionSet();
				// With no circle checked nothing is sent and the method returns false, so the item
				// is not marked as handled.
				if ((set != null) && (set.size() > 0)) {
					List<Long> circleIdList = new ArrayList<Long>();
					for (Integer position : set) {
						// Checked positions are turned back into ids by their index in
						// Data.getCircles, so this relies on that list keeping the order it had
						// when the spinner was built.
						circleIdList.add(Data.getCircles().get(position).getId());
					}
					NewsAPI.createNews(circleIdList, type, subtype, content,
							null, new com.lanrivan.circle.api2.Callback<Behavior>() {

								@Override
								public void onSuccess(Behavior data) {

									Data.getCurrentCircle();
									// 动态已经生成，会到上一级页面。
									onBackPressed();

								}

								@Override
								public void onFailure(String code,
										String message) {
									TipUtil.show(message);
								}
							});
					bContinue = true;
				}
			}
		}
		return bContinue;
	}
}
