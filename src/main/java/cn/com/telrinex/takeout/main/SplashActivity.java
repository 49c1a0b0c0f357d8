/*
 * Shows the splash layout, then after SHOW_TIME milliseconds starts MainActivity and finishes
 * itself, so back cannot return here.
 */
package cn.com.telrinex.takeout.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

/**
 * 启动页：显示片刻后进入 MainActivity
 */
public class SplashActivity extends Activity {

	private static final long SHOW_TIME = 1500;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_splashactivity);
		// The Handler is made on the main thread, so the delayed start runs there.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(SplashActivity.this, MainActivity.class));
				finish();
			}
		}, SHOW_TIME);
	}
}
