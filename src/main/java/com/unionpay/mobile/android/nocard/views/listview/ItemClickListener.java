/*
 * Click handler that refresh sets on each whole row. It reads the position stored in the view's
 * Integer tag and passes it to onItemClick when a listener exists.
 */
package com.unionpay.mobile.android.nocard.views.listview;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
	final ItemListView listView;

	ItemClickListener(ItemListView itemListView) {
		this.listView = itemListView;
	}

	@Override
	public final void onClick(View view) {
		if (listView.listener != null) {
			listView.listener.onItemClick(((Integer) view.getTag())
					.intValue());
		}
	}
}
