/*
 * Supplies a wheel's item count, the text of each item by index, and a maximum length.
 */
package com.jalvilio.mobile.timeutil;

public interface WheelAdapter {
    public int getItemsCount();
    
    public String getItem(int index);

	public int getMaximumLength();
}
