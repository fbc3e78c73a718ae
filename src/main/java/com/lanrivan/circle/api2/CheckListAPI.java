/*
 * Calls the schedule endpoints for a circle's check lists through APIUtil: one POST creates an
 * item, three PUTs change an item's status and three GETs fetch unhandled or finished lists.
 * Replies are converted into CheckList or List<CheckList> according to the callback's type.
 */
package com.lanrivan.circle.api2;

import android.util.Log;

import com.lanrivan.circle.bean.CheckList;
import com.lanrivan.circle.bean.CheckListFactory;
import com.lanrivan.circle.util.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckListAPI {

    public static void addCheckList(CheckListFactory checkList, Callback<CheckList> callback) {
        String url = "http://api.example:9080/quanzi/v2/schedule/";

        Map<String, Object> params = new HashMap<>();
        params.put("circle_id", checkList.getCircleId());
        params.put("content", checkList.getTitle());
        // Address, latitude and longitude are sent only when a location is set; level and a null
        // extra are always put in the map.
        if (checkList.getLocation() != null) {
            params.put("address", checkList.getLocation().getAddress());
            params.put("latitude", checkList.getLocation().getLatitude());
            params.put("longitude", checkList.getLocation().getLongitude());
        }
        params.put("level", checkList.getLevel());
        params.put("extra", null);
        APIUtil.post(url, JsonUtil.toJson(params), callback);
    }

    /**
     * completeCheckList, deleteCheckList and restoreCheckList share this URL and differ only in
     * the status value sent, 1, 2 or 0.
     */
    public static void completeCheckList(Long scheduleId, Callback<CheckList> callback) {
        String url = "http://api.example:9080/quanzi/v2/schedule/" + scheduleId;

        Map<String, Object> params = new HashMap<>();
        params.put("status", 1);
        APIUtil.put(url, JsonUtil.toJson(params), callback);
    }

    public static void deleteCheckList(Long scheduleId, Callback<CheckList> callback) {
        String url = "http://api.example:9080/quanzi/v2/schedule/" + scheduleId;

        Map<String, Object> params = new HashMap<>();
        params.put("status", 2);

        APIUtil.put(url, JsonUtil.toJson(params), callback);
    }

    public static void restoreCheckList(Long scheduleId, Callback<CheckList> callback) {
        String url = "http://api.example:9080/quanzi/v2/schedule/" + scheduleId;

        Map<String, Object> params = new HashMap<>();
        params.put("status", 0);

        APIUtil.put(url, JsonUtil.toJson(params), callback);
    }

    public static void getUncompleteCheckList(Long circleId, Callback<List<CheckList>> callback) {
        String url = "http://api.example:9080/quanzi/v2/schedule/circle/" + circleId + "/unhandled";
        APIUtil.get(url, callback);
    }

    public static void getCompleteCheckList(Long circleId, Callback<List<CheckList>> callback) {
        // Same request as getCompleteCheckListByLastId with a last id of 0.
        String url = "http://api.example:9080/quanzi/v2/schedule/circle/" + circleId + "/finished/0";
        APIUtil.get(url, callback);
    }

    /**
     * The id is appended to the path as text, so null becomes the segment "null"; the callback is
     * the second argument here.
     */
    public static void getCompleteCheckListByLastId(Long circleId, Callback<List<CheckList>> callback, Long lastCheckListId) {
        Log.d("GZB", "lastCheckListId:" + lastCheckListId);
        String url = "http://api.example:9080/quanzi/v2/schedule/circle/" + circleId + "/finished/"
                + lastCheckListId;
        APIUtil.get(url, callback);
    }

}
