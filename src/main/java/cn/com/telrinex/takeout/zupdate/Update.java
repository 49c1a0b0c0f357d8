/*
 * Checks a server for a newer app version, offers it in a dialog, and downloads and installs it.
 * checkUpdate starts a background thread that calls getAppUpdateBean, which sends the current
 * version in an HTTP GET (getJsonString) and turns the JSON reply into an UpdateBean (exeBean);
 * the result is then posted to the main thread for showDialog. The dialog either stores the
 * offered version as skipped under UPDATEPACKGENAME/"SkipVer" or calls downApp. downApp launches
 * the installer only when matchesInstalledApp finds the same package name and signatures as the
 * running app.
 */
package cn.com.telrinex.takeout.zupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.telrinex.takeout.comm.BaseActivity;
import cn.com.telrinex.takeout.comm.Common;
import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zlistener.DataGetOverListener;
import cn.com.telrinex.takeout.zutil.ActivityUtil;
import cn.com.telrinex.takeout.zutil.getdata.HttpPostGetUitl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新类
 * 
 * 
 */
public class Update
{
	/**
	 * 更新程序配置文件存放名称
	 */
	public static final String UPDATEPACKGENAME = "cn.lieche.update";
	private static final String URL = "http://update5.takeout.example/checkupdate.php?";
	/**
	 * comm does the download, toasts and config storage; context inflates the dialog, reads
	 * package info and starts the installer.
	 */
	private Common comm;
	private Context context;

	public Update(Common comm, Context context)
	{
		this.comm = comm;
		this.context = context;
	}

	/**
	 * ver为当前版本号
	 * 
	 * @param ver
	 *            当前版本号
	 * @return json数据
	 */
	private static String getJsonString(Common comm, String ver)
	{
		// An empty result means "no check": a null, empty or literal "null" version sends no
		// request, and getAppUpdateBean then returns null.
		String res = "";
		if (ver == null || ver.length() == 0 || ver.equals("null"))
		{
			return res;
		}
		else
		{
			res = HttpPostGetUitl.sendGet(URL + "appver=" + ver, 15000, "UTF-8");
			ActivityUtil.printLog("检查更新json数据:" + res);
			return res;
		}
	}

