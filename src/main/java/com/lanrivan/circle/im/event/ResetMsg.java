/*
 * Wraps a User given at construction; getUser returns that same reference.
 */
package com.lanrivan.circle.im.event;

import com.lanrivan.circle.bean.User;

public class ResetMsg {
    User userInfo;

    public ResetMsg(User userInfo) {
        this.userInfo = userInfo;
    }

    public User getUser() {
        return userInfo;
    }
}
