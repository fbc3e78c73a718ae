/*
 * Resolves image requests for an image-loading library. Static helpers build internal "myimage:"
 * keys that encode a kind (picture, thumb or square), a media ID and a width. download turns such
 * a key into an authenticated API request whose JSON reply carries the real image URL, which is
 * then fetched. Plain URLs go straight to the library's SimpleDownloader, and failures yield null.
 */
package com.lanrivan.circle.component;

import android.util.Log;

import com.lidroid.xutils.util.LogUtils;
import com.lanrivan.circle.App;
import com.lanrivan.circle.datacontrol.Data;
import com.lanrivan.circle.util.JsonUtil;
import com.lanrivan.circle.util.NumberUtil;

import java.util.Map;

import net.tsz.afinal.bitmap.download.Downloader;
import net.tsz.afinal.bitmap.download.SimpleDownloader;

public class AFinalImageDownloader implements Downloader{

	public static final int LARGEIMAGE = 400;
	public static final int SMALLIMAGE = 200;
	public static final int LARGE_SQUAREIMAGE = 288;
	public static final int SMALL_SQUAREIMAGE = 144;
	public static int defaultThumbWidth = LARGEIMAGE ;
	public static int defaultSquareWidth = LARGE_SQUAREIMAGE ;

	public static String getPictureUrl(Long mediaId){
		// Non-positive IDs become null, producing a key ending in "null" that download rejects at
		// once.
		mediaId = mediaId!=null && mediaId>0 ? mediaId : null;
		return "myimage:picture:"+mediaId ;
	}

	public static String getThumbUrl(Long mediaId,int size){
		if(mediaId==null){
			return "myimage:null";
		}
		return "myimage:thumb:"+mediaId+":"+size ;
	}

	public static String getThumbUrl(Long mediaId){
		return getThumbUrl(mediaId, defaultThumbWidth);
	}

	public static String getAvatarUrl(Long mediaId,int size){
		if(mediaId==null){
			return "myimage:null";
		}
		return "myimage:square:"+mediaId+":"+size ;
	}

	public static String getAvatarUrl(Long mediaId){
		return getAvatarUrl(mediaId, defaultSquareWidth);
	}

	public static String getAvatarUrl(Integer user_id){
		// Builds a thumb key, not a square one, from the user ID at the square width.
		return getThumbUrl(Long.valueOf(user_id), defaultSquareWidth);
	}

	private SimpleDownloader dowloader = new SimpleDownloader() ;

	@Override
	public byte[] download(String urlString) {
		// Keys for absent media end in "null" and are refused before any network work.
		if(urlString==null || urlString.endsWith("null"))
			return null;
		byte[] retData = null ;
		if(urlString.startsWith("myimage:")){//处理特殊连接
			String flag = "myimage:";
			urlString = urlString.substring(flag.length());
			String url = null ;
			try{
				// With the prefix removed, the key reads kind:id[:width], so strs[1] is the ID and
				// strs[2] the width; for example, "thumb:42:400" gives 42 and 400.
				String[] strs = urlString.split(":");
				Long mediaId = Long.valueOf(strs[1]);
				if(urlString.startsWith("picture:")){
					url = "http://api.circle.example:9080/quanzi/v2/media/" + mediaId + "/url";
				}else if(urlString.startsWith("thumb:")){
					int width = NumberUtil.toInteger(strs[2]);
					url = "http://api.circle.example:9080/quanzi/v2/media/" + mediaId + "/url/w/" + width;
				}else if(urlString.startsWith("square:")){ 
					int width = NumberUtil.toInteger(strs[2]);
					url = "http://api.circle.example:9080/quanzi/v2/media/" + mediaId + "/url/w/" + width + "/square";
				}
				LogUtils.d(url);
			}catch(Exception e){
				LogUtils.e(e.getMessage(), e);
				return null;
			}
            // An unrecognised kind leaves url null, so nothing is requested.
            if(url==null) return null;
			try {
				// The token header is set on the shared App.mFinalhttp client before each
				// synchronous call.
				App.mFinalhttp.addHeader("token", Data.getToken());
				String retStr = (String) App.mFinalhttp.getSync(url);
				if (retStr != null) {
					Log.d(tag, retStr);
					Map json = JsonUtil.fromJson(retStr, Map.class);
					if ("0000".equals(json.get("status_code"))) {
						try {
							Map data = (Map) json.get("data");
							String imageUrl = (String) data.get("url");
							retData = dowloader.download(imageUrl);							
						} catch (Exception e) {
							Log.e(tag, "获取图片出错", e);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{//默认处理
			retData = dowloader.download(urlString);
		}
		return retData ;
	}

	private String tag = "MyImageDownloader";


}
