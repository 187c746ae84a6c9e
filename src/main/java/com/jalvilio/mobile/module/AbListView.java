/*
 * Passes the context and XML attributes to ListView and adds no behaviour of its own.
 */
package com.jalvilio.mobile.module;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 商家列表用的 ListView（头部、底部、适配器都按 ListView 的用法）
 */
public class AbListView extends ListView {

	/**
	 * The two-argument constructor is the one layout inflation calls, so the view can be declared
	 * in XML.
	 */
	public AbListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
