/*
 * Adapts a list of past orders for a list view, one row per order with the shop name, the ordered
 * dishes, the total price and a relative order time. getView reuses rows through a tagged
 * ViewHolder. exeMenuString then builds both the dish text and the total in one pass over the
 * order's menu list, and exeTimeString renders the time against the clock read when the adapter
 * was constructed.
 */
package cn.com.telrinex.takeout.zadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zbean.FenBean;
import cn.com.telrinex.takeout.zbean.MenuBean;
import cn.com.telrinex.takeout.zbeans.HisMenuBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyDingDanAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<HisMenuBean> mArrayList;
	/**
	 * Construction time in milliseconds; every row's age is measured from it, not from when the
	 * row is drawn.
	 */
	private Long mDateTime;
	private SimpleDateFormat mDateFormat;

	public MyDingDanAdapter(Context context, ArrayList<HisMenuBean> array) {
		this.mContext = context;
		this.mArrayList = array;
		mDateTime = new Date().getTime();
		mDateFormat = new SimpleDateFormat("MM-dd");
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
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.takeout_my_dingdan_item, null);
			mHolder.mTextViewName = (TextView) convertView
					.findViewById(R.id.takeout_my_dinadan_item_name);
			mHolder.mTextViewMenu = (TextView) convertView
					.findViewById(R.id.takeout_my_dinadan_item_context);
			mHolder.mTextViewPrice = (TextView) convertView
					.findViewById(R.id.takeout_my_dinadan_item_price);
			mHolder.mTextViewTime = (TextView) convertView
					.findViewById(R.id.takeout_my_dinadan_item_time);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		HisMenuBean menuBean = mArrayList.get(position);
		mHolder.mTextViewName.setText(menuBean.getBean().getBusname());
		// Returns two strings: index 0 is the dish text and index 1 the price total.
		String[] menuData = exeMenuString(menuBean.getMenuList(),
				menuBean.getBean());
		mHolder.mTextViewMenu.setText(menuData[0]);
		mHolder.mTextViewPrice.setText(menuData[1]);
		mHolder.mTextViewTime.setText(exeTimeString(menuBean.getTime()));
		return convertView;
	}

	private String exeTimeString(String time) {
		String s = "---";
		try {
			// Uses the same tiers as the customer list: minutes, hours, days under a week, then
			// month-day. An unparsable time keeps "---", and a future time is clamped to zero.
			Long times = (mDateTime - Long.parseLong(time)) / 1000;
			if (times < 0) {
				times = 0l;
			}
			s = (times < 3600L) ? (times / 60L + "分钟前")
					: (times < 86400L ? (times / 3600L + "小时前")
							: (times < 604800L ? (times / 24L / 3600L + "天前")
									: (mDateFormat.format(new Date(Long
											.parseLong(time))))));
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Each dish appends "name(count)," and adds unit price times count, so dishes A at 12.5 x 2
	 * and B at 8 x 1 give "A(2),B(1)" and 33.0 before the shop's charge.
	 */
	private String[] exeMenuString(ArrayList<MenuBean> menuList, FenBean fbean) {
		StringBuffer mBuffer = new StringBuffer();
		double price = 0;
		for (int i = 0; i < menuList.size(); i++) {
			MenuBean bean = menuList.get(i);
			mBuffer.append(bean.getMenuname());
			mBuffer.append("(");
			mBuffer.append(bean.getCount());
			mBuffer.append(")");
			mBuffer.append(",");
			price += Double.parseDouble(bean.getMenuprice()) * bean.getCount();
		}
		// The value from getBusoprice on the FenBean is added when it parses; a null or
		// non-numeric value is swallowed and the total stays at the dish sum.
		try {
			price += Double.parseDouble(fbean.getBusoprice());
		} catch (Exception e) {

		}
		// Cuts the comma appended after the last dish; the price uses Double's default string
		// form, e.g. 33.0.
		return new String[] { mBuffer.substring(0, mBuffer.length() - 1),
				price + "" };
	}

	private static class ViewHolder {
		TextView mTextViewName;
		TextView mTextViewMenu;
		TextView mTextViewPrice;
		TextView mTextViewTime;
	}
}
