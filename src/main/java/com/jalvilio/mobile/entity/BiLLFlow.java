/*
 * Plain holder for one account flow entry, with amounts as doubles, so money values carry binary
 * floating-point rounding. Balance, payment amount and description can be set but not read here.
 */
package com.jalvilio.mobile.entity;

/**
 * 账户流水
 */
public class BiLLFlow {

	private String id;
	private double money;
	private double balance;
	private double paymentAmount;
	private String description;
	/**
	 * Creation time is kept as an unparsed string.
	 */
	private String timeCreated;
	/**
	 * Stored as given, with no check against the listed codes.
	 */
	private int bstatus;//1余额支付 2退款 4订单支付 5邀请奖励 6系统充值 7系统赠送
	private String paymentTypeId;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public double getMoney() {
		return money;
	}
	public void setMoney(double money) {
		this.money = money;
	}
	public void setBalance(double balance) {
		this.balance = balance;
	}
	public void setPaymentAmount(double paymentAmount) {
		this.paymentAmount = paymentAmount;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getTimeCreated() {
		return timeCreated;
	}
	public void setTimeCreated(String timeCreated) {
		this.timeCreated = timeCreated;
	}
	public int getBstatus() {
		return bstatus;
	}
	public void setBstatus(int bstatus) {
		this.bstatus = bstatus;
	}
	public String getPaymentTypeId() {
		return paymentTypeId;
	}
	public void setPaymentTypeId(String paymentTypeId) {
		this.paymentTypeId = paymentTypeId;
	}
}
