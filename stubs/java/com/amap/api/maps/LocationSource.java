// Stand-in for the AMap SDK (com.amap.api.maps.LocationSource): a source of positions for the my-location layer.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
