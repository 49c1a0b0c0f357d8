/*
 * Runs two polling threads that read online parameters through MobclickAgent and post
 * notifications. The launch thread wakes every two hours and reminds the user to open the app
 * after a configured number of days; the ad thread wakes every ten minutes and posts an ad when
 * its message or URL changes. Both loop while their flag is set, and onDestroy clears the flags.
 * Previously seen values are kept in the "MessagePushServiceCache" preferences.
 */
package cn.com.telrinex.takeout.notice.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;

import cn.com.telrinex.takeout.main.R;

import com.umeng.analytics.MobclickAgent;

/**
 * 消息推送服务
 */
public class MessagePushService extends Service {

	/**
	 * Read by the threads and cleared in onDestroy, so each thread exits only after its current
	 * sleep ends.
	 */
	private boolean flagLM;
	private boolean flagAM;

	/**
	 * Two hours, 7,200,000 ms.
	 */
	private static final long LMThreadSleepTime = 1000 * 60 * 60 * 2;
	/**
	 * Ten minutes, 600,000 ms.
	 */
	private static final long AMThreadSleepTime = 1000 * 60 * 10;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service only runs when started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		flagLM = true;
		flagAM = true;

		new LaunchMessageThread().start();
		new AdMessageThread().start();
	}

	@Override
	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		flagLM = false;
		flagAM = false;
	}

	public String getConfigParams(String ID, String defValue) {
		SharedPreferences preferences = this.getSharedPreferences(
				"MessagePushServiceCache", Context.MODE_PRIVATE);
		return preferences.getString(ID, defValue);
	}

	public void setConfigParams(String Id, String defValue) {
		SharedPreferences preferences = this.getSharedPreferences(
				"MessagePushServiceCache", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(Id, defValue);
		// commit writes the value before returning, so the next read on the thread sees it.
		editor.commit();
	}

	private void showNotify(int Nid, String tickerText, String title,
			String content, Intent intent) {
		Notification notification = new Notification(
				R.drawable.comm_notification_icon, tickerText,
				System.currentTimeMillis());
		// The notification is removed when tapped, and reusing an Nid replaces the earlier
		// notification with that id.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		PendingIntent pi = PendingIntent.getActivity(MessagePushService.this,
				0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(MessagePushService.this, title,
				content, pi);
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.notify(Nid, notification);
	}

	private class LaunchMessageThread extends Thread {
		public void run() {
			while (flagLM) {
				try {
					MobclickAgent.updateOnlineConfig(MessagePushService.this);
					String cycleTimeStr = MobclickAgent.getConfigParams(
							MessagePushService.this, "PushCycleTime");
					// A missing or non-numeric PushCycleTime leaves -1, which skips the
					// notification; 0 notifies on every pass.
					int cycleTime = -1;
					try {
						cycleTime = Integer.parseInt(cycleTimeStr);
					} catch (Exception e) {
					}
					if (cycleTime >= 0) {
						long nowTime = System.currentTimeMillis();
						// With no saved LastLaunchTime the default is 0, so the elapsed time is
						// the whole current time and the check passes.
						long preTime = Long
								.parseLong(getConfigParams("LastLaunchTime",
										"0"));
						// The 1000L keeps the product in long arithmetic; for example, cycleTime 3
						// gives 259,200,000 ms.
						if (nowTime - preTime >= 1000L * 60 * 60 * 24
								* cycleTime) {
							String PushMessage = MobclickAgent.getConfigParams(
									MessagePushService.this, "PushMessage");

							// Tapping the reminder opens the app's own launch activity.
							Intent intent = MessagePushService.this
									.getPackageManager()
									.getLaunchIntentForPackage(
											"cn.com.telrinex.takeout.main");
							showNotify(1009, PushMessage, "美食速递",
									PushMessage, intent);
						}
					}
					// 线程休眠
					Thread.sleep(MessagePushService.LMThreadSleepTime);
				} catch (Exception ex) {
					// an error skips the sleep above, so sleep here: the loop must not spin
					try {
						Thread.sleep(MessagePushService.LMThreadSleepTime);
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}

	private class AdMessageThread extends Thread {
		public void run() {
			while (flagAM) {
				try {
					MobclickAgent.updateOnlineConfig(MessagePushService.this);
					String adPushMessage = MobclickAgent.getConfigParams(
							MessagePushService.this, "AdPushMessage");
					String adPushUrl = MobclickAgent.getConfigParams(
							MessagePushService.this, "AdPushUrl");
					String lastPushMessage = getConfigParams(
							"LastPushMessage", "");
					String lastPushUrl = getConfigParams("LastPushUrl", "");
					// A notification is sent only when the message or URL differs from the last
					// saved pair; for example, saved (A, u) and new (B, u) notifies and saves B.
					if (!lastPushMessage.equals(adPushMessage)
							|| !lastPushUrl.equals(adPushUrl)) {
						// A value of "0" in either parameter suppresses the ad, and nothing is
						// saved, so the same pair is checked again on the next pass.
						if (!"0".equals(adPushMessage)
								&& !"0".equals(adPushUrl)) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(adPushUrl));
							showNotify(1008, adPushMessage, "美食速递",
									adPushMessage, intent);
							setConfigParams("LastPushMessage", adPushMessage);
							setConfigParams("LastPushUrl", adPushUrl);
						}
					}
					// 线程休眠
					Thread.sleep(MessagePushService.AMThreadSleepTime);
				} catch (Exception ex) {
					// As in the launch thread, the error path sleeps too, so a failing pass still
					// waits ten minutes.
					try {
						Thread.sleep(MessagePushService.AMThreadSleepTime);
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}
}
