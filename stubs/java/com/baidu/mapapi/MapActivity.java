package com.baidu.mapapi;

import android.app.Activity;

/**
 * Stand-in for the map service's map screen (not the vendor's code): an Activity whose MapViews
 * need nothing from the manager, so initMapActivity only checks that there is one.
 */
public abstract class MapActivity extends Activity {
	public boolean initMapActivity(BMapManager manager) {
		return manager != null;
	}

	protected abstract boolean isRouteDisplayed();
}
