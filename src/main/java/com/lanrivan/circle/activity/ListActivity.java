/*
 * Shows a circle's checklist as two ListViews inside a pull-to-refresh scroll view: open ("added")
 * items and completed items. Both lists are loaded from CheckListAPI when the screen is created
 * and again on pull-down, while pull-up appends more completed items, requested with the smallest
 * loaded scheduleId. Each server record becomes a HashMap row in addedList or completedList, the
 * rows are sorted newest first by ComparatorTime, and each ListView's height is recomputed after
 * every change. Row taps call the API and post a CheckListChange event, which onEventMainThread
 * applies by moving rows between the lists and then updating the menu and the empty placeholder.
 * The two parallel load callbacks share listCounter and the isLoadAdded/isLoadCompleted flags, so
 * the placeholder and refresh ending are decided only after both loads have reported.
 */
package com.lanrivan.circle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.easemob.EMCallBack;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanrivan.circle.R;
import com.lanrivan.circle.adapter.AddedCheckListAdapter;
import com.lanrivan.circle.adapter.CompletedCheckListAdapter;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.CheckListAPI;
import com.lanrivan.circle.bean.CheckList;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.event.CheckListChange;
import com.lanrivan.circle.util.DateUtil;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.util.UserOperationUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 清单
 */

public class ListActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.lv_deteled_list)
    ListView completedListView;
    @ViewInject(R.id.content)
    FrameLayout flContent;
    @ViewInject(R.id.lv_added_list)
    ListView addedListView;
    @ViewInject(R.id.pulltorefresh_scrollview)
    PullToRefreshScrollView pullToRefreshScrollView;
    @ViewInject(R.id.view_default)
    View viewDefault;
    @ViewInject(R.id.btn_add_list)
    View btnAddList;
    @ViewInject(R.id.add_list)
    View add_list;
    /**
     * Set in onCreateOptionsMenu and null before then; setMenu, restoreData and the edit toggle
     * change the edit item's title and visibility through it.
     */
    private Menu editMenu;
    /**
     * True means the next tap on the menu item enters edit mode, so it always holds the opposite
     * of the adapters' isEdit flags (restoreData sets this to true and the adapters to false).
     */
    public boolean isEdit = true;
    /**
     * Row maps with keys content, date, time_long, emptyAddress, scheduleId and type; the adapter
     * reads this same list instance, so changes need a notify and resize through refreshListView.
     */
    private List<HashMap<String, Object>> addedList = new ArrayList<HashMap<String, Object>>();
    /**
     * Completed rows use the same keys minus type; only rows added by addItemOfCompleted carry
     * emptyAddress.
     */
    private List<HashMap<String, Object>> completedList = new ArrayList<HashMap<String, Object>>();
    private CompletedCheckListAdapter completedAdapter;
    private AddedCheckListAdapter addedAdapter;
    private ComparatorTime mComparatorTime = new ComparatorTime();
    /**
     * Each of the two load callbacks sets its own flag; the callback that finds both flags true
     * shows or hides viewDefault and resets both flags and listCounter for the next round.
     */
    private boolean isLoadAdded = false;//是否加载清单界面的 已添加数据
    private boolean isLoadCompleted = false;//加载清单界面的 已搞定数据
    /**
     * Guards only the listCounter increments; the check-and-reset blocks lock on the activity
     * instead.
     */
    private Object lockListCounter = new Object();
    /**
     * Total rows received from both loads in the current round; zero or less when both are in
     * means nothing to show, so viewDefault is made visible.
     */
    private int listCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_list);
        // Fills the @ViewInject fields, so it must run before initWidget and init, which
        // dereference those views.
        ViewUtils.inject(this);
        initWidget();
        init();
    }

    //初始化控件
    public void initWidget() {


        // BOTH enables pull-down, which reloads both lists, and pull-up, which appends more
        // completed rows.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ScrollView> refreshView) {
                // Clears the round state before firing two requests, so a partly finished earlier
                // round cannot make the new one end early.
                synchronized (ListActivity.this) {
                    listCounter = 0;
                    isLoadAdded = false;
                    isLoadCompleted = false;
                }
                // The open and completed requests run at the same time; whichever callback
                // finishes second ends the refresh.
                CheckListAPI.getUncompleteCheckList(Data.getCurrentCircleId(), new Callback<List<CheckList>>() {
                    @Override
                    public void onSuccess(List<CheckList> data) {
                        if (data != null && data.size() > 0) {
                            synchronized (lockListCounter) {
                                listCounter += data.size();
                            }
                            initAddedCheckList(data);
                        } else {
                            addedListView.setVisibility(View.GONE);
                        }
                        setMenu();
                        // Marks this half done before the check; if the completed request already
                        // finished, this callback is the one that closes the round.
                        isLoadAdded = true;
                        synchronized (ListActivity.this) {
                            // Example: open returns 3 rows and completed returns none, so
                            // listCounter is 3 and viewDefault is hidden; if both return none,
                            // listCounter stays 0 and viewDefault is shown.
                            if (isLoadAdded && isLoadCompleted) {
                                if (listCounter <= 0) {
                                    viewDefault.setVisibility(View.VISIBLE);
                                } else {
                                    viewDefault.setVisibility(View.GONE);
                                }
                                pullToRefreshScrollView.onRefreshComplete();
                                // Resetting here keeps a late callback from seeing both flags
                                // still true and ending the next round.
                                listCounter = 0;
                                isLoadAdded = false;
                                isLoadCompleted = false;
                            }
                        }
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        TipUtil.show(message);
                        isLoadAdded = true;
                        synchronized (ListActivity.this) {
                            if (isLoadAdded && isLoadCompleted) {
                                if (listCounter <= 0) {
                                    viewDefault.setVisibility(View.VISIBLE);
                                } else {
                                    viewDefault.setVisibility(View.GONE);
                                }
                                pullToRefreshScrollView.onRefreshComplete();
                                listCounter = 0;
                                isLoadAdded = false;
                                isLoadCompleted = false;
                            }
                        }
                    }
                });
                CheckListAPI.getCompleteCheckList(Data.getCurrentCircleId(), new Callback<List<CheckList>>() {
                    @Override
                    public void onSuccess(List<CheckList> data) {
                        if (data != null && data.size() > 0) {
                            synchronized (lockListCounter) {
                                listCounter += data.size();
                            }
                            initCompletedCheckList(data);
                        } else {
                            completedListView.setVisibility(View.GONE);
                        }
                        setMenu();
                        // After the completed list is rebuilt, edit mode is left: adapters stop
                        // editing, the menu title goes back and the add button is re-enabled.
                        restoreData();
                        isLoadCompleted = true;
                        synchronized (ListActivity.this) {
                            //在已添加清单与已搞定清单两个数据全部加载完毕后
                            if (isLoadAdded && isLoadCompleted) {
                                if (listCounter <= 0) {
                                    viewDefault.setVisibility(View.VISIBLE);
                                } else {
                                    viewDefault.setVisibility(View.GONE);
                                }
                                pullToRefreshScrollView.onRefreshComplete();
                                listCounter = 0;
                                isLoadAdded = false;
                                isLoadCompleted = false;
                            }
                        }
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        TipUtil.show(message);
                        isLoadCompleted = true;
                        synchronized (ListActivity.this) {
                            if (isLoadAdded && isLoadCompleted) {
                                if (listCounter <= 0) {
                                    viewDefault.setVisibility(View.VISIBLE);
                                } else {
                                    viewDefault.setVisibility(View.GONE);
                                }
                                pullToRefreshScrollView.onRefreshComplete();
                                listCounter = 0;
                                isLoadAdded = false;
                                isLoadCompleted = false;
                            }
                        }
                    }
                });
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ScrollView> refreshView) {
                // Finds the smallest scheduleId among loaded completed rows. Example: ids 12, 9,
                // 15 give 12 first, then 9 because 12 >= 9, and 15 leaves it at 9; an empty list
                // leaves it at 0.
                Long scheduleId = 0l;
                if (completedList != null && completedList.size() > 0) {
                    for (HashMap<String, Object> map : completedList) {
                        if (scheduleId == 0l)
                            scheduleId = (Long) map.get("scheduleId");
                        if (scheduleId >= ((Long) map.get("scheduleId")))
                            scheduleId = (Long) map.get("scheduleId");
                        Log.d("GZB", "for scheduleId:" + scheduleId);
                    }
                    Log.d("GZB", "scheduleId:" + scheduleId);
                }
                // Pull-up asks only for completed items, passing the smallest id found above as
                // the last argument.
                CheckListAPI.getCompleteCheckListByLastId(Data.getCurrentCircleId(), new Callback<List<CheckList>>() {
                    @Override
                    public void onSuccess(List<CheckList> data) {
                        if (data != null && data.size() > 0) {
                            // Appends to the existing completed rows instead of replacing them.
                            refreshCompletedCheckList(data);
                        }
                        setMenu();
                        restoreData();
                        // Pull-up sets only isLoadCompleted, so the combined block below runs only
                        // if isLoadAdded also happens to be true at this point.
                        isLoadCompleted = true;
                        synchronized (ListActivity.this) {
                            //在已添加清单与已搞定清单两个数据全部加载完毕后
                            if (isLoadAdded && isLoadCompleted) {
                                if (listCounter <= 0) {
                                    viewDefault.setVisibility(View.VISIBLE);
                                } else {
                                    viewDefault.setVisibility(View.GONE);
                                }
                                listCounter = 0;
                                isLoadAdded = false;
                                isLoadCompleted = false;
                            }
                        }
                        // Pull-up has a single request, so the refresh is ended here whether or
                        // not the combined block ran.
                        pullToRefreshScrollView.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        TipUtil.show(message);
                        isLoadCompleted = true;
                        synchronized (ListActivity.this) {
                            if (isLoadAdded && isLoadCompleted) {
                                if (listCounter <= 0) {
                                    viewDefault.setVisibility(View.VISIBLE);
                                } else {
                                    viewDefault.setVisibility(View.GONE);
                                }
                                listCounter = 0;
                                isLoadAdded = false;
                                isLoadCompleted = false;
                            }
                        }
                        pullToRefreshScrollView.onRefreshComplete();
                    }
                }, scheduleId);

            }
        });
    }


    //初始化数据
    public void init() {
        // Tapping an open row marks it completed on the server.
        addedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The row's current position is found again by scheduleId when the result arrives,
                // and travels with the result event so the handler can remove this row.
                final Long scheduleId = (Long) addedList.get(position).get("scheduleId");
                CheckListAPI.completeCheckList(scheduleId, new Callback<CheckList>() {
                    @Override
                    public void onSuccess(CheckList data) {
                        // The list may have been re-sorted or changed while the request was
                        // pending, so the row is found again by id; if it is gone (-1), no event
                        // is posted.
                        int current = indexOfSchedule(addedList, scheduleId);
                        if (current >= 0)
                            EventBus.getDefault().post(new CheckListChange(data, "completed", current));
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        TipUtil.show(message);
                    }
                });
            }
        });

        // Tapping a completed row restores it to the open list on the server.
        completedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // A tap on a completed row restores it. As with completing, the row's current
                // position is carried in the event.
                final Long scheduleId = (Long) completedList.get(position).get("scheduleId");
                CheckListAPI.restoreCheckList(scheduleId, new Callback<CheckList>() {
                    @Override
                    public void onSuccess(CheckList data) {
                        // Same re-lookup as for completing; the position sent is the row's index
                        // in completedList at the time the result arrives.
                        int current = indexOfSchedule(completedList, scheduleId);
                        if (current >= 0)
                            EventBus.getDefault().post(new CheckListChange(data, "restore_added", current));

                    }

                    @Override
                    public void onFailure(String code, String message) {
                        TipUtil.show(message);
                    }
                });
            }
        });
        //最上面的添加清单，读取已添加清单数据
        CheckListAPI.getUncompleteCheckList(Data.getCurrentCircleId(), new Callback<List<CheckList>>() {


            @Override
            public void onSuccess(List<CheckList> data) {
                if (data != null && data.size() > 0) {
                    synchronized (lockListCounter) {
                        listCounter += data.size();
                    }
                    initAddedCheckList(data);
                } else {
                    addedListView.setVisibility(View.GONE);
                }

                setMenu();
                // Same two-flag hand-off as the pull-down callbacks.
                isLoadAdded = true;
                synchronized (ListActivity.this) {
                    if (isLoadAdded && isLoadCompleted) {
                        if (listCounter <= 0) {
                            viewDefault.setVisibility(View.VISIBLE);
                        } else {
                            viewDefault.setVisibility(View.GONE);
                        }
                        pullToRefreshScrollView.onRefreshComplete();
                        listCounter = 0;
                        isLoadAdded = false;
                        isLoadCompleted = false;
                    }
                }
            }

            @Override
            public void onFailure(String code, String message) {
                isLoadAdded = true;
                synchronized (ListActivity.this) {
                    if (isLoadAdded && isLoadCompleted) {
                        if (listCounter <= 0) {
                            viewDefault.setVisibility(View.VISIBLE);
                        } else {
                            viewDefault.setVisibility(View.GONE);
                        }
                        pullToRefreshScrollView.onRefreshComplete();
                        listCounter = 0;
                        isLoadAdded = false;
                        isLoadCompleted = false;
                    }
                }
                TipUtil.show(message);
            }
        });

        CheckListAPI.getCompleteCheckList(Data.getCurrentCircleId(), new Callback<List<CheckList>>() {


            @Override
            public void onSuccess(List<CheckList> data) {
                if (data != null && data.size() > 0) {
                    synchronized (lockListCounter) {
                        listCounter += data.size();
                    }
                    initCompletedCheckList(data);
                } else {
                    completedListView.setVisibility(View.GONE);
                }
                // When this completes second it decides viewDefault, like the open-list callback.
                isLoadCompleted = true;
                synchronized (ListActivity.this) {
                    if (isLoadAdded && isLoadCompleted) {
                        if (listCounter <= 0) {
                            viewDefault.setVisibility(View.VISIBLE);
                        } else {
                            viewDefault.setVisibility(View.GONE);
                        }
                        listCounter = 0;
                        isLoadAdded = false;
                        isLoadCompleted = false;
                    }
                }
                setMenu();
            }

            @Override
            public void onFailure(String code, String message) {
                isLoadCompleted = true;
                synchronized (ListActivity.this) {
                    if (isLoadAdded && isLoadCompleted) {
                        if (listCounter <= 0) {
                            viewDefault.setVisibility(View.VISIBLE);
                        } else {
                            viewDefault.setVisibility(View.GONE);
                        }

                        listCounter = 0;
                        isLoadAdded = false;
                        isLoadCompleted = false;
                    }
                }
                TipUtil.show(message);
            }
        });
    }

    @Override
    @OnClick({R.id.add_list})
    public void onClick(View v) {

        if (v == add_list) {

            /*点击添加清单跳到添加清单之后画点点界面*/
            Intent intent = new Intent(ListActivity.this, AddListPosActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);//界面切换动画
        }
    }

    //初始化已添加项清单
    private void initAddedCheckList(List<CheckList> list) {

        addedListView.setVisibility(View.VISIBLE);
        addedList.clear();
        for (int i = 0; i < list.size(); i++) {
            HashMap<String, Object> ha = new HashMap<String, Object>();
            ha.put("content", list.get(i).getContent());
            ha.put("date", DateUtil.getTimeString(DateUtil.SimpleDateFormat__YYYYMMDD, list.get(i).getUpdateTime()) + "由" + list.get(i).getUpdateUserNickName() + "发起");
            // Update time in milliseconds, the sort key read by ComparatorTime.
            ha.put("time_long", list.get(i).getUpdateTime().getTime());
            ha.put("emptyAddress", list.get(i).getLatitude() == null || list.get(i).getLongitude() == null);
            ha.put("scheduleId", list.get(i).getId());

            Integer type = 0;

            // Levels 10, 20, 30 and 40 map to red, yellow, green and purple backgrounds; any other
            // level falls back to red.
            switch (list.get(i).getLevel()) {
                case 10: //1- 级别1 级别1 红色
                    type = R.drawable.bg_list_banknote_red;
                    break;
                case 20:  //2- 级别2 级别2 黄色
                    type = R.drawable.bg_list_banknote_yel;
                    break;
                case 30:  //3- 级别3 级别3 绿色
                    type = R.drawable.bg_list_banknote_green;
                    break;
                case 40:  //4- 级别4 紫色
                    type = R.drawable.bg_list_banknote_pur;
                    break;

                default:  //其他默认为级别1
                    type = R.drawable.bg_list_banknote_red;
                    break;
            }
            ha.put("type", type);
            addedList.add(ha);
        }
        // Sorts newest update first.
        Collections.sort(addedList, mComparatorTime);

        // Keys pair with view ids by index, so both emptyAddress and type are bound to
        // R.id.iv_map_flag.
        addedAdapter = new AddedCheckListAdapter(ListActivity.this, addedList, R.layout.item_added_checklist, new String[]{"content", "date", "emptyAddress", "type"}, new int[]{R.id.tv_checklist_content, R.id.tv_time, R.id.iv_map_flag, R.id.iv_map_flag});

        //添加新的adapter后，重新设置listView的高度，只有有改变，一般都需要重新设置高度
        initAdapterAndListView(addedAdapter, addedListView);
    }

    /**
     * Linear search by scheduleId using equals; returns -1 for a null id or no match. Example: ids
     * [7, 4, 2] and id 4 give 1.
     */
    private int indexOfSchedule(List<HashMap<String, Object>> list, Long scheduleId) {
        for (int i = 0; i < list.size(); i++) {
            if (scheduleId != null && scheduleId.equals(list.get(i).get("scheduleId")))
                return i;
        }
        return -1;
    }

    /**
     * Hides the edit item and leaves edit mode when both lists are empty, otherwise shows it; does
     * nothing to the menu before onCreateOptionsMenu has run.
     */
    private void setMenu() {

        if ((addedList.size() <= 0) && (completedList.size() <= 0)) {
            if (editMenu != null && editMenu.findItem(R.id.add_circle) != null) {
                editMenu.findItem(R.id.add_circle).setVisible(false);
                restoreData();
            }
        } else {
            if (editMenu != null && editMenu.findItem(R.id.add_circle) != null) {
                editMenu.findItem(R.id.add_circle).setVisible(true);
            }
        }
    }

    /**
     * Leaves edit mode: title back to "编辑", add button on, adapters' isEdit off. editMenu is used
     * without a null check here, so the options menu must already exist.
     */
    private void restoreData() {
        btnAddList.setEnabled(true);
        isEdit = true;
        editMenu.findItem(R.id.add_circle).setTitle("编辑");
        if (addedAdapter != null)
            addedAdapter.isEdit = false;
        if (completedAdapter != null) {
            completedAdapter.isEdit = false;
        }
    }

    //初始化已完成清单
    private void initCompletedCheckList(List<CheckList> list) {
        completedListView.setVisibility(View.VISIBLE);
        completedList.clear();
        for (int i = 0; i < list.size(); i++) {
            HashMap<String, Object> ha = new HashMap<String, Object>();
            ha.put("content", list.get(i).getContent());
            ha.put("date", DateUtil.getTimeString(DateUtil.SimpleDateFormat__YYYYMMDD, list.get(i).getUpdateTime()) + "由" + list.get(i).getUpdateUserNickName() + "完成");
            ha.put("scheduleId", list.get(i).getId());
            ha.put("time_long", list.get(i).getUpdateTime().getTime());

            completedList.add(ha);
        }
        // A new adapter is built on every rebuild, so the ListView is re-bound through
        // initAdapterAndListView rather than only notified.
        completedAdapter = new CompletedCheckListAdapter(ListActivity.this, completedList, R.layout.item_deleted_checklist, new String[]{"content", "date", "emptyAddress"}, new int[]{R.id.tv_checklist_content, R.id.tv_time});

        //添加新的adapter后，重新设置listView的高度，只有有改变，一般都需要重新设置高度
        initAdapterAndListView(completedAdapter, completedListView);
    }

    //根据上拉的id刷新已完成的项目
    private void refreshCompletedCheckList(List<CheckList> list) {
        completedListView.setVisibility(View.VISIBLE);
        for (int i = 0; i < list.size(); i++) {
            HashMap<String, Object> ha = new HashMap<String, Object>();
            ha.put("content", list.get(i).getContent());
            ha.put("date", DateUtil.getTimeString(DateUtil.SimpleDateFormat__YYYYMMDD, list.get(i).getUpdateTime()) + "由" + list.get(i).getUpdateUserNickName() + "完成");
            ha.put("scheduleId", list.get(i).getId());
            ha.put("time_long", list.get(i).getUpdateTime().getTime());

            completedList.add(ha);
        }
        Collections.sort(completedList, mComparatorTime);
        completedAdapter = new CompletedCheckListAdapter(ListActivity.this, completedList, R.layout.item_deleted_checklist, new String[]{"content", "date", "emptyAddress"}, new int[]{R.id.tv_checklist_content, R.id.tv_time});

        //添加新的adapter后，重新设置listView的高度，只有有改变，一般都需要重新设置高度
        initAdapterAndListView(completedAdapter, completedListView);
    }


    /**
     * Inserts one open row built the same way as initAddedCheckList, then re-sorts; with an
     * existing adapter it only notifies and resizes, otherwise it creates the first adapter.
     */
    public void addItemOfAdded(CheckList checkList) {

        if (addedListView.getVisibility() == View.GONE)
            addedListView.setVisibility(View.VISIBLE);
        HashMap<String, Object> ha = new HashMap<String, Object>();
        ha.put("content", checkList.getContent());
        ha.put("date", DateUtil.getTimeString(DateUtil.SimpleDateFormat__YYYYMMDD, checkList.getUpdateTime()) + "由" + checkList.getUpdateUserNickName() + "发起");
        ha.put("time_long", checkList.getUpdateTime().getTime());
        ha.put("emptyAddress", checkList.getLatitude() == null || checkList.getLongitude() == null);
        ha.put("scheduleId", checkList.getId());

        Integer type = 0;
        switch (checkList.getLevel()) {
            case 10: //1- 级别1 级别1 红色
                type = R.drawable.bg_list_banknote_red;
                break;
            case 20:  //2- 级别2 级别2 黄色
                type = R.drawable.bg_list_banknote_yel;
                break;
            case 30:  //3- 级别3 级别3 绿色
                type = R.drawable.bg_list_banknote_green;
                break;
            case 40:  //4- 级别4 紫色
                type = R.drawable.bg_list_banknote_pur;
                break;

            default:  //其他默认为级别1
                type = R.drawable.bg_list_banknote_red;
                break;
        }
        ha.put("type", type);

        addedList.add(ha);
        Collections.sort(addedList, mComparatorTime);
        if (addedAdapter != null)
            refreshListView(addedAdapter, addedListView);
        else {
            addedListView.setVisibility(View.VISIBLE);
            addedAdapter = new AddedCheckListAdapter(ListActivity.this, addedList, R.layout.item_added_checklist, new String[]{"content", "date", "emptyAddress", "type"}, new int[]{R.id.tv_checklist_content, R.id.tv_time, R.id.iv_map_flag, R.id.iv_map_flag});
            initAdapterAndListView(addedAdapter, addedListView);
        }
    }

    /**
     * Same as addItemOfAdded for the completed list; this path also sets emptyAddress and makes
     * the open list visible.
     */
    public void addItemOfCompleted(CheckList checkList) {

        if (completedListView.getVisibility() == View.GONE)
            completedListView.setVisibility(View.VISIBLE);


        HashMap<String, Object> ha = new HashMap<String, Object>();
        ha.put("content", checkList.getContent());
        ha.put("date", DateUtil.getTimeString(DateUtil.SimpleDateFormat__YYYYMMDD, checkList.getUpdateTime()) + "由" + checkList.getUpdateUserNickName() + "完成");
        ha.put("time_long", checkList.getUpdateTime().getTime());
        ha.put("emptyAddress", checkList.getLatitude() == null || checkList.getLongitude() == null);
        ha.put("scheduleId", checkList.getId());

        completedList.add(ha);
        Collections.sort(completedList, mComparatorTime);
        if (completedAdapter != null)
            refreshListView(completedAdapter, completedListView);
        else {
            completedListView.setVisibility(View.VISIBLE);
            completedAdapter = new CompletedCheckListAdapter(ListActivity.this, completedList, R.layout.item_deleted_checklist, new String[]{"content", "date", "emptyAddress"}, new int[]{R.id.tv_checklist_content, R.id.tv_time});
            initAdapterAndListView(completedAdapter, completedListView);
        }
        if (addedListView.getVisibility() == View.GONE)
            addedListView.setVisibility(View.VISIBLE);


    }

    /**
     * Removes the row at position only when position is below the list size, then hides the list
     * once its adapter reports no rows.
     */
    public void delItemOfAdded(int position) {
        if (addedList != null && addedList.size() > position) {
            addedList.remove(position);
            refreshListView(addedAdapter, addedListView);
        }
        // getCount comes from the adapter, so with no adapter set the count is 0 and the list is
        // hidden.
        if (addedListView.getCount() <= 0) {
            addedListView.setVisibility(View.GONE);
        }

    }


    /**
     * Ignores positions outside 0 to size-1; the hide check below still runs.
     */
    public void delItemOfCompleted(int position) {
        if (completedList != null && completedList.size() > position && position >= 0) {
            completedList.remove(position);
            refreshListView(completedAdapter, completedListView);
        }
        if (completedListView.getCount() <= 0) {
            completedListView.setVisibility(View.GONE);
        }

    }

    /**
     * Stores the menu for later title and visibility changes; setMenu hides the edit item if both
     * lists are still empty at this point.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_circle, menu);
        editMenu = menu;
        editMenu.findItem(R.id.add_circle).setTitle("编辑");
        setMenu();
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Toggles edit mode. Example: with isEdit true, a tap sets both adapters' isEdit to true,
     * refreshes them, flips isEdit to false, titles the item "完成" and disables the add button; the
     * next tap reverses each step.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // 两个清单都还没有数据时不处理编辑
        if (completedAdapter == null && addedAdapter == null) {
            return super.onOptionsItemSelected(item);
        }

        // 在此处理您所选的菜单资源ID

        switch (item.getItemId()) {
            case R.id.add_circle: {
                if (isEdit) {
                    if (completedAdapter != null) {
                        completedAdapter.isEdit = isEdit;
                        refreshListView(completedAdapter, completedListView);
                    }
                    if (addedAdapter != null) {
                        addedAdapter.isEdit = isEdit;
                        refreshListView(addedAdapter, addedListView);
                    }
                    // Flips the flag after the adapters have taken its old value.
                    isEdit = isEdit ? false : true;
                    editMenu.findItem(R.id.add_circle).setTitle("完成");
                    btnAddList.setEnabled(false);
                } else {
                    if (completedAdapter != null) {
                        completedAdapter.isEdit = isEdit;
                        refreshListView(completedAdapter, completedListView);
                    }
                    if (addedAdapter != null) {
                        addedAdapter.isEdit = isEdit;
                        refreshListView(addedAdapter, addedListView);
                    }
                    isEdit = !isEdit ? true : false;
                    editMenu.findItem(R.id.add_circle).setTitle("编辑");
                    btnAddList.setEnabled(true);
                }
            }
            break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called on the main thread for CheckListChange events. clear_map_checklist is skipped because
     * this handler itself posts that type after deletes.
     */
    public void onEventMainThread(CheckListChange event) {
        if (event != null && !event.getType().equals("clear_map_checklist")) {
            if (event.getType().equals("added"))
                addItemOfAdded(event.getCheckList());
            else if (event.getType().equals("completed")) {
                // Moves a row from open to completed; adding first is fine because
                // addItemOfCompleted leaves addedList alone, so the position still points at the
                // row to remove.
                addItemOfCompleted(event.getCheckList());
                delItemOfAdded(event.getPosition());
            }
            else if (event.getType().equals("restore_added")) {
                // The reverse move; addItemOfAdded touches only addedList, so the completedList
                // position stays valid.
                addItemOfAdded(event.getCheckList());
                delItemOfCompleted(event.getPosition());
            }
            else if (event.getType().equals("delete_completed")) {
                delItemOfCompleted(event.getPosition());
                // Delete events are passed on as clear_map_checklist with the same checklist and
                // position 0.
                EventBus.getDefault().post(new CheckListChange(event.getCheckList(), "clear_map_checklist", 0));
            }
            else if (event.getType().equals("delete_added")) {
                delItemOfAdded(event.getPosition());
                EventBus.getDefault().post(new CheckListChange(event.getCheckList(), "clear_map_checklist", 0));
            }
            // Re-evaluates the edit item's visibility after any change.
            setMenu();
            if (
                //本人发的
                    (event.getCheckList().getUpdateUserId().equals(Data.getMyInfo().getId()) && (event.getType().equals("added") || event.getType().equals("restore_added")))
                            || (event.getCheckList().getUpdateUserId().equals(Data.getMyInfo().getId()) && (event.getType().equals("completed")))
                            || (!event.getCheckList().getUpdateUserId().equals(Data.getMyInfo().getId()) && (event.getType().equals("delete_added")))
                            || (!event.getCheckList().getUpdateUserId().equals(Data.getMyInfo().getId())) && (event.getType().equals("delete_completed"))
                    ) {

            }
            // Unlike the load callbacks, the placeholder is decided here from the current list
            // sizes.
            if (addedList.size() <= 0 && completedList.size() <= 0)
                viewDefault.setVisibility(View.VISIBLE);
            else
                viewDefault.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the event as a group message to the current circle's third-party group id; all three
     * callback methods are empty, so neither the result nor errors are acted on.
     */
    public void sendMsg(CheckListChange checkListChange) {

        UserOperationUtil.sendGroupMsg(checkListChange, Data.getCurrentCircle().getThirdGroupId(), new EMCallBack() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onProgress(int arg0, String arg1) {

            }

            @Override
            public void onError(int arg0, String arg1) {

            }

        });

    }

    /**
     * Sets the ListView's height to the sum of all row heights plus the dividers between rows, so
     * it shows every row at full height inside the scroll view.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // A null convertView makes the adapter build a new row view, and measure(0, 0)
            // measures it with unspecified size to get its natural height.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        //listView.getDividerHeight()获取子项间分隔符占用的高度
        //params.height最后得到整个ListView完整显示需要的高度
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: 3 rows of 60px and a 2px divider give 180 + 2 * 2 = 184px.
        params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * Used after editing a list the adapter already holds; it notifies first so the height pass
     * measures the new rows. Null arguments are ignored.
     */
    public void refreshListView(BaseAdapter baseAdapter, ListView listView) {
        if (baseAdapter != null && listView != null) {
            baseAdapter.notifyDataSetChanged();
            setListViewHeightBasedOnChildren(listView);
        }
    }

    /**
     * Used when a new adapter is created; it binds the adapter and then sizes the list to its
     * rows.
     */
    public void initAdapterAndListView(BaseAdapter baseAdapter, ListView listView) {
        if (baseAdapter != null && listView != null) {

            listView.setAdapter(baseAdapter);
            setListViewHeightBasedOnChildren(listView);

        }

    }

    /**
     * Orders rows by time_long, largest first. Example: lhs 1000 and rhs 2000 give
     * 2000.compareTo(1000) > 0, so the 2000 row comes first. Every row builder sets time_long,
     * which this method reads without a null check.
     */
    public class ComparatorTime implements Comparator<Object> {
        @Override
        public int compare(Object lhs, Object rhs) {
            HashMap<String, Object> m1 = (HashMap<String, Object>) lhs;
            HashMap<String, Object> m2 = (HashMap<String, Object>) rhs;
            Long time1 = (Long) m1.get("time_long");
            Long time2 = (Long) m2.get("time_long");
            int flag = time2.compareTo(time1);
            return flag;
        }
    }
}
