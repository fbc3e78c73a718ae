/*
 * Handles an incoming-message broadcast by fetching the message from EMChatManager by its "msgid"
 * extra and posting it on the default EventBus as a NewMsg. Messages relayed by the "admin"
 * account are first rewritten so that their sender is the one in the "from" attribute.
 */
package com.lanrivan.circle.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.im.event.NewMsg;

import de.greenrobot.event.EventBus;

/**
 * 自定义消息接收器
 *
 */
public class NewMessageBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stops lower-priority receivers of this ordered broadcast from getting it.
        abortBroadcast();
        // 消息id
        String msgId = intent.getStringExtra("msgid");
        // 从sdk中获取msg实体
        EMMessage message = EMChatManager.getInstance().getMessage(msgId);
        if (message != null) {
            String imUserName = message.getStringAttribute("from", "");
            // A missing "from" attribute defaults to "", so admin messages without one keep their
            // sender.
            if ("admin".equals(message.getFrom()) && !"".equals(imUserName)) {
                message.setFrom(imUserName);
                // With no local user or third username, this returns before posting, so the
                // already rewritten message produces no event.
                if(Data.getMyInfo()==null || Data.getMyInfo().getThirdUsername()==null){
                    return;
                }
                // A relayed message whose real sender is the local user is marked as sent rather
                // than received.
                if (Data.getMyInfo().getThirdUsername().equals(imUserName)) {
                    message.direct = EMMessage.Direct.SEND;
                    EMChatManager.getInstance().getConversation(message.getTo());
                }
            }

            EventBus.getDefault().post(new NewMsg(message));
        }
    }
}
