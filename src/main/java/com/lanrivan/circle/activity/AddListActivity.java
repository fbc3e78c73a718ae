/*
 * Collects a checklist entry's text and an optional location, sends it to the server, and adds the
 * returned entry to the current circle. The map icon toggles: with no location it opens
 * AddListPosActivity for a result, and with one it clears it. On success a CheckListChange "added"
 * event is posted and the screen closes.
 */
package com.lanrivan.circle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanrivan.circle.R;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.CheckListAPI;
import com.lanrivan.circle.bean.CheckList;
import com.lanrivan.circle.bean.CheckListFactory;
import com.lanrivan.circle.bean.Location;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.event.CheckListChange;
import com.lanrivan.circle.util.LogUtil;
import com.lanrivan.circle.util.TipUtil;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class AddListActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.et_detail)
	EditText etCheckListDetail;
	@ViewInject(R.id.btn_ok)
	View btnOk;
	@ViewInject(R.id.btn_cancel)
	View btnCancel;
	@ViewInject(R.id.iv_add_map)
	ImageView btnAddPos;
	@ViewInject(R.id.tv_address)
	TextView tvAddress;
	
	/**
	 * Request code that onActivityResult checks for before it reads the picked location.
	 */
	public static final int REQUSET =1;	
	/**
	 * True while a location is attached; setAddMapImage keeps it in step with checkListLoc and the
	 * address text.
	 */
	private boolean isAdded = false;
	private com.lanrivan.circle.bean.Location checkListLoc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_list);
		ViewUtils.inject(this);
	}

	@Override
	@OnClick({ R.id.btn_ok, R.id.btn_cancel, R.id.iv_add_map })
	public void onClick(View v) {
		if (v == btnOk) {
			setDetailToList();
		} else if (v == btnCancel) {
			onBackPressed();
		} else if (v == btnAddPos) {
			//未添加地址时进入选点页面，已添加时清除地址
			if(!isAdded){
				 Intent intent = new Intent(this,AddListPosActivity.class);
				 startActivityForResult(intent, REQUSET);				
			}else {
				setAddMapImage(false);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for this request is used; a cancelled pick leaves the current state
		// unchanged. The location arrives in the "location" extra.
		if (requestCode == REQUSET && resultCode==RESULT_OK) {
			checkListLoc = (Location) data.getSerializableExtra("location"); 
			setAddMapImage(true);
			LogUtil.i("清单地址设置成功", "地址位于："+checkListLoc.getAddress());
		}
	}

	private void setAddMapImage(boolean isAdd) {
		isAdded = isAdd;
		if (isAdded) {
			btnAddPos.setImageResource(R.drawable.ic_list_banknote);
			if (checkListLoc!=null) {
				tvAddress.setText(""+checkListLoc.getAddress());
			}
		} else {
			// Clearing also drops the stored location, so a later save sends no location.
			btnAddPos.setImageResource(R.drawable.ic_list_banknote_f);
			checkListLoc = null;
			tvAddress.setText("");
		}
	}

	private void setDetailToList() {
		// The check uses the untrimmed text, so whitespace-only content passes.
		if (etCheckListDetail.getText().toString().isEmpty()) {
			TipUtil.show("内容不能为空");
		} else {
			CheckListFactory checkList = new CheckListFactory();
			checkList.setTitle(etCheckListDetail.getText().toString());
			checkList.setDate(new Date());
			checkList.setCircleId(Data.getCurrentCircleId());
			if (checkListLoc!=null) {
				checkList.setLocation(checkListLoc);
			}
			addCheckList(checkList);
		}
	}

	private void addCheckList(CheckListFactory checkListFactory) {
		CheckListAPI.addCheckList(checkListFactory, new Callback<CheckList>() {

			@Override
			public void onSuccess(CheckList data) {
				// The entry is added to the local list before the event is posted, so listeners
				// see the updated list.
				Data.getCurrentCircle().getSchedules().add(data);
				EventBus.getDefault().post(new CheckListChange(data, "added", -1));
				onBackPressed();
			}

			@Override
			public void onFailure(String code, String message) {
				// On failure only the message is shown; the screen stays open and the entered text
				// is kept.
				TipUtil.show(message);
			}
		});
	}
}
