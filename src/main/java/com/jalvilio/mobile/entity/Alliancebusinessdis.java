/*
 * Data holder for a discount offer. Most fields have only setters; only the title, title picture
 * and supplier id can be read back from this class.
 */
package com.jalvilio.mobile.entity;

/**
 * 联盟商家优惠活动
 */
public class Alliancebusinessdis {

	private String id;
	/**
	 * Stored as an int with no getter, and this class gives its values no meaning.
	 */
	private int allianceType;
	private String title;
	private String titlepic;//标题图片
	private String content;
	private String description;
	/**
	 * Begin and end times are kept as plain strings, with no parsing or order check between them.
	 */
	private String beginTime;
	private String endTime;
	private String supplierId;

	public void setId(String id) {
		this.id = id;
	}
	public void setAllianceType(int allianceType) {
		this.allianceType = allianceType;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitlepic() {
		return titlepic;
	}
	public void setTitlepic(String titlepic) {
		this.titlepic = titlepic;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getSupplierId() {
		return supplierId;
	}
	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}
}
