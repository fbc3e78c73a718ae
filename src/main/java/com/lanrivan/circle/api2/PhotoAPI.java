/*
 * Handles circle photo albums and the local state of a picture picker. The album methods create,
 * rename, delete and list albums and photos through APIUtil, passing the caller's Callback along.
 * Uploading a photo takes two steps: the file goes to QiniuAPI first, and the returned key is then
 * posted to the album. The last two methods make no request: one counts selected ImageItem
 * entries, and the other works out the next picture index and announces it as a PictureChange
 * event on EventBus.
 */
package com.lanrivan.circle.api2;

import com.lanrivan.circle.bean.ImageItem;
import com.lanrivan.circle.bean.NetPhoto;
import com.lanrivan.circle.bean.PhotoAlbum;
import com.lanrivan.circle.event.PictureChange;
import com.lanrivan.circle.util.JsonUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoAPI {

    /**
     * 创建相册
     */
    public static void createAlbum(final Long circleId, final String name, final Callback<PhotoAlbum> callback) {
        // Only the circle id and album name are sent; the new album comes back as a PhotoAlbum.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("circle_id", circleId);
        params.put("name", name);
        String url = "http://api.circleapp.example:9080/quanzi/v2/photoAlbum";
        APIUtil.post(url, JsonUtil.toJson(params), callback);
    }

    /**
     * 编辑相册
     * 
     * @param album_id
     *            相册ID
     * @param name
     *            相册名称
     * @param callback
     */
    public static void updateAlbum(final Long album_id, final String name, final Callback<PhotoAlbum> callback) {
        // Only the name can be changed here; the album id goes into the path, not the body.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", name);
        String url = "http://api.circleapp.example:9080/quanzi/v2/photoAlbum/" + album_id;
        APIUtil.put(url, JsonUtil.toJson(params), callback);
    }

    /**
     * 删除相册
     * 
     * @param albumId
     * @param callback
     */
    public static void deleteAlbum(final Long albumId, final Callback<Void> callback) {
        String url = "http://api.circleapp.example:9080/quanzi/v2/photoAlbum/" + albumId;
        APIUtil.delete(url, callback);
    }

    /**
     * 获取相册列表
     * 
     * @param circleId
     * @param callback
     */
    public static void getAlbums(final Long circleId, final Callback<List<PhotoAlbum>> callback) {
        String url = "http://api.circleapp.example:9080/quanzi/v2/photoAlbum/circle/" + circleId;
        APIUtil.get(url, callback);
    }

    /**
     * 上传照片
     * 
     * @param albumId
     * @param photo
     * @param callback
     */
    public static void uploadPhoto(final Long albumId, final File photo, final Callback<Void> callback) {
        // 先上传到七牛云
        QiniuAPI.upload(photo, new Callback<String>() {

            @Override
            public void onSuccess(String data) {
                // The upload callback's result is the storage key; it is sent as photokey to the
                // album named by albumId, so the album post happens only after a successful
                // upload.
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("photokey", data);
                String url = "http://api.circleapp.example:9080/quanzi/v2/photoAlbum/" + String.valueOf(albumId) + "/photo";
                APIUtil.post(url, JsonUtil.toJson(params), callback);
            }

            @Override
            public void onFailure(String code, String message) {
                // An upload failure goes to the caller unchanged, and the album is not touched.
                callback.onFailure(code, message);
            }
        });
    }

    /**
     * 获取某个相册中的照片
     * 
     * @param albumId
     * @param callback
     */
    public static void getPhotos(final Long albumId, final Callback<List<NetPhoto>> callback) {
        String url = "http://api.circleapp.example:9080/quanzi/v2/photoAlbum/" + albumId + "/photo";
        APIUtil.get(url, callback);
    }

    /**
     * 获取圈中所有照片
     * 
     * @param circleId
     * @param callback
     */
    public static void getCirclePhotos(final Long circleId, final Callback<List<NetPhoto>> callback) {
        String url = "http://api.circleapp.example:9080/quanzi/v2/photoAlbum/circle/" + circleId + "/photo";
        APIUtil.get(url, callback);
    }

    /**
     * 获取选中图片的个数
     * 
     * @param imageList
     */
    public static int getSelectNum(List<ImageItem> imageList) {
        int selectSize = 0;
        // A null or empty list returns 0 without looping; otherwise every item with isSelected set
        // adds one.
        if (imageList != null && imageList.size() > 0) {
            for (ImageItem item : imageList) {
                if (item.isSelected)
                    selectSize++;
            }
        }
        return selectSize;
    }

    /**
     * 切换到左 or 右边
     * 
     * @param imageList
     * @param position
     *            传当前的position
     * @param isNext
     * @return 当 imageList = null || imageList.size() = 0 || position+1 >
     *         imageList.size() return -1
     */
    public static int changeImage(List<ImageItem> imageList, int position, boolean isNext) {
        int pos = -1;
        // Returns -1 and posts no event when the list is null or empty or position is past the
        // end; for example, with 5 items a position of 5 gives -1.
        if (imageList != null && imageList.size() > 0 && position + 1 <= imageList.size()) {
            // At either end, a move past that end keeps the index there; with 5 items, position 4
            // and isNext true returns 4, and position 0 moving back returns 0.
            if ((position == 0 && !isNext) || (position == imageList.size() - 1 && isNext)) {
                // 已在第一个或最后一个时，停留在原位置
                pos = isNext ? imageList.size() - 1 : 0;
            } else {
                // Otherwise the index moves by one; with 5 items, position 2 gives 3 going forward
                // and 1 going back.
                pos = isNext ? position + 1 : position - 1;
            }

            // The event is posted for every valid position, including when the index does not
            // change at an end, so listeners are notified even without a move.
            EventBus.getDefault().post(new PictureChange(pos));
        }
        return pos;
    }
}
