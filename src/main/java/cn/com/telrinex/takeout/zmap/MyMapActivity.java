/*
 * Shows branches on a Baidu map in one of two modes. If the intent carries a "fenbean" extra, it
 * centres on that single branch at zoom 18 and shows its info panel; a zero coordinate shows a
 * toast and finishes instead. Otherwise it draws App's nearby list around the user's location,
 * twenty markers a page, and the left and right buttons change pageCode and call showOverlays
 * again. Tapping a marker copies it onto a highlight overlay and fills the bottom panel, whose own
 * tap opens that branch or, in single mode, closes the activity. The pause, resume and destroy
 * callbacks stop and restart the location overlay and the shared map manager.
 */
package cn.com.telrinex.takeout.zmap;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zbean.FenBean;
import cn.com.telrinex.takeout.zbeans.LocalBean;
import cn.com.telrinex.takeout.zutil.BaseUtil;
import cn.com.telrinex.takeout.zutil.JumpActivityUtil;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;

import java.util.ArrayList;

public class MyMapActivity extends MapActivity {

	private MyLocationOverlay mMyLocationOverlay = null;
	/**
	 * Holds the current page's markers or the single branch; in list mode item i matches
	 * mMapTempArrayList index i.
	 */
	private CustomItemizedOverlay overlay = null;
	/**
	 * Only created in list mode, so its null state is what tells onClick the activity is in single
	 * mode.
	 */
	private CustomItemizedOverlay highlightOverlay = null;
	private MapView mMapView = null;
	private MapController mMapController = null;
	private BMapManager mBMapMan = null;
	private Drawable marker = null;
	private Drawable highlightMarker = null;

	/**
	 * Point in microdegrees (degrees times 1E6) that addOverlays recentres on after every redraw.
	 */
	private GeoPoint cenPoint;

	private ArrayList<FenBean> mAllArrayList;// 所有的分店
	private ArrayList<FenBean> mMapTempArrayList;// 初始化显示的分店列表

	/**
	 * Set when a marker is tapped in list mode and passed to goBusiness on a panel tap.
	 */
	private FenBean thisBust;// 显示的分店数据

	private boolean isShowSingle = false;// 是否是点击后进来的

	// 页面显示控制
	// 如有： 36家分店 则现在显示为 “第1-20家”
	private TextView mTextViewCount;
	private Button mButtonLeft;
	private Button mButtonRight;
	/**
	 * One-based page number; page n covers items (n-1)*20+1 to n*20.
	 */
	private int pageCode;// 分页

