/*
 * Holds one supplier's share of a cart: delivery address, chosen products, coupon, payment and
 * delivery choices, note, totals and freight. All values are plain fields read and written through
 * accessors, with defaults set at construction and no validation.
 */
package com.jalvilio.mobile.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次提交表单中，购买一种商家的商品
 *
 */
public class ShoppingCartIterm {
	private Address address;//配送对象
	/**
	 * Starts at -1 before any payment method is set; the setter takes any int.
	 */
	private int paymentMethod=-1;//付款方式 
	private Supplier supplier;//供货商
	/**
	 * Starts as an empty list, but setProducts stores whatever reference it is given, including
	 * null or a list shared with the caller.
	 */
	private List<Product> products=new ArrayList<Product>();//购买的商品
	private MyCoupon mycoupon;//优惠券 
	private double totalAmount=0.00;//商品总价
	private double couponAmount=0.00;//优惠金额
	private String customerNote="";//附言
	/**
	 * Defaults to 1, home delivery; setDeliveryType does not reject values other than 1 and 2.
	 */
	private int deliveryType=1;//配送方式  1;'快递或送货上门'   2;'用户自提'
	private String deliveryTime;
	private boolean isDaiJin=false;//是否需要货到付款
    /**
     * Freight charge, default 0.0; it is kept apart from totalAmount and never added to it here.
     */
    private double yunfei;


	public String getDeliveryTime() {
		return deliveryTime;
	}
	public void setDeliveryTime(String deliveryTime) {
		this.deliveryTime = deliveryTime;
	}
	public boolean isDaiJin() {
		return isDaiJin;
	}
	public void setDaiJin(boolean isDaiJin) {
		this.isDaiJin = isDaiJin;
	}
	public double getYunfei() {
		return yunfei;
	}
	public void setYunfei(double yunfei) {
		this.yunfei = yunfei;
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
	public Address getAddress() {
		return address;
	}
	public void setAddress(Address address) {
		this.address = address;
	}
	public Supplier getSupplier() {
		return supplier;
	}
	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}
	public List<Product> getProducts() {
		return products;
	}
	public void setProducts(List<Product> products) {
		this.products = products;
	}
	public MyCoupon getMycoupon() {
		return mycoupon;
	}
	public void setMycoupon(MyCoupon mycoupon) {
		this.mycoupon = mycoupon;
	}
	public double getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}
	public double getCouponAmount() {
		return couponAmount;
	}
	public void setCouponAmount(double couponAmount) {
		this.couponAmount = couponAmount;
	}
	public String getCustomerNote() {
		return customerNote;
	}
	public void setCustomerNote(String customerNote) {
		this.customerNote = customerNote;
	}

}
