/*
 * Feeds a list view with customer rows, each showing a name, address, phone number and a time
 * taken from the bean's Dx value. getView inflates a row once, keeps its four text views in a
 * ViewHolder stored as the view's tag, and rebinds that holder when the row is recycled. The time
 * is shown relative to the moment the adapter was built, and anything a week old or more falls
 * back to a month-day date.
 */
package cn.com.telrinex.takeout.zadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zbeans.CusBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyCusAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CusBean> mArrayList;
	/**
	 * Reference time in milliseconds, read once at construction, so relative times do not advance
	 * while this adapter lives.
	 */
	private Long mDateTime;
	private SimpleDateFormat mDateFormat;

	public MyCusAdapter(Context context, ArrayList<CusBean> array) {
		this.context = context;
		mArrayList = array;
		mDateTime = new Date().getTime();
		mDateFormat = new SimpleDateFormat("MM-dd");
	}

	public ArrayList<CusBean> getArrayList() {
		return mArrayList;
	}

	/**
	 * Only swaps the reference; observers of the adapter are not notified here.
	 */
	public void setArrayList(ArrayList<CusBean> mArrayList) {
		this.mArrayList = mArrayList;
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.takeout_my_takeout_main_item, null);
			mHolder.mTextViewName = (TextView) convertView
					.findViewById(R.id.takeout_my_takeout_item_name);
			mHolder.mTextViewAddress = (TextView) convertView
					.findViewById(R.id.takeout_my_takeout_item_address);
			mHolder.mTextViewphone = (TextView) convertView
					.findViewById(R.id.takeout_my_takeout_item_phone);
			mHolder.mTextViewTime = (TextView) convertView
					.findViewById(R.id.takeout_my_takeout_item_time);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		CusBean mBean = mArrayList.get(position);
		mHolder.mTextViewName.setText(mBean.getName());
		mHolder.mTextViewAddress.setText("地址：" + mBean.getAddress());
		mHolder.mTextViewTime.setText(exeTimeString(mBean.getDx()));
		mHolder.mTextViewphone.setText("电话：" + mBean.getPhone());
		return convertView;
	}

	private String exeTimeString(String time) {
		String s = "---";
		try {
			// Expects epoch milliseconds as a string; a value that will not parse keeps the "---"
			// placeholder. Example: a time 5,400,000 ms earlier gives 5400 s, which is at least
			// 3600 but under 86400, so the hours branch yields 1.
			Long times = (mDateTime - Long.parseLong(time)) / 1000;
			if (times < 0) {
				times = 0l;
			}
			// The limits are one hour, one day and one week in seconds; integer division
			// truncates, so 59 seconds shows as 0 minutes.
			s = (times < 3600L) ? (times / 60L + "分钟前")
					: (times < 86400L ? (times / 3600L + "小时前")
							: (times < 604800L ? (times / 24L / 3600L + "天前")
									: (mDateFormat.format(new Date(Long
											.parseLong(time))))));
		} catch (Exception e) {
		}
		return s;
	}

	private static class ViewHolder {
		TextView mTextViewName;
		TextView mTextViewphone;
		TextView mTextViewTime;
		TextView mTextViewAddress;
	}

}
