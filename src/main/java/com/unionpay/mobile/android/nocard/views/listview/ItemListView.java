/*
 * Lays out a vertical, non-recycling list with one row per model item. refresh asks the inner
 * adapter for each row view and adds it at full width and a fixed height. It also gives each row a
 * click listener and a background that depends on the row's position. Whole-row clicks reach
 * onItemClick, and clicks on an inner control reach onItemAction; both are keyed by the position
 * stored in the row's tag. showItems must run before refresh, because showItems is what creates
 * the adapter.
 */
package com.unionpay.mobile.android.nocard.views.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.List;

public final class ItemListView extends LinearLayout {
	private static final int defaultItemHeight = com.unionpay.mobile.android.global.a.y;
	private Context context = null;
	private List<com.unionpay.mobile.android.model.c> items = null;
	private ItemAdapter adapter = null;

	/**
	 * -1 means unset, and refresh then falls back to defaultItemHeight.
	 */
	private int itemHeight = -1;

	OnItemActionListener listener = null;

	private Drawable normalDrawable = null;
	private List<Drawable> drawables = null;
	private Drawable selectedDrawable = null;

	public ItemListView(Context ctx, List<com.unionpay.mobile.android.model.c> list,
			OnItemActionListener onitemactionlistener) {
		super(ctx);
		this.context = ctx;
		this.items = list;
		this.listener = onitemactionlistener;
		setOrientation(LinearLayout.VERTICAL);
	}

	public final void refresh() {
		removeAllViews();
		int i = adapter.getCount();
		int height = itemHeight == -1 ? defaultItemHeight : itemHeight;
		// A width of -1 is MATCH_PARENT, and this single params object is shared by every row.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				-1, height);
		for (int j = 0; j < i; j++) {
			// A null convertView makes the adapter build a new row on every call, and a null
			// parent skips its focus-blocking step.
			View view = adapter.getView(j, null, null);
			view.setOnClickListener(new ItemClickListener(this));
			addView(view, layoutParams);

			// background shape depends on the row's position in the list
			Drawable selectedBg = null;
			Drawable normalBg = null;
			// A single row gets the d.a(true) and d.a(false) pair. Otherwise the first, last and
			// middle rows pass 3, 12 and 0 to d.b. For example, with three rows, j=0 uses 3, j=1
			// uses 0 and j=2 uses 12.
			if (i == 1) {
				selectedBg = com.unionpay.mobile.android.utils.d.a(true);
				normalBg = com.unionpay.mobile.android.utils.d.a(false);
			} else {
				if (j == 0) {
					selectedBg = com.unionpay.mobile.android.utils.d.b(-787971, 3);
					normalBg = com.unionpay.mobile.android.utils.d.b(-12607521, 3);
				} else if (j == i - 1) {
					selectedBg = com.unionpay.mobile.android.utils.d.b(-787971, 12);
					normalBg = com.unionpay.mobile.android.utils.d.b(-12607521, 12);
				} else {
					selectedBg = com.unionpay.mobile.android.utils.d.b(-787971, 0);
					normalBg = com.unionpay.mobile.android.utils.d.b(-12607521, 0);
				}
			}

			view.setBackgroundDrawable(com.unionpay.mobile.android.utils.d.a(selectedBg, normalBg));
		}

	}

	/**
	 * getView uses only the first element, and only for items whose d() returns 0; the two single
	 * drawables are cleared here.
	 */
	public final void setDrawables(List<Drawable> list) {
		this.normalDrawable = null;
		this.drawables = list;
		this.selectedDrawable = null;
	}

	public final void showItems() {
		if (adapter == null) {
			adapter = new ItemAdapter();
		}
		refresh();
	}

	public interface OnItemActionListener {
		void onItemClick(int i);

		void onItemAction(int i);
	}

	final class ItemAdapter extends BaseAdapter {

		@Override
		public final int getCount() {
			// A null list and an empty list both count as zero rows, so refresh then adds nothing.
			return (null == items || items.size() <= 0) ? 0 : items.size();
		}

		@Override
		public final Object getItem(int i) {
			return null;
		}

		@Override
		public final long getItemId(int i) {
			return 0L;
		}

		ItemListView getListView() {
			return ItemListView.this;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			d iteminfoview = null;
			if (parent != null) {
				parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			}
			// refresh always passes null here, so the reuse branch runs only for callers that hand
			// back an existing row.
			if (convertView == null) {
				Drawable selectedDrawable = null;
				if (items.get(position).d() == 0 && null != drawables) {
					selectedDrawable = drawables.get(0);
				}
				iteminfoview = new d(context, normalDrawable,
						selectedDrawable, ItemListView.this.selectedDrawable);
				iteminfoview.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				convertView = iteminfoview;
			} else {
				iteminfoview = (d) convertView;
			}
			// Both click listeners read this position back from the tag.
			convertView.setTag(Integer.valueOf(position));
			com.unionpay.mobile.android.model.c item = items.get(position);
			iteminfoview.a(item.c());
			iteminfoview.a(new AdapterClickListener(this));
			iteminfoview.a(position);
			return convertView;
		}

		private ItemAdapter() {

		}
	}

}
