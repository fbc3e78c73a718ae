/*
 * Turns clicks in the comment popup into server requests for one behavior. An emotion icon sends
 * an attitude code through NewsAPI.createNewsAttitude, and the delete icon calls
 * NewsAPI.deleteNews. Results are broadcast on the default EventBus for any subscribing screens,
 * and failures show the server message as a tip. Only the behavior's id is read, so a Behavior
 * carrying just an id is enough.
 */
package com.lanrivan.circle.component.comment;

import android.view.View;

import com.lanrivan.circle.R;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.NewsAPI;
import com.lanrivan.circle.bean.Attitude;
import com.lanrivan.circle.bean.Behavior;
import com.lanrivan.circle.event.CircleBehaviorDeleted;
import com.lanrivan.circle.event.ComentSucessed;
import com.lanrivan.circle.event.UpdateItem;
import com.lanrivan.circle.event.UserBehaviorDeleted;
import com.lanrivan.circle.util.LogUtil;
import com.lanrivan.circle.util.TipUtil;

import de.greenrobot.event.EventBus;

/**
 * 对于行为的赞处理，点击删除按钮则是删除
 */
public class AttitudeOnClickListener implements View.OnClickListener {

    private Behavior mBehavior;

    public AttitudeOnClickListener(Behavior behavior) {
        mBehavior = behavior;
    }

    @Override
    public void onClick(View v) {
        LogUtil.i(this, "v" + v.getId());
        // The -1 is never sent, because every id that sets no code returns before the request. For
        // example, ic_emotion_like sends 4.
        int att = -1;
        switch (v.getId()) {
            case R.id.ic_emotion_like:
                att = 4;
                break;
            case R.id.ic_emotion_smile:
                att = 5;
                break;
            case R.id.ic_emotion_awesome:
                att = 2;
                break;
            case R.id.ic_emotion_horror:
                att = 3;
                break;
            case R.id.ic_emotion_angry:
                att = 1;
                break;
            case R.id.ic_delete_f:
                deleteBehavior();
                return;
            // Ids such as comment_et or comment_comment, which PopuWidowComment also forwards
            // here, fall through and do nothing.
            default:
                return;
        }

        NewsAPI.createNewsAttitude(mBehavior.getId(), att, new Callback<Attitude>() {
            public void onSuccess(Attitude object) {
                // Posts a comment-success event with the id and 0L, then an item refresh for the
                // same id.
                EventBus.getDefault().post(new ComentSucessed(mBehavior.getId(), 0L));
                EventBus.getDefault().post(new UpdateItem(mBehavior.getId()));
            }

            @Override
            public void onFailure(String errorNo, String strMsg) {
                TipUtil.show(strMsg);
            }
        });
    }

    public void deleteBehavior() {

        NewsAPI.deleteNews(mBehavior.getId(), new Callback<Void>() {
            public void onSuccess(Void object) {
                // Posts a deletion event for both the circle list and the user's list, so each
                // view can drop the item.
                EventBus.getDefault().post(new CircleBehaviorDeleted(mBehavior.getId()));
                EventBus.getDefault().post(new UserBehaviorDeleted(mBehavior.getId()));
            }

            @Override
            public void onFailure(String errorNo, String strMsg) {
                TipUtil.show(strMsg);
            }
        });
    }
}
