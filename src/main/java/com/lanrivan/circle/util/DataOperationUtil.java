/*
 * Keeps the app's local state in Android SharedPreferences, split between one app-wide file named
 * "application" and one file per user named "user" plus that user's id. Values are plain flags and
 * numbers or JSON strings that JsonUtil turns back into User, UserOption, Location or a list of
 * Circle. The per-user file is picked by reading current_user_id from the app-wide file on every
 * call. So setTokenToLocal must run before any method that uses getUserPref() without an argument,
 * or those values land in the file for id 0. Every write uses commit() and ignores its boolean
 * result.
 */
package com.lanrivan.circle.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;
import com.lanrivan.circle.App;
import com.lanrivan.circle.bean.Circle;
import com.lanrivan.circle.bean.Location;
import com.lanrivan.circle.bean.User;
import com.lanrivan.circle.bean.UserOption;
import com.lanrivan.circle.datacontrol.Data;

import java.util.List;

/**这是个业务性的类，所有的插入修改删除和查询均以“SET”或“GET”开头<br>
 * 将本地化的查询、修改、插入方法合并在一起<br>
 * */
public class DataOperationUtil {
	
	/** 获得全局的preference，不随着current_user_id的变化而变化。
	 * */
	public static SharedPreferences getAppPref() {
		return App.applicationContext.getSharedPreferences("application", Context.MODE_PRIVATE);
	}
	
	/** 获取当前登录用户preference。
	 * */
	public static SharedPreferences getUserPref() {
		// The file name is worked out again on each call, so it follows the latest login. With no
		// stored id the default of 0 gives "user0", which is also where writes go after
		// removeTokenFromLocal.
		return App.applicationContext.getSharedPreferences("user" + getCurrentUserIdFromLocal(), Context.MODE_PRIVATE);
	}
	
	/** 获取通知是否启用声音模式
	 * */
	public static boolean getNoticeIsSound() {
		// Defaults to true, so sound stays on until the user turns it off.
		return getAppPref().getBoolean("notice_is_sound", true);
	}
	/** 保存通知是否启用声音模式
	 * */
	public static void setNoticeIsSound(boolean isSound) {
		final SharedPreferences pref = getAppPref();
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("notice_is_sound", isSound);
		// commit() writes to disk synchronously before it returns, so a read made right after this
		// sees the new value.
		edit.commit();
	}
	
	/** 获取通知是否启用震动模式
	 * */
	public static boolean getNoticeIsVibrate() {
		return getAppPref().getBoolean("notice_is_vibrate", true);
	}
	/** 保存通知是否启用震动模式
	 * */
	public static void setNoticeIsVibrate(boolean isVibrate) {
		final SharedPreferences pref = getAppPref();
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("notice_is_vibrate", isVibrate);
		edit.commit();
	}
	
	
	/** 获取指定用户的preference，不随着current_user_id的变化而变化。<br>
	 * *注意*：非特殊情况勿用，一般均用不带参数的方法<br>
	 * @param userId 用户id
	 * */
	public static SharedPreferences getUserPref(Long userId) {
		// Unlike the no-argument version, this does not read current_user_id, so a caller can
		// reach one user's data whatever the current login is. A null userId gives the name
		// "usernull".
		return App.applicationContext.getSharedPreferences("user" + userId, Context.MODE_PRIVATE);
	}

	
	/** 将token和当前用户id保存到本地
	 * */
	public static void setTokenToLocal(String token, Long userId) {
		// Both values must be present. If either is null nothing is written, so an old token and
		// id stay in place.
		if (token == null || userId == null) return;
		SharedPreferences pref = getAppPref();
		SharedPreferences.Editor edit = pref.edit();
		edit.putString("token", token);
		// This is the key that getUserPref() reads, so once it is saved all later per-user reads
		// and writes move to the file for this user.
		edit.putLong("current_user_id", userId);
		edit.commit();
	}
	
