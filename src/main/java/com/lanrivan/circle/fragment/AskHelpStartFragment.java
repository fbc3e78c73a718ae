/*
 * First help screen: a ten-second countdown on a round text view, followed by a switch to
 * AskHelpEndFragment in the activity's askhelp container. The handler runs the countdown runnable
 * once per second. Tapping the number skips the wait, and the cancel button goes back instead.
 * Pausing stops the runnable and resuming restarts it, with waitTime keeping the remaining count.
 */
package com.lanrivan.circle.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.bean.User;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.util.StringUtil;
import com.lanrivan.circle.view.CircleImageView;
import com.lanrivan.circle.view.CircleTextView;

public class AskHelpStartFragment extends Fragment implements View.OnClickListener {
    @ViewInject(R.id.textView_circle)
    CircleTextView circleTextView;
    @ViewInject(R.id.address)
    TextView address;
    @ViewInject(R.id.username)
    TextView username;
    @ViewInject(R.id.textView4)
    View btnCancel;
    @ViewInject(R.id.img_avatar)
    CircleImageView img_avatar;
    private View view;
    Handler handler = new Handler();
    /**
     * Seconds still to show; it is not reset on resume, so a countdown paused at 4 continues from
     * 4.
     */
    int waitTime = 10;
    // Countdown: ticks once a second, then switches to the end fragment
    Runnable run = new Runnable() {
        @Override
        public void run() {
            // Trace with waitTime 10: the first tick shows 10 and leaves 9, the tenth shows 1 and
            // leaves 0, and the eleventh tick, about ten seconds after the first, replaces the
            // fragment.
            if (waitTime > 0) {
                circleTextView.setText(waitTime + "");
                Techniques.Pulse.getAnimator().animate(circleTextView);
                handler.postDelayed(this, 1000);
                waitTime--;
            } else {
                // If the fragment is detached by then, getActivity is null and no switch happens.
                if (getActivity() != null) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction mTransaction = fragmentManager.beginTransaction();
                    mTransaction.replace(R.id.askhelp, AskHelpEndFragment.newInstance());
                    mTransaction.commit();
                }
            }
        }
    };

    public static Fragment newInstance() {
        return new AskHelpStartFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_askhelp_start, container, false);
        ViewUtils.inject(this, view);
        User user = Data.getMyInfo();
        String avatarUrl = user.getAvatarUrl();
        if (StringUtil.isNotEmpty(avatarUrl))
            App.bitmapUtils.display(img_avatar, avatarUrl);
        else
            img_avatar.setImageResource(R.drawable.ic_default_avatar);
        username.setText(user.getShowName());
        // A missing location or a not yet resolved address shows as empty text.
        address.setText((Data.getMyLocation() == null || Data.getMyLocation().getAddress() == null ? "" : "" + Data.getMyLocation().getAddress()));
        // The first tick runs at once; onResume then removes and posts it again, so the count
        // carries on from waitTime without a second chain.
        handler.post(run);
        circleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pending tick is removed first, so it cannot start a second replace after
                // this one.
                handler.removeCallbacks(run);
                if (getActivity() != null) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction mTransaction = fragmentManager.beginTransaction();
                    mTransaction.replace(R.id.askhelp, AskHelpEndFragment.newInstance());
                    mTransaction.commit();
                }
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing before posting leaves exactly one chain of ticks, even when onCreateView posted
        // one just before.
        handler.removeCallbacks(run);
        handler.post(run);
    }

    @Override
    public void onPause() {
        // Stopped before the superclass call, so no tick runs and no replace is tried while the
        // fragment is paused.
        handler.removeCallbacks(run);
        super.onPause();
    }

    @Override
    @OnClick(R.id.textView4)
    public void onClick(View v) {
        // Bound by xUtils through @OnClick on textView4; the check ignores any other view passed
        // in.
        if (btnCancel == v) {
            getActivity().onBackPressed();
        }

    }
}
