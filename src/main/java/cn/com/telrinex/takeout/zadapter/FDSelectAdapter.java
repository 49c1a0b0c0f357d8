/*
 * Binds each shop in a FenBean list to a recycled ListView row showing its name, address, optional
 * distance, phone and brand logo. Each row keeps its widgets in a ViewHolder stored as the row's
 * tag. getView records the row position in that holder and passes holder and position to
 * ImageLoader. The callbacks in imageLoadListener apply a result only while that holder's row is
 * still in mListView and still shows that position.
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

/****
 * 适配外部列表
 *
 */
public class FDSelectAdapter extends BaseAdapter {
	private Common common;
	private Context context;
	private ListView mListView;
	private ArrayList<FenBean> mBustList;
	// 下载图片
	private ImageLoader mImageLoader;
	/**
	 * When false, the distance view is emptied on each bind, so a recycled row never keeps another
	 * shop's distance.
	 */
	private boolean isLocation;
	// key 品牌id

	private HashMap<Integer, BrandBean> mBusinessMap = App.app.mBrandMap;

	/**
	 * The brand map is read from App.app when the adapter is created, so App.app.mBrandMap must
	 * already be assigned then; a later reassignment of that field is not seen here.
	 */
	public FDSelectAdapter(ArrayList<FenBean> mBustList, Common common,
			Context context, ListView mListView) {
		// 构造数组集合
		super();
		this.common = common;
		this.context = context;
		this.mListView = mListView;
		this.mBustList = mBustList;
		mImageLoader = new ImageLoader();
	}

	@Override
	public int getCount() {
		// 返回数组的长度
		return mBustList.size();
	}

	@Override
	public Object getItem(int position) {
		// 返回数组的某一个下标
		return mBustList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// 返回数组的某一个下标
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 得到自定义的item
		// 小部件优化
		ActivityUtil.printLog("FDSelectAdapter======getView");
		ViewHolder mHolder;
		// A row is inflated only when no recycled view is offered; otherwise the holder saved as
		// its tag gives the widgets without new findViewById calls.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.takeout_fdselect_main, null);
			mHolder.imageView = (ImageView) convertView
					.findViewById(R.id.fd_zhoubian_item_image);
			mHolder.nameTextView = (TextView) convertView
					.findViewById(R.id.fd_zhoubian_item_text_name);
			mHolder.addressTextView = (TextView) convertView
					.findViewById(R.id.fd_zhoubian_item_text_time);
			mHolder.juliTextView = (TextView) convertView
					.findViewById(R.id.fd_zhoubian_item_text_juli);
			mHolder.phoneTextView = (TextView) convertView
					.findViewById(R.id.fd_zhoubian_item_text_phone);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Saving the position here lets the callbacks drop late results: a holder bound to row 3
		// and then reused for row 12 holds 12, so a logo arriving for row 3 is ignored.
		mHolder.position = position;
		// 得到数据
		FenBean fenBean = (FenBean) getItem(position);
		// This is null when the brand id has no entry in the map; the row then shows the down_null
		// image instead of a logo load, in place of a recycled row's logo.
		BrandBean brandBean = mBusinessMap.get(fenBean.getBrandid());
		String name = fenBean.getBusname();
		// A name ending in 店店 is shown with a single 店.
		name = name.replace("店店", "店");
		// 设置小部件的内容
		mHolder.nameTextView.setText(name);
		mHolder.addressTextView.setText("地址:" + fenBean.getBaddress());
		if (isLocation) {
			mHolder.juliTextView.setText(BaseUtil.getJuli(fenBean.getJuli()));
		} else {
			mHolder.juliTextView.setText("");
		}
		String phone = fenBean.getBusphone();
		// A missing phone shows as an empty value rather than the text null.
		mHolder.phoneTextView.setText("电话:" + (phone == null ? "" : phone));
		// 加载图片
		if (brandBean != null) {
			mImageLoader.loadImage(mHolder, position, brandBean.getBuslogo(),
					imageLoadListener, common);
		} else {
			mHolder.imageView.setImageResource(R.drawable.down_null);
		}
		return convertView;
	}

	// 优化widget加快运行速度
	static class ViewHolder {
		ImageView imageView;
		TextView nameTextView, addressTextView, juliTextView,phoneTextView;
		int position;
	}

	ImageLoader.OnImageLoadListener imageLoadListener = new ImageLoader.OnImageLoadListener() {
		@Override
		public void onImageLoad(Object tag, Object positionTag, Object obj) {
			// 加载图片成功
			View view = mListView.findViewWithTag(tag);
			ViewHolder mHolder = (ViewHolder) tag;
			int position = (Integer) positionTag;
			// findViewWithTag matches the holder set as a row's tag, so a null view means that
			// holder's row has left the list; with the position check, a slow download cannot
			// overwrite a row now showing another shop.
			if (view != null && mHolder.position == position) {
				Drawable mDrawable = (Drawable) obj;
				mHolder.imageView.setImageDrawable(mDrawable);
			}
		}

		@Override
		public void onError(Object tag, Object positionTag) {
			View view = mListView.findViewWithTag(tag);
			ViewHolder mHolder = (ViewHolder) tag;
			int position = (Integer) positionTag;
			if (view != null && mHolder.position == position) {
				mHolder.imageView.setImageResource(R.drawable.down_error);
			}
		}

		@Override
		public void onNull(Object tag, Object positionTag) {
			View view = mListView.findViewWithTag(tag);
			ViewHolder mHolder = (ViewHolder) tag;
			int position = (Integer) positionTag;
			if (view != null && mHolder.position == position) {
				mHolder.imageView.setImageResource(R.drawable.down_null);
			}
		}
	};
}