	/** 从本地删除token和当前用户id
	 */
	public static void removeTokenFromLocal() {
		SharedPreferences pref = getAppPref();
		SharedPreferences.Editor edit = pref.edit();
		edit.remove("token");
		// Once the id is removed, getCurrentUserIdFromLocal returns 0, and per-user calls fall
		// back to the "user0" file.
		edit.remove("current_user_id");
		edit.commit();
	}
	
	/** 从本地获取token
	 * */
	public static String getTokenFromLocal() {
		return getAppPref().getString("token", null);
	}

    /** 将离线地图的下载队列以int型保存到本地<br>
     * */
    public static void setMapQueueToLocal(int map) {
        SharedPreferences pref = getAppPref();
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt("offline_map_queue", map);
        edit.commit();
    }

    /** 从本地获取离线地图下载队列，没有时为-1<br>
     * */
    public static int getMapQueueFromLocal() {
        // -1 means no queue value has ever been saved.
        return getAppPref().getInt("offline_map_queue", -1);
    }

	/** 将离线地图信息字符串保存到本地<br>
	 * */
	public static void setMapListToLocal(String map) {
		if (map == null) return;
		SharedPreferences pref = getAppPref();
		SharedPreferences.Editor edit = pref.edit();
		edit.putString("offline_map_list", map);
		edit.commit();
	}

	/** 从本地获取缓存的地图信息字符串<br>
	 * */
	public static String getMapListFromLocal() {
		return getAppPref().getString("offline_map_list", null);
	}

	/** 从本地获取当前登录用户的id，没有时为0
	 * */
	public static Long getCurrentUserIdFromLocal() {
		// The int 0 is widened to long for the default, and the result is boxed to Long, so this
		// never returns null.
		return getAppPref().getLong("current_user_id", 0);
	}

	/**
	 * Stores the raw JSON string under the given user's file. A null string is ignored, so it
	 * never clears saved info.
	 */
	public static void setMyInfoToLocal(String myInfo, Long userId) {
		if (myInfo == null) return;
		SharedPreferences pref = getUserPref(userId);
		if (pref != null) {
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("my_info", myInfo);
			edit.commit();
		}
	}
	
	public static User getMyInfoFromLocal(Long userId) {
		SharedPreferences pref = getUserPref(userId);
		if (pref != null) {
			String json = pref.getString("my_info", null);
			// An empty or missing string gives null instead of being handed to the JSON parser.
			if (StringUtil.isNotEmpty(json))
				return JsonUtil.fromJson(json, User.class);
		}
		return null;
	}

    /**
     * Writes to the current user's file, so the result depends on the stored current_user_id.
     */
    public static void setMyOptionToLocal(String myOption) {
        if (myOption == null) return;
        SharedPreferences pref = getUserPref();
        if (pref != null) {
            SharedPreferences.Editor edit = pref.edit();
            edit.putString("my_option", myOption);
            edit.commit();
        }
    }

    public static UserOption getMyOptionFromLocal() {
        SharedPreferences pref = getUserPref();
        if (pref != null) {
            String json = pref.getString("my_option", null);
            if (StringUtil.isNotEmpty(json))
                return JsonUtil.fromJson(json, UserOption.class);
        }
        return null;
    }

    /** 保存当前要显示的圈子id
     * */
	public static void setCurrentCircleIdToLocal(Long circleId) {
		// Only positive ids are kept. Null, 0 and negative ids are ignored, so the stored value is
		// either absent or greater than 0.
		if (circleId == null || circleId <= 0) return;
		SharedPreferences pref = getUserPref();
		if (pref != null) {
			SharedPreferences.Editor edit = pref.edit();
			edit.putLong("current_circle_id", circleId);
			edit.commit();
		}
	}
	
