/*
 * Acts on remote configuration values fetched through MobclickAgent. These values switch the
 * message push service on or off, show an advertisement banner, and show a pushed message dialog
 * at a configured interval. Local settings read and written through ActivityUtil decide whether
 * the user has turned notices off and when the dialog was last shown.
 */
package cn.com.telrinex.takeout.zutil;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.notice.banner.BannerBean;
import cn.com.telrinex.takeout.notice.banner.BannerManager;
import cn.com.telrinex.takeout.notice.service.MessagePushService;
import cn.com.telrinex.takeout.zutil.getdata.GetDataUtil;

import com.umeng.analytics.MobclickAgent;

import java.util.Date;

public class NoticeUtil {

	/**
	 * The launch time is stored before any check, so it is updated even when notices are off. A
	 * switch value of 0 stops the service and 1 starts it; any other value, including a missing
	 * one, leaves the service as it is.
	 */
	public static void startMsgPushService(Context mContext) {
		App.app.comm.setConfigParams("MessagePushServiceCache", "LastLaunchTime",
				String.valueOf(System.currentTimeMillis()));
		boolean isOFF = ActivityUtil.readSetting(mContext, "notiy_open")
				.equals("off");
		if (!isOFF) {
			String serviceSwitch = MobclickAgent.getConfigParams(mContext,
					"MessagePushServiceSwitch");
			if ("0".equals(serviceSwitch)) {
				Intent intent = new Intent(mContext, MessagePushService.class);
				mContext.stopService(intent);
				ActivityUtil.printLog("关闭推送服务");
			} else if ("1".equals(serviceSwitch)) {
				Intent intent = new Intent(mContext, MessagePushService.class);
				mContext.startService(intent);
				ActivityUtil.printLog("开启推送服务");
			}
		}
	}

	/**
	 * Both adContent and adUrl must be non-empty and not 0 before the view is made visible and the
	 * banner is added.
	 */
	public static void checkAd(Context mContext, View mView) {
		String adContent = MobclickAgent.getConfigParams(mContext, "adContent");
		String adUrl = MobclickAgent.getConfigParams(mContext, "adUrl");
		if (adContent == null || adUrl == null || adContent.length() == 0
				|| adUrl.length() == 0 || "0".equals(adContent)
				|| "0".equals(adUrl)) {
			return;
		}
		BannerBean ad = new BannerBean();
		ad.setType("ad");
		ad.setContent(adContent);
		ad.setUrl(adUrl);
		mView.setVisibility(View.VISIBLE);
		BannerManager.getInstance(mView, mContext, App.app.comm).addBanner(ad);
	}

	public static void showDialogPush(Context mContext) {
		String text = MobclickAgent.getConfigParams(mContext,
				"dialog_text");
		String time = MobclickAgent.getConfigParams(mContext,
				"dialog_time");
		// time=0 表示禁止
		// time=-1 只显示一次
		// time=2 大于0,每2天显示
		if (text == null || time == null || text.length() == 0
				|| time.length() == 0 || time.equals("0") || text.equals("0")) {
			return;
		}
		boolean isShow = true;
		// For "-1" the dialog is shown only while no time is stored under push_dialog_time.
		if (time.equals("-1")) {
			isShow = ActivityUtil.readSetting(mContext, "push_dialog_time").equals("null");
			ActivityUtil.saveSetting(mContext, "push_dialog_time", new Date()
					.getTime()+"");
		} else {
			String saveTime = ActivityUtil.readSetting(mContext,
					"push_dialog_time");
			if (saveTime != null && !saveTime.equals("null")) {
				int t = 0;
				try {
					t = Integer.parseInt(time);
				} catch (Exception e) {
					return;
				}
				// The cast to long comes before the multiplication: 2 days gives 172,800,000 ms,
				// while 25 days gives 2,160,000,000, which would overflow an int.
				long cacheTime = (long) t * 24 * 3600000;
				isShow = GetDataUtil.checkCacheDate(saveTime, cacheTime);
			} else {
				isShow = true;
			}
		}
		// Storing the current time whenever the dialog shows makes the next interval start from
		// now.
		if (isShow) {
			ActivityUtil.saveSetting(mContext, "push_dialog_time", new Date().getTime() + "");
			ActivityUtil.showMessageDialog(mContext, text, "消息");
		}
	}
}
