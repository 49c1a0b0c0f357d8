/*
 * Base screen with a title, a list and an image for when there is no data. It points the inherited
 * layoutId at takeout_my_main and looks the three views up in onCreate. Subclasses reach the views
 * only through the getters, which return null until onCreate has run.
 */
package cn.com.telrinex.takeout.zmy;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.telrinex.takeout.comm.BaseActivity;
import cn.com.telrinex.takeout.main.R;

public abstract class BaseMyActivity extends BaseActivity{
	private TextView mTextViewTitle;//标题
	private ListView mListView;//列表
	private ImageView mImageViewNull;//无数据时的图片
	
	
	@Override
	public void setLayoutID() {
		this.layoutId=R.layout.takeout_my_main;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These lookups come after super.onCreate, so they find the views only if the base class
		// has set the content view from layoutId by then.
		mListView=(ListView)this.findViewById(R.id.takeout_my_main_listview);
		mTextViewTitle=(TextView)this.findViewById(R.id.takeout_my_main_textview);
		mImageViewNull=(ImageView)this.findViewById(R.id.takeout_my_main_imageView);
	}


	public ListView getListView() {
		return mListView;
	}


	public TextView getTextViewTitle() {
		return mTextViewTitle;
	}


	public ImageView getImageViewNull() {
		return mImageViewNull;
	}

	
	
}
