/*
 * Holds screen request codes. conpunCode and BANNER share 1, and addressCode and SUPPLIERS share
 * 2, so the members of each pair cannot be told apart.
 */
package com.jalvilio.mobile.consts;

/**
 * UI对应code
 * 
 */
public class UICode {
	public static final int conpunCode = 1;
	public static final int addressCode = 2;
	public static final int SUPPLIERS = 2; // 商家
	public static final int BANNER = 1; // banner
	//商圈切换code
	public static final int changeAddressCode = 13;
	public static final int changeCityCode=14;
	
    
}
