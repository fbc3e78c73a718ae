/*
 * Wraps the place endpoints of the circle REST service as static, callback-based calls: each
 * method builds a URL and, for writes, a JSON body, then hands both and the caller's Callback to
 * APIUtil. Create and update first upload the picture through QiniuAPI and send the place request
 * only from that upload's success handler, putting the returned key into the body. If the upload
 * fails, its error goes straight to the caller's callback and no place request is made. Member
 * notification options are sent as a JSON array of per-friend objects.
 */
package com.lanrivan.circle.api2;

import com.lidroid.xutils.util.LogUtils;
import com.lanrivan.circle.bean.Behavior;
import com.lanrivan.circle.bean.Place;
import com.lanrivan.circle.bean.PlaceMemberOption;
import com.lanrivan.circle.bean.User;
import com.lanrivan.circle.util.JsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaceAPI {

  /**
   * Two-step and asynchronous: the method returns before anything is sent, and the callback
   * receives either the upload's error or the result of the POST.
   */
  public static void createPlace(final Long circleId, final Double latitude, final Double longitude,
      final String address,
      final Integer radius, final String name, final Float scale_zoom, final File picture,
      final Callback<Place> callback) {
    QiniuAPI.upload(picture, new Callback<String>() {
      @Override
      public void onSuccess(String data) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("circle_id", circleId);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("address", address);
        params.put("radius", radius);
        params.put("name", name);
        params.put("scale_zoom", scale_zoom);
        // The server receives the key returned by the upload as picture, not the local file.
        params.put("picture", data);

        String url = "http://api.circle.example:9080/quanzi/v2/place";
        // Logs the exact JSON body that the next line posts, at debug level.
        LogUtils.d(JsonUtil.toJson(params));
        APIUtil.post(url, JsonUtil.toJson(params), callback);
      }

      @Override
      public void onFailure(String errorNo, String strMsg) {
        callback.onFailure(errorNo, strMsg);
      }
    });

  }

  public static void deletePlace(Long placeId, Callback<Void> callback) {
    String url = "http://api.circle.example:9080/quanzi/v2/place/" + placeId;
    APIUtil.delete(url, callback);
  }

  /**
   * Uses the same upload-then-send sequence as createPlace, but as a PUT to the place's own path.
   * circle_id is not put in the body, since the place is named by placeId in the URL.
   */
  public static void updatePlace(final Long placeId, final Double latitude,
      final Double longitude, final String address, final Integer radius,
      final String name, final Float scale_zoom, final File picture,
      final Callback<Place> callback) {
    QiniuAPI.upload(picture, new Callback<String>() {
      @Override
      public void onSuccess(String data) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("address", address);
        params.put("radius", radius);
        params.put("name", name);
        params.put("scale_zoom", scale_zoom);
        params.put("picture", data);

        String url = "http://api.circle.example:9080/quanzi/v2/place/" + placeId;
        APIUtil.put(url, JsonUtil.toJson(params), callback);
      }

      @Override
      public void onFailure(String errorNo, String strMsg) {
        callback.onFailure(errorNo, strMsg);
      }
    });
  }

  public static void getPlaces(Long circleId, Callback<List<Place>> callback) {
    String url = "http://api.circle.example:9080/quanzi/v2/place/circle/" + circleId;
    APIUtil.get(url, callback);
  }
  public static void getAllPlaces(Callback<List<Place>> callback) {
    String url = "http://api.circle.example:9080/quanzi/v2/place";
    APIUtil.get(url, callback);
  }

  public static void getUserInPlace(Long placeId, Callback<List<User>> callback) {
    String url = "http://api.circle.example:9080/quanzi/v2/place/" + placeId + "/users";
    APIUtil.get(url, callback);
  }

  /**
   * after becomes a path segment, so the URL ends in /news/place/{placeId}/latest/{after}.
   * getHistoryNews mirrors this with /history/{before}.
   */
  public static void getLatestNews(Long placeId, Long after, Callback<List<Behavior>> callback) {
    String url = "http://api.circle.example:9080/quanzi/v2/news/place/" + placeId + "/latest/" + after;
    APIUtil.get(url, callback);
  }

  public static void getHistoryNews(Long placeId, Long before, Callback<List<Behavior>> callback) {
    String url = "http://api.circle.example:9080/quanzi/v2/news/place/" + placeId + "/history/" + before;
    APIUtil.get(url, callback);
  }

  public static void getPlaceMemberOption(Long placeId, Callback<List<PlaceMemberOption>> callback){
    String url = "http://api.circle.example:9080/quanzi/v2/option/place/" + placeId;
    APIUtil.get(url,callback);
  }

  /**
   * Wraps one friend's two flags in a one-element list, so the request hits the same endpoint with
   * the same body shape as setPlaceMemberOptionByList. For example, memberId 7 with arrive true
   * and leave false sends an array holding one object with friend_id 7, notify_when_arrive true
   * and notify_when_leave false.
   */
  public static void setPlaceMemberOptionByOne(Long placeId,Long memberId,boolean notifyArrive,boolean notifyLeave,Callback<List<PlaceMemberOption>> callback){
    String url = "http://api.circle.example:9080/quanzi/v2/option/place/" + placeId;
    List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
    Map<String,Object> map = new HashMap<String,Object>();
    map.put("friend_id",memberId);
    map.put("notify_when_arrive",notifyArrive);
    map.put("notify_when_leave",notifyLeave);
    list.add(map);
    APIUtil.put(url, JsonUtil.toJson(list), callback);
  }

  /**
   * Only the map's values are sent and its Integer keys are ignored. Array order follows HashMap
   * iteration, not insertion order, and an empty map sends an empty array.
   */
  public static void setPlaceMemberOptionByList(Long placeId,HashMap<Integer,PlaceMemberOption> placeMemberOptions,Callback<List<PlaceMemberOption>> callback){
    String url = "http://api.circle.example:9080/quanzi/v2/option/place/" + placeId;
    List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
    for(Map.Entry<Integer,PlaceMemberOption> entry:placeMemberOptions.entrySet()){
      PlaceMemberOption placeMemberOption = entry.getValue();
      Map<String,Object> map = new HashMap<String,Object>();
      map.put("friend_id",placeMemberOption.getFriend_id());
      map.put("notify_when_arrive",placeMemberOption.isNotify_when_arrive());
      map.put("notify_when_leave",placeMemberOption.isNotify_when_leave());
      list.add(map);
    }
    APIUtil.put(url, JsonUtil.toJson(list), callback);
  }
}
