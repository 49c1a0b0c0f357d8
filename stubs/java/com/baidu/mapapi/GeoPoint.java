package com.baidu.mapapi;

/**
 * Stand-in for the map service's point (not the vendor's code): latitude and longitude in
 * integer microdegrees.
 */
public class GeoPoint {
	private final int latE6;
	private final int lonE6;

	public GeoPoint(int latE6, int lonE6) {
		this.latE6 = latE6;
		this.lonE6 = lonE6;
	}

	public int getLatitudeE6() {
		return latE6;
	}

	public int getLongitudeE6() {
		return lonE6;
	}
}
