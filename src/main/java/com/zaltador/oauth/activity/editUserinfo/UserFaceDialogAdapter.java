/*
 * Backs the preset-face grid with an array of file names, giving each cell an ImageView of 84 by
 * 84 pixels. Each cell is filled by a Big-type UserFaceLoader that shows a placeholder drawable
 * until the image is ready.
 */
package com.zaltador.oauth.activity.editUserinfo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.telrinex.takeout.main.R;

public class UserFaceDialogAdapter extends BaseAdapter {

	private UserFaceLoader loader;
	private String[] resource;

	public UserFaceDialogAdapter(Context ctx) {
		loader = new UserFaceLoader(ctx, UserFaceType.Big);
		// The loader's constructor turns the memory cache on, so this call turns it off again.
		loader.notUseMemoryCache();
	}

	public void setDataArray(String[] face_paths) {
		this.resource = face_paths;
	}

	@Override
	public int getCount() {
		return resource != null ? resource.length : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null past the end; UserFaceChooser checks for that before using the item.
		return resource != null && resource.length > position ? resource[position]
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses recycled cells and creates a sized ImageView only when none is given.
		if (convertView == null) {
			convertView = new ImageView(parent.getContext());
			convertView.setLayoutParams(new AbsListView.LayoutParams(84, 84));
		}
		ImageView image = (ImageView) convertView;
		if (resource != null && resource.length > position) {
			String filename = resource[position];
			// The placeholder drawable stays visible while the file loads, and is used as-is for
			// the "no" names.
			loader.setViewImage(image, filename, R.drawable.bg_setting_single);
		}
		return convertView;
	}
}
