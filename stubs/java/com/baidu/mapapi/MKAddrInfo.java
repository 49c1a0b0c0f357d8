package com.baidu.mapapi;

/**
 * Stand-in for the map service's reverse-geocoding result (not the vendor's code).
 */
public class MKAddrInfo {
	public MKGeocoderAddressComponent addressComponents;
}
