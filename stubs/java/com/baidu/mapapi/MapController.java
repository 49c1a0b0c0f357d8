package com.baidu.mapapi;

/**
 * Stand-in for the map service's view controller (not the vendor's code): keeps the zoom level
 * and the centre of its MapView, and redraws it on a change. It does not animate.
 */
public class MapController {
	private final MapView mapView;
	int zoom = 12;
	GeoPoint center = new GeoPoint(0, 0);

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(int level) {
		zoom = Math.max(3, Math.min(19, level));
		mapView.invalidate();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		center = point;
		mapView.invalidate();
	}
}
