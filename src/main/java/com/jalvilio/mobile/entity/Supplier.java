/*
 * Serializable supplier profile held by cart items and member cards, covering contact details,
 * location, delivery and payment flags, promotion state, coupon figures, categories and alliance
 * memberships. Every field is private and reached through a plain getter and setter with no
 * checks, so coded ints such as isCashOnDelivery and promotionStatus hold whatever the caller
 * sets.
 */
package com.jalvilio.mobile.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 供货商
 */
public class Supplier implements Serializable {
	
	/**
	 * Fixed stream id; changing it makes Supplier objects serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = -1043467443980543804L;

	private String id;
	private String noticeTopic;
	/**
	 * The minimum order value is kept as a String, so any numeric comparison needs parsing by the
	 * caller.
	 */
	private String deliveryLeastValue;
	/**
	 * The notice times are stored as text in whatever format the source supplies; nothing here
	 * parses them.
	 */
	private String noticeBeginTime;//通知开始时间（抢购商家特有）
	private String noticeEndTime;//通知结束时间（抢购商家特有）
	
	
	/**
	 * isDelivery and isPayOnLine are int flags that default to 0 when unset, which matches neither
	 * 1 nor 2 in the coding used by isCashOnDelivery.
	 */
	private int isDelivery;
	/**
	 * Defaults to 0 before it is set, which is neither of the two documented values.
	 */
	private int isCashOnDelivery;//是否货到付款（1=不允许,2=允许）
	/**
	 * The default of 0 is outside the documented range of 1 to 4.
	 */
	private int promotionStatus;//促销状态（1：特价活动，2：代金券，3：抢购，4.满数减款）
	private int isPayOnLine;
	/**
	 * Coordinates are doubles; their accessors are named getsLongitude, setsLatitude and so on,
	 * following the field names.
	 */
	private double sLongitude;
	private double sLatitude;
	/**
	 * gradePoint, couponsPrice and shipment are doubles that default to 0.0.
	 */
	private double gradePoint; 
	private double couponsPrice;
	private double shipment;
	/**
	 * Count of gift coupons, default 0; the setter also accepts negative values.
	 */
	private int giftCouponNumber;
	private String contactPhone;
	private String contactMobile;
	private String description;
	private String companyPic;
	
	private String companyName;
	private String companyAddress;
	/**
	 * Distance is held as a String and is not computed from sLongitude and sLatitude here.
	 */
	private String distance;
	private String brandPic;
	private String serviceDesc;//配送描述
	/**
	 * First and second level categories are both plain Strings.
	 */
	private String sfirstcategory;
	private String ssecondcategory;
	/**
	 * Null until setUnion is called; the list is stored and returned by reference.
	 */
	private List<Unis> union;
 
    
	
	public List<Unis> getUnion() {
		return union;
	}
	public void setUnion(List<Unis> union) {
		this.union = union;
	}
	public String getSfirstcategory() {
		return sfirstcategory;
	}
	public void setSfirstcategory(String sfirstcategory) {
		this.sfirstcategory = sfirstcategory;
	}
	public String getSsecondcategory() {
		return ssecondcategory;
	}
	public void setSsecondcategory(String ssecondcategory) {
		this.ssecondcategory = ssecondcategory;
	}
	public String getBrandPic() {
		return brandPic;
	}
	public void setBrandPic(String brandPic) {
		this.brandPic = brandPic;
	}
	public int getIsCashOnDelivery() {
		return isCashOnDelivery;
	}
	public void setIsCashOnDelivery(int isCashOnDelivery) {
		this.isCashOnDelivery = isCashOnDelivery;
	}
	public String getNoticeBeginTime() {
		return noticeBeginTime;
	}
	public void setNoticeBeginTime(String noticeBeginTime) {
		this.noticeBeginTime = noticeBeginTime;
	}
	public String getNoticeEndTime() {
		return noticeEndTime;
	}
	public void setNoticeEndTime(String noticeEndTime) {
		this.noticeEndTime = noticeEndTime;
	}
	public int getIsPayOnLine() {
		return isPayOnLine;
	}
	public void setIsPayOnLine(int isPayOnLine) {
		this.isPayOnLine = isPayOnLine;
	}
	public int getGiftCouponNumber() {
		return giftCouponNumber;
	}
	public void setGiftCouponNumber(int giftCouponNumber) {
		this.giftCouponNumber = giftCouponNumber;
	}
	public String getDeliveryLeastValue() {
		return deliveryLeastValue;
	}
	/**
	 * Stores the text as given, with no check that it is numeric.
	 */
	public void setDeliveryLeastValue(String deliveryLeastValue) {
		this.deliveryLeastValue = deliveryLeastValue;
	}
	public double getShipment() {
		return shipment;
	}
	public void setShipment(double shipment) {
		this.shipment = shipment;
	}
	public String getServiceDesc() {
		return serviceDesc;
	}
	public void setServiceDesc(String serviceDesc) {
		this.serviceDesc = serviceDesc;
	}
	public String getCompanyPic() {
		return companyPic;
	}
	public void setCompanyPic(String companyPic) {
		this.companyPic = companyPic;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public int getIsDelivery() {
		return isDelivery;
	}
	public void setIsDelivery(int isDelivery) {
		this.isDelivery = isDelivery;
	}
public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getCompanyAddress() {
		return companyAddress;
	}
	public void setCompanyAddress(String companyAddress) {
		this.companyAddress = companyAddress;
	}
	public double getGradePoint() {
		return gradePoint;
	}
	public void setGradePoint(double gradePoint) {
		this.gradePoint = gradePoint;
	}
	public String getContactPhone() {
		return contactPhone;
	}
	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}
	public String getContactMobile() {
		return contactMobile;
	}
	public void setContactMobile(String contactMobile) {
		this.contactMobile = contactMobile;
	}
	public String getNoticeTopic() {
		return noticeTopic;
	}
	public void setNoticeTopic(String noticeTopic) {
		this.noticeTopic = noticeTopic;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getPromotionStatus() {
		return promotionStatus;
	}
	public void setPromotionStatus(int promotionStatus) {
		this.promotionStatus = promotionStatus;
	}
	public double getsLongitude() {
		return sLongitude;
	}
	public void setsLongitude(double sLongitude) {
		this.sLongitude = sLongitude;
	}
	public double getsLatitude() {
		return sLatitude;
	}
	public void setsLatitude(double sLatitude) {
		this.sLatitude = sLatitude;
	}
	public double getCouponsPrice() {
		return couponsPrice;
	}
	public void setCouponsPrice(double couponsPrice) {
		this.couponsPrice = couponsPrice;
	}

}
