/*
 * Final screen of a help request. It shows the user's avatar, name and address, posts a text news
 * of type 5 to the current circle once, and offers buttons that open the phone dialer with an
 * emergency number. It borrows the map from the activity's AMapFragment: mapScreenshot asks that
 * map for a screenshot, onMapScreenShot writes it as a PNG to a fixed temp file, and sendHelp
 * posts that file as an image news through BaseZoneFragment.
 */
package com.lanrivan.circle.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.activity.AskHelpActivity;
import com.lanrivan.circle.bean.Circle;
import com.lanrivan.circle.bean.User;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.util.StringUtil;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.view.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AskHelpEndFragment extends BaseZoneFragment implements View.OnClickListener, View.OnTouchListener, AMap.OnMapScreenShotListener {
    @ViewInject(R.id.username)
    TextView username;
    @ViewInject(R.id.address)
    TextView address;
    @ViewInject(R.id.img_avatar)
    CircleImageView img_avatar;
    @ViewInject(R.id.call_110)
    View call_110;
    @ViewInject(R.id.call_119)
    View call_119;
    @ViewInject(R.id.call_120)
    View call_120;
    @ViewInject(R.id.textView1)
    TextView locationText;
    private View view;
    private AMapFragment aMapFragment;
    /**
     * Static copy of the map taken in onCreateView; mapScreenshot needs it set.
     */
    private static AMap aMap;
    Circle mCircle;
    private boolean helpPosted;

    /**
     * One fixed file in the external storage root, built once when the class loads; each
     * screenshot overwrites it.
     */
    private static final String previewTempPath = Environment.getExternalStorageDirectory() + "/tmpPic" + ".png";

    public static Fragment newInstance() {
        return new AskHelpEndFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_askhelp_end, container, false);
        ViewUtils.inject(this, view);
        User user = Data.getMyInfo();
        String avatarUrl = user.getAvatarUrl();
        if (StringUtil.isNotEmpty(avatarUrl))
            App.bitmapUtils.display(img_avatar, avatarUrl);
        else
            img_avatar.setImageResource(R.drawable.ic_default_avatar);
        username.setText(user.getShowName());
        if (Data.getMyLocation() != null && Data.getMyLocation().getAddress() != null)
            address.setText(Data.getMyLocation().getAddress());
        else {
            address.setText("");
        }
        // The host must be AskHelpActivity, or the cast throws ClassCastException; the map is
        // copied only when that activity has a map fragment, otherwise the static aMap keeps its
        // earlier value.
        aMapFragment = ((AskHelpActivity) getActivity()).getaMapFragment();
        if (aMapFragment != null)
            aMap = AMapFragment.getaMap();
        // Must be set before createShuoShuo below and before sendHelp, both of which send it;
        // BaseZoneFragment's default is 2.
        type = "5";
        setRootView(view);
        // The callbacks are empty, so the outcome of the text post is not shown here;
        // BaseZoneFragment still posts its loading events.
        init(view, new onShuoShuoCreated() {
            @Override
            public void onSuccess(String string) {
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            }
        });
        mCircle = Data.getCurrentCircle();
        // Posts the help news only once per fragment, not again when the view is recreated.
        if (mCircle != null && savedInstanceState == null && !helpPosted) {
            helpPosted = true;
            // Must be numeric, since createShuoShuo parses it with Long.valueOf.
            circleId = String.valueOf(mCircle.getId());
            createShuoShuo(circleId, "请求帮助", type, "");
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @OnClick({R.id.call_110, R.id.call_120, R.id.call_119})
    public void onClick(View v) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        switch (v.getId()) {
            case R.id.call_110: {
                Intent mIntent_110 = new Intent(Intent.ACTION_DIAL);
                mIntent_110.setData(Uri.parse("tel:" + "110"));
                getActivity().startActivity(mIntent_110);
            }
            break;
            case R.id.call_120: {
                Intent mIntent_120 = new Intent(Intent.ACTION_DIAL);
                mIntent_120.setData(Uri.parse("tel:" + "120"));
                getActivity().startActivity(mIntent_120);
            }
            break;
            case R.id.call_119: {
                Intent mIntent_119 = new Intent(Intent.ACTION_DIAL);
                mIntent_119.setData(Uri.parse("tel:" + "119"));
                getActivity().startActivity(mIntent_119);
            }
            break;
            default:
                break;
        }

    }

    @Override
    @SuppressLint("NewApi")
    public boolean onTouch(View v, MotionEvent event) {
        // Dims the touched view to 70% opacity on press and restores it on release; returning
        // false lets click handling still run.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setAlpha((float) 0.7);
        } else if (MotionEvent.ACTION_UP == event.getAction()) {
            v.setAlpha((float) 1.0);
        }
        return false;
    }


    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        boolean b;
        try {

            FileOutputStream fos = new FileOutputStream(
                    previewTempPath);
            // PNG is lossless, so the quality of 100 is ignored; compress returns false when the
            // bitmap could not be written.
            b = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            // 刷新该文件
            try {
                // Errors while flushing or closing are only logged; whether to upload depends on
                // the compress result alone.
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (b) {
                sendHelp();
            } else {
                TipUtil.show("截屏失败");
            }
        } catch (FileNotFoundException e) {
            // If the file cannot be opened, the user is told the screenshot failed.
            e.printStackTrace();
            TipUtil.show("截屏失败");
        }
    }


    /**
     * Does nothing; only the one-argument overload writes and sends the image.
     */
    @Override
    public void onMapScreenShot(Bitmap bitmap, int i) {

    }

    /**
     * Starts the asynchronous screenshot; the result arrives in onMapScreenShot, with this
     * fragment as the listener.
     */
    public void mapScreenshot() {
        aMap.getMapScreenShot(this);

    }


    private void sendHelp() {
        // Re-reads the current circle, so the image goes to whichever circle is current when the
        // screenshot finishes; with none, nothing is sent and no message is shown.
        mCircle = Data.getCurrentCircle();
        if (mCircle != null) {
            File file = new File(previewTempPath);
            if (file != null && file.exists() && !file.isDirectory()) {
                circleId = String.valueOf(mCircle.getId());
                createShuoShuoWithImage(circleId, "请求帮助", type, "", previewTempPath);
            } else {
                TipUtil.show("截图未生产成功");
            }
        }
    }

}
