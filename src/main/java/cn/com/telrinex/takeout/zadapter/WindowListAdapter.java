/*
 * Adapter for the dish list of the window, using an Activity as inflation context; each row shows
 * name and count, and the position is the item id.
 */
package cn.com.telrinex.takeout.zadapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zbean.MenuBean;

import java.util.ArrayList;

/**
 * The ordered dishes in the in-call window: name and count per row.
 */
public class WindowListAdapter extends BaseAdapter {
	private ArrayList<MenuBean> mArrayList;
	private Activity mContext;

	public WindowListAdapter(ArrayList<MenuBean> array, Activity context) {
		this.mArrayList = array;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are; both texts are overwritten on each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.window_item, null);
		}
		// The count is turned into text with + "" so setText does not treat the int as a resource
		// id.
		MenuBean bean = mArrayList.get(position);
		((TextView) convertView.findViewById(R.id.window_item_text1))
				.setText(bean.getMenuname());
		((TextView) convertView.findViewById(R.id.window_item_text2))
				.setText(bean.getCount() + "");
		return convertView;
	}
}
