/*
 * Backs an expandable list of first-level service categories, where each group map holds its
 * second-level child maps under "psecondSystemCategories". Each group and child row shows a name
 * and a description, with "无" shown when no usable description exists. Tapping a child saves its
 * title and position in fields, then runs a TypeOneTask that asks ProductService for that child's
 * third-level categories. The listener reads those saved fields when the task ends. It opens
 * ProductSecondTypeActivity when third-level categories come back, and otherwise opens
 * ProuuctListActivity for the tapped child.
 */
package com.jalvilio.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.broadcast.BroadcastActivity;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.service.ProductService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.view.ProductSecondTypeActivity;
import com.jalvilio.mobile.view.ProuuctListActivity;

import java.util.HashMap;
import java.util.List;

/**
 * 服务一级类型展示。
 */
public class TypeOneExAdapter extends BaseExpandableListAdapter   {
	private Context mContext;
	/**
	 * Each group map must hold "psecondSystemCategories" as a list of string maps, because
	 * getChild, getChildrenCount and the listener cast it without checking and call methods on it.
	 */
	private List<HashMap<String, Object>> grouplist;
	private List<HashMap<String, Object>> productTypes;
	private ProductService productService;
	private GenericTask typeOneTask;
	/**
	 * Written on each child tap and read by the listener as the "nameTxt" extra, so a later tap
	 * replaces it.
	 */
	private String nameTitlber = "";
	/**
	 * Stays -1 until a child is tapped; the listener's empty-result branch does nothing while
	 * either position is still -1.
	 */
	private int selectedGroup = -1;
	private int selectedChild = -1;

	public TypeOneExAdapter(Context context,
			List<HashMap<String, Object>> list) {
		super();
		mContext = context;
		grouplist = list;
		productService = new ProductService(context);
	}

	@Override
	public HashMap<String, String> getChild(int groupPosition, int childPosition) {
		Log.i("点击", childPosition + "");
		List<HashMap<String, String>> childList = (List<HashMap<String, String>>) grouplist
				.get(groupPosition).get("psecondSystemCategories");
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
		final HashMap<String, String> childMap = getChild(groupPosition,
				childPosition);
		// convertView is not reused, so every call inflates a new child row.
		LinearLayout ll = (LinearLayout) ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.supplier_type_child, null);

		TextView nameTXT = (TextView) ll.findViewById(R.id.child_type_name);
		TextView num = (TextView) ll.findViewById(R.id.child_type_num);

