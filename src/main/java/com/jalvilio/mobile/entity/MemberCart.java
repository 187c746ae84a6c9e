/*
 * Member card view that combines balance, level name, credit points and card number with a linked
 * Supplier; all of it goes through plain accessors with no validation.
 */
package com.jalvilio.mobile.entity;

public class MemberCart {
	    private String id;//id
	    /**
	     * Stored as a double, so it reads 0.0 until set.
	     */
	    private double cashAmount;//余额
	    private String levelName;//会员名
	    private int creditPoint;//积分
	    /**
	     * Null until setSupplier is called; getSupplier returns the stored reference as is, so
	     * callers must handle null.
	     */
	    private Supplier supplier;
	    private String cardNum;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public double getCashAmount() {
			return cashAmount;
		}
		public void setCashAmount(double cashAmount) {
			this.cashAmount = cashAmount;
		}
		public String getLevelName() {
			return levelName;
		}
		public void setLevelName(String levelName) {
			this.levelName = levelName;
		}
		public int getCreditPoint() {
			return creditPoint;
		}
		public void setCreditPoint(int creditPoint) {
			this.creditPoint = creditPoint;
		}
		public Supplier getSupplier() {
			return supplier;
		}
		public void setSupplier(Supplier supplier) {
			this.supplier = supplier;
		}
		public String getCardNum() {
			return cardNum;
		}
		public void setCardNum(String cardNum) {
			this.cardNum = cardNum;
		}
}
