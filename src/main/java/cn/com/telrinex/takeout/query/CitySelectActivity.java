/*
 * Lets the user pick a city from one list built from the app's shared city data: a location row, a
 * header row, the cities returned by CityDataUtil.getHotCity, a second header row, then every
 * city. The location row is filled from the cached local city, or by a location request whose
 * listener calls getLocalCity again. Tapping a row or a search result goes through exeCitySelect,
 * which saves the city, sets RESULT_OK and returns to the main screen. Back or home with no stored
 * city name asks whether to quit the process.
 */
package cn.com.telrinex.takeout.query;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.telrinex.takeout.comm.BaseActivity;
import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zadapter.CitySelectAdapter;
import cn.com.telrinex.takeout.zbean.ShengBean;
import cn.com.telrinex.takeout.zbeans.LocalBean;
import cn.com.telrinex.takeout.zgps.LocationCityListener;
import cn.com.telrinex.takeout.zutil.ActivityUtil;
import cn.com.telrinex.takeout.zutil.BaseUtil;
import cn.com.telrinex.takeout.zutil.UmengEventUtil;
import cn.com.telrinex.takeout.zutil.getdata.CityDataUtil;

import java.util.ArrayList;

public class CitySelectActivity extends BaseActivity {
	private ListView mCityListView;

	/**
	 * Row layout: index 0 is the location row and index 1 a header. Hot cities fill indexes 2 to
	 * hot+1, the second header sits at hot+2, and all cities follow. With 3 hot cities the header
	 * is at index 5 and all cities start at 6.
	 */
	private ArrayList<ShengBean> mShowListViewList;
	private ArrayList<ShengBean> mAllCityList;
	private ArrayList<ShengBean> mHotArrayList;

	private CitySelectAdapter mAdapter;

	private TextView mFlagTextView;

	private ShengBean mCityBean;
	/**
	 * The same object sits at index 0 of mShowListViewList, so setLocationCityTextView edits that
	 * row in place.
	 */
	private ShengBean mCityListViewBean;

	private EditText mEditText;
	private Button mButtonDel;
	private Button mButtonFind;

