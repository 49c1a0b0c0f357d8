/*
 * Shows the user's favourite shops from lists held on App.app. Each resume runs initData: it
 * closes the screen when no account is bound or the list is empty, and fetches the list when it is
 * null. Then init sorts the list and shows it. A tap opens the branch's info, taken from a shared
 * cache or fetched in the background. A long press asks before cancelling the favourite. The list
 * and the map are the same objects App.app holds, so sorting, removals and cache entries made here
 * are seen elsewhere.
 */
package cn.com.telrinex.takeout.zmy;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.zadapter.CollectAdapter;
import cn.com.telrinex.takeout.zbean.FenBean;
import cn.com.telrinex.takeout.zbean.HistoryBean;
import cn.com.telrinex.takeout.zcomparator.MyCollectComparator;
import cn.com.telrinex.takeout.zlistener.DataGetOverListener;
import cn.com.telrinex.takeout.zutil.AccountManager;
import cn.com.telrinex.takeout.zutil.BootUtil;
import cn.com.telrinex.takeout.zutil.JumpActivityUtil;
import cn.com.telrinex.takeout.zutil.getdata.ShoucangUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 我的收藏列表  未登录时关闭界面，长按可取消收藏
 */
@SuppressLint("UseSparseArrays")
public class CollectActivity extends BaseMyActivity{

	/**
	 * Holds the same ListView the base class found, taken through getListView in onCreate.
	 */
	private ListView mListView;//收藏列表
	/**
	 * Same list object as App.app.mArrayHistoryBean; when it is null, initData fetches it before
	 * showing anything.
	 */
	private ArrayList<HistoryBean>mHistoryBeans;//收藏信息列表
	/**
	 * Branch info keyed by a favourite's id, shared with App.app and filled here on cache misses.
	 */
	private HashMap<Integer,FenBean>mHashMap;//分店信息
	private CollectAdapter mAdapter;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHashMap=App.app.mHashMapFenBeans;
		mHistoryBeans=App.app.mArrayHistoryBean;
		
		mListView=this.getListView();
		this.getTextViewTitle().setText("我的收藏");
		
		mListView.setOnItemClickListener(mItemClickListener);
		mListView.setOnItemLongClickListener(mLongClickListener);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The list loads here only: a second load from onCreate would leave the adapter on a list
		// that App.app no longer holds, so removals made elsewhere would not show.
		try{
			initData();
		}catch(Exception e){}
	}
	
	/**
	 * The login check comes first, so a user without an account is sent away even when a list is
	 * cached.
	 */
	private void initData() {
		if(!AccountManager.isBindAccount(this)){
			comm.showToast("请先登陆用户");
			finish();
		}else if(mHistoryBeans!=null&&mHistoryBeans.size()==0){	
			comm.showToast("您还没有收藏的商家");
			finish();
		}else if(mHistoryBeans==null){
			showProgressBar(true);
			comm.showToast("正在加载中,请稍候");
			BootUtil.getShouCang(new DataGetOverListener() {
				@Override
				public void runOver() {
					showProgressBar(false);
					// Taken again from App.app because the field was still null when the fetch
					// began.
					mHistoryBeans=App.app.mArrayHistoryBean;
					init();
				}
				@Override
				public void runError() {
					showProgressBar(false);
					comm.showToast("获取数据失败");
					finish();
				}
			}, this);
		}else{
			init();
		}
	}
	
	/**
	 * Sorts the list in place. The adapter is built once and afterwards only notified, as it reads
	 * this same list. If the list is empty once it is loaded, the screen closes.
	 */
	private void init() {
		MyCollectComparator collectComparator=new MyCollectComparator();
		Collections.sort(mHistoryBeans, collectComparator);//收藏排序
		if(mAdapter==null){
			mAdapter=new CollectAdapter(comm,this,mHistoryBeans, mListView);
			mListView.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataSetChanged();
		}
		
		if(mHistoryBeans.size()==0){
			comm.showToast("您还没有收藏商家");
			finish();
		}
	}

	AdapterView.OnItemClickListener mItemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			final HistoryBean bean=mHistoryBeans.get(position);
			// Branch info is cached by id. A miss is fetched off the main thread; back on the main
			// thread, where the map is read, it is cached if found and shown.
			final FenBean mFenBean=mHashMap.get(bean.getId());
			if(mFenBean==null){
				showProgressBar(true);
				comm.showToast("正在加载中,请稍候");
				App.addBackRunThread(new Runnable() {
					@Override
					public void run() {
						// Runs on the background thread, so the result is handed to appMainHandler
						// before views or the map are touched.
						final FenBean mFenBean=App.app.mGetData.getFendianInfo(bean.getId());
						App.app.appMainHandler.post(new Runnable() {
							@Override
							public void run() {
								showProgressBar(false);
								if(mFenBean!=null){
									mHashMap.put(bean.getId(), mFenBean);
									JumpActivityUtil.jumpFDinfo(mFenBean, CollectActivity.this);
								}else{
									comm.showToast("获取分店数据失败");
								}
							}
						});
					}
				});
			}else{
				JumpActivityUtil.jumpFDinfo(mFenBean, CollectActivity.this);
			}
		}	
	};
	
    private AdapterView.OnItemLongClickListener mLongClickListener=new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
			// The position indexes straight into mHistoryBeans, because the adapter is built on
			// this same list.
			final HistoryBean bean=mHistoryBeans.get(position);
			AlertDialog.Builder mBuilder=new AlertDialog.Builder(CollectActivity.this);
			mBuilder.setTitle("取消收藏");
			mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ShoucangUtil.scCancel(bean,CollectActivity.this);
					// The bean is removed from the shared list and a new adapter is set, so the
					// row disappears. Removing the last favourite closes the screen.
					mHistoryBeans.remove(bean);
					mAdapter=new CollectAdapter(comm,CollectActivity.this,mHistoryBeans, mListView);
					mListView.setAdapter(mAdapter);
					if(mHistoryBeans.size()==0){
						comm.showToast("您还没有收藏的商家");
						finish();
					}else{
						comm.showToast("取消收藏");
					}
				}
			});
			// A null listener only dismisses the dialog and leaves the favourite in place.
			mBuilder.setNegativeButton("取消", null);
			mBuilder.create().show();
			// The press is handled, so the item click doesn't also open the branch on release.
			return true;
		}
	}; 	
}
