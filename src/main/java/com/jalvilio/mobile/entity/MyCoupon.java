/*
 * Holds one coupon the user owns: id and code, issuing company and supplier id, a validity window,
 * a status int and four numeric terms. The terms sit in separate doubles instead of one value, so
 * a reader must pick the relevant ones by couponType. Every field has a getter and setter, and
 * nothing checks that the fields agree with each other.
 */
package com.jalvilio.mobile.entity;

/**
 * 我的优惠券
 */
public class MyCoupon {

	private String id;
	/**
	 * An unset or unknown type reads as 0, which matches none of the three listed kinds.
	 */
	private int couponType;//1 折扣 2 满减 3 代金券
	private String code;
	private String ccontent;
	private String companyName;
	private String description;
	private String supplierId;
	/**
	 * Both validity bounds are plain strings; nothing here parses or compares them, so their
	 * format is whatever the source supplies.
	 */
	private String validBeginTime;
	private String validEndTime;
	/**
	 * A bare int status with no meanings defined in this class; an unset value reads as 0.
	 */
	private int state;//couponStatus
	/**
	 * All four amounts default to 0.0 when absent, so a real 0.0 cannot be told apart from a value
	 * that was never set.
	 */
	private double discountPercent;
	private double upAmount;
	private double minusAmount;
	private double vouchersValue;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getCouponType() {
		return couponType;
	}
	public void setCouponType(int couponType) {
		this.couponType = couponType;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getCcontent() {
		return ccontent;
	}
	public void setCcontent(String ccontent) {
		this.ccontent = ccontent;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getSupplierId() {
		return supplierId;
	}
	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}
	public String getValidBeginTime() {
		return validBeginTime;
	}
	public void setValidBeginTime(String validBeginTime) {
		this.validBeginTime = validBeginTime;
	}
	public String getValidEndTime() {
		return validEndTime;
	}
	public void setValidEndTime(String validEndTime) {
		this.validEndTime = validEndTime;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public double getDiscountPercent() {
		return discountPercent;
	}
	public void setDiscountPercent(double discountPercent) {
		this.discountPercent = discountPercent;
	}
	public double getUpAmount() {
		return upAmount;
	}
	public void setUpAmount(double upAmount) {
		this.upAmount = upAmount;
	}
	public double getMinusAmount() {
		return minusAmount;
	}
	public void setMinusAmount(double minusAmount) {
		this.minusAmount = minusAmount;
	}
	public double getVouchersValue() {
		return vouchersValue;
	}
	public void setVouchersValue(double vouchersValue) {
		this.vouchersValue = vouchersValue;
	}
}
