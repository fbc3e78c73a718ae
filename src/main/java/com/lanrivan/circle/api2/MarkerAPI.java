/*
 * Wrappers for the marker endpoints (create, fetch, delete, nearby and time-bounded queries,
 * count), each scoped by circle, plus the v3 random-box and open-box calls. create sends a JSON
 * body, while the query methods put their arguments in the query string through RequestParams.
 */
package com.lanrivan.circle.api2;

import com.lidroid.xutils.http.RequestParams;
import com.lanrivan.circle.bean.Box;
import com.lanrivan.circle.bean.Marker;
import com.lanrivan.circle.util.JsonUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarkerAPI {

    /**
     * circleId and the primitive coordinates are always present in the body, whereas the boxed
     * length and the strings may be null.
     */
    public static void create(String type, long circleId, String voice, Integer length, String text,
            String address, double longitude, double latitude, Callback<Marker> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        params.put("circle_id", circleId);
        params.put("voice", voice);
        params.put("length", length);
        params.put("text", text);
        params.put("address", address);
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        String url = "http://api.service.example:9080/quanzi/v2/markers";
        APIUtil.post(url, JsonUtil.toJson(params), callback);
    }

    public static void delete(long id, Callback<Void> callback) {
        String url = "http://api.service.example:9080/quanzi/v2/markers/" + id;
        APIUtil.delete(url, callback);
    }

    public static void get(long id, Callback<Marker> callback) {
        String url = "http://api.service.example:9080/quanzi/v2/markers/" + id;
        APIUtil.get(url, callback);
    }

    public static void queryNearby(long circleId, double longitude, double latitude,
            Callback<List<Marker>> callback) {
        String url = "http://api.service.example:9080/quanzi/v2/markers/nearby";
        RequestParams params = new RequestParams();
        // String.valueOf gives Java's default text form, so a latitude of 31.2 is sent as "31.2".
        params.addQueryStringParameter("circle_id", String.valueOf(circleId));
        params.addQueryStringParameter("longitude", String.valueOf(longitude));
        params.addQueryStringParameter("latitude", String.valueOf(latitude));
        APIUtil.get(url, params, callback);
    }

    /**
     * before is sent as epoch milliseconds from Date.getTime, so a Date at 1000 ms sends
     * before=1000. A null Date omits the parameter, leaving only circle_id.
     */
    public static void query(long circleId, Date before, Callback<List<Marker>> callback) {
        String url = "http://api.service.example:9080/quanzi/v2/markers/query";
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("circle_id", String.valueOf(circleId));
        if (before != null) {
            params.addQueryStringParameter("before", String.valueOf(before.getTime()));
        }
        APIUtil.get(url, params, callback);
    }

    public static void count(long circleId, Callback<Long> callback) {
        String url = "http://api.service.example:9080/quanzi/v2/markers/count";
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("circle_id", String.valueOf(circleId));
        APIUtil.get(url, params, callback);
    }

    public static void queryBox(Callback<Box> callback) {
        String url = "http://api.service.example:9080/quanzi/v3/box/random";
        // Passes null in place of RequestParams, so no query arguments are built.
        APIUtil.get(url, null, callback);
    }

    /**
     * A null boxid becomes the text "null" through String.valueOf.
     */
    public static void openBox(Long boxid, Callback<Object> callback) {
        String url = "http://api.service.example:9080/quanzi/v3/box/open";
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("box_id", String.valueOf(boxid));
        APIUtil.get(url, params, callback);
    }

}
