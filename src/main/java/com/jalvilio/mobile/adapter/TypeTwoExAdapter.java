/*
 * Feeds a two-level expandable list built from maps: each group map supplies "pThirdCName",
 * "pCDescription" and "id", and holds its child maps as a list under "pfourthSystemCategories".
 * Rows show a name, a count and a star, and tapping a name broadcasts FINISH_ACTIVITY and then
 * opens ProuuctListActivity. The star shows whether the id is in the logged-in customer's
 * favThreeTypes (groups) or favFourTypes (children). Tapping the star changes that list and the
 * icon at once and starts a server task whose listener is wrapped by withRollback, so the local
 * change is undone when the result is not OK. Each task shows its LoadingDialog before running and
 * closes it through a Handler afterwards.
 */
package com.jalvilio.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.broadcast.BroadcastActivity;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.service.SupplierService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.DialogUtil;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.view.ProuuctListActivity;

import java.util.HashMap;
import java.util.List;

//二级分类的可扩展listview 的adapter
public class TypeTwoExAdapter extends BaseExpandableListAdapter {
	/**
	 * Shown while a favourite request runs and closed by favHandler; it is created once in the
	 * constructor and shared by every row.
	 */
	private LoadingDialog favDialog;// 收藏dialog
	/**
	 * Counterpart shown during cancel requests and closed by canlefacHandler.
	 */
	private LoadingDialog canleFavDialog;// 取消dialog
	/** 分组数据 */
	private List<HashMap<String, Object>> grouplist;
	private Context mContext;

	/**
	 * The list is stored by reference, so changes made to it later appear after
	 * notifyDataSetChanged.
	 */
	public TypeTwoExAdapter(Context context, List<HashMap<String, Object>> list) {
		this.mContext = context;
		this.grouplist = list;
		canleFavDialog = new LoadingDialog(context,
				"取消关注...");
		favDialog = new LoadingDialog(context, "关注...");
	}

