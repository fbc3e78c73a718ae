/*
 * Static helpers for the chat screens: network and storage checks, top-activity lookup, readable
 * message times, and queries that gather EMMessages from every EMChatManager conversation.
 * getLastMessage and getMessageTo filter all messages by a type code and then sort them oldest
 * first through sortMessageByLastTime. getMessageDigest turns one message into a short preview
 * built from string resources. Several helpers call Data.getMyInfo(), and getMessageTo also calls
 * Data.getCurrentCircle(), so both must be set before those paths run.
 */
package com.lanrivan.circle.im.uitls;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.lanrivan.circle.R;
import com.lanrivan.circle.bean.User;
import com.lanrivan.circle.datacontrol.Data;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class CommonUtils {

    /**
     * 检测网络是否可用
     * 
     * @param context
     * @return
     */
    public static boolean isNetWorkConnected(Context context) {
        // A null context or no active network yields false; the result reports isAvailable, not
        // whether a connection is established.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 检测Sdcard是否存在
     * 
     * @return
     */
    public static boolean isExitsSdcard() {
        // True only for MEDIA_MOUNTED; a read-only mount or missing card gives false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else
            return false;
    }

    public static String getTopActivity(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one running task and returns its top activity's class name, or "" when
        // none comes back.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);

        if (runningTaskInfos != null && !runningTaskInfos.isEmpty())
            return (runningTaskInfos.get(0).topActivity).getClassName();
        else
            return "";
    }

    /**
     * Unboxes the Long into a Date, so a null time throws.
     */
    public static String getShowtime(Long time) {
        return getShowtime(new Date(time));
    }

    public static String getShowtime(Date time) {
        // Builds a label from the calendar-day gap between today and time. The same day gives
        // "HH:mm". One day back prefixes 昨天. Two to six days back prefix the full weekday name.
        // Anything else, future dates included, prefixes yyyy-MM-dd. Example: a time two days ago
        // at 09:05 on a Monday yields "Monday 09:05" in an English locale.
        String showhm = new SimpleDateFormat("HH:mm").format(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String showYMD = sdf.format(time);

        Date nowDate = null, showDate = null;
        try {
            String currentDate = sdf.format(new Date());
            // Formatting and re-parsing cuts both dates to local midnight, so the difference
            // counts whole calendar days.
            nowDate = sdf.parse(currentDate);
            showDate = sdf.parse(showYMD);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Rounding the day count absorbs a 23- or 25-hour day at a daylight-saving change; for
        // example, 90,000,000 ms / 86,400,000 = 1.04, which rounds to 1.
        long showLong = Math.round((nowDate.getTime() - showDate.getTime()) / (1000.0 * 60 * 60 * 24));// 定义天数差
        if (showLong != 0) {
            if (showLong == 1) {
                showhm = "昨天 " + showhm;
            } else if (2 <= showLong && showLong <= 6) {
                SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE ");
                showhm = simpleDateformat.format(showDate) + showhm;
            } else {
                showhm = showYMD + " " + showhm;
            }
        }

        return showhm;
    }

    public static void sortMessageByLastTime(List<EMMessage> messageList) {
        Collections.sort(messageList, new Comparator<EMMessage>() {
            public int compare(EMMessage msg1, EMMessage msg2) {
                // Sorts in place, oldest first. compare returns 1 when msg1 is newer, so the
                // newest message ends up last.
                return msg2.getMsgTime() == msg1.getMsgTime() ? 0 : msg2.getMsgTime() < msg1.getMsgTime() ? 1 : -1;
            }
        });

    }

    /**
     * Collects matching messages from every conversation, sorts them oldest first and returns the
     * last, newest one, or null when none match. Type 0 matches messages from name. Type 1 also
     * matches messages from the local user. Any other value matches messages addressed to name.
     */
    public static EMMessage getLastMessage(String name, int type) { // 1 单聊 2群聊
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        Enumeration<EMConversation> el = conversations.elements();
        List<EMMessage> emMessages = new ArrayList<EMMessage>();
        while (el.hasMoreElements()) {
            EMConversation conver = el.nextElement();

            // 获取此会话的所有消息
            for (EMMessage emMessage : conver.getAllMessages()) {
                if (type == 0) {
                    if (emMessage.getFrom().equals(name))
                        emMessages.add(emMessage);
                } else if (type == 1) {
                    // Data.getMyInfo() must be non-null here. The local user's messages from every
                    // conversation qualify, not only those exchanged with name.
                    if ((emMessage.getFrom().equals(name)) || (emMessage.getFrom().equals(Data.getMyInfo().getThirdUsername())))
                        emMessages.add(emMessage);
                } else {
                    if (emMessage.getTo().equals(name))
                        emMessages.add(emMessage);
                }

            }
        }
        sortMessageByLastTime(emMessages);
        return emMessages.size() == 0 ? null : emMessages.get(emMessages.size() - 1);
    }

    /**
     * Runs the same scan as getLastMessage but returns the whole sorted list, or null instead of
     * an empty list when nothing matches. Type 1 matches messages sent to name or to the local
     * user; values other than 0 and 1 match messages sent to name.
     */
    public static List<EMMessage> getMessageTo(String name, int type) { // 1 单聊 2群聊
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        Enumeration<EMConversation> el = conversations.elements();
        List<EMMessage> emMessages = new ArrayList<EMMessage>();
        while (el.hasMoreElements()) {
            EMConversation conver = el.nextElement();

            // 获取此会话的所有消息
            for (EMMessage emMessage : conver.getAllMessages()) {
                if (type == 0) {
                    if (emMessage.getFrom().equals(name))
                        emMessages.add(emMessage);
                } else if (type == 1) {
                    if (emMessage.getTo().equals(name) || (emMessage.getTo().equals(Data.getMyInfo().getThirdUsername())))
                        emMessages.add(emMessage);
                } else {
                    if (emMessage.getTo().equals(name)) {
                        // getMemberByThirdUsername must find a member for the sender, since
                        // getUser is called on its result directly. The code then calls setFrom on
                        // the message with a "nickname: " label; a sender that is neither a found
                        // friend nor the local user keeps its original value.
                        User friend = Data.getCurrentCircle().getMemberByThirdUsername(emMessage.getFrom()).getUser();
                        if (friend != null)
                            emMessage.setFrom(friend.getNickname() + ": ");
                        else if (Data.getMyInfo().getThirdUsername().equals(emMessage.getFrom())) {
                            emMessage.setFrom(Data.getMyInfo().getNickname() + ": ");
                        }
                        emMessages.add(emMessage);
                    }
                }

            }
        }
        sortMessageByLastTime(emMessages);
        return emMessages.size() == 0 ? null : emMessages;
    }

    /**
     * Resolves a string resource through the context's resources.
     */
    static String getStrng(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * 获取消息摘要
     * 
     * @param message
     * @param context
     * @return
     */
    public static String getMessageDigest(EMMessage message, Context context) {
        // Builds the preview from the message type. A received location returns early with the
        // sender formatted into location_recv, while a sent one uses location_prefix unformatted.
        // Text uses the body itself, prefixed with voice_call when is_voice_call is true. Image,
        // voice, video and file messages map to fixed strings. Any other type logs to stderr and
        // returns "".
        String digest = "";
        switch (message.getType()) {
            case LOCATION: // 位置消息
                if (message.direct == EMMessage.Direct.RECEIVE) {
                    digest = getStrng(context, R.string.location_recv);
                    digest = String.format(digest, message.getFrom());
                    return digest;
                } else {
                    digest = getStrng(context, R.string.location_prefix);
                }
                break;
            case IMAGE: // 图片消息
                digest = getStrng(context, R.string.picture);
                break;
            case VOICE:// 语音消息
                digest = getStrng(context, R.string.voice);
                break;
            case VIDEO: // 视频消息
                digest = getStrng(context, R.string.video);
                break;
            case TXT: // 文本消息
                if (!message.getBooleanAttribute("is_voice_call", false)) {
                    // The cast relies on TXT messages carrying a TextMessageBody.
                    TextMessageBody txtBody = (TextMessageBody) message.getBody();

                    digest = txtBody.getMessage();
                } else {
                    TextMessageBody txtBody = (TextMessageBody) message.getBody();
                    digest = getStrng(context, R.string.voice_call) + txtBody.getMessage();
                }
                break;
            case FILE: // 普通文件消息
                digest = getStrng(context, R.string.file);
                break;
            default:
                System.err.println("error, unknow type");
                return "";
        }

        return digest;
    }
}
