/*
 * Image downloader for the xUtils bitmap loader that understands a private "myimage:" URI scheme.
 * The static builders encode a media id, and optionally a width, into such a URI. downloadToStream
 * splits that URI, asks the media API for the real image URL using the session token, and streams
 * the result through DefaultDownloader. Ordinary URIs go straight to the parent, and any failure
 * on the myimage path returns 0 instead of throwing.
 */
package com.lanrivan.circle.api2;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapGlobalConfig;
import com.lidroid.xutils.bitmap.download.DefaultDownloader;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lanrivan.circle.App;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.util.JsonUtil;
import com.lanrivan.circle.util.NumberUtil;

import java.io.OutputStream;
import java.util.Map;

public class ImageDownloader extends DefaultDownloader {
    /**
     * Mutable defaults read by the one-argument getThumbUrl and getSquareUrl, so changing them
     * affects every later call.
     */
    public  static int defaultThumbWidth = 400;
    public  static int defaultSquareWidth = 288;
    public static final int SMALLIMAGE = 200;
    public static final int LARGEIMAGE = 400;
    public static final int SMALL_SQUAREIMAGE = 144;
    public static final int LARGE_SQUAREIMAGE = 288;

    public ImageDownloader() {
        super();
    }

    /**
     * Copies the cache expiry and timeouts from the shared BitmapGlobalConfig so this downloader
     * matches the loader's settings.
     */
    public ImageDownloader(Context context) {
        setContext(context);
        BitmapGlobalConfig globalConfig = BitmapGlobalConfig.getInstance(context, null);
        setDefaultExpiry(globalConfig.getDefaultCacheExpiry());
        setDefaultConnectTimeout(globalConfig.getDefaultConnectTimeout());
        setDefaultReadTimeout(globalConfig.getDefaultReadTimeout());
    }

    public static String getPictureUrl(Long id) {
        // A null or non-positive id yields "myimage:picture:null", whose id part later fails
        // Long.valueOf in downloadToStream, so nothing is downloaded.
        return "myimage:picture:" + (id == null || id <= 0 ? null : id);
    }

    public static String getThumbUrl(Long id, int width) {
        return id == null ? "myimage:null" : "myimage:thumb:" + id + ":" + width;
    }

    public static String getThumbUrl(Long id) {
        return getThumbUrl(id, defaultThumbWidth);
    }

    public static String getSquareUrl(Long id, int width) {
        return id == null ? "myimage:null" : "myimage:square:" + id + ":" + width;
    }

    public static String getSquareUrl(Long id) {
        return getSquareUrl(id, defaultSquareWidth);
    }

    @Override
    public long downloadToStream(String sourceUri, OutputStream outputStream, BitmapUtils.BitmapLoadTask<?> task) {
        // Returning 0 signals that no bytes were written to the stream.
        if (sourceUri == null || sourceUri.equals("myimage:null")) {
            return 0;
        }
        // "myimage:" URIs are resolved to the real image URL through the media API first
        if (sourceUri.startsWith("myimage:")) {
            sourceUri = sourceUri.substring("myimage:".length());
            String url = null;
            Integer width = 0;
            try {
                // Example: "myimage:thumb:7:400" becomes "thumb:7:400", which splits into [thumb,
                // 7, 400] and gives media/7/url/w/400. A missing or non-numeric id throws and ends
                // in the catch with 0.
                String[] s = sourceUri.split(":");
                Long id = Long.valueOf(s[1]);
                if (sourceUri.startsWith("picture:")) {
                    url = "http://api.service.example:9080/quanzi/v2/media/" + id + "/url";
                } else if (sourceUri.startsWith("thumb:")) {
                    width = NumberUtil.toInteger(s[2]);
                    url = "http://api.service.example:9080/quanzi/v2/media/" + id + "/url/w/" + width;
                } else if (sourceUri.startsWith("square:")) {
                    width = NumberUtil.toInteger(s[2]);
                    url = "http://api.service.example:9080/quanzi/v2/media/" + id + "/url/w/" + width + "/square";
                }
                LogUtils.d(url);
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
                return 0;
            }

            try {
                // An unrecognised kind leaves url null, so no request is made and 0 is returned.
                if (url != null) {
                    RequestParams headers = new RequestParams();
                    headers.addHeader("token", Data.getToken());
                    // Blocks until the media API answers, because the real image URL is needed
                    // before the download can start.
                    ResponseStream responseStream = App.httpUtils.sendSync(HttpRequest.HttpMethod.GET, url, headers);
                    String data = responseStream.readString();
                    if (data != null) {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> result = JsonUtil.fromJson(data, Map.class);
                        // Only status_code "0000" counts as success; any other reply is logged and
                        // the method returns 0.
                        if ("0000".equals(result.get("status_code"))) {
                            try {
                                @SuppressWarnings("unchecked")
                                Map<String, String> dataMap = (Map<String, String>) result.get("data");
                                String imgUrl = dataMap.get("url");
                                return super.downloadToStream(imgUrl, outputStream, task);
                            } catch (Exception e) {
                                LogUtils.e("获取图片出错", e);
                            }
                        } else {
                            LogUtils.e(result.toString());
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.e("获取图片URL出错", e);
            }
            return 0;
        } else {
            return super.downloadToStream(sourceUri, outputStream, task);
        }
    }
}