	/**
	 * 下载app
	 */
	public void downApp(String url)
	{
		// A fixed file name in the app data folder; any earlier download is deleted first so the
		// finished file is only this download.
		final File f = new File(comm.getAppDataPath()
				+ "apptemp.apk");
		if (f.exists())
		{
			f.delete();
		}
		comm.Download(url, f, true, "示例外卖最新程序", new DataGetOverListener()
		{
			public void runOver()
			{
				// The downloaded package must carry this app's package name and signatures; a
				// mismatch or unreadable archive deletes the file and reports failure instead of
				// opening the installer.
				if (!matchesInstalledApp(f))
				{
					f.delete();
					comm.showToast("下载失败");
					return;
				}
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(f),
						"application/vnd.android.package-archive");
				context.startActivity(install);
				comm.showToast("下载成功");
			}

			@Override
			public void runError()
			{
				comm.showToast("下载失败");
			}
		});
	}

	/**
	 * 判断下载的安装包与当前程序包名、签名是否一致
	 */
	private boolean matchesInstalledApp(File apk)
	{
		try
		{
			PackageManager pm = context.getPackageManager();
			// getPackageArchiveInfo returns null for a file that is not a readable package, which
			// counts as a mismatch.
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null
					|| !context.getPackageName().equals(archive.packageName))
			{
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			// An archive with no signatures is refused. Arrays.equals compares each Signature in
			// order, so both the set and the order must match the installed app.
			return archive.signatures != null && archive.signatures.length > 0
					&& Arrays.equals(archive.signatures, installed.signatures);
		}
		catch (Exception e)
		{
			// Any failure while reading package info, such as a missing file, is treated as a
			// mismatch.
			return false;
		}
	}

	/**
	 * 显示更新对话框
	 * 
	 * @param appBean
	 *            实体类
	 */
	private void showDialog(final UpdateBean appBean)
	{
		LinearLayout ll = (LinearLayout) LinearLayout.inflate(context,
				R.layout.takeout_update_layout, null);
		// With no update, or a null bean, nothing is shown, because the inflated layout is not
		// used.
		if (appBean != null && appBean.isUpdate())
		{// 如果有更新，就显示更新对话框
			RelativeLayout appRl = (RelativeLayout) ll
					.findViewById(R.id.takeout_update_layout_app);
			appRl.setVisibility(View.VISIBLE);
			TextView appVerTextView = (TextView) ll
					.findViewById(R.id.takeout_update_layout_app_ver);
			TextView appNverTextView = (TextView) ll
					.findViewById(R.id.takeout_update_layout_app_nver);
			TextView appSizeTextView = (TextView) ll
					.findViewById(R.id.takeout_update_layout_app_size);
			TextView appLogTextView = (TextView) ll
					.findViewById(R.id.takeout_update_layout_app_log);
			String pver = appBean.getPver();
			appVerTextView.setText("当前版本:" + pver);
			appNverTextView.setText("最新版本:" + appBean.getVer());
			appSizeTextView.setText("文件大小:" + appBean.getSize());
			// Each changelog entry goes on its own line after the "更新内容:" header.
			ArrayList<String> list = appBean.getInfo();
			StringBuffer sb = new StringBuffer();
			sb.append("更新内容:\n");
			for (int i = 0; i < list.size(); i++)
			{
				sb.append(list.get(i));
				sb.append("\n");
			}
			appLogTextView.setText(sb.toString());
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("有可用更新");
			builder.setView(ll);
			builder.setPositiveButton("更新", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					comm.showToast("正在下载更新，请耐心等待，更新完成前请最好不要进行任何操作。");
					downApp(appBean.getUrl());
				}
			});
			builder.setNeutralButton("跳过此版本", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The skipped version is saved in config, and automatic checks in checkUpdate
					// compare against it and stay silent for it.
					comm.setConfigParams(UPDATEPACKGENAME, "SkipVer",
							appBean.getVer());
					comm.showToast("如需更新，请检测更新");
				}
			});
			try
			{
				// An exception from showing the dialog is swallowed, so the check simply ends
				// without UI.
				builder.create().show();
			}
			catch (Exception e)
			{

			}
		}
	}

	/**
	 * 解析json数据
	 * 
	 * @param jsonString
	 *            json数据
	 * @param pver
	 *            当前版本号
	 * @return 解析失败时返回null
	 */
	private static UpdateBean exeBean(String jsonString, String pver)
	{
		UpdateBean bean = new UpdateBean();
		bean.setPver(pver);
		try
		{
			JSONObject obj = new JSONObject(jsonString);
			// A missing or non-boolean "update" key throws and gives null; when it is true,
			// changelog, size, url and ver must all be present or the whole parse fails.
			boolean hasUpdate = obj.getBoolean("update");
			if (hasUpdate)
			{
				JSONArray array = obj.getJSONArray("changelog");
				ArrayList<String> list = new ArrayList<String>();
				for (int i = 0; i < array.length(); i++)
				{
					list.add(array.getString(i));
				}
				bean.setInfo(list);
				// Bytes become whole kilobytes by integer division: 2048000 gives "2000KB" and
				// 1500 gives "1KB".
				bean.setSize(obj.getInt("size") / 1024 + "KB");
				bean.setUpdate(hasUpdate);
				bean.setUrl(obj.getString("url"));
				bean.setVer(obj.getString("ver"));

			}
			else
			{
				bean.setUpdate(hasUpdate);
			}
			return bean;
		}
		catch (JSONException e)
		{
			return null;
		}
	}

	/**
	 * 检测更新
	 * 
	 * @param comm
	 *            使用的comm
	 * @param context
	 *            调用的context
	 * @param showDialog
	 *            如果没有更新，是否显示提示框。 true显示，false不显示
	 */
	public void checkUpdate(final Common comm, final Activity context,
			final boolean showDialog)
	{
		// showDialog controls the progress bar and the no-update toasts. A check without it does
		// not offer the version stored under "SkipVer"; a check the user asks for offers it.
		if (showDialog)
		{
			comm.showToast("正在检查更新");
			((BaseActivity) context).showProgressBar(true);
		}
		App.addBackRunThread(new Runnable()
		{
			@Override
			public void run()
			{// 后台线程
				final UpdateBean appBean = getAppUpdateBean();
				// Example: with "2.1" stored as SkipVer and the server offering "2.1", an
				// automatic check shows nothing, while a check with showDialog true still offers
				// it.
				if (appBean != null && appBean.isUpdate() && (showDialog
						|| !appBean.getVer().equals(comm.getConfigParams(UPDATEPACKGENAME, "SkipVer", null))))
				{// 有更新
					App.app.appMainHandler.post(new Runnable()
					{

						@Override
						public void run()
						{
							if (showDialog)
							{
								((BaseActivity) context).showProgressBar(false);
							}
							showDialog(appBean);
						}
					});
				}
				else
				{// 无更新（或错误）
					if (showDialog)
					{
						// The network check runs on the background thread before posting, and
						// chooses between the up-to-date toast and the network-error message,
						// because a failed request also ends here.
						final boolean isNetwork = comm.checkNetwork2();
						App.app.appMainHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								((BaseActivity) context).showProgressBar(false);
								if (isNetwork)
								{
									comm.showToast("您当前使用的已经是最新版本");
								}
								else
								{
									comm.showToast(context.getResources()
											.getString(R.string.networkerror_8684));
								}
							}
						});
					}
				}
			}
		});
	}

	/**
	 * 获取升级实体类
	 * 
	 * @return 返回升级对象
	 */
	public static UpdateBean getAppUpdateBean()
	{
		// Returns null when there is no version, the request returns nothing, or the JSON cannot
		// be parsed.
		String res = getJsonString(App.app.comm, App.app.comm.curAppVer());
		UpdateBean bean = null;
		if (res != null && res.length() != 0)
		{
			bean = new UpdateBean();
			bean.setPver(App.app.comm.curAppVer());
			// exeBean builds and returns its own bean with pver set, so it replaces the bean
			// created two lines above.
			bean = exeBean(res, App.app.comm.curAppVer());
		}
		return bean;
	}
}
