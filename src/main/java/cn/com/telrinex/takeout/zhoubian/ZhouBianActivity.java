/*
 * Screen that lists nearby takeout shops, filtered by a distance chosen from the left button.
 * onResume shows loaded or cached data; only when online with nothing loaded yet does it start
 * location through BaseUtil.startLocation. On success the location listener asks
 * BootUtil.getZhoubian for shops around App.app.mLocalBean, and mDataGetOverListener then shows
 * App.app.mZhouBianList. mFenBeans holds the full list, and mFenBeansTemp holds the entries within
 * selectJuli meters, which the adapter and item clicks use. Network changes toggle the no-network
 * banner and reload when the list is empty. onResume also offers to switch city when the located
 * city differs from the selected one.
 */
package cn.com.telrinex.takeout.zhoubian;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MsgListView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.telrinex.takeout.comm.BaseActivity;
import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zadapter.ZhouBianAdapter;
import cn.com.telrinex.takeout.zbean.FenBean;
import cn.com.telrinex.takeout.zbean.ShengBean;
import cn.com.telrinex.takeout.zbeans.LocalBean;
import cn.com.telrinex.takeout.zgps.LocationCityListener;
import cn.com.telrinex.takeout.zlistener.DataGetOverListener;
import cn.com.telrinex.takeout.zlistener.NetworkChangeEvent;
import cn.com.telrinex.takeout.zmap.MyMapActivity;
import cn.com.telrinex.takeout.zutil.ActivityUtil;
import cn.com.telrinex.takeout.zutil.BaseUtil;
import cn.com.telrinex.takeout.zutil.BootUtil;
import cn.com.telrinex.takeout.zutil.JumpActivityUtil;
import cn.com.telrinex.takeout.zutil.UmengEventUtil;
import cn.com.telrinex.takeout.zutil.getdata.CityDataUtil;

import java.util.ArrayList;

/**
 * 搜索附近外卖
 */
public class ZhouBianActivity extends BaseActivity {
	private ZhouBianAdapter mZhouBianAdapter;
	private MsgListView mListView;
	private AlertDialog mAlertDialog;
	private RelativeLayout mLayoutNotNetWork;
	private LinearLayout mLayoutNotData;
	private ArrayList<FenBean> mFenBeans;
	/**
	 * Subset of mFenBeans within selectJuli; item clicks index into it, so it must match what the
	 * adapter shows.
	 */
	private ArrayList<FenBean> mFenBeansTemp;
	private boolean isDataSuccessful;// 判断是否成功加载
	/**
	 * Distance limit in meters, 5000 by default, set from showLeftDialog and applied again
	 * whenever data is shown.
	 */
	private int selectJuli;
	private double saveLats;//保存获取数据时候的纬度
	private double saveLons;//保存获取数据时候的经度
	/**
	 * Labels for the distance dialog; indexes 0 to 4 map to 500, 1000, 2000, 3000 and 5000 meters
	 * in showLeftDialog.
	 */
	private String[] strs = new String[] { "500m", "1000m", "2000m", "3000m",
			"5000m" };

	public void setLayoutID() {
		layoutId = R.layout.takeout_zhoubian_layout;
	}
 
	/**
	 * 定位的监听
	 */
	private LocationCityListener mLocationCityListener = new LocationCityListener() {
		public void locaton() {
			ActivityUtil.printLog("定位成功后获取周边外卖");
			LocalBean mBean = App.app.mLocalBean;
			// Passes the current coordinates along with saveLats and saveLons from the last
			// successful load, which stay 0 until the first load succeeds.
			BootUtil.getZhoubian(mBean.getLons(), mBean.getLats(), saveLats,saveLons,
					App.app.netState, mDataGetOverListener);
		}
		// NEWWORK and TIMEOUT both lead to the same retry dialog.
		public void error(int errorFlag) {
			showProgressBar(false);
			reGetDataDialog();
		}
	};

	/**
	 * 获取数据完成后 进行设置
	 */
	private DataGetOverListener mDataGetOverListener = new DataGetOverListener() {
		public void runOver() {
			mFenBeans = App.app.mZhouBianList;
			showData(mFenBeans);
			// Marks success so that later onResume calls show data instead of locating again, and
			// records the position this data belongs to.
			isDataSuccessful = true;
			saveLats=App.app.mLocalBean.getLats();
			saveLons=App.app.mLocalBean.getLons();
		}
		public void runError() {
			showProgressBar(false);
			hideLeftButton(true);
		}
	};

	/**
	 * 条目点击跳转
	 */
	private ItemListener mItemListener = new ItemListener();

