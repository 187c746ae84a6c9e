package com.jalvilio.mobile.util;

/**
 * 输入校验。注意 authPwd 返回 true 表示密码含非法字符。
 */
public class AuthInputUtil {

	/** 为 null 或只有空白 */
	public static boolean empty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 手机号：1 开头 11 位数字 */
	public static boolean authPhone(String phone) {
		return phone.matches("^1\\d{10}$");
	}

	/** 密码长度 6-20 */
	public static boolean authPwdLength(String pwd) {
		return pwd.length() >= 6 && pwd.length() <= 20;
	}

	/** 手机号或会员卡号：6-20 位数字 */
	public static boolean authCart(String cart) {
		return cart.matches("^\\d{6,20}$");
	}

	/** 含数字、字母、下划线以外的字符时返回 true */
	public static boolean authPwd(String pwd) {
		return !pwd.matches("^\\w+$");
	}
}
