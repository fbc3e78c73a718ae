/*
 * Builds a popup beside an anchor view and shows it at once. The popup holds emotion icons, a
 * delete icon, a comment field, a comment entry and a row of small avatars of those who reacted.
 * Its content comes from tags on the anchor: the attitude list, the behavior id and the target id.
 * Each click dismisses the popup, and the comment entry also starts the ReplyComment activity. The
 * click is then handed to the listener chained on through setOnClickListener.
 */
package com.lanrivan.circle.component.comment;

import android.app.Service;
import android.content.Intent;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.api2.ImageDownloader;
import com.lanrivan.circle.bean.Attitude;
import com.lanrivan.circle.util.DeviceUtil;
import com.lanrivan.circle.util.TypeIconUtil;
import com.lanrivan.circle.view.CircleImageView;

import java.util.ArrayList;

/**
 * 显示评论界面的起始方法 通过 setOnClickListener来设置行为的回调
 */
public class PopuWidowComment implements View.OnClickListener {

    private PopupWindow   popupWindow;

    private View          view;
    private View          dropView;
    private LayoutInflater li;
    private EditText       met;
    private ViewGroup ll_emotions;
    private TextView  comments_ellipsis_text;

    /**
     * Receives every popup click after dismissal. When it is null, clicks only close the popup or
     * open the reply screen.
     */
    View.OnClickListener mOnClickListener;

    public PopuWidowComment(View setdparent) {
        dropView = setdparent;
        li = (LayoutInflater) dropView.getContext().getSystemService(
                Service.LAYOUT_INFLATER_SERVICE);
        view = li.inflate(R.layout.comment, null);
        met = (EditText) view.findViewById(R.id.comment_et);
        met.setOnClickListener(this);
        view.findViewById(R.id.ic_delete_f).setOnClickListener(this);
        view.findViewById(R.id.ic_emotion_angry).setOnClickListener(this);
        view.findViewById(R.id.ic_emotion_awesome).setOnClickListener(this);
        view.findViewById(R.id.ic_emotion_horror).setOnClickListener(this);
        view.findViewById(R.id.ic_emotion_like).setOnClickListener(this);
        view.findViewById(R.id.ic_emotion_smile).setOnClickListener(this);
        view.findViewById(R.id.comment_comment).setOnClickListener(this);

        ll_emotions = (ViewGroup) view.findViewById(R.id.ll_emotion);
        comments_ellipsis_text = (TextView) view.findViewById(R.id.comments_ellipsis_text);
        // A null or empty list leaves the count text blank. Otherwise the list size is formatted
        // into it.
        ArrayList<Attitude> attlist = (ArrayList<Attitude>) dropView
                .getTag(R.integer.viewtag_attitudes);
        String length_looked = "";
        if (attlist != null && attlist.size() != 0)
            length_looked = String.format("被%s个好友看过", attlist.size());

        comments_ellipsis_text.setText(length_looked);

        // Adds one avatar per attitude with no cap, so a list longer than MaxAvatar shows every
        // entry.
        if (attlist != null)
            for (int i = 0; i < attlist.size(); i++)
                ll_emotions.addView(genAvatarView(attlist.get(i)));

        // 不足MaxAvatar个时用灰色占位头像补齐
        if (attlist == null || attlist.size() < MaxAvatar) {
            // Counts the gray placeholders: MaxAvatar with no list, otherwise the shortfall. For
            // example, 2 attitudes give 6 - 2 = 4, and 8 attitudes skip this block.
            int j = 0;
            if (attlist == null)
                j = MaxAvatar;
            else
                j = MaxAvatar - attlist.size();

            for (int i = 0; i < j; i++)
                ll_emotions.addView(genAvatarView(null));
        }

        // The size is in dp converted to pixels, and showDropLeft reads this width back to
        // position the popup.
        popupWindow = new PopupWindow(view, DeviceUtil.dip2px(230), DeviceUtil.dip2px(168));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(view.getResources().getDrawable(R.drawable.bg_indr_right));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        showDropLeft();
        ViewGroup vg = (ViewGroup) view.findViewById(R.id.linearLayout1);

        Techniques.FadeIn.getAnimator().animate(vg.getChildAt(0));
        Techniques.FadeIn.getAnimator().animate(vg.getChildAt(1));
        Techniques.FadeIn.getAnimator().animate(vg.getChildAt(2));
        Techniques.FadeIn.getAnimator().animate(vg.getChildAt(3));
        Techniques.FadeIn.getAnimator().animate(vg.getChildAt(4));
    }

    /**
     * Field initializers run before the constructor body, so the placeholder logic above already
     * sees 6.
     */
    int MaxAvatar = 6;

    /**
     * Null gives a gray circle with no emotion icon. Otherwise the user's square avatar is loaded
     * through App.bitmapUtils and the icon for the attitude code is set.
     */
    private View genAvatarView(Attitude attitudes) {
        View avatar = li.inflate(R.layout.avatar_small, null);
        CircleImageView cv = ((CircleImageView) avatar.findViewById(R.id.imageView1));
        if (attitudes == null) {
            cv.setBackgroundResource(R.drawable.gl_oval_gray);
            cv.setImageResource(R.drawable.gl_oval_gray);
        } else {
            App.bitmapUtils.display(cv,
                    ImageDownloader.getSquareUrl(attitudes.getUserAvatar()));
            ImageView emotion = (ImageView) avatar.findViewById(R.id.imageView2);
            emotion.setImageResource(TypeIconUtil.getIconByAttitude(attitudes.getAttitude()));
        }
        return avatar;
    }

    /**
     * Sets the top-left corner to the anchor's screen left minus the popup width plus 24dp, and
     * its top plus 10dp, so the popup sits left of the anchor and overlaps it. At density 1 with
     * the anchor left at 500: x = 500 - 230 + 24 = 294.
     */
    private void showDropLeft() {

        Rect r = new Rect();
        dropView.getGlobalVisibleRect(r);// 获取相对于androidsystem的坐标
        popupWindow.showAtLocation(dropView, Gravity.NO_GRAVITY, r.left - popupWindow.getWidth()
                + DeviceUtil.dip2px(24), r.top + DeviceUtil.dip2px(10));
    }

    @Override
    public void onClick(View v) {
        // Dismissing first closes the popup on every click, whatever branch follows.
        popupWindow.dismiss();
        switch (v.getId()) {
            case R.id.comment_comment:
                try {
                    // A tag that is not a Long lands in the outer catch, and no activity starts.
                    Long commenttag_beha_id = (Long) dropView.getTag(R.integer.commenttag_beha_id);
                    Intent intent = new Intent("com.lanrivan.circle.ReplyComment");
                    intent.putExtra("BEHAVIORID", commenttag_beha_id);
                    int target = -1;
                    try {
                        // A missing target tag becomes the string "null", which fails to parse, so
                        // TARGETID stays -1.
                        target = Integer.parseInt(dropView.getTag(R.integer.commenttag_taget_id)+"");
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    intent.putExtra("TARGETID",target);
                    dropView.getContext().startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // Every click is forwarded, the comment entry included, so the listener must ignore ids it
        // does not handle.
        if(mOnClickListener!=null)
            mOnClickListener.onClick(v);
    }

    public PopuWidowComment setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
        return this;
    }

}
