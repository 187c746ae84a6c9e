package com.jalvilio.mobile.entity;

/**
 * 联通业务预约（Gson 写成 unicomOrderJson，字段名即为 JSON 键）
 */
public class UnicomOrder {

	private String unicomBusinessTypeId;
	private String communityName;
	private String mobile;
	private String realName;
	private String detailAddress;
	private String description;

	public String getUnicomBusinessTypeId() {
		return unicomBusinessTypeId;
	}
	public void setUnicomBusinessTypeId(String unicomBusinessTypeId) {
		this.unicomBusinessTypeId = unicomBusinessTypeId;
	}
	public String getCommunityName() {
		return communityName;
	}
	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public String getDetailAddress() {
		return detailAddress;
	}
	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
