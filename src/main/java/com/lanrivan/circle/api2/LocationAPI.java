/*
 * Thin wrappers for the v2 location endpoints: reporting the device's own position and fetching
 * positions for circle members, nearby users and one member's history.
 */
package com.lanrivan.circle.api2;

import com.lidroid.xutils.http.RequestParams;
import com.lanrivan.circle.bean.Location;
import com.lanrivan.circle.util.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationAPI {

	/**
	 * Fire-and-forget: the empty Callback discards the outcome.
	 */
	public static void uploadLocation(Double latitude, Double longitude, String address) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("address", address);
		String url = "http://api.service.example:9080/quanzi/v2/location";
		APIUtil.post(url, JsonUtil.toJson(params), new Callback<Void>() {
		});
	}

	public static void getCircleMemberLocation(Long circleId, Callback<List<Location>> callback) {
		String url = "http://api.service.example:9080/quanzi/v2/location/circle/" + circleId;
		APIUtil.get(url, callback);
	}

	public static void getNearbyMemberLocation(Double latitude, Double longitude, String address, Callback<List<Location>> callback) {
		String url = "http://api.service.example:9080/quanzi/v2/location/nearby";
		RequestParams params = new RequestParams();
		// Coordinates are sent as their Double string form, and a null coordinate is passed on as
		// null.
		params.addBodyParameter("latitude", latitude != null ? latitude.toString() : null);
		params.addBodyParameter("longitude", longitude != null ? longitude.toString() : null);
		params.addBodyParameter("address", address);
		APIUtil.get(url, params, callback);
	}

	/**
	 * date is inserted into the path exactly as given, so its format must match what the server
	 * expects. The three-day variant appends /3 to the same path.
	 */
	public static void getMemberLocationOneDay(Long memberId, Long circleId, String date, Callback<List<Location>> callback) {
		String url = "http://api.service.example:9080/quanzi/v2/location/circle/" + circleId + "/user/" + memberId + "/date/" + date;
		APIUtil.get(url, callback);
	}

	public static void getMemberLocationThreeDay(Long memberId, Long circleId, String date, Callback<List<Location>> callback) {
		String url = "http://api.service.example:9080/quanzi/v2/location/circle/" + circleId + "/user/" + memberId + "/date/" + date + "/3";
		APIUtil.get(url, callback);
	}
}
