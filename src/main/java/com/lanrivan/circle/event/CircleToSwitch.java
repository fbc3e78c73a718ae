package com.lanrivan.circle.event;

/**
 * 切换到指定的圈子。
 */
public class CircleToSwitch {
	private Long circleId;

	public CircleToSwitch(Long circleId) {
		this.circleId = circleId;
	}

	public Long getCircleId() {
		return circleId;
	}
}
