/*
 * Shows completed checklist items with all of AddedCheckListAdapter's binding and edit-mode
 * deletion unchanged.
 */
package com.lanrivan.circle.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * 已完成的清单：内容和完成时间。编辑状态下的删除同未完成清单，事件类型为"delete_completed"。
 */
public class CompletedCheckListAdapter extends AddedCheckListAdapter {

	public CompletedCheckListAdapter(Context context, List<HashMap<String, Object>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
		// Assigned after super so it replaces any value the parent constructor set.
		deleteType = "delete_completed";
	}
}
