/*
 * Subclasses give the item count and the text for each index. getItem inflates the item layout
 * only when no view is passed in, then sets getItemText(index) on the view with
 * itemTextResourceId, which must exist in that layout.
 */
package com.zaltador.oauth.components.wheelview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Items of a wheel: each one is the item layout with its text view showing getItemText(index).
 */
public abstract class AbstractWheelTextAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		inflater = LayoutInflater.from(context);
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	public View getItem(int index, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with the parent but not attached, so the parent's layout params are read
			// without adding the view.
			convertView = inflater.inflate(itemResourceId, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(itemTextResourceId);
		text.setText(getItemText(index));
		return convertView;
	}
}
