package com.lanrivan.circle.event;

/**
 * 圈子数据有变化。changeType：0 全部圈子重新加载，1 新建，2 删除或设置变化，3 详情刷新，4 成员，5 地点，7 行程。
 * 只带 changeType 时 circleId 为 null。
 */
public class CircleChanged {
	private Long circleId;
	private int changeType;
	private boolean created;

	public CircleChanged(int changeType) {
		this.changeType = changeType;
	}

	public CircleChanged(Long circleId, int changeType) {
		this.circleId = circleId;
		this.changeType = changeType;
	}

	public CircleChanged(Long circleId, int changeType, boolean created) {
		this.circleId = circleId;
		this.changeType = changeType;
		this.created = created;
	}

	public Long getCircleId() {
		return circleId;
	}

	public int getChangeType() {
		return changeType;
	}
}
