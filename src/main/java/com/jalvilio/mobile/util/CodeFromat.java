/*
 * Reformats server text: turns timestamps separated by "T" into display strings or a Date, and
 * groups codes in fours.
 */
package com.jalvilio.mobile.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 服务器字符串格式化。服务器时间形如 "2015-03-01T09:30:00"。
 */
public class CodeFromat {

	/** "2015-03-01T09:30:00" → "2015-03-01 09:30:00" */
	public static String msgTime(String time) {
		// Replaces every T, not only the date-time separator.
		return time.replace('T', ' ');
	}

	/** "2015-03-01T09:30:00" → "2015-03-01 09:30" */
	public static String orderTime(String time) {
		String t = msgTime(time);
		// Keeps the first 16 characters, "yyyy-MM-dd HH:mm"; shorter input is returned whole.
		return t.length() > 16 ? t.substring(0, 16) : t;
	}

	/** "2015-03-01T09:30:00" → "2015-03-01" */
	public static String subTimeByT(String time) {
		int i = time.indexOf('T');
		// Input with no T is returned unchanged.
		return i < 0 ? time : time.substring(0, i);
	}

	/** 消费密码/券码每 4 位空一格："12345678" → "1234 5678" */
	public static String fromat(String code) {
		if (code == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < code.length(); i++) {
			// A space goes before every fourth character after the first: "1234567890" gives "1234
			// 5678 90".
			if (i > 0 && i % 4 == 0) {
				sb.append(' ');
			}
			sb.append(code.charAt(i));
		}
		return sb.toString();
	}

	/** 服务器时间 → Date，解析失败返回 null */
	public static Date fromatTime(String time) {
		try {
			// Uses the default time zone; parse ignores trailing text such as fractional seconds,
			// and a null input fails inside the try, so it also gives null.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(msgTime(time));
		} catch (Exception e) {
			return null;
		}
	}
}
