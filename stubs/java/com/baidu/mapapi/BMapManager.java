package com.baidu.mapapi;

import android.content.Context;
import android.location.Geocoder;

/**
 * Stand-in for the map service's manager (not the vendor's code): it needs no key and holds the
 * location device and the platform Geocoder that MKSearch asks (a run sets its answers through
 * getGeocoder()); start and stop start and stop the device.
 */
public class BMapManager {
	private final Geocoder geocoder;
	private final MKLocationManager locationManager;

	public BMapManager(Context context) {
		geocoder = new Geocoder(context);
		locationManager = new MKLocationManager(context);
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}

	public Geocoder getGeocoder() {
		return geocoder;
	}

	public boolean start() {
		locationManager.start();
		return true;
	}

	public boolean stop() {
		locationManager.stop();
		return true;
	}
}
