/*
 * Holds app-wide helpers bound to the main screen: dialogs, toasts, preferences, download start,
 * storage paths, device identifiers, intents and manifest metadata. Every Context-based call goes
 * through mainForm, so a Common is usable only while the MainActivity passed in is alive. App.app
 * exposes the instance that BaseActivity and NotifyDownUtil read. Toasts are posted to
 * App.app.appMainHandler, so showToast can be called from worker threads. Downloads are handed to
 * NotifyDownUtil, which reports back through a DataGetOverListener.
 */
package cn.com.telrinex.takeout.comm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.MainActivity;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zlistener.DataGetOverListener;
import cn.com.telrinex.takeout.zutil.getdata.HttpPostGetUitl;

import java.io.File;
import java.util.List;

/**
 * @attention
 * 本类会被全局引用，如果放入其他方法会引起内存溢出，不建议存在其他方法。
 * 如果需要别的类一部分功能，全部实现方法放到功能类Util中。
 */
public class Common {

	public final String DOWN_URL = "http://update1.app.example/";
	/**
	 * Built from DOWN_URL, so changing the base changes both addresses.
	 */
	public final String CHECK_URL = DOWN_URL + "checkupdate2.php";
	
	public String MTR_DOWN_URL;
	public String BUS_DOWN_URL;
	public String TRAIN_DOWN_URL;
	public String SHARE_TEXT_URL;
	public String SHARE_TEXT;

	public MainActivity mainForm;

	public Common(MainActivity m_mainForm) {
		mainForm = m_mainForm;
	}

