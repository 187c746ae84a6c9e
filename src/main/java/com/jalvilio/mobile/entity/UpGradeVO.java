/*
 * Serializable upgrade step: grade name, upgrade price, rebate ratio, and a type code from the
 * TYPE constants with its value held in dataValue.
 */
package com.jalvilio.mobile.entity;

import java.io.Serializable;

public class UpGradeVO implements Serializable {

	public static final String TYPE_DISCOUNT="1";//折数，
	public static final String TYPE_STORED="2";//储蓄金额

	private static final long serialVersionUID = -575688138126017497L;
	public String id;
	//当前所在等级
	public String gradeName;
	//升等级的条件
	public double price;
	//返利比
	public double rebate;
	//积分 或者是储蓄
	public String type;
	public double dataValue;
}
