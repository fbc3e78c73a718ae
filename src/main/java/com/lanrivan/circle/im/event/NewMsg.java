/*
 * Pairs an EMMessage with a system flag. The one-argument constructor sets the flag to false, so
 * only the two-argument form can mark a message as system; NewMessageBroadcastReceiver uses the
 * one-argument form.
 */
package com.lanrivan.circle.im.event;

import com.easemob.chat.EMMessage;

public class NewMsg {
    EMMessage message;
    boolean isSystem;

    public NewMsg(EMMessage message) {
        this.message = message;
        this.isSystem = false;
    }

    public NewMsg(EMMessage message, boolean isSystem) {
        this.message = message;
        this.isSystem = isSystem;
    }

    public EMMessage getMessage() {
        return message;
    }

    public boolean isSystem() {
        return isSystem;
    }
}