	/**
	 * Reads the child straight from the group's "pfourthSystemCategories" list, so both positions
	 * must be in range and the group must hold that list, because its size is logged before the
	 * lookup.
	 */
	@Override
	public HashMap<String, String> getChild(int groupPosition, int childPosition) {
		Log.i("点击", (new StringBuilder(String.valueOf(childPosition)))
				.toString());
		List<HashMap<String, String>> childList = (List<HashMap<String, String>>) grouplist
				.get(groupPosition).get("pfourthSystemCategories");
		Log.i("List.Size++", (new StringBuilder(String.valueOf(childList.size())))
				.toString());
		HashMap<String, String> childMap = childList.get(childPosition);
		return childMap;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * A new type_one_child row is inflated on every call instead of reusing convertView, so the
	 * star and the listeners always come from the current data.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final HashMap<String, String> childMap = getChild(groupPosition,
				childPosition);
		RelativeLayout childLayout = (RelativeLayout) ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.type_one_child, null);
		TextView nameTextView = (TextView) childLayout
				.findViewById(R.id.child_two_name);
		ImageView imgView = (ImageView) childLayout
				.findViewById(R.id.child_two_Fav_img);
		TextView numTextView = (TextView) childLayout
				.findViewById(R.id.child_two_num);
		if (childMap != null) {
			// 子列表名字
			nameTextView.setText(childMap.get("pFourthCName"));
			// 个数
			String numStr = childMap.get("pCDescription");// 分类下有多少商家
			// Worked example: "12" is shown as it is, while null, "", "0" or the text "null" all
			// display as "无".
			if (numStr == null || "".equals(numStr) || "0".equals(numStr)
					|| "null".equals(numStr)) {
				numStr = "无";
			}
			numTextView.setText(numStr);
			// The listener looks the child up again at click time from the captured positions
			// instead of using childMap.
			nameTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					List<HashMap<String, String>> childList = (List<HashMap<String, String>>) grouplist
							.get(groupPosition).get("pfourthSystemCategories");
					HashMap<String, String> childMap = childList
							.get(childPosition);
					// FINISH_ACTIVITY is broadcast before the product list starts; children pass
					// type 4 and groups pass 3, each with the entry's name and id.
					Intent finishIntent = new Intent(
							BroadcastActivity.FINISH_ACTIVITY);
					mContext.sendBroadcast(finishIntent);
					Intent prodIntent = new Intent(mContext,
							ProuuctListActivity.class);
					prodIntent.putExtra("type", 4);
					prodIntent.putExtra("name", childMap.get("pFourthCName"));
					prodIntent.putExtra("id", childMap.get("id"));
					SmartComApplication.productFlag = false;
					mContext.startActivity(prodIntent);
				}
			});
			// 判断收藏 显示图片
			String id = childMap.get("id");
			// Logged-out users always get the empty star, but the listener is still attached, so a
			// tap opens the login dialog.
			if (SmartComApplication.customer != null) {// 当前有用户
				List<String> favs = SmartComApplication.customer.favFourTypes;

				boolean flag = false;// false 为收藏响应为未收藏 true为收藏响应为收藏
				// Linear scan of favFourTypes by string equality; the first match picks the filled
				// star and ends the loop.
				for (int i = 0; i < favs.size(); i++) {
					String key = favs.get(i);
					if (key.equals(id)) {// 表示已经收藏
						imgView.setImageResource(R.drawable.main_supplier_starred_stl);
						imgView.setOnClickListener(new FourTypeListener(
								childMap));
						flag = true;
						break;
					}
				}
				if (!flag) {// 表示未收藏
					imgView.setImageResource(R.drawable.main_supplier_starred_nor);
					imgView.setOnClickListener(new FourTypeListener(childMap));

				}
			} else {
				imgView.setImageResource(R.drawable.main_supplier_starred_nor);
				imgView.setOnClickListener(new FourTypeListener(childMap));
			}
		}
		return childLayout;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<HashMap<String, String>> childList = (List<HashMap<String, String>>) grouplist
				.get(groupPosition).get("pfourthSystemCategories");
		return childList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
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

	/**
	 * Built like getChildView, but from the group map itself, and it reads the favourite state
	 * from favThreeTypes.
	 */
	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, ViewGroup parent) {
		RelativeLayout parentLayout = (RelativeLayout) ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.type_one_parent, null);
		TextView nameTextView = (TextView) parentLayout
				.findViewById(R.id.parent_two_name);
		ImageView imgView = (ImageView) parentLayout
				.findViewById(R.id.parent_two_Fav_img);
		TextView numTextView = (TextView) parentLayout
				.findViewById(R.id.parent_two_num);
		if (grouplist != null) {
			// pThirdCName and id are read with toString(), so every group map must hold non-null
			// values for both.
			nameTextView.setText(grouplist.get(groupPosition).get("pThirdCName")
					.toString());
			String numStr = (String) grouplist.get(groupPosition).get(
					"pCDescription");// 分类下有多少商家
			if (numStr == null || "".equals(numStr) || "0".equals(numStr)
					|| "null".equals(numStr)) {
				numStr = "无";
			}
			numTextView.setText(numStr);
			// -------------设置监听--------------------
			nameTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					HashMap<String, Object> groupMap = grouplist
							.get(groupPosition);
					List<HashMap<String, String>> childList = (List<HashMap<String, String>>) groupMap
							.get("pfourthSystemCategories");
					// Only groups with no children (a null or empty list) open the product list;
					// for any other group this listener does nothing.
					if (childList == null || childList.size() == 0) {
						Intent finishIntent = new Intent(
								BroadcastActivity.FINISH_ACTIVITY);
						mContext.sendBroadcast(finishIntent);
						Intent prodIntent = new Intent(mContext,
								ProuuctListActivity.class);
						prodIntent.putExtra("type", 3);
						prodIntent.putExtra("name", groupMap.get("pThirdCName")
								.toString());
						prodIntent.putExtra("id", groupMap.get("id").toString());
						SmartComApplication.productFlag = false;
						mContext.startActivity(prodIntent);
					}
				}
			});

			String id = grouplist.get(groupPosition).get("id").toString();
			if (SmartComApplication.customer != null) {// 当前有用户
				List<String> favs = SmartComApplication.customer.favThreeTypes;
				boolean flag = false;// false 为收藏响应为未收藏 true为收藏响应为收藏
				for (int i = 0; i < favs.size(); i++) {
					String key = favs.get(i);
					if (key.equals(id)) {// 表示已经收藏
						imgView.setImageResource(R.drawable.main_supplier_starred_stl);
						imgView.setOnClickListener(new FavThridTypeListener(
								groupPosition));
						flag = true;
						break;
					}
				}
				if (!flag) {// 表示未收藏
					imgView.setImageResource(R.drawable.main_supplier_starred_nor);
					imgView.setOnClickListener(new FavThridTypeListener(
							groupPosition));

				}
			} else {
				imgView.setImageResource(R.drawable.main_supplier_starred_nor);
				imgView.setOnClickListener(new FavThridTypeListener(groupPosition));
			}
		}
		return parentLayout;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Toggles a fourth-level favourite. The local favFourTypes list and the star change at once,
	 * before the server replies, and are rolled back if the task fails.
	 */
	class FourTypeListener implements View.OnClickListener {
		/**
		 * Child map captured when the row was built; its "id" is read at click time.
		 */
		private HashMap<String, String> map;

		public FourTypeListener(HashMap<String, String> childMap) {
			this.map = childMap;
		}

		@Override
		public void onClick(View v) {
			// The favourites are scanned again at click time instead of relying on the icon, so
			// the action follows the current list even if the row was drawn earlier.
			if (SmartComApplication.customer != null) {// 当前有用户
				String id = map.get("id");
				List<String> favs = SmartComApplication.customer.favFourTypes;
				boolean flag = false;// false 为收藏响应为未收藏 true为收藏响应为收藏
				for (int i = 0; i < favs.size(); i++) {
					String key = favs.get(i);
					if (key.equals(id)) {// 表示已经收藏
						// Example: with favFourTypes [a, b] and id b, the cancel task starts, the
						// star is cleared and index 1 is removed, leaving [a]; if the task fails,
						// withRollback adds b back.
						CancelFavTask cancelFavTask = new CancelFavTask();
						cancelFavTask.setListener(withRollback(cancelFavListener, favs, id, true));
						TaskParams param2 = new TaskParams();
						param2.put("typeId", id);
						param2.put("type", "3");
						cancelFavTask.execute(param2);
						((ImageView) v)
								.setImageResource(R.drawable.main_supplier_starred_nor);
						// Removing by index i is valid only because the loop breaks right after
						// it.
						SmartComApplication.customer.favFourTypes.remove(i);
						flag = true;// 表示已经删除了此收藏
						break;
					}
				}
				// The id is added before the reply arrives; if the task fails, withRollback
				// removes it again.
				if (!flag) {// 表示未收藏 收藏此项
					FavSupplierTask regditTask = new FavSupplierTask();
					regditTask.setListener(withRollback(mFavSupplierListener, favs, id, false));
					TaskParams param = new TaskParams();
					param.put("typeId", id);
					param.put("type", "3");
					regditTask.execute(param);
					((ImageView) v)
							.setImageResource(R.drawable.main_supplier_starred_stl);
					SmartComApplication.customer.favFourTypes.add(id);
				}

			} else {
				DialogUtil.loginShow(mContext);
			}
		}
	}

	/**
	 * Group-level counterpart of FourTypeListener: the same immediate toggle, but on favThreeTypes
	 * and with type "2" sent instead of "3".
	 */
	class FavThridTypeListener implements View.OnClickListener {
		/**
		 * Group position; the id is read from grouplist at click time, so it follows whatever map
		 * sits at that position then.
		 */
		private int pos;

		public FavThridTypeListener(int groupPosition) {
			this.pos = groupPosition;

		}

		@Override
		public void onClick(View v) {
			if (SmartComApplication.customer != null) {// 当前有用户
				String id = grouplist.get(pos).get("id").toString();
				List<String> favs = SmartComApplication.customer.favThreeTypes;
				boolean flag = false;// false 为收藏响应为未收藏 true为收藏响应为收藏
				for (int i = 0; i < favs.size(); i++) {
					String key = favs.get(i);
					if (key.equals(id)) {// 表示已经收藏
						CancelFavTask cancelFavTask = new CancelFavTask();
						cancelFavTask.setListener(withRollback(cancelFavListener, favs, id, true));
						TaskParams param2 = new TaskParams();
						param2.put("typeId", id);
						param2.put("type", "2");
						cancelFavTask.execute(param2);
						((ImageView) v)
								.setImageResource(R.drawable.main_supplier_starred_nor);
						SmartComApplication.customer.favThreeTypes.remove(i);
						flag = true;// 表示已经删除了此收藏
						break;
					}
				}
				if (!flag) {// 表示未收藏 收藏此项
					FavSupplierTask regditTask = new FavSupplierTask();
					regditTask.setListener(withRollback(mFavSupplierListener, favs, id, false));
					TaskParams param = new TaskParams();
					param.put("typeId", id);
					param.put("type", "2");
					regditTask.execute(param);
					((ImageView) v)
							.setImageResource(R.drawable.main_supplier_starred_stl);
					SmartComApplication.customer.favThreeTypes.add(id);
				}

			} else {
				DialogUtil.loginShow(mContext);
			}

		}
	}

	/**
	 * Passes every callback on to base unchanged, so dialog and feedback handling stay the same.
	 * For any result other than OK it then undoes the edit made on favs at click time and redraws
	 * the list so the stars match the list again.
	 */
	private TaskListener withRollback(final TaskListener base,
			final List<String> favs, final String id, final boolean wasFav) {
		return new TaskAdapter() {
			@Override
			public String getName() {
				return base.getName();
			}

			@Override
			public void onPreExecute(GenericTask task) {
				base.onPreExecute(task);
			}

			@Override
			public void onProgressUpdate(GenericTask task, Object param) {
				base.onProgressUpdate(task, param);
			}

			@Override
			public void onPostExecute(GenericTask task, TaskResult result) {
				base.onPostExecute(task, result);
				if (result != TaskResult.OK) {
					// wasFav means the id was removed on click, so it is restored unless already
					// present; otherwise the added id is removed, which drops only its first
					// occurrence.
					if (wasFav) {
						if (!favs.contains(id)) {
							favs.add(id);
						}
					} else {
						favs.remove(id);
					}
					// The redraw is needed because the clicked ImageView was changed directly and
					// no longer matches the restored list.
					TypeTwoExAdapter.this.notifyDataSetChanged();
				}
			}
		};
	}

	/**
	 * Asks SupplierService to remove the favourite for typeId and type; the result is OK only when
	 * cancelFav returns true, and any exception becomes FAILED.
	 */
	private class CancelFavTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			TaskResult result = TaskResult.OK;
			// The progress text is not displayed, since both listeners leave onProgressUpdate
			// empty.
			publishProgress("正在取消关注");
			try {
				String typeId = param.getString("typeId");
				String type = param.getString("type");
				SupplierService supplierService = new SupplierService(mContext);
				boolean favSuc = supplierService.cancelFav(typeId, type);

				result = favSuc ? TaskResult.OK : TaskResult.FAILED;
			} catch (Exception e) {
				result = TaskResult.FAILED;
			}
			return result;
		}
	}

	/**
	 * Shared by every cancel task; the dialog shown in onPreExecute is closed through
	 * canlefacHandler before feedback is given.
	 */
	private TaskListener cancelFavListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "cancelFavListener";
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			canlefacHandler.sendEmptyMessage(1);
			if (result == TaskResult.OK) {
				TaskFeedback.getInstance(1, mContext).success(
						"取消成功");
			} else {
				TaskFeedback.getInstance(1, mContext).failed("");
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
			canleFavDialog.show();
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {

		}
	};

	/**
	 * Bound to the Looper of the thread that builds the adapter; dispatchMessage ignores the
	 * message content, so any message closes the dialog if it is showing.
	 */
	private Handler canlefacHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (canleFavDialog != null && canleFavDialog.isShowing()) {
				canleFavDialog.dismiss();
			}
		}
	};

	/**
	 * Mirror of CancelFavTask that calls favorite instead of cancelFav.
	 */
	private class FavSupplierTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			TaskResult result = TaskResult.OK;
			publishProgress("正在收藏商家");
			try {
				String typeId = param.getString("typeId");
				String type = param.getString("type");
				SupplierService supplierService = new SupplierService(mContext);
				boolean favSuc = supplierService.favorite(typeId, type);
				result = favSuc ? TaskResult.OK : TaskResult.FAILED;
			} catch (Exception e) {
				result = TaskResult.FAILED;
			}
			return result;
		}
	}

	/**
	 * Shared by every favourite task; it follows the same flow as cancelFavListener, using
	 * favDialog and favHandler.
	 */
	private TaskListener mFavSupplierListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "VerifyCode";
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			favHandler.sendEmptyMessage(1);
			if (result == TaskResult.OK) {
				TaskFeedback.getInstance(1, mContext).success(
						"关注成功");
			} else {
				TaskFeedback.getInstance(1, mContext).failed("");
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
			favDialog.show();
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {

		}
	};
	private Handler favHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (favDialog != null && favDialog.isShowing()) {
				favDialog.dismiss();
			}
		}
	};
}
