/*
 * Wraps a banner ad view and its close button. init builds the banner, adds it to the given
 * container and wires the close button, and the listener callbacks record whether an ad has been
 * shown. controlAdShow then shows the banner and button only when the caller allows it and an ad
 * has loaded, otherwise it hides both. Pressing the close button hides and destroys the banner and
 * sets isStop, after which controlAdShow does nothing. init must run before controlAdShow or
 * dismiss, since both use the views it sets.
 */
package cn.com.telrinex.takeout.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mobisage.android.IMobiSageAdViewListener;
import com.mobisage.android.MobiSageAdBanner;

public class SageAdControl implements IMobiSageAdViewListener {

	private static final boolean DEBUG = true;
	private MobiSageAdBanner adview = null;
	private ViewGroup adContentView;
	private final String AdSagePublishId = "YOUR_MOBISAGE_PUBLISH_ID";
	private Button btnCancleAd;

	private void Log(String msg) {
		if (DEBUG)
			android.util.Log.i("-->SageAdControl", msg);
	}

	/**
	 * 是否停止
	 */
	private boolean isStop = false;

	/**
	 * Set true by the show callback and false by the error callback; controlAdShow reveals the
	 * banner only while it is true.
	 */
	private boolean isAdLoaded=false;
	public SageAdControl() {

	}

	public void controlAdShow(boolean isCanShow) {
		// After destory has run this returns early, so later calls never touch the released
		// banner.
		if (this.isStop== true) {
			return;
		}
		if (isCanShow && isAdLoaded) {
			adview.setVisibility(View.VISIBLE);
			btnCancleAd.setVisibility(View.VISIBLE);
		} else {
			this.dismiss();
		}

	}

	/**
	 * 销毁广告
	 */
	public void destory() {

		isStop = true;
		adContentView.removeView(adview);
		if (adview != null) {
			Log("Destory Ad View");
			adview.destoryAdView();
			adview = null;
		}
	}

	/**
	 * 初始化广告
	 */
	public void init(Activity activity, ViewGroup content, Button cancle) {
		btnCancleAd = cancle;
		btnCancleAd.setVisibility(View.GONE);
		btnCancleAd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SageAdControl.this.dismiss();
				SageAdControl.this.destory();
			}
		});

		adview = new MobiSageAdBanner(activity, AdSagePublishId, null, null);
		adview.setAdRefreshInterval(1);
		adview.setAnimeType(67);
		adview.setMobiSageAdViewListener(this);
		adContentView = content;
		adContentView.addView(adview);
		adContentView.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the banner and close button without releasing anything; the banner stays in its
	 * container and controlAdShow can show it again.
	 */
	public void dismiss() {
		btnCancleAd.setVisibility(View.GONE);
		adview.setVisibility(View.GONE);
	}

	/**
	 * 广告显示回调函数
	 */
	@Override
	public void onMobiSageAdViewShow(Object adView) {
		Log("onMobiSageAdViewShow");
		isAdLoaded=true;
	}

	/**
	 * 广告请求失败调用接口
	 */
	@Override
	public void onMobiSageAdViewError(Object adView) {
		Log("onMobiSageAdViewError");
		isAdLoaded=false;
		dismiss();
	}

	/**
	 * 广告刷新调用接口
	 */
	@Override
	public void onMobiSageAdViewUpdate(Object adView) {
		Log("onMobiSageAdViewUpdate");
	}

	/**
	 * 广告点击调用接口
	 */
	@Override
	public void onMobiSageAdViewClick(Object adView) {
		Log("onMobiSageAdViewClick");
	}

	/**
	 * 广告隐藏回调函数
	 */
	@Override
	public void onMobiSageAdViewHide(Object adView) {
		Log("onMobiSageAdViewHide");
	}
}
