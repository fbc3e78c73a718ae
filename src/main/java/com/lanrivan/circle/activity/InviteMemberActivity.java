/*
 * Lets the user invite a phone number into the current circle by typing it, picking a device
 * contact, or scanning a QR code, and shows the circle's recent invitations below those controls.
 * Every path ends in CircleAPI.inviteCircleMember with a one-element list, and the first returned
 * Invite's status picks a tip. Status 2 also opens an SMS prompt stored in the shared dialogSMS
 * field. Statuses 1 and 2 call refreshNotificationList. NotificationAPI fills notificationList,
 * and the handler then rebuilds the adapter on the ReboundListView whose header holds the input
 * controls.
 */
package com.lanrivan.circle.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanrivan.circle.R;
import com.lanrivan.circle.adapter.RecentlyInvitedAdapter;
import com.lanrivan.circle.api2.CircleAPI;
import com.lanrivan.circle.api2.NotificationAPI;
import com.lanrivan.circle.bean.Invite;
import com.lanrivan.circle.bean.RecentlyNotification;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.util.LogUtil;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.util.UserOperationUtil;
import com.lanrivan.circle.view.ReboundListView;

import java.util.ArrayList;
import java.util.List;

public class InviteMemberActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 扫描二维码
     */
    private static final int SCANNIN_GREQUEST_CODE = 3;

    @ViewInject(R.id.invitelist)
    ReboundListView inviteList;

    private EditText etPhone;

    /**
     * Replaced wholesale by each recent-invites response; the handler wraps it in a new adapter
     * rather than mutating it.
     */
    private List<RecentlyNotification> notificationList;
    private RecentlyInvitedAdapter recentlyInvitedAdapter;

    /**
     * Read once in onCreate and used by every invite request, while init and
     * refreshNotificationList read the current circle id again on each call.
     */
    Long cricleId;

    private View btnInvite, contacts, wx_contacts;

    LayoutInflater inflater;
    private View layout_recently;

    private View btnQRCapture;

    @ViewInject(R.id.btn_add)
    View btnAddOfQR;

    @ViewInject(R.id.btn_cancel)
    View btnCancelOfQR;

    @ViewInject(R.id.view_qr)
    RelativeLayout viewQR;

    Context context;
    private Dialog dialogSMS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_member);
        ViewUtils.inject(this);
        inflater = LayoutInflater.from(this);

        setTitle(getString(R.string.invited_members));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 初始化
        cricleId = Data.getCurrentCircleId();
        context = this;

        // The header inflates without a parent and is added as a non-selectable header, so it
        // scrolls with the list and takes position 0.
        View headerView = inflater.inflate(R.layout.item_recently_invited_head, null);
        inviteList.addHeaderView(headerView, null, false);
        inviteList.setHeaderDividersEnabled(false);

        etPhone = (EditText) headerView.findViewById(R.id.et_phone);
        btnInvite = headerView.findViewById(R.id.btn_invite_header);

        btnQRCapture = headerView.findViewById(R.id.btn_qr_capture);
        btnQRCapture.setOnClickListener(this);

        contacts = headerView.findViewById(R.id.layout_contacts);

        wx_contacts = headerView.findViewById(R.id.layout_wx_contacts);

        layout_recently = headerView.findViewById(R.id.layout_recently);

        inviteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting 1 skips the header: tapping the first invite row gives position 1,
                // which maps to adapter item 0, and that row's phone is copied into the input.
                etPhone.setText(((RecentlyNotification) recentlyInvitedAdapter.getItem(position - 1)).getPhone());
                // 隐藏键盘
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the invite button enabled only while the field holds at least one
                // character; any edit that empties it disables the button again.
                if (s.length() > 0) {
                    btnInvite.setEnabled(true);
                } else {
                    btnInvite.setEnabled(false);
                }
            }
        });

        btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteNumberOfPhone(etPhone.getText().toString());
            }
        });

        contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickContact();
            }
        });

        init();
    }

    /**
     * Trims the number, sends it as a single-entry list, and maps the server status to a tip.
     * Statuses -4, -3, -2 and -1 only show a message. Status 1 confirms and reloads the recent
     * list. Status 2 means the invite was recorded but the number is unregistered, so a dialog
     * offers to send an SMS to the same trimmed number before reloading.
     */
    private void inviteNumberOfPhone(String number) {
        final String phoneNumber = number.toString().trim();
        List<String> phones = new ArrayList<String>();
        phones.add(phoneNumber);
        CircleAPI.inviteCircleMember(cricleId, phones, new com.lanrivan.circle.api2.Callback<List<Invite>>() {
            @Override
            public void onSuccess(List<Invite> data) {
                if (data != null && data.size() > 0) {
                    int status = (int) data.get(0).getStatus();
                    switch (status) {
                        case -4:
                            TipUtil.show("邀请已经发出，请不要重复邀请。");
                            break;
                        case -3:
                            TipUtil.show("该用户已经是圈子成员");
                            break;
                        case -2:
                            TipUtil.show("您输入的手机号码不正确");
                            break;
                        case -1:
                            TipUtil.show("不能邀请自己");
                            break;
                        case 1:
                            TipUtil.show("邀请已发送");
                            refreshNotificationList();
                            break;
                        case 2:
                            // The field must already hold the dialog when either button is tapped,
                            // because both click handlers dismiss it through the field.
                            dialogSMS = UserOperationUtil.onCreateDialog(context, "提示", "邀请已发送。\n该号码尚未注册，请使用短信进行邀请！", "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogSMS.dismiss();
                                }
                            }, "发送短信", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sendInviteSMS(phoneNumber);
                                    dialogSMS.dismiss();
                                }
                            });
                            dialogSMS.show();
                            refreshNotificationList();
                            break;
                        default:
                            break;
                    }
                }

            }

            @Override
            public void onFailure(String code, String message) {
                TipUtil.show(message);
            }
        });
    }

    /**
     * Same flow as the typed-number invite, but for text from a scan, so status -2 reports a bad
     * QR format instead of a bad phone number.
     */
    private void inviteNumberOfQR(String number) {
        final String phoneNumber = number.toString().trim();
        List<String> phones = new ArrayList<String>();
        phones.add(phoneNumber);
        CircleAPI.inviteCircleMember(cricleId, phones, new com.lanrivan.circle.api2.Callback<List<Invite>>() {
            @Override
            public void onSuccess(List<Invite> data) {
                if (data != null && data.size() > 0) {
                    int status = (int) data.get(0).getStatus();
                    switch (status) {
                        case -4:
                            TipUtil.show("邀请已经发出，请不要重复邀请。");
                            break;
                        case -3:
                            TipUtil.show("该用户已经是圈子成员");
                            break;
                        case -2:
                            TipUtil.show("二维码格式不正确");
                            break;
                        case -1:
                            TipUtil.show("不能邀请自己");
                            break;
                        case 1:
                            refreshNotificationList();
                            TipUtil.show("邀请已发送");
                            break;
                        case 2:
                            dialogSMS = UserOperationUtil.onCreateDialog(context, "提示", "邀请已发送。\n该号码尚未注册，请使用短信进行邀请！", "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogSMS.dismiss();
                                }
                            }, "发送短信", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sendInviteSMS(phoneNumber);
                                    dialogSMS.dismiss();
                                }
                            });
                            dialogSMS.show();
                            refreshNotificationList();
                            break;
                        default:
                            break;
                    }
                }

            }

            @Override
            public void onFailure(String code, String message) {
                TipUtil.show(message);
            }
        });
    }

    /**
     * 选择联系人
     */
    private void pickContact() {
        // Opens the system contacts picker with request code 1; any exception from the launch
        // becomes a tip saying the contacts could not be opened.
        try {
            Intent mIntent = new Intent();
            mIntent.setAction(Intent.ACTION_PICK);
            mIntent.setData(ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(mIntent, 1);
        } catch (Exception e) {
            TipUtil.show("打开手机通讯录失败,没有给与权限");
            e.printStackTrace();
        }
    }

    private void pickFirend() {
        // Launches a screen by action name and passes the circle id under CIRCLE_ID; no result is
        // awaited.
        Intent mIntent = new Intent("com.lanrivan.circle.FirendList");
        mIntent.putExtra("CIRCLE_ID", cricleId);
        startActivity(mIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is handled whatever the result code, because senderInvite returns early
        // when the picker sends back no data. A scan is used only on RESULT_OK, and its text comes
        // from the "result" extra.
        switch (requestCode) {
            case 1:
                senderInvite(data);
                break;
            case SCANNIN_GREQUEST_CODE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    inviteNumberOfQR(data.getExtras().getString("result"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resolves the picked contact URI to one phone number and invites it. It checks
     * HAS_PHONE_NUMBER on the contact row and then queries the phone table by contact id. The
     * number is normalised with formatPhone before the same status handling as a typed invite. Its
     * dialog callbacks add null checks around dialogSMS.
     */
    private void senderInvite(Intent data) {
        // 处理返回的data,获取选择的联系人信息
        String phoneNumber = "";
        String name = "";
        if (data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        if (uri != null) {
            Cursor c = this.getContentResolver().query(uri, null, null, null, null);
            if (c != null) {
                if (!c.isClosed()) {
                    if (c.moveToFirst()) {
                        // 取得电话号码
                        String hasPhone = c.getString(c
                                .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        String id = c.getString(c
                                .getColumnIndex(ContactsContract.Contacts._ID));

                        // The provider returns "1" for contacts that have a number; the text is
                        // rewritten to "true"/"false" so Boolean.parseBoolean can test it.
                        if (hasPhone.equalsIgnoreCase("1")) {
                            hasPhone = "true";
                        } else {
                            hasPhone = "false";
                        }

                        if (Boolean.parseBoolean(hasPhone)) {
                            Cursor phones = this.getContentResolver().query(
                                    Phone.CONTENT_URI,
                                    null,
                                    Phone.CONTACT_ID + " = " + id, null,
                                    null);

                            // Each row overwrites phoneNumber, so a contact with several numbers
                            // is invited using the last row the cursor returns.
                            while (!phones.isClosed() && phones.moveToNext()) {
                                phoneNumber = phones
                                        .getString(phones
                                                .getColumnIndex(Phone.NUMBER));
                            }
                            phones.close();
                        }
                    }
                    c.close();
                }
                LogUtil.i(this, "联系人：" + name + "--" + phoneNumber);
                // For example, "+86 139-1234-5678" becomes "13912345678" before it is sent.
                phoneNumber = formatPhone(phoneNumber);

                final String phoneNo = phoneNumber;
                List<String> phones = new ArrayList<String>();
                phones.add(phoneNumber);
                CircleAPI.inviteCircleMember(cricleId, phones, new com.lanrivan.circle.api2.Callback<List<Invite>>() {
                    @Override
                    public void onSuccess(List<Invite> data) {
                        if (data != null && data.size() > 0) {
                            int status = (int) data.get(0).getStatus();
                            switch (status) {
                                case -4:
                                    TipUtil.show("邀请已经发出，请不要重复邀请。");
                                    break;
                                case -3:
                                    TipUtil.show("该用户已经是圈子成员");
                                    break;
                                case -2:
                                    TipUtil.show("您输入的手机号码不正确");
                                    break;
                                case -1:
                                    TipUtil.show("不能邀请自己");
                                    break;
                                case 1:
                                    refreshNotificationList();
                                    TipUtil.show("邀请已发送");
                                    break;
                                case 2:
                                    dialogSMS = UserOperationUtil.onCreateDialog(context, "提示", "邀请已发送。\n该号码尚未注册，请使用短信进行邀请！", "取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (dialogSMS != null) {
                                                dialogSMS.dismiss();
                                            }
                                        }
                                    }, "发送短信", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            sendInviteSMS(phoneNo);
                                            if (dialogSMS != null) {
                                                dialogSMS.dismiss();
                                            }
                                        }
                                    });
                                    if (dialogSMS != null) {
                                        dialogSMS.show();
                                    }
                                    refreshNotificationList();
                                    break;
                                default:
                                    break;
                            }
                        }


                    }

                    @Override
                    public void onFailure(String code, String message) {
                        TipUtil.show(message);
                    }
                });
            }
        }
    }

    /**
     * 发送短信邀请
     */
    private void sendInviteSMS(String phone) {
        // Opens the SMS app addressed to the number through an smsto: URI, with the invite text
        // prefilled in the sms_body extra; the user still has to send it.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SENDTO");
        String contents = "hi,我发现了一个有趣的应用，可以随时知道我在哪里哦。下载地址：http://" + this.getResources().getString(R.string.text_invite_friend_content);
        intent.putExtra("sms_body", contents);
        intent.setData(Uri.parse("smsto:" + phone));
        startActivity(intent);
    }

    /**
     * Strips a leading +86 and then removes all spaces and hyphens; a null input returns null, and
     * other country prefixes are kept.
     */
    private String formatPhone(String phone) {
        String n = null;

        if (phone != null) {
            n = phone;
            if (n.startsWith("+86")) {
                n = n.substring(3);
            }
            n = n.replace(" ", "");
            n = n.replace("-", "");
        }

        return n;
    }

    /**
     * Shows or hides the loading view, which is looked up by id each time.
     */
    private void showProgress(boolean b) {
        if (b) {
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.loading).setVisibility(View.GONE);
        }
    }

    /**
     * Loads the recent invitations once at start-up under a loading dialog. If there is no current
     * circle (null or 0), it hides the dialog and leaves the list without an adapter. On success
     * it stores the list and posts message 0x110 so the handler installs the adapter. It shows the
     * "recent" header section only when the list is non-empty. Both callbacks hide the loading
     * dialog.
     */
    private void init() {
        showLoadingDialog();
        final Long circleId = Data.getCurrentCircleId();
        if (circleId == null || circleId == 0) {
            hideLoadingDialog();
            return;
        }
        NotificationAPI.getInviteRecently(circleId, new com.lanrivan.circle.api2.Callback<List<RecentlyNotification>>() {
            @Override
            public void onSuccess(List<RecentlyNotification> data) {
                notificationList = data;
                Message msg = new Message();
                msg.what = 0x110;
                handler.sendMessage(msg);
                if (notificationList == null || notificationList.size() <= 0) {
                    layout_recently.setVisibility(View.GONE);
                } else {
                    layout_recently.setVisibility(View.VISIBLE);
                }
                hideLoadingDialog();
            }

            @Override
            public void onFailure(String code, String message) {
                hideLoadingDialog();
            }
        });
    }

    /**
     * Re-fetches the recent invitations after a successful invite, using the same handler message
     * and header visibility rule as init but without the loading dialog. On failure it only hides
     * the loading view.
     */
    private void refreshNotificationList() {
        final Long circleId = Data.getCurrentCircleId();
        if (circleId == 0) {
            return;
        }
        NotificationAPI.getInviteRecently(circleId, new com.lanrivan.circle.api2.Callback<List<RecentlyNotification>>() {
            @Override
            public void onSuccess(List<RecentlyNotification> data) {
                notificationList = data;
                Message msg = new Message();
                msg.what = 0x110;
                handler.sendMessage(msg);
                if (notificationList == null || notificationList.size() <= 0) {
                    layout_recently.setVisibility(View.GONE);
                } else {
                    layout_recently.setVisibility(View.VISIBLE);
                }
            }

                @Override
                public void onFailure(String code, String message) {
                    showProgress(false);
                }
            });

        if (recentlyInvitedAdapter != null) {
            recentlyInvitedAdapter.notifyDataSetChanged();
        }

    }

    /**
     * The xUtils annotation wires the scan and cancel buttons to this method, and the scan button
     * is also given this listener in onCreate. The branches compare view references, so the
     * injected fields must match the inflated views.
     */
    @OnClick({R.id.btn_qr_capture, R.id.btn_cancel})
    @Override
    public void onClick(View v) {
        if (v == btnQRCapture) {
            // 打开扫描界面扫描条形码或二维码
            Intent intent = new Intent();
            intent.setClass(this, QRCaptureActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP keeps a single scanner instance; its result returns under
            // SCANNIN_GREQUEST_CODE.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
        } else if (v == btnAddOfQR) {
            viewQR.setVisibility(View.GONE);
            // 打开扫描界面扫描条形码或二维码
            Intent intent = new Intent();
            intent.setClass(this, QRCaptureActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
        } else if (v == btnCancelOfQR) {
            // Cancel only hides the QR panel and starts nothing.
            viewQR.setVisibility(View.GONE);
        }
    }

    /**
     * Message 0x110 is the only code handled. It hides the loading view and builds a fresh adapter
     * over the latest notificationList, so each refresh replaces the adapter instead of mutating
     * the old one.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x110:// 邀请记录
                    showProgress(false);
                    recentlyInvitedAdapter = new RecentlyInvitedAdapter(context,
                            notificationList);
                    inviteList.setAdapter(recentlyInvitedAdapter);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };
}
