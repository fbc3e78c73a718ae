/*
 * Sends the app's HTTP requests through xUtils and turns each JSON reply into calls on the
 * caller's Callback. The public post, put, get and delete overloads only choose the method and
 * body form, and all of them end in the five-argument send. send checks the network, adds the
 * stored token as a header and picks a client. Replies are read as an envelope of status_code,
 * status_message and data, and data is converted according to the callback's Type.
 */
package com.lanrivan.circle.api2;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lanrivan.circle.App;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.event.DataLoadFail;
import com.lanrivan.circle.event.GoToLogin;
import com.lanrivan.circle.util.AndroidUtil;
import com.lanrivan.circle.util.IntentOperationUtil;
import com.lanrivan.circle.util.JsonUtil;
import com.lanrivan.circle.util.NumberUtil;
import com.lanrivan.circle.util.StringUtil;
import com.lanrivan.circle.util.TipUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class APIUtil {

    /**
     * A second client, used only when send is given longTimeout true; the static block below sets
     * it up once.
     */
    private static HttpUtils imageHttpUtils = new HttpUtils();

    static {
        // Expiry 0 for both default and current cache settings means no cached reply stays valid;
        // the socket timeout is 1000 * 60 * 5 = 300000 ms, five minutes, with 3 retries and 10
        // threads.
        imageHttpUtils.configDefaultHttpCacheExpiry(0);
        imageHttpUtils.configCurrentHttpCacheExpiry(0);
        imageHttpUtils.configRequestRetryCount(3);
        imageHttpUtils.configRequestThreadPoolSize(10);
        imageHttpUtils.configSoTimeout(1000 * 60 * 5);
    }

    /**
     * Null or empty text gives params with no body, and an encoding failure is printed and
     * likewise leaves the body unset; callers pass JSON text here.
     */
    public static RequestParams wrapParams(String params) {
        RequestParams requestParams = new RequestParams();
        if (StringUtil.isNotEmpty(params)) {
            try {
                String charset = "UTF-8";
                StringEntity entity = new StringEntity(params, charset);
                requestParams.setBodyEntity(entity);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return requestParams;
    }

    private static <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, final Callback<T> callback) {
        APIUtil.send(method,url,params, callback,false);
    }

    private static <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, final Callback<T> callback,boolean longTimeout) {
        // Without network a tip is shown and the method returns before any callback method runs,
        // so the caller gets neither onStart nor onFailure.
        if (!AndroidUtil.checkNetwork()) {
            TipUtil.show("当前网络不可用");
            return;
        }
        HttpUtils httpUtils = App.httpUtils;
        if (longTimeout) {
            httpUtils = imageHttpUtils;
        }
        // The no-params get and delete pass null, so a fresh object is made to carry the token
        // header; a caller's own params object is changed in place.
        if (params == null) {
            params = new RequestParams();
        }
        // Captured at send time so the 9901 branch can tell whether the login changed while the
        // request was in flight.
        final String token = Data.getToken();
        params.addHeader("token", token);
        try {
            httpUtils.send(method, url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // With a null callback the reply is ignored entirely, 9901 handling included.
                    if (callback != null) {
                        String statusCode = null;
                        try {
                            // The switch compares toString, which for a plain class reads like
                            // "class java.lang.Void"; parameterized types such as List<CheckList>
                            // never match and fall to the default branch.
                            Type type = callback.getType();
                            JsonParser jsonParser = new JsonParser();
                            JsonObject resp = jsonParser.parse(responseInfo.result).getAsJsonObject();
                            statusCode = resp.get("status_code").getAsString();
                            String statusMessage = resp.get("status_message").getAsString();
                            switch (statusCode) {
                                case "0000": {
                                    switch (type.toString()) {
                                        case "class java.lang.Void":
                                            callback.onSuccess(null);
                                            break;
                                        case "class java.lang.String":
                                            // The data object is read as a map and its first value
                                            // becomes the result, e.g. data {"nick":"a"} gives "a"
                                            // and an empty object gives null; the Integer and Long
                                            // cases apply the same rule through NumberUtil, so
                                            // {"count":5} gives 5.
                                            Map<String, Object> map = JsonUtil.fromJson(resp.get("data"), new TypeToken<Map<String, Object>>() {
                                            }.getType());
                                            if (map.size() > 0) {
                                                callback.onSuccess((T) String.valueOf(map.values().toArray()[0]));
                                            } else {
                                                callback.onSuccess(null);
                                            }
                                            break;
                                        case "class java.lang.Integer":
                                            Map<String, Object> mapInteger = JsonUtil.fromJson(resp.get("data"), new TypeToken<Map<String, Object>>() {
                                            }.getType());
                                            if (mapInteger.size() > 0) {
                                                callback.onSuccess((T) NumberUtil.toInteger(mapInteger.values().toArray()[0]));
                                            } else {
                                                callback.onSuccess(null);
                                            }
                                            break;
                                        case "class java.lang.Long":
                                            Map<String, Object> mapLong = JsonUtil.fromJson(resp.get("data"), new TypeToken<Map<String, Object>>() {
                                            }.getType());
                                            if (mapLong.size() > 0) {
                                                callback.onSuccess((T) NumberUtil.toLong(mapLong.values().toArray()[0]));
                                            } else {
                                                callback.onSuccess(null);
                                            }
                                            break;
                                        // Beans and lists are parsed from data as a whole; a parse
                                        // error is logged and reported as "9999" instead of
                                        // reaching onSuccess.
                                        default:
                                            Object t = null;
                                            try {
                                                t = JsonUtil.fromJson(resp.get("data"), type);
                                            } catch (Exception e) {
                                                LogUtils.e("解析json失败", e);
                                                callback.onFailure("9999", "解析json失败");
                                                return;
                                            }
                                            callback.onSuccess((T) t);
                                            break;
                                    }
                                }
                                break;
                                case "9901": {
                                    // Acts only when the request carried a non-empty token that is
                                    // still current, so a late reply to a request sent before a
                                    // new login does not end that login. In the foreground a
                                    // GoToLogin event is posted, otherwise logout runs from the
                                    // application context; the callback is not called.
                                    if (StringUtil.isNotEmpty(token) && token.equals(Data.getToken())) {
                                        if (App.isRunningForeground()) {
                                            EventBus.getDefault().post(new GoToLogin());
                                        } else {
                                            IntentOperationUtil.logoutToActivity(App.getApp().getApplicationContext());
                                        }
                                    }
                                    return;
                                }
                                default:
                                    // Listeners get an empty DataLoadFail event before the
                                    // callback receives the server's own code and message.
                                    EventBus.getDefault().post(new DataLoadFail(""));
                                    callback.onFailure(statusCode, statusMessage);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Only a reply without the status envelope is reported; an exception
                            // from the caller's own callback is not answered a second time.
                            if (statusCode == null) {
                                callback.onFailure("9999", "解析json失败");
                            }
                        }
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    LogUtils.e(s, e);
                    EventBus.getDefault().post(new DataLoadFail(""));
                    if (callback != null) {
                        callback.onFailure("400", "网络请求异常");
                    }
                }

                @Override
                public void onStart() {
                    if (callback != null) {
                        callback.onStart();
                    }
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    if (callback != null) {
                        callback.onLoading(total, current, isUploading);
                    }
                }

                @Override
                public void onCancelled() {
                    if (callback != null) {
                        callback.onCancelled();
                    }
                }
            });
        } catch (Exception e) {
            // An exception while handing the request to xUtils is reported the same way as a
            // transport failure.
            EventBus.getDefault().post(new DataLoadFail(""));
            if (callback != null) {
                callback.onFailure("400", "网络请求异常");
            }
        }
    }


    /**
     * RequestParams overloads send the object as given, String overloads go through wrapParams,
     * and only the overload below can select the long-timeout client.
     */
    public static <T> void post(String url, RequestParams params, Callback<T> callback) {
        send(HttpRequest.HttpMethod.POST, url, params, callback);
    }

    public static <T> void post(String url, RequestParams params, Callback<T> callback,boolean longTimeout) {
        send(HttpRequest.HttpMethod.POST, url, params, callback,longTimeout);
    }

    public static <T> void post(String url, String params, Callback<T> callback) {
        RequestParams requestParams = wrapParams(params);
        send(HttpRequest.HttpMethod.POST, url, requestParams, callback);
    }

    public static <T> void put(String url, RequestParams params, Callback<T> callback) {
        send(HttpRequest.HttpMethod.PUT, url, params, callback);
    }

    public static <T> void put(String url, String params, Callback<T> callback) {
        RequestParams requestParams = wrapParams(params);
        send(HttpRequest.HttpMethod.PUT, url, requestParams, callback);
    }

    public static <T> void get(String url, RequestParams params, Callback<T> callback) {
        send(HttpRequest.HttpMethod.GET, url, params, callback);
    }

    public static <T> void get(String url, Callback<T> callback) {
        send(HttpRequest.HttpMethod.GET, url, null, callback);
    }

    public static <T> void delete(String url, RequestParams params, Callback<T> callback) {
        send(HttpRequest.HttpMethod.DELETE, url, params, callback);
    }

    public static <T> void delete(String url, Callback<T> callback) {
        send(HttpRequest.HttpMethod.DELETE, url, null, callback);
    }
}
