package com.baidu.mapapi;

/**
 * Stand-in for the map service's address parts (not the vendor's code).
 */
public class MKGeocoderAddressComponent {
	public String province;
	public String city;
	public String district;
}
