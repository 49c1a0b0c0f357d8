package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Stand-in for the map service's location device (not the vendor's code). It hands on the fixes
 * of the platform's LocationManager: while started it listens to every enabled provider, and each
 * start hands the newest last known fix to the registered listeners, on the main thread.
 */
public class MKLocationManager {
	private final LocationManager platform;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<LocationListener> listeners = new ArrayList<LocationListener>();
	private boolean started;
	private final android.location.LocationListener platformListener = new android.location.LocationListener() {
		public void onLocationChanged(Location location) {
			handOn(location);
		}
	};

	MKLocationManager(Context context) {
		platform = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void requestLocationUpdates(LocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeUpdates(LocationListener listener) {
		listeners.remove(listener);
	}

	private void handOn(Location location) {
		for (LocationListener l : new ArrayList<LocationListener>(listeners)) {
			l.onLocationChanged(location);
		}
	}

	void start() {
		Location last = null;
		for (String provider : platform.getProviders(true)) {
			if (!started) {
				platform.requestLocationUpdates(provider, 0, 0, platformListener, Looper.getMainLooper());
			}
			Location l = platform.getLastKnownLocation(provider);
			if (l != null && (last == null || l.getTime() > last.getTime())) {
				last = l;
			}
		}
		started = true;
		if (last != null) {
			final Location fix = last;
			handler.post(new Runnable() {
				public void run() {
					handOn(fix);
				}
			});
		}
	}

	void stop() {
		started = false;
		platform.removeUpdates(platformListener);
	}
}
