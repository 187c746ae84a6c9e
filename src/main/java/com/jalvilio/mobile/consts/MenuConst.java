/*
 * Holds menu layout numbers: a right-edge distance of 0 and padding of 100.
 */
package com.jalvilio.mobile.consts;

/**
 * menu常量
 * 
 *
 */
public class MenuConst {
	/**
	 * menu离右边界的距离
	 */
	public static final int RIGHTEDGE=0;
	public static final int MENU_PADD=100;
}
