/*
 * Plain holder for a user's profile, with money as a double and sex as an int code. The three
 * public favourite-id lists start empty, so they can be added to directly. The address and
 * alliance lists start null and change only through their setters, and customeralliances has no
 * getter.
 */
package com.jalvilio.mobile.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户
 */
public class Customer {

	private String id;
	private String nickName;//userName
	private String contactName;
	/**
	 * Read by bdpush Utils.setBdPushTag as this user's push tag, and skipped there when null.
	 */
	private String phone;//contactMobile
	private String birthday;
	/**
	 * Holds 0, the int default and outside the listed 1 to 3, until setSex is called.
	 */
	private int sex;//1 男 2 女 3 未设置
	private int creditPoint;
	private double cashAmount;
	private String cardNumber;
	private String avatarPic;
	private List<Address> customeraddresses;
	private List<String> customeralliances;

	//关注的商家、三级分类、四级分类的 id
	public List<String> favSuppliers = new ArrayList<String>();
	/**
	 * These lists are public and non-null from construction, so every reader shares the same list
	 * objects and edits show through at once.
	 */
	public List<String> favThreeTypes = new ArrayList<String>();
	public List<String> favFourTypes = new ArrayList<String>();

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public void setContactName(String contactName) {
		this.contactName = contactName;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public int getCreditPoint() {
		return creditPoint;
	}
	public void setCreditPoint(int creditPoint) {
		this.creditPoint = creditPoint;
	}
	public double getCashAmount() {
		return cashAmount;
	}
	public void setCashAmount(double cashAmount) {
		this.cashAmount = cashAmount;
	}
	public String getCardNumber() {
		return cardNumber;
	}
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	public String getAvatarPic() {
		return avatarPic;
	}
	public void setAvatarPic(String avatarPic) {
		this.avatarPic = avatarPic;
	}
	public List<Address> getCustomeraddresses() {
		return customeraddresses;
	}
	/**
	 * Stores the given list reference without copying it.
	 */
	public void setCustomeraddresses(List<Address> customeraddresses) {
		this.customeraddresses = customeraddresses;
	}
	public void setCustomeralliances(List<String> customeralliances) {
		this.customeralliances = customeralliances;
	}
}
