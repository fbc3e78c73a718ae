package com.lanrivan.circle.event;

import com.lanrivan.circle.bean.CheckList;

/**
 * 行程有变化：type 为 added、completed、restore_added、delete_added、delete_completed 或 clear_map_checklist。
 */
public class CheckListChange {
	private CheckList checkList;
	private String type;
	private int position;

	public CheckListChange(CheckList checkList, String type, int position) {
		this.checkList = checkList;
		this.type = type;
		this.position = position;
	}

	public CheckList getCheckList() {
		return checkList;
	}

	public String getType() {
		return type;
	}

	public int getPosition() {
		return position;
	}
}
