/*
 * Shows nearby shops in a list view with name, distance, phone, per-person price and a logo loaded
 * through ImageLoader. getView fills a reusable ViewHolder, records the row position in it, and
 * asks ImageLoader for the logo with the holder and position as tags. The shared imageLoadListener
 * gets those tags back when a load ends and only touches the image if the holder's row is still in
 * mListView and still shows that position, so a recycled row does not get another shop's logo.
 * Brand logos come from the brand map held by App.app.
 */
package cn.com.telrinex.takeout.zadapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.telrinex.takeout.comm.Common;
import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zbean.BrandBean;
import cn.com.telrinex.takeout.zbean.FenBean;
import cn.com.telrinex.takeout.zutil.ActivityUtil;
import cn.com.telrinex.takeout.zutil.BaseUtil;
import cn.com.telrinex.takeout.zutil.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ZhouBianAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<FenBean> mFenBeanList;
	private Common common;
	/**
	 * Used only by the image callbacks, to check that a holder's row is still in the list.
	 */
	private ListView mListView;
	/**
	 * Brand lookup by brand id, taken from App.app; when a shop's brand is found, its logo is used
	 * instead of the shop's own.
	 */
	private HashMap<Integer, BrandBean> mBrandMap;
	private ImageLoader mImageLoader;

	public ZhouBianAdapter(Common common, Context context,
			ArrayList<FenBean> array, ListView listView) {
		this.context = context;
		this.mFenBeanList = array;
		this.common = common;
		this.mListView = listView;
		mBrandMap = App.app.mBrandMap;
		// One loader per adapter, shared by every row.
		mImageLoader = new ImageLoader();
	}

	@Override
	public int getCount() {
		return mFenBeanList.size();
	}

	@Override
	public FenBean getItem(int position) {
		return mFenBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ActivityUtil.printLog("周边adapter=====getView");
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.takeout_zhoubian_item, null);
			mHolder.imageView = (ImageView) convertView
					.findViewById(R.id.takeout_zhoubian_item_myimage);
			mHolder.nameTextView = (TextView) convertView
					.findViewById(R.id.takeout_zhoubian_item_name);
			mHolder.juliTextView = (TextView) convertView
					.findViewById(R.id.takeout_zhoubian_item_juli);
			mHolder.phoneTextView = (TextView) convertView
					.findViewById(R.id.takeout_zhoubian_item_phone);
			mHolder.priceTextView = (TextView) convertView
					.findViewById(R.id.takeout_zhoubian_item_price);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind so late image callbacks can tell whether this recycled row has since
		// moved to another position.
		mHolder.position = position;
		FenBean bean = getItem(position);
		BrandBean mBean = mBrandMap.get(bean.getBrandid());
		// Collapses a doubled 店 in the shop name into a single one.
		String name = bean.getBusname().replace("店店", "店");
		mHolder.nameTextView.setText(name);
		// A zero or negative distance is treated as unknown and shown as dashes instead of being
		// formatted.
		if (bean.getJuli() > 0) {
			mHolder.juliTextView
					.setText("距离: " + BaseUtil.getJuli(bean.getJuli()));
		} else {
			mHolder.juliTextView.setText("距离: ----");
		}
		mHolder.phoneTextView.setText("电话: " + bean.getBusphone());
		mHolder.priceTextView.setText("人均: ￥" + bean.getBusprice());
		if (mBean != null) {
			mImageLoader.loadImage(mHolder, position, mBean.getBuslogo(),
					imageLoadListener, common);
		} else {
			mImageLoader.loadImage(mHolder, position, bean.getBuslogo(),
					imageLoadListener, common);
		}
		return convertView;
	}

	/**
	 * Each callback casts tag back to the ViewHolder and intTag to the position given to
	 * loadImage; findViewWithTag finds the row only while a view tagged with that holder is still
	 * in the list.
	 */
	ImageLoader.OnImageLoadListener imageLoadListener = new ImageLoader.OnImageLoadListener() {
		public void onError(Object tag, Object intTag) {
			View view = mListView.findViewWithTag(tag);
			ViewHolder mHolder = (ViewHolder) tag;
			int pos = (Integer) intTag;
			if (view != null && mHolder.position == pos) {
				// A failed load shows the error drawable, while onNull below shows a separate
				// empty-image drawable.
				mHolder.imageView.setImageResource(R.drawable.down_error);
			}
		}

		public void onNull(Object tag, Object intTag) {
			View view = mListView.findViewWithTag(tag);
			ViewHolder mHolder = (ViewHolder) tag;
			int pos = (Integer) intTag;
			if (view != null && mHolder.position == pos) {
				mHolder.imageView.setImageResource(R.drawable.down_null);
			}
		}

		public void onImageLoad(Object tag, Object intTag, Object obj) {
			View view = mListView.findViewWithTag(tag);
			ViewHolder mHolder = (ViewHolder) tag;
			int pos = (Integer) intTag;
			// Example: a row bound at position 3 and then recycled to position 10 ignores the late
			// drawable for 3, because the holder's position no longer matches.
			if (view != null && mHolder.position == pos) {
				mHolder.imageView.setImageDrawable((Drawable) obj);
			}
		}
	};

	static class ViewHolder {
		ImageView imageView;
		TextView nameTextView;
		TextView juliTextView;
		TextView phoneTextView;
		TextView priceTextView;
		int position;
	}

}
