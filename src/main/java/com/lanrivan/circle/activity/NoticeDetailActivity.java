/*
 * Lists one circle's notifications, with pull-down refresh and pull-up paging. onCreate resolves
 * the circle from the "circle_id" extra, shows its type icon, name and owner avatar, then loads
 * the newest notifications. Each load turns Notification objects into Hashtables keyed content,
 * date, name, avatar and type, which SimpleAdapter binds to the row views. loadLatestData replaces
 * the loaded notices and builds a new adapter. loadMoreData appends a page requested with the last
 * notice's id, rebuilds every row in the existing list, then calls notifyDataSetChanged. A
 * DataLoadFail event calls UserOperationUtil.showProgress with 8.
 */
package com.lanrivan.circle.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.adapter.SimpleAdapter;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.ImageDownloader;
import com.lanrivan.circle.api2.NotificationAPI;
import com.lanrivan.circle.bean.Circle;
import com.lanrivan.circle.bean.CircleMember;
import com.lanrivan.circle.bean.Notification;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.event.DataLoadFail;
import com.lanrivan.circle.umeng.MyUmengMessageHandler;
import com.lanrivan.circle.util.DateUtil;
import com.lanrivan.circle.util.LogUtil;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.util.UserOperationUtil;
import com.lanrivan.circle.view.CircleImageView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class NoticeDetailActivity extends BaseActivity {

    SimpleAdapter adapter;

    Circle circle;

    @ViewInject(R.id.circle_name)
    TextView circleName;

    @ViewInject(R.id.circle_own)
    CircleImageView circleOwn;

    @ViewInject(R.id.img_circle_type)
    ImageView circleType;

    private Context context;

    public PullToRefreshListView listView;

    Long circleId;

    /**
     * Every loaded notification, in load order; loadMoreData takes its last element's id for the
     * next request.
     */
    private List<Notification> notices = new ArrayList<Notification>();

    /**
     * Row maps built from notices in the same order. loadLatestData assigns a new list and a new
     * adapter over it, while loadMoreData clears and refills the current list so
     * notifyDataSetChanged redraws from it.
     */
    List<Hashtable<String, String>> collections = new ArrayList<Hashtable<String, String>>();

    private boolean uncircle = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("通知详情");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_noticedetail);
        ViewUtils.inject(this);

        context = this;

        // Defaults to 0 when the extra is missing. Only a positive id whose circle Data knows gets
        // the list listeners and an initial load; otherwise the screen stays empty.
        circleId = getIntent().getLongExtra("circle_id", 0);

        if (circleId > 0) {
            circle = Data.getCircle(circleId);

            if (circle != null) {

                listView = (PullToRefreshListView) findViewById(R.id.notice_list);
                // BOTH enables pulling at either end: down reloads the newest set, up appends the
                // next page.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
                listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                        //请求加载更新的通知
                        loadLatestData();

                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                        loadMoreData();
                    }
                });

                uncircle = getIntent().getBooleanExtra("uncircle", false);
                initCircle();
                loadLatestData();
            }
        }
    }

    /**
     * 初始化圈子信息
     */

    public void initCircle() {

        // Type 1 and any unmatched type both show the home icon.
        switch (circle.getType()) {

            case 1:
                circleType.setBackgroundResource(R.drawable.ic_circle_home);

                break;
            case 2:
                circleType.setBackgroundResource(R.drawable.ic_circle_two);

                break;
            case 3:
                circleType.setBackgroundResource(R.drawable.ic_circle_friend);

                break;
            default:
                circleType.setBackgroundResource(R.drawable.ic_circle_home);

                break;
        }

        circleName.setText(circle.getName());

        //设置圈主的头像

        long ownerId = circle.getOwnerId();


        // The result is dereferenced directly, so the circle's member list must contain its owner.
        CircleMember circleMember = circle.getMember(ownerId);
        Long avatar = circleMember.getUser().getAvatar();
        // A positive avatar id is turned into a URL by getSquareUrl; a null or 0 id shows the
        // default drawable. If the URL comes back null, the view is left as it is.
        if (avatar != null && avatar > 0) {
            String url = ImageDownloader.getSquareUrl(avatar);//拼图头像真实路径
            if (null != url) {
                App.mFBitmap.display(circleOwn, ImageDownloader.getSquareUrl(avatar));
            }
        } else {
            circleOwn.setImageResource(R.drawable.ic_default_avatar);//系统默认头像
        }


    }

    /**
     * 加载最新的通知
     */

    public void loadLatestData() {

        // Passing null instead of a notice id asks for the newest notifications.
        NotificationAPI.getNoticeDetail(circle.getId(), null, new Callback<List<Notification>>() {
            @Override
            public void onSuccess(List<Notification> data) {

                notices.clear();
                notices.addAll(data);

                collections = new ArrayList<Hashtable<String, String>>();

                for (Notification notice : notices) {

                    Hashtable<String, String> ha = new Hashtable<String, String>();

                    Long member_id = notice.getFromId();
                    // The circle is looked up again for each notice. A missing member, or a sender
                    // id that is not positive, leaves the row without name and avatar.
                    CircleMember circleMember = Data.getCircle(notice.getCircle_id()).getMember(member_id);
                    Long avatar = 0L;
                    String showName = "";
                    if (member_id > 0 && circleMember != null) {
                        ha.put("avatar", ImageDownloader.getSquareUrl(circleMember.getUser().getAvatar()));
                        showName = circleMember.getUser().getShowName();
                        ha.put("name", showName);
                    } else {
                        //系统消息，不用添加人名到消息内容中

                    }

                    // Strips a leading "name：" prefix. Example: showName "Amy" gives header
                    // "Amy：", and "Amy：到家了" becomes "到家了". For rows without a sender, showName is
                    // "", so only content starting with "：" loses that one character.
                    String header = showName + "：";
                    if (notice.getContent().indexOf(header) == 0) {
                        //头部是名称，需要截取名称：
                        ha.put("content", notice.getContent().substring(header.length()));

                    } else {
                        ha.put("content", notice.getContent());
                    }

                    // Maps known type codes to drawable ids; an unmatched code stores "0", and a
                    // null type adds no "type" key at all.
                    if (notice.getType() != null) {

                        int resType = 0;
                        switch (notice.getType()) {
                            case 6001:
                                resType = R.drawable.ic_notice_circly;
                                break;
                            case 7002:
                                resType = R.drawable.ic_notice_leave;
                                break;
                            case 7001:
                                resType = R.drawable.ic_notice_into;
                                break;
                            case 5002:
                                resType = R.drawable.ic_notice_add;
                                break;
                            case 9001:
                                resType = R.drawable.ic_notice_inventory;
                                break;
                            case 5004:
                                resType = R.drawable.ic_notice_getout;
                                break;
                            case 5003:
                                resType = R.drawable.ic_notice_dropout;
                                break;
                        }

                        ha.put("type", String.valueOf(resType));

                    }
                    // Formats the notice time with DateUtil's year-month-day-hour-minute pattern.
                    ha.put("date", DateUtil.getTimeString(DateUtil.SimpleDateFormat__YYYYMMDDHHMM,
                            notice.getTime().getTime()));
                    collections.add(ha);

                }

                // The key array and the view-id array pair up by position: content goes to
                // tv_info, date to tv_date, name to tv_name, avatar to img_avatar and type to
                // img_type.
                adapter = new SimpleAdapter(context, collections, R.layout.item_notice_detail_circle, new String[]{"content",
                        "date", "name", "avatar", "type"}, new int[]{R.id.tv_info, R.id.tv_date, R.id.tv_name, R.id.img_avatar, R.id.img_type});
                listView.setAdapter(adapter);
                // Ends the pull-to-refresh animation started by the pull gesture.
                listView.onRefreshComplete();
                //取消推送的系统通知
                MyUmengMessageHandler.cancelSystemNotification(getApplicationContext());

                hideLoadingDialog();
            }

            @Override
            public void onFailure(String code, String tip) {
                TipUtil.show("加载失败");
                Log.d("GZB", "Failure:" + tip);
                listView.onRefreshComplete();
            }
        });
    }

    private void loadMoreData() {

        // Notices are only non-empty after loadLatestData succeeded and built the adapter, so this
        // return also ensures adapter exists before notifyDataSetChanged below.
        if (notices == null || notices.size() <= 0) {
            return;
        }

        // The id of the last loaded notice is sent so the server returns the notices that follow
        // it.
        NotificationAPI.getNoticeDetail(circle.getId(), notices.get(notices.size() - 1).getId(), new Callback<List<Notification>>() {

            @Override
            public void onSuccess(List<Notification> data) {

                // A null or empty page leaves the list unchanged; the refresh animation still ends
                // below.
                if (data != null && data.size() > 0) {

                    notices.addAll(data);

                    // Rows are rebuilt for all notices, old and new, so collections stays in step
                    // with notices.
                    collections.clear();

                    for (Notification notice : notices) {

                        Hashtable<String, String> ha = new Hashtable<String, String>();

                        // On this path the sender id is read from getExt1, whereas loadLatestData
                        // reads getFromId.
                        Long member_id = notice.getExt1();
                        CircleMember circleMember = Data.getCircle(notice.getCircle_id()).getMember(member_id);
                        Long avatar = 0L;
                        String showName = "";
                        if (member_id > 0 && circleMember != null) {
                            ha.put("avatar", ImageDownloader.getSquareUrl(circleMember.getUser().getAvatar()));
                            showName = circleMember.getUser().getShowName();
                            ha.put("name", showName);
                        } else {
                            //系统消息，不用添加人名到消息内容中

                        }


                        String header = showName + "：";
                        if (notice.getContent().indexOf(header) == 0) {
                            ha.put("content", notice.getContent().substring(header.length()));
                        } else {
                            ha.put("content", notice.getContent());
                        }
                        ha.put("date", DateUtil.getTimeString(DateUtil.SimpleDateFormat__YYYYMMDDHHMM,
                                notice.getTime().getTime()));

                        if (notice.getType() != null) {

                            int resType = 0;
                            switch (notice.getType()) {
                                case 6001:
                                    resType = R.drawable.ic_notice_circly;
                                    break;
                                case 7002:
                                    resType = R.drawable.ic_notice_leave;
                                    break;
                                case 7001:
                                    resType = R.drawable.ic_notice_into;
                                    break;
                                case 5002:
                                    resType = R.drawable.ic_notice_add;
                                    break;
                                case 9001:
                                    resType = R.drawable.ic_notice_inventory;
                                    break;
                                case 5004:
                                    resType = R.drawable.ic_notice_getout;
                                    break;
                                case 5003:
                                    resType = R.drawable.ic_notice_dropout;
                                    break;
                            }

                            ha.put("type", String.valueOf(resType));
                        }

                        collections.add(ha);
                    }

                    Log.d("GZB", "collections size:" + collections.size());

                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                    //取消推送的系统通知
                    MyUmengMessageHandler.cancelSystemNotification(getApplicationContext());
                }

                listView.onRefreshComplete();
            }

            @Override
            public void onFailure(String code, String tip) {
                TipUtil.show("加载失败");
                Log.d("GZB", "Failure:" + tip);
                listView.onRefreshComplete();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Event-bus handler for a failed data load; it logs the failure and passes 8 to
     * UserOperationUtil.showProgress.
     */
    public void onEventMainThread(DataLoadFail event) {

        LogUtil.e(this, "DataLoadFail");

        UserOperationUtil.showProgress(this, 8);
    }

}
