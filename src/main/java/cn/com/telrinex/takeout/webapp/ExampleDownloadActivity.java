/*
 * Shows one app's icon, name and summary in a title-less dialog-style screen, taken from the
 * AppInfo passed as the "AppInfo" intent extra. The close button only finishes the screen. The
 * download button hands the app's download URL to whatever activity handles ACTION_VIEW, shows a
 * toast if none does, and finishes in both cases.
 */
package cn.com.telrinex.takeout.webapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zutil.image.ImageUtil;

/**
 * 
 * @info 下载应用程序对话框
 * 
 *
 */
public class ExampleDownloadActivity extends Activity {
	
	private AppInfo appInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_download_dialog);
		// Must come before the views are filled: each later line reads appInfo, so starting this
		// screen without a serializable "AppInfo" extra fails on the first getter call.
		appInfo = (AppInfo)getIntent().getSerializableExtra("AppInfo");
		ImageButton colse = (ImageButton) findViewById(R.id.app_dialog_colse);
		colse.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ImageView icon = (ImageView) findViewById(R.id.download_app_icon);
		ImageUtil.loadImage(icon, appInfo.getPic());
		
		TextView appName = (TextView) findViewById(R.id.download_app_name);
		appName.setText(appInfo.getName());
		TextView appDescribe = (TextView) findViewById(R.id.download_app_describe);
		appDescribe.setText(appInfo.getSummary());
		
		Button download = (Button) findViewById(R.id.download);
		download.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any error from startActivity, including no activity able to handle the URL, is
				// caught and reported with a toast instead of crashing.
				Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(appInfo.getDownurl()));
				try{
					startActivity(it);
				}catch (Exception e) {
					App.app.comm.showToast("没有可执行的程序");
				}
				// Runs after both success and failure, so the dialog never stays open once
				// download is tapped.
				finish();
			}
		});
	}
}
