/*
 * Reads and writes the user's sharing options and the per-circle sharing and notice-receiving
 * options. Every write is a PUT of a JSON map to one of two addresses: the user option address or
 * a circle option address built from the circle id. The overloads that take Boolean flags and
 * those that take Integer values send the same keys, and only the value types in the JSON differ.
 * uploadCircleOption and uploadNoticeReceive share one circle address but send different key sets,
 * so which fields a call changes depends on the method used. Results come back as UserOption or
 * CircleOption through the caller's Callback.
 */
package com.lanrivan.circle.api2;

import com.lanrivan.circle.bean.CircleOption;
import com.lanrivan.circle.bean.UserOption;
import com.lanrivan.circle.util.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OptionAPI {
    // uploadUserOption

    public static void uploadUserOption(final Boolean shareLocation, final Boolean shareHistory, final Boolean shareTransport, final Boolean shareBattery, final Boolean shareNetwork, final Callback<UserOption> callback) {
        String url = "http://api.circleapp.example:9080/quanzi/v2/option";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("share_location", shareLocation);
        params.put("share_history", shareHistory);
        params.put("share_transport", shareTransport);
        params.put("share_battery", shareBattery);
        params.put("share_network", shareNetwork);

        APIUtil.put(url, JsonUtil.toJson(params), callback);
    }

    /**
     * Same request and keys as the Boolean overload, with Integer values put into the JSON in
     * their place.
     */
    public static void uploadUserOption(final Integer shareLocation, final Integer shareHistory, final Integer shareTransport, final Integer shareBattery, final Integer shareNetwork, final Callback<UserOption> callback) {
        String url = "http://api.circleapp.example:9080/quanzi/v2/option";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("share_location", shareLocation);
        params.put("share_history", shareHistory);
        params.put("share_transport", shareTransport);
        params.put("share_battery", shareBattery);
        params.put("share_network", shareNetwork);

        APIUtil.put(url, JsonUtil.toJson(params), callback);
    }

    // getUserOption
    public static void getUserOption(final Callback<UserOption> callback) {
        String url = "http://api.circleapp.example:9080/quanzi/v2/option";
        APIUtil.get(url, callback);
    }

    // uploadCircleOption
    public static void uploadCircleOption(final Long circleId, final Boolean shareLocation, final Boolean shareHistory, final Boolean shareTransport, final Boolean shareBattery, final Boolean shareNetwork, final Callback<CircleOption> callback) {
        String url = "http://api.circleapp.example:9080/quanzi/v2/option/circle/" + circleId;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("share_location", shareLocation);
        params.put("share_history", shareHistory);
        params.put("share_transport", shareTransport);
        params.put("share_battery", shareBattery);
        params.put("share_network", shareNetwork);

        APIUtil.put(url, JsonUtil.toJson(params), callback);
    }

    /**
     * Integer form of the circle update; besides the five share flags it also sends a separate
     * share value under its own key.
     */
    public static void uploadCircleOption(final Long circleId, final Integer shareLocation, final Integer shareHistory, final Integer shareTransport, final Integer shareBattery, final Integer shareNetwork, final Integer share, final Callback<CircleOption> callback) {
        String url = "http://api.circleapp.example:9080/quanzi/v2/option/circle/" + circleId;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("share_location", shareLocation);
        params.put("share_history", shareHistory);
        params.put("share_transport", shareTransport);
        params.put("share_battery", shareBattery);
        params.put("share_network", shareNetwork);
        params.put("share", share);

        APIUtil.put(url, JsonUtil.toJson(params), callback);
    }

    /**
     * Sends to the same circle address as uploadCircleOption but only receive keys; the parameter
     * names differ from the keys, with receiveCircle sent as receive_place_inout and receiveList
     * as receive_note.
     */
    public static void uploadNoticeReceive(final Long circleId, final Integer receive, final Integer receiveCheckin, final Integer receiveBattery, final Integer receiveCircle, final Integer receiveList, final Callback<CircleOption> callback) {
        String url = "http://api.circleapp.example:9080/quanzi/v2/option/circle/" + circleId;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("receive", receive);
        params.put("receive_check_in", receiveCheckin);
        params.put("receive_battery", receiveBattery);
        params.put("receive_place_inout", receiveCircle);
        params.put("receive_note", receiveList);

        APIUtil.put(url, JsonUtil.toJson(params), callback);
    }

    // getCircleOption
    public static void getCircleOption(final Long circle_id, final Callback<CircleOption> callback) {
        String url = "http://api.circleapp.example:9080/quanzi/v2/option/circle/" + circle_id;
        APIUtil.get(url, callback);
    }

    // getCircleOptions
    public static void getCircleOptions(final Callback<List<CircleOption>> callback) {
        // Without a circle id this returns the options for a list of circles as
        // List<CircleOption>.
        String url = "http://api.circleapp.example:9080/quanzi/v2/option/circle";
        APIUtil.get(url, callback);
    }

}
