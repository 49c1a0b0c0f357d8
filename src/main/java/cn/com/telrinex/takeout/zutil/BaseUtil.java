/*
 * Static helpers for location, distance and number parsing. startLocation keeps one LocationCity
 * for the whole process, adding each listener to it before starting it again.
 */
package cn.com.telrinex.takeout.zutil;

import cn.com.telrinex.takeout.zgps.LocationCity;
import cn.com.telrinex.takeout.zgps.LocationCityListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseUtil {

	private static final double EARTH_RADIUS = 6378137;// 米
	/**
	 * An optional minus, digits and an optional fraction; ".5" yields 5.
	 */
	private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

	private static LocationCity mLocationCity;

	/**
	 * 定位，结果回调一次。在主线程调用。
	 */
	public static void startLocation(LocationCityListener mListener) {
		if (mLocationCity == null) {
			mLocationCity = new LocationCity();
		}
		mLocationCity.addLocationListener(mListener);
		mLocationCity.start();
	}

	/**
	 * 取出文本里的数字，如 "21.0元" 得 21.0；没有数字时为 0
	 */
	public static double reNumber(String text) {
		if (text == null) {
			return 0;
		}
		Matcher m = NUMBER.matcher(text);
		// Only the first number counts: "2份15元" gives 2.
		return m.find() ? Double.parseDouble(m.group()) : 0;
	}

	/**
	 * 距离（米）显示为 "350米" 或 "1.2公里"
	 */
	public static String getJuli(double juli) {
		if (juli < 1000) {
			return (int) juli + "米";
		}
		// Example: 1234 gives "1.2公里", while 999.9 stays in meters and is cut to "999米".
		return String.format("%.1f公里", juli / 1000);
	}

	/**
	 * 比较两个文本（城市拼音），null 排在前面
	 */
	public static int getStringSize(String s1, String s2) {
		if (s1 == null || s2 == null) {
			// null counts as 0 and text as 1: null against null gives 0, null against text gives
			// -1.
			return (s1 == null ? 0 : 1) - (s2 == null ? 0 : 1);
		}
		return s1.compareTo(s2);
	}

	/**
	 * 两个经纬度之间的距离，单位米
	 */
	public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// Haversine formula; s is the central angle in radians, so multiplying by EARTH_RADIUS
		// gives meters.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}
}
