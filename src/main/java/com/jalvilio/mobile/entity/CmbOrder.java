/*
 * Serializable holder that pairs an order id with an order code; each value is read and written
 * only through its getter and setter, with no checks.
 */
package com.jalvilio.mobile.entity;

import java.io.Serializable;

public class CmbOrder implements Serializable {

	private static final long serialVersionUID = -2364081555121050222L;
	private String cmborderId;
	private String cmbOrderCode;
	public String getCmborderId() {
		return cmborderId;
	}
	public void setCmborderId(String cmborderId) {
		this.cmborderId = cmborderId;
	}
	public String getCmbOrderCode() {
		return cmbOrderCode;
	}
	public void setCmbOrderCode(String cmbOrderCode) {
		this.cmbOrderCode = cmbOrderCode;
	}

}
