/*
 * Calls the user endpoints of the circle service. Profile, avatar and background changes all go
 * through one private PUT whose map always holds the same six keys, with null for each field the
 * caller is not changing. Avatar and background changes that take a File first upload it through
 * QiniuAPI and send the returned key. Reads, alias edits and device status reports are single
 * requests through APIUtil.
 */
package com.lanrivan.circle.api2;

import com.lanrivan.circle.bean.User;
import com.lanrivan.circle.util.JsonUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UserAPI {


  /**
   * For example, updateUserBackground passes only the background key, so nickname, email, gender,
   * birthday and avatar are put into the map as null.
   */
  private static void updateUser(String nickname, String email, Integer gender, String birthday,
      String avatar, String background, Callback<User> callback) {

    Map<String, Object> params = new HashMap<String, Object>();
    params.put("nickname", nickname);
    params.put("email", email);
    params.put("gender", gender);
    params.put("birthday", birthday);
    params.put("avatar", avatar);
    params.put("background", background);

    String url = "http://api.circle.example:9080/quanzi/v2/user";
    APIUtil.put(url, JsonUtil.toJson(params), callback);
  }

  public static void updateUserInfo(String nickname, String email, Integer gender, String birthday,
      final Callback<User> callback) {

    updateUser(nickname, email, gender, birthday, null, null, callback);
  }

  public static void updateUserAvatar(File avatar, final Callback<User> callback) {
    QiniuAPI.upload(avatar, new Callback<String>() {
      @Override
      public void onSuccess(String data) {
        updateUser(null, null, null, null, data, null, callback);
      }
      @Override
      public void onFailure(String code, String message) {
        callback.onFailure(code, message);
      }
    });
  }
  /**
   * Takes a key that was already uploaded, so no upload happens here, and sets gender in the same
   * PUT.
   */
  public static void updateUserAvatar(String avatarKey,Integer gender, Callback<User> callback){
    updateUser(null,null,gender,null, avatarKey,null, callback);

  }

  public static void updateUserBackground(File background, final Callback<User> callback) {
    QiniuAPI.upload(background, new Callback<String>() {
      @Override
      public void onSuccess(String data) {
        updateUser(null, null, null, null, null, data, callback);
      }
      @Override
      public void onFailure(String code, String message) {
        callback.onFailure(code, message);
      }
    });
  }

  public static void getUser(Long userId, Callback<User> callback) {
    String url = "http://api.circle.example:9080/quanzi/v2/user/" + userId;
    APIUtil.get(url, callback);
  }

  public static void getMyInfo(Callback<User> callback) {
    String url = "http://api.circle.example:9080/quanzi/v2/user/info";
    APIUtil.get(url, callback);
  }

  /**
   * Uses the same user/{id} path as getUser, but as a PUT whose body holds only alias.
   */
  public static void updateFriendAlias(Long friendId, String alias, Callback<Void> callback) {
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("alias", alias);
    String url = "http://api.circle.example:9080/quanzi/v2/user/" + friendId;
    APIUtil.put(url, JsonUtil.toJson(params), callback);
  }

  /**
   * Fire-and-forget: the anonymous Callback overrides nothing, so the reply is not handled by this
   * method.
   */
  public static void uploadUserStatus(Integer battery, Integer charging, String network){
    String url = "http://api.circle.example:9080/quanzi/v2/userStatus";
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("battery", battery);
    params.put("charging", charging);
    params.put("network", network);
    APIUtil.post(url, JsonUtil.toJson(params), new Callback<Void>() {
    });
  }

}
