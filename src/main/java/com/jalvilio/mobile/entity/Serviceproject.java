/*
 * Holds one repair service item with its name, fee, unit and description, plus a local selection
 * flag that is not part of the item's data.
 */
package com.jalvilio.mobile.entity;

/**
 * 报修服务项目
 */
public class Serviceproject {

	private String id;
	private String serviceName;
	/**
	 * The fee is a string, so any arithmetic has to parse it first, and parsing fails on
	 * non-numeric text.
	 */
	private String fee;
	private String unit;
	private String description;
	/**
	 * Starts false. Selection lives on this object, so it is lost if the list is rebuilt from new
	 * objects.
	 */
	private boolean check;//是否选中

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public String getFee() {
		return fee;
	}
	public void setFee(String fee) {
		this.fee = fee;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public boolean isCheck() {
		return check;
	}
	public void setCheck(boolean check) {
		this.check = check;
	}
}
