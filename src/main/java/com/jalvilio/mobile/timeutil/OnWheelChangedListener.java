/*
 * Callback receiving a WheelView's previous and new value when that value changes.
 */
package com.jalvilio.mobile.timeutil;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
