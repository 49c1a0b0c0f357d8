/*
 * Finds the device's current city with the Baidu map SDK and reports the result to a queue of
 * one-shot LocationCityListener callbacks. Callers add listeners and then call start. With no
 * network, start fails them at once with NEWWORK. If a city longer than one character was found
 * under five minutes ago, it answers from that result; otherwise it requests location updates. A
 * fix is reverse geocoded, and the address result saves the city and coordinates to settings and
 * App.app.mLocalBean before calling runOK; a failure or a null fix calls runError. Both paths
 * clear the queue and stop location updates, and a delayed handler message reports a timeout after
 * 30 seconds if neither path has run.
 */
package cn.com.telrinex.takeout.zgps;

import android.location.Location;

import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.zutil.ActivityUtil;
import cn.com.telrinex.takeout.zutil.getdata.HttpPostGetUitl;
import cn.com.telrinex.takeout.zutil.time.SleepHandler;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeocoderAddressComponent;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;

import java.util.ArrayList;
import java.util.Date;

/**
 * 获取当前城市
 */
public class LocationCity {
	private String city;
	private double lons;
	private double lats;
	/**
	 * False only while a request is pending; the runnable given to mHandler calls runError only
	 * when this is still false.
	 */
	private boolean isLocalTrue = true;
	/**
	 * Time of the last successful reverse geocode; start reuses that result while it is younger
	 * than TIME_OUT.
	 */
	private Date mDate;
	public static final String SETTING_CITY = "gps_city";
	public static final String SETTING_LONS = "gps_lons";
	public static final String SETTING_LATS = "gps_lats";
	private LocationListener mLocationListener;
	private ArrayList<LocationCityListener> mCityListenerList = new ArrayList<LocationCityListener>();
	/**
	 * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
	 */
	private static final long TIME_OUT = 5 * 60 * 1000;
	private SleepHandler mHandler = new SleepHandler(new Runnable() {
		public void run() {
			if (!isLocalTrue) {
				runError();
			}
		}
	}, App.app);

	/**
	 * 获取当前位置
	 */
	private void location() {
		if (App.app.mBMapMan == null) {
			App.app.initMap();
		}
		final MKSearch mSearch = new MKSearch();
		mLocationListener = new LocationListener() {
			public void onLocationChanged(Location location) {
				if (location != null) {
					lons = location.getLongitude();
					lats = location.getLatitude();
					// GeoPoint takes integer microdegrees, so 39.915 degrees becomes 39915000; the
					// cast drops digits beyond the sixth decimal place.
					GeoPoint ptCenter = new GeoPoint((int) (lats * 1e6),
							(int) (lons * 1e6));
					mSearch.reverseGeocode(ptCenter);
				} else {
					runError();
				}
			}
		};
		// Only onGetAddrResult, the answer to reverseGeocode, is handled; the other search
		// callbacks are left empty.
		mSearch.init(App.app.mBMapMan, new MKSearchListener() {
			public void onGetWalkingRouteResult(MKWalkingRouteResult result,
					int iError) {
			}
			public void onGetTransitRouteResult(MKTransitRouteResult result,
					int iError) {
			}
			public void onGetSuggestionResult(MKSuggestionResult result,
					int iError) {
			}
			public void onGetRGCShareUrlResult(String result, int iError) {
			}
			public void onGetPoiResult(MKPoiResult result, int type, int iError) {
			}
			public void onGetPoiDetailSearchResult(int type, int iError) {
			}
			public void onGetDrivingRouteResult(
					MKDrivingRouteResult result, int iError) {
			}
			public void onGetBusDetailResult(MKBusLineResult result,
					int iError) {
			}
			public void onGetAddrResult(MKAddrInfo result, int iError) {
				if (iError == 0) {
					MKGeocoderAddressComponent address = result.addressComponents;
					// Missing address parts become empty strings, so myaddress always has three
					// comma-separated fields, e.g. province,city, when the district is absent.
					String cityName = "";
					String provinceName = "";
					String districtName = "";
					if (address.city != null) {
						cityName = address.city;
					}
					if (address.province != null) {
						provinceName = address.province;
					}
					if (address.district != null) {
						districtName = address.district;
					}
					city = cityName;
					String myaddress = provinceName + "," + cityName + ","
							+ districtName;
					ActivityUtil.saveSetting(App.app.getApplicationContext(),
							SETTING_CITY, city);
					ActivityUtil.saveSetting(App.app.getApplicationContext(),
							SETTING_LONS, lons + "");
					ActivityUtil.saveSetting(App.app.getApplicationContext(),
							SETTING_LATS, lats + "");
					App.app.mLocalBean.setLocal(myaddress, city, lats, lons);
					mDate = new Date();
					runOK();
				} else {
					city = "";
					App.app.mLocalBean.setLocal("", city, 0, 0);
					runError();
				}

			}
		});

	}

	/**
	 * start
	 */
	public synchronized void start() {
		// Without a network, every queued listener gets NEWWORK and the queue is emptied, so no
		// location request starts.
		if (!HttpPostGetUitl
				.checkNetWork(App.app.getApplicationContext())) {
			for (int i = 0; i < mCityListenerList.size(); i++) {
				mCityListenerList.get(i).error(LocationCityListener.NEWWORK);
			}
			mCityListenerList.clear();
			return;
		}
		// Builds the listener and search once, and again when the map manager is null, because
		// location() sets up App.app.mBMapMan first.
		if (mLocationListener == null || App.app.mBMapMan == null) {
			location();
		}
		// A new request is needed when nothing has succeeded yet, when the stored city has at most
		// one character, or when the last success is five minutes old or more; otherwise listeners
		// are answered at once.
		if (mDate == null
				|| App.app.mLocalBean.getLocalCity() == null
				|| App.app.mLocalBean.getLocalCity().length() <= 1
				|| new Date().getTime() - mDate.getTime() >= TIME_OUT) {
			App.app.mBMapMan.getLocationManager().requestLocationUpdates(
					mLocationListener);
			App.app.mBMapMan.start();
			isLocalTrue = false;
			// Schedules the 30 second timeout check, which calls runError only if isLocalTrue is
			// still false by then.
			mHandler.sendEmptyMessageDelayed(0, 30 * 1000);
		} else {
			runOK();
		}
	}

	/**
	 * Listeners are notified once and then discarded, so callers must add them again before the
	 * next start.
	 */
	private void runError() {
		for (int i = 0; i < mCityListenerList.size(); i++) {
			mCityListenerList.get(i).error(LocationCityListener.TIMEOUT);
		}
		mCityListenerList.clear();
		stop();
	}

	private void runOK() {
		for (int i = 0; i < mCityListenerList.size(); i++) {
			mCityListenerList.get(i).locaton();
		}
		mCityListenerList.clear();
		stop();
	}

	public void stop() {
		// Setting this first makes a timeout check that is still pending do nothing; any exception
		// from the map manager, such as when it is null, is ignored.
		isLocalTrue = true;
		try {
			App.app.mBMapMan.getLocationManager().removeUpdates(
					mLocationListener);
			App.app.mBMapMan.stop();
		} catch (Exception e) {

		}

	}

	public boolean isLocalTrue() {
		return isLocalTrue;
	}

	public void addLocationListener(LocationCityListener mCityListener) {
		mCityListenerList.add(mCityListener);
	}
}
