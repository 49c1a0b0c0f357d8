/*
 * Lists a brand's branches in the current city and lets the user narrow them by area. onCreate
 * reads the brand id and a mode flag. exeBrandFenList then fetches the branch list on a background
 * thread, plus the area list if it is not cached app-wide, and posts loadData back to the main
 * handler. tempList is the list the adapter shows; exeAll and selectArea refill it in place, so
 * the same adapter only needs a notify. A tap either hands the branch back to the caller or opens
 * its detail screen, then closes the list.
 */
package cn.com.telrinex.takeout.query;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.telrinex.takeout.comm.BaseActivity;
import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zadapter.FDSelectAdapter;
import cn.com.telrinex.takeout.zbean.AreaBean;
import cn.com.telrinex.takeout.zbean.FenBean;
import cn.com.telrinex.takeout.zbean.ShengBean;
import cn.com.telrinex.takeout.zutil.ActivityUtil;
import cn.com.telrinex.takeout.zutil.JumpActivityUtil;
import cn.com.telrinex.takeout.zutil.getdata.CityDataUtil;

import java.util.ArrayList;

/**
 * 分店列表
 */
public class FDListActivity extends BaseActivity {
	private int brandID;
	private ListView mListView;
	private FDSelectAdapter mFdSelectAdapter;
	private ArrayList<FenBean> mFenList;
	private ArrayList<AreaBean> mAreaList;
	/**
	 * Index 0 is the all-areas entry, so dialog row i maps to mAreaList entry i-1.
	 */
	private String[] areas;
	/**
	 * Backs the adapter; it is cleared and refilled, never replaced, once the adapter holds it.
	 */
	private ArrayList<FenBean> tempList;
	private String flag;
	@Override
	public void setLayoutID() {
		layoutId=R.layout.takeout_fdselect_main_layout;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mListView=(ListView)findViewById(R.id.takeout_fdselect_main_layout_listview);
		brandID=getIntent().getExtras().getInt("brandid");
		flag = getIntent().getExtras().getString("flag");
		tempList=new ArrayList<FenBean>();
		exeBrandFenList();
		setRightButtonMode("所有区", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAreaDialog();
			}
		}, -1);
	}
	
	private void exeBrandFenList(){
		showProgressBar(true);
		// Without province data the list is closed and the app-wide no-city-data listener runs.
		if(App.app.mShengBeans==null){
			finish();
			App.app.runNoCityDataListener();
		}else{
			ShengBean mShengBean=CityDataUtil.getShengBean(App.app.cityNameHz, App.app.mShengBeans);
			// The province is matched by the current city name; its id scopes both fetches.
			final int cid=mShengBean.getId();
			App.addBackRunThread(new Runnable() {
				
				@Override
				public void run() {
					mFenList=App.app.mGetData.getFendianList(cid,brandID);
					if(App.app.mAreaBeans==null){
						// Area data is cached on App.app, so it is fetched only while that field
						// is null.
						App.app.mAreaBeans=App.app.mGetData.getArea(cid);
					}
					// loadData touches views, so it is posted to the main handler rather than run
					// on the background thread.
					App.app.appMainHandler.post(new Runnable() {
						
						@Override
						public void run() {
							loadData();
						}
					});
				}
			});
		}
	}
	private void loadData(){
		showProgressBar(false);
		mAreaList=App.app.mAreaBeans;
		// If either fetch returned null, the screen shows a data error and closes.
		if(mFenList==null || mAreaList==null){
			comm.showToast("数据异常");
			finish();
		}else{
			// For example, 3 areas give an array of 4, with the all-areas entry first.
			areas=new String[mAreaList.size()+1];
			areas[0]="所有区";
			for(int i=0;i<mAreaList.size();i++){
				areas[i+1]=mAreaList.get(i).getAreaname();
			}
		    exeAll();
			ActivityUtil.printLog("地区数:"+areas.length);
			mFdSelectAdapter=new FDSelectAdapter(tempList, comm,this,mListView);
			mListView.setAdapter(mFdSelectAdapter);
			mListView.setOnItemClickListener(mItemClickListener);
		}
	}
	private AdapterView.OnItemClickListener mItemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			FenBean b=tempList.get(position);
			// In "res" mode the screen acts as a picker for a caller waiting on a result.
			if("res".equals(flag)){
				Intent mIntent = getIntent();
				mIntent.putExtra("fenbean", b);
				// The chosen FenBean travels back on the launching intent.
				setResult(RESULT_OK, mIntent);
			}else{
				JumpActivityUtil.jumpFDinfo(b,FDListActivity.this);
			}
			finish();
		}
		
	};
	private void showAreaDialog(){
		AlertDialog.Builder mBuilder=new AlertDialog.Builder(this);
		mBuilder.setTitle("地区筛选");
		mBuilder.setItems(areas, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which==0){
					exeAll();
					mFdSelectAdapter.notifyDataSetChanged();
				}else
					selectArea(which);
			}
		});
		mBuilder.setNegativeButton("取消",null);
		mBuilder.create().show();
	}
	private void selectArea(int pos){
		setRightText(areas[pos]);
		// Dialog row 1 maps to mAreaList.get(0) because row 0 is the all-areas entry.
		int aid=mAreaList.get(pos-1).getId();
		tempList.clear();
		for(int i=0;i<mFenList.size();i++){
			FenBean a=mFenList.get(i);
			if(a.getAid()==aid){
				tempList.add(a);
			}
		}
		mFdSelectAdapter.notifyDataSetChanged();
		// An area with no branches leaves the list empty and shows a no-results toast.
		if(tempList.size()==0){
			comm.showToast("没有找到合适的结果");
		}
	}
	private void exeAll(){
		setRightText(areas[0]);
		// tempList is built in onCreate before loadData runs, so in the normal flow only the clear
		// branch runs.
		if(tempList==null){
			tempList=new ArrayList<FenBean>();
		}else
			tempList.clear();
		for(int i=0;i<mFenList.size();i++){
			FenBean b=mFenList.get(i);
			tempList.add(b);
		}
	}


}
