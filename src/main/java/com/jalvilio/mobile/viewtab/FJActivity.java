/*
 * Shows a tab listing nearby suppliers, with a header of four fixed category shortcuts, a "查看更多"
 * paging footer, a keyword search box and a two-level category popup. onCreate starts the first
 * page load. onResume takes the category tree from the static cache mSCategory, or fetches it if
 * the cache is empty. Each background task stores its result in an activity field (backData,
 * typeSuppliers, resultSuppliers, sCategoryList), and its listener reads that field in
 * onPostExecute and updates supplierAdapter or opens another activity. Selected suppliers and
 * search results are passed on through static fields of SmartComApplication, and broadcasts
 * replace the list or reset the category label.
 */
package com.jalvilio.mobile.viewtab;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.jalvilio.mobile.adapter.ClasPopLeftAdapter;
import com.jalvilio.mobile.adapter.ClasPopRightAdapter;
import com.jalvilio.mobile.adapter.SupplierAdapter;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Supplier;
import com.jalvilio.mobile.service.BDLocationService;
import com.jalvilio.mobile.service.SupplierService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.AuthInputUtil;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.NetWorkUtil;
import com.jalvilio.mobile.util.ToastUtil;
import com.jalvilio.mobile.view.ChangeAddressActivity;
import com.jalvilio.mobile.view.SouResultActivity;
import com.jalvilio.mobile.view.SupplierActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.tsz.afinal.FinalBitmap;

public class FJActivity extends Activity {

	private static final int LOAD_TWO = 2;// LOAD 标识
	/**
	 * These codes are sent to loadingHandler, which dismisses the dialog whatever the code is.
	 * LOAD_ONE also serves as the first argument to TaskFeedback.getInstance.
	 */
	private static final int LOAD_ONE = 1;// LOAD 标识

	// 声明分类列表view
	private LinearLayout typeLay;//全部分类页面
	private TextView dyy, cs, ct, jyz,txt;
	private FinalBitmap fb;
	View header;
	private LayoutInflater mInflater;
	/**
	 * The group highlighted in the popup's left list but not yet committed. MyOnDismissListener
	 * resets it to pos_one when the popup closes without a child being picked.
	 */
	private int pos_one_temp;
	/**
	 * The committed group index into sCategoryList; it changes only when a child row is tapped.
	 */
	private int pos_one;
	/**
	 * The committed child index within group pos_one, used to highlight the right list again when
	 * the popup reopens.
	 */
	private int pos_two;
	private int scrWidth;
	private int scrHeight;
	private double scale; // 实际图片与原图比例
	private int height; // 高
	/**
	 * Holds the display name set by a shortcut in setType, or the "scSelectId" extra from
	 * onActivityResult. menuBroadcast clears it.
	 */
	private String scSelectId = "";// 分类id
	/**
	 * The numeric category code of the last shortcut (11, 10, 9 or 8); 0 means no shortcut, as set
	 * by onActivityResult, menuBroadcast and the "more" click.
	 */
	private int SC_TYPE = 0;
	private TextView scTypeName;
	private GenericTask sCSupplierTask;
	private ImageView[] imageViews = null;
	private ImageView imageView = null;
	private boolean isContinue = true;
	private AtomicInteger what = new AtomicInteger(0);
	private List<Supplier> suppliers = null;
	private List<Supplier> resultSuppliers = null;
	private List<HashMap<String, Object>> sCategoryList = null;
	/**
	 * This hides Activity.RESULT_OK (which is -1), so onActivityResult below matches a result code
	 * of 3.
	 */
	private final int RESULT_OK = 3;
	private List<Supplier> typeSuppliers = null;
	/**
	 * A static cache shared by every instance: filled when SCategoryTask succeeds, and read by
	 * onResume so the category tree is fetched only while it is empty.
	 */
	public static List<HashMap<String, Object>> mSCategory = new ArrayList<HashMap<String, Object>>();

	// 商家，社区,全城
	private LinearLayout allType;
	private EditText supplierEdt_sj;
	private ImageView search_sj;
	private TextView change_sj_text;
	private LinearLayout frame_linear;

