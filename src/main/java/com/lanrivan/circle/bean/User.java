package com.lanrivan.circle.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;
import com.lanrivan.circle.util.JsonUtil;

import java.io.Serializable;
import java.util.Date;

public class User implements Serializable {

	private Long id;
	private String username;
	private String phone;
	private String nickname;
	/** 当前用户给这个好友的备注 */
	private String alias;
	private String email;
	/** 1 男，2 女 */
	private Integer gender;
	private Date birthday;
	/** 头像的媒体id */
	private Long avatar;
	@SerializedName("avatar_url")
	private String avatarUrl;
	/** 环信账号 */
	@SerializedName("third_username")
	private String thirdUsername;
	@SerializedName("third_password")
	private String thirdPassword;

	public Long getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getEmail() {
		return email;
	}

	public Integer getGender() {
		return gender;
	}

	public Date getBirthday() {
		return birthday;
	}

	public Long getAvatar() {
		return avatar;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getThirdUsername() {
		return thirdUsername;
	}

	public void setThirdUsername(String thirdUsername) {
		this.thirdUsername = thirdUsername;
	}

	public String getThirdPassword() {
		return thirdPassword;
	}

	/** 显示名：有备注用备注，否则用昵称 */
	public String getShowName() {
		return alias != null && alias.length() > 0 ? alias : nickname;
	}

	/**
	 * 本地库(CircleContentProvider)里的身份令牌、我的信息和我的设置，每张表只有一行，信息和设置以JSON保存。
	 */
	public static class UserProcess {
		private static final Uri TOKEN_URI = Uri.parse("content://" + CircleContentProvider.AUTHORITY + "/" + CircleContentProvider.TOKEN);
		private static final Uri USER_URI = Uri.parse("content://" + CircleContentProvider.AUTHORITY + "/" + CircleContentProvider.USER);
		private static final Uri OPTION_URI = Uri.parse("content://" + CircleContentProvider.AUTHORITY + "/" + CircleContentProvider.USER_OPTION);

		public static String queryToken(Context context) {
			return query(context, TOKEN_URI, "TOKEN");
		}

		public static void insertToken(Context context, String token) {
			insert(context, TOKEN_URI, "TOKEN", token);
		}

		public static int updateToken(Context context, String token) {
			return update(context, TOKEN_URI, "TOKEN", token);
		}

		public static int deleteToken(Context context) {
			return context.getContentResolver().delete(TOKEN_URI, null, null);
		}

		public static User queryUser(Context context) {
			String json = query(context, USER_URI, "MYUSER");
			return json == null ? null : JsonUtil.fromJson(json, User.class);
		}

		public static void insertUser(Context context, User user) {
			insert(context, USER_URI, "MYUSER", JsonUtil.toJson(user));
		}

		public static int updateUser(Context context, User user) {
			return update(context, USER_URI, "MYUSER", JsonUtil.toJson(user));
		}

		public static int deleteUser(Context context) {
			return context.getContentResolver().delete(USER_URI, null, null);
		}

		public static UserOption queryOption(Context context) {
			String json = query(context, OPTION_URI, "OPTION");
			return json == null ? null : JsonUtil.fromJson(json, UserOption.class);
		}

		public static void insertOption(Context context, UserOption option) {
			insert(context, OPTION_URI, "OPTION", JsonUtil.toJson(option));
		}

		public static int updateOption(Context context, UserOption option) {
			return update(context, OPTION_URI, "OPTION", JsonUtil.toJson(option));
		}

		public static int deleteOption(Context context) {
			return context.getContentResolver().delete(OPTION_URI, null, null);
		}

		/** 没有记录时返回null */
		private static String query(Context context, Uri uri, String column) {
			Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
			if (cursor == null) {
				return null;
			}
			try {
				return cursor.moveToFirst() ? cursor.getString(0) : null;
			} finally {
				cursor.close();
			}
		}

		private static void insert(Context context, Uri uri, String column, String value) {
			ContentValues values = new ContentValues();
			values.put(column, value);
			context.getContentResolver().insert(uri, values);
		}

		private static int update(Context context, Uri uri, String column, String value) {
			ContentValues values = new ContentValues();
			values.put(column, value);
			return context.getContentResolver().update(uri, values, null, null);
		}
	}
}
