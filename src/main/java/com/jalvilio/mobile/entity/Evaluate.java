/*
 * Plain holder for one review being submitted, filled through setters. Id, order id and customer
 * id have no getters, so they leave this object only through serialization.
 */
package com.jalvilio.mobile.entity;

/**
 * 订单评价（Gson 写成 jsonStr，字段名即为 JSON 键）
 */
public class Evaluate {

	private String id;//商家或商品 id
	private String ordersId;
	private String customerId;
	private String gradeType;//1 商家，2 商品
	/**
	 * Kept as a string, so nothing here checks the 1 to 5 range.
	 */
	private String grade;//"1".."5"
	private String content;
	private String path;//图片地址
	/**
	 * The name pName yields the accessors getpName and setpName, with a lowercase p after get and
	 * set.
	 */
	private String pName;//商品名称

	public void setId(String id) {
		this.id = id;
	}
	public void setOrdersId(String ordersId) {
		this.ordersId = ordersId;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	public String getGradeType() {
		return gradeType;
	}
	public void setGradeType(String gradeType) {
		this.gradeType = gradeType;
	}
	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getpName() {
		return pName;
	}
	public void setpName(String pName) {
		this.pName = pName;
	}
}
