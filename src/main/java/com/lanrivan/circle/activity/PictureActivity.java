/*
 * Shows one picture full screen in one of two modes, chosen by the "isShow" extra. In the local
 * mode, initPic decodes a file path into the PhotoView and lets the user toggle selection of the
 * photo at index within picList. It then uploads every selected existing file to album_id,
 * counting the answers in pending. In the remote mode, initShowPic hides the selection controls
 * and loads a thumbnail for the photo id in path. When that thumbnail completes it starts
 * downloadPicture, which fetches the full picture through gone_picture with a progress circle and
 * then swaps it into the PhotoView. A PictureChange event moves the local view to another index of
 * picList.
 */
package com.lanrivan.circle.activity;

import android.annotation.SuppressLint;
import android.support.v7.app.ActionBar;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.api2.ImageDownloader;
import com.lanrivan.circle.api2.PhotoAPI;
import com.lanrivan.circle.bean.ImageItem;
import com.lanrivan.circle.event.PictureChange;
import com.lanrivan.circle.util.TipUtil;
import com.lanrivan.circle.view.LoadingCircleView;
import com.lanrivan.circle.view.photo.PhotoView;

import java.io.File;
import java.util.List;

public class PictureActivity extends BaseActivity {

    @ViewInject(R.id.show_picture)
    PhotoView picture;
    @ViewInject(R.id.gone_picture)
    ImageView gone_picture;
    @ViewInject(R.id.isselect)
    ImageView isselect;    
    @ViewInject(R.id.select_num)
    TextView select_num;    
    @ViewInject(R.id.upload)
    TextView upload;
    @ViewInject(R.id.pic_index)
    TextView pic_index;

    @ViewInject(R.id.layout_home)
    LinearLayout layout_home;
    @ViewInject(R.id.layout_head)
	RelativeLayout layout_head;         //相册详情头布局
    
    
    @ViewInject(R.id.layout_loading)
    LinearLayout layout_loading;
    @ViewInject(R.id.loading_cirle_view)
    LoadingCircleView loadingCircleView;
    
    /**
     * picList holds the local items passed in and is shared by the listeners and the event
     * handler, so its isSelected flags are what PhotoAPI.getSelectNum is given. photoList holds
     * remote photo ids and is only used for its size.
     */
    List<ImageItem> picList;
    List<Long> photoList;
    Matrix matrix = new Matrix();

    ImageItem image;
    int index;
    long album_id;// 相册id
    public Bitmap bmap;
    /**
     * In the remote mode, path is the photo id from the "image" extra and is used for both the
     * thumbnail and the full picture URLs. initPic reads a local string path into a same-named
     * local variable instead.
     */
    public long path;
    
    boolean isShow=false;

    /**
     * pending counts the upload answers still awaited, plus one hold taken while uploads are being
     * started. failed records whether any answer in the current batch was a failure.
     */
    int pending = 0;

    boolean failed = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        ViewUtils.inject(this);
        setTitle(getResources().getString(R.string.title_activity_picture));
        // isShow picks the remote view mode; when the extra is missing, the activity uses the
        // local selection mode.
        isShow=getIntent().getBooleanExtra("isShow", false);
        setActionbar();
        
        layout_home.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // The progress views start hidden, and only downloadPicture's onLoading shows them.
        layout_loading.setVisibility(View.GONE);
        loadingCircleView.setVisibility(View.GONE);
        
