package com.baidu.mapapi;

import android.location.Location;

/**
 * Stand-in for the map service's location callback (not the vendor's code), called by
 * MKLocationManager on the main thread.
 */
public interface LocationListener {
	void onLocationChanged(Location location);
}
