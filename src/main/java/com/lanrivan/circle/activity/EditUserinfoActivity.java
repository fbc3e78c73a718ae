/*
 * Lets the signed-in user view and edit their profile. onCreate fills the rows from
 * Data.getMyInfo, the birthday row opens a date picker whose choice goes straight to UserAPI, and
 * the name, email, gender and QR rows open the detail editor with a userinfo_status code from 1 to
 * 4. The avatar flow chains activity results through one temp file: the camera (2) leads to a crop
 * (3), and the gallery leads either straight to savePic (1, before API 19) or to a crop (4 then
 * 3). savePic decodes the temp file and posts a TakePicSucess event, and onEvent shows and uploads
 * that image. UserInfoChange events refresh the text rows.
 */
package com.lanrivan.circle.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.UserAPI;
import com.lanrivan.circle.bean.User;
import com.lanrivan.circle.component.imageupload.SelectPicPopupWindow;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.event.TakePicSucess;
import com.lanrivan.circle.event.UserInfoChange;
import com.lanrivan.circle.util.DateUtil;
import com.lanrivan.circle.util.IntentOperationUtil;
import com.lanrivan.circle.util.PictureHelper;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.util.UserOperationUtil;
import com.lanrivan.circle.view.CircleImageView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Calendar;

/**
 * 编辑个人信息页面
 */
