package cn.com.telrinex.takeout.zadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zbean.MenuTypeBean;
import cn.com.telrinex.takeout.zlistener.MenuTypeListener;
import cn.com.telrinex.takeout.zutil.ActivityUtil;

import java.util.ArrayList;

/***
 * 用于初始化左边ListView的适配器
 * 
 */
public class MenuTypeAdapter extends BaseAdapter {
	// 记录当前选中的按钮
	private CompoundButton mRadioButton;

	private Context context;

	private ArrayList<MenuTypeBean> mArrayList;

	private MenuTypeListener mListener;

	/**
	 * -1 means no type is chosen yet. Every row then binds as checked.
	 */
	private int positionFlag = -1;

	public void setPositionFlag(int positionFlag) {
		this.positionFlag = positionFlag;
	}

	public int getPositionFlag() {
		return positionFlag;
	}

	public MenuTypeAdapter(Context context, ArrayList<MenuTypeBean> mArrayList,
			MenuTypeListener mListener) {
		// 构造
		super();
		this.context = context;
		this.mArrayList = mArrayList;
		this.mListener = mListener;
	}

	@Override
	public int getCount() {
		// 返回mArrayList.size();
		return mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		// 返回下标为position的值
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ActivityUtil.printLog("MenuTypeAdapter====getView");
		if (convertView == null) {
			// 解析布局
			convertView = LayoutInflater.from(context).inflate(
					R.layout.takeout_menu_listview_left_item, null);
			((RadioButton) (convertView)).setOnCheckedChangeListener(mChangeListener);
		}
		// 对布局进行赋值
		RadioButton mButton = (RadioButton) (convertView);
		// 得到bean
		MenuTypeBean mBean = mArrayList.get(position);
		// 设置radiobutton的值
		mButton.setText(mBean.getSortname());
		// The tag is set before setChecked because setChecked fires mChangeListener, which reads
		// the position from the tag.
		mButton.setTag(Integer.valueOf(position));
		// With the flag at -1, checking the first bound row runs the listener. That sets
		// positionFlag to that row and calls runSelect, so the rows bound after it come out
		// unchecked.
		if (position == positionFlag || positionFlag == -1) {
			mButton.setChecked(true);
		} else {
			mButton.setChecked(false);
		}
		return mButton;
	}

	//设置点击事件
	private CompoundButton.OnCheckedChangeListener mChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// 如果选中了,并且不是同一个按钮
			int position = (Integer) buttonView.getTag();
			// Only a newly checked button that differs from the current one acts. Single selection
			// is kept here by unchecking the previous button by hand. Re-checking the same button
			// does not call runSelect again, nor does a recycled view that binds the chosen row
			// again: it only takes the place of the remembered button, which now shows another row.
			if (isChecked) {
				if (buttonView != mRadioButton) {
					if (null != mRadioButton) {
						mRadioButton.setChecked(false);
					}
					boolean rebound = mRadioButton != null && position == positionFlag;
					mRadioButton = buttonView;
					if (rebound) {
						return;
					}
					positionFlag = position;
					// 通知回调函数移动menu的内容
					mListener.runSelect(position);
					ActivityUtil.printLog("左边点击效果");
				}
			}
		}
	};
}
