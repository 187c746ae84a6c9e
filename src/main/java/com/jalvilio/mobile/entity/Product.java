/*
 * Holds one product: name, price, old and member prices, a purchase quantity, unit, image URL,
 * description, a purchase flag and its Supplier. It is Serializable, and writing it to an object
 * stream also writes the nested Supplier.
 */
package com.jalvilio.mobile.entity;

import java.io.Serializable;

/**
 * 商品
 */
public class Product implements Serializable {

	/**
	 * A fixed version id; changing it makes previously serialized products fail to load.
	 */
	private static final long serialVersionUID = -2400131528370936493L;

	private String id;
	private String pname;
	private double pprice;
	/**
	 * Since 0 hides the old price, a product whose old price was never set behaves the same as one
	 * set to 0.
	 */
	private double oldPrice;//0 不显示原价
	private double memberPrice;
	/**
	 * The quantity lives on the product object itself and starts at 0 until it is set.
	 */
	private int num;//购买数量
	private String punit;
	private String imgUrl;
	private String pdescription;
	/**
	 * Only the value 1 is documented as addable; an unset flag reads as 0.
	 */
	private int isPurchase;//1 可加入购物车
	private Supplier supplier;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPname() {
		return pname;
	}
	public void setPname(String pname) {
		this.pname = pname;
	}
	public double getPprice() {
		return pprice;
	}
	public void setPprice(double pprice) {
		this.pprice = pprice;
	}
	public double getOldPrice() {
		return oldPrice;
	}
	public void setOldPrice(double oldPrice) {
		this.oldPrice = oldPrice;
	}
	public double getMemberPrice() {
		return memberPrice;
	}
	public void setMemberPrice(double memberPrice) {
		this.memberPrice = memberPrice;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public String getPunit() {
		return punit;
	}
	public void setPunit(String punit) {
		this.punit = punit;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public void setPdescription(String pdescription) {
		this.pdescription = pdescription;
	}
	public int getIsPurchase() {
		return isPurchase;
	}
	public void setIsPurchase(int isPurchase) {
		this.isPurchase = isPurchase;
	}
	public Supplier getSupplier() {
		return supplier;
	}
	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}
}
