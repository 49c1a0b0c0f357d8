/*
 * Builds and posts status-bar notifications through one private showNotify, which both public
 * overloads call with ShowLong set to true. Tapping opens the given intent, or a new instance of
 * the main screen's class when none is given, wrapped in a PendingIntent with request code 0 and
 * FLAG_UPDATE_CURRENT. A RemoteViews supplies the whole layout; without one, title and content go
 * through setLatestEventInfo. Posting again with the same id updates the existing notification.
 */
package cn.com.telrinex.takeout.comm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.widget.RemoteViews;

import cn.com.telrinex.takeout.main.App;

public class NotifyUtil {

	/**
	 * 通知
	 */
	private static Notification showNotify(int notification_id, int icon, String statusbartext, String title, String content, RemoteViews View, Intent intent, boolean ShowLong, NotificationManager notificationManager) {

		// 生成通知对象
		Notification notification = new Notification(icon, statusbartext,System.currentTimeMillis());
		// Ongoing notifications stay until cancelled in code; only the other case auto-cancels on
		// tap. Both public overloads pass true, so callers cancel them, as NotifyDownUtil does.
		if (ShowLong) {
			// 设置长持续通知
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
		} else {
			// 设置短持续通知
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
		}

		// 下面是设置通知的细节
		PendingIntent pt = null;
		// Both branches use request code 0 with FLAG_UPDATE_CURRENT, so a later notification's
		// intent extras replace those of an earlier PendingIntent.
		if (intent==null) {
			pt = PendingIntent.getActivity(App.app.comm.mainForm, 0,
					new Intent(App.app.comm.mainForm, App.app.comm.mainForm.getClass()), PendingIntent.FLAG_UPDATE_CURRENT);
		}else{
			pt = PendingIntent.getActivity(App.app.comm.mainForm, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		if (View != null) {
			notification.contentView = View;
			notification.contentIntent = pt;
		} else {
			notification.setLatestEventInfo(App.app.comm.mainForm, title, content, pt);
		}
		notificationManager.notify(notification_id, notification);

		return notification;
	}

	/**
	 * @param notification_id notification_id 通知编号
	 * @param icon 图标
	 * @param statusbartext 显示文字
	 * @return
	 */
	public static Notification showNotify(int notification_id, int icon, String statusbartext,String title,String content,NotificationManager notificationManager) {
		return showNotify(notification_id, icon, statusbartext,title,content,null,null, true,notificationManager);
	}

	public static Notification showCustomsizeNotify(int notification_id, int icon, String statusbartext, RemoteViews View,NotificationManager notificationManager) {
		return showNotify(notification_id, icon, statusbartext, "", "",View, null, true, notificationManager);
	}
}
