/*
 * Opening screen that shows a grid of brands for the saved city and keeps shared state on App.app
 * up to date. onCreate first fills the grid from cached or default brands, then runs a network
 * check. When the check succeeds, getData loads the city list in the background, then starts
 * location, resolves the saved city through getCityBean and fetches that city's brands and areas.
 * runOver then rebuilds the id map and refreshes the adapter. Background work always returns to
 * the UI through appMainHandler. The flags isResume, isGo and isShowDialog sequence the jump to
 * city selection and limit the location prompt to one showing.
 */
package cn.com.telrinex.takeout.query;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import cn.com.telrinex.takeout.comm.BaseActivity;
import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zadapter.HotAdapter;
import cn.com.telrinex.takeout.zbean.BrandBean;
import cn.com.telrinex.takeout.zbean.ShengBean;
import cn.com.telrinex.takeout.zbeans.LocalBean;
import cn.com.telrinex.takeout.zgps.LocationCityListener;
import cn.com.telrinex.takeout.zlistener.DataGetOverListener;
import cn.com.telrinex.takeout.zlistener.NetworkChangeEvent;
import cn.com.telrinex.takeout.zutil.ActivityUtil;
import cn.com.telrinex.takeout.zutil.BaseUtil;
import cn.com.telrinex.takeout.zutil.BootUtil;
import cn.com.telrinex.takeout.zutil.NoticeUtil;
import cn.com.telrinex.takeout.zutil.UmengEventUtil;
import cn.com.telrinex.takeout.zutil.getdata.CityDataUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class AreaActivity extends BaseActivity
/** 热门页面 **/
{

	private AlertDialog mAlertDialog;
	private GridView mGridView;// GridView控件
	/**
	 * Starts as the same map object as App.app.mBrandMap, and runOver refills it in place. Only
	 * when that was null does it become a separate map.
	 */
	public HashMap<Integer, BrandBean> mBrandMap;

	private ArrayList<BrandBean> mBrandBeanList;

	private HotAdapter mHotAdapter;
	/**
	 * Stays false until the first onResume; goCitySelete's background loop waits on it.
	 */
	boolean isResume;

	private RelativeLayout mLayoutLabel;// 标签布局
	private RelativeLayout mLayoutNetWork;// 无网络提示布局

	/**
	 * Allows the GPS city-switch prompt to appear once per instance of this screen.
	 */
	boolean isShowDialog;

	/**
	 * Stops repeated calls from queuing several jumps to city selection; onResume clears it.
	 */
	private boolean isGo;// 是否正在跳转

	@Override
	public void setLayoutID() {
		layoutId = R.layout.takeout_hot_main;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.app.mAreaActivity = this;
		mGridView = (GridView) findViewById(R.id.takeout_main_gridview);
		mLayoutLabel = (RelativeLayout) findViewById(R.id.takeout_hot_label_layout);
		mLayoutNetWork = (RelativeLayout) findViewById(R.id.takeout_no_network_layout);
		mLayoutNetWork.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtil.goNetworkSetting(AreaActivity.this);
			}

		});

		mLayoutLabel.setVisibility(View.GONE);
		mGridView.setOnItemClickListener(mItemClickListener);
		mBrandMap = App.app.mBrandMap;
		isResume = false;
		showProgressBar(true);
		BootUtil.bootInit();
		App.app.comm.showToast("正在检查网络");
		isGo = false;
		BootUtil.bootNetworkCheck(AreaActivity.this, mBootListener);// 网络检测
		showFirstView();
		isShowDialog = true;
		// Reloads only when the network comes back and no brands have been mapped yet.
		App.app.addNetChangEvent(new NetworkChangeEvent() {

			@Override
			public void onNetChange(boolean on) {
				setNetState(on);
				if (on
						&& (mBrandMap == null || mBrandMap.size() == 0)) {
					loadData();
				}
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// On returning from another page with the network down and no check running, a new check
		// starts without a listener, so it does not reload data.
		if (isResume == true) {// 从页面跳转返回时,网络有误.
			if (!App.app.netState && !App.app.netCheckStart) {// 网络错误
				BootUtil.bootNetworkCheck(AreaActivity.this, null);// 网络检测
			}
		}
		if (isGo) {
			isGo = false;
		}
		setNetState(App.app.netState);
		isResume = true;
		// Closes the city-switch dialog when no current city is known, or when the located city
		// already starts with the saved one.
		if (App.app.cityNameHz == null
				|| (App.app.mLocalBean.getLocalCity() != null && App.app.mLocalBean
						.getLocalCity().startsWith(
								ActivityUtil.readCityHz(this)))) {
			try {
				if (mAlertDialog != null)
					mAlertDialog.cancel();
			} catch (Exception e) {

			}
		}

	}

	private BootUtil.BootListener mBootListener = new BootUtil.BootListener() {
		@Override
		public void runNewOK() {
			getData();
			setNetState(true);
		}

		@Override
		public void runNewError() {
			showProgressBar(false);
			setNetState(false);
		}
	};

	public void setNetState(boolean netOk) {
		ActivityUtil.printLog("设置无网络提示布局显示" + netOk);
		mLayoutNetWork.setVisibility(netOk ? View.GONE : View.VISIBLE);
	}

	/**
	 * Reaches mBootListener again, so a successful check repeats the whole getData sequence.
	 */
	private void loadData() {
		if (App.app.netState) {
			showProgressBar(true);
			BootUtil.bootNetworkCheck(AreaActivity.this, mBootListener);// 网络检测
		}
	}

	private void getData() {
		// From here on, the title's center button opens city selection.
		setCenterButtonMode(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goCitySelete();
			}

		});
		App.addBackRunThread(new Runnable() {

			@Override
			public void run() {
				BootUtil.getCityList();
				App.app.appMainHandler.post(new Runnable() {

					@Override
					public void run() {
						// An empty or missing city list stops the rest of startup and shows a
						// retry dialog. The ad and push checks run in either case.
						if (App.app.mShengBeans == null
								|| App.app.mShengBeans.size() == 0) {
							showGetCityDataErrorDialog();
						} else {
							startLocation();// 启动自动定位
							BootUtil.getShouCang(null, AreaActivity.this);
							initData();
							ActivityUtil.printLog("启动进入");
							showProgressBar(false);
						}
						NoticeUtil.checkAd(AreaActivity.this, mLayoutLabel);
						NoticeUtil.showDialogPush(AreaActivity.this);
					}
				});
			}
		});
	}

	public void showGetCityDataErrorDialog() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		mBuilder.setTitle("消息");
		mBuilder.setMessage("获取城市数据失败");
		mBuilder.setPositiveButton("重新获取", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				showProgressBar(true);
				// Retrying repeats the full city-list fetch, not only the brand fetch.
				getData();
			}
		});
		mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		mBuilder.create().show();
	}

	private void initData() {
		ShengBean cityBean = getCityBean();// 获取当前城市
		// With no saved city, or one missing from the city list, the user is sent to city
		// selection instead of loading brands.
		if (cityBean == null || cityBean.getId() == 0) {
			goCitySelete();
		} else {
			ActivityUtil.printLog("初始化数据_" + "城市" + cityBean.toString());
			getBraindList(cityBean.getId(), mGetBrandListener);
		}
	}

	private DataGetOverListener mGetBrandListener = new DataGetOverListener() {

		@Override
		public void runOver() {
			showProgressBar(false);
			// Reads the list that getBraindList stored on App.app. The map is keyed by brand id,
			// so on duplicate ids the later bean wins.
			mBrandBeanList = App.app.mBrandBeans;
			if (mBrandMap == null) {
				mBrandMap = new HashMap<Integer, BrandBean>();
			} else {
				mBrandMap.clear();
			}
			for (int i = 0; i < mBrandBeanList.size(); i++) {
				BrandBean mBrandBean = mBrandBeanList.get(i);
				mBrandMap.put(mBrandBean.getId(), mBrandBean);// 缓存起来
			}
			// showFirstView always creates the adapter, so normally the else branch runs and only
			// swaps the list.
			if (mHotAdapter == null) {
				mHotAdapter = new HotAdapter(comm, AreaActivity.this,
						mBrandBeanList, mGridView);
				mGridView.setAdapter(mHotAdapter);
			} else {
				mHotAdapter.setList(mBrandBeanList);
				ActivityUtil.printLog("重新设置热门界面集合");
				mHotAdapter.notifyDataSetChanged();
			}

		}

		@Override
		public void runError() {
			showProgressBar(false);
			showGetBrandDataErrorDialog("获取商家数据失败");
		}
	};

	private void getBraindList(final int cid,
			final DataGetOverListener mDataGetOverListener) {
		showProgressBar(true);
		App.addBackRunThread(new Runnable() {

			@Override
			public void run() {
				// mBrandBeanList is assigned even when the fetch returns null, while
				// App.app.mBrandBeans keeps its old value in that case. Area data is stored
				// whatever the result.
				mBrandBeanList = App.app.mGetData.getBrand(cid);
				App.app.mAreaBeans = App.app.mGetData.getArea(cid);// 获取区域数据
				final boolean isOk = (mBrandBeanList != null);
				if (isOk) {
					App.app.mBrandBeans = mBrandBeanList;
				}
				App.app.appMainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (isOk) {
							mDataGetOverListener.runOver();
						} else {
							mDataGetOverListener.runError();
						}
					}
				});
			}
		});
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Checks run in order: network, then city list, then brand list and position. A
			// position past the end of the list shows the data-abnormal dialog instead of opening
			// a brand.
			if (!App.app.netState) {
				comm.showToast("无法连接网络");
				return;
			}
			if (App.app.mShengBeans == null) {
				showGetCityDataErrorDialog();
				return;
			}

			if (mBrandBeanList == null) {
				showGetBrandDataErrorDialog("获取商家数据失败");
			} else if (mBrandBeanList.size() <= position) {
				showGetBrandDataErrorDialog("商家数据异常");
			} else {
				BrandBean mBrandBean = mBrandBeanList.get(position);
				UmengEventUtil.umengHot(AreaActivity.this,
						mBrandBean.getBusname());
				Intent mIntent = new Intent(AreaActivity.this,
						BrandInfoActivity.class);
				mIntent.putExtra("brand", mBrandBean);
				startActivity(mIntent);
			}
		}
	};

	private void showGetBrandDataErrorDialog(String message) {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		mBuilder.setTitle("消息");
		mBuilder.setMessage(message);
		mBuilder.setPositiveButton("重新获取", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				showProgressBar(true);
				// Retrying calls initData, which reuses the already loaded city list rather than
				// fetching it again.
				initData();
			}
		});
		mBuilder.setNegativeButton("取消", null);
		mBuilder.create().show();
	}

	private void startLocation() {
		BaseUtil.startLocation(new LocationCityListener() {

			@Override
			public void locaton() {
				LocalBean mLocalBean = App.app.mLocalBean;
				// Runs when a location arrives. Exceptions from matching the located city are
				// swallowed, so a failed match shows no prompt.
				App.app.mZhouBianList = App.app.mGetData.getZhouBianCache();
				try {
					ShengBean mCityBean = CityDataUtil.getShengBean(
							mLocalBean.getLocalCity(), App.app.mShengBeans);
					if (mCityBean != null) {
						showSwapCityDailog(mCityBean);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void error(int flag) {

			}
		});
	}

	private void goCitySelete() {

		if (!App.app.netState) {
			comm.showToast("无法连接网络");
			return;
		}

		if (!isGo) {
			isGo = true;
			App.addBackRunThread(new Runnable() {

				@Override
				public void run() {
					// 等待页面恢复后再跳转
					while (!isResume) {
						SystemClock.sleep(100);
					}
					SystemClock.sleep(200);

					App.app.appMainHandler.post(new Runnable() {

						@Override
						public void run() {
							goCityActivity();
						}
					});
				}
			});
		}
	}

	private void goCityActivity() {
		ActivityUtil.printLog("跳转到城市选择界面");
		Intent intent = new Intent(AreaActivity.this, CitySelectActivity.class);
		startActivity(intent);

	}

	private void showSwapCityDailog(final ShengBean mCityBean) {
		// Shown only once, only while no earlier dialog exists (mAlertDialog is never reset to
		// null), and only when a current city is known that does not start with the located name.
		if (isShowDialog && mAlertDialog == null && App.app.cityNameHz != null
				&& !App.app.cityNameHz.startsWith(mCityBean.getCityname())) {// 开启软件显示一次,gps定位后,城市与当前的不相符,提示切换
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(AreaActivity.this);
			mBuilder.setTitle("提示");
			mBuilder.setIcon(android.R.drawable.ic_dialog_info);
			mBuilder.setMessage("GPS定位到您当前在" + mCityBean.getCityname() + " 需要切换吗?");
			mBuilder.setPositiveButton("切换", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityUtil.saveCity(mCityBean.getCityname().trim(),
							mCityBean.getId(), AreaActivity.this);
					notifyCitySelect();
				}
			});
			mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Declining leaves the city unchanged and calls comm.mainForm.goMain().
					comm.mainForm.goMain();
				}
			});
			mAlertDialog = mBuilder.create();
			// Non-cancelable, so the user must choose one of the two buttons.
			mAlertDialog.setCancelable(false);
			mAlertDialog.show();
			isShowDialog = false;
		}
	}

	public void notifyCitySelect() {
		initData();
	}

	private void showFirstView() {
		String cityName = ActivityUtil.readCityHz(this);
		int cityID = ActivityUtil.readCityID(this);
		// The stored name comes back as the string "null" when no city is saved. In that case, or
		// with an id of 0 or less, the cache is skipped.
		if (!cityName.equals("null") && cityID > 0) {
			mBrandBeanList = App.app.mGetData.getCacheBrand(cityID);
			if (mBrandBeanList != null && mBrandBeanList.size() > 0) {
				App.app.mBrandBeans = mBrandBeanList;
				setCenterText(cityName);
			}
		}
		// With no cached brands, the default brand list is used and hot-brand images are unpacked.
		if (mBrandBeanList == null || mBrandBeanList.size() == 0) {
			mBrandBeanList = App.app.mGetData.getDefaultBrand();
			App.app.mBrandBeans = mBrandBeanList;
			BootUtil.unzipHotPhoto();
		}
		mHotAdapter = new HotAdapter(comm, AreaActivity.this, mBrandBeanList,
				mGridView);
		mGridView.setAdapter(mHotAdapter);
	}

	private ShengBean getCityBean() {
		String cityName = ActivityUtil.readCityHz(this);
		ActivityUtil.printLog(cityName + "当前城市");
		// Returns null when no city is saved, the city list is not loaded, or the name has no
		// match with an id above 0. On success it also records the name in App.app.cityNameHz and
		// sets the title.
		if (cityName.equals("null") || App.app.mShengBeans == null) {
			return null;// 城市读取失败,没有保存
		}
		ShengBean mShengBean = CityDataUtil.getShengBean(cityName,
				App.app.mShengBeans);
		if (mShengBean == null || mShengBean.getId() <= 0) {
			ActivityUtil.printLog("城市" + cityName + "无效");
			return null;
		} else {
			App.app.cityNameHz = cityName;
			this.setCenterText(cityName);// 设置标题
			return mShengBean;
		}
	}

}
