/*
 * Callback told when a WheelView starts scrolling and when it finishes.
 */
package com.jalvilio.mobile.timeutil;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);
	
	void onScrollingFinished(WheelView wheel);
}
