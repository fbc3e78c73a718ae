/*
 * Wraps one EMMessage given at construction and hands it back unchanged through the getter.
 */
package com.lanrivan.circle.im.event;

import com.easemob.chat.EMMessage;

public class NewAck {
    EMMessage message;

    public NewAck(EMMessage message) {
        this.message = message;
    }

    public EMMessage getMessage() {
        return message;
    }
}
