/*
 * Holds one coupon a seller offers: name, content, code, description, kind, whether the user has
 * already claimed it, four numeric terms and a validity window. The four amounts can be set but
 * not read back through this class.
 */
package com.jalvilio.mobile.entity;

/**
 * 商家优惠券
 */
public class SupCoupon {

	private String id;
	private String cname;
	private String ccontent;
	private String code;
	private String description;
	/**
	 * An unset type reads as 0, which is outside the three listed kinds.
	 */
	private int ctype;//1 折扣 2 满减 3 代金券
	/**
	 * The field is named getType, so its accessors are getGetType and setGetType; only 1 is
	 * documented as claimed, and the default is 0.
	 */
	private int getType;//1 已领取
	/**
	 * The numeric terms have setters only; each keeps its default of 0.0 until its setter runs.
	 */
	private double discountPercent;
	private double upAmount;
	private double minusAmount;
	private double vouchersValue;
	/**
	 * The validity bounds are unparsed strings.
	 */
	private String validBeginTime;
	private String validEndTime;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCname() {
		return cname;
	}
	public void setCname(String cname) {
		this.cname = cname;
	}
	public String getCcontent() {
		return ccontent;
	}
	public void setCcontent(String ccontent) {
		this.ccontent = ccontent;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getCtype() {
		return ctype;
	}
	public void setCtype(int ctype) {
		this.ctype = ctype;
	}
	public int getGetType() {
		return getType;
	}
	public void setGetType(int getType) {
		this.getType = getType;
	}
	public void setDiscountPercent(double discountPercent) {
		this.discountPercent = discountPercent;
	}
	public void setUpAmount(double upAmount) {
		this.upAmount = upAmount;
	}
	public void setMinusAmount(double minusAmount) {
		this.minusAmount = minusAmount;
	}
	public void setVouchersValue(double vouchersValue) {
		this.vouchersValue = vouchersValue;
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
}
