/*
 * Process-wide holder reached through the static app field, which onCreate sets first, so static
 * helpers such as addBackRunThreads need the Application to exist already. onCreate builds the
 * main-thread Handler, a pool of three workers, the data fetcher and the location holder, then
 * registers a connectivity receiver that refreshes netState and tells each NetworkChangeEvent in
 * order. Screens share the list and map fields directly. runNoCityDataListener posts to the main
 * thread, so worker threads may call it.
 */
package cn.com.telrinex.takeout.main;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import cn.com.telrinex.takeout.comm.Common;
import cn.com.telrinex.takeout.query.AreaActivity;
import cn.com.telrinex.takeout.zbean.AreaBean;
import cn.com.telrinex.takeout.zbean.BrandBean;
import cn.com.telrinex.takeout.zbean.FenBean;
import cn.com.telrinex.takeout.zbean.HistoryBean;
import cn.com.telrinex.takeout.zbean.MenuBean;
import cn.com.telrinex.takeout.zbean.ShengBean;
import cn.com.telrinex.takeout.zbeans.LocalBean;
import cn.com.telrinex.takeout.zlistener.NetworkChangeEvent;
import cn.com.telrinex.takeout.zutil.BaseThreadPoolManager;
import cn.com.telrinex.takeout.zutil.getdata.HttpPostGetUitl;
import cn.com.telrinex.takeout.zutil.getdata.GetData;

import com.baidu.mapapi.BMapManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 全局对象：页面共用的数据、主线程 Handler、后台线程和网络变化通知。
 * comm 由 MainActivity 创建。
 */
public class App extends Application {

	public static App app;

	public Common comm;
	public Handler appMainHandler;
	public boolean netState;
	public boolean netCheckStart;
	public String cityNameHz;

	public LocalBean mLocalBean;
	public GetData mGetData;
	public BMapManager mBMapMan;
	public AreaActivity mAreaActivity;

	public ArrayList<ShengBean> mShengBeans;
	public ArrayList<BrandBean> mBrandBeans;
	public ArrayList<AreaBean> mAreaBeans;
	public ArrayList<HistoryBean> mArrayHistoryBean;
	public ArrayList<MenuBean> mMenuList;
	public ArrayList<FenBean> mZhouBianList;
	/** 品牌id到品牌，AreaActivity 加载品牌时填充 */
	public HashMap<Integer, BrandBean> mBrandMap;
	public HashMap<Integer, FenBean> mHashMapFenBeans;

	private BaseThreadPoolManager mThreadPool;
	/**
	 * String cache shared across threads; every access goes through the synchronized getCache and
	 * addCache, and a missing key gives null.
	 */
	private HashMap<String, String> mCache = new HashMap<String, String>();
	private ArrayList<NetworkChangeEvent> mNetEvents = new ArrayList<NetworkChangeEvent>();

	private BroadcastReceiver mNetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registering delivers the last sticky connectivity broadcast at once; skipping it
			// means listeners hear only real changes.
			if (isInitialStickyBroadcast()) {
				return;
			}
			netState = HttpPostGetUitl.checkNetWork(App.this);
			// Receivers run on the main thread, so listeners may touch views; nothing in this
			// class removes a listener once added.
			for (int i = 0; i < mNetEvents.size(); i++) {
				mNetEvents.get(i).onNetChange(netState);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		appMainHandler = new Handler();
		mThreadPool = new BaseThreadPoolManager(3);
		mGetData = new GetData();
		mLocalBean = new LocalBean();
		mBrandMap = new HashMap<Integer, BrandBean>();
		mHashMapFenBeans = new HashMap<Integer, FenBean>();
		registerReceiver(mNetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * 在新线程里运行（可以长时间阻塞的任务）
	 */
	public static void addBackRunThread(Runnable runnable) {
		// A fresh thread per call, outside the pool, so a long block here does not hold up the
		// three pooled workers.
		new Thread(runnable).start();
	}

	/**
	 * 放入线程池排队运行（图片、列表）
	 */
	public static void addBackRunThreads(Runnable runnable) {
		app.mThreadPool.addRunnable(runnable);
	}

	/**
	 * 网络变化时在主线程通知
	 */
	public void addNetChangEvent(NetworkChangeEvent event) {
		mNetEvents.add(event);
	}

	/**
	 * 没有城市数据：回到首页，提示重新获取
	 */
	public void runNoCityDataListener() {
		appMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (comm != null) {
					comm.mainForm.goMain();
				}
				if (mAreaActivity != null) {
					mAreaActivity.showGetCityDataErrorDialog();
				}
			}
		});
	}

	public void initMap() {
		mBMapMan = new BMapManager(this);
	}

	public synchronized String getCache(String key) {
		return mCache.get(key);
	}

	public synchronized void addCache(String key, String value) {
		mCache.put(key, value);
	}

	/**
	 * Stops the map manager only if initMap created it, then the pool and the receiver.
	 */
	public void exit() {
		if (mBMapMan != null) {
			mBMapMan.stop();
		}
		mThreadPool.stop();
		unregisterReceiver(mNetReceiver);
	}
}
