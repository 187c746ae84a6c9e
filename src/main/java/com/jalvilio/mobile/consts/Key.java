/*
 * Holds global constants shared across screens. These include string keys for passing and storing
 * values, order-group and order-status codes, category ids, banner jump types, and alliance codes.
 * The string values are the literal keys, so changing one changes which data is found.
 */
package com.jalvilio.mobile.consts;

/**
 * 全局变量key
 * 
 */
public class Key {

	public static final String CURRENT_ADDRESS = "current_address";// 用户当前所在地

	public static final String LOCATION_CS = "ncity";
	public static final String LOCATION_WD = "nlontitude";
	public static final String LOCATION_JD = "nlatitude";
	
	/**
	 * These three codes pick an order group, numbered 1 to 3. They are a separate scheme from the
	 * order_ status codes below.
	 */
	public static final int WAIT_PAY_OREDR = 1; // 待付款
	public static final int WAIT_ORDER = 2; // 待消费
	public static final int OLD_OREDR = 3; // 以往订单

	public static final String MYORDER_POSTION = "position"; // 我的服务标识
	public static final String ORDER_TYPE = "MY_ORDER_TYPE"; // 我的服务标识
 
	public static final String MY_COUPON_TOTAL = "MY_COUPON_TOTAL"; // 我的优惠卷数量
	public static final String MY_MSG_TOTAL = "MY_MSG_TOTAL"; // 我最新消息数量
	public static final String MY_MENBENR_TOTAL = "MY_MENBENR_TOTAL"; // 我的会员卡数量
	/**
	 * Unlike the other keys, this value contains a dot.
	 */
	public static final String PJ_TOTAL = "pj.totalCount"; // 评价数量
	
	public static final String ORDER_WAIT_TOTAL = "ORDER_WAIT_TOTAL"; // 待消费订单数量
	public static final String ORDER_PAY_WAIT_TOTAL = "ORDER_PAY_WAIT_TOTAL"; // 待付款消费订单数量
	public static final String ORDER_OLD_TOTAL = "ORDER_OLD_TOTAL"; // 以往消费订单数量
	
	/*******************我的服务界面数据************************/
	public static final String TIPS_DFK = "waitePayedNum"; // 待付款
	public static final String TIPS_DFH = "waiteSendNum"; // 待发货
	public static final String TIPS_DSH = "waiteRecivenNum"; // 待收货
	public static final String TIPS_HYK = "myMenberCards"; // 我的会员卡
	public static final String TIPS_DPJ = "waiteRedNum"; // 待评价
	public static final String TIPS_TKZ = "inBackMoneyNum"; // 退款中
	public static final String TIPS_YHQ = "myCouponTotal"; // 优惠券
	public static final String TIPS_XXZX = "myNewsTotal"; // 消息中心
	
	
	public static final String CT = "餐厅";
	public static final String CS = "超市";
	public static final String DYY = "电影院";
	

	/********************我的服务**********************/
	public static final int order_ALL = -3; // 全部订单
	public static final int order_DPJ = 0; // 待评价 
	public static final int order_DFH = 1; // 待发货
	public static final int order_TKZ = 4; // 退款中
	public static final int order_DFK = 5; // 待付款
	public static final int order_DSH = 8; // 待收货

	/******************美食**********************/
	public static final String FOOD = "美食餐饮";
	public static final String LIFE = "生活服务";
	public static final String SUPERMARKET = "购物";
	public static final String EDUCATION = "教育亲子";
	public static final String HAIRDRESSING = "医疗保健";
	public static final String HOTEL = "酒店旅行";
	public static final String HEALTH = "健身休闲";
	

	/**
	 * Category ids are stored as strings from "1" to "11". SC_CT, SC_CS and SC_DYY share the
	 * values "9", "10" and "11" with ZS_CT, ZS_GW and ZS_DYY, so those pairs cannot be told apart
	 * by value.
	 */
	public static final String SC_FOOD = "3";
	public static final String SC_LIFE = "2";
	public static final String SC_SUPERMARKET = "7";
	public static final String SC_EDUCATION = "4";
	public static final String SC_HAIRDRESSING = "5";
	public static final String SC_HOTEL = "6";
	public static final String SC_HEALTH = "1";
	public static final String SC_JYZ= "8"; // 加油站
	public static final String SC_CT= "9"; // 餐厅
	public static final String SC_CS= "10"; // 超市
	public static final String SC_DYY= "11"; // 电影院
	
	public static final String ZS_GW= "10"; // 购物
	public static final String ZS_CT= "9"; // 餐厅
	public static final String ZS_DYY= "11"; // 电影院
	public static final String ZS_SHFW= "12"; // 生活服务
	
	public static final String CBB_CT= "餐饮美食"; // 餐厅
	public static final String CBB_GW= "百货购物"; // 购物
	public static final String CBB_DYY= "电影娱乐"; // 电影院
	public static final String CBB_SHFW= "生活服务"; // 生活服务

	/**
	 * Banner jump types run from 1 to 5. Code that handles banners chooses its target by this
	 * number.
	 */
	public static final int BANNER_SUPPLIER = 1;// 跳转商家信息
	public static final int BANNER_PROPERTY = 2;// 跳转物业信息
	public static final int BANNER_MESSAGE = 3;// 跳转物业消息
	public static final int BANNER_LIANTONG = 4;// 跳转联通商铺
	public static final int BANNER_CITY = 5;//跳转城市列表
	
	
	/********************联盟验证**********************/
	public static final String LIANTONG = "1"; // 联通
	public static final String ZHAOSHANG = "2"; // 招行
	public static final String WOZHIFU = "3";  // 沃支付
	public static final String YIDONG = "4"; // 移动
	public static final String LIANTONG_NAME = "中国联通"; // 联通
	public static final String ZHAOSHANG_NAME = "招商银行"; // 招行
	public static final String WOZHIFU_NAME = "沃支付";  // 沃支付
	public static final String YIDONG_NAME = "中国移动"; // 移动
	
	/**
	 * This is fixed placeholder text for reviews.
	 */
	public static final String Deflut_PJ = "这个人很懒!什么都没留下!!!";

	/********************联盟**********************/
	public static final String ALLIANCE_LD = "1"; // 联动
	public static final String ALLIANCE_CMB = "2"; // 招行
	public static final String ALLIANCE_WO = "3";  // 沃支付
	public static final String ALLIANCE_CMCC = "4"; // 移动
	
}
