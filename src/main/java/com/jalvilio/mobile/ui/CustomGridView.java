/*
 * GridView that measures itself tall enough to show all its rows instead of scrolling.
 */
package com.jalvilio.mobile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的 GridView：高度撑开到显示全部条目，可放在 ScrollView 或 ListView 头部里
 */
public class CustomGridView extends GridView {

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a very large size lets GridView measure every row; the shift keeps the size
		// within the bits MeasureSpec leaves beside its two mode bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
