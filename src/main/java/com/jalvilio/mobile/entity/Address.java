/*
 * Serializable delivery address holding an id, recipient name, phone and detailed address. It also
 * has a description field that can be set but not read here.
 */
package com.jalvilio.mobile.entity;

import java.io.Serializable;

/**
 * 收货地址（Gson 写入订单时字段名即为 JSON 键）
 */
public class Address implements Serializable {

	/**
	 * A fixed serial id keeps Java-serialized copies readable as long as the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = -2487128076959820669L;

	private String id;
	private String customerName;//收货人
	private String telephone;//联系电话
	private String customerAddress;//详细地址
	private String description;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getCustomerAddress() {
		return customerAddress;
	}
	public void setCustomerAddress(String customerAddress) {
		this.customerAddress = customerAddress;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
