/*
 * Base for fragments that post news to a circle. Subclasses set type and circleId and hand over a
 * callback in init, then call createShuoShuo for a text post or createShuoShuoWithImage for a post
 * with a file. Both post a DataLoading event on the EventBus before the request and
 * DataLoadSuccess when it succeeds; the image post sends DataLoadSuccess on failure too.
 */
package com.lanrivan.circle.fragment;

import android.view.View;

import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.NewsAPI;
import com.lanrivan.circle.bean.Behavior;
import com.lanrivan.circle.event.DataLoadSuccess;
import com.lanrivan.circle.event.DataLoading;
import com.lanrivan.circle.event.PhotoSucessed;
import com.lanrivan.circle.util.NumberUtil;
import com.lanrivan.circle.util.TipUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaseZoneFragment extends BaseFragment {
    protected View view;
    /**
     * News type kept as text and converted by NumberUtil.toInteger; subclasses override it, as
     * AskHelpEndFragment does with 5.
     */
    protected String type = "2";
    /**
     * Parsed with Long.valueOf before each request, so it must hold a number by then; the empty
     * default would throw NumberFormatException.
     */
    protected String circleId = "";
    onShuoShuoCreated monShuoShuoCreated;


    /**
     * Receives the outcome of createShuoShuo only; createShuoShuoWithImage reports through toasts
     * instead.
     */
    public interface onShuoShuoCreated {
        void onSuccess(String string);
        void onFailure(Throwable t, int errorNo, String strMsg);

    }

    protected void setRootView(View view) {
        this.view = view;
    }

    protected void init(View view, onShuoShuoCreated monShuoShuoCreated) {
        this.view = view;
        this.monShuoShuoCreated = monShuoShuoCreated;


    }

    public void createShuoShuo(String circleId, String content, String type, String subtype) {
        List<Long> circleIdList = new ArrayList<>();
        // Each request targets exactly one circle, wrapped in a one-element list.
        circleIdList.add(Long.valueOf(circleId));
        EventBus.getDefault().post(new DataLoading(""));
        NewsAPI.createNews(circleIdList, NumberUtil.toInteger(type), NumberUtil.toInteger(subtype), content, null, new Callback<Behavior>() {
            @Override
            public void onSuccess(Behavior data) {
                // The callback is optional; with none set, only the event is posted.
                if (monShuoShuoCreated != null)
                    monShuoShuoCreated.onSuccess("签到成功！");
                EventBus.getDefault().post(new DataLoadSuccess(""));
            }

            @Override
            public void onFailure(String code, String message) {
                if (monShuoShuoCreated != null)
                    monShuoShuoCreated.onSuccess("签到失败，请稍后再试。");
            }
        });
    }

    public void createShuoShuoWithImage(String circleId, String content, String type, String subtype, String path) {
        List<Long> circleIdList = new ArrayList<>();
        circleIdList.add(Long.valueOf(circleId));
        EventBus.getDefault().post(new DataLoading(""));
        NewsAPI.createNews(circleIdList, NumberUtil.toInteger(type), NumberUtil.toInteger(subtype), content, new File(path), new Callback<Behavior>() {
            @Override
            public void onSuccess(Behavior data) {
                // PhotoSucessed is posted as well, for EventBus subscribers that wait for a new
                // photo.
                TipUtil.show("发表照片成功!");
                EventBus.getDefault().post(new DataLoadSuccess(""));
                EventBus.getDefault().post(new PhotoSucessed());
            }

            @Override
            public void onFailure(String code, String message) {
                TipUtil.show("发表照片失败，请稍后再试!");
                EventBus.getDefault().post(new DataLoadSuccess(""));
            }

        });

    }

}