	/** 获取当前要显示的圈子id，没有时为null
	 * */
	public static Long getCurrentCircleIdFromLocal() {
		SharedPreferences pref = getUserPref();
		long circleId = 0;
		if (pref != null) {
			circleId = pref.getLong("current_circle_id", 0);
		}
		// Turns the 0 default into null. For example, a stored 12 returns 12, and a missing key
		// returns null.
		return circleId > 0 ? circleId : null;
	}
	
	
	/** 保存圈子集合到本地，不保存地图标记相关字段
	 * */
	public static void setCirclesToLocal() {
		if (Data.getCircles() != null) {
			// Serializes the shared Data.getCircles() list and passes the field names marker and
			// markerOptions to JsonUtil.toJson, then saves the result through the String overload.
			// Nothing is written when the list is null.
			setCirclesToLocal(JsonUtil.toJson(Data.getCircles(), new String[]{"marker", "markerOptions"}));
		}
	}

	public static void setCirclesToLocal(String circles) {
		if (circles == null) return;
		SharedPreferences pref = getUserPref();
		if (pref != null) {
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("circles", circles);
			edit.commit();
		}
	}
	/** 从本地获取缓存Circles<br>
	 * */
	public static List<Circle> getCirclesFromLocal() {
		SharedPreferences pref = getUserPref();
		if (pref != null) {
			String json = pref.getString("circles", null);
			if (StringUtil.isNotEmpty(json))
				return (List<Circle>) JsonUtil.fromJson(json, new TypeToken<List<Circle>>(){}.getType());
		}
		return null;
	}

	/** 读取—是否是第一次登陆app
	 */
	public static boolean getIsFirstRootFromLocal() {
		// Stays true until setIsFirstRootToLocal runs. This key is separate from root_first_use,
		// so the two first-time flags change independently.
		boolean isFirstUse = getAppPref().getBoolean("root_first", true);
		return isFirstUse;
	}
	
	/** 保存—置为:不是第一次登陆app
	 */
	public static void setIsFirstRootToLocal() {
		SharedPreferences pref = getAppPref();
		SharedPreferences.Editor edit = pref.edit();
		// Only false is ever written, so this flag can't be reset to true through this class.
		edit.putBoolean("root_first", false);
		edit.commit();
	}

	/** 读取—是否是第一次使用app
	 */
	public static boolean getIsFirstRootFromLocal2() {
		// Reads its own key, root_first_use, with the same default of true as root_first.
		return getAppPref().getBoolean("root_first_use", true);
	}

	/** 保存—置为:不是第一次使用app
	 */
	public static void setIsFirstRootToLocal2() {
		SharedPreferences pref = getAppPref();
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("root_first_use", false);
		edit.commit();
	}

	
	/** 保存当前用户（公共属性）
	 * */
	public static void setCurrentUserToLocal(User user) {
		SharedPreferences pref = getAppPref();
		SharedPreferences.Editor edit = pref.edit();
		// Stored in the app-wide file, not the per-user one, so it survives a change of
		// current_user_id.
		edit.putString("current_user", JsonUtil.toJson(user));
		edit.commit();
	}

	/** 获取当前用户（公共属性）
	 * */
	public static User getCurrentUserFromLocal() {
		SharedPreferences pref = getAppPref();
		// Passes the stored string straight to JsonUtil with no empty check, unlike the per-user
		// getters.
		return JsonUtil.fromJson(pref.getString("current_user", null), User.class);
	}
	
	
	/** 将我的位置信息保存在本地
	 */
	public static void setMyLocationToLocal(String myLocation) {
		if (myLocation == null) return;
		// Logs the full location string before saving it.
		LogUtils.d("将我的位置保存到本地："+myLocation);
		SharedPreferences pref = getUserPref();
		SharedPreferences.Editor edit = pref.edit();
		edit.putString("my_location", myLocation);
		edit.commit();
	}

	/** 将缓存我的位置信息获取到
	 * 
	 * @return json 转 Entiey -> Location
	 */
	public static Location getMyLocationFromLocal() {
		String json = getUserPref().getString("my_location", null);
		// Returns null when nothing is cached or the string is empty.
		return StringUtil.isNotEmpty(json) ? JsonUtil.fromJson(json, Location.class) : null;
	}
	
