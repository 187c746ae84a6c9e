/*
 * Shows the current hot area's suppliers as markers on a map, with a bubble view that opens a
 * supplier's details when tapped. onCreate creates the shared map manager if needed, wires the
 * list and category buttons and centers the map. initOverlay rebuilds the marker layer and a
 * parallel suppliers list from a supplier list, and MyOverlay.onTap reads that list by marker
 * index to fill the bubble. Choosing a category goes through SCategoryActivity: result code 3
 * starts SCSupplierTask, whose listener passes typeSuppliers to initOverlay, and code 5 redraws
 * the application-wide supplier list.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.jalvilio.mobile.MainTabHostActivity;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.broadcast.BroadcastActivity;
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
import com.jalvilio.mobile.util.LoadUtil;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.NetWorkUtil;
import com.jalvilio.mobile.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;

/**
 * 本地地图
 */
public class LocatMapActivity extends Activity {
	// 退出
	private static Boolean isExit = false;
	private static Boolean hasTask = false;
	/**
	 * Registered in onCreate for the finish-activity broadcast and unregistered in onDestroy.
	 */
	private BroadcastActivity broadcastActivity;

	// 地图相关
	private MapView mMapView = null;
	private MapController mMapController = null;
	/**
	 * Current marker layer; initOverlay replaces it rather than clearing it, so the old instance
	 * is first taken off the map's overlay list.
	 */
	private MyOverlay mOverlay = null;
	private PopupOverlay pop = null;// 弹出泡泡图层，点击图标使用
	/**
	 * Bubble view inflated by initOverlay and attached to mMapView by onTap; it is removed before
	 * each re-attach so only one bubble shows at a time.
	 */
	private View viewCache = null;
	/**
	 * Anchors the bubble to the tapped marker's point; rebuilt on every tap.
	 */
	private MapView.LayoutParams layoutParam = null;
	/**
	 * Marker tapped last; the popup click listener reads it, so it relies on onTap having run
	 * first.
	 */
	private OverlayItem mCurItem = null;

	private Context mContext;
	private LoadingDialog loadingDialog;
	private LinearLayout type;
	private Button listBtn;
	private TextView hotAreaName;

	// 供应商覆盖物泡泡布局
	public TextView name;
	public ImageView image;
	public LinearLayout voucher, coupon;
	public TextView couponNum, voucherNum;
	private SupplierService supplierService;
	/**
	 * Written by SCategoryTask on the background thread and copied into
	 * SmartComApplication.SCategory by its listener on success.
	 */
	private List<HashMap<String, Object>> sCategoryList = null;
	private FinalBitmap fb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 地图初始化
		if (SmartComApplication.mBMapManager == null) {
			// Created once and kept in SmartComApplication for other screens, and created before
			// setContentView inflates the layout that holds the MapView.
			SmartComApplication.mBMapManager = new BMapManager(this);
			SmartComApplication.mBMapManager.init(SmartComApplication
					.getInstance().mapKey,
					new SmartComApplication.MyGeneralListener());
		}
		setContentView(R.layout.smart_locat_map);
		this.mContext = this;
		loadingDialog = new LoadingDialog(this);
		fb = FinalBitmap.create(mContext);// 图片缓存
		fb.configLoadfailImage(R.drawable.main_menu_photo);

