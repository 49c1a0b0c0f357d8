/*
 * Binds each AppInfo to a row and caches the row's three child views in a ViewHolder kept as the
 * view tag, so recycled rows skip findViewById.
 */
package cn.com.telrinex.takeout.webapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zutil.image.ImageUtil;

import java.util.ArrayList;

/**
 * The recommended apps: icon, name and summary per row.
 */
public class WebAppAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<AppInfo> mArrayList;

	public WebAppAdapter(Context context, ArrayList<AppInfo> array) {
		this.mContext = context;
		this.mArrayList = array;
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
		// First use of a row: inflate it and look up its children once; recycled rows take the
		// holder from the tag set here.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.takeout_webapp_item, null);
			mHolder.mImageView = (ImageView) convertView
					.findViewById(R.id.takeout_webapp_item_imaage);
			mHolder.mTextViewName = (TextView) convertView
					.findViewById(R.id.takeout_webapp_item_name);
			mHolder.mTextViewInfo = (TextView) convertView
					.findViewById(R.id.takeout_webapp_item_info);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		AppInfo info = mArrayList.get(position);
		// Called on every bind, so a recycled row is asked for the current item's icon instead of
		// keeping the old one.
		ImageUtil.loadImage(mHolder.mImageView, info.getPic());
		mHolder.mTextViewName.setText(info.getName());
		mHolder.mTextViewInfo.setText(info.getSummary());
		return convertView;
	}

	/**
	 * Static, so it keeps no reference to the adapter; it only holds the three views of one row.
	 */
	private static class ViewHolder {
		ImageView mImageView;
		TextView mTextViewName;
		TextView mTextViewInfo;
	}
}