	private ListView supplierLV;
	private ClasPopLeftAdapter iclasPopLeftAdapter;
	private ClasPopRightAdapter iclasPopRightAdapter;
	private PopupWindow ipopupwindow;
	private ListView lv_cla_area;
	private ListView lv_cla_area_next;
	private SupplierService supplierService;
	private BDLocationService bdLocationService;
	private SupplierAdapter supplierAdapter;
	private LoadingDialog loadingDialog;
	private TextView loadMore;
	/**
	 * dispatchMessage is overridden, so every message is handled here whatever its code and simply
	 * closes the loading dialog if it is showing.
	 */
	private Handler loadingHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
		}
	};
	/**
	 * Set after an Enter-key search so that the next click on the search box does not reopen the
	 * dim overlay; that click clears it again.
	 */
	boolean isKeycodeSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_fj_view);
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		scrWidth = wm.getDefaultDisplay().getWidth();
		scrHeight = wm.getDefaultDisplay().getHeight();

		scale = 120.0 / 512.0;
		// The image height for a 120:512 ratio at full screen width, e.g. width 480 gives 480 *
		// 0.234375 = 112.5, rounded to 113.
		height = (int) Math.round((scrWidth) * scale);
		initView();

		// The dialog is built on getParent(), the activity that embeds this one, rather than on
		// this activity.
		loadingDialog = new LoadingDialog(getParent());
		supplierService = new SupplierService(this);
		bdLocationService = new BDLocationService(this);
		suppliers = new ArrayList<Supplier>();
		typeSuppliers = new ArrayList<Supplier>();
		fb = FinalBitmap.create(this);
		mInflater = LayoutInflater.from(this);
		TaskParams params = new TaskParams();
		// Loads the first page (PAGE_NUM 1) of the unfiltered supplier list; later pages come from
		// the footer button.
		HotAreaSupplierTask hotAreaTask = new HotAreaSupplierTask();
		hotAreaTask.setListener(hotAreaSupplierListener);
		hotAreaTask.execute(params);
		IntentFilter ii = new IntentFilter();
		ii.addAction("action.suppliers");
		// Both receivers are unregistered in onDestroy, so a registration added here needs a
		// matching unregister there.
		registerReceiver(supplierBroadcast, ii);
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.no_menu_onclick");
		registerReceiver(menuBroadcast, filter);

	}

	/**
	 * 注销广播
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(menuBroadcast);
		unregisterReceiver(supplierBroadcast);
	}

	private TaskListener sCategoryTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "";
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				// On success the category list is published to the static cache even when it is
				// empty, in which case a failure toast with the task message is shown as well.
				loadingHandler.sendEmptyMessage(LOAD_ONE);
				mSCategory = sCategoryList;
				if (sCategoryList == null || sCategoryList.size() <= 0) {
					loadingHandler.sendEmptyMessage(LOAD_ONE);
					TaskFeedback.getInstance(LOAD_ONE, FJActivity.this).failed(
							((SCategoryTask) task).getMsg());
				}
			} else {
				loadingHandler.sendEmptyMessage(LOAD_ONE);
				TaskFeedback.getInstance(LOAD_ONE, FJActivity.this).failed(
						((SCategoryTask) task).getMsg());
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
	 * Loads suppliers for a shortcut category id. It sets loadSupplier so that tapping the already
	 * committed popup child afterwards reloads that child instead of being ignored, since the list
	 * now shows the shortcut result.
	 */
	private void loadSupplier(String id) {

		loadSupplier = true;
		// Clears the shared menu flag and broadcasts "action.is_menu"; MySubItemClickListener and
		// onActivityResult do the same before loading a category.
		SmartComApplication.isMenu = false;
		Intent in = new Intent();
		in.setAction("action.is_menu");
		sendBroadcast(in);

		if (NetWorkUtil.isNetworkAvailable(FJActivity.this)) {

			TaskParams params = new TaskParams();
			sCSupplierTask = new SCSupplierTask();
			sCSupplierTask.setListener(sCSupplierListener);
			params.put("id", id);
			params.put("type", "3");
			sCSupplierTask.execute(params);
		} else {
			ToastUtil.showNetWork(FJActivity.this);
		}
		supplierEdt_sj.setText("");
	}

	/**
	 * Builds the two-level category tree, but only while sCategoryList is null or empty; otherwise
	 * it returns OK without fetching. Each group is a map with "cnameCn" and a "ssecondcategories"
	 * list of child maps.
	 */
	private class SCategoryTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				if (sCategoryList == null || sCategoryList.size() == 0) {
					sCategoryList = new ArrayList<HashMap<String, Object>>();
					// Prepends a synthetic "全部商家" group with one child of the same name.
					// MySubItemClickListener recognises this group by name and restores the paged
					// list instead of loading by id.
					HashMap<String, Object> allMap = new HashMap<String, Object>();
					allMap.put("cnameCn", "全部商家");
					List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("cnameCn", "全部商家");
					items.add(item);
					allMap.put("ssecondcategories", items);
					sCategoryList.add(allMap);
					sCategoryList.addAll(supplierService.getLMTypeByHotArea(3));
					if (sCategoryList == null) {
						return TaskResult.FAILED;
					}
				} else {
					return TaskResult.OK;
				}
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	/**
	 * On success the adapter shows typeSuppliers; on failure, including an empty result, it shows
	 * a new empty list. The paged suppliers list is left untouched so "全部商家" can restore it.
	 */
	private TaskListener sCSupplierListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "hotAreaListener";
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				loadingHandler.sendEmptyMessage(LOAD_ONE);
				TaskFeedback.getInstance(LOAD_ONE, FJActivity.this).success("");
				supplierAdapter.setList(typeSuppliers);
				
			} else {
				loadingHandler.sendEmptyMessage(LOAD_ONE);
				TaskFeedback.getInstance(LOAD_ONE, FJActivity.this).failed(
						((SCSupplierTask) task).getMsg());
				List<Supplier> supplier = new ArrayList<Supplier>();
				supplierAdapter.setList(supplier);
				
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
			loadingDialog.show();
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}
	};

	private class SCSupplierTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				String id = param.getString("id");
				String type = param.getString("type");

				typeSuppliers = bdLocationService.loadSupplierBySCategory_qudao(id, type);
				// A null or empty result counts as FAILED, so the listener empties the list. msg
				// is still "" in that case because it is set only on an exception.
				if (typeSuppliers == null || typeSuppliers.size() == 0) {
					return TaskResult.FAILED;
				}
				return TaskResult.OK;

			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
		}
	}

	/**
	 * True after a shortcut load and false after a popup child load; see MySubItemClickListener.
	 */
	boolean loadSupplier=false;
	/**
	 * Inflates the popup and sets up the right list with the children of group 0. The popup is
	 * full screen width and half the screen height, and rows are a twelfth of the screen height,
	 * e.g. on an 800-pixel-high screen the popup is 400 px high with 66 px rows. showPop then
	 * builds the left list and moves the right one to the committed group.
	 */
	public void initpopupwindow(View v) {
		// 获取popupwindow视图
		View l = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_for_clas, null);
		l.findViewById(R.id.popu_pb).setVisibility(View.GONE);

		lv_cla_area = (ListView) l.findViewById(R.id.lv_cla_area);
		lv_cla_area_next = (ListView) l.findViewById(R.id.lv_cla_area_next);
		lv_cla_area.setCacheColorHint(0);
		lv_cla_area_next.setCacheColorHint(0);

		// 右侧适配器
		iclasPopRightAdapter = new ClasPopRightAdapter(sCategoryList,
				FJActivity.this, 0, getWindowManager().getDefaultDisplay()
						.getHeight() / 12, false);
		iclasPopRightAdapter.setDisNum(true);
		lv_cla_area_next.setAdapter(iclasPopRightAdapter);

		// PopupWindow对象
		ipopupwindow = new PopupWindow(l, getWindowManager()
				.getDefaultDisplay().getWidth(), getWindowManager()
				.getDefaultDisplay().getHeight() / 2);
		ipopupwindow.setBackgroundDrawable(new BitmapDrawable());// 只有设置了背景才能用touch事件
		ipopupwindow.setOutsideTouchable(true);// 设置允许在外点击消失
		ipopupwindow.setFocusable(true);// 获取焦点 ，设置了该属性OnTouchEvent才会起效果
		ipopupwindow.setOnDismissListener(new MyOnDismissListener()); // 设置pop关闭监听

		// 添加监听事件
		lv_cla_area.setOnItemClickListener(new MyItemClickListener());
		lv_cla_area_next
				.setOnItemClickListener(new MySubItemClickListener(v,
						ipopupwindow));
	}

	class MyOnDismissListener implements OnDismissListener {
		@Override
		public void onDismiss() {
			// Closing the popup without picking a child sets the highlighted group back to the
			// committed one. pos_one keeps the committed choice.
			if (!isRightAdapterChose) {
				pos_one_temp = pos_one;
			}
			frame_linear.setVisibility(View.GONE);
		}
	}

	/**
	 * Picking a group highlights it and rebuilds the right list for that group. The child
	 * highlight is restored only when the group is the committed one. isRightAdapterChose is
	 * cleared so that closing the popup now rolls the highlight back.
	 */
	class MyItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			iclasPopLeftAdapter.setSelectedPosition(position);
			iclasPopLeftAdapter.notifyDataSetInvalidated();
			pos_one_temp = position;
			iclasPopRightAdapter = new ClasPopRightAdapter(sCategoryList,
					FJActivity.this, position, getWindowManager()
							.getDefaultDisplay().getHeight() / 12, false);
			iclasPopRightAdapter.setDisNum(true);
			if (pos_one_temp == pos_one) {
				iclasPopRightAdapter.setSelectedPosition(pos_two);
			}
			lv_cla_area_next.setAdapter(iclasPopRightAdapter);
			isRightAdapterChose = false;
		}
	}

	boolean isRightAdapterChose = false;

	/**
	 * Commits a child choice and reloads the supplier list only when the choice differs from the
	 * committed one, or when a shortcut load has replaced the list since.
	 */
	class MySubItemClickListener implements OnItemClickListener {
		PopupWindow pop;
		LinearLayout btn;

		public MySubItemClickListener(View v, PopupWindow pop) {
			btn = (LinearLayout) v;
			this.pop = pop;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// dismiss() runs onDismiss, which reads this flag. Setting it first keeps pos_one_temp
			// from being reset to pos_one before the comparison below.
			isRightAdapterChose = true;
			pop.dismiss();
			// Example: with pos_one 2 and pos_two 1 committed, tapping group 4 and then child 0
			// commits 4 and 0 and loads. Tapping group 2 and child 1 again, with loadSupplier
			// false, returns here without reloading.
			if (pos_one != pos_one_temp) {// 如果点击的跟上次的父类不同，直接跳转
				pos_one = pos_one_temp;
				pos_two = position;
			} else if ((pos_two != position) || loadSupplier) {// 如果同一子同父级另，跳转
				pos_two = position;
			} else
				return;// 同一子节点，不跳转
			loadSupplier=false;
			SmartComApplication.isMenu = false;
			Intent in = new Intent();
			in.setAction("action.is_menu");
			sendBroadcast(in);
			// The label shows the group name, not the child name.
			String name = sCategoryList.get(pos_one).get("cnameCn").toString();
			scTypeName.setText(name);
			supplierEdt_sj.setText("");
			// For the synthetic group the accumulated paged list is shown at once, and
			// HotAreaSupplierTask runs with the current PAGE_NUM rather than page 1. Its listener
			// skips suppliers whose ids are already in the list.
			if (name.equals("全部商家")) {
				supplierAdapter.setList(suppliers);
				if (NetWorkUtil.isNetworkAvailable(FJActivity.this)) {
					TaskParams params = new TaskParams();
					HotAreaSupplierTask hotAreaTask = new HotAreaSupplierTask();
					hotAreaTask.setListener(hotAreaSupplierListener);
					hotAreaTask.execute(params);
				} else {
					ToastUtil.showNetWork(FJActivity.this);
				}

				scTypeName.setText("全部商家");
			} else {
				if (NetWorkUtil.isNetworkAvailable(FJActivity.this)) {

					TaskParams params = new TaskParams();
					sCSupplierTask = new SCSupplierTask();
					sCSupplierTask.setListener(sCSupplierListener);
					// Looks up the child's "id" as group map, then the "ssecondcategories" list,
					// then the element at this row. Only the synthetic group's child lacks an id,
					// and the branch above handles it.
					String id_two = (String) ((Map) ((List) sCategoryList
							.get(pos_one).get("ssecondcategories"))
							.get(position)).get("id");
					params.put("id", id_two);
					params.put("type", "3");
					sCSupplierTask.execute(params);
				} else {
					ToastUtil.showNetWork(FJActivity.this);
				}
			}
		}
	}

	/**
	 * Must call initpopupwindow first, because it creates ipopupwindow and the right adapter used
	 * below. The left adapter is created here after the popup is shown, and both lists are then
	 * pointed at the committed pos_one and pos_two.
	 */
	public void showPop(View v) {
		initpopupwindow(v);
		ipopupwindow.showAsDropDown(v);
		frame_linear.setVisibility(View.VISIBLE);
		iclasPopLeftAdapter = new ClasPopLeftAdapter(sCategoryList,
				FJActivity.this, getWindowManager().getDefaultDisplay()
						.getHeight() / 12, false);
		iclasPopLeftAdapter.setDisNum(true);
		lv_cla_area.setAdapter(iclasPopLeftAdapter);
		lv_cla_area.setCacheColorHint(0);
		iclasPopLeftAdapter.setSelectedPosition(pos_one);
		iclasPopLeftAdapter.notifyDataSetChanged();
		iclasPopRightAdapter.setSelectedPosition(pos_two);
		// The right adapter was built for group 0 in initpopupwindow; this switches it to the
		// committed group.
		iclasPopRightAdapter.setGroupposition(pos_one);
		iclasPopRightAdapter.notifyDataSetChanged();
	}

	private void initView() {
		header = getLayoutInflater().inflate(R.layout.a_wo_title_type, null);
		dyy = (TextView) header.findViewById(R.id.dyy);
		cs = (TextView) header.findViewById(R.id.cs);
		ct = (TextView) header.findViewById(R.id.ct);
		jyz = (TextView) header.findViewById(R.id.jyz);
		txt = (TextView) header.findViewById(R.id.txt);
		typeLay = (LinearLayout) header.findViewById(R.id.type_lay);
		
		setType();
		scTypeName = (TextView) findViewById(R.id.sctype_name);
		supplierLV = (ListView) findViewById(R.id.tab_firt_supplier_list);
		// The shortcut header occupies list position 0, so item clicks subtract
		// getHeaderViewsCount() to index the adapter.
		supplierLV.addHeaderView(header);
		View view = getLayoutInflater().inflate(R.layout.order_footer_view,null);
		loadMore = (TextView) view.findViewById(R.id.order_list_footer_loading_text);
		loadMore.setText("查看更多");
		// The footer view also takes a list position after the last supplier; the click handler's
		// bounds check rejects it.
		supplierLV.addFooterView(view);
		
		
		// 商家，社区,全城
		allType = (LinearLayout) findViewById(R.id.main_supplier_all_type);
		search_sj = (ImageView) findViewById(R.id.main_search_shangjia);
		supplierEdt_sj = (EditText) findViewById(R.id.search_supplier_edt_shangjia);
		change_sj_text = (TextView) findViewById(R.id.shangjia_shequ_quancheng_text);
		frame_linear = (LinearLayout) findViewById(R.id.frame_linear);
		// Makes the overlay's background semi-transparent (alpha 100 of 255) so it dims the list
		// while the search box is in use.
		frame_linear.getBackground().setAlpha(100);

		frame_linear.setVisibility(View.GONE);
		allType.setOnClickListener(new MyOnClickListener());
		search_sj.setOnClickListener(new MyOnClickListener());

		supplierAdapter = new SupplierAdapter(suppliers, FJActivity.this, supplierLV);
		supplierLV.setAdapter(supplierAdapter);
		setListener();
		
	}

	private void setListener() {
		supplierEdt_sj.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN is acted on, so one Enter press runs one search. Returning
				// false leaves the key event to the view's own handling.
				if (keyCode == KeyEvent.KEYCODE_ENTER&& event.getAction() == KeyEvent.ACTION_DOWN) {// 修改回车键功能
					String keyword = supplierEdt_sj.getText().toString();
					if (!AuthInputUtil.empty(keyword)) {
						souSuppliers(keyword);
						frame_linear.setVisibility(View.GONE);
						allType.setVisibility(View.VISIBLE);
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
						// Lets the click that may follow this search leave the overlay closed; see
						// the click listener below.
						isKeycodeSearch=true;
					} else {
						ToastUtil.showToast(FJActivity.this, "请输入关键字");
					}
				}
				return false;
			}
		});
		supplierEdt_sj
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Any focus change, gained or lost, hides the category bar and shows the
						// overlay.
						allType.setVisibility(View.GONE);
						frame_linear.setVisibility(View.VISIBLE);
					}
				});
		supplierEdt_sj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isKeycodeSearch) {
					allType.setVisibility(View.GONE);
					frame_linear.setVisibility(View.VISIBLE);
				}else {
					isKeycodeSearch=false;
				}				
			}
		});
		frame_linear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				frame_linear.setVisibility(View.GONE);
				allType.setVisibility(View.VISIBLE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		frame_linear
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {

						frame_linear.setVisibility(View.GONE);
						allType.setVisibility(View.VISIBLE);
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
					}
				});
		loadMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Requests page PAGE_NUM; the listener advances PAGE_NUM only when a page looks
				// full, see below.
				TaskParams params = new TaskParams();
				HotAreaSupplierTask hotAreaTask = new HotAreaSupplierTask();
				hotAreaTask.setListener(hotAreaSupplierListener);
				hotAreaTask.execute(params);
			}
		});
		supplierLV.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(FJActivity.this,SupplierActivity.class);
				// Example: with one header, position 1 gives index 0. A header tap gives -1 and
				// the footer gives getCount(); both are rejected.
				int index = position - supplierLV.getHeaderViewsCount();
				if (index < 0 || index >= supplierAdapter.getCount()) {
					return;
				}
				// The chosen supplier reaches SupplierActivity through a static field, not through
				// the intent.
				SmartComApplication.currentSupplier = supplierAdapter.getItem(index);
				startActivity(intent);
			}
		});
	}

	/**
	 * Each shortcut sets a fixed category id (11, 10, 9 or 8), shows its name on the label and
	 * loads that category with type "3" through loadSupplier.
	 */
	private void setType() {
		dyy.setOnClickListener(new OnClickListener() {//电影院
			@Override
			public void onClick(View v) {
				SC_TYPE = Integer.parseInt("11");
				scSelectId = "电影院";
				scTypeName.setText(scSelectId);
				loadSupplier("11");
			}
		});
		cs.setOnClickListener(new OnClickListener() {//超市
			@Override
			public void onClick(View v) {
				SC_TYPE = Integer.parseInt("10");
				scSelectId = "超市";
				scTypeName.setText(scSelectId);
				loadSupplier("10");
			}
		});
		ct.setOnClickListener(new OnClickListener() {//餐厅
			@Override
			public void onClick(View v) {
				SC_TYPE = Integer.parseInt("9");
				scSelectId = "餐厅";
				scTypeName.setText(scSelectId);
				loadSupplier("9");
			}
		});
		jyz.setOnClickListener(new OnClickListener() {//加油站
			@Override
			public void onClick(View v) {
				SC_TYPE = Integer.parseInt("8");
				scSelectId = "加油站";
				scTypeName.setText(scSelectId);
				loadSupplier("8");
			}
		});
	}
	
	/**
	 * Merges a fetched page into suppliers and sets the footer state. On failure it only closes
	 * the dialog, so the footer keeps its current text and state.
	 */
	private TaskListener hotAreaSupplierListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			loadingHandler.sendEmptyMessage(LOAD_ONE);
			if (result == TaskResult.OK) {
				// A null or empty page disables the footer and leaves PAGE_NUM unchanged.
				if (backData == null || backData.size() == 0) {
					loadMore.setText("已无更多");
					loadMore.setEnabled(false);
					return;
				} else {
					int size = backData.size();
					if (suppliers == null || suppliers.size() == 0) {
						suppliers = new ArrayList<Supplier>();
						suppliers.addAll(backData);
					} else {
						// size 减去已存在的重复项
						for (int i = 0; i < backData.size(); i++) {
							boolean flag = false;
							for (int j = 0; j < suppliers.size(); j++) {
								String id_key = suppliers.get(j).getId();
								if (backData.get(i).getId().equals(id_key)) {
									size--;
									flag = true;
									break;
								} else {
									flag = false;
								}
							}
							if (!flag) {
								suppliers.add(backData.get(i));
							}
						}
					}
					// Example with PAGE_SIZE 10: 10 new items give size 10, so PAGE_NUM is
					// advanced and the footer stays enabled. 10 items with 3 duplicates give size
					// 7, so the footer is disabled and PAGE_NUM stays. 4 items that are all
					// duplicates give size 0, which falls to the else branch and advances
					// PAGE_NUM.
					if (size > 0 && size < PAGE_SIZE ) {
						loadMore.setText("已无更多");
						loadMore.setEnabled(false);
					}else {
						PAGE_NUM++;
						loadMore.setText("查看更多");
						loadMore.setEnabled(true);
					}
					supplierAdapter.setList(suppliers);
					supplierAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
			loadingDialog.show();
		}

		@Override
		public String getName() {
			return "HotAreaSupplierTask";
		}
	};
	/**
	 * Written by HotAreaSupplierTask in the background and read by hotAreaSupplierListener after
	 * it finishes. PAGE_NUM starts at 1 and is changed only by that listener.
	 */
	List<Supplier> backData;
	int PAGE_SIZE = 10, PAGE_NUM = 1;

	private class HotAreaSupplierTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {

				// The params are ignored; the paging state comes from the PAGE_NUM and PAGE_SIZE
				// fields, with type "3" and an empty name.
				backData = supplierService
						.searchSupplierByName("3", "", PAGE_NUM, PAGE_SIZE);
				return TaskResult.OK;
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
		}
	}

	/**
	 * On success the results are handed over through SmartComApplication.souResultSuppliers and
	 * SouResultActivity is opened, even if the list is empty. On failure a toast shows the task
	 * message.
	 */
	private TaskListener souSupplierTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "souSupplierTaskListener";
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			loadingHandler.sendEmptyMessage(LOAD_ONE);
			if (result == TaskResult.OK) {
				TaskFeedback.getInstance(LOAD_ONE, FJActivity.this).success("");
				SmartComApplication.souResultSuppliers = resultSuppliers;
				Intent souResult = new Intent(FJActivity.this, SouResultActivity.class);
				startActivity(souResult);
				
			} else {
				TaskFeedback.getInstance(LOAD_ONE, FJActivity.this).failed(
						((SouSupplierTask) task).getMsg());
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
			loadingDialog.show();
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {

		}
	};

	/****** 搜索商家 *********/
	private class SouSupplierTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				TaskParams param = params[0];

				String key = param.getString("key");

				// A search fetches only the first 20 matches; it has no paging.
				resultSuppliers = supplierService.searchSupplierByName("3", key, 1, 20);
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	// 搜索商家
	protected void souSuppliers(String key) {

		// A search requires the network and runs SouSupplierTask with the keyword as "key";
		// without network only a toast is shown.
		if (NetWorkUtil.isNetworkAvailable(FJActivity.this)) {
			TaskParams params = new TaskParams();
			params.put("key", key);
			SouSupplierTask task = new SouSupplierTask();
			task.setListener(souSupplierTaskListener);
			task.execute(params);
		} else {
			ToastUtil.showNetWork(FJActivity.this);
		}
	}

	@Override
	protected void onResume() {
		// If the static cache already holds categories they are reused; otherwise SCategoryTask
		// fetches them. Offline, sCategoryList keeps whatever it held before.
		if (NetWorkUtil.isNetworkAvailable(FJActivity.this)) {
			if (mSCategory != null && mSCategory.size() != 0) {
				sCategoryList = mSCategory;
			} else {
				TaskParams params = new TaskParams();
				SCategoryTask sCategoryTask = new SCategoryTask();
				sCategoryTask.setListener(sCategoryTaskListener);
				sCategoryTask.execute(params);
			}
			
		} else {
			ToastUtil.showNetWork(FJActivity.this);
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 3 means a category was picked in another screen. Its id, name and
		// scSelectId come from the extras, and the load uses type 2 instead of "3".
		if (resultCode == RESULT_OK) {
			SC_TYPE = 0;
			Intent in = new Intent();
			in.setAction("action.is_menu");
			sendBroadcast(in);
			SmartComApplication.isMenu = false;
			String id = data.getStringExtra("SCategoryId");
			String name = data.getStringExtra("SCategoryName");
			scSelectId = data.getStringExtra("scSelectId");
			scTypeName.setText(name);
			if (NetWorkUtil.isNetworkAvailable(FJActivity.this)) {

				TaskParams params = new TaskParams();
				sCSupplierTask = new SCSupplierTask();
				sCSupplierTask.setListener(sCSupplierListener);
				params.put("id", id);
				params.put("type", 2);
				sCSupplierTask.execute(params);
			} else {
				ToastUtil.showNetWork(FJActivity.this);
			}
		} else if (resultCode == 5) {
			SC_TYPE = 0;
			Intent i = new Intent();
			i.setAction("action.supplier.is_all");
			sendBroadcast(i);
		}
	}

	private BroadcastReceiver supplierBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.suppliers")) {

				// An empty shared list clears the adapter with setList(null).
				if (SmartComApplication.suppliers==null||SmartComApplication.suppliers.size()==0) {
					supplierAdapter.setList(null);
					
				}else {
					// From here suppliers is the same list object as
					// SmartComApplication.suppliers, so later page merges append to that shared
					// list.
					suppliers=SmartComApplication.suppliers;
					supplierAdapter.setList(suppliers);
					
				}
			}
		}
	};

	private BroadcastReceiver menuBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Resets the shortcut state and restores the default "全部分类" label.
			if (intent.getAction().equals("action.no_menu_onclick")) {
				SC_TYPE = 0;
				scSelectId = "";
				scTypeName.setText("全部分类");
			}
		}
	};

	/*** 返回键处理 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first leaves search mode by showing the category bar again, or else closes the
		// overlay; both cases consume the key. Otherwise, and for every other key, it returns
		// false without calling super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (allType.getVisibility() == View.GONE) {
				allType.setVisibility(View.VISIBLE);
				frame_linear.setVisibility(View.GONE);
			} else {
				if (frame_linear.getVisibility() == View.VISIBLE) {
					frame_linear.setVisibility(View.GONE);
				} else {
					return false;
				}
			}
			return true;
		}

		return false;
	}

	/**
	 * One handler for the category bar and the search icon, selected by view id. A search needs a
	 * non-empty keyword (checked with AuthInputUtil.empty) and closes the overlay and the
	 * keyboard.
	 */
	class MyOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			TaskParams params = new TaskParams();
			switch (v.getId()) {

			case R.id.main_supplier_all_type:// 全部分类(附近)
				showPop(v);
				break;
			case R.id.main_search_shangjia:
				String keyword = supplierEdt_sj.getText().toString();
				if (!AuthInputUtil.empty(keyword)) {
					allType.setVisibility(View.VISIBLE);
					frame_linear.setVisibility(View.GONE);
					souSuppliers(keyword);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				} else {
					ToastUtil.showToast(FJActivity.this, "请输入关键字");
				}
				break;
			case R.id.more: // 更多
				// Clears the shortcut code and opens the category popup anchored under the
				// category bar rather than under the tapped view.
				SC_TYPE = 0;
				showPop(allType);
				break;

			case R.id.menu_change_address: // 跳转到定位地址管理页面
				intent.setClass(FJActivity.this, ChangeAddressActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}
}
