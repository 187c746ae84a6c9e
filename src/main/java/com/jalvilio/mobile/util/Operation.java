package com.jalvilio.mobile.util;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 金额运算（BigDecimal，避免浮点误差）。
 */
public class Operation {

	public static double add(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static double sub(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static double mul(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	/** 金额显示，两位小数：12.5 → "12.50" */
	public static String doubleToStr(double d) {
		return new BigDecimal(Double.toString(d)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** 米 → 千米，保留一位小数 */
	public static double getDistance(double meter) {
		return new BigDecimal(Double.toString(meter)).divide(new BigDecimal("1000"), 1, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/** end 未过期（不早于 now）返回 true */
	public static boolean twoDateDistance(Date now, Date end) {
		return end != null && end.getTime() >= now.getTime();
	}
}
