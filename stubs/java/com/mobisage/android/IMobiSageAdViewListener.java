package com.mobisage.android;

/**
 * Stand-in for the ad service's listener (not the vendor's code): what MobiSageAdBanner calls.
 */
public interface IMobiSageAdViewListener {
	void onMobiSageAdViewShow(Object adView);

	void onMobiSageAdViewError(Object adView);

	void onMobiSageAdViewUpdate(Object adView);

	void onMobiSageAdViewClick(Object adView);

	void onMobiSageAdViewHide(Object adView);
}
