/*
 * Feeds an expandable list of supplier categories. Each group is a map with a "cnameCn" name and a
 * "ssecondcategories" list of child maps, each carrying "cnameCn" and "description". The group
 * icon is picked by matching the name against a fixed set of category names. When isShowNum is
 * true, group and child rows both show their "description" value, and null, empty, "0" or "null"
 * are replaced by the placeholder "无". When it is false the number view is hidden but keeps its
 * space. The data and the flag are fixed at construction, and every row is inflated fresh.
 */
package com.jalvilio.mobile.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvilio.mobile.cmccschool.R;

import java.util.HashMap;
import java.util.List;

public class SCategoryExAdapter extends BaseExpandableListAdapter {
	private List<HashMap<String, Object>> grouplist;
	private Context mContext;
	/**
	 * Set only in the constructor; it decides for every group and child row whether the number
	 * view is shown.
	 */
	private boolean isShowNum;

	public SCategoryExAdapter(Context context,
			List<HashMap<String, Object>> list, boolean isShowNum) {
		mContext = context;
		grouplist = list;
		this.isShowNum = isShowNum;
	}

	@Override
	public HashMap<String, String> getChild(int groupPosition, int childPosition) {
		Log.i("点击", childPosition + "");
		List<HashMap<String, String>> childList = (List<HashMap<String, String>>) 
				grouplist.get(groupPosition).get("ssecondcategories");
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
		// convertView is ignored, so each child row is a new layout with default visibility and
		// text.
		LinearLayout linearLayout = (LinearLayout) ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.supplier_type_child, null);
		TextView nameTXT = (TextView) linearLayout
				.findViewById(R.id.child_type_name);
		TextView numTxT = (TextView) linearLayout
				.findViewById(R.id.child_type_num);
		if (childMap != null) {
			nameTXT.setText(childMap.get("cnameCn"));
			
			// Child descriptions are read as strings straight from the map and may be null.
			String key = childMap.get("description");
			if (isShowNum) {
				// Example: a description of "12" shows "12", while null, "", "0" or "null" all
				// show the placeholder "无".
				if (key == null || "0".equals(key) || "".equals(key)
						|| "null".equals(key)) {
					numTxT.setVisibility(View.VISIBLE);
					numTxT.setText("无");
				} else {
					numTxT.setVisibility(View.VISIBLE);
					numTxT.setText(key);
				}
			} else {
				// INVISIBLE rather than GONE, so the name keeps the same layout position whether
				// or not numbers are shown.
				numTxT.setVisibility(View.INVISIBLE);
			}
		}
		return linearLayout;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<HashMap<String, String>> childList = (List<HashMap<String, String>>) 
				grouplist.get(groupPosition).get("ssecondcategories");
		// Same precondition as getChild: "ssecondcategories" must be a non-null list.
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
				R.layout.supplier_type_parent, null);
		TextView name = (TextView) linearLayout
				.findViewById(R.id.type_parent_name);
		ImageView img = (ImageView) linearLayout
				.findViewById(R.id.type_parent_img);
		TextView num = (TextView) linearLayout
				.findViewById(R.id.type_parent_num);
		if (grouplist != null) {
			name.setText(grouplist.get(groupPosition).get("cnameCn")
					.toString());
			// "cnameCn" must be non-null for every group, since toString is called on it.
			String keyName = grouplist.get(groupPosition).get("cnameCn").toString();
			// A name that matches none of the fixed category names leaves the icon that the
			// freshly inflated layout defines.
			if ("酒店旅行".equals(keyName)) {
				img.setImageResource(R.drawable.jdlx);
			}
			else if ("教育亲子".equals(keyName)) {
				img.setImageResource(R.drawable.jy);
			}
			else if ("购物".equals(keyName)) {
				img.setImageResource(R.drawable.bh);
			}
			else if ("生活服务".equals(keyName)) {
				img.setImageResource(R.drawable.shfw);
			}
			else if ("美食餐饮".equals(keyName)) {
				img.setImageResource(R.drawable.mscy);
			}
			else if ("休闲健身".equals(keyName)) {
				img.setImageResource(R.drawable.jsxx);
			}
			else if ("医疗保健".equals(keyName)) {
				img.setImageResource(R.drawable.mrbj);
			}
			
			if (isShowNum) {
				// A group without "description" (the added "全部商家") reads as "null".
				String key = String.valueOf(grouplist.get(groupPosition).get("description"));
				// The same placeholder rule as the child rows. Since the value went through
				// String.valueOf, a number such as 5 shows as "5".
				if (key == null || "0".equals(key) || "".equals(key)
						|| "null".equals(key)) {
					num.setVisibility(View.VISIBLE);
					num.setText("无");
				} else {
					num.setVisibility(View.VISIBLE);
					num.setText(key);
				}
			} else {
				num.setVisibility(View.INVISIBLE);
			}
		}
		return linearLayout;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
