package com.jalvilio.mobile.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期比较。
 */
public class DateUtil {

	/** 今天：yyyy-MM-dd */
	public static String getStringDateShort() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** 取货时间不对（无法识别或早于现在）返回 true */
	public static boolean compare_order_date(String time) {
		Date d = CodeFromat.fromatTime(time);
		return d == null || d.before(new Date());
	}

	/** 已开始（不晚于现在）返回 true */
	public static boolean compare_start_date(String time) {
		Date d = CodeFromat.fromatTime(time);
		return d != null && !d.after(new Date());
	}

	/** 未结束（不早于现在）返回 true */
	public static boolean compare_end_date(String time) {
		Date d = CodeFromat.fromatTime(time);
		return d != null && !d.before(new Date());
	}
}
