package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

/**
 * Stand-in for the map service's own-position layer (not the vendor's code): a blue dot at the
 * platform's fix while enabled. This host has no compass, so the compass calls do nothing.
 */
public class MyLocationOverlay extends Overlay {
	private final MapView mapView;
	private final MKLocationManager locationManager;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Location fix;
	private final LocationListener listener = new LocationListener() {
		public void onLocationChanged(Location location) {
			fix = location;
			mapView.invalidate();
		}
	};

	public MyLocationOverlay(Context context, MapView mapView) {
		this.mapView = mapView;
		locationManager = new MKLocationManager(context);
		paint.setColor(Color.BLUE);
	}

	public boolean enableMyLocation() {
		locationManager.requestLocationUpdates(listener);
		locationManager.start();
		return true;
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(listener);
		locationManager.stop();
	}

	public boolean enableCompass() {
		return false;
	}

	public void disableCompass() {
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (fix != null) {
			Point p = mapView.toPixels(new GeoPoint((int) (fix.getLatitude() * 1E6),
					(int) (fix.getLongitude() * 1E6)));
			canvas.drawCircle(p.x, p.y, 8, paint);
		}
	}
}
