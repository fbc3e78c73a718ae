package com.lanrivan.circle.event;

/**
 * 评论成功。
 */
public class ComentSucessed {
	private Long behaviorId;
	private Long targetUserId;

	public ComentSucessed(Long behaviorId, Long targetUserId) {
		this.behaviorId = behaviorId;
		this.targetUserId = targetUserId;
	}
}
