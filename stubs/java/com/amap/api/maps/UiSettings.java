// Stand-in for the AMap SDK (com.amap.api.maps.UiSettings): control and gesture switches, kept in memory.
package com.amap.api.maps;

public class UiSettings {
	boolean zoomControls = true, myLocationButton, scaleControls, compass;
	boolean rotateGestures = true, tiltGestures = true, scrollGestures = true, zoomGestures = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButton = enabled;
	}

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControls = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compass = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGestures = enabled;
	}

	public void setTiltGesturesEnabled(boolean enabled) {
		tiltGestures = enabled;
	}

	public void setAllGesturesEnabled(boolean enabled) {
		rotateGestures = tiltGestures = scrollGestures = zoomGestures = enabled;
	}
}
