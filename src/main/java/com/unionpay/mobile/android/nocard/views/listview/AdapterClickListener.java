/*
 * Click handler that ItemAdapter gives to each row. It passes the row's Integer tag, which is its
 * position, to onItemAction, but only when a listener is set.
 */
package com.unionpay.mobile.android.nocard.views.listview;

import android.view.View;

final class AdapterClickListener implements View.OnClickListener {
	final ItemListView.ItemAdapter adapter;

    AdapterClickListener(ItemListView.ItemAdapter itemAdapter) {
		this.adapter = itemAdapter;
	}

	@Override
	public final void onClick(View view) {
		if (adapter.getListView().listener != null) {
			adapter.getListView().listener
					.onItemAction(((Integer) view.getTag()).intValue());
		}
	}
}
