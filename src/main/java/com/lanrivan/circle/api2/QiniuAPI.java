/*
 * Uploads a file to Qiniu cloud storage in two requests. It first fetches an upload token from the
 * circle service through APIUtil. Then, inside that success handler, it posts a multipart form
 * with the token, an optional key and the file via the shared App.httpUtils client. On success the
 * caller gets the storage key parsed from Qiniu's JSON reply, and each stage's failure is reported
 * to the same caller callback.
 */
package com.lanrivan.circle.api2;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lanrivan.circle.App;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.util.JsonUtil;
import com.lanrivan.circle.util.StringUtil;

import java.io.File;
import java.util.Map;

public class QiniuAPI {

  /**
   * Passes a null key, so no key field is sent and the key handed back is whatever the upload
   * reply reports.
   */
  public static void upload(File file, final Callback<String> callback) {
    upload(null, file, callback);
  }

  public static void upload(final String key, final File file, final Callback<String> callback) {
    String url = "http://api.circle.example:9080/quanzi/v2/media/uploadToken";
    APIUtil.get(url, new Callback<String>() {

      @Override
      public void onSuccess(String data) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", data);
        if (StringUtil.isNotEmpty(key)) {
          params.addBodyParameter("key", key);
        }
        params.addBodyParameter("file", file);
        // The app's session token travels as a header, separate from the upload token sent in the
        // form body.
        params.addHeader("token", Data.getToken());
        App.httpUtils
        .send(HttpRequest.HttpMethod.POST, "http://upload.qiniu.com/", params,
            new RequestCallBack<String>() {

              @Override
              public void onSuccess(ResponseInfo<String> responseInfo) {
                // The reply is parsed as a generic map, and only its key entry is passed on as the
                // result.
                Map<String, Object> data = JsonUtil.fromJson(responseInfo.result, Map.class);
                callback.onSuccess((String) data.get("key"));
              }

              @Override
              public void onFailure(HttpException error, String msg) {
                // Every upload error is reduced to code 9999 and a fixed message; the
                // HttpException and msg are not passed on.
                callback.onFailure("9999", "上传失败");
              }
            });
      }

      @Override
      public void onFailure(String errorNo, String strMsg) {
        // A failure while fetching the token keeps the server's own code and message, so callers
        // can tell it apart from the 9999 upload failures.
        callback.onFailure(errorNo, strMsg);
      }
    });

  }


}
