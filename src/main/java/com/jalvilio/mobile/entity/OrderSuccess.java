/*
 * Holds the result of a submitted order: its id, consumer code, the seller's company name and
 * supplier id, payment and delivery codes, and the total. Every field has both a getter and a
 * setter, and no field is checked against or derived from another.
 */
package com.jalvilio.mobile.entity;

/**
 * 提交成功的订单
 */
public class OrderSuccess {

	private String id;
	private String consumerCode;
	private String companyName;
	private String supplierId;
	/**
	 * Payment and delivery are bare int codes with no meanings defined here; an unset code reads
	 * as 0.
	 */
	private int paymentMethod;
	private int deliveryType;
	/**
	 * The total is a double, so sums of prices carry binary rounding: 0.1 + 0.2 gives
	 * 0.30000000000000004, and what is shown depends on how it is formatted.
	 */
	private double totalAmount;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getConsumerCode() {
		return consumerCode;
	}
	public void setConsumerCode(String consumerCode) {
		this.consumerCode = consumerCode;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getSupplierId() {
		return supplierId;
	}
	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}
	public int getPaymentMethod() {
		return paymentMethod;
	}
	public void setPaymentMethod(int paymentMethod) {
		this.paymentMethod = paymentMethod;
	}
	public int getDeliveryType() {
		return deliveryType;
	}
	public void setDeliveryType(int deliveryType) {
		this.deliveryType = deliveryType;
	}
	public double getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}
}