        if(isShow){
            initShowPic();
            loadingCircleView = (LoadingCircleView) findViewById(R.id.loading_cirle_view);
        }else{
            initPic();
        }
    }

    @SuppressLint("NewApi")
    private void setActionbar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.getHeight();
        actionBar.hide();
    }

    private void initPic() {
    	String path = getIntent().getStringExtra("picPath");//选中的照片图片
        picList = (List<ImageItem>) getIntent().getSerializableExtra("picList");
        album_id = getIntent().getLongExtra("album_id", 0);//相册id
        // A missing extra, a blank path or album id 0 stops setup here, so the picture, counters
        // and click listeners are never set.
        if (path == null || path.trim().length() == 0 || picList == null || album_id == 0)
            return;
        bmap = BitmapFactory.decodeFile(path);
        picture.setImageBitmap(bmap);
        // index is the tapped photo's position in picList. The toggle handler reads
        // picList.get(index) rather than image, so the two must agree.
        image = (ImageItem) getIntent().getSerializableExtra("image");
        index = getIntent().getIntExtra("index", -1); // 点击照片在picList里的序号
        
        // 显示选中状态及被选中数目
        if (image.isSelected) {
            isselect.setImageResource(R.drawable.ic_choose_big);
        } else {
            isselect.setImageResource(R.drawable.ic_unchoose_big);
        }
        
        select_num.setText("已选" + PhotoAPI.getSelectNum(picList) + "张");
        // The counter is one-based: index 3 of 12 photos shows "4/12".
        pic_index.setText(index + 1 + "/" + picList.size());

        isselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unselecting always toggles; selecting toggles only while fewer than 20 are
                // selected, otherwise it shows the limit tip and changes nothing.
                if (picList.get(index).isSelected || PhotoAPI.getSelectNum(picList) < 20) {
                    image = picList.get(index);
                    image.isSelected = !image.isSelected;
                    if (image.isSelected) {
                        isselect.setImageResource(R.drawable.ic_choose_big);
                    } else {
                        isselect.setImageResource(R.drawable.ic_unchoose_big);
                    }
                    select_num.setText("已选" + PhotoAPI.getSelectNum(picList) + "张");
                } else {
                    TipUtil.show("一次上传照片只能为20张，请分多次上传。");
                }

            }
        });

        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (album_id == 0)
                    return;

                if (PhotoAPI.getSelectNum(picList) > 0) {
                    failed = false;
                    // The extra count taken before the loop keeps pending above zero while uploads
                    // start, so an early answer cannot show the success tip before the rest are
                    // sent. Starting from 0, two selected files take pending to 3; the two answers
                    // plus the closing uploadFinished bring it back to 0.
                    pending++;
                    for (ImageItem image : picList) {
                        File photo = new File(image.imagePath);
                        if (photo.exists() && image.isSelected) {
                            // Clearing the flag before sending keeps a repeated tap from uploading
                            // the same photo again. Selected items whose file is gone keep their
                            // flag and are skipped.
                            image.isSelected = false;
                            pending++;
                            PhotoAPI.uploadPhoto(album_id, photo, new com.lanrivan.circle.api2.Callback<Void>() {
                                public void onSuccess(Void data) {
                                    super.onSuccess(data);
                                    uploadFinished();
                                }

                                public void onFailure(String code, String message) {
                                    failed = true;
                                    TipUtil.show("照片上传失败：" + message);
                                    uploadFinished();
                                }
                            });
                        }
                    }
                    
                    // Uploads are asynchronous, so the activity finishes as soon as they are
                    // started. The success tip shows once every upload has answered and none
                    // failed; a failure shows up later through the callback's tip.
                    finish();
                    uploadFinished();
                }
            }
        });
    }

    /**
     * Releases one count. The success tip shows only on the step that reaches exactly zero, and
     * only if no failure was recorded in the batch.
     */
    private void uploadFinished() {
        if (--pending == 0 && !failed)
            TipUtil.show("上传成功");
    }
    
    //显示远程图片
    private void initShowPic(){
    	// The photo id defaults to 0, which, like a missing photoList, ends setup before anything
    	// is loaded.
    	path = getIntent().getLongExtra("image", 0);
    	
    	layout_home.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    	
    	isselect.setVisibility(View.INVISIBLE);
    	upload.setVisibility(View.INVISIBLE);
    	select_num.setVisibility(View.INVISIBLE);
    	
    	
    	album_id = getIntent().getLongExtra("album_id", 0);//相册id
        photoList = (List<Long>) getIntent().getSerializableExtra("photoList");
        if (path == 0 ||  photoList == null )
            return;
    	// The thumbnail is loaded first, and only its successful completion calls downloadPicture,
    	// so a failed thumbnail means the full picture is never requested.
    	App.bitmapUtils.display(picture, ImageDownloader.getThumbUrl(path),
    			new BitmapLoadCallBack<View>() {
			public void onLoadCompleted(View container, String uri,
					Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				Log.d("IM onLoadCompleted", "onLoadCompleted");
				bmap = bitmap;
				picture.setImageBitmap(bmap);
				downloadPicture();
			};

			public void onLoadFailed(View container, String uri,
					Drawable drawable) {
				setDrawable(container, drawable);
				Log.d("IM onLoadFailed", "onLoadFailed");
			};
		});
    	
        // Here index refers into photoList and only drives the counter text.
        index = getIntent().getIntExtra("index", -1); // 点击照片在photoList里的序号
        pic_index.setText(index + 1 + "/" + photoList.size());
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("IM", "onDestroy");
        if(bmap!=null){
        }
    }

    /**
     * Handles a PictureChange by decoding the local file at the event's index. It then resets
     * index, image, the counter and the selection icon to match, so the toggle and counters follow
     * the newly shown photo.
     */
    public void onEventMainThread(PictureChange event) {
        bmap = BitmapFactory.decodeFile(picList.get(event.getIndex()).imagePath);
        picture.setImageBitmap(bmap);

        // 显示选中状态及被选中数目
        index = event.getIndex();
        image = picList.get(event.getIndex());
        pic_index.setText(event.getIndex() + 1 + "/" + picList.size());
        if (picList.get(event.getIndex()).isSelected) {
            isselect.setImageResource(R.drawable.ic_choose_big);
        } else {
            isselect.setImageResource(R.drawable.ic_unchoose_big);
        }
        select_num.setText("已选" + PhotoAPI.getSelectNum(picList) + "张");
    }
    
    /**
	 * 从服务器下载图片
	 */
	public void downloadPicture() {
		// Loads the full picture for the photo id in path into gone_picture. On completion the
		// same bitmap replaces the thumbnail in the PhotoView and the progress views are hidden.
		App.bitmapUtils.display(gone_picture,
				ImageDownloader.getPictureUrl(path), new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View container, String uri,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						setBitmap(container, bitmap);
						Log.d("IM downloadPicture", "onLoadCompleted");
						loadingCircleView.setVisibility(View.GONE);
						layout_loading.setVisibility(View.GONE);
						bmap=bitmap;
						picture.setImageBitmap(bmap);
					}

					@Override
					public void onLoadFailed(View container, String uri, Drawable drawable) {
						setDrawable(container, drawable);
						Log.d("IM downloadPicture", "onLoadFailed");
					}

					@Override
					public void onLoading(View container, String uri,
							BitmapDisplayConfig config, long total, long current) {
						// Progress is a whole percentage because the long product is divided with
						// truncation: 512 of 2048 bytes gives 25, and the rounding leaves that
						// number unchanged.
						int progress = (int) Math.round(Double
								.valueOf(100L * current / total).doubleValue());

						// The progress views appear on the first progress report rather than when
						// the download starts.
						if (loadingCircleView.getVisibility() == View.GONE) {
							loadingCircleView.setVisibility(View.VISIBLE);
							layout_loading.setVisibility(View.VISIBLE);
						}

						loadingCircleView.setProgress(progress);
						
						// They are hidden again once progress reaches the circle's maximum, as
						// well as in onLoadCompleted.
						if ( progress == loadingCircleView.getMax()) {
							loadingCircleView.setVisibility(View.GONE);
							layout_loading.setVisibility(View.GONE);
						}
						
						super.onLoading(container, uri, config, total, current);
					}
					
					@Override
					public void setDrawable(View container, Drawable drawable) {
						Log.d("IM downloadPicture", "setDrawable");
						super.setDrawable(container, drawable);
					}
				});
	}

}
