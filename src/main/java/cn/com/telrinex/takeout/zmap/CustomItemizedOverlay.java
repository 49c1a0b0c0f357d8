/*
 * Keeps its own item list and hands it to the map overlay through createItem and size; populate
 * must run after every change so the overlay rebuilds its items from that list.
 */
package cn.com.telrinex.takeout.zmap;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;

import java.util.ArrayList;

/**
 * The branch markers of the map. A tap on marker i calls the listener's onClick(i), i being the
 * order the items were added in; a tap beside every marker calls its onTouch().
 */
public class CustomItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> mItems = new ArrayList<OverlayItem>();
	private ItemListener mListener;

	public CustomItemizedOverlay(Drawable marker) {
		super(marker);
	}

	public CustomItemizedOverlay(Drawable marker, ItemListener listener) {
		super(marker);
		mListener = listener;
	}

	public void addOverlay(OverlayItem item) {
		mItems.add(item);
		populate();
	}

	public void clear() {
		mItems.clear();
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mItems.get(i);
	}

	@Override
	public int size() {
		return mItems.size();
	}

	@Override
	protected boolean onTap(int index) {
		// Without a listener a marker tap is left unhandled and false is returned.
		if (mListener == null) {
			return false;
		}
		mListener.onClick(index);
		return true;
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		// The base method checks for a hit marker first, which reaches onTap(int); only a miss
		// calls onTouch, and it still returns false so other overlays see the tap.
		if (super.onTap(point, mapView)) {
			return true;
		}
		if (mListener != null) {
			mListener.onTouch();
		}
		return false;
	}
}
