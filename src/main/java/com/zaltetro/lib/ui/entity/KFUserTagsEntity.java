/*
 * Plain holder for a visitor's tags. nickname has a getter and a setter, and the other eight
 * fields have setters only. Every field starts null.
 */
package com.zaltetro.lib.ui.entity;

/**
 * 访客的标签(保存在 vCard 里)。
 */
public class KFUserTagsEntity {

	private String nickname;
	private String sex;
	private String language;
	private String city;
	private String province;
	private String country;
	private String other;
	private String appkey;
	private String linkfullID;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public void setLinkfullID(String linkfullID) {
		this.linkfullID = linkfullID;
	}
}
