/*
 * Plain holder for a district id and name; the id can be set but not read here.
 */
package com.jalvilio.mobile.entity;

/**
 * 区县
 */
public class District {

	private String id;
	private String district;

	public void setId(String id) {
		this.id = id;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
}
