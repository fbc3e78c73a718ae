/*
 * Holds one user's sharing preferences as nullable Integer flags, alongside record and user IDs.
 * Getters and setters expose the raw values, while the share* methods turn each flag into a
 * boolean.
 */
package com.lanrivan.circle.bean;

public class UserOption {
    private java.lang.Long id;

    private java.lang.Long user_id;

    private java.lang.Integer share_location;

    private java.lang.Integer share_weather;

    private java.lang.Integer share_battery;

    private java.lang.Integer share_transport;

    private java.lang.Integer share_network;

    private java.lang.Integer share_history;

	public java.lang.Long getId() {
		return id;
	}

	public void setId(java.lang.Long id) {
		this.id = id;
	}

	public java.lang.Long getUser_id() {
		return user_id;
	}

	public void setUser_id(java.lang.Long user_id) {
		this.user_id = user_id;
	}

	public java.lang.Integer getShare_location() {
		return share_location;
	}

	public void setShare_location(java.lang.Integer share_location) {
		this.share_location = share_location;
	}

	public java.lang.Integer getShare_weather() {
		return share_weather;
	}

	public void setShare_weather(java.lang.Integer share_weather) {
		this.share_weather = share_weather;
	}

	public java.lang.Integer getShare_battery() {
		return share_battery;
	}

	public void setShare_battery(java.lang.Integer share_battery) {
		this.share_battery = share_battery;
	}

	public java.lang.Integer getShare_transport() {
		return share_transport;
	}

	public void setShare_transport(java.lang.Integer share_transport) {
		this.share_transport = share_transport;
	}

	public java.lang.Integer getShare_network() {
		return share_network;
	}

	public void setShare_network(java.lang.Integer share_network) {
		this.share_network = share_network;
	}

	public java.lang.Integer getShare_history() {
		return share_history;
	}

	public void setShare_history(java.lang.Integer share_history) {
		this.share_history = share_history;
	}

	/**
	 * A flag counts as on only when it is present and nonzero, so null and 0 both read as not
	 * shared, while any other value, such as 1 or -1, reads as shared.
	 */
	public boolean shareLocation() {
		// The comparison with 0 unboxes the value, so the null check must come first to avoid a
		// NullPointerException.
		return share_location!=null && share_location!=0;
	}

	public boolean shareBattery() {
		return share_battery!=null && share_battery!=0;
	}

	public boolean shareTransport() {
		return share_transport!=null && share_transport!=0;
	}

	public boolean shareNetwork() {
		return share_network!=null && share_network!=0;
	}

	/**
	 * Applies the same present-and-nonzero rule to share_history.
	 */
	public boolean shareHistroy() {
		return share_history!=null && share_history!=0;
	}

}
