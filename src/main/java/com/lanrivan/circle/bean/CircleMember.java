/*
 * Groups what the member list needs for one person: the user, latest location, status and newest
 * behavior. behavior and type have getters only, while user, location and status can also be
 * replaced by callers.
 */
package com.lanrivan.circle.bean;

import java.io.Serializable;

public class CircleMember implements Serializable {

	private User user;
	private Location location;
	private UserStatus status;
	/** 最新的一条动态 */
	private Behavior behavior;
	/** 最新动态的类型，用来选图标 */
	private Integer type;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public UserStatus getStatus() {
		return status;
	}

	public void setStatus(UserStatus status) {
		this.status = status;
	}

	public Behavior getBehavior() {
		return behavior;
	}

	public Integer getType() {
		return type;
	}
}
