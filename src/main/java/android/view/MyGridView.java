/*
 * Shows a single horizontally scrolling row of square images, taken either from a list of
 * drawables or from a list of bitmaps. Each setter stores one list and clears the other. It then
 * sizes the inner grid to one column per image and installs a fresh adapter that reads whichever
 * list is set. notifiyData repeats the sizing and refreshes that adapter, so one of the setters
 * must have been called first.
 */
package android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zutil.ActivityUtil;

import java.util.ArrayList;

public class MyGridView extends HorizontalScrollView {

	private GridView mGridView;
	private Context mContext;
	private ArrayList<Drawable> mDrawables;
	private ArrayList<Bitmap> mBitmaps;
	private GridViewAdapter mAdapter;
	/**
	 * Side length in pixels of every image cell, also used as the grid's column width; it is taken
	 * from ActivityUtil.dip2px for 60.
	 */
	private int d_width;
	
	public MyGridView(Context context) {
		this(context, null);
	}
	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext =context;
		d_width =ActivityUtil.dip2px(mContext, 60);
		
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.base_h_gridview, this);
		mGridView =(GridView)findViewById(R.id.base_gridView);
		mGridView.setColumnWidth(d_width);
		mGridView.setStretchMode(GridView.NO_STRETCH);
	}
	public void notifiyData(){
		setPars();
		mAdapter.notifyDataSetChanged();
	}
	public void setOnItemListener(AdapterView.OnItemClickListener mClickListener){
		mGridView.setOnItemClickListener(mClickListener);
	}
	/**
	 * Widens the grid so every image sits side by side in one row. For example, with 5 images and
	 * d_width of 120, the grid is 5*(120+6) = 630 pixels wide with 5 columns, and the enclosing
	 * scroll view scrolls it.
	 */
	@SuppressWarnings("unchecked")
	private void setPars(){
		ArrayList imageList;
		if(mDrawables!=null){
			imageList =mDrawables;
		}else{
			imageList =mBitmaps;
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				imageList.size()*(d_width+6), LayoutParams.WRAP_CONTENT); 
		mGridView.setLayoutParams(params);
		mGridView.setNumColumns(imageList.size());   
	}
	public void setImageDrawbles(ArrayList<Drawable> mDrawables){
		this.mDrawables = mDrawables;
		this.mBitmaps=null;
		setPars();
		mAdapter =new GridViewAdapter();
		mGridView.setAdapter(mAdapter);
	}
	public void setImageBitmaps(ArrayList<Bitmap> mBitmaps){
		this.mDrawables = null;
		this.mBitmaps= mBitmaps;
		setPars();
		mAdapter =new GridViewAdapter();
		mGridView.setAdapter(mAdapter);
	}
	

	
	private class GridViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Counts the drawables when they are set, otherwise the bitmaps, and reports 0 when
			// neither list is set.
			int _count =0;
			if(mDrawables!=null){
				_count =mDrawables.size();
			}else if(mBitmaps!=null){
				_count =mBitmaps.size();
			}
			return _count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView mImageView;
			// A recycled view is already an ImageView sized d_width by d_width, so only newly
			// created ones need layout params.
			if (convertView == null) {
				mImageView = new ImageView(mContext);
				mImageView.setLayoutParams(new GridView.LayoutParams(
						d_width, d_width));
			} else {
				mImageView = (ImageView) convertView;
			}
			// Drawables are applied as the background and bitmaps as the image content. The
			// setters keep at most one list non-null, so only one branch takes effect.
			if(mDrawables!=null){
				mImageView.setBackgroundDrawable(mDrawables.get(position));
			}
			if(mBitmaps!=null){
				mImageView.setImageBitmap(mBitmaps.get(position));
			}
			return mImageView;
		}
		
	}

}
