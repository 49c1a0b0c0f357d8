/*
 * Binds menu items to rows of the right-hand ListView, each with name, price, a check mark and a
 * hidden floating layout holding a MyBuyButton for the count. The adapter keeps map from each
 * position to the ViewHolder last bound there. It also stores the position in the tags of the
 * buttons, check mark and layout, so the click listeners and showCheck can find the holder and
 * MenuBean. posFlag holds the position whose layout is open, or -1. Counts and selection live in
 * each MenuBean, and changes are reported to MenuAdapterListener through runAdd, runSub or
 * runSelect.
 */
package cn.com.telrinex.takeout.zadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MyBuyButton;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.telrinex.takeout.comm.Common;
import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zbean.MenuBean;
import cn.com.telrinex.takeout.zlistener.MenuAdapterListener;
import cn.com.telrinex.takeout.zutil.ActivityUtil;
import cn.com.telrinex.takeout.zutil.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/*****
 * 用于初始化右边Listview的适配器
 * 
 */
public class MenuAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<MenuBean> mArrayList;
	private Common common;
	// 下载图片
	private ImageLoader mImageLoader;
	private ListView mListView;
	/**
	 * Filled by getView; a position never bound has no entry, and showCheck then does nothing for
	 * it.
	 */
	private HashMap<Integer, ViewHolder> map;
	private MenuAdapterListener mListener;

	public MenuAdapter(Common common, Context mContext,
			ArrayList<MenuBean> mArrayList, ListView listView,
			MenuAdapterListener mListener) {
		// 构造
		this.mArrayList = mArrayList;
		this.mContext = mContext;
		this.mImageLoader = new ImageLoader();
		this.common = common;
		this.mListView = listView;
		this.mListener = mListener;
		this.map = new HashMap<Integer, MenuAdapter.ViewHolder>();
		posFlag = -1;
	}

	/**
	 * -1 means no floating layout is open. setPosFlag lets the caller choose one, but getView
	 * shows it only if that item is selected and otherwise resets it to -1.
	 */
	private int posFlag;

	public void setPosFlag(int posFlag) {
		this.posFlag = posFlag;
	}

	public ArrayList<MenuBean> getmArrayList() {
		return mArrayList;
	}

	/**
	 * Replacing the list leaves map and posFlag holding positions from the previous list.
	 */
	public void setmArrayList(ArrayList<MenuBean> mArrayList) {
		this.mArrayList = mArrayList;
	}

	@Override
	public int getCount() {
		// 返回mArrayList的长度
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
	public View getView(int postion, View convertView, ViewGroup parent) {
		ActivityUtil.printLog("MenuAdapter======getView");
		// 返回每一个视图的下标和内容
		MenuBean menuBean = mArrayList.get(postion);
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.takeout_menu_listview_right_item, null);
			// 初始化小部件
			// 得到各个小部件
			mHolder.mImageView = (ImageView) convertView
					.findViewById(R.id.takeout_menu_listview_right_image);
			mHolder.mTextViewName = (TextView) convertView
					.findViewById(R.id.takeout_menu_listview_right_item_name);
			mHolder.mTextViewMoney = (TextView) convertView
					.findViewById(R.id.takeout_menu_listview_right_item_price);
			mHolder.mImageCheck = (ImageView) convertView
					.findViewById(R.id.takeout_menu_listview_right_check);
			mHolder.mLayout = (RelativeLayout) convertView
					.findViewById(R.id.takeout_menu_listview_right_layout);
			mHolder.myBuyButton = (MyBuyButton) convertView
					.findViewById(R.id.takeout_menu_listview_right_buybutton);
			// 按键
			mHolder.myBuyButton.setAddOnClickListener(mAddClickListener);
			mHolder.myBuyButton.setSubOnClickListener(mSubClickListener);
			mHolder.mImageCheck.setOnClickListener(mClickListener);
			mHolder.mLayout.setOnClickListener(mClickListener);
			mHolder.mLayout.setVisibility(View.GONE);
			// 设置viewholder为item的myTag
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		mHolder.position = postion;
		// 每一个textview的内容
		mHolder.mTextViewMoney.setText("￥" + menuBean.getMenuprice());
		mHolder.mTextViewName.setText(menuBean.getMenuname());
		// An unselected item has its count forced to 0 here. So a deselect only has to clear the
		// select flag, and the count is corrected on the next bind.
		if (menuBean.isSelect()) {
			mHolder.mImageCheck.setVisibility(View.VISIBLE);
		} else {
			mHolder.mImageCheck.setVisibility(View.GONE);
			// 设置数量为0
			menuBean.setCount(0);
		}
		// The floating layout opens only on the posFlag row and only while its item is selected; a
		// flagged row whose item was deselected closes and clears the flag.
		if (posFlag == postion) {
			if (menuBean.isSelect()) {
				mHolder.mLayout.setVisibility(View.VISIBLE);
			} else {
				posFlag = -1;
				mHolder.mLayout.setVisibility(View.GONE);
			}
		} else {
			mHolder.mLayout.setVisibility(View.GONE);
		}
		// 设置数目
		mHolder.myBuyButton.setText(menuBean.getCount() + "");
		// These tags carry the position to the click listeners and are set on every bind because
		// the views are recycled.
		mHolder.myBuyButton.getmButtonAdd().setTag(Integer.valueOf(postion));
		mHolder.myBuyButton.getmButtonSub().setTag(Integer.valueOf(postion));
		mHolder.mImageCheck.setTag(postion);
		mHolder.mLayout.setTag(postion);
		// 加载图片
		String imgPhoto = menuBean.getMenuphoto();
		// A photo value shorter than five characters counts as absent and shows down_null without
		// a download; a longer one shows down_in while loading.
		if (imgPhoto != null && imgPhoto.length() >= 5) {
			mHolder.mImageView.setImageResource(R.drawable.down_in);
			mImageLoader.loadImage(mHolder, postion, imgPhoto,
					imageLoadListener, common);
		} else {
			mHolder.mImageView.setImageResource(R.drawable.down_null);
		}
		// Recording the holder after binding lets a click turn its tag position back into the
		// widgets showing that row.
		map.put(postion, mHolder);
		return convertView;
	}

	// 显示点击效果
	public void showCheck(final int position) {
		ViewHolder viewHolder = map.get(position);
		if (viewHolder != null) {
			if (posFlag != -1) {
				map.get(posFlag).mLayout.setVisibility(View.GONE);
				if (posFlag != position) {
					posFlag = position;
					viewHolder.mLayout.setVisibility(View.VISIBLE);
					if (mArrayList.get(position).getCount() == 0) {
						runAdd(position);
					}
				} else {
					viewHolder.mLayout.setVisibility(View.GONE);
					posFlag = -1;
				}
			} else {
				posFlag = position;
				viewHolder.mLayout.setVisibility(View.VISIBLE);
				if (mArrayList.get(position).getCount() == 0) {
					runAdd(position);
				}
			}
			// After a 150 ms sleep on a background thread, the scroll is posted to the main
			// handler because ListView is changed on the UI thread. For example, position 5 calls
			// setSelection(4), so the row above stays in view.
			App.addBackRunThread(new Runnable() {

				@Override
				public void run() {
					// 延时150毫秒执行
					SystemClock.sleep(150);
					App.app.appMainHandler.post(new Runnable() {

						@SuppressLint("NewApi")
						@Override
						public void run() {
							// 在这里设置最后一次选中的下标
							mListView.setSelection(position - 1);
							ActivityUtil.printLog("MenuAdapter设置listview");
						}
					});
				}
			});
		}
	}

	private static class ViewHolder {
		ImageView mImageView;
		TextView mTextViewName;
		TextView mTextViewMoney;
		// 选中的对钩
		ImageView mImageCheck;
		MyBuyButton myBuyButton;
		// 当前的行数
		int position;
		// 浮动的布局
		RelativeLayout mLayout;
	}

	/**
	 * A result is applied only if the holder's row is still in mListView and the holder still has
	 * the position the load was started for.
	 */
	private ImageLoader.OnImageLoadListener imageLoadListener = new ImageLoader.OnImageLoadListener() {
		@Override
		public void onImageLoad(Object tag, Object positionTag, Object obj) {
			// 加载图片成功
			View view = mListView.findViewWithTag(tag);
			ViewHolder mHolder = (ViewHolder) tag;
			int position = (Integer) positionTag;
			if (view != null && mHolder.position == position) {
				Drawable mDrawable = (Drawable) obj;
				mHolder.mImageView.setImageDrawable(mDrawable);
			}
		}

		@Override
		public void onError(Object tag, Object positionTag) {
			View view = mListView.findViewWithTag(tag);
			ViewHolder mHolder = (ViewHolder) tag;
			int position = (Integer) positionTag;
			if (view != null && mHolder.position == position) {
				mHolder.mImageView.setImageResource(R.drawable.down_error);
			}
		}

		@Override
		public void onNull(Object tag, Object positionTag) {
			View view = mListView.findViewWithTag(tag);
			ViewHolder mHolder = (ViewHolder) tag;
			int position = (Integer) positionTag;
			ActivityUtil.printLog("进入1:" + position + ":" + mHolder.position);
			if (view != null && mHolder.position == position) {
				mHolder.mImageView.setImageResource(R.drawable.down_null);
			}
		}
	};

	// 减少监听器
	private View.OnClickListener mSubClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 点击相应事件
			int position = (Integer) v.getTag();
			ViewHolder mHolder = map.get(position);
			MenuBean menuBean = mArrayList.get(position);
			if (menuBean != null) {
				// 得到当前商品有多少个
				int count = menuBean.getCount();
				// The count drops by one first. At 3 it becomes 2 and is stored with
				// runSub. At 1 it reaches 0, which deselects the item, closes the layout and
				// reports through runSelect, not runSub. At 0 it goes negative and the only effect
				// is hiding the layout, with the count left unchanged.
				if (--count < 1) {
					if (count == 0) {
						mHolder.mImageCheck.setVisibility(View.GONE);
						mHolder.myBuyButton.setText("0");
						menuBean.setCount(count);
						// 设置为false
						menuBean.setSelect(false);
						mHolder.mLayout.setVisibility(View.GONE);
						posFlag = -1;
						mListener.runSelect(menuBean);
					} else {
						mHolder.mLayout.setVisibility(View.GONE);
					}
				} else {
					menuBean.setCount(count);
					// 通知减少
					mListener.runSub(menuBean);
					mHolder.myBuyButton.setText(count + "");
				}
			}

		}
	};

	// 增加监听器
	private View.OnClickListener mAddClickListener = new View.OnClickListener() {

		// Each press adds one through runAdd, which also reselects the item.
		@Override
		public void onClick(View v) {
			// 点击相应事件
			int position = (Integer) v.getTag();
			// 回调给上一层
			runAdd(position);
		}
	};

	// 对钩和浮动布局的点击
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 点击相应事件
			int position = (Integer) v.getTag();
			ViewHolder mHolder = map.get(position);
			MenuBean menuBean = mArrayList.get(position);
			if (menuBean != null) {
				// Clicking the check mark deselects the item, shows 0 and reports through
				// runSelect; the stored count is zeroed by getView on the next bind. Clicking the
				// layout itself only closes it.
				if (v.getId() == R.id.takeout_menu_listview_right_check) {
					// 改变状态
					menuBean.setSelect(false);
					mHolder.mImageCheck.setVisibility(View.GONE);
					mHolder.mLayout.setVisibility(View.GONE);
					posFlag = -1;
					mHolder.myBuyButton.setText("0");
					mListener.runSelect(menuBean);
				} else {
					mHolder.mLayout.setVisibility(View.GONE);
					posFlag = -1;
				}
			}
		}
	};

	/**
	 * Raises the count by one, for example from 2 to 3, then marks the item selected, shows the
	 * count and check mark, and reports to the listener. It is used by the add button and by
	 * showCheck.
	 */
	private void runAdd(int postion) {
		// 点击相应事件
		ViewHolder mHolder = map.get(postion);
		MenuBean menuBean = mArrayList.get(postion);
		if (menuBean != null) {
			// 得到当前商品有多少个
			int count = menuBean.getCount();
			count++;
			menuBean.setCount(count);
			menuBean.setSelect(true);
			mHolder.myBuyButton.setText(count + "");
			mHolder.mImageCheck.setVisibility(View.VISIBLE);
			// 通知增加
			mListener.runAdd(menuBean);
		}
	}
}
