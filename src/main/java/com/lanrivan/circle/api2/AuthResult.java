/*
 * Pairs the token with the User it belongs to; the class exposes getters only.
 */
package com.lanrivan.circle.api2;

import com.lanrivan.circle.bean.User;

import java.io.Serializable;

/**
 * 登录、注册的结果：身份令牌和用户。
 */
public class AuthResult implements Serializable {

    private String token;
    private User user;

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }
}
