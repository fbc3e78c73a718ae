/*
 * Mutable holder filled field by field while creating a trip. date has a setter but no getter, and
 * level is a primitive int, so it never holds null.
 */
package com.lanrivan.circle.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 新建行程时填写的内容，由 CheckListAPI.addCheckList 发给服务器。
 */
public class CheckListFactory implements Serializable {

	private String title;
	private Date date;
	/**
	 * Boxed, so it stays null until setCircleId is called.
	 */
	private Long circleId;
	/** 默认红色(10)，与选色界面的默认一致 */
	private int level = 10;
	/** 没有地址时为null */
	private Location location;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Long getCircleId() {
		return circleId;
	}

	public void setCircleId(Long circleId) {
		this.circleId = circleId;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}
}
