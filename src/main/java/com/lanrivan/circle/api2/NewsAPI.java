/*
 * Builds and sends the HTTP requests for news posts and their comments, likes, pictures and unread
 * state, with one static method per server call. Most methods only build an address from their ids
 * and hand it, with the caller's Callback, to APIUtil, which delivers the typed result. Creating a
 * post with a picture takes two steps: the file is uploaded through QiniuAPI first, and the
 * returned key goes into the post body. The unread-count loaders keep no caller callback and
 * instead write their parsed results into the shared UnreadCount store.
 */
package com.lanrivan.circle.api2;

import android.support.v4.util.LongSparseArray;

import com.lanrivan.circle.bean.Attitude;
import com.lanrivan.circle.bean.Behavior;
import com.lanrivan.circle.bean.Comment;
import com.lanrivan.circle.bean.CommentReply;
import com.lanrivan.circle.bean.LastCommentUnread;
import com.lanrivan.circle.bean.News;
import com.lanrivan.circle.bean.NewsCommentUnread;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.datacontrol.UnreadCount;
import com.lanrivan.circle.util.JsonUtil;
import com.lanrivan.circle.util.NumberUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsAPI {
    // createNews
    public static void createNews(final List<Long> circleIdList, final Integer type, final Integer subtype, final String content, File picture, final Callback<Behavior> callback) {
        // With no picture, the post is created right away with an empty picture list, so the body
        // always has a list and no upload is attempted.
        if (picture == null) {
            createNews(circleIdList, type, subtype, content, new ArrayList<String>(), callback);
        } else {
            // The post request is only sent from inside the upload success callback, so nothing is
            // created until the picture has a storage key.
            QiniuAPI.upload(picture, new Callback<String>() {

                @Override
                public void onSuccess(String key) {
                    List<String> pictures = new ArrayList<String>();
                    pictures.add(key);
                    createNews(circleIdList, type, subtype, content, pictures, callback);
                }

                @Override
                public void onFailure(String code, String message) {
                    // An upload failure goes straight to the caller with its code and message, and
                    // no news request is sent.
                    callback.onFailure(code, message);
                }

            });
        }
    }

    /**
     * Common path for both cases above: takes ready picture keys and adds the sender's current
     * location and weather from the shared Data state at the moment of the call.
     */
    private static void createNews(final List<Long> circleIdList, final Integer type, final Integer subtype, final String content, final List<String> pictures, final Callback<Behavior> callback) {
        String url = "http://api.circleapp.example:9080/quanzi/v2/news";

        Double latitude = null;
        Double longitude = null;
        String address = null;
        String weather = null;
        String device = null;
        // Each of the three location fields stays null when Data has no location, and each null is
        // still put into the map under its key.
        if (Data.getMyLocation() != null) {
            // location
            latitude = Data.getMyLocation().getLatitude();
            longitude = Data.getMyLocation().getLongitude();
            address = Data.getMyLocation().getAddress();
        }
        // weather
        if (Data.getMyStatus() != null && Data.getMyStatus().getWeather() != null) {
            weather = Data.getMyStatus().getWeather();
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("circles", circleIdList);
        params.put("type", type);
        params.put("subtype", subtype);
        params.put("content", content);
        params.put("pictures", pictures);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("address", address);
        params.put("weather", weather);
        params.put("device", device);

        // Body is the JSON of this map; the Behavior result is parsed by APIUtil and handed to the
        // caller's callback.
        APIUtil.post(url, JsonUtil.toJson(params), callback);
    }

    // deleteNews
    public static void deleteNews(final Long newsId, final Callback<Void> callback) {
        String url = "http://api.circleapp.example:9080/quanzi/v2/news/" + newsId;
        APIUtil.delete(url, callback);
    }

    // getOneNews
    public static void getOneNews(final Long newsId, final Callback<News> callback) {
        // getOneNews and getNews request the same path and differ only in the type the response is
        // decoded into, News here and Behavior below.
        String url = "http://api.circleapp.example:9080/quanzi/v2/news/" + newsId;
        APIUtil.get(url, callback);
    }

    // getNews 获取新闻详情
    public static void getNews(final Long newsId, final Callback<Behavior> callback) {
        String url = "http://api.circleapp.example:9080/quanzi/v2/news/" + newsId;
        APIUtil.get(url, callback);
    }

    // setNewsLike
    public static void setNewsLike(final Long newsId, final Integer attitude, final Callback<Void> callback) {
        // setNewsLike and createNewsAttitude post the same body to the same path; this one
        // discards the response through Callback<Void>.
        String url = "http://api.circleapp.example:9080/quanzi/v2/news/like";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("news_id", newsId);
        params.put("attitude", attitude);

        APIUtil.post(url, JsonUtil.toJson(params), callback);
    }

    // allLatestNews
    public static void allLatestNews(final Long after, final Callback<List<Behavior>> callback) {
        // The cursor is appended as text, so a null Long would become the literal word null in the
        // path.
        String url = "http://api.circleapp.example:9080/quanzi/v2/news/latest/" + after;
        APIUtil.get(url, callback);
    }

    // allHistoryNews
    public static void allHistoryNews(final Long before, final Callback<List<News>> callback) {
        String url = "http://api.circleapp.example:9080/quanzi/v2/news/history/" + before;
        APIUtil.get(url, callback);
    }

    // circleNews
    public static void circleNews(final Long circleId, final Long before, final Callback<List<News>> callback) {
        // The circle id and the history cursor both go into the path, circle id first.
        String url = "http://api.circleapp.example:9080/quanzi/v2/news/circle/" + circleId + "/history/" + before;
        APIUtil.get(url, callback);
    }

    // userLatestNews
    public static void userLatestNews(final Long userId, final Long after, final Callback<List<Behavior>> callback) {
        String url = "http://api.circleapp.example:9080/quanzi/v2/news/user/" + userId + "/latest/" + after;
        APIUtil.get(url, callback);
    }

    // userHistoryNews
    public static void userHistoryNews(final Long userId, final Long before, final Callback<List<Behavior>> callback) {
        String url = "http://api.circleapp.example:9080/quanzi/v2/news/user/" + userId + "/history/" + before;
        APIUtil.get(url, callback);
    }

    // getNewsComment
    public static void getNewsComment(final Long newsId, final Callback<List<Comment>> callback) {
        String url = "http://api.circleapp.example:9080/quanzi/v2/comment/news/" + newsId;
        APIUtil.get(url, callback);
    }

    // getNewsAttitude
    public static void getNewsAttitude(final Long newsId, final Callback<List<Attitude>> callback) {
        String url = "http://api.circleapp.example:9080/quanzi/v2/attitude/news/" + newsId;
        APIUtil.get(url, callback);
    }

    // createNewsComment
    public static void createNewsComment(final Long newsId, final Long targetUserId, final String content, final Callback<Comment> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("news_id", newsId);
        params.put("targetUserId", targetUserId);
        params.put("content", content);

        String url = "http://api.circleapp.example:9080/quanzi/v2/news/comment";
        APIUtil.post(url, JsonUtil.toJson(params), callback);
    }

    // createNewsAttitude
    public static void createNewsAttitude(final Long newsId, final Integer attitude, final Callback<Attitude> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("news_id", newsId);
        params.put("attitude", attitude);

        String url = "http://api.circleapp.example:9080/quanzi/v2/news/like";
        APIUtil.post(url, JsonUtil.toJson(params), callback);
    }

    // getPictureUrl
    public static void getPictureUrl(final Long pictureId, final int width, final boolean isSquare, final Callback<String> callback) {
        // Width is always part of the path; the square segment is appended only when isSquare is
        // true.
        String url = "http://api.circleapp.example:9080/quanzi/v2/media/" + pictureId + "/url/w/" + width;
        if (isSquare) {
            url += "/square";
        }
        APIUtil.get(url, callback);
    }

    // getUnreadComments
    public static void getUnreadComments(final Long circleId, final Callback<List<CommentReply>> callback) {
        String url = "http://api.circleapp.example:9080/quanzi/v2/comment/unread/circle/" + circleId;
        APIUtil.get(url, callback);
    }

    // setNewsRead
    public static void setNewsRead(final Long newsId, final Callback<Void> callback) {
        String url = "http://api.circleapp.example:9080/quanzi/v2/news/" + newsId + "/read";
        // Marks the post read with a PUT whose body is an empty string; the result is discarded
        // through Callback<Void>.
        APIUtil.put(url, "", callback);
    }

    /**
     * 获取我所有圈的未读动态数量
     */
    public static void loadUnreadNewsCount() {
        String url = "http://api.circleapp.example:9080/quanzi/v2/news/unread/count";
        // The response is a list of maps, one per circle, each holding a circle id and a count.
        APIUtil.get(url, new Callback<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> list) {
                LongSparseArray<Integer> array = new LongSparseArray<Integer>();
                for (Map<String, Object> item : list) {
                    // LongSparseArray.put replaces earlier entries, so if a circle id repeats, the
                    // last count in the list wins.
                    array.put(NumberUtil.toLong(item.get("circle_id")), NumberUtil.toInteger(item.get("count")));
                }
                // The whole array replaces the news counts in UnreadCount in one call, after every
                // row has been read.
                UnreadCount.setNewsCount(array);
            }

        });
    }

    /**
     * 获取所有圈子的评论请求
     */
    public static void loadUnreadCommentCount() {
        String url = "http://api.circleapp.example:9080/quanzi/v2/comment/unread/count";
        APIUtil.get(url, new Callback<List<Map<String, Object>>>() {

            @Override
            public void onSuccess(List<Map<String, Object>> data) {
                LongSparseArray<Integer> d = new LongSparseArray<Integer>();
                for (Map<String, ?> item : data) {
                    Long circle_id = NumberUtil.toLong(item.get("circle_id"));
                    Integer count = NumberUtil.toInteger(item.get("count"));
                    // The latest unread comment is optional per row; rows without one update only
                    // the count.
                    Object commentObj = item.get("comment");
                    d.put(circle_id, count);
                    if (commentObj != null) {
                        // The comment arrives as a generic map, so it is turned back into JSON and
                        // parsed again to get a typed Comment.
                        Comment comment = JsonUtil.fromJson(JsonUtil.toJson(commentObj), Comment.class);
                        // Each latest comment is stored per circle during the loop, before the
                        // count array is set below.
                        UnreadCount.setLatestUnreadComment(circle_id, comment);
                    }
                }
                UnreadCount.setCommentCount(d);
            }

        });
    }

    /**
     * 设置某个圈的评论已读
     */
    public static void setCommentRead(final Long circleId) {
        String url = "http://api.circleapp.example:9080/quanzi/v2/comment/unread/circle/" + circleId;
        APIUtil.delete(url, new Callback<Void>() {

            @Override
            public void onSuccess(Void arg0) {
                // After the server clears a circle's unread comments, all comment counts are
                // reloaded so UnreadCount matches the server.
                NewsAPI.loadUnreadCommentCount();
            }

            @Override
            public void onFailure(String code, String message) {
                // 失败
            }

        });
    }

    /**
     * 获取用户某个圈子的未读评论数（V2）
     */
    public static void getLastUnreadComments(final Long circleId, final Callback<LastCommentUnread> callback) {
        // Unlike most calls here, the circle id is sent as a query parameter, not as a path
        // segment.
        String url = "http://api.circleapp.example:9080/quanzi/v2/news/comment/unread/count?circleId=" + circleId;
        APIUtil.get(url, callback);
    }

    /**
     * 获取用户某个圈子的新评论列表（V2）
     */
    public static void getUnreadCommentsList(final Long circleId, final Callback<List<NewsCommentUnread>> callback) {
        String url = "http://api.circleapp.example:9080/quanzi/v2/news/comment/unread/list?circleId=" + circleId;
        APIUtil.get(url, callback);
    }
}
