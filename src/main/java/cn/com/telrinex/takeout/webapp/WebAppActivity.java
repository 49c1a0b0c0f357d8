/*
 * Lists downloadable apps fetched from a URL read from Umeng's online configuration "webapp_url".
 * A hard-coded address is the fallback. onCreate starts the load, the fetch runs on a background
 * thread, and the result is posted back to the main handler. There an empty result toasts and
 * closes the screen, and any other result fills the ListView through WebAppAdapter. Tapping a row
 * sends that row's AppInfo to ExampleDownloadActivity.
 */
package cn.com.telrinex.takeout.webapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import cn.com.telrinex.takeout.comm.BaseActivity;
import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.R;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class WebAppActivity extends BaseActivity {

	/**
	 * Two days in milliseconds: 2*24*60*60*1000 = 172,800,000.
	 */
	public static final long data_out_time = 2*24*60*60*1000;// 数据过期时间
	
	private ArrayList<AppInfo> mArrayList;
	
	private ListView mListView;
	
	@Override
	public void setLayoutID() {
		this.layoutId = R.layout.takeout_webapp_layout;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView = (ListView)findViewById(R.id.takeout_webapp_layout_listview);
		mListView.setOnItemClickListener(mItemClickListener);
		comm.showToast("正在加载中,请稍候");
		showProgressBar(true);
		String url = MobclickAgent.getConfigParams(this, "webapp_url");
		// A missing value, or one shorter than 5 characters, is treated as not configured.
		if(url == null || url.length() < 5){
			url = "http://mobile.example/api/showApp/2/0";
		}
		loadData(url);
	}
	
	private void loadData(final String url) {
		App.addBackRunThread(new Runnable() {
			@Override
			public void run() {
				// Written on the background thread and then read in the posted runnable and in the
				// click listener, so the list is only used on the main thread after this
				// assignment.
				mArrayList = App.app.mGetData.getWebAppData(url);
				App.app.appMainHandler.post(new Runnable() {
					
					@Override
					public void run() {
						showProgressBar(false);
						// A null list, an empty list, or a list whose first entry is null all
						// count as a failed load.
						if(mArrayList == null || mArrayList.size()<=0 || mArrayList.get(0) == null){
							App.app.comm.showToast("加载数据失败");
							finish();
							return;
						}
						if(WebAppActivity.this != null){
							WebAppAdapter mAdapter = new WebAppAdapter(WebAppActivity.this, mArrayList);
							mListView.setAdapter(mAdapter);
						}
					}
				});
			}
		});
	}
	
	private OnItemClickListener mItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The position indexes mArrayList directly, which matches the rows because the adapter
			// was built from this same list.
			AppInfo mAppInfo = mArrayList.get(position);
			Intent mIntent = new Intent(WebAppActivity.this, ExampleDownloadActivity.class);
			mIntent.putExtra("AppInfo", mAppInfo);
			startActivity(mIntent);
		}
	};
	
}
