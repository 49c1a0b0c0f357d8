/*
 * The only state is currentItem: every change rebuilds all rows from the adapter, after the
 * listeners have been told. The wheel takes every touch from its rows. A drag turns it by whole
 * rows and carries the remainder over; a tap without a drag brings the tapped row to the middle.
 */
package com.zaltador.oauth.components.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltador.oauth.components.wheelview.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of VISIBLE_ITEMS rows with the current item in the middle one. Dragging up or down turns
 * it one item per row height; tapping a row turns that row to the middle.
 */
public class WheelView extends LinearLayout {
	/**
	 * With five rows the middle one is row 2, that is VISIBLE_ITEMS / 2.
	 */
	private static final int VISIBLE_ITEMS = 5;
	/**
	 * The ARGB background of the middle row; the other rows get 0, which is transparent.
	 */
	private static final int CURRENT_ROW_COLOR = 0x443A9BD9;

	private AbstractWheelTextAdapter adapter;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private int currentItem = 0;
	private float lastTouchY;
	private boolean dragged;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		adapter = viewAdapter;
		invalidateWheel(true);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Kept within the adapter's items; listeners hear of a change.
	 */
	public void setCurrentItem(int index) {
		int count = adapter != null ? adapter.getItemsCount() : 0;
		// With 10 items, 12 becomes 9 and -3 becomes 0. With no adapter or an empty one, count - 1
		// is -1, so the index is always 0.
		index = Math.max(0, Math.min(index, count - 1));
		// Setting the same index again neither notifies nor redraws.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidateWheel(false);
		}
	}

	/**
	 * Turns the wheel by itemsToScroll items (at once: this wheel does not animate).
	 */
	public void scroll(int itemsToScroll, int time) {
		setCurrentItem(currentItem + itemsToScroll);
	}

	/**
	 * Rebuilds the rows from the adapter. Item views are made anew each time, so there is no cache
	 * for clearCaches to drop.
	 */
	public void invalidateWheel(boolean clearCaches) {
		removeAllViews();
		int count = adapter != null ? adapter.getItemsCount() : 0;
		for (int row = 0; row < VISIBLE_ITEMS; row++) {
			// Row 2 shows currentItem; at item 0 the indexes run from -2 to 2, so the top two rows
			// are blank spacers.
			int index = currentItem - VISIBLE_ITEMS / 2 + row;
			View view;
			if (index >= 0 && index < count) {
				// A null convertView makes the adapter inflate a new view for every row on every
				// rebuild.
				view = adapter.getItem(index, null, this);
				view.setBackgroundColor(index == currentItem ? CURRENT_ROW_COLOR : 0);
			} else {
				view = new View(getContext());
			}
			// A height of 0 with weight 1 gives each of the five rows an equal share of the wheel.
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Intercepting every event keeps the item views from taking touches, so drags and taps
		// reach onTouchEvent.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Before layout the height is 0, so rowHeight is 0.
		float rowHeight = getHeight() / (float) VISIBLE_ITEMS;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			dragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// The cast truncates toward zero. With 40 px rows, a 90 px drag upward gives 2 rows,
			// lastTouchY moves 80 px and the other 10 px count toward the next row. Dragging up
			// moves to higher indexes.
			int rows = (int) ((lastTouchY - event.getY()) / rowHeight);
			if (rows != 0) {
				dragged = true;
				lastTouchY -= rows * rowHeight;
				scroll(rows, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragged && rowHeight > 0) {
				// The tapped row minus the middle row: a tap in row 4 turns the wheel by +2 and a
				// tap in row 0 by -2. The rowHeight check avoids dividing by zero before layout.
				scroll((int) (event.getY() / rowHeight) - VISIBLE_ITEMS / 2, 0);
			}
			break;
		}
		// Every event is consumed, so the wheel also gets the move and up events that follow.
		return true;
	}
}
