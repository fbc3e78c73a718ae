/*
 * Holds one user's position record with coordinates, address, stay and last-seen times and a type,
 * read from JSON through SerializedName keys. The nested LocationProcess keeps my latest position
 * in the app's content provider: it writes each stored value as a string column and parses the
 * strings back when reading. getLatLng turns the boxed coordinates into an AMap point for map use.
 */
package com.lanrivan.circle.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.amap.api.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Location implements Serializable {

	private Long id;
	@SerializedName("user_id")
	private Long userId;
	@SerializedName("user_avatar")
	private Long userAvatar;
	@SerializedName("user_nickname")
	private String userNickname;
	private Double latitude;
	private Double longitude;
	private String address;
	/** 在这个位置停留的开始时间 */
	@SerializedName("record_time")
	private Date recordTime;
	/** 最近一次定位时间 */
	@SerializedName("last_time")
	private Date lastTime;
	/** 0 普通位置，1 签到，2 求助，3 低电量 */
	private Integer type;
	/** 签到类型 4001..4008 */
	private Integer subtype;

	public Long getId() {
		return id;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(Long userAvatar) {
		this.userAvatar = userAvatar;
	}

	public void setUserNickname(String userNickname) {
		this.userNickname = userNickname;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Date getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(Date recordTime) {
		this.recordTime = recordTime;
	}

	public Date getLastTime() {
		return lastTime;
	}

	public void setLastTime(Date lastTime) {
		this.lastTime = lastTime;
	}

	public Integer getType() {
		return type;
	}

	public Integer getSubtype() {
		return subtype;
	}

	/**
	 * Null if either coordinate is missing, so a half-filled record never becomes a map point.
	 */
	public LatLng getLatLng() {
		if (latitude == null || longitude == null) {
			return null;
		}
		return new LatLng(latitude, longitude);
	}

	/**
	 * 本地库(CircleContentProvider)的location表里我的最新位置。
	 */
	public static class LocationProcess {
		/**
		 * Built from the provider's authority and its location path.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + CircleContentProvider.AUTHORITY + "/" + CircleContentProvider.LOCATION);

		/**
		 * Order matters: queryLocation reads columns by index 0 to 5 in exactly this order.
		 */
		private static final String[] COLUMNS = {"USER_ID", "LATITUDE", "LONGITUDE", "ADDRESS", "RECORD_TIME", "LAST_TIME"};

		/** 没有记录时返回null */
		public static Location queryLocation(Context context) {
			// Sorting by _id descending puts the newest inserted row first.
			Cursor cursor = context.getContentResolver().query(CONTENT_URI, COLUMNS, null, null, "_id DESC");
			if (cursor == null) {
				return null;
			}
			// The finally block closes the cursor on every path, including the empty-table return.
			try {
				if (!cursor.moveToFirst()) {
					return null;
				}
				Location location = new Location();
				// Each value is stored as text and parsed back; a null column stays null instead
				// of reaching valueOf or parseLong.
				location.userId = cursor.isNull(0) ? null : Long.valueOf(cursor.getString(0));
				location.latitude = cursor.isNull(1) ? null : Double.valueOf(cursor.getString(1));
				location.longitude = cursor.isNull(2) ? null : Double.valueOf(cursor.getString(2));
				location.address = cursor.getString(3);
				// Times are stored as epoch milliseconds, e.g. a Date of 1000 ms is the text
				// "1000".
				location.recordTime = cursor.isNull(4) ? null : new Date(Long.parseLong(cursor.getString(4)));
				location.lastTime = cursor.isNull(5) ? null : new Date(Long.parseLong(cursor.getString(5)));
				return location;
			} finally {
				cursor.close();
			}
		}

		public static void insertLocation(Context context, Location location) {
			context.getContentResolver().insert(CONTENT_URI, toValues(location));
		}

		/** 返回更新的行数 */
		public static int updateLocation(Context context, Location location) {
			// No selection is passed, so the provider receives no row filter; the count is 0 when
			// nothing matched.
			return context.getContentResolver().update(CONTENT_URI, toValues(location), null, null);
		}

		/**
		 * Only the six COLUMNS fields are written; id, avatar, nickname, type and subtype are not
		 * kept, so queryLocation returns them as null.
		 */
		private static ContentValues toValues(Location location) {
			ContentValues values = new ContentValues();
			values.put("USER_ID", location.userId == null ? null : String.valueOf(location.userId));
			values.put("LATITUDE", location.latitude == null ? null : String.valueOf(location.latitude));
			values.put("LONGITUDE", location.longitude == null ? null : String.valueOf(location.longitude));
			values.put("ADDRESS", location.address);
			values.put("RECORD_TIME", location.recordTime == null ? null : String.valueOf(location.recordTime.getTime()));
			values.put("LAST_TIME", location.lastTime == null ? null : String.valueOf(location.lastTime.getTime()));
			return values;
		}
	}
}
