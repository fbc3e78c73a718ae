package com.lanrivan.circle.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrivan.circle.R;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.CheckListAPI;
import com.lanrivan.circle.bean.CheckList;
import com.lanrivan.circle.event.CheckListChange;
import com.lanrivan.circle.util.TipUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 未完成的清单。"type"是级别色标的图片，"emptyAddress"为true（没有位置）时隐藏色标。
 * 编辑状态（isEdit）下内容右侧显示删除图标，点一行确认后删除该清单，成功后发出 CheckListChange(清单, "delete_added", 位置)。
 */
public class AddedCheckListAdapter extends SimpleAdapter {

	public boolean isEdit;
	/** 删除成功后发出的事件类型 */
	protected String deleteType = "delete_added";

	public AddedCheckListAdapter(Context context, List<HashMap<String, Object>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		setViewBinder(new ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				if (data instanceof Boolean) {
					view.setVisibility((Boolean) data ? View.INVISIBLE : View.VISIBLE);
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView content = (TextView) view.findViewById(R.id.tv_checklist_content);
		content.setCompoundDrawablesWithIntrinsicBounds(0, 0, isEdit ? android.R.drawable.ic_menu_delete : 0, 0);
		if (isEdit) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDelete(position);
				}
			});
		} else {
			// 非编辑状态下点击交给列表的OnItemClickListener（完成或恢复清单）
			view.setOnClickListener(null);
			view.setClickable(false);
		}
		return view;
	}

	private void confirmDelete(final int position) {
		new AlertDialog.Builder(mContext).setMessage("确定删除这条清单吗？")
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delete(position);
					}
				}).setNegativeButton("取消", null).show();
	}

	private void delete(final int position) {
		final Map<String, ?> row = mData.get(position);
		CheckListAPI.deleteCheckList((Long) row.get("scheduleId"), new Callback<CheckList>() {
			@Override
			public void onSuccess(CheckList data) {
				// The row's current position, since another deletion may have moved it.
				int current = mData.indexOf(row);
				if (current >= 0)
					EventBus.getDefault().post(new CheckListChange(data, deleteType, current));
			}

			@Override
			public void onFailure(String code, String message) {
				TipUtil.show(message);
			}
		});
	}
}
