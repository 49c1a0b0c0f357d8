/*
 * Downloads a URL to a file on a background thread, optionally showing progress in a notification.
 * down writes into a fixed temp file under the app data folder. Only after a complete copy does it
 * delete the target and move the temp file over it. Progress is summed in downSize by the copy
 * callback and pushed every fourth chunk to a NotifyRunnable posted to the main handler. The
 * result always reaches the listener on the main thread through the private down(boolean).
 */
package cn.com.telrinex.takeout.comm;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.RemoteViews;

import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zlistener.DataGetOverListener;
import cn.com.telrinex.takeout.zutil.FileOperationUtil;
import cn.com.telrinex.takeout.zutil.getdata.HttpPostGetUitl;
import cn.com.telrinex.takeout.zutil.time.SleepHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;

public class NotifyDownUtil {

	private String url;
	private File saveFile;
	private boolean showNotify;
	private String downDescription;
	private DataGetOverListener dataGetOverListener;

	/**
	 * downSize and count are touched only from the copy callback on the worker thread.
	 */
	private long downSize;
	private int count;
	
	public NotifyDownUtil(String url, File saveFile, boolean showNotify, String downDescription, DataGetOverListener dataGetOverListener) {
		this.url = url;
		this.saveFile = saveFile;
		this.showNotify = showNotify;
		this.downDescription = downDescription;
		this.dataGetOverListener = dataGetOverListener;
		downSize = 0;
		count = 0;
	}

	public void down() {
		if (saveFile == null) {
			App.app.comm.showToast("无法保存文件");
		} else {
			// The old temp file is deleted first so the copy starts from nothing.
			final File tempFile = new File(App.app.comm.getAppDataPath()+"downtmp/temp");
			if (tempFile.exists()) {
				tempFile.delete();
			}
			// Makes sure downtmp exists before the worker writes into it.
			FileOperationUtil.createFolder(App.app.comm.getAppDataPath()+"downtmp");
			App.addBackRunThreads(new Runnable() {				
				@Override
				public void run() {
					HttpResponse response = HttpPostGetUitl.getInputStreamFromURL(url);
					final int fileSize = HttpPostGetUitl.getSizeFromResponse(response);
					InputStream inputstream = HttpPostGetUitl.getInputStreamFromResponse(response);
					// A negative size, a missing stream or any status other than 200 ends as an
					// error without touching either file.
					if (fileSize < 0 || inputstream == null || response.getStatusLine().getStatusCode() != 200) {
						down(false);
					} else {
						boolean downOK = false;
						String time = System.currentTimeMillis() + "";	//时间戳
						// Keeps four digits of the millisecond time, dropping the last three. For
						// example, "1234567890123" gives substring(6,10) = "7890", so the ID is 0
						// to 9999.
						final int notifyID = Integer.parseInt(time.substring(time.length() - 7, time.length()-3));
						if (showNotify) {
							final NotificationManager notificationManager = (NotificationManager) App.app.getSystemService(Context.NOTIFICATION_SERVICE);
							final NotifyRunnable notifyRunnable = new NotifyRunnable(notifyID, fileSize, downDescription, notificationManager);
							
							try {
								downOK = FileOperationUtil.copyFile(inputstream, tempFile, new FileOperationUtil.CopyDataListener() {
									@Override
									public void onDataCopy(int currentSize) {
										downSize += currentSize;
										// Only every fourth chunk updates the notification,
										// starting with the first (count 0), which limits posts to
										// the main thread.
										if (count % 4 == 0) {
											refreshUI(notifyRunnable, (int)downSize);
										}
										count ++;
									}
								});
								
								//下载结束后再刷新界面
								refreshUI(notifyRunnable, fileSize);
								
								// Cancels one second later, giving the last posted update time to
								// run first.
								new SleepHandler(new Runnable() {
									@Override
									public void run() {
										notificationManager.cancel(notifyID);
									}
								}, App.app).sendEmptyMessageDelayed(0, 1000);
							} catch (IOException e) {
								// On a copy error the notification is removed at once, and downOK
								// stays false.
								try {
									notificationManager.cancel(notifyID);
								} catch (Exception e2) {}
							}
						} else {
							try {
								downOK = FileOperationUtil.copyFile(inputstream, tempFile);
							} catch (IOException e) {}
						}
						if (downOK) {
							// The target is deleted only after a successful copy, and moveFile's
							// result becomes the final outcome.
							saveFile.delete();
							downOK = FileOperationUtil.moveFile(tempFile, saveFile);
						}
						
				        down(downOK);
					}
				}
			});
		}
	}
	
	/**
	 * Runs runOver or runError on the main thread; with no listener the result is dropped.
	 */
	private void down(final boolean isOK) {
		if (dataGetOverListener != null) {
			App.app.appMainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (isOK) {
						dataGetOverListener.runOver();
					} else {
						dataGetOverListener.runError();
					}
				}
			});
		}
	}
	
	/**
	 * One runnable is reused. setData overwrites its count before each post, so a queued post
	 * shows the latest value when it runs, not the value at posting time.
	 */
	private void refreshUI(NotifyRunnable runnable, int downSize) {
		runnable.setData(downSize);
        App.app.appMainHandler.post(runnable);
	}

    private class NotifyRunnable implements Runnable {
        private int notifyID;
        private int fullSize;
        private String description;
        private NotificationManager notificationManager;
        private int downSize;
        
        public NotifyRunnable(int notifyID, int fullSize, String description, NotificationManager notificationManager) {
        	this.notifyID = notifyID;
        	this.fullSize = fullSize;
        	this.description = description;
        	this.notificationManager = notificationManager;
        	this.downSize = 0;
        }
        
        public void setData(int downSize) {
        	this.downSize = downSize;
        }
        
        public void run() {
        	// For example, 512 of 2048 bytes gives 512/2048.0*100 = 25, shown as "25%".
        	int per = (int) (downSize/(float) fullSize*100);
        	RemoteViews v = new RemoteViews(App.app.getPackageName(),R.layout.comm_notification_download);
			// The bar's maximum is the full size and its value the bytes copied so far.
			v.setProgressBar(R.id.progressBarNotification, fullSize, downSize, false);
			v.setTextViewText(R.id.textViewNotificationTitle, description);
			v.setTextViewText(R.id.textViewNotificationPercent, per+"%");
			NotifyUtil.showCustomsizeNotify(notifyID, R.drawable.comm_notification_icon, App.app.getText(R.string.downloading).toString(), v, notificationManager);
        }
    }
}