public class EditUserinfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shows the current avatar and, after a pick, the new bitmap; clicking it starts the avatar
     * pick dialog.
     */
    @ViewInject(R.id.circularImage1)
    CircleImageView circularImage1;

    @ViewInject(R.id.btn_birthday)
    View btnBirthday;

    @ViewInject(R.id.tv_birthday)
    TextView tvBirthday;

    @ViewInject(R.id.btn_name)
    View btnName;

    @ViewInject(R.id.tv_name)
    TextView tvName;

    @ViewInject(R.id.btn_email)
    View btnEmail;

    @ViewInject(R.id.tv_email)
    TextView tvEmail;

    @ViewInject(R.id.tv_username)
    TextView tvUserName;

    @ViewInject(R.id.btn_sex)
    View btnSex;

    @ViewInject(R.id.tv_sex)
    TextView tvSex;

    @ViewInject(R.id.btn_mypage)
    View btnMypage;

    @ViewInject(R.id.btn_my_qr)
    View btnMyQR;

    private User user;

    private boolean isEdit = false;

    /**
     * Built in onCreate from avatarFilePath; every camera, picker and crop intent writes to this
     * same URI, so each pick overwrites the previous temp image.
     */
    private File avatarFile;

    private Uri avatarUri;

    /**
     * Fixed temp file on external storage; decodeUriAsBitmap reads from this path whatever URI it
     * is handed.
     */
    private String avatarFilePath = Environment.getExternalStorageDirectory() + "/avatarTemp.jpg";

    /**
     * Gender codes as stored in User; initData shows 1 as "男" and any other positive value as "女".
     */
    final int MAN = 1;
    final int WOMAN = 2;

    /**
     * Tags carried by TakePicSucess events, not startActivityForResult codes, which use 1 to 4 in
     * onActivityResult.
     */
    public final int RequestCode_SelectPic_avtaor = 5;
    public final int RequestCode_SelectPic_bg = 6;

    /**
     * Last decoded image. onEvent uploads only while it is non-null, so it must be set before the
     * event is posted, and onDestroy recycles it.
     */
    private Bitmap pickBitmap;
    private Context context;

    private boolean isPressed = false;
    private LinearLayout linear = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_userinfo);
        ViewUtils.inject(this);
        context=this;

        // 初始化数据
        initData();
        // The avatar is loaded only here, so a later UserInfoChange refresh redraws the text rows
        // but not the picture.
        if (this.user != null)
            App.bitmapUtils.display(circularImage1, this.user.getAvatarUrl());
        // Must be ready before any pick dialog opens, since every capture and crop intent passes
        // avatarUri as its output.
        avatarFile = new File(avatarFilePath);
        avatarUri = Uri.fromFile(avatarFile);
    }

    /**
     * Re-reads the cached profile and writes it into the rows. The email is set only when
     * non-empty, and gender is set only when positive, so otherwise the layout's text stays.
     */
    private void initData() {
        // 初始化用户信息
        user = Data.getMyInfo();
        if (user != null) {
            tvUserName.setText(user.getPhone());
            tvName.setText(user.getNickname());
            if (!TextUtils.isEmpty(user.getEmail()))
                tvEmail.setText(user.getEmail());
            // A null birthday makes getTime throw; the catch swallows it and the row keeps its
            // previous text.
            try {
                tvBirthday.setText(DateUtil.getTimeString(DateUtil.SimpleDateFormat__YYYY_MM_DD, user.getBirthday()
                        .getTime()));
            } catch (Exception e) {
            }
            // Example: gender 1 shows "男", gender 2 shows "女", and null or 0 leaves the row
            // unchanged.
            if (user.getGender() != null && user.getGender() > 0) {
                tvSex.setText(user.getGender().equals(MAN) ? "男" : "女");
            }
            Log.d("GZB", "tvSex:" + tvSex.getText().toString());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private class OnTouchListenerImpl implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    }

    /**
     * Sends only the birthday string, with null for the other three fields. The server's User
     * replaces the cached profile on success, and failure shows the server message. It always
     * returns false, and the caller ignores the value.
     */
    private boolean updateUserInfo(String birthday) {
        UserAPI.updateUserInfo(null, null, null,
                birthday,
                new Callback<User>() {
                    @Override
                    public void onSuccess(User data) {
                        Data.updateMyInfo(data);
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        TipUtil.show(message);
                    }
                });
        return false;
    }

    /**
     * 判断输入值是否为空
     */
    private boolean checkEditTextIsNull(EditText et) {
        if (TextUtils.isEmpty(et.getText())) {
            TipUtil.show(getString(R.string.tip_notnull));
            et.requestFocus();
            return true;
        }
        return false;
    }

    /**
     * Ignores events tagged with other request codes. It uploads the file at the event's path, not
     * the bitmap itself; the bitmap is only shown locally for the avatar. Both branches refresh
     * the cached profile from the server's reply.
     */
    public void onEvent(TakePicSucess mTakePicSucess) {
        if(mTakePicSucess.getRequestCode()!=RequestCode_SelectPic_avtaor&&mTakePicSucess.getRequestCode()!=RequestCode_SelectPic_bg){
            return;
        }
        if (pickBitmap != null) {
            switch (mTakePicSucess.getRequestCode()) {
                case RequestCode_SelectPic_avtaor:
                    circularImage1.setImageBitmap(pickBitmap);
                    // 修改头像，上传到服务器
                    UserAPI.updateUserAvatar(new File(mTakePicSucess.getPath()),
                            new Callback<User>() {

                                @Override
                                public void onSuccess(User data) {
                                    Data.updateMyInfo(data);
                                }

                                @Override
                                public void onFailure(String code, String message) {
                                    TipUtil.show(message);
                                }
                            });
                    break;
                // The background branch uploads the same way but changes no view here.
                case RequestCode_SelectPic_bg:
                    // 修改背景，上传到服务器
                    UserAPI.updateUserBackground(new File(mTakePicSucess.getPath()),
                            new Callback<User>() {

                                @Override
                                public void onSuccess(User data) {
                                    Data.updateMyInfo(data);
                                }

                                @Override
                                public void onFailure(String code, String message) {
                                    TipUtil.show(message);
                                }
                            });
                    break;
            }
        }
    }

    @OnClick({R.id.btn_birthday, R.id.circularImage1, R.id.btn_mypage,
            R.id.btn_my_qr, R.id.btn_name,
            R.id.btn_email, R.id.btn_sex})
    public void onClick(View v) {
        // One Bundle is shared by the branches; the status value tells the detail page what to
        // show: 1 QR, 2 name, 3 email, 4 gender.
        Bundle bundle = new Bundle();
        if (v == btnBirthday) {
            onCreateDialog().show();
        } else if (circularImage1 == v) {
            ShowPickDialog();
            // Dialog.show returns at once, so the flag is set before the user can choose camera or
            // gallery.
            currentPickFlag = RequestCode_SelectPic_avtaor;
        } else if (v == btnMypage) {
            if (Data.getMyInfo() != null)
                UserOperationUtil.openFriendHome(Data.getMyInfo().getId(), this);
        } else if (v == btnMyQR) {
            bundle.putInt("userinfo_status", 1);
            IntentOperationUtil.startEditUserInfoDetail(this, bundle);
        } else if (v == btnName) {
            bundle.putInt("userinfo_status", 2);
            IntentOperationUtil.startEditUserInfoDetail(this, bundle);
        } else if (v == btnEmail) {
            bundle.putInt("userinfo_status", 3);
            IntentOperationUtil.startEditUserInfoDetail(this, bundle);
        } else if (v == btnSex) {
            bundle.putInt("userinfo_status", 4);
            IntentOperationUtil.startEditUserInfoDetail(this, bundle);
        }
    }

    /**
     * Request tag handed to SelectPicPopupWindow.pickImage by pickimage; the avatar click sets it.
     */
    private int currentPickFlag = 0;

    private void pickimage() {
        SelectPicPopupWindow.pickImage(this, "", currentPickFlag);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The recycled check prevents recycling a bitmap twice.
        if (pickBitmap != null && !pickBitmap.isRecycled()) {
            pickBitmap.recycle();
        }
    }

    /**
     * Starts on the stored birthday or, without one, on today, and the picker cannot go past the
     * current moment.
     */
    protected Dialog onCreateDialog() {
        final Calendar c = Calendar.getInstance();
        if (Data.getMyInfo() != null && Data.getMyInfo().getBirthday() != null)
            c.setTime(Data.getMyInfo().getBirthday());
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, hence +1: year 1990, month 4, day 7 gives
                // "1990-5-7", unpadded, and that text is what the server receives.
                tvBirthday.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                updateUserInfo(tvBirthday.getText().toString().trim());
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        Calendar minDate = Calendar.getInstance();
        minDate.set(1901, 1, 1);
        Calendar maxDate = Calendar.getInstance();
        dialog.getDatePicker().setMinDate(minDate.getTime().getTime());
        dialog.getDatePicker().setMaxDate(maxDate.getTime().getTime());
        dialog.getWindow().setWindowAnimations(R.style.dialog_anim);
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            Log.d("GZB", "RESULT_CANCELED");
        } else {
            switch (requestCode) {
                case 1:
                    Log.d("GZB", "1");
                    savePic();//< 4.4版本
                    break;
                case 2:
                    Log.d("GZB", "2");
                    setPicToTake();
                    break;
                case 3:
                    Log.d("GZB", "3");
                    // Only codes 3 and 4 need a non-null result Intent; codes 1 and 2 go on
                    // without checking it.
                    if (data != null) {
                        System.out.println("save success.");
                        savePic();
                    }
                    break;
                case 4:
                    Log.d("GZB", "4");
                    if (data != null) {
                        System.out.println("save success 4.");
                        savePic_new(context,data);//>= 4.4版本
                    }
                    break;
                default:
                    Log.d("GZB", "default");
            }
        }
    }

    /**
     * 裁剪图片方法实现
     */
    public void startPhotoZoom(Uri uri) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("scale", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, avatarUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", false);
        intent.putExtra("scaleUpIfNeeded", true);
        startActivityForResult(intent, 3);
    }

    /**
     * 得到修剪后的图片，not used at normal
     */
    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            pickBitmap = photo;
            if (photo != null) {
                String path = SelectPicPopupWindow.savaPhotoToLocal(photo);
                EventBus.getDefault().post(new TakePicSucess(path, RequestCode_SelectPic_avtaor));
            }
        }
    }

    /**
     * 调用系统的裁剪,上传头像用这个
     *
     */
    private void setPicToView() {
        Log.d("GZB", "setPicToView");
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        // aspectX 是裁剪框的宽比例，aspectY是高比例
        intent.putExtra("crop","true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX, outputY 是裁剪图片的宽高像素
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, avatarUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", false);
        intent.putExtra("scaleUpIfNeeded", true);
        startActivityForResult(intent, 1);
    }
    /**
     * KitKat and later: the document picker returns a content Uri and ignores the output file, so
     * code 4 goes through savePic_new, which runs a separate crop.
     */
    private void setPicToView_new() {
        Log.d("GZB", "setPicToView_new");
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT, null);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // aspectX 是裁剪框的宽比例，aspectY是高比例
        intent.putExtra("crop","true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX, outputY 是裁剪图片的宽高像素
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, avatarUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", false);
        intent.putExtra("scaleUpIfNeeded", true);
        startActivityForResult(intent, 4);
    }

    /**
     * 剪裁头像并保存
     */
    private void setPicToTake() {
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(avatarUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, avatarUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("scaleUpIfNeeded", true);
        startActivityForResult(intent, 3);

    }

    /**
     * 保存图片，并且显示在控件上
     */
    private void savePic() {
        if (avatarUri != null) {
            Bitmap photo = decodeUriAsBitmap(avatarUri);
            if (photo != null) {
                pickBitmap = photo;
                String path = SelectPicPopupWindow.savaPhotoToLocal(photo);
                EventBus.getDefault().post(new TakePicSucess(path, RequestCode_SelectPic_avtaor));
            }
        }
    }
    /**
     * Turns the picked content Uri into a filesystem path with PictureHelper, wraps it as a file
     * URI and sends it to startPhotoZoom, so the crop lands in the temp file.
     */
    private void savePic_new(Context context, Intent data) {
        Log.d("GZB", "savePic_new");
        Uri selectedImage = data.getData();
        if (selectedImage != null) {
            String imagePath = PictureHelper.getPath(this, selectedImage);
            Uri newUri = Uri.parse("file:///" + imagePath);
            startPhotoZoom(newUri);
        }
    }

    private Dialog pickDialog = null;

    /**
     * Each button dismisses the dialog before launching its intent; touching outside cancels
     * without a pick.
     */
    private    void ShowPickDialog() {
        pickDialog = UserOperationUtil.onCreateDialog(this, "设置头像",
                "", "拍照", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickDialog.dismiss();
                        // The camera writes its full-size photo to the temp file, and result code
                        // 2 crops it.
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, avatarUri);
                        startActivityForResult(intent, 2);
                    }
                }, "相册", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickDialog.dismiss();
                        // API 19 is KitKat, where ACTION_OPEN_DOCUMENT became available.
                        if (Build.VERSION.SDK_INT >= 19) {
                            Log.d("GZB", "SDK KITKAT:" + Build.VERSION.SDK_INT);
                            setPicToView_new();
                        } else {
                            Log.d("GZB", "SDK:" + Build.VERSION.SDK_INT);
                            setPicToView();
                        }
                    }
                });
        pickDialog.setCanceledOnTouchOutside(true);
        pickDialog.show();
    }


    /**
     * 从临时头像文件解码Bitmap，不使用传入的uri
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        // BitmapFactory.decodeFile returns null when the file is missing or undecodable, and
        // savePic then does nothing.
        return BitmapFactory.decodeFile(avatarFilePath);
    }

    /**
     * Lets edits saved on the detail page show up here, by rebuilding the text rows from the
     * cached profile.
     */
    public void onEvent(UserInfoChange event) {
        initData();
    }

}
