/*
 * Shows a supplier list with quick category tabs in its header, a two-level category popup and a
 * keyword search box. onCreate measures the screen, builds the views, starts the first paged
 * supplier fetch and registers two broadcast receivers, which onDestroy unregisters. Each
 * background task writes its result into a shared field (backData, typeSuppliers, resultSuppliers,
 * sCategoryList), and its listener then reads that field to refill the adapter or open another
 * screen. The category list is fetched in onResume and cached in a static field shared by every
 * instance. A translucent overlay, frame_linear, is shown while the popup or the search box is
 * active, and the back key hides it.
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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

public class HeFJActivity extends Activity {
	private static final int LOAD_ONE = 1;
	private static final int LOAD_TWO = 2;
	private BDLocationService bdLocationService;
	private ImageView search_sj;
	private EditText supplierEdt_sj;
	private TextView change_sj_text;
	private ListView supplierLV;
	private SupplierAdapter supplierAdapter;
	private SupplierService supplierService;
	/** 分类Adapter */
	private ClasPopLeftAdapter iclasPopLeftAdapter;
	private ClasPopRightAdapter iclasPopRightAdapter;
	private PopupWindow ipopupwindow;
	/** 全部分类 */
	private LinearLayout allType;
	private TextView scTypeName;
	/** 当前选择的分类名称 */
	private String scSelectId = "";
	/**
	 * Category code of the last quick tab pressed (8 to 11). The menu broadcast, the "more" click
	 * and both handled activity results reset it to 0.
	 */
	private int SC_TYPE = 0;

	/**
	 * Static, so it outlives this instance: onResume reuses it when non-empty instead of
	 * refetching, and the category listener assigns it after a successful load.
	 */
	public static List<HashMap<String, Object>> mSCategory = new ArrayList<HashMap<String, Object>>();
	/** 类型选择 */
	private TextView supermarketTab, canteenTab, cinemaTab, gasStationTab;
	private LinearLayout typeLay;
	private TextView txt;
	View header;
	/**
	 * 屏幕宽高
	 */
	private int scrWidth, scrHeight;
	private double scale;
	private LoadingDialog loadingDialog;
	private FinalBitmap bitmapLoader;
	private LinearLayout frame_linear;
	private ImageView[] imageViews = null;
	private ImageView imageView = null;
	private AtomicInteger what = new AtomicInteger(0);
	private boolean isContinue = true;
	private List<Supplier> suppliers = null;// 热点区域商家资源
	private List<Supplier> resultSuppliers = null;// 搜索商家结果
	private List<HashMap<String, Object>> sCategoryList = null;// 分类列表资源
	// 返回码
	private final int RESULT_OK = 3;
	private List<Supplier> typeSuppliers = null;// 分类下的商家列表
	private LayoutInflater mInflater;
	private TextView loadMore;
	boolean loadSupplier = false;// 是否点击加载商家
	boolean isKeycodeSearch = false;// 是否通过回车键搜索
	boolean isRightAdapterChose = false;// 是否选择了右侧列表
	/**
	 * pos_one and pos_two are the committed left group and right item of the popup; pos_one_temp
	 * is the group being browsed before a right item is picked. All start at 0, so the first popup
	 * highlights group 0, item 0.
	 */
	private int pos_one, pos_two;
	private int pos_one_temp;

	private ListView lv_cla_area;
	private ListView lv_cla_area_next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_fj_view);
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		scrWidth = wm.getDefaultDisplay().getWidth();
		scrHeight = wm.getDefaultDisplay().getHeight();
		// 60/256 is about 0.234. For a 1080-pixel-wide screen, height = round(1080 * 0.234375) =
		// round(253.125) = 253.
		scale = (double) 60 / 256;
		height = (int) Math.round(scrWidth * scale);
		initView();
		// getParent returns the hosting activity when this one is embedded in another, and null
		// otherwise; the dialog is built on that value.
		loadingDialog = new LoadingDialog(getParent());
		supplierService = new SupplierService(this);
		bdLocationService = new BDLocationService(this);
		// initView has already run, so the adapter was created with the then-null suppliers field.
		// The listeners later hand it lists through setList.
		suppliers = new ArrayList<Supplier>();
		typeSuppliers = new ArrayList<Supplier>();
		bitmapLoader = FinalBitmap.create(this);
		mInflater = LayoutInflater.from(this);
		// PAGE_NUM starts at 1, so this requests the first page. Later calls reuse the same
		// listener, which advances the page.
		TaskParams params = new TaskParams();
		HotAreaSupplierTask hotAreaTask = new HotAreaSupplierTask();
		hotAreaTask.setListener(hotAreaSupplierListener);
		hotAreaTask.execute(params);
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.suppliers");
		// Suppliers pushed from elsewhere in the app arrive through this action and replace the
		// shown list.
		registerReceiver(supplierBroadcast, filter);
		// 注册菜单无点击的广播
		IntentFilter menu_filter = new IntentFilter();
		menu_filter.addAction("action.no_menu_onclick");
		registerReceiver(menuBroadcast, menu_filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers are registered in onCreate. Each unregister must match a registration, or
		// unregisterReceiver throws IllegalArgumentException.
		unregisterReceiver(menuBroadcast);
		unregisterReceiver(supplierBroadcast);
	}

	/**
	 * Loads the suppliers of one quick-tab category id. Setting loadSupplier to true lets a later
	 * popup pick of the already committed item reload instead of returning early (see the check in
	 * MySubItemClickListener). The result lands in typeSuppliers and is shown by
	 * sCSupplierListener. The search box is cleared even when there is no network.
	 */
	private void loadSupplier(String id) {
		loadSupplier = true;
		SmartComApplication.isMenu = false;
		Intent intent = new Intent();
		intent.setAction("action.is_menu");
		sendBroadcast(intent);
		// 判断网络状态,做对应的处理.
		if (NetWorkUtil.isNetworkAvailable(this)) {
			TaskParams params = new TaskParams();
			sCSupplierTask = new SCSupplierTask();
			sCSupplierTask.setListener(sCSupplierListener);
			params.put("id", id);
			params.put("type", "4");
			sCSupplierTask.execute(params);
		} else {
			ToastUtil.showNetWork(this);
		}
		supplierEdt_sj.setText("");
	}

	/**
	 * Builds a fresh popup on each show. The right adapter starts on group 0; showPop then moves
	 * it to the committed group. Row height is one twelfth of the screen height, so 1920 gives
	 * 160. The popup spans the full width and half the height. A non-null background is what lets
	 * outside touches and the back key dismiss a focusable PopupWindow on older platforms.
	 */
	public void initpopupwindow(View btn) {
		View popupwindow = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_for_clas, null);
		popupwindow.findViewById(R.id.popu_pb).setVisibility(View.GONE);
		lv_cla_area = (ListView) popupwindow.findViewById(R.id.lv_cla_area);
		lv_cla_area_next = (ListView) popupwindow
				.findViewById(R.id.lv_cla_area_next);
		lv_cla_area.setCacheColorHint(0);
		lv_cla_area_next.setCacheColorHint(0);
		iclasPopRightAdapter = new ClasPopRightAdapter(sCategoryList, this, 0,
				this.getWindowManager().getDefaultDisplay().getHeight() / 12,
				false);
		iclasPopRightAdapter.setDisNum(true);
		lv_cla_area_next.setAdapter(iclasPopRightAdapter);
		ipopupwindow = new PopupWindow(popupwindow, this
				.getWindowManager().getDefaultDisplay().getWidth(),
				this.getWindowManager().getDefaultDisplay().getHeight() / 2);
		ipopupwindow.setBackgroundDrawable(new BitmapDrawable());
		ipopupwindow.setOutsideTouchable(true);
		ipopupwindow.setFocusable(true);
		ipopupwindow.setOnDismissListener(new MyOnDismissListener());
		lv_cla_area.setOnItemClickListener(new MyItemClickListener());
		lv_cla_area_next.setOnItemClickListener(new MySubItemClickListener(btn,
				ipopupwindow));
	}

	/**
	 * The popup is shown before the left adapter is attached, so both lists are filled afterwards.
	 * Restoring pos_one and pos_two highlights the last committed choice. The overlay made visible
	 * here is hidden by MyOnDismissListener.
	 */
	public void showPop(View v) {
		initpopupwindow(v);
		ipopupwindow.showAsDropDown(v);// 显示在按钮下方
		frame_linear.setVisibility(View.VISIBLE);
		iclasPopLeftAdapter = new ClasPopLeftAdapter(sCategoryList, this,
				getWindowManager().getDefaultDisplay().getHeight() / 12, false);
		iclasPopLeftAdapter.setDisNum(true);
		lv_cla_area.setAdapter(iclasPopLeftAdapter);
		lv_cla_area.setCacheColorHint(0);

		// 得到上次选择的
		iclasPopLeftAdapter.setSelectedPosition(pos_one);
		iclasPopLeftAdapter.notifyDataSetChanged();

		iclasPopRightAdapter.setSelectedPosition(pos_two);
		iclasPopRightAdapter.setGroupposition(pos_one);
		iclasPopRightAdapter.notifyDataSetChanged();
	}

	/**
	 * A left click only browses. It records pos_one_temp and rebuilds the right list for that
	 * group. The committed pos_two is highlighted only when the browsed group is the committed
	 * one. Clearing isRightAdapterChose means that dismissing now, without a right pick, snaps
	 * pos_one_temp back to pos_one.
	 */
	class MyItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			iclasPopLeftAdapter.setSelectedPosition(position);
			iclasPopLeftAdapter.notifyDataSetInvalidated();
			pos_one_temp = position;
			iclasPopRightAdapter = new ClasPopRightAdapter(sCategoryList,
					HeFJActivity.this, position, getWindowManager()
							.getDefaultDisplay().getHeight() / 12, false);
			iclasPopRightAdapter.setDisNum(true);
			if (pos_one_temp == pos_one) {
				iclasPopRightAdapter.setSelectedPosition(pos_two);
			}
			lv_cla_area_next.setAdapter(iclasPopRightAdapter);
			isRightAdapterChose = false;
		}
	}

	/**
	 * The anchor view is cast to LinearLayout. The shown callers pass allType or the clicked
	 * allType view, and any other view type would throw ClassCastException.
	 */
	class MySubItemClickListener implements AdapterView.OnItemClickListener {
		LinearLayout btn;
		PopupWindow pop;

		public MySubItemClickListener(View v, PopupWindow pop) {
			this.btn = (LinearLayout) v;
			this.pop = pop;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Set before pop.dismiss(), which calls MyOnDismissListener at once. If it were set
			// after, the dismiss handler would still see false and reset pos_one_temp to pos_one before
			// it is read below.
			isRightAdapterChose = true;
			pop.dismiss();
			// Commits the choice. Example: with (2, 3) committed and loadSupplier false, picking
			// group 2, item 3 again returns without a reload. Picking group 2, item 5 sets pos_two
			// to 5 and reloads. Picking in group 4 commits both indices.
			if (pos_one != pos_one_temp) {
				pos_one = pos_one_temp;
				pos_two = position;
			} else {
				if (pos_two == position && !loadSupplier) {
					return;
				}
				pos_two = position;
			}
			// Reset, so picking the same item again after this reload is skipped by the check
			// above.
			loadSupplier = false;
			SmartComApplication.isMenu = false;
			Intent intent = new Intent();
			intent.setAction("action.is_menu");
			sendBroadcast(intent);
			// The label is the group's name, not the item's. Index 0 is the synthetic "全部商家" group
			// that SCategoryTask inserts.
			String name = sCategoryList
					.get(pos_one).get("cnameCn").toString();
			scTypeName.setText(name);
			supplierEdt_sj.setText("");
			// For the synthetic group, the cached suppliers are shown at once and a page fetch
			// uses the current PAGE_NUM. PAGE_NUM is not reset here, so the fetch continues paging
			// and is merged by id.
			if (name.equals("全部商家")) {
				supplierAdapter.setList(suppliers);
				if (NetWorkUtil.isNetworkAvailable(HeFJActivity.this)) {
					TaskParams params = new TaskParams();
					HotAreaSupplierTask hotAreaTask = new HotAreaSupplierTask();
					hotAreaTask.setListener(hotAreaSupplierListener);
					hotAreaTask.execute(params);
				} else {
					ToastUtil.showNetWork(HeFJActivity.this);
				}
				scTypeName.setText("全部商家");
				return;
			}
			if (NetWorkUtil.isNetworkAvailable(HeFJActivity.this)) {
				TaskParams params = new TaskParams();
				sCSupplierTask = new SCSupplierTask();
				sCSupplierTask.setListener(sCSupplierListener);
				// ssecondcategories holds the group's sub-items, and the request id comes from the
				// picked one. The synthetic group's only item has no id, but that group returned
				// earlier.
				String id_two = ((List<Map<String, String>>) sCategoryList
						.get(pos_one).get("ssecondcategories")).get(position)
						.get("id");
				params.put("id", id_two);
				// 此处type类型为字符串
				params.put("type", "4");
				sCSupplierTask.execute(params);
			} else {
				ToastUtil.showNetWork(HeFJActivity.this);
			}
		}
	}

	/**
	 * Fires both on outside dismissal and on the pop.dismiss() in MySubItemClickListener.
	 */
	class MyOnDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			// 如果退出popWindow而未选择右边的 则为改变左边位置
			if (!isRightAdapterChose) {
				// Only the browsed group is reset to the committed group; pos_one and pos_two keep the committed choice.
				pos_one_temp = pos_one;
			}
			frame_linear.setVisibility(View.GONE);
		}
	}

	/** 商家广播 */
	private BroadcastReceiver supplierBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 更新商户列表
			if (intent.getAction().equals("action.suppliers")) {
				// A non-empty shared list replaces the suppliers field. Otherwise the adapter gets
				// null while the field keeps its previous list.
				if (SmartComApplication.suppliers != null
						&& SmartComApplication.suppliers.size() != 0) {
					suppliers = SmartComApplication.suppliers;
					supplierAdapter.setList(suppliers);
				} else {
					supplierAdapter.setList(null);
				}
			}
		}
	};

	/** 菜单广播 */
	private BroadcastReceiver menuBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 重置分类
			if (intent.getAction().equals(
					"action.no_menu_onclick")) {
				// Resets the category state and label when the menu reports that nothing was
				// clicked.
				SC_TYPE = 0;
				scSelectId = "";
				scTypeName.setText("全部分类");
			}

		}

	};

	/**
	 * The header holds the four quick tabs and the footer holds the "查看更多" (view more) text. Both
	 * are added before setAdapter, which older ListView versions require.
	 */
	private void initView() {
		header = getLayoutInflater().inflate(R.layout.a_wo_title_type, null);
		cinemaTab = (TextView) header.findViewById(R.id.dyy);
		supermarketTab = (TextView) header.findViewById(R.id.cs);
		canteenTab = (TextView) header.findViewById(R.id.ct);
		gasStationTab = (TextView) header.findViewById(R.id.jyz);
		txt = (TextView) header.findViewById(R.id.txt);
		typeLay = (LinearLayout) header.findViewById(R.id.type_lay);
		setType();
		scTypeName = (TextView) findViewById(R.id.sctype_name);
		supplierLV = (ListView) findViewById(R.id.tab_firt_supplier_list);
		supplierLV.addHeaderView(header);
		View footView = getLayoutInflater().inflate(
				R.layout.order_footer_view, null);
		loadMore = (TextView) footView
				.findViewById(R.id.order_list_footer_loading_text);
		loadMore.setText("查看更多");
		supplierLV.addFooterView(footView);
		allType = (LinearLayout) findViewById(R.id.main_supplier_all_type);
		search_sj = (ImageView) findViewById(R.id.main_search_shangjia);
		supplierEdt_sj = (EditText) findViewById(R.id.search_supplier_edt_shangjia);
		change_sj_text = (TextView) findViewById(R.id.shangjia_shequ_quancheng_text);
		frame_linear = (LinearLayout) findViewById(R.id.frame_linear);
		// An alpha of 100 out of 255 makes the overlay background about 39% opaque. The layout
		// must give it a background, or getBackground is null.
		frame_linear.getBackground().setAlpha(100);
		frame_linear.setVisibility(View.GONE);
		allType.setOnClickListener(new MyOnClickListener());
		search_sj.setOnClickListener(new MyOnClickListener());
		supplierAdapter = new SupplierAdapter(suppliers, this, supplierLV);
		supplierLV.setAdapter(supplierAdapter);
		setListener();
	}

	private void setListener() {
		supplierEdt_sj.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on ACTION_DOWN, so one Enter press starts one search. Returning false
				// leaves the key to the EditText.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					String keyword = supplierEdt_sj.getText().toString();
					if (AuthInputUtil.empty(keyword)) {
						ToastUtil.showToast(HeFJActivity.this, "请输入关键字");
					} else {
						souSuppliers(keyword);
						frame_linear.setVisibility(View.GONE);
						allType.setVisibility(View.VISIBLE);
						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						// 如果输入法已激活,则隐藏
						if (inputMethodManager.isActive()) {
							inputMethodManager
									.hideSoftInputFromWindow(v.getWindowToken(),
											0);
						}
						// The next click on the box after an Enter search only clears this flag,
						// so that click does not reopen the overlay.
						isKeycodeSearch = true;
					}
				}
				return false;
			}
		});
		supplierEdt_sj.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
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
				} else {
					isKeycodeSearch = false;
				}
			}
		});
		frame_linear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				frame_linear.setVisibility(View.GONE);
				allType.setVisibility(View.VISIBLE);
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// 如果输入法已激活,则隐藏
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(
							v.getWindowToken(), 0);
				}
			}
		});
		frame_linear.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				frame_linear.setVisibility(View.GONE);
				allType.setVisibility(View.VISIBLE);
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// 如果输入法已激活,则隐藏
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(
							v.getWindowToken(), 0);
				}
			}
		});
		// Fetches page PAGE_NUM without a network check. The listener disables this footer once a
		// short or empty page arrives.
		loadMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TaskParams params = new TaskParams();
				HotAreaSupplierTask hotAreaTask = new HotAreaSupplierTask();
				hotAreaTask.setListener(hotAreaSupplierListener);
				hotAreaTask.execute(params);
			}
		});
		supplierLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions count the header rows. With one header, position 1 maps to adapter
				// item 0, and position 0 (the tab header) is ignored.
				if (arg2 < supplierLV.getHeaderViewsCount()) {
					return;
				}
				Intent intent = new Intent(HeFJActivity.this,
						SupplierActivity.class);
				SmartComApplication.currentSupplier = supplierAdapter
						.getItem(arg2 - supplierLV.getHeaderViewsCount());
				startActivity(intent);
			}
		});
	}

	private void setType() {
		cinemaTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// parseInt("11") gives 11. scSelectId holds the tab's display name, which is
				// copied to the label.
				SC_TYPE = Integer.parseInt("11");
				scSelectId = "电影院";
				scTypeName.setText(scSelectId);
				loadSupplier("11");
			}
		});
		supermarketTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SC_TYPE = Integer.parseInt("10");
				scSelectId = "超市";
				scTypeName.setText(scSelectId);
				loadSupplier("10");
			}
		});
		canteenTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SC_TYPE = Integer.parseInt("9");
				scSelectId = "餐厅";
				scTypeName.setText(scSelectId);
				loadSupplier("9");
			}
		});
		gasStationTab.setOnClickListener(new View.OnClickListener() {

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
	 * Starts a keyword search only when the network is up. Success opens SouResultActivity through
	 * souSupplierTaskListener.
	 */
	protected void souSuppliers(String keyword) {
		if (NetWorkUtil.isNetworkAvailable(this)) {
			TaskParams params = new TaskParams();
			params.put("key", keyword);
			SouSupplierTask task = new SouSupplierTask();
			task.setListener(souSupplierTaskListener);
			task.execute(params);
		} else {
			ToastUtil.showNetWork(this);
		}
	}

	private int height;

	@Override
	protected void onResume() {
		// With no network nothing is loaded, so sCategoryList may stay null until a later resume.
		if (NetWorkUtil.isNetworkAvailable(this)) {
			if (mSCategory != null && mSCategory.size() != 0) {
				sCategoryList = mSCategory;
			} else {
				TaskParams params = new TaskParams();
				SCategoryTask categoryTask = new SCategoryTask();
				categoryTask.setListener(sCategoryTaskListener);
				categoryTask.execute(params);
			}
		} else {
			ToastUtil.showNetWork(this);
		}
		super.onResume();
	}

	/**
	 * Overrides dispatchMessage, so any message, whatever its what value, dismisses the dialog if
	 * it is showing. Created with no Looper argument, it binds to the thread that builds the
	 * activity, and the dismissal runs there.
	 */
	private Handler loadingHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			if (loadingDialog != null) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		};
	};

	/** 商家分类资源 */
	private TaskListener sCategoryTaskListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				loadingHandler.sendEmptyMessage(1);// 清除加载框
				mSCategory = sCategoryList;
				if (sCategoryList == null || sCategoryList.size() <= 0) {
					loadingHandler.sendEmptyMessage(1);// 清除加载框
					TaskFeedback.getInstance(1, HeFJActivity.this).failed(
							((SCategoryTask) task).getMsg());
				}
			} else {
				loadingHandler.sendEmptyMessage(1);// 清除加载框
				TaskFeedback.getInstance(1, HeFJActivity.this).failed(
						((SCategoryTask) task).getMsg());
			}

		}

		@Override
		public String getName() {
			return "";
		}

		@Override
		public void onPreExecute(GenericTask arg0) {

		}

		@Override
		public void onProgressUpdate(GenericTask arg0, Object arg1) {

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			SC_TYPE = 0;
			Intent i = new Intent();
			i.setAction("action.is_menu");
			sendBroadcast(i);
			SmartComApplication.isMenu = false;
			String id = data.getStringExtra("SCategoryId");
			String name = data.getStringExtra("SCategoryName");
			scSelectId = data.getStringExtra("scSelectId");
			scTypeName.setText(name);
			if (NetWorkUtil.isNetworkAvailable(this)) {
				TaskParams params = new TaskParams();
				sCSupplierTask = new SCSupplierTask();
				sCSupplierTask.setListener(sCSupplierListener);
				params.put("id", id);
				params.put("type", 2);
				sCSupplierTask.execute(params);
			} else {
				ToastUtil.showNetWork(this);
			}
		} else if (resultCode == 5) {
			SC_TYPE = 0;
			Intent i = new Intent();
			i.setAction("action.supplier.is_all");
			sendBroadcast(i);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (allType.getVisibility() == View.GONE) {
				allType.setVisibility(View.VISIBLE);
				frame_linear.setVisibility(View.GONE);
				flag = true;
			} else if (frame_linear.getVisibility() == View.VISIBLE) {
				frame_linear.setVisibility(View.GONE);
				flag = true;
			}
		}
		return flag;
	}

	/** 商家资源 */
	private TaskListener sCSupplierListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				loadingHandler.sendEmptyMessage(1);
				TaskFeedback.getInstance(1, HeFJActivity.this).success("");
				supplierAdapter.setList(typeSuppliers);
			} else {
				loadingHandler.sendEmptyMessage(1);
				TaskFeedback.getInstance(1, HeFJActivity.this).failed(
						((SCSupplierTask) task).getMsg());
				List<Supplier> supplier = new ArrayList<Supplier>();
				supplierAdapter.setList(supplier);
			}
		}

		@Override
		public String getName() {
			return "hotAreaListener";
		}

		@Override
		public void onPreExecute(GenericTask task) {
			loadingDialog.show();
		}

		@Override
		public void onProgressUpdate(GenericTask arg0, Object arg1) {

		}
	};
	/**
	 * Page size used for both the request and the "last page" test in hotAreaSupplierListener.
	 */
	int PAGE_SIZE = 10;

	int PAGE_NUM = 1;
	/**
	 * Written by HotAreaSupplierTask and read by hotAreaSupplierListener once the task completes.
	 */
	List<Supplier> backData;
	private GenericTask sCSupplierTask;

	/** 商家资源 */
	private TaskListener hotAreaSupplierListener = new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			loadingHandler.sendEmptyMessage(1);// 清除加载框
			if (result == TaskResult.OK) {
				if (backData == null || backData.size() == 0) {
					loadMore.setText("已无更多");
					loadMore.setEnabled(false);
				} else {
					// size 记录本次新增的商家数量
					int size = backData.size();
					// On the first fill every entry is new, so size stays equal to backData's
					// size. For example, 6 entries mark the end at once.
					if (suppliers == null || suppliers.size() == 0) {
						suppliers = new ArrayList<Supplier>();
						suppliers.addAll(backData);
					} else {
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
					if (size > 0 && size < PAGE_SIZE) {
						loadMore.setText("已无更多");
						loadMore.setEnabled(false);
					} else {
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

	/** 搜索商家 */
	private TaskListener souSupplierTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "souSupplierTaskListener";
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			loadingHandler.sendEmptyMessage(1);// 清除加载框
			if (result == TaskResult.OK) {
				TaskFeedback.getInstance(1, HeFJActivity.this).success("");
				SmartComApplication.souResultSuppliers = resultSuppliers;
				Intent intent = new Intent(HeFJActivity.this,
						SouResultActivity.class);
				startActivity(intent);
			} else {
				TaskFeedback.getInstance(1, HeFJActivity.this).failed(
						((SouSupplierTask) task).getMsg());
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
			loadingDialog.show();
		}

		@Override
		public void onProgressUpdate(GenericTask arg0, Object arg1) {

		}
	};

	private class HotAreaSupplierTask extends GenericTask {
		/**
		 * Error text from the caught exception, read by listeners when reporting a failure. It
		 * stays empty on success.
		 */
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskResult result = TaskResult.OK;
			TaskParams params1 = params[0];
			try {
				backData = supplierService.searchSupplierByName("4", "",
						PAGE_NUM, PAGE_SIZE);
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				result = TaskResult.FAILED;
			}
			return result;
		}
	}

	private class SouSupplierTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskResult result = TaskResult.OK;
			try {
				TaskParams param = params[0];
				String key = param.getString("key");
				resultSuppliers = supplierService.searchSupplierByName("4",
						key, 1, 20);
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				result = TaskResult.FAILED;
			}
			return result;
		}
	}

	private class SCSupplierTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			String id = "";
			try {
				id = param.getString("id");
				String type = param.getString("type");
				typeSuppliers = bdLocationService.loadSupplierBySCategory_qudao(
						id, type);
				if (typeSuppliers != null && typeSuppliers.size() != 0) {
					return TaskResult.OK;
				} else {
					return TaskResult.FAILED;
				}
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
		}
	}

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
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("cnameCn", "全部商家");
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					Map<String, Object> map2 = new HashMap<String, Object>();
					map2.put("cnameCn", "全部商家");
					list.add(map2);
					map.put("ssecondcategories", list);
					sCategoryList.add((HashMap<String, Object>) map);
					sCategoryList.addAll(supplierService.getLMTypeByHotArea(4));
					if (sCategoryList == null) {
						return TaskResult.FAILED;
					} else {
						return TaskResult.OK;
					}
				} else {
					return TaskResult.OK;
				}
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
		}
	}

	/**
	 * Registered on allType and search_sj. The search case checks the keyword, restores the
	 * category bar, hides the overlay and keyboard, then searches. The "more" case resets SC_TYPE
	 * and anchors the popup on allType.
	 */
	class MyOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent();
			TaskParams params = new TaskParams();
			switch (v.getId()) {

			case R.id.main_search_shangjia:
				String keyword = supplierEdt_sj.getText().toString();
				if (AuthInputUtil.empty(keyword)) {
					ToastUtil.showToast(HeFJActivity.this, "请输入关键字");
				} else {
					allType.setVisibility(View.VISIBLE);
					frame_linear.setVisibility(View.GONE);
					souSuppliers(keyword);
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					// 如果输入法已激活,则隐藏
					if (inputMethodManager.isActive()) {
						inputMethodManager.hideSoftInputFromWindow(
								v.getWindowToken(), 0);
					}
				}
				break;
				// 所有分类
			case R.id.main_supplier_all_type:
				showPop(v);
				break;
			case R.id.more:
				SC_TYPE = 0;
				showPop(allType);
				break;
			case R.id.menu_change_address:
				intent.setClass(HeFJActivity.this, ChangeAddressActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}
}
