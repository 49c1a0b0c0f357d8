/*
 * Adapts a flat list of ShengBean entries into a city picker. Entries named "所有城市" or "热门城市"
 * become section headers, and all other entries become city rows. hotCount is the number of hot
 * cities, and getView uses it to work out where each section starts and ends. That sets each row's
 * top, center, bottom or single background.
 */
package cn.com.telrinex.takeout.zadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zbean.ShengBean;
import cn.com.telrinex.takeout.zutil.ActivityUtil;

import java.util.ArrayList;

/**
 * 
 * @Info 城市选择适配器
 * 
 * 
 */
public class CitySelectAdapter extends BaseAdapter {

	private ArrayList<ShengBean> arrayList;

	private Context context;
	
	/**
	 * Number of hot-city entries. The hot block is assumed to occupy positions 2 through
	 * hotCount+1, and the next city block to start at hotCount+3.
	 */
	private int hotCount;
	
	public CitySelectAdapter(Context context, ArrayList<ShengBean> list, int hotCount) {
		this.context = context;
		this.arrayList = list;
		this.hotCount = hotCount;
	}

	/**
	 * Replaces the list and redraws. The same hotCount is kept, so the new list must follow the
	 * same layout.
	 */
	public void setArrayList(ArrayList<ShengBean> arrayList) {
		this.arrayList = arrayList;
		notifyDataSetChanged();
	}
	
	public ArrayList<ShengBean> getArrayList() {
		return arrayList;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private static class ViewHoler{
		LinearLayout mLayout;
		TextView mTextView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler viewHoler;
		ShengBean bean = arrayList.get(position);
		View view;
		// Header entries are inflated fresh on every call, and the root view is a TextView. They
		// never reuse convertView.
		if(bean.getCityname().equals("所有城市") || bean.getCityname().equals("热门城市")){
			view = LayoutInflater.from(context).inflate(R.layout.base_cityselect_text, null);
			ActivityUtil.printLog("城市"+bean.getCityname());
			((TextView)view).setText(bean.getCityname());
		}else{
			// A recycled header is a TextView without a ViewHoler tag, so it cannot be reused as a
			// city row and a new row is inflated instead.
			if(convertView == null || convertView instanceof TextView){
				viewHoler = new ViewHoler();
				view = LayoutInflater.from(context).inflate(R.layout.takeout_cityselect_item, null);
				viewHoler.mTextView = (TextView) view.findViewById(R.id.takeout_cityselect_item_text);
				viewHoler.mLayout = (LinearLayout) view.findViewById(R.id.takeout_cityselect_item_layout);
				view.setTag(viewHoler);
			}else{
				view = convertView;
				viewHoler = (ViewHoler) view.getTag();
			}
			ActivityUtil.printLog(bean.getCityname());
			viewHoler.mTextView.setText(bean.getCityname());
			// Checks run in order, so the first match wins. With hotCount 3: position 2 is top, 3
			// is center, 4 (3+2-1) is bottom, 6 (3+2+1) is top, and the last position is bottom.
			// With hotCount 1, position 2 is both the first and last hot city, but it gets the top
			// background.
			if(position == 0){
				viewHoler.mLayout.setBackgroundResource(R.drawable.takeout_more_item_one_bg);
			}else if(position == 2 || position == hotCount+2+1){
				viewHoler.mLayout.setBackgroundResource(R.drawable.takeout_more_item_top_bg);
			}else if(position == getCount()-1 || position == hotCount+2-1){
				viewHoler.mLayout.setBackgroundResource(R.drawable.takeout_more_item_bottom_bg);
			}else{
				viewHoler.mLayout.setBackgroundResource(R.drawable.takeout_more_item_center_bg);
			}
		}
		return view;
	}
}