		supplierService = new SupplierService(this);
		broadcastActivity = new BroadcastActivity(this, this);
		broadcastActivity.registBroad(BroadcastActivity.FINISH_ACTIVITY);
		// Order matters: initView looks up the widgets that setViewData fills, and setData obtains
		// mMapView, which initOverlay and the lifecycle methods use.
		initView();
		setViewData();
		setData();
	}

	private void initView() {
		hotAreaName = (TextView) findViewById(R.id.map_address_txt);
		listBtn = (Button) findViewById(R.id.map_supplier_btn);
		type = (LinearLayout) findViewById(R.id.map_supplier_all_type);
	}

	/**
	 * The list button returns to MainTabHostActivity and closes this screen; the type button leads
	 * to category selection.
	 */
	private void setViewData() {
		if (SmartComApplication.currentHotArea != null) {
			hotAreaName.setText(SmartComApplication.currentHotArea.getAreaName());
		}
		listBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						MainTabHostActivity.class);
				startActivity(intent);
				finish();
			}
		});

		type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetWorkUtil.isNetworkAvailable(LocatMapActivity.this)) {
					// Categories are fetched only while the shared cache is empty; otherwise
					// SCategoryActivity opens at once with request code 0, and its result arrives
					// in onActivityResult.
					if (SmartComApplication.SCategory.size() == 0) {
						TaskParams params = new TaskParams();
						SCategoryTask categoryTask = new SCategoryTask();
						categoryTask.setListener(sCategoryTaskListener);
						categoryTask.execute(params);
					} else {
						Intent intent = new Intent(LocatMapActivity.this,
								SCategoryActivity.class);
						startActivityForResult(intent, 0);
					}
				} else {
					ToastUtil.showNetWork(LocatMapActivity.this);
				}
			}
		});
	}

	/**
	 * Sets zoom 14, draws markers for the shared supplier list when it is non-empty, then centers
	 * the map.
	 */
	private void setData() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapController = mMapView.getController();
		// 设置启用内置的缩放控件
		mMapController.enableClick(true);
		mMapController.setZoom(14);
		mMapView.setBuiltInZoomControls(true);
		if (SmartComApplication.suppliers != null
				&& SmartComApplication.suppliers.size() != 0) {
			initOverlay(SmartComApplication.suppliers);
		}

		// 设置中心点
		if (SmartComApplication.currentHotArea != null) {
			double lat = SmartComApplication.currentHotArea.getSlatitude();
			double lon = SmartComApplication.currentHotArea.getSlongitude();
			// A zero latitude or longitude counts as missing, and the center falls back to the
			// same fixed point used when no hot area is set.
			if (lat != 0 && lon != 0) {
				// GeoPoint takes microdegrees: 34.5 degrees becomes 34500000, and the int cast
				// drops digits past the sixth decimal.
				GeoPoint p = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
				mMapController.setCenter(p);
			} else {
				GeoPoint p = new GeoPoint(34933859, 108400191);
				mMapController.setCenter(p);
			}
		} else {
			GeoPoint p = new GeoPoint(34933859, 108400191);
			mMapController.setCenter(p);
		}
	}

	private void initOverlay(List<Supplier> list) {
		// 换一批商家时先取下原来的标注和泡泡
		mMapView.getOverlays().remove(mOverlay);
		mMapView.removeView(viewCache);
		mOverlay = new MyOverlay(getResources().getDrawable(
				R.drawable.b_poi_g), mMapView);
		List<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
		// suppliers is rebuilt in step with overlayItems and skips the same entries, so marker
		// index i and suppliers.get(i) are the same supplier. Example: of three suppliers where
		// the second has no coordinates, markers 0 and 1 map to the first and third.
		suppliers = new ArrayList<Supplier>();
		for (int i = 0; i < list.size(); i++) {
			Supplier s = list.get(i);
			double lat = s.getsLatitude();
			double lon = s.getsLongitude();
			if (lat != 0 && lon != 0) {
				GeoPoint p = new GeoPoint((int) (1e6 * lat), (int) (1e6 * lon));

				// The title uses the source index i, so with skipped suppliers it can differ from
				// the marker's index.
				OverlayItem item = new OverlayItem(p, "覆盖物" + i, "");
				item.setMarker(getResources().getDrawable(
						R.drawable.b_poi_g));

				overlayItems.add(item);
				suppliers.add(s);
			}
		}

		if (overlayItems.size() != 0) {
			for (OverlayItem item : overlayItems) {
				mOverlay.addItem(item);
			}
		}
		mMapView.getOverlays().add(mOverlay);
		mMapView.refresh();

		// 初始化地图标注时附加层
		viewCache = getLayoutInflater().inflate(R.layout.custom_text_view, null);
		name = (TextView) viewCache.findViewById(R.id.custom_supplier_name);
		image = (ImageView) viewCache.findViewById(R.id.custom_supplier_img);
		voucher = (LinearLayout) viewCache
				.findViewById(R.id.custom_supplier_voucher_lay);
		coupon = (LinearLayout) viewCache
				.findViewById(R.id.custom_supplier_coupon_lay);
		couponNum = (TextView) viewCache
				.findViewById(R.id.custom_supplier_coupon_num);
		voucherNum = (TextView) viewCache
				.findViewById(R.id.custom_supplier_voucher_num);
		// 增加弹出泡泡
		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				if (index == 0) {
					// 更新图标
					pop.hidePop();
					GeoPoint p = new GeoPoint(mCurItem.getPoint()
							.getLatitudeE6() + 5000, mCurItem.getPoint()
							.getLongitudeE6() + 5000);
					mCurItem.setGeoPoint(p);
					mOverlay.updateItem(mCurItem);
					mMapView.refresh();
				} else if (index == 2) {
					mCurItem.setMarker(getResources().getDrawable(
							R.drawable.nav_turn_via_1));
					mOverlay.updateItem(mCurItem);
					mMapView.refresh();
				}
			}
		};
		pop = new PopupOverlay(mMapView, popListener);
	}

	// 覆盖物类
	public class MyOverlay extends ItemizedOverlay {
		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {

			OverlayItem item = getItem(index);
			Supplier s = new Supplier();
			// Without a suppliers list an empty Supplier fills the bubble; otherwise the tap index
			// selects the supplier added alongside that marker.
			if (suppliers == null || suppliers.size() == 0) {
				s = new Supplier();
			} else {
				s = suppliers.get(index);
			}

			final Supplier supplier = s;

			mCurItem = item;
			name.setText(supplier.getCompanyName());
			// Zero hides the voucher row; otherwise the amount is shown with a yuan suffix, e.g.
			// 20 becomes "20元".
			if (supplier.getCouponsPrice() == 0) {
				voucher.setVisibility(View.GONE);
			} else {
				voucher.setVisibility(View.VISIBLE);
				voucherNum.setText(supplier.getCouponsPrice() + "元");
			}

			// promotionStatus is shown as a count in the coupon row, e.g. 3 becomes "3张"; zero
			// hides the row.
			if (supplier.getPromotionStatus() == 0) {
				coupon.setVisibility(View.GONE);
			} else {
				coupon.setVisibility(View.VISIBLE);
				couponNum.setText(supplier.getPromotionStatus() + "张");
			}

			String brandPic = supplier.getBrandPic();
			if (brandPic != null && !"".equals(brandPic)) {
				// Inserts an L before the last dot: "a/b.jpg" becomes "a/bL.jpg".
				brandPic = brandPic.substring(0, brandPic.lastIndexOf('.'))
						+ "L"
						+ brandPic.substring(brandPic.lastIndexOf('.'),
								brandPic.length());
				fb.display(image, brandPic);
			} else {
				image.setImageResource(R.drawable.supplier_img);
			}

			// -2 is WRAP_CONTENT for width and height; the bubble is bottom-centered on the marker
			// point and shifted 32 pixels up.
			layoutParam = new MapView.LayoutParams(-2, -2, item.getPoint(), 0,
					-32, MapView.LayoutParams.BOTTOM_CENTER);
			// 换一个标注时先取下上一个泡泡
			mMapView.removeView(viewCache);
			mMapView.addView(viewCache, layoutParam);

			// The listener captures this tap's supplier, so a tap on the bubble loads that
			// supplier by id.
			viewCache.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LoadUtil util = new LoadUtil(mContext);
					util.loadSupplier(supplier.getId());
				}
			});

			// True marks the marker tap as handled.
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			// 点击地图时隐藏泡泡
			if (pop != null) {
				pop.hidePop();
				mMapView.removeView(viewCache);
			}
			return false;
		}
	}

	@Override
	protected void onPause() {
		// The MapView pauses and resumes with the activity, and the analytics agent records both.
		mMapView.onPause();
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Destroys the MapView and cancels tExit before the broadcast receiver is unregistered.
		mMapView.destroy();
		tExit.cancel();
		super.onDestroy();
		broadcastActivity.unregistBroad();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The MapView stores its own state in the same bundle.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly; false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	public void back(View v) {
		finish();
	}

	/**
	 * Any message dismisses the loading dialog if it is showing; listeners send one when a task
	 * ends.
	 */
	private Handler loadingHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 3 carries the chosen category id as SCategoryId and loads that category's
		// suppliers; code 5 redraws all suppliers of the area; other codes leave the map as it is.
		if (resultCode == 3) {// 选了分类：标出本热区该分类的商家
			TaskParams params = new TaskParams();
			params.put("id", data.getStringExtra("SCategoryId"));
			SCSupplierTask task = new SCSupplierTask();
			task.setListener(sCSupplierTaskListener);
			task.execute(params);
		} else if (resultCode == 5 && SmartComApplication.suppliers != null) {// 全部分类
			initOverlay(SmartComApplication.suppliers);
		}
	}

	/**
	 * Filled by SCSupplierTask in the background and read by its listener; an empty list replaces
	 * null so initOverlay can iterate it.
	 */
	private List<Supplier> typeSuppliers;

	private class SCSupplierTask extends GenericTask {
		private String msg = "获取失败";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// Looks up the category's suppliers in the current hot area; any exception,
				// including a null hot area, becomes FAILED with the timeout message.
				typeSuppliers = new BDLocationService(mContext).loadSupplierBySCategory(
						params[0].getString("id"), 2, SmartComApplication.currentHotArea.getId());
				if (typeSuppliers == null) {
					typeSuppliers = new ArrayList<Supplier>();
				}
				return TaskResult.OK;
			} catch (Exception e) {
				msg = "请求超时....";
				publishProgress(msg);
				return TaskResult.FAILED;
			}
		}
	}

	private TaskListener sCSupplierTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "sCSupplierTaskListener";
		}

		@Override
		public void onPreExecute(GenericTask task) {
			loadingDialog.show();
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// The dialog closes in both outcomes; on success the map shows only this category's
			// suppliers.
			loadingHandler.sendEmptyMessage(1);
			if (result == TaskResult.OK) {
				initOverlay(typeSuppliers);
			} else {
				TaskFeedback.getInstance(1, LocatMapActivity.this)
						.failed(((SCSupplierTask) task).getMsg());
			}
		}
	};

	private class SCategoryTask extends GenericTask {
		private String msg = "获取失败";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			publishProgress("获取分类...");
			TaskResult result;
			try {
				sCategoryList = supplierService.getSCategoryByHotArea(0,
						SmartComApplication.currentHotArea.getId());
				// A null list counts as failure with the default message; an exception gives the
				// timeout message instead.
				if (sCategoryList == null) {
					msg = "获取失败";
					publishProgress(msg);
					result = TaskResult.FAILED;
				} else {
					result = TaskResult.OK;
				}
			} catch (Exception e) {
				msg = "请求超时....";
				publishProgress(msg);
				result = TaskResult.FAILED;
			}
			return result;
		}
	}

	private TaskListener sCategoryTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "searchTaskListener";
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				loadingHandler.sendEmptyMessage(1);
				TaskFeedback.getInstance(1, LocatMapActivity.this)
						.success("");
				// Caching the list in SmartComApplication.SCategory lets later taps skip this task
				// and open SCategoryActivity directly.
				SmartComApplication.SCategory = sCategoryList;
				Intent intent = new Intent(LocatMapActivity.this,
						SCategoryActivity.class);
				startActivityForResult(intent, 0);
			} else {
				loadingHandler.sendEmptyMessage(1);
				TaskFeedback.getInstance(1, LocatMapActivity.this)
						.failed(((SCategoryTask) task).getMsg());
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

	/**
	 * Suppliers in marker order, written by initOverlay and read by MyOverlay.onTap.
	 */
	List<Supplier> suppliers;
	Timer tExit = new Timer();
	/**
	 * When run, clears isExit and sets hasTask.
	 */
	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			isExit = false;
			hasTask = true;
		}
	};
}
