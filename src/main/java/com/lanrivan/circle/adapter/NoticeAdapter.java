/*
 * Builds the rows of the notification list, picking one of several row layouts from each
 * notification's numeric type code and wiring that row's buttons to server calls. getView first
 * calls createViewByMessage, which inflates the layout and writes the layout kind into the shared
 * field type. getView then reads that field to find the row's views and fills them from the same
 * notification. Buttons on unread rows mark the notification read, or answer a circle invite,
 * through NotificationAPI and CircleAPI callbacks. Those callbacks update the shared list in place
 * and redraw, or ask the hosting ShowNoticeActivity to reload.
 */
package com.lanrivan.circle.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.lidroid.xutils.util.LogUtils;
import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.activity.ShowNoticeActivity;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.CircleAPI;
import com.lanrivan.circle.api2.ImageDownloader;
import com.lanrivan.circle.api2.LocationAPI;
import com.lanrivan.circle.api2.NotificationAPI;
import com.lanrivan.circle.bean.Circle;
import com.lanrivan.circle.bean.Notification;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.event.CircleChanged;
import com.lanrivan.circle.event.CircleCreateSucessed;
import com.lanrivan.circle.util.DateUtil;
import com.lanrivan.circle.util.DeviceUtil;
import com.lanrivan.circle.util.IntentOperationUtil;
import com.lanrivan.circle.util.LogUtil;
import com.lanrivan.circle.util.NumberUtil;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.util.UserOperationUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {
    private Dialog dialog;
    /**
     * Held by reference, not copied, so status changes made in click callbacks are seen by the
     * caller's list too.
     */
    private List<Notification> list = null;
    /**
     * Layout kinds that createViewByMessage stores in type and getView switches on; ITEM_DEFUALT
     * marks a notification type with no layout.
     */
    private final int ITEM_DEFUALT = 0XFF;
    private final int ITEM_ACTION = 2;
    private final int ITEM_INVITE = 1;
    private final int ITEM_CIRCLE = 0;
    private final int ITEM_HELP =3;
    private final int ITEM_CHECKIN = 4;
    private final int ITEM_BATTERY_LOW = 5;
    private final int ITEM_NOTICE_SYSTEM = 9;
    /**
     * Values of Notification status: 0 means unread and keeps the action buttons visible, any
     * other value hides them.
     */
    private final int NOTICE_READED = 1;
    private final int NOTICE_UNREAD = 0;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Shared between the two steps of getView: createViewByMessage writes it and the binding
     * switch reads it right after, so the two calls must stay in that order.
     */
    private int type = 0;
    /**
     * Row heights in dp, converted to pixels with DeviceUtil.dip2px when the row is inflated.
     */
    private final float ITEM_ACTION_HEIGHT = 190;
    private final float ITEM_INVITE_HEIGHT = 235;
    private final float ITEM_CIRCLE_HEIGHT = 250;
    private final int CIRCLE_CONTENT_NUM = 5;
    /**
     * Pixel height taken as one twenty-fifth of the screen height, for example 1920 / 25 = 76 px
     * with integer division.
     */
    private final int CIRCLE_CONTENT_ITEM_HEIGHT = (DeviceUtil.getPhoneHeightPx()) / 25;
    public final String USER_CIRCLE = "circle";
    public final String GROUP_TYPE＿USER = "user";
    public final String HELP = "help";
    public final String BATTERY_LOW = "battery_low";
    public final String NOTICE_SYSTEM = "notice_system";
    /**
     * Notification type codes compared against Notification.getType() in getView and
     * createViewByMessage.
     */
    public final int USER_TYPE_INVITE = 1001;
    public final int USER_CHECKIN = 8001;
    public final int USER_HELP = 8002;
    public final int USER_BATTERY_LOW = 8003;
    public final int USER_NOTICE_SYSTEM = 99000;
    public final int USER_TYPE_KICK = 1004;
    public final int USER_TYPE_DISMISS = 1005;
    public final int CIRCLE_TYPE＿CREATE = 5001;
    public final int CIRCLE_TYPE_JOIN = 5002;
    public final int CIRCLE_TYPE_EXIT = 5003;
    public final int CIRCLE_TYPE_KICK = 5004;

    /**
     * The third argument is not stored; click handlers instead cast context to ShowNoticeActivity,
     * so context must be that activity.
     */
    public NoticeAdapter(Context context, List<Notification> list
            , ShowNoticeActivity sn) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Row count follows the list directly, so the list must not be null.
        return list.size();
    }

    @Override
    public Notification getItem(int position) {
        // Logs the count and position on every lookup, which getView does twice per row.
        LogUtils.d("notice count: " + getCount());
        LogUtils.d("notice position: " + position);

        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    /**
     * Inflates a new row on every call and ignores the recycled view, so each Holder is built
     * fresh and is never stored as a view tag.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final Holder holder;
        // createViewByMessage 同时设置 type，用于下面选择要绑定的控件
        Notification notification = getItem(position);
        // Side effect: sets the field type for the switch below.
        view = createViewByMessage(notification);
        holder = new Holder();
        holder.type = type;
            // Looks up only the views that exist in the chosen layout; fields for other layouts
            // stay null in this Holder.
            switch (type) {
                case ITEM_CIRCLE:
                    holder.tvCircleName = (TextView) view.findViewById(R.id.tv_circle_name);
                    holder.imgCircle = (ImageView) view.findViewById(R.id.img_cirlce_type);
                    holder.imgAvatar = (ImageView) view.findViewById(R.id.img_user);
                    holder.btnEnter = view.findViewById(R.id.btn_entry);
                    holder.lvCircle = (ListView) view.findViewById(R.id.list);
                    holder.layout_circle_head = view.findViewById(R.id.layout_circle_head);
                    break;
                case ITEM_INVITE:
                    holder.imgAvatar = (ImageView) view.findViewById(R.id.img_user);
                    holder.btnOk = view.findViewById(R.id.btn_ok);
                    holder.btnCancel = view.findViewById(R.id.btn_cancel);
                    holder.tvInfo = (TextView) view.findViewById(R.id.tv_invite_info);
                    holder.tvCreateTime =  (TextView)view.findViewById(R.id.tv_invite_date);
                    break;
                case ITEM_ACTION:
                    holder.btnSure = view.findViewById(R.id.btn_ok);
                    holder.tvInfo = (TextView) view.findViewById(R.id.tv_invite_info);
                    holder.tvCreateTime =  (TextView)view.findViewById(R.id.tv_invite_date);
                    break;
                // Help, check-in and low-battery notices share one layout and so bind the same
                // views.
                case ITEM_HELP:
                case ITEM_CHECKIN:
                case ITEM_BATTERY_LOW:
                    holder.tvInfo = (TextView)view.findViewById(R.id.tv_info);
                    holder.tvDiscribe = (TextView)view.findViewById(R.id.tv_discribe);
                    holder.tvName = (TextView)view.findViewById(R.id.tv_name);
                    holder.imgAvatar = (ImageView)view.findViewById(R.id.img_user);
                    holder.imgType = (ImageView)view.findViewById(R.id.img_type);
                    // The whole row is kept as the click target that opens the sender's home page.
                    holder.layout_item = view;
                   break;
                case ITEM_NOTICE_SYSTEM:
                    holder.btnFeedBack = view.findViewById(R.id.btn_feedback);
                    holder.btnOk = view.findViewById(R.id.btn_ok);
                    holder.tvInfo = (TextView) view.findViewById(R.id.tv_info);
                    holder.tvCreateTime = (TextView)view.findViewById(R.id.tv_date);
                    break;
                default:
                    break;
            }
         final Notification currentNoticeGroup = getItem(position);
        // Kick and dismiss notices use the action layout, which has only the info text, date and
        // one confirm button.
        if (currentNoticeGroup.getType() == USER_TYPE_KICK || currentNoticeGroup.getType() == USER_TYPE_DISMISS) {
            holder.tvInfo.setText(currentNoticeGroup.getContent());
            holder.tvCreateTime.setText(DateUtil.getStandardDate(currentNoticeGroup
                    .getTime().getTime()));
            // Any non-zero status counts as read, so the confirm button is removed instead of
            // wired.
            if (!currentNoticeGroup.getStatus().equals(0)) {
                holder.btnSure.setVisibility(View.GONE);
            } else {
                // The position is put in the tag and read back on click, so the handler looks the
                // item up in the list at click time.
                holder.btnSure.setTag(position);
                holder.btnSure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int clickedPosition = (int) v.getTag();
                        final Notification notice = list.get(clickedPosition);
                        // Marks the notice read on the server first; local state changes only if
                        // that call succeeds.
                        NotificationAPI.setReadNotice(notice.getId(),
                                new Callback<Void>() {
                                    @Override
                                    public void onSuccess(Void data) {
                                        //若设置读取状态成功则设置本地数据为已读
                                        list.get(clickedPosition).setStatus(NOTICE_READED);
                                        // Redraws so this row is rebuilt with its read status and
                                        // the confirm button disappears.
                                        notifyDataSetChanged();
                                        //读取完毕后加载下数据
                                        NotificationAPI.loadUnreadCount();
                                    }

                                    @Override
                                    public void onFailure(String code, String message) {
                                        super.onFailure(code, message);
                                    }
                                });
                    }
                });
            }
        } else {
            switch (currentNoticeGroup.getType()) {
                case USER_TYPE_INVITE: {
                    // Ext4 holds the inviter's avatar id; NumberUtil turns it into a Long for the
                    // square image URL.
                    Long avatar = NumberUtil.toLong(currentNoticeGroup.getExt4());
                    App.bitmapUtils.display(holder.imgAvatar, ImageDownloader.getSquareUrl(avatar));
                    holder.tvCreateTime.setText(DateUtil.getStandardDate(currentNoticeGroup.getTime()
                            .getTime()));
                    holder.tvInfo.setText(currentNoticeGroup.getContent());
                    // Both invite buttons are hidden once the invite is no longer unread.
                    if (!currentNoticeGroup.getStatus().equals(0)) {
                        holder.btnCancel.setVisibility(View.GONE);
                        holder.btnOk.setVisibility(View.GONE);
                    } else {
                        holder.btnCancel.setTag(position);
                        holder.btnOk.setTag(position);
                        // Rejecting asks for confirmation first; only the dialog's confirm button
                        // sends the refusal.
                        holder.btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final int position = (int) v.getTag();
                                final Notification notification = list.get(position);
                                // The dialog is kept in a field so the inner confirm listener can
                                // dismiss it after starting handleInvite with isResult false.
                                dialog = UserOperationUtil.onCreateDialog((ShowNoticeActivity) context, "提示","真的要拒绝邀请?","真的",new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        handleInvite(notification, position,false);
                                        dialog.dismiss();
                                    }
                                },"关闭");
                                dialog.show();
                            }
                        });
                        // Accepting disables the button at once so it cannot be tapped twice; the
                        // four-argument handleInvite enables it again if the call fails.
                        holder.btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final int position = (int) v.getTag();
                                UserOperationUtil.setEnabled(v, false);
                                final Notification notification = list.get(position);
                                handleInvite(notification,position,v,true);
                            }
                        });
                    }
                    break;
                }
                case USER_CHECKIN:
                case USER_HELP:
                case USER_BATTERY_LOW:
                    String description = currentNoticeGroup.getDescription();
                    // A null subtype stays 0, matches no case below and keeps the default sign
                    // background.
                    int subType = 0;
                    if(currentNoticeGroup.getSubtype()!=null) {
                        subType = currentNoticeGroup.getSubtype();
                    }
                    // Listed subtype codes pick the check-in background; the type switch below can
                    // still replace it.
                    int drawable = R.drawable.bg_notice_sign;
                    switch(subType) {
                        case 800101:
                            drawable = R.drawable.bg_notice_sign;
                            break;
                        case 800102:
                            drawable = R.drawable.bg_notice_safe;
                            break;
                        case 800103:
                            drawable = R.drawable.bg_notice_ducar;
                            break;
                        case 800104:
                            drawable = R.drawable.bg_notice_happy;
                            break;
                        case 800105:
                            drawable = R.drawable.bg_notice_sad;
                            break;
                        case 800106:
                            drawable = R.drawable.bg_notice_meet;
                            break;
                    }
                    // Check-in and low-battery descriptions are tinted with the main font colour
                    // over their full length, while help text is set plain.
                    switch (currentNoticeGroup.getType()) {
                        case USER_CHECKIN:
                            SpannableStringBuilder style = new SpannableStringBuilder(description);
                            style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.font_color_main)), 0, description.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.tvInfo.setText(style);
                            break;
                        case USER_HELP:
                            holder.tvInfo.setText(description);
                            // Help and low-battery notices always use their own background,
                            // whatever the subtype picked.
                            drawable = R.drawable.bg_notice_help;
                            break;
                        case USER_BATTERY_LOW:
                            description = currentNoticeGroup.getDescription();
                            SpannableStringBuilder style1 = new SpannableStringBuilder(description);
                            style1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.font_color_main)), 0, description.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            holder.tvInfo.setText(style1);
                            drawable = R.drawable.bg_notice_battery;
                            break;
                        default:
                            break;
                    }
                    // Applied after both switches so the type-specific override wins.
                    holder.imgType.setImageResource(drawable);
                    // Distance from the user's own stored location to the notice's coordinates;
                    // any exception here, such as a null own location, falls to the catch below.
                    try {
                        LatLng latlng = new LatLng(currentNoticeGroup.getLatitude(), currentNoticeGroup.getLongitude());
                        float dis = AMapUtils.calculateLineDistance(Data.getMyLocation().getLatLng(), latlng);
                        // Whole metres by truncation, for example 850.7 becomes 850 and prints as
                        // "850米".
                        int i = (int) dis;
                        // Despite its name this starts as the formatted notice time; the distance
                        // text is appended to it.
                        String distance = DateUtil.getStandardDate(currentNoticeGroup.getTime());
                        String disString;
                        if(i >=1000){
                            // 求助消息按浮点距离取整，其余按整数米
                            if (currentNoticeGroup.getType() == USER_HELP) {
                                // Help notices round the float distance: 1235.6 m gives
                                // Math.round(123.56) = 124, then 124 / 100f = 1.24 km.
                                disString = Math.round(dis / 10) / 100f + "千米";
                            } else {
                                // Other notices use the truncated metres and integer division:
                                // 1235 / 10 = 123, giving 1.23 km for the same 1235.6 m.
                                disString = ((float) (Math.round(i/10))) / 100 + "千米";
                            }
                        }else{
                            disString = i+"米";
                        }
                        distance+="|距离你"+disString;
                        holder.tvDiscribe.setText(distance);
                    }catch (Exception e){
                        String distance = DateUtil.getStandardDate(currentNoticeGroup.getTime());
                        distance+="|距离未知";
                        holder.tvDiscribe.setText(distance);
                        e.printStackTrace();
                    };
                    // Ext2 carries the sender's display name and ext3 the sender's avatar id.
                    holder.tvName.setText(currentNoticeGroup.getExt2());
                    App.bitmapUtils.display(holder.imgAvatar, ImageDownloader.getSquareUrl(currentNoticeGroup.getExt3()));
                    // Tapping the row closes this screen and opens the sender's home page through
                    // entryHomePage.
                    holder.layout_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            entryHomePage(position);
                        }
                    });
                    break;
                // System notices offer feedback and confirm buttons; both mark the notice read in
                // the same way as the action row.
                case USER_NOTICE_SYSTEM: {
                    holder.tvInfo.setText(currentNoticeGroup.getContent());
                    holder.tvCreateTime.setText(DateUtil.getStandardDate(currentNoticeGroup.getTime().getTime()));
                    if (!currentNoticeGroup.getStatus().equals(0)) {
                        holder.btnFeedBack.setVisibility(View.GONE);
                        holder.btnOk.setVisibility(View.GONE);
                    } else {
                        // Feedback marks the notice read and opens the feedback screen right away,
                        // without waiting for the server result.
                        holder.btnFeedBack.setTag(position);
                        holder.btnFeedBack.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final int clickedPosition = (int) v.getTag();
                                final Notification notice = list.get(clickedPosition);
                                NotificationAPI.setReadNotice(notice.getId(),
                                        new Callback<Void>() {
                                            @Override
                                            public void onSuccess(Void data) {
                                                list.get(clickedPosition).setStatus(NOTICE_READED);
                                                notifyDataSetChanged();
                                                NotificationAPI.loadUnreadCount();
                                            }

                                            @Override
                                            public void onFailure(String code, String message) {
                                                super.onFailure(code, message);
                                            }
                                        });
                                IntentOperationUtil.startFeedbackActivity(context);
                            }
                        });
                        // Confirm only marks the notice read and refreshes the unread count.
                        holder.btnOk.setTag(position);
                        holder.btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final int clickedPosition = (int) v.getTag();
                                final Notification notice = list.get(clickedPosition);
                                NotificationAPI.setReadNotice(notice.getId(),
                                        new Callback<Void>() {
                                            @Override
                                            public void onSuccess(Void data) {
                                                list.get(clickedPosition).setStatus(NOTICE_READED);
                                                notifyDataSetChanged();
                                                NotificationAPI.loadUnreadCount();
                                            }

                                            @Override
                                            public void onFailure(String code, String message) {
                                                super.onFailure(code, message);
                                            }
                                        });
                            }
                        });
                    }
                }
            }
        }
        return view;
    }

    /**
     * Answers an invite without a button to restore; the reject dialog calls it with isResult
     * false.
     */
    private void handleInvite(Notification notification, int position,final boolean isResult){
        // Ext3 identifies the invite's circle or request for the API; isResult carries accept or
        // refuse.
        CircleAPI.handleCircleInvite(
                notification.getExt3(),
                isResult,
                new Callback<Circle>() {
                    @Override
                    public void onSuccess(Circle data) {
                        // Only an accepted invite makes the returned circle current and posts the
                        // events so other screens refresh.
                        if (isResult) {
                            Data.setCircle(data);
                            EventBus.getDefault().post(new CircleChanged(data.getId(),1));
                            EventBus.getDefault().post(new CircleCreateSucessed());
                        }
                        Log.d("GZB","刷新");
                        // After either answer, refreshes the unread count and has the activity
                        // reload its list, which rebuilds the rows.
                        NotificationAPI.loadUnreadCount();
                        ((ShowNoticeActivity) context).loadLatestData();
                    }
                    @Override
                    public void onFailure(String code, String message) {
                        TipUtil.show(message);
                    }
                });
    }

    /**
     * Accept path: same call as above, but it also shares the user's location and re-enables the
     * tapped button on failure.
     */
    private void handleInvite(Notification notification, int position,final View v,final boolean isResult){
        CircleAPI.handleCircleInvite(
                notification.getExt3(),
                isResult,
                new Callback<Circle>() {
                    @Override
                    public void onSuccess(Circle data) {
                        if (isResult) {
                            Data.setCircle(data);
                            EventBus.getDefault().post(new CircleChanged(data.getId(),1));
                            EventBus.getDefault().post(new CircleCreateSucessed());
                            // Uploads the location only when latitude and longitude are both known
                            // and the user's option allows location sharing.
                            if(Data.getMyLocation() != null  && Data.getMyLocation().getLatitude() != null && Data.getMyLocation().getLongitude() !=null && Data.getMyOption().shareLocation()) {
                                    LocationAPI.uploadLocation(Data.getMyLocation().getLatitude(), Data.getMyLocation().getLongitude(), Data.getMyLocation().getAddress());
                            }
                        }
                        NotificationAPI.loadUnreadCount();
                        ((ShowNoticeActivity) context).loadLatestData();
                    }
                    @Override
                    public void onFailure(String code, String message) {
                        // Failure shows no message here; it only restores the button that was
                        // disabled on tap.
                        UserOperationUtil.setEnabled(v, true);
                    }
                });
    }


    /**
     * Opens the notice detail screen for the circle id of the given row.
     */
    private void entryCircle(int position) {
        IntentOperationUtil.startNoticeDetailActivity(context, list.get(position).getCircle_id());
    }

    /**
     * Leaves this screen first, then opens the friend's home page only when the row has both a
     * circle id and ext1.
     */
    private void entryHomePage(int position) {
        ((ShowNoticeActivity)context).onBackPressed();
        if (list != null && list.get(position) != null
                && list.get(position) != null && list.get(position).getCircle_id() != null
                && list.get(position).getExt1() != null) {
            Log.d("GZB", list.get(position).toString());
            UserOperationUtil.openFriendHome(list.get(position).getExt1(),list.get(position).getCircle_id(),context);
        }
    }

    /**
     * Chooses the row layout from the notification type and records the matching layout kind in
     * the field type for getView.
     */
    private View createViewByMessage(Notification notification) {
        View view = null;
        if (notification.getType().equals(USER_CIRCLE)) {
            view = inflater.inflate(R.layout.item_notice_circle, null);
            // Inflating with a null parent drops the layout's own root size, so explicit list
            // parameters set the row height here.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DeviceUtil.dip2px(ITEM_CIRCLE_HEIGHT));
            view.setLayoutParams(lp);
            type = 0;
        } else {
            switch (notification.getType()) {
                case USER_TYPE_INVITE: {
                    view = inflater.inflate(R.layout.item_notice_invite, null);
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DeviceUtil.dip2px(ITEM_INVITE_HEIGHT));
                    view.setLayoutParams(lp);
                    type = 1;
                    break;
                }
                case USER_TYPE_KICK:
                case USER_TYPE_DISMISS: {
                    view = inflater.inflate(R.layout.item_notice_action, null);
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DeviceUtil.dip2px(ITEM_ACTION_HEIGHT));
                    view.setLayoutParams(lp);
                    type = 2;
                    break;
                }
                case USER_CHECKIN:
                case USER_HELP:
                case USER_BATTERY_LOW:
                    // The others and system layouts are given no explicit height, so the list view
                    // applies its default row parameters.
                    view = inflater.inflate(R.layout.item_notice_others, null);
                    switch(notification.getType()) {
                        case USER_CHECKIN:
                            type = ITEM_CHECKIN;
                            break;
                        case USER_HELP:
                            type = ITEM_HELP;
                            break;
                        case USER_BATTERY_LOW:
                            type = ITEM_BATTERY_LOW;
                            break;
                    }
                    break;
                case USER_NOTICE_SYSTEM: {
                    view = inflater.inflate(R.layout.item_notice_system, null);
                    type = ITEM_NOTICE_SYSTEM;
                    break;
                }
                // Unknown types leave the view null and mark the layout kind as ITEM_DEFUALT.
                default: {
                    type = ITEM_DEFUALT;
                    LogUtil.i("notice_dev", "view no selector");
                    break;
                }
            }
        }
        return view;
    }


    /**
     * Groups the views found in one row so the binding code can reach them; only the fields for
     * the chosen layout are filled.
     */
    public static class Holder {
        private TextView tvDiscribe;
        private TextView tvCircleName;
        private ImageView imgCircle;
        private ImageView imgType;
        private ListView lvCircle;
        private View btnEnter;
        private View btnSure;
        private View btnOk;
        private View btnCancel;
        private ImageView imgAvatar;
        private TextView tvInfo;
        private TextView tvCreateTime;
        private TextView status;
        private TextView tvName;
        private View layout_circle_head;
        private View btnFeedBack;
        private View layout_item;
        /**
         * Set to the layout kind chosen for the row; -1 until getView assigns it.
         */
        private int type = -1;
    }

}
