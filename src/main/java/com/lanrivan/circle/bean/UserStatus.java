/*
 * Snapshot of a user's device and surroundings (battery, charging, speed, network, weather and
 * location), each paired with the time it was recorded. Gson maps the snake_case JSON keys onto
 * the camelCase fields through @SerializedName, and the other fields match their keys directly.
 * The weather string may pack a description and a temperature joined by a double underscore, which
 * getWeatherSUB and getTemperature split apart.
 */
package com.lanrivan.circle.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class UserStatus{
    private java.lang.Long id;

    /**
     * Without this annotation Gson would look for a key named userId and leave the field null.
     */
    @SerializedName("user_id")
	private java.lang.Long userId;

    private java.lang.Integer battery;

    @SerializedName("battery_time")
	private java.util.Date batteryTime;

    private java.lang.Integer charging;

    @SerializedName("charging_time")
	private java.util.Date chargingTime;

    private java.lang.Integer speed;

    @SerializedName("speed_time")
	private java.util.Date speedTime;

    private java.lang.String network;

    @SerializedName("network_time")
	private java.util.Date networkTime;

    private java.lang.String weather;

    @SerializedName("weather_time")
	private java.util.Date weatherTime;

    /**
     * Boxed Doubles, so a missing coordinate stays null rather than 0.0.
     */
    private java.lang.Double latitude;

    private java.lang.Double longitude;

    private java.lang.String address;

    @SerializedName("location_time")
	private java.util.Date locationTime;

	public java.lang.Long getId() {
		return id;
	}

	public void setId(java.lang.Long id) {
		this.id = id;
	}

	public java.lang.Long getUserId() {
		return userId;
	}

	public void setUserId(java.lang.Long userId) {
		this.userId = userId;
	}

	public java.lang.Integer getBattery() {
		return battery;
	}

	public void setBattery(java.lang.Integer battery) {
		this.battery = battery;
	}

	public java.util.Date getBatteryTime() {
		return batteryTime;
	}

	public void setBatteryTime(java.util.Date batteryTime) {
		this.batteryTime = batteryTime;
	}

	public java.lang.Integer getCharging() {
		return charging;
	}

	public void setCharging(java.lang.Integer charging) {
		this.charging = charging;
	}

	public java.util.Date getChargingTime() {
		return chargingTime;
	}

	public void setChargingTime(java.util.Date chargingTime) {
		this.chargingTime = chargingTime;
	}

	public java.lang.Integer getSpeed() {
		return speed;
	}

	public void setSpeed(java.lang.Integer speed) {
		this.speed = speed;
	}

	public java.util.Date getSpeedTime() {
		return speedTime;
	}

	public void setSpeedTime(java.util.Date speedTime) {
		this.speedTime = speedTime;
	}

	public java.lang.String getNetwork() {
		return network;
	}

	public void setNetwork(java.lang.String network) {
		this.network = network;
	}

	public java.util.Date getNetworkTime() {
		return networkTime;
	}

	public void setNetworkTime(java.util.Date networkTime) {
		this.networkTime = networkTime;
	}

	public java.lang.String getWeather() {
		return weather;
	}

	public void setWeather(java.lang.String weather) {
		this.weather = weather;
	}

	public java.util.Date getWeatherTime() {
		return weatherTime;
	}

	public void setWeatherTime(java.util.Date weatherTime) {
		this.weatherTime = weatherTime;
	}

	public java.lang.Double getLatitude() {
		return latitude;
	}

	public void setLatitude(java.lang.Double latitude) {
		this.latitude = latitude;
	}

	public java.lang.Double getLongitude() {
		return longitude;
	}

	public void setLongitude(java.lang.Double longitude) {
		this.longitude = longitude;
	}

	public java.lang.String getAddress() {
		return address;
	}

	public void setAddress(java.lang.String address) {
		this.address = address;
	}

	public java.util.Date getLocationTime() {
		return locationTime;
	}

	public void setLocationTime(java.util.Date locationTime) {
		this.locationTime = locationTime;
	}

	/**
	 * Returns the part before the first double underscore, and null for null or empty input; for
	 * example, "Sunny__25" gives "Sunny".
	 */
	public String getWeatherSUB() {
		if (weather != null && !weather.equals("")) {
			// 没有"__"分隔符时整串都是天气
			int pos = weather.indexOf("__");
			return pos >= 0 ? weather.substring(0, pos) : weather;
		} else
			return null;
	}

	/**
	 * Returns everything after the first double underscore, or an empty string rather than null
	 * when weather is null, empty or has no separator; for example, "Sunny__25" gives "25" and
	 * "a__b__c" gives "b__c".
	 */
	public String getTemperature() {
		if (weather != null && !weather.equals("")
				&& weather.indexOf("__") >= 0) {
			// Adding 2 skips both underscore characters of the separator.
			return weather.substring(weather.indexOf("__") + 2);
		} else
			return "";
	}

	/**
	 * The match ignores case, so "WIFI" and "WiFi" also count; any other value, or null, gives
	 * false.
	 */
	public boolean isWIFI() {
		return network!=null && "wifi".equalsIgnoreCase(network);
	}
}
