/*
 * Plain holder for one home banner. Nothing here limits btype to the two listed values.
 */
package com.jalvilio.mobile.entity;

/**
 * 首页广告（imageUrl 为相对路径，显示时拼在 serverPath 后面）
 */
public class Banner {

	private String id;
	private String imageUrl;
	private int btype;//1 打开商家 tag，2 打开广告页
	/**
	 * Read together with btype; this class gives it no meaning of its own.
	 */
	private String tag;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public int getBtype() {
		return btype;
	}
	public void setBtype(int btype) {
		this.btype = btype;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
}
