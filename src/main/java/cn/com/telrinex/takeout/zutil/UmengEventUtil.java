/*
 * Records analytics events through MobclickAgent, one method per app section. Each method sends a
 * fixed event id with the caller's eventFlag as the label.
 */
package cn.com.telrinex.takeout.zutil;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UmengEventUtil {
	public static void umengFindTakeout(Context context, String eventFlag) {
		MobclickAgent.onEvent(context, "找外卖", eventFlag);
	}
	public static void umengCollection(Context context, String eventFlag) {
		MobclickAgent.onEvent(context, "收藏", eventFlag);
	}
	public static void umengToolBox(Context context, String eventFlag) {
		MobclickAgent.onEvent(context, "小工具", eventFlag);
	}
	public static void umengHostoryDingDan(Context context, String eventFlag) {
		MobclickAgent.onEvent(context, "历史订单", eventFlag);
	}
	public static void umengMore(Context context, String eventFlag) {
		MobclickAgent.onEvent(context, "更多", eventFlag);
	}
	public static void umengHot(Context context, String eventFlag) {
		MobclickAgent.onEvent(context, "热门推荐", eventFlag);
	}
	public static void umengCitySelect(Context context, String eventFlag) {
		MobclickAgent.onEvent(context, "城市选择", eventFlag);
	}
	/**
	 * Sends the text as a custom error report through MobclickAgent.reportError rather than as an
	 * event.
	 */
	public static void sendCustomError(Context context, String error) {
		MobclickAgent.reportError(context, error);
	}
}
