/*
 * Collects the fields of a business appointment request: business type id, community name, mobile,
 * real name, detailed address and a description. It has only setters, because Gson reads the
 * fields directly when it writes the JSON.
 */
package com.jalvilio.mobile.entity;

/**
 * 联通业务预约（Gson 写成 unicomOrderJson，字段名即为 JSON 键）
 */
public class UnicomOrder {

	/**
	 * Fields that are never set stay null, and Gson skips null fields by default, so they are left
	 * out of the JSON instead of being written as null.
	 */
	private String unicomBusinessTypeId;
	private String communityName;
	private String mobile;
	private String realName;
	private String detailAddress;
	private String description;

	public void setUnicomBusinessTypeId(String unicomBusinessTypeId) {
		this.unicomBusinessTypeId = unicomBusinessTypeId;
	}
	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
