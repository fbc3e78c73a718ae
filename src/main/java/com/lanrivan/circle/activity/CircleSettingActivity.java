/*
 * Shows the settings screen for the current circle: its name, a type icon, and whether anyone
 * besides one member belongs to it. In onCreate, the signed-in user's id is compared with the
 * circle's owner id to decide which actions are wired up. The owner gets a dissolve button and a
 * name editor; anyone else gets a quit button and no name editor. Dissolve and quit both ask for
 * confirmation, call the server, and only on success remove the circle from Data, post a
 * CircleChanged event and finish the screen. A name change goes through an edit dialog, and on
 * success the local current circle is refreshed.
 */
package com.lanrivan.circle.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanrivan.circle.R;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.CircleAPI;
import com.lanrivan.circle.bean.Circle;
import com.lanrivan.circle.bean.User;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.event.CircleChanged;
import com.lanrivan.circle.util.IntentOperationUtil;
import com.lanrivan.circle.util.StringUtil;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.util.UserOperationUtil;

import de.greenrobot.event.EventBus;

public class CircleSettingActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.img_circle_type)
    ImageView imgCircleType;

    @ViewInject(R.id.tv_circle_name)
    TextView tvCircleName;
    @ViewInject(R.id.tv_members_love)
    TextView tvMembersLove;
    @ViewInject(R.id.frame_nobody)
    View viewNobody;

    @ViewInject(R.id.frame_somebody)
    View viewSomebody;

    @ViewInject(R.id.btn_invite)
    View btnInviteMembers;
    // 操作
    @ViewInject(R.id.linear_operation)
    View viewOperation;
    @ViewInject(R.id.btn_cancel)
    TextView btnCancel;

    @ViewInject(R.id.btn_exit_circle)
    TextView btnExit;
    /**
     * Loaded from Data.getCurrentCircle in onCreate and read for its name, type, members and id.
     * The dissolve and quit handlers instead take the id from Data.getCurrentCircleId when the
     * user confirms.
     */
    private Circle circle;
    private Context mContext;
    /**
     * Replaced by a newly built edit dialog each time the name editor is opened; the success
     * callback of the rename dismisses it.
     */
    private Dialog dialog;
    @ViewInject(R.id.btn_edit_name)
    TextView btnEditName;

    /**
     * Handler for the exit button when the user is the owner: opens a confirm dialog titled "提示"
     * with "确定" and "取消", and only "确定" sends the delete request.
     */
    private View.OnClickListener deleteBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserOperationUtil.onCreateDialog(CircleSettingActivity.this, "提示", "确定解散 " + circle.getName() + " 圈子？", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Long circleId = Data.getCurrentCircleId();
                    CircleAPI.deleteCircle(circleId, new Callback<Void>() {
                        @Override
                        public void onSuccess(Void data) {
                            //在本地删除圈子
                            Data.delCircle(circleId);
                            EventBus.getDefault().post(new CircleChanged(circleId, 2));
                            TipUtil.show("您已解散 " + circle.getName() + " 圈子");
                            // The screen closes only on success; on failure it stays open and
                            // shows the server's message.
                            finish();
                        }

                        @Override
                        public void onFailure(String code, String message) {
                            TipUtil.show(message);
                        }
                    });
                }
            }, "取消").show();
        }
    };
    /**
     * Handler for the exit button when the user is not the owner; same flow as dissolving, but it
     * calls quitFromCircle and posts the same CircleChanged value 2.
     */
    private View.OnClickListener quitBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserOperationUtil.onCreateDialog(CircleSettingActivity.this, "提示", "确定退出" + circle.getName() + " 圈子？", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    final Long circleId = Data.getCurrentCircleId();
                    CircleAPI.quitFromCircle(circleId, new Callback<Void>() {

                        @Override
                        public void onSuccess(Void data) {
                            Data.delCircle(circleId);
                            EventBus.getDefault().post(
                                    new CircleChanged(circleId, 2));
                            TipUtil.show("您已退出 " + circle.getName() + " 圈子");
                            finish();
                        }

                        @Override
                        public void onFailure(String code, String message) {
                            TipUtil.show(message);
                        }
                    });
                }
            }, "取消").show();
        }
    };
    /**
     * Builds a new edit dialog on every click through updateCircleName, then shows it only if a
     * dialog was actually returned.
     */
    private View.OnClickListener editBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateCircleName();
            if (dialog != null) {
                dialog.show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ViewUtils.inject, because injection looks up the annotated
        // views in it.
        setContentView(R.layout.activity_cricle_setting);
        ViewUtils.inject(this);

        setTitle(getResources().getString(R.string.action_settingcircle));
        mContext = this;
        circle = Data.getCurrentCircle();
        User user = Data.getMyInfo();
        // The owner id is unboxed with longValue, so the comparison is by numeric value. For
        // example, ids 42 and 42 select the owner branch.
        if (user.getId().equals(circle.getOwnerId().longValue())) {
            btnExit.setText("解散圈子");
            btnExit.setOnClickListener(deleteBtnClicked);
            btnEditName.setOnClickListener(editBtnClicked);
        } else {
            btnExit.setText("退出圈子");
            btnExit.setOnClickListener(quitBtnClicked);
            btnEditName.setVisibility(View.GONE);
        }
        // init fills the views only when a current circle was found.
        if (circle != null) {
            init();
        }


    }

    private void init() {
        // Concatenating with "" turns the name into a String; a null name would show as the text
        // "null".
        tvCircleName.setText(circle.getName() + "");
        // Types 1, 2 and 3 each get their own icon; any other value falls back to the type 1 icon.
        switch (circle.getType()) {
            case 1:
                imgCircleType.setImageResource(R.drawable.ic_circle_home);
                break;
            case 2:
                imgCircleType.setImageResource(R.drawable.ic_circle_two);
                break;
            case 3:
                imgCircleType.setImageResource(R.drawable.ic_circle_friend);
                break;

            default:
                imgCircleType.setImageResource(R.drawable.ic_circle_home);
        }

        // The "somebody" frame needs at least two members, for example 2; a list of 0 or 1 shows
        // the "nobody" frame.
        if (circle.getMembers().size() > 1) {
            viewSomebody.setVisibility(View.VISIBLE);
            viewNobody.setVisibility(View.GONE);

        } else {
            viewNobody.setVisibility(View.VISIBLE);
            viewSomebody.setVisibility(View.GONE);
        }
    }

    /**
     * Only defers to the default back behavior.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Plays fade_in on the operation panel and makes it VISIBLE when the animation ends.
     */
    private void showOperationView() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        viewOperation.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewOperation.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Plays fade_out and sets the panel GONE only in onAnimationEnd, so it stays on screen while
     * it fades.
     */
    private void hideOperationView() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        viewOperation.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewOperation.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Bound through xUtils to five ids. Only cancel and a tap on the panel itself hide the panel,
     * and invite opens the invite screen for this circle and closes this one. btn_edit_name and
     * btn_edit_name_location reach the default branch here and do nothing.
     */
    @Override
    @OnClick({R.id.btn_cancel, R.id.btn_edit_name, R.id.btn_invite, R.id.linear_operation, R.id.btn_edit_name_location})
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_cancel:
            case R.id.linear_operation:
                hideOperationView();
                break;
            case R.id.btn_invite:
                IntentOperationUtil.startInviteActivity(this,circle.getId());
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Builds the rename dialog with "完成" and "取消" buttons. The done handler reads the text from
     * UserOperationUtil.editText, rejects text that is empty after trimming, and checks ownership
     * again before sending.
     */
    private void updateCircleName() {
        dialog = UserOperationUtil.onCreateEditDialog(this, "修改圈子名称", "完成", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (StringUtil.isEmpty(UserOperationUtil.editText.getText().toString().trim())) {
                    TipUtil.show("名称不能为空!");
                } else {
                    if (circle.getOwnerId().equals(Data.getMyInfo().getId())) {
                        // The text is sent untrimmed: " Home " passes the emptiness check and goes
                        // to the server with its spaces.
                        CircleAPI.updateCircle(circle.getId(),
                                UserOperationUtil.editText.getText().toString(), new Callback<Circle>() {

                                    @Override
                                    public void onSuccess(Circle data) {
                                        // The dialog is dismissed only on success, so after a
                                        // failure it stays open for another try.
                                        Data.refreshCurrentCircle();
                                        dialog.dismiss();
                                        TipUtil.show("修改成功!");
                                    }

                                    @Override
                                    public void onFailure(String code, String message) {
                                        TipUtil.show(message);
                                    }
                                });
                    } else {
                        TipUtil.show("您不是圈子的创建者，无权性修改名称!");
                    }
                }
            }
        }, "取消");
    }
}
