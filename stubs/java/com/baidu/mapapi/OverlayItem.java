package com.baidu.mapapi;

/**
 * Stand-in for the map service's marked point (not the vendor's code). Title and snippet are not
 * shown by this plain map.
 */
public class OverlayItem {
	private final GeoPoint point;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		// The title and snippet are dropped here, so, unlike the real class, they cannot be read
		// back.
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
