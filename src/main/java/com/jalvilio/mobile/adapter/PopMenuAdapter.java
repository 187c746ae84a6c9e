/*
 * Backs a popup menu list with one text row per string, reusing row views through their tag. The
 * list is kept as given, so it must be non-null, and later edits to it show only after the list
 * view refreshes.
 */
package com.jalvilio.mobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvilio.mobile.cmccschool.R;

import java.util.List;

/**
 * 弹出菜单的文字行
 */
public class PopMenuAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<String> itemList;

	public PopMenuAdapter(LayoutInflater mInflater, List<String> itemList) {
		this.mInflater = mInflater;
		this.itemList = itemList;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text;
		if (convertView == null) {
			// With a null parent, the inflater does not apply the parent's layout params to the
			// row root.
			convertView = mInflater.inflate(R.layout.pop_menu_item, null);
			text = (TextView) convertView.findViewById(R.id.pop_menu_txt);
			// The row's TextView is kept as the tag, so a recycled row reuses it without another
			// lookup.
			convertView.setTag(text);
		} else {
			text = (TextView) convertView.getTag();
		}
		text.setText(itemList.get(position));
		return convertView;
	}
}
