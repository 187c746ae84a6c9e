/*
 * Holds one customer's whole cart, grouping items into ShoppingCartIterm entries (one per
 * supplier, per the field comment) and keeping cart-level coupon, total and rebate sums plus grade
 * rebate entries. The sums are set from outside; nothing here recomputes them from the items.
 */
package com.jalvilio.mobile.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车中的商品
 *
 */
public class ShoppingCart {
	private Customer customer;
	private String ordertype;
	// 根据供应商给商品分类。客户购买抢购、普通产品都是集中在一起购买的，有可能同时购买多个供应商的商品，然后生成多份订单。付款的时候再根据订单号依次付款
	private List<ShoppingCartIterm> shoppingCartItermList = new ArrayList<ShoppingCartIterm>();
	/**
	 * The three amounts start at 0.00 and change only through their setters.
	 */
	private double couponAmount=0.00;
	private double totalAmount=0.00;
    private double rebateTotal=0.00;
    
    /**
     * Left null until set; getGradeLists then returns a new empty list each call, so adding to
     * that result stores nothing in the cart.
     */
    private List<GradeList> gradeLists;
	
    
    public List<GradeList> getGradeLists() {
		return gradeLists == null ? new ArrayList<GradeList>() : gradeLists;
	}
	public void setGradeLists(List<GradeList> gradeLists) {
		this.gradeLists = gradeLists;
	}
	
	public double getRebateTotal() {
		return rebateTotal;
	}
	public void setRebateTotal(double rebateTotal) {
		this.rebateTotal = rebateTotal;
	}
	public double getCouponAmount() {
		return couponAmount;
	}
	public void setCouponAmount(double couponAmount) {
		this.couponAmount = couponAmount;
	}
	public Customer getCustomer() {
		return customer;
	}
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
	public List<ShoppingCartIterm> getShoppingCartItermList() {
		return shoppingCartItermList;
	}
	public void setShoppingCartItermList(
			List<ShoppingCartIterm> shoppingCartItermList) {
		this.shoppingCartItermList = shoppingCartItermList;
	}


	public String getOrdertype() {
		return ordertype;
	}
	public void setOrdertype(String ordertype) {
		this.ordertype = ordertype;
	}
	public double getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}
	
}
