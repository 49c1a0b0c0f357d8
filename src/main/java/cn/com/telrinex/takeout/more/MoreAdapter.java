/*
 * Adapter over a list of ToolItemBean that the grid reads by position; the item id is simply the
 * position.
 */
package cn.com.telrinex.takeout.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.telrinex.takeout.main.R;

import java.util.ArrayList;

/**
 * The tools grid: one cell per tool, its icon over its title, in list order.
 */
public class MoreAdapter extends BaseAdapter {
	private ArrayList<ToolItemBean> mArrayList;
	private Context mContext;

	public MoreAdapter(ArrayList<ToolItemBean> array, Context context) {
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
		// Recycled cells are reused as they are; icon and title are both set on every call, so no
		// old values remain.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.takeout_more_item, null);
		}
		// Icon is used as a drawable resource id and Title as text; findViewById runs on each call
		// since no holder is kept.
		ToolItemBean bean = mArrayList.get(position);
		((ImageView) convertView.findViewById(R.id.takeout_more_item_image))
				.setImageResource(bean.Icon);
		((TextView) convertView.findViewById(R.id.takeout_more_item_text))
				.setText(bean.Title);
		return convertView;
	}
}