	private class ItemListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (!App.app.netState) {
				comm.showToast("无法连接网络");
				return;
			}
			if (App.app.mShengBeans == null) {
				App.app.mAreaActivity.showGetCityDataErrorDialog();
				return;
			}
			// The first row of the list is not an item, so clicking position 1 opens mFenBeansTemp
			// entry 0.
			FenBean mBean = mFenBeansTemp.get(position - 1);
			JumpActivityUtil.jumpFDinfo(mBean, ZhouBianActivity.this);
		}

	}

	/**
	 * 单击事件
	 */
	private ClickListener mClickListener = new ClickListener();

	private class ClickListener implements View.OnClickListener {

		public void onClick(View v) {
			// The no-network banner opens network settings; the left button, the only other view
			// using this listener, opens the distance filter.
			if (v.getId() == R.id.takeout_no_network_layout) {
				ActivityUtil.goNetworkSetting(ZhouBianActivity.this);
			} else {
				showLeftDialog();
			}
		}

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resetting state here makes onResume locate and load again for a new activity instance.
		isDataSuccessful = false;
		selectJuli = 5000;
		mAlertDialog = null;
		saveLats=0;
		saveLons=0;
		setRightButtonMode(null, new View.OnClickListener() {
			public void onClick(View v) {
				if (!App.app.netState) {
					comm.showToast("无法连接网络");
					return;
				} else {
					hideRightButton(true);
					Intent mIntent = new Intent(ZhouBianActivity.this,
							MyMapActivity.class);
					startActivity(mIntent);
					UmengEventUtil.umengFindTakeout(ZhouBianActivity.this, "地图");
					hideRightButton(false);
				}
			}
		}, R.drawable.takeout_map_button_bg);
		setLeftButtonMode("5000m", mClickListener);
		mListView = (MsgListView) findViewById(R.id.takeout_zhoubian_listview);
		mLayoutNotNetWork = (RelativeLayout) findViewById(R.id.takeout_no_network_layout);
		mLayoutNotNetWork.setOnClickListener(mClickListener);
		mLayoutNotData = (LinearLayout) findViewById(R.id.takeout_zhoubian_null_layout);
		mLayoutNotData.setVisibility(View.GONE);
		mListView.setOnItemClickListener(mItemListener);
		mFenBeansTemp = new ArrayList<FenBean>();
		// Both buttons stay hidden until showData receives a non-empty list.
		hideRightButton(true);
		hideLeftButton(true);
		mZhouBianAdapter = null;
		comm.showToast("正在加载中,请稍候");
		mListView.setonRefreshListener(new MsgListView.OnRefreshListener() {
			public void onRefresh() {
				if (!App.app.netState) {
					comm.showToast("无法连接网络");
				} else {
					refresh();
				}
				// The pull-to-refresh indicator closes at once; the progress bar shown by refresh
				// tracks the actual load.
				mListView.onRefreshComplete();
			}
		});
		mListView.setItemsCanFocus(false);
		// 添加网络监听
		App.app.addNetChangEvent(new NetworkChangeEvent() {
			public void onNetChange(boolean netOk) {
				setNetState(netOk);
				// Reloads only when online and the nearby list is missing or empty, so regaining
				// the network keeps data that is already loaded.
				if (netOk
						&& (App.app.mZhouBianList == null || App.app.mZhouBianList
								.size() == 0)) {
					refresh();
				}
			}
		});
	}
	public void onResume() {
		super.onResume();
		setNetState(App.app.netState);
		mFenBeans = App.app.mZhouBianList;
		if (mFenBeans != null) {
			// A non-null but empty list means a load finished with no shops; the empty view is
			// shown, and both locating and the city check are skipped.
			if (mFenBeans.size() == 0) {
				showNotData();
				return;
			} else {
				mLayoutNotData.setVisibility(View.GONE);
			}
		}
		// Locates only while online and before the first successful load; otherwise the cache is
		// shown, which also covers offline use.
		if (App.app.netState && !isDataSuccessful) {
			showProgressBar(true);
			BaseUtil.startLocation(mLocationCityListener);
		} else {
			showCache();
		}
		// The city check is skipped when no city name is selected or
		// ActivityUtil.checkLocationCity returns false.
		if (App.app.cityNameHz == null || App.app.cityNameHz.length() <= 0
				|| !ActivityUtil.checkLocationCity()) {
			return;
		}
		// 判断是否切换城市
		if (!App.app.mLocalBean.getLocalCity().startsWith(App.app.cityNameHz)) {
			ShengBean mCityBean = CityDataUtil.getShengBean(App.app.mLocalBean
					.getLocalCity(), App.app.mShengBeans);
			showSwapCityDailog(mCityBean);
		}
	}

	/**
	 * 选择切换城市
	 */
	private void showSwapCityDailog(final ShengBean bean) {
		// No dialog is shown when no ShengBean was found for the located city.
		if (bean == null) {
			return;
		}
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle("提示");
		mBuilder.setIcon(android.R.drawable.ic_dialog_info);
		mBuilder.setMessage("您当前所在城市:" + bean.getCityname() + " 是否切换");
		mBuilder.setPositiveButton("切换", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ActivityUtil.saveCity(bean.getCityname().trim(), bean.getId(),
						ZhouBianActivity.this);
				App.app.mAreaActivity.notifyCitySelect();
			}
		});
		mBuilder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						goMain();
					}
				});
		// The dialog cannot be cancelled, so the user must either switch city or go back to the
		// main screen.
		mBuilder.setCancelable(false);
		mBuilder.create().show();
	}

	/**
	 * 返回首页
	 */
	private void goMain() {
		comm.mainForm.goMain();
	}

	public void setNetState(boolean netOk) {
		mLayoutNotNetWork.setVisibility(netOk ? View.GONE : View.VISIBLE);
	}

	private void showData(ArrayList<FenBean> list) {
		showProgressBar(false);
		if (list == null || list.size() == 0) {
			hideRightButton(true);// 如果没有数据 不显示有些按钮
			hideLeftButton(true);
		} else {
			ActivityUtil.printLog("定位后调用");
			// selectJuli filters mFenBeans rather than list; every caller sets mFenBeans to list
			// first.
			selectJuli(selectJuli);
			hideRightButton(false);// 如果有数据 显示有些按钮
			hideLeftButton(false);
			mLayoutNotData.setVisibility(View.GONE);
		}
	}

	private void reGetDataDialog() {
		// The empty view is shown behind the dialog only when nothing has been loaded.
		if (mFenBeans == null || mFenBeans.size() == 0) {
			mLayoutNotData.setVisibility(View.VISIBLE);
		}
		// Only the first failure builds and shows this dialog, because mAlertDialog stays set
		// afterwards; later errors only hide the progress bar.
		if (mAlertDialog == null) {
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
			mBuilder.setTitle("消息");
			mBuilder.setMessage("获取周边信息失败，是否重新获取");
			mBuilder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							comm.showToast("正在加载中,请稍候");
							showProgressBar(true);
							BaseUtil.startLocation(mLocationCityListener);
						}
					});
			mBuilder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							goMain();
						}
					});
			mAlertDialog = mBuilder.create();
			mAlertDialog.show();
		}
	}

	/**
	 * 重新获取数据
	 */
	public void refresh() {
		showProgressBar(true);
		BaseUtil.startLocation(mLocationCityListener);
	}

	private void showNotData() {
		mLayoutNotData.setVisibility(View.VISIBLE);
		hideRightButton(true);
		hideLeftButton(true);
	}

	/**
	 * 加载缓存数据
	 */
	private void showCache() {
		// Cached nearby list from App.app.mGetData, used when offline or after a successful load.
		mFenBeans = App.app.mGetData.getZhouBianCache();
		if (mFenBeans == null || mFenBeans.size() == 0) {
			showNotData();
		} else {
			showData(mFenBeans);
		}
	}

	/**
	 * 多选项对话框
	 */
	private void showLeftDialog() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle("距离筛选");
		mBuilder.setItems(strs, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which indexes strs, so cases 0 to 4 match the labels, and the button text
				// changes before the list is filtered.
				setLeftText(strs[which]);
				switch (which) {
				case 0:
					selectJuli = 500;
					selectJuli(selectJuli);
					break;
				case 1:
					selectJuli = 1000;
					selectJuli(selectJuli);
					break;
				case 2:
					selectJuli = 2000;
					selectJuli(selectJuli);
					break;
				case 3:
					selectJuli = 3000;
					selectJuli(selectJuli);
					break;
				case 4:
					selectJuli = 5000;
					selectJuli(selectJuli);
					break;
				default:
					break;
				}
			}
		});
		mBuilder.setNegativeButton("取消", null);
		mBuilder.create().show();
	}

	public void selectJuli(int juli) {
		mFenBeansTemp.clear();
		// The limit is inclusive: with juli 500, a shop at 500 is kept and one at 501 is dropped;
		// mFenBeans must not be null here.
		for (int i = 0; i < mFenBeans.size(); i++) {
			FenBean bean = mFenBeans.get(i);
			if (bean.getJuli() <= juli) {
				mFenBeansTemp.add(bean);
			}
		}
		// Each filter builds a new adapter over mFenBeansTemp instead of updating the old one.
		mZhouBianAdapter = new ZhouBianAdapter(comm, this, mFenBeansTemp,
				mListView);
		mListView.setAdapter(mZhouBianAdapter);
	}
}
