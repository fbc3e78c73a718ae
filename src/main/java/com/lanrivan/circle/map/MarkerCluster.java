/*
 * Merges nearby AMap markers into one cluster marker whose icon shows the members' avatars. The
 * constructor projects the first marker to screen space and builds a square LatLngBounds reaching
 * dp pixels to each side, exposed through getBounds; addMarker appends further markers and keeps
 * each one's Location in markerOpMap. setpositionAndIcon then moves the cluster to the members'
 * mean position and, through getAllView and initBitMap1, renders one icon per page of five avatars
 * so the marker cycles through them.
 */
package com.lanrivan.circle.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.lanrivan.circle.App;
import com.lanrivan.circle.R;
import com.lanrivan.circle.api2.ImageDownloader;
import com.lanrivan.circle.bean.Location;
import com.lanrivan.circle.view.circluaravatar.CircularImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class MarkerCluster {

	/**
	 * The cluster's own marker, separate from the member options in includeMarkers;
	 * setpositionAndIcon rewrites it and getOptions hands it out.
	 */
	private MarkerOptions options = new MarkerOptions();

	private LatLngBounds bounds;

	private ArrayList<MarkerOptions> includeMarkers;

	/**
	 * Keyed by the same MarkerOptions instances held in includeMarkers, so each member's Location,
	 * and with it the avatar URL, can be found again.
	 */
	private HashMap<MarkerOptions, Location> markerOpMap = new HashMap<MarkerOptions, Location>();
	
	private Activity activity;
	
	/**
	 * Filled by initBitMap and kept between calls, so it never grows past five entries.
	 */
	ArrayList<Bitmap> mBmps = new ArrayList<Bitmap>();
	
	/**
	 * A double so that i/GROUP_SIZE divides in floating point before Math.ceil rounds up; 7
	 * members give ceil(1.4) = 2 pages.
	 */
	private static final double GROUP_SIZE=5;

	/**
	 * @param activity
	 * @param options
	 * @param projection
	 * @param dp
	 *            ：circle 的半径
	 * @param location 
	 */
	public MarkerCluster(Activity activity,MarkerOptions options, Projection projection,
			int dp, Location location) {
		this.activity = activity;
		Point oldPoint = projection.toScreenLocation(options.getPosition());
		// Screen y grows downward, so p1 (left, lower) maps to the south-west corner and p2 to the
		// north-east, the order LatLngBounds takes.
		Point p1 = new Point(oldPoint.x - dp, oldPoint.y + dp);
		Point p2 = new Point(oldPoint.x + dp, oldPoint.y - dp);
		LatLng point1 = projection.fromScreenLocation(p1);
		LatLng point2 = projection.fromScreenLocation(p2);
		this.bounds = new LatLngBounds(point1, point2);
		// 添加第一个点

		this.options.anchor(0.3f, 0.5f).title(options.getTitle())
				.position(options.getPosition()).snippet(options.getSnippet());
		// Starts with the first marker, so the member count is at least one.
		this.includeMarkers = new ArrayList<MarkerOptions>();

		this.includeMarkers.add(options);

		this.markerOpMap.put(options, location);

	}

	public void addMarker(MarkerOptions options, Location location) {
		this.includeMarkers.add(options);
		this.markerOpMap.put(options, location);
	}

	/**
	 * A one-member cluster keeps the constructor's position, title and snippet; otherwise the
	 * position becomes the mean, e.g. latitudes 30.0 and 30.2 give 30.1, and the snippet lists
	 * every member title on its own line.
	 */
	public void setpositionAndIcon() {
		double latSum = 0, lngSum = 0;
		String title = "";

		int includeMarkerNum = includeMarkers.size();
		if (includeMarkerNum != 1) {
			for (MarkerOptions marker : includeMarkers) {
				latSum += marker.getPosition().latitude;
				lngSum += marker.getPosition().longitude;
				title = title + (marker.getTitle() + "\n");
			}
			this.options.position(new LatLng(latSum / includeMarkerNum, lngSum
					/ includeMarkerNum));
			this.options.title("聚合点");
			this.options.snippet(title);
			int pageSize = includeMarkerNum/10;
			ArrayList <BitmapDescriptor> allIcons = getAllView();
			// Icons are set only when at least one page was rendered; period sets how often the
			// marker steps to its next icon.
			if(allIcons.size()>0){
				this.options.icons(allIcons);
				this.options.period(30); 
			}
		}

	}

	public LatLngBounds getBounds() {
		return bounds;
	}

	public MarkerOptions getOptions() {
		return options;
	}

	public void setOptions(MarkerOptions options) {
		this.options = options;
	}

	public View getView(int size,int resource) {
		View markView = activity.getLayoutInflater().inflate(
				R.layout.cluster_view, null);
		CircularImageView carNumTextView = (CircularImageView) markView.findViewById(R.id.show_cluster);
		carNumTextView.setImageBitmaps(initBitMap());
		RelativeLayout myCarLayout = (RelativeLayout) markView
				.findViewById(R.id.cluster_bg);
		// The caller's drawable replaces the background of the cluster_bg layout.
		myCarLayout.setBackgroundResource(resource);
		return markView;
	}
	
	public View getView() {
		View markView = activity.getLayoutInflater().inflate(
				R.layout.cluster_view, null);
		CircularImageView carNumTextView = (CircularImageView) markView.findViewById(R.id.show_cluster);
		carNumTextView.setImageBitmaps(initBitMap());
		
		RelativeLayout myCarLayout = (RelativeLayout) markView
				.findViewById(R.id.cluster_bg);
		
		LinearLayout index_tab = (LinearLayout)markView.findViewById(R.id.image_index_tab);
		// Five members or fewer fit one page, so the page dots are hidden.
		if(includeMarkers.size() <= 5){
			index_tab.setVisibility(View.GONE);
		}
		return markView;
	}
	
	public View getView(ArrayList<Bitmap> bitmaps,int page) {
		int itemSize = includeMarkers.size();
		// Page count for the dot row, e.g. 12 members give ceil(2.4) = 3.
		int pageSize = (int)Math.ceil(itemSize/GROUP_SIZE);
		View markView = activity.getLayoutInflater().inflate(
				R.layout.cluster_view, null);
		CircularImageView carNumTextView = (CircularImageView) markView.findViewById(R.id.show_cluster);
		carNumTextView.setImageBitmaps(bitmaps);
		
		RelativeLayout myCarLayout = (RelativeLayout) markView
				.findViewById(R.id.cluster_bg);
		LinearLayout index_tab = (LinearLayout)markView.findViewById(R.id.image_index_tab);
		if(pageSize <= 1){
			index_tab.setVisibility(View.GONE);
		}else{
			// One dot per page; page is zero-based here, and only the dot at that index gets the
			// pressed drawable.
			for(int i =0;i<pageSize;i++){
				ImageView dot_image = new ImageView(activity);
				dot_image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				dot_image.setPadding(20, 0, 20, 0);
				if( i == page){
					dot_image.setImageResource(R.drawable.mm_listitem_pressed);
				}else{
					dot_image.setImageResource(R.drawable.mm_listitem_grey_normal);
				}
				index_tab.addView(dot_image);
			}
				
		}
		return markView;
	}

	
	public ArrayList<BitmapDescriptor> getAllView() {
		ArrayList<BitmapDescriptor> bitmapDescriptors = new ArrayList<BitmapDescriptor>();
		HashMap<String, ArrayList<Bitmap>> allBitmap = initBitMap1();
		if(allBitmap != null){
			int includeMarkerNum = includeMarkers.size();
			// Page i (zero-based) reads key i+1 from initBitMap1; 12 members yield keys "1", "2",
			// "3" holding 5, 5 and 2 avatars, and three icons.
			int pageSize = (int)Math.ceil(includeMarkerNum/GROUP_SIZE);
			for(int i = 0 ;i<pageSize;i++){
				int pageNum = i+1;
				bitmapDescriptors.add(BitmapDescriptorFactory.fromView(getView(allBitmap.get(pageNum + ""),i)));
			}
			Log.d("IM ICONS", bitmapDescriptors.size() + "");

		}
		return bitmapDescriptors;
	}
	
	/**
	 * 将view转换成bitmap
	 * 
	 * @param addViewContent
	 * @return
	 */
	public static Bitmap getViewBitmap(View addViewContent) {
		// UNSPECIFIED lets the view pick its own size before layout; the bitmap returned is the
		// view's drawing cache.
		addViewContent.measure(
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		addViewContent.layout(0, 0, addViewContent.getMeasuredWidth()*2,
				addViewContent.getMeasuredHeight()*2);
		addViewContent.buildDrawingCache();
		Bitmap cacheBitmap = addViewContent.getDrawingCache();
		return cacheBitmap;
	}

	public int getIncludeMarkersSize() {
		return includeMarkers.size();
	}

	
	public ArrayList<MarkerOptions> getIncludeMarkers() {
		return includeMarkers;
	}
	
	private ArrayList<Bitmap> initBitMap(){
        
        // Walks the HashMap's keys, whose order is not insertion order, and takes avatars only
        // while fewer than five are held.
        for (MarkerOptions marker : markerOpMap.keySet()) {
        	Location loc = markerOpMap.get(marker);
			if(mBmps.size() < 5){
				String url = ImageDownloader.getSquareUrl(loc.getUserAvatar());
				Bitmap bm = App.bitmapUtils.getBitmapFromMemCache(url, null);
				mBmps.add(bm);
			}
			
		}
        
        return mBmps;
	}
	
	// 按每组 5 个把头像分组，键为从 1 开始的组号
	private HashMap<String,ArrayList<Bitmap>> initBitMap1(){
        ArrayList<Bitmap> tempBitmap = null;
    	HashMap<String,ArrayList<Bitmap>> allBitMap = new HashMap<String, ArrayList<Bitmap>>();
		int pageNum = 0;
		for(int i = 0; i< includeMarkers.size();i++){
			// The one-based page of member i: i = 4 gives ceil(5/5) = 1, i = 5 gives ceil(1.2) =
			// 2.
			int markerPageNum = (int) Math.ceil((i+1)/GROUP_SIZE) ;
			// On a page change the finished list is stored under its page number and a fresh one
			// begins; on the first member there is nothing yet to store.
			if(markerPageNum != pageNum){
				if(tempBitmap != null){
					allBitMap.put(String.valueOf(pageNum),tempBitmap);
				}
				tempBitmap = new ArrayList<Bitmap>();
			}
			pageNum = (int) Math.ceil((i+1)/GROUP_SIZE) ;
			MarkerOptions p1 = includeMarkers.get(i);
			Location loc = markerOpMap.get(p1);
			if( ((pageNum-1)*GROUP_SIZE) <= i && i < (pageNum*GROUP_SIZE)){
				String url = ImageDownloader.getSquareUrl(loc.getUserAvatar());
				Bitmap bm = App.bitmapUtils.getBitmapFromMemCache(url, null);
				// A missing cached avatar falls back to the default drawable, so each page holds
				// one bitmap per member.
				if(bm == null)
				{
					bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_default_avatar);
				}
				tempBitmap.add(bm);
				
			}
		}
		// The loop stores a page only when the next one begins, so the last page is stored here.
		allBitMap.put(String.valueOf(pageNum),tempBitmap);
		return allBitMap;
		
	}

}
