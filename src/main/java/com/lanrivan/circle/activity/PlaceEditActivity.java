/*
 * Shows one place of a circle with its map and lets the user edit how each circle member relates
 * to that place. onCreate reads the Place from the intent and puts a map fragment built from it on
 * screen. Each onResume calls init, which asks PlaceAPI for the place's member options and hands
 * them to memberHandler, which builds the list adapter. When the user presses back, the options
 * the adapter holds are sent back to PlaceAPI. The options menu opens PlaceCreateActivity only for
 * the circle owner or the user who created the place.
 */
package com.lanrivan.circle.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lanrivan.circle.R;
import com.lanrivan.circle.adapter.PlaceEditMemberAdapter;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.PlaceAPI;
import com.lanrivan.circle.bean.Behavior;
import com.lanrivan.circle.bean.CircleMember;
import com.lanrivan.circle.bean.Place;
import com.lanrivan.circle.bean.PlaceMemberOption;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.event.CircleChanged;
import com.lanrivan.circle.event.DataLoadFail;
import com.lanrivan.circle.fragment.AMapFragment;
import com.lanrivan.circle.util.LogUtil;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.util.UserOperationUtil;
import com.lanrivan.circle.view.ReboundListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlaceEditActivity extends BaseActivity {
    /**
     * circle_id and place_id stay 0 until init reads them from place; a 0 stops init from loading
     * anything, and a 0 circle_id also makes the edit menu item do nothing.
     */
    private long circle_id = 0;
    private long place_id = 0;
    ReboundListView memberlist;
    public PlaceEditMemberAdapter adapter;
    Context context;
    private final int INITDATE = 0x110;
    private final int INITMEMBER = 0x111;
    private boolean isAddFooter = false;
    private boolean isEdit = false;
    public boolean isDel = false;

    private RelativeLayout layout_map;
    private RelativeLayout layout_invitemember;
    private AMapFragment aMapFragment;

    private Place place;

    private ArrayList<Behavior> list;

    /**
     * A Handler built with no looper binds to the thread creating the activity, the main thread,
     * so the adapter is made and attached there even though the options arrive in a callback. Each
     * INITMEMBER message makes a fresh adapter from the current placeMemberOptionList, dropping
     * the previous adapter and any option map it held.
     */
    Handler memberHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == INITMEMBER) {

                adapter = new PlaceEditMemberAdapter(context, place_id, placeMemberOptionList);
                memberlist.setAdapter(adapter);
            }
            super.handleMessage(msg);
        }
    };
    private TextView palceState;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_placeedit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ViewUtils.inject(this);
        context = this;
        // May be null when the extra is missing; init then loads nothing and only hides the
        // spinner.
        place = (Place) getIntent().getSerializableExtra("place");

        palceState = (TextView) findViewById(R.id.place_state);

        memberlist = (ReboundListView) findViewById(R.id.memberlist);
        layout_map = (RelativeLayout) findViewById(R.id.layout_map);
        layout_invitemember = (RelativeLayout) findViewById(R.id.layout_invitemember);


        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction mTransaction = fragmentManager.beginTransaction();
        // The map fragment takes the same Place object and replaces whatever is in the amap
        // container, so a recreated activity does not stack fragments.
        aMapFragment = (AMapFragment) AMapFragment.newInstanceByPlace(place);
        mTransaction.replace(R.id.amap, aMapFragment);
        mTransaction.commit();

        RelativeLayout btnRelativeLayout = (RelativeLayout) findViewById(R.id.btn_invite);
        btnRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                mIntent.setClass(context, InviteMemberActivity.class);
                // The invite screen gets the current circle id from Data, not the circle_id read
                // from place.
                mIntent.putExtra("CIRCLE_ID", Data.getCurrentCircleId());
                context.startActivity(mIntent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

            // Runs on every resume, so coming back from the invite or edit screens reloads the
            // options and rebuilds the adapter.
            showProgress(true);

            init();
    }

    private List<PlaceMemberOption> placeMemberOptionList;

    /**
     * Checks, in order, that place is set, that its circle id and its id are non-zero, and that
     * Data has members cached for that circle. Only then does it request the options; failing any
     * check leaves the list empty.
     */
    public void init(){
        System.out.println("placeEditActivity init");
        if(place != null){
            circle_id = place.getCircle_id();
            if(circle_id != 0){
                place_id = place.getId();
                if(place_id != 0){
                    List<CircleMember> members = Data.getMembers(circle_id);
                    // No cached members means no request at all: the invite layout is shown
                    // straight away.
                    if(members != null && members.size()>0){
                        PlaceAPI.getPlaceMemberOption(place_id, new Callback<List<PlaceMemberOption>>(){
                            @Override
                            public void onSuccess(List<PlaceMemberOption> data) {
                                placeMemberOptionList = data;
                                // An empty or null answer shows the invite layout instead of a
                                // list. A list of, say, three options goes through memberHandler
                                // as an INITMEMBER message.
                                if(placeMemberOptionList!=null && placeMemberOptionList.size()>0){
                                    Message msg = new Message();
                                    msg.what = INITMEMBER;
                                    memberHandler.sendMessage(msg);
                                }else{
                                    setShowInviteMember();
                                }
                            }

                            @Override
                            public void onFailure(String code, String message) {
                                TipUtil.show(message);
                            }
                        });

                    }else{
                        setShowInviteMember();
                    }

                }
            }

        }
        // Runs as soon as the request is sent, before its callback, and neither callback touches
        // the spinner again.
        showProgress(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_userinfo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_settings:

            Intent intent = new Intent(this, PlaceCreateActivity.class);
            if(circle_id != 0){
                // The ids are Long objects, so longValue() makes this compare values, not
                // references. Editing is allowed if the current user owns the circle or created
                // the place; anyone else only gets the tip.
                if(Data.getCircle(circle_id).getOwnerId().longValue()==Data.getMyInfo().getId().longValue() || place.getUser_id().longValue()==Data.getMyInfo().getId().longValue()) {
                    // This clears the marker on the same place object this activity keeps, not on
                    // a separate copy, so it stays cleared here too.
                    place.setMarker(null);
                    intent.putExtra("place", place);
                    intent.putExtra("CIRCLE_ID", circle_id);
                    startActivity(intent);
                }else {
                    TipUtil.show(R.string.place_edit_tip);
                }
            }
            break;

        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // There is an adapter only once options have loaded; without one nothing is sent.
        if(adapter!=null){
            HashMap<Integer,PlaceMemberOption> hashMap = adapter.getMemberOptionHashMap();
            if(hashMap!=null){
                // The request goes out and the activity closes without waiting. A failure is shown
                // only as a tip, so an edit can be lost without the screen knowing.
                PlaceAPI.setPlaceMemberOptionByList(place_id,hashMap,new Callback<List<PlaceMemberOption>>(){
                    @Override
                    public void onSuccess(List<PlaceMemberOption> data) {
                        super.onSuccess(data);
                    }
                    @Override
                    public void onFailure(String code, String message) {
                        TipUtil.show(message);
                    }
                });
            }
        }

        super.onBackPressed();
    }

    private void showProgress(final boolean show) {
        if(show) {
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.loading).setVisibility(View.GONE);
        }
    }

    public long getCircle_id() {
        return circle_id;
    }

    public void onEvent(CircleChanged event) {
        // Only change type 5 for the current circle is handled. The place is looked up again in
        // Data by its id, and only a non-null result replaces it, both here and in AMapFragment's
        // static copy.
        if(event.getChangeType() == 5) {
            if(event.getCircleId().equals(Data.getCurrentCircleId())) {
                Place updated = Data.getPlace(event.getCircleId(),place.getId());
                if(updated != null) {
                    place = updated;
                    AMapFragment.setmPlace(place);
                }
            }
        }
    }

    /**
     * Hides progress through UserOperationUtil, which is not the same loading view that
     * showProgress toggles.
     */
    public void onEventMainThread (DataLoadFail dataLoadFail) {
        LogUtil.e(this,"DataLoadFail");
        UserOperationUtil.showProgress(this, View.GONE);
    }

    private void setShowInviteMember(){
        layout_invitemember.setVisibility(View.VISIBLE);
    }
}
