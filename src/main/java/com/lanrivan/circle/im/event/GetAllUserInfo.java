/*
 * Empty type with no fields; an instance carries meaning only through its class.
 */
package com.lanrivan.circle.im.event;

public class GetAllUserInfo {
    public GetAllUserInfo() {

    }
}
