/*
 * Caches child view lookups on list item views: the first lookup of an id calls findViewById, and
 * later lookups reuse the stored view.
 */
package com.jalvilio.mobile.util;

import android.util.SparseArray;
import android.view.View;

/**
 * ViewHolder：子控件缓存在 convertView 的 tag 里。
 */
public class AdapterUtil {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		// The tag must be unset or a SparseArray made here, since any other tag throws
		// ClassCastException.
		SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			convertView.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		// An id that is not found stores null and is searched again on the next call.
		if (childView == null) {
			childView = convertView.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
