/*
 * Shows a location-intro screen for one circle member whose id comes from the starting intent. Its
 * single button sends that member a reminder through NotificationAPI. The message body joins the
 * current user's show name with a fixed resource string. The screen then closes without waiting
 * for the reply.
 */
package com.lanrivan.circle.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanrivan.circle.R;
import com.lanrivan.circle.api2.NotificationAPI;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.util.TipUtil;

public class LocationIntroActivity extends BaseActivity {

    Long member_id;
    Button sendToFriend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_location_intro);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Falls back to 0 when the intent carries no member_id.
        member_id = getIntent().getLongExtra("member_id", 0);
        sendToFriend = (Button) findViewById(R.id.sendToFriend);
        sendToFriend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The arguments are the target member, a fixed title, the app name and the body
                // built from the user's show name; the callbacks only show a tip.
                NotificationAPI.sendToFriend(member_id,
                        "您有一条新消息！",
                        getResources().getString(R.string.app_name),
                        Data.getMyInfo().getShowName() + getResources().getString(R.string.invite_longtime_nologin),
                        new com.lanrivan.circle.api2.Callback<Void>() {
                            @Override
                            public void onSuccess(Void data) {
                                TipUtil.show("提醒已发送！");
                            }

                            @Override
                            public void onFailure(String code, String message) {
                                TipUtil.show(message);
                            }
                        });
                // Runs right after the request is issued, so the success or failure tip appears
                // after this screen has been closed.
                LocationIntroActivity.this.finish();
            }
        });
    }

}
