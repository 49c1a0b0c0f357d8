package com.mobisage.android;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the ad service's banner (not the vendor's code): a plain solid banner that fetches
 * nothing. Once on screen it tells its listener it is shown; a tap tells it of a click, and
 * destoryAdView tells it the banner is hidden.
 */
public class MobiSageAdBanner extends View {

	private IMobiSageAdViewListener listener;

	public MobiSageAdBanner(Activity activity, String publishId, String keyword,
			String customData) {
		// The publish id, keyword and custom data are ignored by this stub, whereas the real
		// banner sends them with its ad request.
		super(activity);
		setBackgroundColor(Color.rgb(255, 140, 0));
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (50 * activity.getResources().getDisplayMetrics().density)));
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onMobiSageAdViewClick(MobiSageAdBanner.this);
				}
			}
		});
	}

	/** A plain banner neither refreshes nor animates. */
	public void setAdRefreshInterval(int interval) {
	}

	public void setAnimeType(int type) {
	}

	public void setMobiSageAdViewListener(IMobiSageAdViewListener l) {
		listener = l;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onMobiSageAdViewShow(MobiSageAdBanner.this);
				}
			}
		});
	}

	public void destoryAdView() {
		if (listener != null) {
			listener.onMobiSageAdViewHide(this);
		}
		listener = null;
	}
}
