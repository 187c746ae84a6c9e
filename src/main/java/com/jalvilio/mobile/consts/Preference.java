/*
 * Holds SharedPreferences key names. They cover badge counts, the device id, the chosen city and
 * host, the login city and credentials, the default property company, the current hot area with
 * its coordinates, and credit score. The logout receiver writes empty strings under USERNAME_KEY
 * and PASSWORD_KEY, so readers must treat a blank value as logged out, not as a real name.
 */
package com.jalvilio.mobile.consts;

/**
 * 系统偏好设置可以存放Key
 * 
 */
public class Preference {
	/*******************登录红点数*********************************/
	public static final String PHONE = "phone";
	public static final String MYPUSH_COUPONCOUNT = "myCouponCountNum";
	public static final String MYPUSH_PRONESCOUNT = "promotionnewsCountNum";
	public static final String MYPUSH_CENTERCOUNT= "informationCenterCountNum";
	public static final String MYPUSH_COUPONCANCOUNT = "myCouponCanUseCountNum";
	public static final String MYPUSH_NOTAILCOUNT = "myPropertyNotiTotals";
	
	/**
	 * Each value is the literal preference key. Changing a value leaves any data saved under the
	 * old key unreachable.
	 */
	public static final String DEVICE_ID = "the_phone_device_id";
	public static final String CHOSE_CITY_KEY = "chose_city_key";
	public static final String CHOSE_CITY_ID_KEY = "chose_city_id_key";
	public static final String CHOSE_HOST_KEY = "chose_host_key";
	public static final String LOGIN_CITY_KEY="login_city_key";	//登录界面选择的城市key
	public static final String USERNAME_KEY = "username_key";			//名字:key
	public static final String PASSWORD_KEY = "password_key";
	public static final String SCategorys = "SCategorys";
	public static final String propertyCompanyId = "propertyCompany_id";   // 默认物业公司
	public static final String HOTAREA_ID = "hotArea_id";	//热点地区
	public static final String HOTAREA_NAME = "hotArea_name";//当前热点名
	/**
	 * Latitude and longitude use separate keys, so updating the current hot area means writing
	 * both of them.
	 */
	public static final String HOTAREA_LAT = "hotArea_latitude";//当前热点纬度
	public static final String HOTAREA_LOT = "hotArea_longitude";//当前热点经度
	public static final String CREDIT_SCORE = "credit_score";	//我的积分
}
