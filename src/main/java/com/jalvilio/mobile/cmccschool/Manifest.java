/*
 * Declares the string name of a custom location-service permission.
 */
package com.jalvilio.mobile.cmccschool;

public final class Manifest {
	
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    }
}
