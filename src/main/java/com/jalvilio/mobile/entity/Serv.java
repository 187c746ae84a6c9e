/*
 * Holds one convenience service: an id, a display name, the id of the supplier that offers it and
 * a telephone string. No value is checked.
 */
package com.jalvilio.mobile.entity;

/**
 * 便民服务
 */
public class Serv {

	private String id;
	private String serviceName;
	private String supplierId;
	/**
	 * Stored as text, so formatting such as dashes stays as given.
	 */
	private String telephone;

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
	public String getSupplierId() {
		return supplierId;
	}
	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
}
