/*
 * Calls the auth and account endpoints: each method builds a map of fields, serializes it with
 * JsonUtil and hands the JSON text to APIUtil, which adds the token header and passes the
 * converted reply to the callback. login, register and loginByWeixin also report the app version
 * as "android_" followed by the version name.
 */
package com.lanrivan.circle.api2;

import android.os.Handler;
import android.util.Log;

import com.lanrivan.circle.util.AndroidUtil;
import com.lanrivan.circle.util.JsonUtil;
import com.lanrivan.circle.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class AuthAPI {

    /**
     * The phone goes into the path and forRegister into the query string as "true" or "false"; no
     * body is sent, and the Void callback receives null on success.
     */
    public static void getSmsCode(String phone, boolean forRegister, Callback<Void> callback) {
        String url = "http://api.example:9080/quanzi/v2/auth/smsCode/" + phone;
        url += "?forRegister=" + forRegister;
        APIUtil.get(url, callback);
    }

    public static void checkSmsCode(String phone, String sms_code, Callback<CheckSmsResult> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("sms_code", sms_code);
        String url = "http://api.example:9080/quanzi/v2/auth/smsCode/check";
        APIUtil.post(url, JsonUtil.toJson(params), callback);
    }

    /**
     * The reply's data is parsed as a whole into AuthResult, as it is for register and
     * loginByWeixin.
     */
    public static void login(String username, String password, String device_token, Callback<AuthResult> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", username);
        params.put("password", password);
        params.put("device_token", device_token);
        params.put("version","android_"+ AndroidUtil.getVersionName());
        String url = "http://api.example:9080/quanzi/v2/auth/login";
        APIUtil.post(url, JsonUtil.toJson(params), callback);
    }

    public static void register(String phone, String valid_code, String nickname, String password, String deviceToken, Callback<AuthResult> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("valid_code", valid_code);
        params.put("nickname", nickname);
        params.put("password", password);
        params.put("device_token", deviceToken);
        params.put("version","android_"+ AndroidUtil.getVersionName());
        String url = "http://api.example:9080/quanzi/v2/auth/register";
        APIUtil.post(url, JsonUtil.toJson(params), callback);
    }
    public static void loginByWeixin(String openid, String nickname,String sex,String headImgUrl, Callback<AuthResult> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("openid", openid);
        params.put("nickname", nickname);
        params.put("sex", sex);
        params.put("headimgurl", headImgUrl);
        // Unlike login and register, this method reads the device token itself instead of taking
        // it as an argument.
        String device_token = AndroidUtil.getDeviceToken();
        params.put("device_token", device_token);
        params.put("version","android_"+ AndroidUtil.getVersionName());
        String url = "http://api.example:9080/quanzi/v3/auth/loginByWX2";
        Log.d("GZB","loginByWeixin 0000000   loginByWX2");
        APIUtil.post(url, JsonUtil.toJson(params), callback);
    }

    /**
     * Sent as DELETE with no body, so the token header added by APIUtil is the only request data.
     */
    public static void logout(Callback<Void> callback) {
        String url = "http://api.example:9080/quanzi/v2/auth/logout";
        APIUtil.delete(url, callback);
    }

    public static void updatePassword(String phone, String valid_code, String password, Callback<Void> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("valid_code", valid_code);
        params.put("password", password);
        String url = "http://api.example:9080/quanzi/v2/auth/password";
        APIUtil.put(url, JsonUtil.toJson(params), callback);
    }

    /**
     * Until a device token exists, this reschedules itself every 5000 ms with no retry limit, on a
     * Handler bound to the calling thread's Looper, so it must be called on a thread that has one;
     * the callback hears nothing while waiting.
     */
    public static void updateDeviceToken(final Callback<Void> callback) {
        String deviceToken = AndroidUtil.getDeviceToken();
        if (StringUtil.isEmpty(deviceToken)) {
            // no device token yet, retry later
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateDeviceToken(callback);
                }
            }, 5000L);
        } else {
            String url = "http://api.example:9080/quanzi/v2/auth/deviceToken/" + deviceToken;
            // Empty text makes wrapParams send no body; the device token travels in the path.
            APIUtil.put(url, "", callback);
        }
    }

    /**
     * Uses the v3 user path, unlike the v2 auth calls above.
     */
    public static void bindPhone(String phone,String valid_code,Callback<Void> callback){
        Map<String, Object> params = new HashMap<String, Object>();
        String url = "http://api.example:9080/quanzi/v3/user/bindPhone";
        params.put("phone", phone);
        params.put("valid_code", valid_code);
        Log.d("GZB","loginByWeixin  bindPhone");
        APIUtil.post(url, JsonUtil.toJson(params), callback);
    }

    public static void unBindWX(Callback<Void> callback){
        Map<String, Object> params = new HashMap<String, Object>();
        String url = "http://api.example:9080/quanzi/v3/user/unbindWX";
        APIUtil.get(url, callback);
    }


    public static void bindWX(String openid,Callback<Void> callback){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("openid", openid);
        String url = "http://api.example:9080/quanzi/v3/user/unbindWX";
        APIUtil.get(url, callback);
    }

}
