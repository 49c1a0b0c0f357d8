package com.baidu.mapapi;

import android.graphics.Canvas;

/**
 * Stand-in for the map service's layer (not the vendor's code): MapView draws its layers in order
 * and offers a tap to them from the top down until one takes it.
 */
public abstract class Overlay {
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
