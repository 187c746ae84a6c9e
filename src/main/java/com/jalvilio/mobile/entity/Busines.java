/*
 * Plain holder for a unicom business type. Id and name can be read, while ubtMobile can only be
 * set.
 */
package com.jalvilio.mobile.entity;

/**
 * 联通业务类型
 */
public class Busines {

	private String id;
	private String businessName;
	private String ubtMobile;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getBusinessName() {
		return businessName;
	}
	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}
	public void setUbtMobile(String ubtMobile) {
		this.ubtMobile = ubtMobile;
	}
}
