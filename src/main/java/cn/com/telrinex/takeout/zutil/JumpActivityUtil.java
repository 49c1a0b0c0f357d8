/*
 * Starts three screens of the app: system settings, a review list and branch details. The extra
 * keys id, name, imgUrl and fenbean must match what the target activities read, so renaming a key
 * on one side breaks the other.
 */
package cn.com.telrinex.takeout.zutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.com.telrinex.takeout.more.SystemSettingActivity;
import cn.com.telrinex.takeout.pingjia.PingJiaShowActivity;
import cn.com.telrinex.takeout.query.FenDianActivity;
import cn.com.telrinex.takeout.zbean.FenBean;

public class JumpActivityUtil {

	public static void jumpSystemSetting(Context mContext) {
		Intent mIntent = new Intent(mContext, SystemSettingActivity.class);
		mContext.startActivity(mIntent);
	}

	public static void jumpPingJia(int id, String name, String imgUrl,
			Context mContext) {
		Intent mIntent = new Intent(mContext, PingJiaShowActivity.class);
		mIntent.putExtra("id", id);
		mIntent.putExtra("name", name);
		mIntent.putExtra("imgUrl", imgUrl);
		mContext.startActivity(mIntent);
	}

	/**
	 * FenBean goes through putExtra, so it has to be Serializable or Parcelable for this call to
	 * compile.
	 */
	public static void jumpFDinfo(FenBean bean, Activity mContext) {
		Intent mIntent = new Intent(mContext, FenDianActivity.class);
		mIntent.putExtra("fenbean", bean);
		mContext.startActivity(mIntent);
	}
}
