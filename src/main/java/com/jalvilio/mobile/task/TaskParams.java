/*
 * Carries named task arguments in a HashMap, with getters that convert on read.
 */
package com.jalvilio.mobile.task;

import java.util.HashMap;

/**
 * 任务参数。
 */
public class TaskParams {

	private HashMap<String, Object> params = new HashMap<String, Object>();

	public void put(String key, Object value) {
		params.put(key, value);
	}

	public String getString(String key) {
		Object value = params.get(key);
		return value == null ? null : value.toString();
	}

	public int getInt(String key) {
		// The stored value must be a Number: a missing key throws NullPointerException and another
		// type throws ClassCastException; 3.9 gives 3.
		return ((Number) params.get(key)).intValue();
	}

	public double getDouble(String key) {
		return ((Number) params.get(key)).doubleValue();
	}
}
