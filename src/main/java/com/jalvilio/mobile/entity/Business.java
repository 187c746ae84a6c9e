/*
 * Plain holder pairing a business circle id with its name, both settable and readable.
 */
package com.jalvilio.mobile.entity;

/**
 * 商圈
 */
public class Business {

	private String id;
	private String businessCircle;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getBusinessCircle() {
		return businessCircle;
	}
	public void setBusinessCircle(String businessCircle) {
		this.businessCircle = businessCircle;
	}
}
