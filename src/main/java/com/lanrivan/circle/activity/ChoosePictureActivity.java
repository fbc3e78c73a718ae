/*
 * Shows a grid of pictures in one of two modes chosen by the "isShow" extra: local images the user
 * picks for upload into an album, or the stored photos of a network album shown read-only. In pick
 * mode the action bar holds a badge with the number of selected images, and the upload item sends
 * each selected, existing file to the album through PhotoAPI.uploadPhoto. The counter pending
 * tracks how many answers are still due in an upload round, so the single success tip appears only
 * after every answer has arrived and none failed.
 */
package com.lanrivan.circle.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joanzapata.android.iconify.Iconify;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivan.circle.R;
import com.lanrivan.circle.adapter.ChoosePictureAdapter;
import com.lanrivan.circle.api2.Callback;
import com.lanrivan.circle.api2.PhotoAPI;
import com.lanrivan.circle.bean.ImageItem;
import com.lanrivan.circle.bean.PhotoAlbum;
import com.lanrivan.circle.util.AlbumHelper;
import com.lanrivan.circle.util.DateUtil;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.view.ActionItemBadge;

import java.io.File;
import java.util.List;

public class ChoosePictureActivity extends BaseActivity {
    
    @ViewInject(R.id.grid_pic)
    GridView pictureGridList;// 上传图片列表
    @ViewInject(R.id.add_pic)
    LinearLayout add_pic;
    @ViewInject(R.id.albums_name)
    TextView albums_name;
    @ViewInject(R.id.net_album_head)
    LinearLayout net_album_head;
    @ViewInject(R.id.albums_time)
    TextView albums_time;
    private ChoosePictureAdapter choosePictureAdapter;
    public static final String EXTRA_IMAGE_LIST = "imagelist";
    private MenuItem item;
    private int badgeCount = 0;
    private PhotoAlbum photoAlbum;
    boolean isShow = false;
    List<Long> photoList;

    LayoutInflater inflater; // 视图容器

    AlbumHelper helper;

    List<ImageItem> imageList;

    int success = 0;

    /**
     * Outstanding answers in the current upload round; the launching call counts as one extra, so
     * the tip cannot fire before the loop has started every upload.
     */
    int pending = 0;

    /**
     * Set by any failed upload in the round; suppresses the success tip.
     */
    boolean failed = false;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_picture);
        ViewUtils.inject(this);
        setTitle(this.getResources().getString(R.string.title_activity_choose_picture));
        // The album is used by both modes: its id is the upload target and its fields fill the
        // read-only header.
        photoAlbum = (PhotoAlbum) getIntent().getSerializableExtra("photoAlbum");
        isShow = getIntent().getBooleanExtra("isShow", false);

        if (isShow) {
            initShow();
        } else {
            init();
        }

    }

    @Override
    protected void onResume() {
        // item exists only after the pick-mode menu is built, so the badge is refreshed only in
        // pick mode, with the current selection count.
        if (item != null)
            updateNumber(PhotoAPI.getSelectNum(imageList));
        if (choosePictureAdapter != null)
            choosePictureAdapter.notifyDataSetChanged();
        super.onResume();

    }

    private void init() {
        // When the extra is missing no adapter is set and the grid stays empty.
        imageList = (List<ImageItem>) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);
        if (imageList != null) {
            choosePictureAdapter = new ChoosePictureAdapter(this, imageList, photoAlbum);
            pictureGridList.setAdapter(choosePictureAdapter);
        }
    }

    private void initShow() {
        setTitle("网络相册");
        net_album_head.setVisibility(View.VISIBLE);
        albums_name.setText(photoAlbum.getName());
        // Formats the album's creation time by year and month, then appends "by" and the owner's
        // nickname with no spaces between.
        String time = DateUtil.getTimeString(DateUtil.SimpleDateFormat__YYYYMM, photoAlbum.getCreate_time().getTime());
        albums_time.setText(time + "by" + photoAlbum.getUser_nickname());
        add_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });

        photoList = photoAlbum.getPhotos();
        if (photoList != null) {
            // The constructor that takes isShow builds the adapter over the album's photo ids, not
            // over local image items.
            choosePictureAdapter = new ChoosePictureAdapter(this, photoList, photoAlbum, isShow);
            pictureGridList.setAdapter(choosePictureAdapter);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!isShow) {
            // Inflate the menu; this adds items to the action bar if it is
            // present.
            getMenuInflater().inflate(R.menu.choose_picture, menu);
            item = menu.findItem(R.id.upload_picture);
            item.setActionView(R.layout.menu_badge_large);
            // Any non-negative count, zero included, draws the badge; only a negative count hides
            // it.
            if (badgeCount >= 0) {
                ActionItemBadge.update(this, item, Iconify.IconValue.fa_android, ActionItemBadge.BadgeStyle.RED_LARGE,
                        badgeCount);
            } else {
                ActionItemBadge.hide(menu.findItem(R.id.upload_picture));
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.upload_picture:
            success = 0;
            failed = false;
            // Uploads start only for an album with a non-zero id and at least one selection;
            // otherwise the screen stays open and nothing is sent.
            if (photoAlbum.getId() != 0 && PhotoAPI.getSelectNum(imageList) > 0) {
                Log.d("IM uploadPhoto", "isselect:" + PhotoAPI.getSelectNum(imageList));
                // Worked example: two selected files that exist bring pending from 0 to 3; the
                // call after the loop and the two callbacks take it back to 0, and the last of
                // them shows the tip if neither failed.
                pending++;
                for (ImageItem image : imageList) {
                    File photo = new File(image.imagePath);
                    if (photo.exists() && image.isSelected) {
                        // Clearing the flag first means the image no longer counts as selected
                        // once its upload has started.
                        image.isSelected = false;
                        pending++;
                        PhotoAPI.uploadPhoto(photoAlbum.getId(), photo, new Callback<Void>() {

                            @Override
                            public void onSuccess(Void data) {
                                success++;
                                uploadFinished();
                            }

                            @Override
                            public void onFailure(String code, String message) {
                                failed = true;
                                TipUtil.show("照片上传失败：" + message);
                                uploadFinished();

                            }

                        });
                    }
                }
                // The screen closes as soon as the uploads are started; the success tip shows once
                // every upload has answered and none failed, and each failure shows its own tip.
                this.finish();
                uploadFinished();
            }
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Decrements before testing, so only the call that brings the count to exactly zero can show
     * the tip.
     */
    private void uploadFinished() {
        if (--pending == 0 && !failed)
            TipUtil.show("上传成功");
    }

    /**
     * Uses item, so it needs the pick-mode menu to have been created first.
     */
    public void updateNumber(int number) {
        badgeCount = number;
        if (badgeCount >= 0)
            ActionItemBadge.update(this, item, Iconify.IconValue.fa_android, ActionItemBadge.BadgeStyle.RED_LARGE,
                    badgeCount);
    };
}
