/*
 * TextView that always reports itself as focused, so marquee text scrolls without real focus.
 */
package com.jalvilio.mobile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 总是处于“获得焦点”状态的 TextView，单行 ellipsize="marquee" 时文字可以跑马灯滚动
 */
public class FocusedtrueTV extends TextView {

	public FocusedtrueTV(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
