/*
 * Shows one row per ShoppingCartIterm with the supplier's company name and the cart total,
 * prefixed by a yuan sign. Rows are recycled through a HolerView tag that caches the row's views.
 * The list is given only in the constructor and has no setter.
 */
package com.jalvilio.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.ShoppingCartIterm;

import java.util.List;

public class ShopCartAdapter extends BaseAdapter {
	private List<ShoppingCartIterm> shoppingCartIterms;
	private Context context;
	private LayoutInflater inflater;
	private List<String> list;

	public ShopCartAdapter(Context context,
			List<ShoppingCartIterm> shoppingCartIterms) {
		super();
		this.context = context;
		this.shoppingCartIterms = shoppingCartIterms;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Unlike the other list adapters, there is no null guard, so the constructor must receive
		// a non-null list.
		return shoppingCartIterms.size();
	}

	@Override
	public ShoppingCartIterm getItem(int position) {
		return shoppingCartIterms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolerView holer = null;
		final ShoppingCartIterm scCartIterm = getItem(position);
		if (convertView == null) {
			holer = new HolerView();
			convertView = inflater.inflate(R.layout.shop_cart_item, null);
			holer.supName = (TextView) convertView
					.findViewById(R.id.shopCart_item_supName);
			holer.moneyTotal = (TextView) convertView
					.findViewById(R.id.shopCart_item_money);
			holer.productLay = (LinearLayout) convertView
					.findViewById(R.id.shopCart_productItem_entry);
			convertView.setTag(holer);
		} else {
			// A reused row gets its cached views back instead of looking them up again.
			holer = (HolerView) convertView.getTag();
		}

		// Each cart item must have a non-null supplier, or this line throws.
		holer.supName.setText(scCartIterm.getSupplier().getCompanyName());
		// The total is joined onto the yuan sign as text; for example, a total of 25.5 is shown as
		// "￥25.5".
		holer.moneyTotal.setText("￥" + scCartIterm.getTotalAmount());
		return convertView;
	}

	class HolerView {
		TextView supName;
		TextView moneyTotal;
		LinearLayout productLay;
	}

}
