/*
 * Groups a list of Notification objects under one circle, along with the circle's name, type,
 * owner fields, a type string and a time.
 */
package com.lanrivan.circle.bean;

import java.util.Date;
import java.util.List;

/**
 * Natural ordering is by time ascending, so sorting a list of groups puts the earliest first.
 */
public class NotificationGroup implements Comparable<NotificationGroup>{

    private java.lang.Long circle_id ;
    private java.lang.String circle_name ;
    private java.lang.Long circle_owner_id ;
    private java.lang.Long circle_owner_avatar ;
    private String circle_owner_nickname ;
    private Integer circle_type ;
    /**
     * The setter stores the list as given, without a copy, so changes made through either
     * reference are shared.
     */
    private List<Notification> notifications ;
    private Date time ;
    private String type ;
    
    
    
    public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public java.lang.Long getCircle_id() {
		return circle_id;
	}
	public void setCircle_id(java.lang.Long circle_id) {
		this.circle_id = circle_id;
	}
	public Integer getCircle_type() {
		return circle_type;
	}
	public void setCircle_type(Integer circle_type) {
		this.circle_type = circle_type;
	}
	public java.lang.String getCircle_name() {
		return circle_name;
	}
	public void setCircle_name(java.lang.String circle_name) {
		this.circle_name = circle_name;
	}
	public java.lang.Long getCircle_owner_id() {
		return circle_owner_id;
	}
	public void setCircle_owner_id(java.lang.Long circle_owner_id) {
		this.circle_owner_id = circle_owner_id;
	}
	public java.lang.Long getCircle_owner_avatar() {
		return circle_owner_avatar;
	}
	public void setCircle_owner_avatar(java.lang.Long circle_owner_avatar) {
		this.circle_owner_avatar = circle_owner_avatar;
	}
	public String getCircle_owner_nickname() {
		return circle_owner_nickname;
	}
	public void setCircle_owner_nickname(String circle_owner_nickname) {
		this.circle_owner_nickname = circle_owner_nickname;
	}
	public List<Notification> getNotifications() {
		return notifications;
	}
	public void setNotifications(List<Notification> notifications) {
		this.notifications = notifications;
	}
	public Date getTime() {
		return time;
	}
	public void setTime(Date time) {
		this.time = time;
	}
	@Override
	public int compareTo(NotificationGroup another) {
		// Delegates to Date.compareTo, so a null time on either group throws NullPointerException
		// during comparison.
		return this.time.compareTo(another.getTime()) ;
	}

    
}
