package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the map service's map view (not the vendor's code). It draws no map: a plain
 * background with its overlays drawn on it, in a flat projection around the controller's centre
 * (256 * 2^zoom pixels to 360 degrees). A tap goes to the overlays from the top down.
 */
public class MapView extends FrameLayout {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private ZoomControls zoomControls;
	private float downX;
	private float downY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(232, 228, 216));
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setBuiltInZoomControls(boolean on) {
		if (on && zoomControls == null) {
			zoomControls = new ZoomControls(getContext());
			zoomControls.setOnZoomInClickListener(new OnClickListener() {
				public void onClick(View v) {
					controller.setZoom(controller.zoom + 1);
				}
			});
			zoomControls.setOnZoomOutClickListener(new OnClickListener() {
				public void onClick(View v) {
					controller.setZoom(controller.zoom - 1);
				}
			});
			addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		} else if (!on && zoomControls != null) {
			removeView(zoomControls);
			zoomControls = null;
		}
	}

	private double pixelsPerDegree() {
		return 256 * Math.pow(2, controller.zoom) / 360.0;
	}

	Point toPixels(GeoPoint p) {
		double ppd = pixelsPerDegree() / 1E6;
		return new Point(
				(int) Math.round(getWidth() / 2.0 + (p.getLongitudeE6() - controller.center.getLongitudeE6()) * ppd),
				(int) Math.round(getHeight() / 2.0 - (p.getLatitudeE6() - controller.center.getLatitudeE6()) * ppd));
	}

	GeoPoint fromPixels(float x, float y) {
		double ppd = pixelsPerDegree() / 1E6;
		return new GeoPoint(
				(int) Math.round(controller.center.getLatitudeE6() - (y - getHeight() / 2.0) / ppd),
				(int) Math.round(controller.center.getLongitudeE6() + (x - getWidth() / 2.0) / ppd));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay o : new ArrayList<Overlay>(overlays)) {
			o.draw(canvas, this, false);
		}
	}

	/**
	 * Unlike the real map view, this stub never pans or zooms on a drag or pinch; only a press and
	 * release within the touch slop counts, as a tap, and every touch is consumed because the
	 * method always returns true.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP
				&& Math.hypot(event.getX() - downX, event.getY() - downY) < ViewConfiguration
						.get(getContext()).getScaledTouchSlop()) {
			GeoPoint p = fromPixels(event.getX(), event.getY());
			List<Overlay> list = new ArrayList<Overlay>(overlays);
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i).onTap(p, this)) {
					break;
				}
			}
			invalidate();
		}
		return true;
	}
}