	/** 读取—指引页中(bubble_place_intro)的布局步骤信息
	 */
	public static int getPlaceIntroFromLocal() {
		// A step counter for the guide, with 0 meaning no step has been saved for this user.
		int introNum = getUserPref().getInt("place_intro", 0);
		return introNum;
	}
	/** 保存—指引页中(bubble_place_intro)的布局步骤信息
	 */
	public static void setPlaceIntroToLocal(int introNum) {
		LogUtils.d("将指引页的步骤保存到本地(亲密区域)："+introNum);
		SharedPreferences pref = getUserPref();
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt("place_intro", introNum);
		edit.commit();
	}
	
	/** 读取—指引页中(bubble_invite_member)的布局步骤信息
	 */
	public static boolean getInviteMemberFromLocal() {
		// The key is circle_intro while the method name refers to inviting members. Defaults to
		// false for each new user file.
		boolean theOne = getUserPref().getBoolean("circle_intro", false);
		return theOne;
	}
	/** 保存—指引页中(bubble_invite_member)的布局步骤信息
	 */
	public static void setInviteMemberToLocal(boolean theOne) {
		LogUtils.d("将指引页的步骤保存到本地(邀请好友)："+theOne);
		SharedPreferences pref = getUserPref();
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("circle_intro", theOne);
		edit.commit();
	}
	
	/** 读取—是否是第一次创建圈子
	 */
	public static boolean getFirstAddCircleFromLocal() {
		// An app-wide flag, so creating a first circle under any account clears it for all
		// accounts.
		boolean theOne = getAppPref().getBoolean("first_add_circle", true);
		return theOne;
	}
	/** 保存—置为:不是第一次创建圈子
	 */
	public static void setFirstAddCircleToLocal() {
		SharedPreferences pref = getAppPref();
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("first_add_circle", false);
		edit.commit();
	}
	
	/** 读取—上次登录的账号，没有时为空字符串
	 */
	public static String getLastLoginIdFromLocal() {
		// Defaults to an empty string, not null, so callers can use the result without a null
		// check.
		return getAppPref().getString("last_user_id", "");
	}
	/** 保存—上次登录的账号
	 */
	public static void setLastLoginIdToLocal(String loginId) {
		SharedPreferences pref = getAppPref();
		SharedPreferences.Editor edit = pref.edit();
		// A null loginId is passed to putString as is, with no guard.
		edit.putString("last_user_id", loginId);
		edit.commit();
	}
	
	/** 读取—指引页中(bubble_help)的布局步骤信息
	 */
	public static boolean getHelpFromLocal() {
		// Per-user flag stored under circle_intro_help, false until set.
		boolean theOne = getUserPref().getBoolean("circle_intro_help", false);
		return theOne;
	}
	/** 保存—指引页中(bubble_help)的布局步骤信息
	 */
	public static void setHelpToLocal(boolean theOne) {
		LogUtils.d("将指引页的步骤保存到本地(求助)："+theOne);
		SharedPreferences pref = getUserPref();
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("circle_intro_help", theOne);
		edit.commit();
	}
	
	/** 读取地图标记中(bubble_add_marker)的布局步骤信息
	 */
	public static boolean getMarkerFromLocal() {
		// Per-user flag stored under circle_intro_marker, false until set.
		boolean theOne = getUserPref().getBoolean("circle_intro_marker", false);
		return theOne;
	}
	/** 保存地图标记中(bubble_add_marker)的布局步骤信息
	 */
	public static void setMarkerToLocal(boolean theOne) {
		LogUtils.d("将指引页的步骤保存到本地(地图标记)："+theOne);
		SharedPreferences pref = getUserPref();
		SharedPreferences.Editor edit = pref.edit();
		// Written to the current user's file, so another account keeps its own marker guide state.
		edit.putBoolean("circle_intro_marker", theOne);
		edit.commit();
	}
	
	
}
