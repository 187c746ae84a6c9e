/*
 * Debounces taps using one static timestamp shared by every caller.
 */
package com.jalvilio.mobile.util;

public class BtnClickUtils {
	
	private static long lastClickTime;

	public static boolean isFastDoubleClick(int longTime) {
	    long time = System.currentTimeMillis();
	    long timeD = time - lastClickTime;
	    // With longTime 500, clicks at 1000 and 1300 give false then true; a rejected click leaves
	    // lastClickTime unchanged.
	    if ( 0 < timeD && timeD < longTime) {   
	        return true;   
	    }   
	    lastClickTime = time;
	    return false;   
	}
}