	// 单个点的显示
	private TextView mTextViewAddress;
	private TextView mTextViewName;
	private TextView mTextViewJuli;
	private View mLinearLayout;
	private Button mButtonBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.takeout_map_main);
		// The map manager lives on App and is created on first use, so it exists before
		// initMapActivity receives it.
		if (App.app.mBMapMan == null) {
			App.app.initMap();
		}
		mBMapMan = App.app.mBMapMan;
		super.initMapActivity(mBMapMan);
		initWidget();
		// A drawable needs bounds before the overlay can draw it; this marker serves both modes.
		marker = getResources().getDrawable(R.drawable.icon_two);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		mMapView = (MapView) findViewById(R.id.baidu);
		mMapView.setBuiltInZoomControls(true);
		mMapController = mMapView.getController();
		mMyLocationOverlay = new MyLocationOverlay(this, mMapView);
		mMyLocationOverlay.enableMyLocation();
		mMyLocationOverlay.enableCompass();
		mMapView.getOverlays().add(mMyLocationOverlay);
		// Any failure reading the extra is ignored and the activity falls through to list mode.
		try {
			FenBean mFenBean = (FenBean) getIntent().getSerializableExtra(
					"fenbean");
			if (mFenBean != null) {
				// A latitude or longitude of exactly 0 counts as having no coordinates.
				if (mFenBean.getBlats() == 0 || mFenBean.getBlngs() == 0) {
					App.app.comm.showToast("没有该分店的坐标");
					finish();
				} else {
					initFenDian(mFenBean);
				}
				// Returning in both cases keeps list mode from being set up after single mode or
				// after finish.
				return;
			}
		} catch (Exception e) {
		}

		initZhouBian();
	}

	private void initZhouBian() {
		isShowSingle = false;
		overlay = new CustomItemizedOverlay(marker, mItemListener);
		highlightMarker = getResources().getDrawable(R.drawable.icon_two_);
		highlightMarker.setBounds(0, 0, highlightMarker.getIntrinsicWidth(),
				highlightMarker.getIntrinsicHeight());
		LocalBean mLocalBean = App.app.mLocalBean;
		// Degrees become integer microdegrees, e.g. 31.2304 becomes 31230400.
		cenPoint = new GeoPoint((int) (mLocalBean.getLats() * 1E6),
				(int) (mLocalBean.getLons() * 1E6));
		// This is the list object held by App, not a copy, so paging reads whatever App holds at
		// the time.
		mAllArrayList = App.app.mZhouBianList;
		mMapTempArrayList = new ArrayList<FenBean>();
		// 初始化 并设置地图中心点
		setLocationCenter(cenPoint);
		mMapController.setZoom(16);
		// 点击项标号添加新对象
		highlightOverlay = new CustomItemizedOverlay(highlightMarker);
		// pageCode must be 1 before showOverlays computes the first range.
		pageCode = 1;
		showOverlays();
		mLinearLayout.setOnClickListener(mClickListener);
	}

	private void initFenDian(FenBean mFenBean) {
		isShowSingle = true;
		overlay = new CustomItemizedOverlay(marker, mItemListener);
		// Single mode has nothing to page, so the page buttons are hidden.
		findViewById(R.id.takeout_map_main_buttonLayout).setVisibility(
				View.GONE);
		mTextViewJuli.setVisibility(View.GONE);
		cenPoint = new GeoPoint((int) (mFenBean.getBlats() * 1E6),
				(int) (mFenBean.getBlngs() * 1E6));
		setLocationCenter(cenPoint);
		mMapController.setZoom(18);
		ArrayList<FenBean> list = new ArrayList<FenBean>();
		list.add(mFenBean);
		// A one-item list reuses addOverlays, which recentres on the cenPoint set just above.
		addOverlays(list);
		showMessageLayout(mFenBean);
		mLinearLayout.setOnClickListener(mClickListener);
	}

	private void showOverlays() {
		// Clears the previous page's highlight and panel so they don't survive a page change.
		hideMessageLayout();
		// 第一次进来时 分页 第一页 点击左右时分页
		mMapTempArrayList.clear();
		int start;
		int end;
		int sumCount = mAllArrayList.size();
		boolean isEnd = false;
		// A list of 20 or fewer fits on one page; an empty list gives start 1 and end 0, so no
		// items are drawn.
		if (pageCode == 1 && sumCount <= 20) {
			start = 1;
			end = sumCount;
			isEnd = true;
		} else {
			// Page 2 starts at item 21, page 3 at item 41.
			start = (pageCode - 1) * 20 + 1;
			// End is the 1-based number of the page's last item: 20 a page. With 36 branches on
			// page 2, 21 + 19 >= 36, so end is 36 and this is the last page.
			if (start + 19 >= sumCount) {
				end = sumCount;
				isEnd = true;
			} else {
				end = start + 19;
			}
		}
		// start and end are one-based and inclusive, so start 21 and end 36 copy indexes 20 to 35.
		for (int i = start - 1; i < end; i++) {
			FenBean mFenBean = mAllArrayList.get(i);
			mMapTempArrayList.add(mFenBean);
		}
		mTextViewCount.setText("第" + start + "-" + end + "家");
		// Items are added in list order, which lets onClick map a marker position back to its
		// FenBean.
		addOverlays(mMapTempArrayList);
		// Left is enabled only after page 1 and right only before the last page, which keeps
		// pageCode in range.
		mButtonLeft.setEnabled(pageCode > 1);
		mButtonRight.setEnabled(!isEnd);
	}

	ItemListener mItemListener = new ItemListener() {
		@Override
		public void onClick(int position) {
			if (highlightOverlay != null) {
				// Clears the previous highlight first, so only one marker is highlighted at a
				// time.
				hideMessageLayout();
				// 在高亮图层上标出点击的点
				highlightOverlay.addOverlay(overlay.getItem(position));
				// hideMessageLayout removed the highlight overlay from the map, so it is added
				// again on each tap.
				mMapView.getOverlays().add(highlightOverlay);
				mMapView.invalidate();

				setLocationCenter(overlay.getItem(position).getPoint());

				FenBean mBean = mMapTempArrayList.get(position);
				thisBust = mBean;
				showMessageLayout(mBean);
			} else {
				// Single mode: recentre on the branch and show its panel again after a touch hid
				// it.
				setLocationCenter(cenPoint);
				mLinearLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onTouch() {
			// Any touch on the map hides the panel and the highlight.
			hideMessageLayout();
		}

		@Override
		public void onLongClick(int height, int weight) {
		}
	};

	private void setLocationCenter(GeoPoint mPoint) {
		mMapController.animateTo(mPoint);
		mMapController.setCenter(mPoint);
	}

	private void clearAllOverlays() {
		// 更新上一次的图层
		overlay.clear();
	}

	private void addOverlays(ArrayList<FenBean> list) {
		// Old markers are cleared first so pages don't pile up on the same overlay.
		clearAllOverlays();

		for (int i = 0; i < list.size(); i++) {
			FenBean mcBean = list.get(i);
			GeoPoint point = new GeoPoint((int) (mcBean.getBlats() * 1E6),
					(int) (mcBean.getBlngs() * 1E6));
			OverlayItem overlayItem = new OverlayItem(point, "", "");
			overlay.addOverlay(overlayItem);
		}

		// 更新上一次的图层
		mMapView.getOverlays().add(overlay);
		// After each redraw the view returns to cenPoint, so paging moves the map back to the
		// user's location.
		setLocationCenter(cenPoint);
		mMapView.invalidate();
	}

	private void goBusiness(FenBean mBean) {
		JumpActivityUtil.jumpFDinfo(mBean, this);
	}

	private void initWidget() {
		mButtonBack = (Button) findViewById(R.id.basetitlebtnLeft);
		mButtonBack.setVisibility(View.VISIBLE);
		mLinearLayout = findViewById(R.id.takeout_map_main_centerlayout);
		mTextViewAddress = (TextView) findViewById(R.id.takeout_map_main_text_address);

		mTextViewJuli = (TextView) findViewById(R.id.takeout_map_main_text_juli);
		mTextViewName = (TextView) findViewById(R.id.takeout_map_main_text_name);
		mButtonBack.setOnClickListener(mClickListener);

		mButtonLeft = (Button) findViewById(R.id.takeout_map_main_leftbtn);
		mButtonRight = (Button) findViewById(R.id.takeout_map_main_rightbtn);
		mButtonLeft.setOnClickListener(mClickListener);
		mButtonRight.setOnClickListener(mClickListener);
		mTextViewCount = (TextView) findViewById(R.id.takeout_map_main_centertext);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener handles all four clickable views by comparing view ids.
			int viewId = v.getId();
			if (viewId == R.id.basetitlebtnLeft) {
				finish();

			} else if (viewId == R.id.takeout_map_main_centerlayout) {
				// In single mode the panel tap closes the map; in list mode it opens the last
				// tapped branch.
				if (isShowSingle) {
					finish();
				} else {
					goBusiness(thisBust);
				}

			} else if (viewId == R.id.takeout_map_main_leftbtn) {
				pageCode = pageCode - 1;
				showOverlays();

			} else if (viewId == R.id.takeout_map_main_rightbtn) {
				pageCode = pageCode + 1;
				showOverlays();

			}
		}
	};

	/**
	 * 显示底部的文本
	 * 
	 * @param mBust
	 */
	private void showMessageLayout(FenBean mBust) {
		String name = mBust.getBusname();
		// Collapses a doubled "店店" into a single "店" before display.
		name = name.replace("店店", "店");
		mTextViewName.setText(name);
		// A distance of zero or less shows dashes instead of a formatted value.
		if (mBust.getJuli() > 0) {
			mTextViewJuli.setText("距离: " + BaseUtil.getJuli(mBust.getJuli()));
		} else {
			mTextViewJuli.setText("距离: ----");
		}
		mTextViewAddress.setText("地址:" + mBust.getBaddress());
		mLinearLayout.setVisibility(View.VISIBLE);
	}

	private void hideMessageLayout() {
		if (highlightOverlay != null) {
			// Errors while clearing or removing the highlight are ignored, and the map is still
			// redrawn.
			try{
				highlightOverlay.clear();
				mMapView.getOverlays().remove(highlightOverlay);
			}catch (Exception e) {
			}
			
			mMapView.invalidate();
		}
		mLinearLayout.setVisibility(View.GONE);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onPause() {
		// Location, compass and the map manager are stopped while paused and restarted in
		// onResume.
		if (mBMapMan != null) {
			mMyLocationOverlay.disableMyLocation();
			mMyLocationOverlay.disableCompass();
			mBMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mBMapMan != null) {
			mMyLocationOverlay.enableMyLocation();
			mMyLocationOverlay.enableCompass();
			mBMapMan.start();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops location and the manager again, in case the activity is destroyed without a
		// matching pause.
		if (mBMapMan != null) {
			mMyLocationOverlay.disableMyLocation();
			mMyLocationOverlay.disableCompass();
			mBMapMan.stop();
		}
		super.onDestroy();
	}

}
