// Local stand-in for the Baidu location SDK's BDLocation: one fix (built by the stand-in LocationClient
// from the stub.location.* settings). getDerect keeps the SDK's spelling.
package com.baidu.location;

public class BDLocation {
	private double latitude;
	private double longitude;
	private String city;
	private String district;
	private String addrStr;

	BDLocation(double latitude, double longitude, String city, String district, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.district = district;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddrStr() {
		return addrStr;
	}

	/** 精度半径(米)；配置给出的位置视为精确，为 0 */
	public float getRadius() {
		return 0;
	}

	/** 方向(度)；配置中无方向，为 0 */
	public float getDerect() {
		return 0;
	}
}
