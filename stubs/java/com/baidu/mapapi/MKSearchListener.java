package com.baidu.mapapi;

/**
 * Stand-in for the map service's search callback (not the vendor's code). Only reverse geocoding
 * is offered here; error 0 means success.
 */
public interface MKSearchListener {
	void onGetAddrResult(MKAddrInfo result, int error);
}
