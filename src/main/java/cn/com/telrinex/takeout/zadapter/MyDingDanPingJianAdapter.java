/*
 * Adapter over a past order's MenuBean list, one row per dish in list order, with the position as
 * item id.
 */
package cn.com.telrinex.takeout.zadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zbean.MenuBean;

import java.util.ArrayList;

/**
 * The dishes of a past order: name, count and price per row.
 */
public class MyDingDanPingJianAdapter extends BaseAdapter {
	private ArrayList<MenuBean> mArrayList;
	private Context mContext;

	public MyDingDanPingJianAdapter(ArrayList<MenuBean> array, Context context) {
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
		// Rows are inflated without a parent and reused as given when recycled; all three texts
		// are written on each call, so nothing of an earlier dish remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.takeout_my_dingdan_pingjia_item, null);
		}
		// The count gets + "" because setText with a bare int would take it as a string resource
		// id; the price is the raw text of getMenuprice.
		MenuBean bean = mArrayList.get(position);
		((TextView) convertView.findViewById(R.id.takeout_my_dingdan_pingjia_item_name))
				.setText(bean.getMenuname());
		((TextView) convertView.findViewById(R.id.takeout_my_dingdan_pingjia_item_count))
				.setText(bean.getCount() + "");
		((TextView) convertView.findViewById(R.id.takeout_my_dingdan_pingjia_item_price))
				.setText(bean.getMenuprice());
		return convertView;
	}
}
