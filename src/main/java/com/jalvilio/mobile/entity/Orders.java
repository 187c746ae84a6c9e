/*
 * Holds one order: identifiers, coupon name, total, creation time, several int status codes, the
 * owning Supplier and the list of ordered Product items. Writing an order through an object stream
 * also writes its supplier and every product, and fails with NotSerializableException if any of
 * them is not serializable.
 */
package com.jalvilio.mobile.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 订单
 */
public class Orders implements Serializable {

	/**
	 * A fixed version id; changing it makes previously serialized orders fail to load.
	 */
	private static final long serialVersionUID = 8377507422902936905L;

	private String id;
	private String orderNum;//orderSequence
	private String consumerCode;
	private String couponName;//managerNote
	private double totalAmount;
	private String timeCreated;
	/**
	 * An unset status reads as 0, which in the listed codes is the awaiting-review state, so a
	 * missing status cannot be told apart from that state.
	 */
	private int orderState;//orderStatus: 5待付款 1待发货 8待收货 0待评价 4退款中
	/**
	 * The stocking status can be set but has no getter in this class.
	 */
	private int stockingStatus;
	private int paymentMethod;//1 货到付款 2 在线支付
	private int deliveryType;//1 自提 2 送货
	/**
	 * Null when never set; the getter returns it as is.
	 */
	private Supplier supplier;
	/**
	 * The getter returns the stored list itself, not a copy, so changes made through it change
	 * this order; it is null if never set.
	 */
	private List<Product> products;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getOrderNum() {
		return orderNum;
	}
	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}
	public String getConsumerCode() {
		return consumerCode;
	}
	public void setConsumerCode(String consumerCode) {
		this.consumerCode = consumerCode;
	}
	public String getCouponName() {
		return couponName;
	}
	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}
	public double getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}
	public String getTimeCreated() {
		return timeCreated;
	}
	public void setTimeCreated(String timeCreated) {
		this.timeCreated = timeCreated;
	}
	public int getOrderState() {
		return orderState;
	}
	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}
	public void setStockingStatus(int stockingStatus) {
		this.stockingStatus = stockingStatus;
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
}
