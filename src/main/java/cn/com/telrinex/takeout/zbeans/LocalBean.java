/*
 * setLocal replaces all four values in one call; before the first call the address is an empty
 * string, the city null and both coordinates 0.
 */
package cn.com.telrinex.takeout.zbeans;

/**
 * 当前定位：地址“省,市,区”、城市和经纬度
 */
public class LocalBean {

	private String localAddress = "";
	private String localCity;
	private double lats;
	private double lons;

	public void setLocal(String address, String city, double lats, double lons) {
		this.localAddress = address;
		this.localCity = city;
		this.lats = lats;
		this.lons = lons;
	}

	public String getLocalAddress() {
		return localAddress;
	}

	public String getLocalCity() {
		return localCity;
	}

	public double getLats() {
		return lats;
	}

	public double getLons() {
		return lons;
	}
}
