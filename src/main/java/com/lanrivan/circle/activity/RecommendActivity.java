/*
 * Shows a pull-to-refresh list of circle recommendations fetched from CircleAPI. onCreate sets up
 * the pull-down listener and then calls init for the first load. init builds the adapter only when
 * the first answer has items. The refresh callback reuses that list and adapter, or creates them
 * if the first load gave nothing. Both paths show a failure as a tip.
 */
package com.lanrivan.circle.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshYScrollListView;
import com.handmark.pulltorefresh.library.YScrollListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivan.circle.R;
import com.lanrivan.circle.adapter.RecommendAdapter;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.CircleAPI;
import com.lanrivan.circle.bean.Recommend;
import com.lanrivan.circle.util.TipUtil;

import java.util.ArrayList;
import java.util.List;

public class RecommendActivity extends BaseActivity {
    @ViewInject(R.id.listView)
    PullToRefreshYScrollListView pullToRefreshYScrollListView;

    private ListView listView;
    private Context context;
    private List<Recommend> recommendList;
    RecommendAdapter recommendAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        ViewUtils.inject(this);
        context = this;

        listView = pullToRefreshYScrollListView.getRefreshableView();

        // Only pulling from the top is enabled, so the empty onPullUpToRefresh is never reached.
        pullToRefreshYScrollListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshYScrollListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<YScrollListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<YScrollListView> refreshView) {
                CircleAPI.getCircleRecommendInfo(new Callback<List<Recommend>>() {
                    @Override
                    public void onSuccess(List<Recommend> data) {
                        // The refresh indicator is stopped on success, even for an empty result,
                        // and also on failure, so it never stays spinning.
                        if (pullToRefreshYScrollListView != null) {
                            pullToRefreshYScrollListView.onRefreshComplete();
                        }
                        if (data != null && data.size() > 0) {
                            // The first load may have returned nothing, so no list or adapter exists yet
                            if (recommendList == null) {
                                recommendList = new ArrayList<Recommend>();
                                recommendAdapter = new RecommendAdapter(context, recommendList);
                                listView.setAdapter(recommendAdapter);
                            }
                            // The contents are replaced in place so the adapter keeps the same
                            // list object. If a refresh returns nothing, this block is skipped and
                            // the old rows stay.
                            recommendList.clear();
                            recommendList.addAll(data);
                            if (recommendAdapter != null && listView != null) {
                                recommendAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        TipUtil.show(message);
                        if (pullToRefreshYScrollListView != null) {
                            pullToRefreshYScrollListView.onRefreshComplete();
                        }
                    }
                });
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<YScrollListView> refreshView) {
            }
        });
        init();
    }

    private void init() {
        // The list returned by the API is given to the adapter as is. Later refreshes clear and
        // refill that same object. An empty or null first answer sets no adapter, which the
        // refresh callback handles.
        CircleAPI.getCircleRecommendInfo(new Callback<List<Recommend>>() {
            @Override
            public void onSuccess(List<Recommend> data) {
                if (data != null && data.size() > 0) {
                    recommendList = data;
                    recommendAdapter = new RecommendAdapter(context, recommendList);
                    listView.setAdapter(recommendAdapter);
                }
            }

            @Override
            public void onFailure(String code, String message) {
                TipUtil.show(message);
                super.onFailure(code, message);
            }
        });
    }

}
