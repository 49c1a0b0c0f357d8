/*
 * Reads the saved on/off choice for five sharing targets into a map keyed by the target name
 * strings below. The same strings serve as setting names for ActivityUtil and as map keys in
 * ShareMainActivity.
 */
package cn.com.telrinex.takeout.share;

import android.content.Context;

import cn.com.telrinex.takeout.zutil.ActivityUtil;

import java.util.HashMap;

public class MyTakeoutUtil {
	public static final String Str_GuangChang = "8684广场";

	public static final String Str_Sina = "新浪微博";
	public static final String Str_TengXun = "腾讯微博";
	public static final String Str_RenRen = "人人网";
	public static final String Str_Qzone = "QQ空间";

	/**
	 * Fills the caller's map in place and returns that same map. Only a stored value of exactly
	 * "true" gives true, so "false", "null" or any other text loads as off.
	 */
	public static HashMap<String, Boolean> getSyncSetting(Context context,
			HashMap<String, Boolean> map) {
		map.put(MyTakeoutUtil.Str_GuangChang, ActivityUtil.readSetting(context,
				MyTakeoutUtil.Str_GuangChang).equals("true") ? true : false);


		map.put(MyTakeoutUtil.Str_Sina, ActivityUtil.readSetting(context,
				MyTakeoutUtil.Str_Sina).equals("true") ? true : false);
		map.put(MyTakeoutUtil.Str_TengXun, ActivityUtil.readSetting(context,
				MyTakeoutUtil.Str_TengXun).equals("true") ? true : false);
		map.put(MyTakeoutUtil.Str_RenRen, ActivityUtil.readSetting(context,
				MyTakeoutUtil.Str_RenRen).equals("true") ? true : false);
		map.put(MyTakeoutUtil.Str_Qzone, ActivityUtil.readSetting(context,
				MyTakeoutUtil.Str_Qzone).equals("true") ? true : false);
		return map;
	}
}
