/*
 * Feeds an expandable list of two-level categories. Each group is a map whose "pfirstCname" value
 * is the group label and whose "secondType" value is a list of child maps labelled by
 * "psecondCname". One group index, chosen through setSelected, gets a highlighted marker and every
 * other group gets a white one. setGroupList swaps the data and redraws. Both row methods ignore
 * convertView and inflate a fresh layout on every call.
 */
package com.jalvilio.mobile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvilio.mobile.cmccschool.R;

import java.util.HashMap;
import java.util.List;

public class PCCategoryExAdapter extends BaseExpandableListAdapter {
	/**
	 * -1 matches no position, so no group is highlighted until setSelected is called.
	 */
	private int selected = -1;
	private List<HashMap<String, Object>> grouplist;
	private Context mContext;

	public PCCategoryExAdapter(Context context,
			List<HashMap<String, Object>> list) {
		mContext = context;
		grouplist = list;
	}

	@Override
	public HashMap<String, String> getChild(int groupPosition, int childPosition) {
		Log.i("点击", childPosition + "");
		// Unchecked cast: each group must hold a list under "secondType". If the entry is missing,
		// childList is null and the size call below throws.
		List<HashMap<String, String>> childList = (List<HashMap<String, String>>) grouplist
				.get(groupPosition).get("secondType");
		Log.i("List.Size++", childList.size() + "");
		HashMap<String, String> childMap = childList.get(childPosition);
		return childMap;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		HashMap<String, String> childMap = this.getChild(groupPosition,
				childPosition);
		// A new row is inflated on every call, so nothing from an earlier row carries over.
		RelativeLayout linearLayout = (RelativeLayout) ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.product_type_child, null);
		TextView nameTXT = (TextView) linearLayout
				.findViewById(R.id.product_child_type_name);
		if (childMap != null) {
			// A null child map leaves the freshly inflated label as the layout defines it.
			nameTXT.setText(childMap.get("psecondCname"));
		}
		return linearLayout;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Same precondition as getChild: the group's "secondType" entry must be a non-null list.
		List<HashMap<String, String>> childList = (List<HashMap<String, String>>) grouplist
				.get(groupPosition).get("secondType");
		return childList.size();
	}

	@Override
	public HashMap<String, Object> getGroup(int groupPosition) {
		return grouplist.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return grouplist.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		RelativeLayout linearLayout = (RelativeLayout) ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.productr_type_parent, null);
		TextView name = (TextView) linearLayout
				.findViewById(R.id.product_type_parent_name);
		TextView isSelected = (TextView) linearLayout
				.findViewById(R.id.product_type_parent_isSlelect);
		
		if (grouplist != null) {
			// "pfirstCname" must be present, since toString is called on it directly.
			name.setText(grouplist.get(groupPosition).get("pfirstCname")
					.toString());
			
			// Example: after setSelected(2), group 2 gets the menu highlight colour and groups 0,
			// 1, 3 and so on are white.
			if (selected == groupPosition) {
				isSelected.setBackgroundResource(R.color.main_menu_item_selector_color);
			} else {
				isSelected.setBackgroundColor(Color.WHITE);
			}
		}

		return linearLayout;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are the plain group and child positions returned above.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void setGroupList(List<HashMap<String, Object>> productTypes) {
		this.grouplist = productTypes;
		notifyDataSetChanged();
	}

	/**
	 * Does not call notifyDataSetChanged, so the new highlight only shows once the caller
	 * refreshes the list or the rows are redrawn.
	 */
	public void setSelected(int selected) {
		this.selected = selected;
	}

}