	private ShengBean mSelectCity;

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.takeout_cityselect_layout_find) {
				showFindDialog();
			} else {
				mEditText.setText("");
			}
		}
	};

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// With 3 hot cities, a first visible row of 5 or more shows the all-cities label. Rows
			// 0 and 1 show the location label, and rows 2 to 4 show the hot label.
			if (firstVisibleItem > mHotArrayList.size() + 1) {
				mFlagTextView.setText("所有城市");
			} else if (firstVisibleItem < 2) {
				mFlagTextView.setText("GPS定位");
			} else {
				mFlagTextView.setText("热门城市");
			}
		}
	};

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Header rows are selectable positions too; exeCitySelect ignores them because their
			// id is 0.
			ArrayList<ShengBean> beanArray = mAdapter.getArrayList();
			mSelectCity = beanArray.get(position);
			exeCitySelect(mSelectCity);
		}
	};

	@Override
	public void setLayoutID() {
		layoutId = R.layout.takeout_cityselect_layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.printLog("CitySelectActivity");
		// The shared list is used directly. The return after finish keeps the rest of setup from
		// running on empty data.
		mAllCityList = App.app.mShengBeans;
		if (mAllCityList == null || mAllCityList.size() == 0) {
			comm.showToast("城市数据加载失败");
			App.app.runNoCityDataListener();
			finish();
			return;
		}
		mHotArrayList = CityDataUtil.getHotCity(mAllCityList);
		try {
			mCityListView = (ListView) findViewById(R.id.select_city_listView);
			if (mShowListViewList == null) {
				mShowListViewList = new ArrayList<ShengBean>();
			} else {
				mShowListViewList.clear();
			}
			// Id 0 and pinyin "-" make this row unselectable until a real city is matched.
			mCityListViewBean = new ShengBean(0, "正在定位", "-");
			mShowListViewList.add(mCityListViewBean);
			mShowListViewList.add(new ShengBean(0, "热门城市", "-"));
			for (int i = 0; i < mHotArrayList.size(); i++) {
				mShowListViewList.add(mHotArrayList.get(i));
			}
			mShowListViewList.add(new ShengBean(0, "所有城市", "-"));
			for (int i = 0; i < mAllCityList.size(); i++) {
				mShowListViewList.add(mAllCityList.get(i));
			}
			mAdapter = new CitySelectAdapter(this, mShowListViewList,
					mHotArrayList.size());
			mCityListView.setAdapter(mAdapter);
			mCityListView.setOnItemClickListener(mItemClickListener);
			mFlagTextView = (TextView) findViewById(R.id.takeout_cityselect_layout_myCityText);
			mEditText = (EditText) findViewById(R.id.takeout_cityselect_layout_edittext);
			mButtonDel = (Button) findViewById(R.id.takeout_cityselect_layout_del);
			mButtonFind = (Button) findViewById(R.id.takeout_cityselect_layout_find);
			mButtonDel.setOnClickListener(mClickListener);
			mButtonFind.setOnClickListener(mClickListener);
			mCityListView.setOnScrollListener(onScrollListener);
			// Called last because setLocationCityTextView needs both mCityListViewBean and
			// mAdapter set.
			getLocalCity();
		} catch (Exception e) {
			ActivityUtil.printLog(e.getMessage() + "");
			finish();
		}
	}

	/**
	 * Matches are a prefix test on the city name or the pinyin, and only mAllCityList is searched.
	 * Empty text does nothing, with no toast.
	 */
	private void showFindDialog() {
		if (mAllCityList == null || mAllCityList.size() == 0) {
			comm.showToast("没有相关查询结果");
			return;
		}
		String res = mEditText.getText().toString();
		if (res.length() > 0) {
			final ArrayList<ShengBean> tempList = new ArrayList<ShengBean>();
			for (int i = 0; i < mAllCityList.size(); i++) {
				ShengBean mBean = mAllCityList.get(i);
				if (mBean.getCityname().startsWith(res)
						|| mBean.getCitypy().startsWith(res)) {
					tempList.add(mBean);
				}
			}
			if (tempList.size() == 0) {
				comm.showToast("没有相关查询结果");
				return;
			}
			final String[] items = new String[tempList.size()];
			for (int i = 0; i < tempList.size(); i++) {
				items[i] = tempList.get(i).getCityname();
			}
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
			mBuilder.setTitle("查询结果");
			mBuilder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final ShengBean bean = tempList.get(which);
					exeCitySelect(bean);
				}
			});
			mBuilder.setPositiveButton("关闭", null);
			mBuilder.create().show();
		}
	}

	private void exeCitySelect(ShengBean bean) {
		String str = bean.getCitypy();
		ActivityUtil.printLog("选择城市打印:" + bean.toString());
		// Rejects header rows and the unresolved location row, which all carry id 0 and pinyin
		// "-".
		if (str != null && str.length() > 1 && bean.getId() != 0) {
			initData(bean);
		}
	}

	private void gotoMain() {
		closeInput();
		App.app.mAreaActivity.notifyCitySelect();
		// Pauses the calling thread for 500 ms after notifying the area activity and before this
		// screen finishes.
		SystemClock.sleep(500);
		finish();
		comm.mainForm.goMain();
		ActivityUtil.printLog("关闭城市选择界面");
	}

	private void closeInput() {
		// getCurrentFocus can return null when no view has focus. The resulting exception is
		// swallowed, so hiding the keyboard never blocks the return to the main screen.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {

		}
	}

	private void initData(ShengBean bean) {
		// Order: save the trimmed name and id, set the result, log the analytics event, then
		// leave.
		ActivityUtil.saveCity(bean.getCityname().trim(), bean.getId(), this);
		setResult(RESULT_OK);
		ActivityUtil.printLog("城市选择打印");
		UmengEventUtil.umengCitySelect(this, bean.getCityname());
		gotoMain();
	}

	private void getLocalCity() {
		LocalBean mLocalBean = App.app.mLocalBean;
		// With no cached local city, a location request starts and mCityListener reports back.
		if (mLocalBean.getLocalCity() == null
				|| mLocalBean.getLocalCity().length() == 0) {
			setLocationCityTextView("正在定位中", null);
			BaseUtil.startLocation(mCityListener);
		} else {
			// The cached name is looked up among the displayed rows. If nothing matches, the row
			// shows the raw name but keeps id 0, so it cannot be chosen.
			mCityBean = CityDataUtil.getShengBean(mLocalBean.getLocalCity(),
					mShowListViewList);
			if (mCityBean == null) {
				mCityListViewBean.setCityname(mLocalBean.getLocalCity());
				setLocationCityTextView(mLocalBean.getLocalCity(), null);
			} else {
				setLocationCityTextView(mCityBean.getCityname(), mCityBean);
			}
		}
	}

	private void setLocationCityTextView(String message, ShengBean bean) {
		mCityListViewBean.setCityname(message);
		if (bean != null) {
			mCityListViewBean.setCitypy(bean.getCitypy());
			mCityListViewBean.setId(bean.getId());
		} else {
			mCityListViewBean.setCitypy("-");
			mCityListViewBean.setId(0);
		}
		// Only the in-progress message skips notifyDataSetChanged; every other message redraws the
		// list so row 0 shows the new text.
		if (!message.equals("正在定位中")) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A city name that is null, the literal string "null" or empty counts as no city chosen.
		// The key is consumed and the exit dialog shows instead.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {			
			if (App.app.cityNameHz == null || App.app.cityNameHz.equals("null")
					|| App.app.cityNameHz.length() == 0) {
				exitDialog();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exitDialog() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setMessage("尚未选择城市，是否退出程序？");
		mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming finishes the main form and then kills the whole process.
				comm.mainForm.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		mBuilder.setNegativeButton("取消", null);
		mBuilder.create().show();
	}

	private LocationCityListener mCityListener = new LocationCityListener() {
		@Override
		public void locaton() {
			// Reads App.app.mLocalBean again; if the local city is still empty, this starts
			// another location request.
			getLocalCity();
		}

		@Override
		public void error(int errorFlag) {
			// Error flags other than NEWWORK and TIMEOUT leave the location row unchanged.
			if (errorFlag == LocationCityListener.NEWWORK) {
				setLocationCityTextView("网络错误", null);
			} else if (errorFlag == LocationCityListener.TIMEOUT) {
				setLocationCityTextView("定位超时", null);
			}
		}
	};
}
