// Local stand-in for the Baidu location SDK's LocationClientOption: keeps the options it is given.
// Only the scan span changes what the stand-in LocationClient does.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	String coorType;
	String addrType;
	int scanSpan;
	int priority;

	public LocationClientOption() {
	}

	public void setOpenGps(boolean open) {
		openGps = open;
	}

	public void setCoorType(String type) {
		coorType = type;
	}

	public void setAddrType(String type) {
		addrType = type;
	}

	public void setScanSpan(int span) {
		scanSpan = span;
	}

	public void setPriority(int p) {
		priority = p;
	}
}