		if (childMap != null) {
			nameTXT.setText(childMap.get("pSecondCName"));
			num.setVisibility(View.VISIBLE);
			String str = childMap.get("pCDescription");
			// The description counts as missing when it is null, empty, "0" or the literal text
			// "null"; for example, "0" shows "无" rather than a zero.
			if (str != null && !"".equals(str) && !"0".equals(str)
					&& !"null".equals(str)) {
				num.setText(str);
			} else {
				num.setText("无");
			}
			ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The title and positions go into adapter fields rather than task params
					// because the listener reads them after the task finishes.
					nameTitlber = childMap.get("pSecondCName");
					String id = childMap.get("id");
					TaskParams params = new TaskParams();
					// Each click starts a new task, and only the latest task's result is
					// used.
					typeOneTask = new TypeOneTask();
					typeOneTask.setListener(typeOneListener);
					params.put("id", id);
					typeOneTask.execute(params);
					selectedGroup = groupPosition;
					selectedChild = childPosition;
				}
			});
		}

		return ll;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<HashMap<String, String>> childList = (List<HashMap<String, String>>) grouplist
				.get(groupPosition).get("psecondSystemCategories");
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
		RelativeLayout rl = (RelativeLayout) ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.supplier_type_parent, null);

		TextView name = (TextView) rl.findViewById(R.id.type_parent_name);
		ImageView img = (ImageView) rl.findViewById(R.id.type_parent_img);
		TextView view = (TextView) rl.findViewById(R.id.type_parent_description);
		TextView num = (TextView) rl.findViewById(R.id.type_parent_num);
		if (grouplist != null) {
			// The group name picks the icon by exact string match; a name outside these seven
			// leaves the layout's own image in place.
			String keyName = grouplist.get(groupPosition).get("pFirstCName")
					.toString();
			name.setText(keyName);
			if ("酒店旅行".equals(keyName)) {
				img.setImageResource(R.drawable.jdlx);
			} else if ("教育亲子".equals(keyName)) {
				img.setImageResource(R.drawable.jy);
			} else if ("百货".equals(keyName)) {
				img.setImageResource(R.drawable.bh);
			} else if ("生活服务".equals(keyName)) {
				img.setImageResource(R.drawable.shfw);
			} else if ("美食餐饮".equals(keyName)) {
				img.setImageResource(R.drawable.mscy);
			} else if ("休闲健身".equals(keyName)) {
				img.setImageResource(R.drawable.jsxx);
			} else if ("医疗保健".equals(keyName)) {
				img.setImageResource(R.drawable.mrbj);
			}
			num.setVisibility(View.VISIBLE);
			// Same missing-value rule as the child rows, but read from the group map and cast to
			// String.
			String str = (String) grouplist.get(groupPosition).get("pCDescription");
			if (str != null && !"".equals(str)
					&& !"0".equals(str)&& !"null".equals(str)) {
				num.setText(str);
			} else {
				num.setText("无");
			}
		}

		return rl;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/* 接收查找三级类别结果 */
	private TaskListener typeOneListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "pCCProductListener";
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// typeOneTask always points to the task from the latest tap, so results from earlier
			// tasks are dropped here.
			if (task != typeOneTask) {
				return;
			}
			// Read before the result check, so this is null when the task failed with an exception
			// or got no list.
			productTypes = ((TypeOneTask) task).types;
			if (result == TaskResult.OK) {
				TaskFeedback.getInstance(1,
						mContext).success("");
				if (productTypes != null && productTypes.size() != 0) {
					// The third-level list reaches the next screen through this static application
					// field, not through the intent.
					SmartComApplication.threeTypes=productTypes;
					Intent intent = new Intent(mContext,
							ProductSecondTypeActivity.class);
					intent.putExtra("nameTxt", nameTitlber);
					mContext.startActivity(intent);
				} else {
					if (selectedGroup != -1 && selectedChild != -1) {
						// With no third-level categories, the tapped child is looked up again from
						// the saved positions to get its id and name.
						List<HashMap<String, String>> childList = (List<HashMap<String, String>>) grouplist
								.get(selectedGroup).get(
										"psecondSystemCategories");
						HashMap<String, String> childMap = childList
								.get(selectedChild);
						// The FINISH_ACTIVITY broadcast is sent before the product list starts.
						Intent i = new Intent(BroadcastActivity.FINISH_ACTIVITY);
						mContext.sendBroadcast(i);
						Intent intent = new Intent(mContext,
								ProuuctListActivity.class);
						// Type 2 together with the second-level id and name tells
						// ProuuctListActivity what to list.
						intent.putExtra("type", 2);
						String id = childMap.get("id");
						intent.putExtra("id", id);
						String name = childMap.get("pSecondCName");
						intent.putExtra("name", name);
						SmartComApplication.productFlag = false;
						mContext.startActivity(intent);
					}
				}
			} else {
				// The message is either the exception's message, which may be null, or "" when the
				// service returned no list.
				TaskFeedback.getInstance(1, mContext)
						.failed(((TypeOneTask) task).getMsg());
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {

		}
	};

	/**
	 * Runs off the UI thread, fills types for the listener and reports OK only when the service
	 * returned a list.
	 */
	private class TypeOneTask extends GenericTask {
		private String msg = "";
		private List<HashMap<String, Object>> types;

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param0 = params[0];

			try {
				String id = param0.getString("id");
				// "3" is the category level asked for, and id is the tapped second-level category.
				types = productService.getPSThreeCategory("3", id);
				Log.d("sadsadsadsa$$$", String.valueOf(types));
			} catch (Exception e) {
				// Any exception from the service is turned into a FAILED result that carries its
				// message.
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
			// Only a null list fails. An empty list returns OK, which the listener sends to the
			// product-list branch.
			if (types == null) {
				msg = "";
				publishProgress(msg);
				return TaskResult.FAILED;
			} else {
				return TaskResult.OK;
			}
		}
	}

}
