package com.jalvilio.mobile.entity;

/**
 * 开通服务的城市（Gson 解析 cityserveraddressList，字段名即为 JSON 键）
 */
public class CityModel {

	private String city;
	private String number;//城市编码
	private String serviceaddress;//服务器地址，末尾无 /

	public String getCity() {
		return city;
	}
	public String getNumber() {
		return number;
	}
	public String getServiceaddress() {
		return serviceaddress;
	}
}
