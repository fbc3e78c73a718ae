package com.lanrivan.circle.event;

/**
 * 圈内一条动态已删除。
 */
public class CircleBehaviorDeleted {
	private Long behaviorId;

	public CircleBehaviorDeleted(Long behaviorId) {
		this.behaviorId = behaviorId;
	}

	public Long getBehaviorId() {
		return behaviorId;
	}
}
