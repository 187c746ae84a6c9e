/*
 * Feeds a grid with one cell per Position, showing its name field in a TextView inflated from
 * a_gdv_item. The list can be swapped through setData, which also refreshes the grid. The Context
 * passed to the constructor is not kept.
 */
package com.jalvilio.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Position;

import java.util.List;

/**
 * 首页按定位商圈取到的分类格子，每格显示分类名
 */
public class GdvTypeAdp extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Position> datas;

	/**
	 * A null list shows an empty grid.
	 */
	public GdvTypeAdp(LayoutInflater mInflater, List<Position> datas, Context context) {
		this.mInflater = mInflater;
		this.datas = datas;
	}

	public void setData(List<Position> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero cells, so the grid stays empty until setData supplies a list.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Position getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name;
		if (convertView == null) {
			// Inflated with a null parent, so the inflater does not apply the parent's layout
			// params to the cell root.
			convertView = mInflater.inflate(R.layout.a_gdv_item, null);
			name = (TextView) convertView.findViewById(R.id.gdv_item_name);
			// The TextView itself is stored as the tag, so recycled cells skip findViewById.
			convertView.setTag(name);
		} else {
			name = (TextView) convertView.getTag();
		}
		name.setText(getItem(position).name);
		return convertView;
	}
}
