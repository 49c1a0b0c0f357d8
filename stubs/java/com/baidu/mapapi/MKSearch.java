package com.baidu.mapapi;

import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Stand-in for the map service's search (not the vendor's code): reverse geocoding by the
 * manager's platform Geocoder. The result goes to the listener on the main thread; no address gives a
 * null result and a non-zero error.
 */
public class MKSearch {
	private static final int ERROR_NO_RESULT = 100;
	private BMapManager manager;
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.manager = manager;
		this.listener = listener;
		return true;
	}

	public void reverseGeocode(GeoPoint point) {
		MKAddrInfo info = null;
		try {
			List<Address> list = manager.getGeocoder().getFromLocation(
					point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6, 1);
			if (list != null && !list.isEmpty()) {
				Address a = list.get(0);
				info = new MKAddrInfo();
				info.addressComponents = new MKGeocoderAddressComponent();
				info.addressComponents.province = a.getAdminArea();
				info.addressComponents.city = a.getLocality();
				info.addressComponents.district = a.getSubLocality();
			}
		} catch (Exception e) {
		}
		final MKAddrInfo result = info;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onGetAddrResult(result, result == null ? ERROR_NO_RESULT : 0);
			}
		});
	}
}
