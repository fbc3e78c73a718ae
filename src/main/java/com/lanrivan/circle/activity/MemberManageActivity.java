/*
 * Shows a circle's members in a checkable list and removes the checked ones from the circle.
 * onCreate picks the circle from the "circle_id" extra, or from Data.getCurrentCircle() when the
 * extra is 0, and wires the adapter and listeners only when that circle has members. Row taps
 * toggle a checkbox and record its state in the adapter's memberCheckMap, keyed by user id.
 * Clicking the quit-circle layout collects the true entries, asks for confirmation and calls
 * CircleAPI.delCircleMembers. A CircleChanged event of type 4 for this circle reloads the adapter
 * from the circle's member list.
 */
package com.lanrivan.circle.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivan.circle.R;
import com.lanrivan.circle.adapter.MemberManageAdapter;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.CircleAPI;
import com.lanrivan.circle.bean.Circle;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.event.CircleChanged;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.util.UserOperationUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemberManageActivity extends BaseActivity {

    @ViewInject(R.id.lv_member)
    ListView lv_member;

    MemberManageAdapter manageAdapter;

    @ViewInject(R.id.layout_quit_circle)
    View layout_quit_circle;

    Dialog deleteDialog;

    /**
     * Reused on every click and cleared first, so ids gathered in an earlier attempt never reach a
     * later delete request; the confirm callback reads this same list when the user taps confirm.
     */
    List<Long> deleteMember;

    private Circle circle;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_member_manage);
        ViewUtils.inject(this);
        setTitle("成员设置");
        context = this;
        // getLongExtra yields 0 when the extra is missing, and 0 is taken below to mean "use the
        // current circle".
        Long circle_id = getIntent().getLongExtra("circle_id", 0);

        Log.d("GZB", "circle_id:" + circle_id);

        if (circle_id == 0) {
            circle = Data.getCurrentCircle();
        } else {

            circle = Data.getCircle(circle_id);
        }

        if (circle != null) {
            // A null or empty member list routes to initNoMember, so manageAdapter stays null and
            // the event handler's adapter check stays false.
            if (circle.getMembers() == null || circle.getMembers().size() < 1) {
                initNoMember();
            } else {
                init();
            }
        }
    }

    private void initNoMember() {
    }

    private void init() {

        manageAdapter = new MemberManageAdapter(context, circle.getMembers());
        lv_member.setAdapter(manageAdapter);

        layout_quit_circle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Nothing happens until at least one row has been tapped, because only row taps
                // put entries into memberCheckMap.
                if (manageAdapter != null &&
                        manageAdapter.memberCheckMap != null &&
                        manageAdapter.memberCheckMap.size() > 0) {

                    if (deleteMember == null) {
                        deleteMember = new ArrayList<Long>();

                    } else {
                        deleteMember.clear();
                    }

                    Set set = manageAdapter.memberCheckMap.entrySet();
                    Iterator iter = set.iterator();

                    // Rows toggled off keep a false entry and are skipped. Example: {11=true,
                    // 12=false, 13=true} gives deleteMember [11, 13] and a dialog asking about 2
                    // members.
                    while (iter.hasNext()) {
                        Map.Entry<Long, Boolean> entry = (Map.Entry<Long, Boolean>) iter.next();
                        Long memberId = entry.getKey();
                        Boolean isChecked = entry.getValue();

                        if (isChecked) {
                            deleteMember.add(memberId);
                        }
                    }

                    if (deleteMember.size() > 0) {

                        //弹出一个确认框，提示你确认要把这些人从圈子里删除么
                        deleteDialog = UserOperationUtil.onCreateDialog(context, "提示", "是否确定将这"
                                + deleteMember.size() + "位成员从圈子中删除？", "确定", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // The whole id list goes in one request; the dialog is dismissed
                                // on both success and failure.
                                CircleAPI.delCircleMembers(circle.getId(), deleteMember, new Callback<Void>() {
                                    @Override
                                    public void onSuccess(Void data) {
                                        Data.refreshCurrentCircle(circle.getId());
                                        deleteDialog.dismiss();
                                    }

                                    @Override
                                    public void onFailure(String code, String tip) {
                                        TipUtil.show("删除失败：" + tip);
                                        deleteDialog.dismiss();

                                    }
                                });
                            }
                        }, "取消");

                        deleteDialog.show();

                    } else {

                        // Reached when rows were tapped but every one is now unchecked.
                        UserOperationUtil.onCreateDialog(context, "提示", "请选择要请出圈子的成员！", "确定").show();
                    }
                }
            }
        });

        lv_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The owner's row is ignored, so the owner's id never enters memberCheckMap and
                // cannot be sent for deletion.
                if (manageAdapter.getItem(position).getUser().getId().equals(circle.getOwnerId())) {
                    //群主不能选中
                } else {

                    // Depends on the adapter storing a ViewHolder as each row view's tag.
                    MemberManageAdapter.ViewHolder viewHodler = (MemberManageAdapter.ViewHolder) view.getTag();

                    viewHodler.checkBox.toggle();
                    // Stores the state after the toggle, so the map mirrors what the checkbox
                    // shows.
                    manageAdapter.memberCheckMap.put(manageAdapter.getItem(position).getUser().getId(), viewHodler.checkBox.isChecked());
                }
            }
        });

    }

    /**
     * 圈子发生变化通知（名称变化、成员变化、图标变化、界面logo变化等）
     */

    public void onEventMainThread(CircleChanged event) {

        // Event-bus handler run on the main thread; events without a circle id are dropped.
        if (event.getCircleId() != null) {

            switch (event.getChangeType()) {
                // Only change type 4 is handled; every other type falls through the switch.
                case 4:

                    //成员发生变化
                    if (manageAdapter != null && event.getCircleId().equals(circle.getId())) {
                        // Re-reads the member list from the Circle object captured in onCreate,
                        // then calls setMemberCheckMap before redrawing.
                        manageAdapter.refreshMember(circle.getMembers());
                        manageAdapter.setMemberCheckMap();
                        manageAdapter.notifyDataSetChanged();

                    }

                    break;
            }

        }
    }
}
