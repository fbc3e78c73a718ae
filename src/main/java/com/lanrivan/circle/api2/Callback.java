/*
 * Subclassed anonymously per request; every default hook does nothing except onFailure, which logs
 * code and message.
 */
package com.lanrivan.circle.api2;

import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 接口回调，用法是匿名子类 new Callback<T>(){...}；T 决定 APIUtil 如何解析返回的 data。
 */
public class Callback<T> {

    /** 匿名子类声明的类型参数 T */
    public Type getType() {
        // Works only on a subclass that fixes T, e.g. new Callback<User>(){}; a plain Callback
        // instance has no parameterized superclass, so the cast fails.
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public void onSuccess(T data) {
    }

    public void onFailure(String code, String message) {
        LogUtils.e(code + ":" + message);
    }

    public void onStart() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public void onCancelled() {
    }
}
