/*
 * Wraps the server's notification calls: reading unread and past notifications, notification
 * groups, invite counts and recent invites, marking items read, and sending a notice to a friend.
 * Each method builds its address and passes it with the caller's Callback to APIUtil. The list
 * calls come in pairs, one without a cursor and one with it. In getNotice2, getNotice3 and
 * getNoticeDetail the cursor is an optional query parameter, while getUnread and getHistory append
 * it to the path. loadUnreadCount has no caller callback and stores its result in UnreadCount.
 */
package com.lanrivan.circle.api2;

import com.lidroid.xutils.http.RequestParams;
import com.lanrivan.circle.bean.Notification;
import com.lanrivan.circle.bean.NotificationGroup;
import com.lanrivan.circle.bean.RecentlyNotification;
import com.lanrivan.circle.datacontrol.UnreadCount;
import com.lanrivan.circle.util.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationAPI {
    // getUnread
    public static void getUnread(final Callback<List<Notification>> callback) {
        String url = "http://api.circleapp.example:9080/quanzi/v2/notification/unread";
        APIUtil.get(url, callback);
    }

    // getUnread
    public static void getUnread(final Long after, final Callback<List<Notification>> callback) {
        String url = "http://api.circleapp.example:9080/quanzi/v2/notification/unread/" + after;
        APIUtil.get(url, callback);
    }

    // getHistory
    public static void getHistory(final Callback<List<Notification>> callback) {
        String url = "http://api.circleapp.example:9080/quanzi/v2/notification/history";
        APIUtil.get(url, callback);
    }

    // getHistory
    public static void getHistory(final Long before, final Callback<List<Notification>> callback) {
        String url = "http://api.circleapp.example:9080/quanzi/v2/notification/history/" + before;
        APIUtil.get(url, callback);
    }

    // getNotice
    public static void getNotice(final Callback<List<NotificationGroup>> callback) {
        String url = "http://api.circleapp.example:9080/quanzi/v2/notification/groups";
        APIUtil.get(url, callback);
    }

    public static void getNotice2(final Long before, final Callback<List<NotificationGroup>> callback) {
        String url = "http://api.circleapp.example:9080/quanzi/v2/notification/groups2";
        RequestParams params = new RequestParams();
        // The before parameter is added only when non-null, so a null cursor sends the request
        // with no query string at all.
        if (before != null) {
            params.addQueryStringParameter("before", before.toString());
        }
        APIUtil.get(url, params, callback);
    }

    public static void getNotice3(final Long before, final Callback<List<Notification>> callback) {
        String url = "http://api.circleapp.example:9080/quanzi/v2/notification/query";
        RequestParams params = new RequestParams();
        if (before != null) {
            params.addQueryStringParameter("before", before.toString());
        }
        APIUtil.get(url, params, callback);
    }

    // setReadNotice
    public static void setReadNotice(long notificationId, final Callback<Void> callback) {
        String url = "http://api.circleapp.example:9080/quanzi/v2/notification/" + notificationId;
        // Marks one notification read by PUT with an empty body; the id is a primitive long, so it
        // cannot be null.
        APIUtil.put(url, "", callback);
    }

    // loadUnreadCount
    public static void loadUnreadCount() {
        String url = "http://api.circleapp.example:9080/quanzi/v2/notification/unread/count";
        APIUtil.get(url, new Callback<Map<String, Integer>>() {
            @Override
            public void onSuccess(Map<String, Integer> data) {
                // The count value is unboxed from the response map into an int before it is stored
                // in UnreadCount.
                int count = data.get("count");
                UnreadCount.setNoticeCount(count);
            };
        });
    }

    // getInviteCount
    public static void getInviteCount(final Callback<Integer> callback) {
        String url = "http://api.circleapp.example:9080/quanzi/v2/notification/invite/count";
        APIUtil.get(url, callback);
    }

    // getInviteRecently
    public static void getInviteRecently(final Long circleId, final Callback<List<RecentlyNotification>> callback) {
        String url = "http://api.circleapp.example:9080/quanzi/v2/notification/invite/" + circleId + "/mine";
        APIUtil.get(url, callback);
    }

    public static void sendToFriend(Long friendId, String ticker, String title, String text, Callback<Void> callback) {
        String url = "http://api.circleapp.example:9080/quanzi/v2/notification/send/" + friendId;

        Map<String, Object> map = new HashMap<String, Object>();
        // The three text fields are sent as a JSON body to the friend given in the path; the
        // response is discarded through Callback<Void>.
        map.put("ticker", ticker);
        map.put("title", title);
        map.put("text", text);

        APIUtil.post(url, JsonUtil.toJson(map), callback);
    }

    public static void getNoticeDetail(final Long circle_id, final Long before, final Callback<List<Notification>> callback) {
        String url = "http://api.circleapp.example:9080/quanzi/v2/notification/query/";
        RequestParams params = new RequestParams();
        // circle_id is required: toString is called on it directly, while before is optional and
        // added only when non-null.
        params.addQueryStringParameter("circle_id", circle_id.toString());
        if (before != null) {
            params.addQueryStringParameter("before", before.toString());
        }
        APIUtil.get(url, params, callback);
    }

}
