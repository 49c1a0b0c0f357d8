package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Stand-in for the map service's layer of marked points (not the vendor's code). Each item is
 * drawn as the marker, its bottom centre on the point (a 16 px square when the marker has no
 * bounds). A tap on an item calls onTap(index); populate() takes the items from createItem.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable marker;
	private final ArrayList<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		marker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	public final Item getItem(int i) {
		return items.get(i);
	}

	protected boolean onTap(int index) {
		return false;
	}

	private Rect markerRect(Point p) {
		Rect r = marker.copyBounds();
		if (r.isEmpty()) {
			r.set(0, 0, 16, 16);
		}
		r.offset(p.x - r.centerX(), p.y - r.bottom);
		return r;
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Rect old = marker.copyBounds();
		for (Item item : items) {
			marker.setBounds(markerRect(mapView.toPixels(item.getPoint())));
			marker.draw(canvas);
		}
		marker.setBounds(old);
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Point p = mapView.toPixels(point);
		for (int i = items.size() - 1; i >= 0; i--) {
			if (markerRect(mapView.toPixels(items.get(i).getPoint())).contains(p.x, p.y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
