/*
 * Plain holder for a named area and its coordinates. Gson matches JSON keys to field names, so
 * renaming a field changes which key fills it.
 */
package com.jalvilio.mobile.entity;

/**
 * 热点区域（小区、校园）。Gson 解析 hotareas 并存入 SQLite，字段名即为 JSON 键
 */
public class HotArea {

	private String id;
	private String areaName;
	/**
	 * Coordinates are doubles, so a key missing from the JSON leaves 0.0 rather than null.
	 */
	private double slatitude;
	private double slongitude;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAreaName() {
		return areaName;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	public double getSlatitude() {
		return slatitude;
	}
	public void setSlatitude(double slatitude) {
		this.slatitude = slatitude;
	}
	public double getSlongitude() {
		return slongitude;
	}
	public void setSlongitude(double slongitude) {
		this.slongitude = slongitude;
	}
}
