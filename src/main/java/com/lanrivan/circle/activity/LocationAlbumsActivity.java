/*
 * Lists the device's local image albums, taken from AlbumHelper, for the current circle. The
 * album_id passed in the starting intent goes to the adapter with the album list. The list is read
 * synchronously in init, and the adapter is attached only when a circle is selected and at least
 * one album was found.
 */
package com.lanrivan.circle.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivan.circle.R;
import com.lanrivan.circle.adapter.LocationAlbumsAdapter;
import com.lanrivan.circle.bean.ImageAlbum;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.util.AlbumHelper;

import java.util.List;

public class LocationAlbumsActivity extends BaseActivity {

    @ViewInject(R.id.location_album_list)
    ListView locationAlbumList;
    private LocationAlbumsAdapter albumAdapter;
    private long circleId;
    private long album_id;
    private List<ImageAlbum> dataList;

    public static Bitmap bimap;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albums_loc_picture);
        ViewUtils.inject(this);
        setTitle(getResources().getString(R.string.title_activity_location_albums));
        // Defaults to 0 when the caller supplies no album_id.
        album_id = getIntent().getLongExtra("album_id", 0);
        init();
    }

    private void init() {
        circleId = Data.getCurrentCircleId();
        getLoactionAlbums();
        // With no current circle (id 0) or an empty album list, no adapter is set and the list
        // view stays blank.
        if (circleId != 0) {
            if (dataList != null && dataList.size() > 0) {
                albumAdapter = new LocationAlbumsAdapter(this, dataList, album_id);
                locationAlbumList.setAdapter(albumAdapter);
            }
        }

    }

    private void getLoactionAlbums() {
        // The false argument is passed through to AlbumHelper unchanged, and the call returns its
        // list directly.
        dataList = AlbumHelper.getHelper().getImagesBucketList(false);
    }
}
