package com.lanrivan.circle.bean;

import java.io.Serializable;

/**
 * 某个成员到达或离开地点时是否通知我。
 */
public class PlaceMemberOption implements Serializable {

	private Long friend_id;
	private boolean notify_when_arrive;
	private boolean notify_when_leave;

	public Long getFriend_id() {
		return friend_id;
	}

	public boolean isNotify_when_arrive() {
		return notify_when_arrive;
	}

	public void setNotify_when_arrive(boolean notify_when_arrive) {
		this.notify_when_arrive = notify_when_arrive;
	}

	public boolean isNotify_when_leave() {
		return notify_when_leave;
	}

	public void setNotify_when_leave(boolean notify_when_leave) {
		this.notify_when_leave = notify_when_leave;
	}
}
