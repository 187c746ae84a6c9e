/*
 * Checks a string against a date pattern with strict parsing.
 */
package com.jalvilio.mobile.timeutil;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 判断字符串是否是给定格式的日期
 */
public class JudgeDate {

	/**
	 * @return value 按 pattern（如 "yyyy-MM-dd"）严格解析成功时为 true
	 */
	public static boolean isDate(String value, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		try {
			// Formatting the parsed date again and comparing rejects input that strict parsing
			// accepts, e.g. "2015-3-1" parses under yyyy-MM-dd but formats as "2015-03-01"; strict
			// mode itself rejects "2015-02-30".
			return format.format(format.parse(value)).equals(value);
		} catch (ParseException e) {
			return false;
		}
	}
}
