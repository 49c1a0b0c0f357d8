/*
 * Lists menu items, each with a name, a price and a plus/minus quantity control. Taps change
 * MenuBean's count and selected flag in place, then notify MenuAdapterListener through runAdd or
 * runSub. Each inflated row gets one Flag object, shared by the row's buy control and its two
 * buttons. getView rewrites the Flag's position on every bind, so a click always acts on the item
 * the row currently shows. The map finds the row's ViewHolder from that Flag.
 */
package cn.com.telrinex.takeout.zadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MyBuyButton;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zbean.MenuBean;
import cn.com.telrinex.takeout.zlistener.MenuAdapterListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * @Info 订单适配器
 * 
 * 
 */
public class DingDanAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<MenuBean> mMenuList;
	private MenuAdapterListener mListener;
	/**
	 * Keyed by Flag object identity, since Flag does not override equals or hashCode. It gains one
	 * entry per inflated row and is never cleared.
	 */
	private HashMap<Flag, ViewHolder> map;
	
	public DingDanAdapter(Context mContext, ArrayList<MenuBean> menuBeans,MenuAdapterListener mListener) {
		this.mListener = mListener;
		this.mContext = mContext;
		this.mMenuList = menuBeans;
		this.map = new HashMap<Flag, DingDanAdapter.ViewHolder>();
	}
	
	@Override
	public int getCount() {
		return mMenuList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMenuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private static class ViewHolder{
		TextView mTextViewName,mTextViewPrice;
		MyBuyButton myBuyButton;
	}
	
	private class Flag{
		int position;

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}
	}
	
	private OnClickListener mSubClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// With count 1: it drops to 0, the minus button is disabled, the item is deselected,
			// and runSub receives the bean with count 0. A count already below 1 only disables the
			// button and does not call the listener.
			Flag mFlag = (Flag) v.getTag();
			ViewHolder mHolder = map.get(mFlag);
			MenuBean menuBean = mMenuList.get(mFlag.getPosition());
			int count = menuBean.getCount();
			if(count<1){
				mHolder.myBuyButton.getmButtonSub().setEnabled(false);
			}else{
				count--;
				mHolder.myBuyButton.setText(count+"");
				if(count<1){
					mHolder.myBuyButton.getmButtonSub().setEnabled(false);
					menuBean.setSelect(false);
				}
				menuBean.setCount(count);
				mListener.runSub(menuBean);
			}
		}
	};
	
	private OnClickListener mAddClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Flag mFlag = (Flag) v.getTag();
			ViewHolder mHolder = map.get(mFlag);
			MenuBean menuBean = mMenuList.get(mFlag.getPosition());
			int count = menuBean.getCount();
			// Going from 0 to 1 re-enables the minus button and marks the item selected before the
			// count increases. Every tap calls runAdd.
			if(count<1){
				mHolder.myBuyButton.getmButtonSub().setEnabled(true);
				menuBean.setSelect(true);
			}
			count++;
			mHolder.myBuyButton.setText(count+"");
			menuBean.setCount(count);
			mListener.runAdd(menuBean);
		}
	};
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if(convertView == null){
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.takeout_dingdan_item, null);
			mHolder.mTextViewName = (TextView) convertView.findViewById(R.id.takeout_dingdan_item_name);
			mHolder.mTextViewPrice = (TextView) convertView.findViewById(R.id.takeout_dingdan_item_price);
			mHolder.myBuyButton = (MyBuyButton) convertView.findViewById(R.id.takeout_dingdan_item_buyButton);
			mHolder.myBuyButton.setAddOnClickListener(mAddClickListener);
			mHolder.myBuyButton.setSubOnClickListener(mSubClickListener);
			// Created once per inflated row and reused on every later bind of that row.
			Flag mFlag = new Flag();
			mHolder.myBuyButton.setTag(mFlag);
			map.put(mFlag, mHolder);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) convertView.getTag();
		}
		MenuBean bean = mMenuList.get(position);
		int count = bean.getCount();
		mHolder.myBuyButton.setText(bean.getCount()+"");
		mHolder.mTextViewName.setText(bean.getMenuname());
		mHolder.mTextViewPrice.setText(bean.getMenuprice());
		// The Flag's position is updated in place, so the add and minus buttons, which share this
		// object, point at the item now shown.
		Flag mFlag = (Flag) mHolder.myBuyButton.getTag();
		mFlag.setPosition(position);
		mHolder.myBuyButton.getmButtonAdd().setTag(mFlag);
		mHolder.myBuyButton.getmButtonSub().setTag(mFlag);
		// Re-derives the minus button state and the selected flag from the stored count, since a
		// recycled row may carry another item's state.
		if(count==0){
			mHolder.myBuyButton.getmButtonSub().setEnabled(false);
			bean.setSelect(false);
		}else {
			mHolder.myBuyButton.getmButtonSub().setEnabled(true);
			bean.setSelect(true);
		}
		return convertView;
	}
	
}
