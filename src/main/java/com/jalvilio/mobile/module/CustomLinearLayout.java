/*
 * setCustomAdapter clears the layout and adds one new view per adapter item, in adapter order.
 */
package com.jalvilio.mobile.module;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 按适配器逐条加子视图的 LinearLayout（放在 ScrollView 里代替 ListView，行不复用）
 */
public class CustomLinearLayout extends LinearLayout {

	public CustomLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCustomAdapter(BaseAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing null as convertView makes the adapter build a fresh view for every row;
			// after the data changes, calling setCustomAdapter again rebuilds them all.
			addView(adapter.getView(i, null, this));
		}
	}
}
