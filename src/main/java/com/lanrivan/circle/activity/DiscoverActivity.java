/*
 * Shows a menu of entry buttons for the current circle and starts the matching screen for each
 * click. onClick compares the clicked view with the injected fields. It then calls an
 * IntentOperationUtil helper or sends an implicit intent by action string, adding the current
 * circle id where the target needs it. The share button runs the SocialUtil steps in a fixed
 * order.
 */
package com.lanrivan.circle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanrivan.circle.R;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.util.IntentOperationUtil;
import com.lanrivan.circle.util.SocialUtil;

public class DiscoverActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.button1)
    View btnIntimary;
    @ViewInject(R.id.button2)
    View btnSafeArea;
    @ViewInject(R.id.button3)
    View btnPhoto;
    @ViewInject(R.id.button4)
    View btnWhereGoing;
    @ViewInject(R.id.button5)
    View btnFeedback;
    @ViewInject(R.id.button6)
    View btnProblem;

    @ViewInject(R.id.btn_list)
    View btnList;

    @ViewInject(R.id.button_marker)
    View btn_marker;

    //分享
    @ViewInject(R.id.button_share)
    View btnShare;

    @ViewInject(R.id.button_circlesetting)
    View btn_circleSetting;

    @ViewInject(R.id.button_invite)
    View btn_invite;

    @ViewInject(R.id.red_point)
    TextView tv_red_point;
    @ViewInject(R.id.red_badge)
    TextView tv_red_badge;

    /**
     * Holds this activity, set in onCreate and handed to SocialUtil.initSocial when sharing.
     */
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before ViewUtils.inject so the annotated views can be found.
        setContentView(R.layout.fragment_circle_discovery);
        mActivity = this;
        ViewUtils.inject(this);
    }

    /**
     * Matches by reference against the injected views; the first match wins, and a view that
     * matches none does nothing.
     */
    @Override
    @OnClick({R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6, R.id.btn_list, R.id.button_marker, R.id.button_share, R.id.button_circlesetting, R.id.button_invite})
    public void onClick(View v) {
        if (btn_circleSetting == v) {
            // The circle id is read from Data at click time, so it follows whichever circle is
            // current.
            IntentOperationUtil.startCircleManage(this,Data.getCurrentCircleId());
        } else if (btn_invite == v) {
            IntentOperationUtil.startInviteActivity(this,Data.getCurrentCircleId());
        } else if (btnIntimary == v) {
            // The timeline is opened by action string without a circle id, unlike the place,
            // marker and album screens below.
            startActivity(new Intent("com.lanrivan.circle.timeline"));
        } else if (btnSafeArea == v) {
            Intent intent = new Intent("com.lanrivan.circle.place");
            // These targets read the id under the key "CIRCLE_ID".
            intent.putExtra("CIRCLE_ID", Data.getCurrentCircleId());
            startActivity(intent);
        } else if (btn_marker == v) {
            Intent intent = new Intent("com.lanrivan.circle.markers");
            intent.putExtra("CIRCLE_ID", Data.getCurrentCircleId());
            startActivity(intent);

        } else if (btnPhoto == v) {

            Intent intent = new Intent("com.lanrivan.circle.albums");
            intent.putExtra("CIRCLE_ID", Data.getCurrentCircleId());
            startActivity(intent);

        } else if (btnWhereGoing == v) {
            IntentOperationUtil.startWhereGoing(this);
        } else if (btnFeedback == v) {
            IntentOperationUtil.startFeedbackActivity(this);
        } else if (btnList == v) {

            IntentOperationUtil.startListActivity(this);
        } else if (btnShare == v){
            //分享
            SocialUtil.initSocial(mActivity);
            // Runs on every click in this order: init with the activity, configure platforms, set
            // the content, then open the share board.
            SocialUtil.configPlatforms();
            SocialUtil.setShareContent();
            SocialUtil.openShareBoardNew();
        }
        else if (btnProblem == v){
            IntentOperationUtil.startProblemActivity(this);
        }
    }

}
