/*
 * Shows a promotion screen for one of three companion apps and, on request, downloads and opens
 * its installer. onCreate reads the "type" extra and matches it against the three public name
 * constants. The match picks the display name, description, icon, download URL (taken from the
 * shared Common held by App) and local file name, then fills the layout. The download button
 * deletes any earlier file, hands the download to Common.Download and closes the screen at once.
 * The listener passed to Download later launches the package installer or reports failure.
 */
package cn.com.telrinex.takeout.ad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.telrinex.takeout.comm.Common;
import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zlistener.DataGetOverListener;

import java.io.File;

public class AdActivity extends Activity {

	/**
	 * Public so callers can put one of these three names into the "type" extra; onCreate compares
	 * with equals, so the extra must match one of them exactly.
	 */
	public static final String TRAIN_NAME = "8684火车";

	/**
	 * File name used under the app data folder's update directory for the downloaded package.
	 */
	private static final String TRAIN_APPFILENAME = "t.apk";

	private static final String TRAIN_CONTEXT = "8684火车，一款免费的火车信息查询应用。提供两站间线路查询、特定车次查询、车站线路查询、所在地售票点查询、电话抢票等功能。是当前市场上功能最齐全，实用性最高，用户体验最好的火车信息查询应用。";

	public static final String BUS_NAME = "8684公交";

	private static final String BUS_APPFILENAME = "b.apk";

	private static final String BUS_CONTEXT = "8684公交，当今安卓手机上最好用的公交查询软件，快速离线查询最新最全公交地铁线路，并有到站提醒、查看附件站点、广场问路等实用功能。为您提供最优良的出行解决方案。";

	public static final String MTR_NAME = "8684地铁";

	private static final String MTR_APPFILENAME = "m.apk";

	private static final String MTR_CONTEXT = "8684地铁，免费提供地铁出行信息及增值服务。覆盖各大城市，支持离线查询，方便实用。提供换乘指引、出口信息、地铁线路图、票格时间、周边信息等功能。为你提供最方便快捷的地铁出行方案！";

	private Drawable mDrawableIcon;

	/**
	 * Filled once by the type match in onCreate and read later by the download click handler and
	 * its completion listener, so they are always set before the buttons are wired.
	 */
	private String app_name;
	private String url;
	private String context;
	private String name;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ad_base_activity);
		final Common comm = ((App) getApplication()).comm;

		final Button buttonDownload = (Button) findViewById(R.id.buttonDownload);
		Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
		TextView mTextViewName = (TextView) findViewById(R.id.ad_base_name);
		TextView mTextViewContext = (TextView) findViewById(R.id.ad_base_context);
		ImageView mImageView = (ImageView) findViewById(R.id.ad_base_imageView);
		
		// getExtras returns null when the launching Intent has no extras, and then reading "type"
		// throws, so callers must always supply the extra.
		Bundle extras = this.getIntent().getExtras();
		String type = extras.getString("type");

		// A missing type closes the screen; all view setup sits in the else branch, so nothing
		// else runs.
		if (type == null) {
			finish();
		} else {
			if (type.equals(AdActivity.BUS_NAME)) {
				name = AdActivity.BUS_NAME;
				app_name = AdActivity.BUS_APPFILENAME;
				context = AdActivity.BUS_CONTEXT;
				url = comm.BUS_DOWN_URL;
				mDrawableIcon = getResources().getDrawable(R.drawable.ads_bus_icon);
				
			} else if (type.equals(AdActivity.TRAIN_NAME)) {
				name = AdActivity.TRAIN_NAME;
				app_name = AdActivity.TRAIN_APPFILENAME;
				context = AdActivity.TRAIN_CONTEXT;
				url = comm.TRAIN_DOWN_URL;
				mDrawableIcon = getResources().getDrawable(R.drawable.ads_train_icon);
			} else if (type.equals(AdActivity.MTR_NAME)) {
				name = AdActivity.MTR_NAME;
				app_name = AdActivity.MTR_APPFILENAME;
				context = AdActivity.MTR_CONTEXT;
				url = comm.MTR_DOWN_URL;
				mDrawableIcon = getResources().getDrawable(R.drawable.ads_metro_icon);
				
			} else {
				// An unknown type also closes the screen; the return stops the view setup below,
				// which would otherwise run with unset fields.
				finish();
				return;
			}
			
			mTextViewContext.setText(context);
			mTextViewName.setText(name);
			mImageView.setImageDrawable(mDrawableIcon);
			
			buttonDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(AdActivity.this, "感谢您对我们产品的支持。", Toast.LENGTH_LONG).show();

					// Any leftover file of the same name is deleted first so an older package is
					// not left in its place.
					File file = new File(comm.getAppDataPath() + "update/" + app_name);
					if (file.exists())
						file.delete();
					comm.showToast("正在下载");
					comm.Download(url, file, true, name,
							new DataGetOverListener() {

								@Override
								public void runOver() {
									// Opens the stored package with the Android package-archive
									// MIME type so the system installer handles it.
									Intent install = new Intent(
											Intent.ACTION_VIEW);
									install.setDataAndType(
											Uri.parse("file://"
													+ comm.getAppDataPath()
													+ "/update/" + app_name),
											"application/vnd.android.package-archive");
									startActivity(install);
									App.app.comm.showToast("下载成功");
								}

								@Override
								public void runError() {
									App.app.comm.showToast("下载失败");
								}

							});
					// The screen is closed right after the download is handed off; the listener's
					// callbacks still call startActivity on this activity and use App.app.comm for
					// toasts.
					finish();
				}
			});

			buttonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

	}
}
