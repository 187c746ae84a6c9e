/*
 * Supplies wheel items for a contiguous integer range and formats each value with an optional
 * String.format pattern.
 */
package com.jalvilio.mobile.timeutil;

/**
 * 滚轮的数字适配器：minValue..maxValue，可带格式（如 "%02d"）
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive: 1..12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		// Indexes outside the range give null instead of throwing.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public int getMaximumLength() {
		// Width in characters of the longest value: -5..12 gives 2 digits plus 1 for the minus
		// sign, so 3; with a format only maxValue is formatted and the longer length wins, e.g.
		// "%02d" on 0..9 gives 2.
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int len = Integer.toString(max).length();
		if (minValue < 0) {
			len++;
		}
		if (format != null) {
			len = Math.max(len, String.format(format, maxValue).length());
		}
		return len;
	}
}
