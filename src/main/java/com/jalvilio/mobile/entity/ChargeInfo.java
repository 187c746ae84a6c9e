/*
 * Serializable record of one shop charge, holding cash and extra amounts, creator, creation time
 * and a remark in public fields.
 */
package com.jalvilio.mobile.entity;

import java.io.Serializable;

public class ChargeInfo implements Serializable{

	private static final long serialVersionUID = -464594591282253971L;
	public String id;
	public String shopNo;
	//现金
	public double money;
	//附加费
	public double handselMoney;
	
	public String createTime;
	
	public String creator;
	//描述
	public String remark;

}