	/**
	 * Shows a message whose only button kills the process.
	 */
	public void halt(CharSequence message) {
		AlertDialog.Builder adb = new AlertDialog.Builder(mainForm);
		adb.setMessage(message);
		adb.setPositiveButton(R.string.dialogok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						android.os.Process.killProcess(android.os.Process.myPid());
					}

				});
		adb.show();
	}

	/**
	 * 检测网络。
	 * 
	 * @return true＝正常
	 */
	public boolean checkNetwork2() {
		// Passes a 12000 ms limit to sendGet; the network counts as up only when the reply equals
		// "hi" exactly.
		String rev = HttpPostGetUitl.sendGet(mainForm
				.getText(R.string.comm_networkstatescheckurl).toString(), 12000);
		return rev.equals("hi");
	}

	/**
	 * 显示提示信息。
	 * 
	 * @param text
	 *            文本。
	 */
	public void showToast(final String text) {

		// Posting to the main handler lets worker threads, such as the download thread, show a
		// toast. Using App.app as context keeps the toast independent of any screen.
		App.app.appMainHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(App.app, text, Toast.LENGTH_LONG).show();
			}
			
		});
	}

	/**
	 * 取得当前程序版本号。
	 * 
	 * @return 版本号文本。
	 */
	public String curAppVer() {
		// Falls back to "0" when the package lookup throws.
		String curAppVer = "0";
		try {
			curAppVer = mainForm.getPackageManager().getPackageInfo(
					mainForm.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		return curAppVer;
	}

	/**
	 * 取得配置信息。
	 * 
	 * @param packagename
	 *            建一个唯一库。
	 * @param key
	 *            取得值的名字。
	 * @param defValue
	 *            默认返回值。
	 * @return 返回值
	 */
	public String getConfigParams(String packagename, String key,
			String defValue) {
		// Each packagename is a separate private preference file, so get and set must use the same
		// name to see the same value.
		SharedPreferences preferences = mainForm.getSharedPreferences(
				packagename, Context.MODE_PRIVATE);
		return preferences.getString(key, defValue);
	}

	/**
	 * 设置配置信息。
	 * 
	 * @param packagename
	 *            建一个唯一库。
	 * @param key
	 *            值的名字。
	 * @param value
	 *            返回值。
	 * 
	 */
	public void setConfigParams(String packagename, String key, String value) {
		SharedPreferences preferences = mainForm.getSharedPreferences(
				packagename, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		// commit writes synchronously, and its boolean result is discarded.
		editor.commit();
	}

	/**
	 * 下载文件并通知。
	 * 
	 * @param URL
	 *            下载地址。
	 * @param file
	 *            文件名，请根据保存路径准备好。
	 * @param showNotify
	 *            是否显示通知拦
	 * @param downloadDescription
	 *            如果需要显示通知，请提供下载说明。
	 */
	public void Download(String URL, File file, boolean showNotify,
			String downloadDescription, DataGetOverListener httpdownloadfinishlistener) {
		// Returns at once; NotifyDownUtil copies on a background thread and calls the listener on
		// the main thread.
		NotifyDownUtil downUtil = new NotifyDownUtil(URL, file, showNotify,
				downloadDescription, httpdownloadfinishlistener);
		downUtil.down();
	}

	/**
	 * 判断sd卡是否已挂载。
	 * 
	 * @return true＝已挂载。
	 */
	public boolean isSDexists() {

		return Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);

	}

	/**
	 * 得到sd卡存储路径。
	 * 
	 * @return 路径。
	 */
	public String SDPath() {
		// The result always ends with a slash so callers can append names directly; getAppDataPath
		// builds on it.
		return Environment.getExternalStorageDirectory() + "/";
	}

	/**
	 * 生成ID。
	 * 
	 * @return ID。
	 */
	public String IDMaker() {
		long tseed = System.currentTimeMillis();
		// randn is 1 to 100000 and is appended with no separator. For example, time 1000 and randn
		// 42 give "100042", so IDs vary in length.
		long randn = (int) (Math.random() * 100000) + 1;
		return String.valueOf(tseed) + String.valueOf(randn);
	}

	/**
	 * 得到手机ID。
	 * 
	 * @return ID。
	 */
	public String getIMEI() {

		TelephonyManager telephonemanage = (TelephonyManager) mainForm
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Stays empty when getDeviceId throws.
		String deviceId = "";
		try {

			deviceId = telephonemanage.getDeviceId();

		} catch (Exception e) {
		}
		return deviceId;
	}

	/**
	 * 得到运营商
	 * 
	 * @return ID。
	 */
	public String getIMSI() {
		TelephonyManager tm = (TelephonyManager) mainForm.getSystemService(Context.TELEPHONY_SERVICE);
		// Unlike getIMEI there is no try/catch here, so an exception from getSubscriberId reaches
		// the caller.
		String imsi = tm.getSubscriberId();
		return imsi;
	}

	/**
	 * 打开一个网络上的连接。
	 * 
	 * @param url
	 *            网络地址。
	 */
	public void openUrl(String url) {
		try {
			Intent intent = new Intent();
			// Any failure to start the activity, such as no app for the URL, ends in a toast
			// instead of an exception.
			intent.setAction("android.intent.action.VIEW");
			intent.setData(Uri.parse(url));
			mainForm.startActivity(intent);
		} catch (Exception e) {
			showToast("找不到相关程序");
		}

	}

	public void Bye() {
		AlertDialog.Builder adb = new AlertDialog.Builder(mainForm);

		adb.setPositiveButton(mainForm.getText(R.string.yesnodialogyes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Yes finishes the main screen, calls App.exit, then kills the process; No
						// only closes the dialog.
						mainForm.finish();
						App.app.exit();
						android.os.Process.killProcess(android.os.Process.myPid());// 先退掉，再重新进入。
					}
				});
		adb.setNegativeButton(mainForm.getText(R.string.yesnodialogno), null);
		adb.setMessage(mainForm.getText(R.string.exitconfirm));
		adb.show();
	}

	/**
	 * 得到APP数据路径。
	 * 
	 * @return 路径。
	 */
	public String getAppDataPath() {
		return SDPath() + "telrinex" + "/takeout" + "/";
	}
	

	/**
	 * 判断是否安装某软件
	 * @param packageName 包名
	 * @return
	 */
	public boolean isAppInstall(String packageName) {

		PackageManager mPackageManager = mainForm.getPackageManager();
		boolean installed = false;

		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		// 通过getPackageManager()的queryIntentActivities方法遍历
		List<ResolveInfo> mAllApps = mPackageManager.queryIntentActivities(
				mainIntent, 0);

		// Only packages with a launcher activity are listed, so a package without one reports
		// false. The loop stops at the first match.
		for (ResolveInfo res : mAllApps) {
			//本次判断应用程序的包名与你要判断的包名相等的话 安装成功跳出循环
			if (res.activityInfo.packageName.equals(packageName)) {
				installed = true;
				break;
			} else {
				installed = false;
			}
		}
		return installed;

	}

	/**
	 * 发送邮件
	 * @param context 上下文
	 * @param email 收件人信息
	 * @param type MIME类型
	 */
	public void sendEmail(Context context, String[] email,String type) {
		try {
			Intent it = new Intent(Intent.ACTION_SEND);
			it.putExtra(Intent.EXTRA_EMAIL, email);
			it.setType(type);
			// The chooser lets the user pick a client; a failure to start shows a toast instead.
			context.startActivity(Intent.createChooser(it, "请选择Email客户端软件"));

		} catch (Exception e) {
			showToast("抱歉，检测不到邮箱客户端");
		}
	}
	
	public String getMetaData(String Name){
		String metaData = "";
		try {
			ApplicationInfo appInfo = mainForm.getPackageManager().getApplicationInfo(mainForm.getPackageName(), PackageManager.GET_META_DATA);
			// A failed package lookup keeps the empty default, while a missing key gives null from
			// getString.
			metaData = appInfo.metaData.getString(Name);
		} catch (PackageManager.NameNotFoundException e) {}
		return metaData;
	}
}
