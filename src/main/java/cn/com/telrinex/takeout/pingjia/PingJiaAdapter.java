/*
 * Shows a list of review beans as list rows, one row per element. Each row's layout is inflated
 * only when no recycled view is offered, and its child views are cached in a ViewHolder stored as
 * the view's tag. getView turns the bean's rating string into stars, formats its time as a date
 * and copies the name, text and three sub-score values into text views. The adapter keeps the list
 * reference it was given, so callers change that same list and then call notifyDataSetChanged.
 */
package cn.com.telrinex.takeout.pingjia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.telrinex.takeout.main.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PingJiaAdapter extends BaseAdapter{

	private Context mContext;
	private ArrayList<PingJiaBean> mArrayList;
	private SimpleDateFormat mDateFormat;
	
	public PingJiaAdapter(Context mContext,ArrayList<PingJiaBean> arr){
		this.mContext=mContext;
		mArrayList=arr;
		// One formatter is reused for every row and gives a four-digit year, two-digit month and
		// two-digit day, joined by hyphens.
		mDateFormat=new SimpleDateFormat("yyyy-MM-dd");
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
		// The id is just the position, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if(null==convertView){
			mHolder=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.takeout_dianpin_layout_item, null);
			mHolder.mRatingBar=(RatingBar) convertView.findViewById(R.id.takeout_dianpin_layout_item_ratingbar);
			mHolder.mTextViewName=(TextView) convertView.findViewById(R.id.takeout_dianpin_layout_item_name);
			mHolder.mTextViewText=(TextView) convertView.findViewById(R.id.takeout_dianpin_layout_item_context);
			mHolder.mTextViewTime=(TextView) convertView.findViewById(R.id.takeout_dianpin_layout_item_time);
			
			mHolder.mTextViewSudu=(TextView) convertView.findViewById(R.id.takeout_dianpin_layout_item_sudu);
			mHolder.mTextViewMeiwei=(TextView) convertView.findViewById(R.id.takeout_dianpin_layout_item_meiwei);
			mHolder.mTextViewFenliang=(TextView) convertView.findViewById(R.id.takeout_dianpin_layout_item_fenliang);
			
			// The tag lets recycled rows skip all seven findViewById lookups.
			convertView.setTag(mHolder);
		}else{
			mHolder=(ViewHolder) convertView.getTag();
		}
		PingJiaBean mBean=mArrayList.get(position);
		// Float.parseFloat throws on a null or non-numeric rating string; "4.5" shows four and a
		// half stars.
		mHolder.mRatingBar.setRating(Float.parseFloat(mBean.getRating()));
		mHolder.mTextViewName.setText(mBean.getName());
		mHolder.mTextViewText.setText(mBean.getText());
		// DateFormat.format accepts either a Date or a Number of epoch milliseconds.
		mHolder.mTextViewTime.setText(mDateFormat.format(mBean.getTime()));
		
		mHolder.mTextViewSudu.setText(mBean.getSudu());
		mHolder.mTextViewMeiwei.setText(mBean.getMeiwei());
		mHolder.mTextViewFenliang.setText(mBean.getFenliang());
		return convertView;
	}
	
	/**
	 * Holds the seven child views of one inflated row.
	 */
	private  static class ViewHolder{
		RatingBar mRatingBar;
		TextView mTextViewName;
		TextView mTextViewText;
		TextView mTextViewTime;
		
		
		TextView mTextViewSudu;
		TextView mTextViewMeiwei;
		TextView mTextViewFenliang;
		
	}

}
