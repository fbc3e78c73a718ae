// Stand-in for the AMap SDK (com.amap.api.maps.AMap): the map of one MapView, its camera and overlays in memory.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Poi;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	public static final int LOCATION_TYPE_LOCATE = 1;
	static final float MIN_ZOOM = 3, MAX_ZOOM = 20;

	final MapView view;
	private final Handler main = new Handler(Looper.getMainLooper());
	private CameraPosition camera = new CameraPosition(new LatLng(39.908823, 116.39747), 10, 0, 0);
	private final ArrayList<Marker> markers = new ArrayList<Marker>();
	private final ArrayList<Circle> circles = new ArrayList<Circle>();
	private final ArrayList<Polyline> polylines = new ArrayList<Polyline>();
	private final UiSettings uiSettings = new UiSettings();
	private int pointX = -1, pointY = -1;
	private boolean loadPosted;

	private InfoWindowAdapter infoWindowAdapter;
	private OnCameraChangeListener cameraChangeListener;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnMapLoadedListener mapLoadedListener;
	private OnPOIClickListener poiClickListener;

	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private int myLocationType = LOCATION_TYPE_LOCATE;

	AMap(MapView view) {
		this.view = view;
	}

	// ---- camera

	public CameraPosition getCameraPosition() {
		return camera;
	}

	private void apply(CameraUpdate update) {
		CameraPosition c = update.change.apply(this);
		camera = new CameraPosition(c.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, c.zoom)), c.tilt, c.bearing);
		view.invalidate();
	}

	/** The camera moves at once; as on a device, the listener hears of the move later, on the main looper. */
	public void moveCamera(CameraUpdate update) {
		animateCamera(update, 0, null);
	}

	public void animateCamera(CameraUpdate update) {
		animateCamera(update, 250, null);
	}

	/** Applies the change at once; the move's last frame and the finish callbacks are posted to the main looper. */
	public void animateCamera(CameraUpdate update, long durationMs, final CancelableCallback callback) {
		apply(update);
		final CameraPosition c = camera;
		main.post(() -> {
			if (cameraChangeListener != null) cameraChangeListener.onCameraChange(c);
			if (cameraChangeListener != null) cameraChangeListener.onCameraChangeFinish(c);
			if (callback != null) callback.onFinish();
		});
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	/** Metres per screen pixel at the camera target. */
	public float getScalePerPixel() {
		return getProjection().scalePerPixel();
	}

	/** Puts the camera target at this screen point instead of the view centre. */
	public void setPointToCenter(int x, int y) {
		pointX = x;
		pointY = y;
		view.invalidate();
	}

	int centerX() {
		return pointX >= 0 ? pointX : view.mapWidth() / 2;
	}

	int centerY() {
		return pointY >= 0 ? pointY : view.mapHeight() / 2;
	}

	// ---- overlays

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(this, options);
		markers.add(m);
		view.invalidate();
		return m;
	}

	/** Adds all; with moveToCenter the camera fits every position. */
	public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
		ArrayList<Marker> added = new ArrayList<Marker>();
		LatLngBounds bounds = null;
		for (MarkerOptions o : options) {
			added.add(addMarker(o));
			if (o.getPosition() != null)
				bounds = bounds == null ? new LatLngBounds(o.getPosition(), o.getPosition()) : bounds.including(o.getPosition());
		}
		if (moveToCenter && bounds != null) moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
		return added;
	}

	public Circle addCircle(CircleOptions options) {
		Circle c = new Circle(this, options);
		circles.add(c);
		view.invalidate();
		return c;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline p = new Polyline(this, options);
		polylines.add(p);
		view.invalidate();
		return p;
	}

	public void clear() {
		markers.clear();
		circles.clear();
		polylines.clear();
		view.invalidate();
	}

	/** The markers whose position lies inside the view. */
	public List<Marker> getMapScreenMarkers() {
		Projection p = getProjection();
		List<Marker> list = new ArrayList<Marker>();
		for (Marker m : markers) {
			if (m.getPosition() == null) continue;
			Point s = p.toScreenLocation(m.getPosition());
			if (s.x >= 0 && s.y >= 0 && s.x <= view.mapWidth() && s.y <= view.mapHeight()) list.add(m);
		}
		return list;
	}

	/** Used by the overlay classes: detaches one. */
	public void removeOverlay(Object overlay) {
		markers.remove(overlay);
		circles.remove(overlay);
		polylines.remove(overlay);
		view.invalidate();
	}

	/** Used by Marker.setToTop: draws it last. */
	public void bringToTop(Marker marker) {
		if (markers.remove(marker)) markers.add(marker);
		view.invalidate();
	}

	/** Used by the overlay classes after a change. */
	public void refresh() {
		view.invalidate();
	}

	/** Used by Marker.showInfoWindow: hides the other windows and asks the adapter for this one's view. */
	public View infoWindowFor(Marker marker) {
		for (Marker m : markers)
			if (m != marker && m.isInfoWindowShown()) m.hideInfoWindow();
		if (infoWindowAdapter == null) return null;
		View v = infoWindowAdapter.getInfoWindow(marker);
		return v != null ? v : infoWindowAdapter.getInfoContents(marker);
	}

	/** Background, circles, lines, then markers at their projected points. */
	void draw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
		Projection p = getProjection();
		for (Circle c : new ArrayList<Circle>(circles)) c.draw(canvas, p);
		for (Polyline l : new ArrayList<Polyline>(polylines)) l.draw(canvas, p);
		for (Marker m : new ArrayList<Marker>(markers)) m.draw(canvas, p);
	}

	/** Posts a bitmap of the view (the map alone when it has no size yet) to both callbacks. */
	public void getMapScreenShot(final OnMapScreenShotListener listener) {
		main.post(() -> {
			Bitmap bm = Bitmap.createBitmap(view.mapWidth(), view.mapHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);
			if (view.getWidth() > 0 && view.getHeight() > 0) view.draw(canvas);
			else draw(canvas);
			listener.onMapScreenShot(bm);
			listener.onMapScreenShot(bm, 1);
		});
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	// ---- my location

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/** Turning it on activates the LocationSource; with LOCATION_TYPE_LOCATE each fix moves the camera there. */
	public void setMyLocationEnabled(boolean enabled) {
		if (locationSource != null && enabled != myLocationEnabled) {
			if (enabled) {
				locationSource.activate(location -> {
					if (myLocationType == LOCATION_TYPE_LOCATE && location != null)
						moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), camera.zoom));
				});
			} else {
				locationSource.deactivate();
			}
		}
		myLocationEnabled = enabled;
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	/** The my-location layer is not drawn here, so its look and angle change nothing. */
	public void setMyLocationStyle(MyLocationStyle style) {
	}

	public void setMyLocationRotateAngle(float angle) {
	}

	// ---- listeners

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** No tap reaches an info window here, so the listener is not kept. */
	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		mapLoadedListener = listener;
	}

	public void setOnPOIClickListener(OnPOIClickListener listener) {
		poiClickListener = listener;
	}

	/** Posts onMapLoaded once, after the view's onCreate or first layout. */
	void scheduleLoaded() {
		if (loadPosted) return;
		loadPosted = true;
		main.post(() -> {
			if (mapLoadedListener != null) mapLoadedListener.onMapLoaded();
		});
	}

	// ---- test hooks: what a tap on the map would do

	/** A tap on the marker: the listener first; if it does not consume the tap, the info window opens. */
	public void performMarkerClick(Marker marker) {
		if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) marker.showInfoWindow();
	}

	public void performMapClick(LatLng point) {
		if (mapClickListener != null) mapClickListener.onMapClick(point);
	}

	public void performPoiClick(Poi poi) {
		if (poiClickListener != null) poiClickListener.onPOIClick(poi);
	}

	// ---- callback interfaces

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnPOIClickListener {
		void onPOIClick(Poi poi);
	}

	public interface OnMapScreenShotListener {
		void onMapScreenShot(Bitmap bitmap);

		void onMapScreenShot(Bitmap bitmap, int status);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}
}
