/*
 * Fills a GridView with brand cells, each showing a brand name and its logo fetched through
 * ImageLoader. Every bind resets the cell to the loading picture on the null background colour
 * before requesting the logo. The listener callbacks then swap in the logo, error or empty
 * picture, but only while the holder is still in mGridView and still bound to the same position.
 * postionFlag remembers the last bound position, so a repeated request for position 0 can return
 * the cell unchanged.
 */
package cn.com.telrinex.takeout.zadapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.telrinex.takeout.comm.Common;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zbean.BrandBean;
import cn.com.telrinex.takeout.zutil.image.ImageLoader;

import java.util.ArrayList;

public class HotAdapter extends BaseAdapter {
	private Context context;
	private GridView mGridView;
	private ArrayList<BrandBean> mBusinessBeansList;
	private ImageLoader mImageLoader;
	/**
	 * Last position bound by getView, or -1 after construction or setList; getView only checks it
	 * against 0.
	 */
	private int postionFlag;
	/**
	 * Loaded once in the constructor and set on every cell that needs them.
	 */
	private Drawable mDrawableNull, mDrawableIn, mDrawableError;
	private Common common;
	//设置适配器数组
	public void setList(ArrayList<BrandBean> businessBeansList) {
		mBusinessBeansList = businessBeansList;
		postionFlag = -1;
	}
	public HotAdapter(Common common, Context context,
			ArrayList<BrandBean> beansList, GridView gridView) {
		this.context = context;
		// 添加集合到适配器中
		mBusinessBeansList = beansList;
		this.common = common;
		this.mGridView = gridView;
		// 初始化下载图片类
		mImageLoader = new ImageLoader();
		this.postionFlag = -1;
		mDrawableError = context.getResources()
				.getDrawable(R.drawable.down_error);
		mDrawableNull = context.getResources().getDrawable(R.drawable.down_null);
		mDrawableIn = context.getResources().getDrawable(R.drawable.down_in);
		nullBgColor = context.getResources().getColor(
				R.color._backgroup_null);
	}

	int nullBgColor;

	@Override
	public int getCount() {
		// 返回集合长度
		return mBusinessBeansList.size();
	}

	@Override
	public Object getItem(int position) {
		// 返回集合的某一个下标
		return mBusinessBeansList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// 返回集合的某一个下标
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//当点击第一个的时候，设置不重新绘制布局
		if (position == 0 && postionFlag == position && convertView != null) {
			ViewHolder mViewHolder = (ViewHolder) convertView.getTag();
			if (mViewHolder.position == 0) {
				return convertView;
			}
		}
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.takeout_hot_item, null);
			mViewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.takeout_hot_item_img);
			mViewHolder.nameTextView = (TextView) convertView
					.findViewById(R.id.takeout_hot_item_text);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		mViewHolder.position = position;
		// The tag is set on every bind, not only on inflation, so the callbacks' findViewWithTag
		// can always find the holder.
		convertView.setTag(mViewHolder);
		// 得到商家的信息
		BrandBean mBrandBean = mBusinessBeansList.get(position);
		mViewHolder.nameTextView.setText(mBrandBean.getBusname());
		//设置当前等待加载
		mViewHolder.imageView.setImageDrawable(mDrawableIn);
		mViewHolder.imageView.setBackgroundColor(nullBgColor);
		mImageLoader.loadImage(mViewHolder, position,
				mBrandBean.getBuslogo(), imageLoadListener, common);
		postionFlag = position;
		return convertView;
	}

	static class ViewHolder {
		ImageView imageView;
		TextView nameTextView;
		int position;
	}

	// 图片下载完毕
	ImageLoader.OnImageLoadListener imageLoadListener = new ImageLoader.OnImageLoadListener() {
		@Override
		public void onImageLoad(Object tag, Object positionTag, Object obj) {
			// 加载图片成功
			View view = mGridView.findViewWithTag(tag);
			ViewHolder mHolder = (ViewHolder) tag;
			int position = (Integer) positionTag;
			if (view != null && mHolder.position == position) {
				Drawable mDrawable = (Drawable) obj;
				mHolder.imageView.setImageDrawable(mDrawable);
				// Only a loaded logo replaces the plain background colour; error and empty results
				// keep it.
				mHolder.imageView.setBackgroundResource(R.drawable.base_image_layout_text_color);
			}
		}

		@Override
		public void onError(Object tag, Object positionTag) {
			View view = mGridView.findViewWithTag(tag);
			ViewHolder mHolder = (ViewHolder) tag;
			int position = (Integer) positionTag;
			if (view != null && mHolder.position == position) {
				mHolder.imageView.setImageDrawable(mDrawableError);
			}
		}

		@Override
		public void onNull(Object tag, Object positionTag) {
			View view = mGridView.findViewWithTag(tag);
			ViewHolder mHolder = (ViewHolder) tag;
			int position = (Integer) positionTag;
			if (view != null && mHolder.position == position) {
				mHolder.imageView.setImageDrawable(mDrawableNull);
			}
		}
	};
}
