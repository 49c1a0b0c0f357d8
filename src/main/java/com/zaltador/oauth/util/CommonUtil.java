/*
 * Static helpers for an Android UI: an email-format check by regular expression, short toasts,
 * showing or hiding the soft keyboard, and formatting a time as a relative age or as a date. The
 * two constants are an hour and a day in seconds and set the age buckets in handleAddTime.
 */
package com.zaltador.oauth.util;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 常用的工具方法
 */
public class CommonUtil {

	public static final long hourTimeSeconds = 60 * 60;
	public static final long dayTimeSeconds = 60 * 60 * 24;

	/**
	 * 检验邮件地址的格式是否正确
	 * 
	 * @param strEmail
	 *            要验证的邮件地址
	 * @return 如果为true表明邮件的格式正确，否则不正确
	 */
	public static boolean isEmailAddress(String strEmail) {
		String pattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	/**
	 * 提示信息
	 * 
	 * @param ctx
	 *            上下文对象
	 * @param msg
	 *            提示内容
	 */
	public static void showToast(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 处理时间的显示, 四天前按日期显示 四天内按相对当前时间的量显示 <li>三分钟内显示"刚刚"
	 * <li>一小时内显示"xx分钟前"
	 * <li>一天内显示"xx小时前"
	 * <li>否则显示"xx天前"
	 * 
	 * @param time
	 *            从1970年1月1日开始的毫秒数;此毫秒数是相对于0时区所算出来的毫秒数
	 * @return 时间的字符串显示
	 */
	public static String handleAddTime(String time) {
		long addtime = Long.parseLong(time);
		long temptime;
		int minute;
		int hour;
		int day;
		Date addDay = null;
		String s;
		Date date = new Date();
		long currentTime = date.getTime();

		// Age in seconds. Example: 5400 s gives minute 90, so the hour bucket, 5400 / 3600 = 1,
		// yields "1小时前". A time in the future gives a negative age and falls into "刚刚".
		temptime = (currentTime - addtime) / 1000;
		if (temptime < (4 * CommonUtil.dayTimeSeconds)) {// 计算4天内那些时间显示
			if ((minute = (int) (temptime / 60)) < 3)
				s = "刚刚";
			else if (minute < 60)
				s = minute + "分钟前";
			else if ((hour = (int) (temptime / hourTimeSeconds)) < 24)
				s = hour + "小时前";
			else {
				day = (int) (temptime / dayTimeSeconds);
				s = day + "天前";
			}
		} else {// 切换为日期显示
			addDay = new Date(addtime);
			// hh is the 12-hour clock with no AM/PM marker, and the year is left out.
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd hh:mm");
			s = sdf.format(addDay);
		}

		return s;
	}

	/**
	 * 弹出软键盘
	 */
	public static void popupInputWindow(Context ctx) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard, so it hides one that is already shown.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideInputWindow(Window window) {
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public static String getCurrentTime(String format) {
		String time = "";
		SimpleDateFormat timeStampFormat = new SimpleDateFormat(format);
		time = timeStampFormat.format(new Date());
		if (time == null) {
			time = "无法获取系统时间";
		}
		return time;
	}

}
