/*
 * Shows the user's saved shops as list rows. Each row shows the saved date and phone from a
 * HistoryBean, plus the name, address and logo from a FenBean. The FenBean is looked up by id in
 * App.app.mHashMapFenBeans, a map shared across the app. On a cache miss the shop is fetched in
 * the background, stored in that map on the main thread, and the list is redrawn. Logos load
 * asynchronously through ImageLoader. The callback only applies a result if the row holding that
 * ViewHolder is still bound to the same position.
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
import cn.com.telrinex.takeout.zbean.FenBean;
import cn.com.telrinex.takeout.zbean.HistoryBean;
import cn.com.telrinex.takeout.zutil.ActivityUtil;
import cn.com.telrinex.takeout.zutil.image.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class CollectAdapter extends BaseAdapter {

	private ArrayList<HistoryBean> mArrayList;
	private Context mContext;
	/**
	 * The same map instance as App.app.mHashMapFenBeans, so entries added here are visible to the
	 * rest of the app and the other way round.
	 */
	private HashMap<Integer, FenBean> map;
	private Common mCommon;
	private ImageLoader mImageLoader;
	private SimpleDateFormat mDateFormat,mDateFormatShow;
	
	public CollectAdapter(Common common, Context context, ArrayList<HistoryBean> array, ListView mListView){
		this.mArrayList = array;
		this.mContext = context;
		this.mCommon = common;
		this.map = App.app.mHashMapFenBeans;
		this.mListView = mListView;
		// Stored save times are parsed with the first pattern and shown with the second.
		this.mDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		this.mDateFormatShow = new SimpleDateFormat("MM-dd");
		this.mImageLoader = new ImageLoader();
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

	private ListView mListView;
	
	/**
	 * Each callback applies its result only if the holder is still attached to a view in the list
	 * and its position still equals the one requested. A row recycled for another item while
	 * loading is left alone.
	 */
	ImageLoader.OnImageLoadListener imageLoadListener = new ImageLoader.OnImageLoadListener() {
		
		@Override
		public void onImageLoad(Object holder, Object index, Object drawable) {
			View view = mListView.findViewWithTag(holder);
			ViewHolder mHolder = (ViewHolder)holder;
			int position = (Integer)index;
			if(view != null && mHolder.position == position){
				mHolder.imageView.setImageDrawable((Drawable)drawable);
			}
		}
		
		@Override
		public void onError(Object holder, Object index) {
			View view = mListView.findViewWithTag(holder);
			ViewHolder mHolder = (ViewHolder)holder;
			int position = (Integer)index;
			if(view != null && mHolder.position == position){
				mHolder.imageView.setImageResource(R.drawable.down_error);
			}
		}
		
		@Override
		public void onNull(Object holder, Object index) {
			View view = mListView.findViewWithTag(holder);
			ViewHolder mHolder = (ViewHolder)holder;
			int position = (Integer)index;
			if(view != null && mHolder.position == position){
				mHolder.imageView.setImageResource(R.drawable.down_null);
			}
		}
	};
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if(convertView == null){
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.takeout_zhoubian_item, null);
			mHolder.imageView = (ImageView) convertView.findViewById(R.id.takeout_zhoubian_item_myimage);
			mHolder.nameTextView = (TextView) convertView.findViewById(R.id.takeout_zhoubian_item_name);
			mHolder.juliTextView = (TextView) convertView.findViewById(R.id.takeout_zhoubian_item_juli);
			mHolder.phoneTextView = (TextView) convertView.findViewById(R.id.takeout_zhoubian_item_phone);
			mHolder.priceTextView = (TextView) convertView.findViewById(R.id.takeout_zhoubian_item_price);
			convertView.setTag(mHolder);
		}else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Records which item this row now shows, for the image callbacks' staleness check.
		mHolder.position = position;
		final HistoryBean mHistoryBean = mArrayList.get(position);
		FenBean bean = map.get(mHistoryBean.getId());
		mHolder.juliTextView.setText("收藏日期: "+reTime(mHistoryBean.getTime()));
		mHolder.phoneTextView.setText("电话: "+mHistoryBean.getOther());
		// Placeholder set before any load, so a recycled row does not keep the previous shop's
		// logo.
		mHolder.imageView.setImageResource(R.drawable.down_in);
		if(bean != null){
			// Collapses a doubled "店店" in the shop name to a single "店".
			mHolder.nameTextView.setText(bean.getBusname().replace("店店", "店"));
			mHolder.priceTextView.setText("地址: "+bean.getBaddress());
			mImageLoader.loadImage(mHolder, position, bean.getBuslogo(), imageLoadListener, mCommon);
		}else{
			// Cache miss: the name and address are cleared, so a recycled row never shows the
			// previous shop's. Fetch on a background thread, store into the shared map on the main
			// thread and refresh, so the next getView takes the cached branch. A null result
			// stores nothing, and every bind while the entry is missing starts another fetch.
			mHolder.nameTextView.setText("");
			mHolder.priceTextView.setText("");
			App.addBackRunThread(new Runnable() {
				@Override
				public void run() {
					final FenBean bean = App.app.mGetData.getFendianInfo(mHistoryBean.getId());
					ActivityUtil.printLog("分店ID"+mHistoryBean.getId());
					App.app.appMainHandler.post(new Runnable() {
						
						@Override
						public void run() {
							if(bean != null){
								map.put(bean.getId(), bean);
								notifyDataSetChanged();
							}
						}
					});
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Turns a yyyyMMddHHmmss string into its MM-dd part. A null or unparsable time gives an empty
	 * string rather than an exception.
	 */
	private String reTime(String time){
		String s = "";
		try {
			s = mDateFormatShow.format(mDateFormat.parse(time));
		}catch (Exception e) {
		}
		return s;
	}
	
	/**
	 * Tagged on the row view. position is rewritten on every bind and compared in the image
	 * callbacks.
	 */
	static class ViewHolder{
		ImageView imageView;
		TextView nameTextView,juliTextView,phoneTextView,priceTextView;
		int position;
	}
}
