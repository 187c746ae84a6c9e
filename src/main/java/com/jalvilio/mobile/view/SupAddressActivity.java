/*
 * Shows one supplier's position on a Baidu map and, once it is known, the device's own position as
 * a second marker. onCreate prepares the shared map manager, starts periodic location updates,
 * then reads the supplier from SmartComApplication.currentSupplier and builds the overlay. The
 * current coordinates are written by MyLocationListenner and read by initOverlay and the handler,
 * which adds the second marker on the main thread after the first fix and then stops location
 * updates. Tapping a marker fills a reusable info view with the supplier's name, voucher and
 * coupon counts and brand image.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Supplier;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/**
 * 供应商位置地图
 */
public class SupAddressActivity extends Activity {
	private MapView mMapView = null;
	private MapController mMapController = null;
	private MyOverlay mOverlay = null;
	private PopupOverlay pop = null;
	private ArrayList<OverlayItem> mItems = null;
	private View viewCache = null;
	private MapView.LayoutParams layoutParam = null;
	/**
	 * Item last tapped in MyOverlay.onTap; the popup listener moves it or changes its marker.
	 */
	private OverlayItem mCurItem = null;
	LocationClient mLocClient;
	LocationData locData = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	boolean isRequest = false;
	/**
	 * Cleared by the first non-null fix, so the listener asks the handler to add the
	 * current-position marker only once.
	 */
	boolean isFirstLoc = true;
	/**
	 * Supplier coordinates in degrees; 0.0 on either axis is treated as unknown, and then no
	 * marker is drawn.
	 */
	double supLont=0.0,supLat=0.0;
	/**
	 * Device coordinates from the last location fix, 0.0 until one arrives; written by the
	 * listener and read by initOverlay and the handler.
	 */
	double curLont=0.0,curLat=0.0;
	private TextView supplierName,supplierAddress;
	private Button back;
	private LinearLayout cancle;
	FinalBitmap fb;
	public TextView name;
	public ImageView image;
	//代金券、优惠券数量 
	public LinearLayout coupon,voucher;
	public TextView couponNum,voucherNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map manager lives in the application and is created only once; it is set up here,
		// before setContentView inflates the MapView.
		if (SmartComApplication.mBMapManager == null) {
			SmartComApplication.mBMapManager = new BMapManager(this);
			SmartComApplication.mBMapManager.init(SmartComApplication
					.getInstance().mapKey, new SmartComApplication.MyGeneralListener());
		}
		fb=FinalBitmap.create(this);
		setContentView(R.layout.smart_supplier_address);
		// Location is started before setData because initOverlay may call stop or requestLocation
		// on mLocClient.
		setLocationOption();
		setData();
	}
	private void setData(){
		mMapView = (MapView) findViewById(R.id.supAddress_bmapView);
		supplierName=(TextView)findViewById(R.id.supAddress_titleBar_name);
		back=(Button)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		supplierAddress=(TextView)findViewById(R.id.supAddress_address);
		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		mMapController.setZoom(18);
		mMapView.setBuiltInZoomControls(false);
		supplier=SmartComApplication.currentSupplier;
		supplierName.setText(supplier.getCompanyName());
		supplierAddress.setText(supplier.getCompanyAddress());
		supLat=supplier.getsLatitude();
		supLont=supplier.getsLongitude();
		// Without coordinates the map keeps its default centre and gets no overlay, so mOverlay
		// stays null and the listener never posts to the handler.
		if(supLat!=0.0 && supLont!=0.0){
			initOverlay();
			// Degrees become integer microdegrees for GeoPoint, e.g. 39.915 becomes 39915000.
			GeoPoint p = new GeoPoint((int)(supLat*1E6), (int)(supLont*1E6));
			mMapController.setCenter(p);
		}
	}
	
	private void initOverlay() {
		mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.b_poi_g), mMapView);
		GeoPoint p1 = new GeoPoint((int)(supLat*1E6), (int)(supLont*1E6));
		// The supplier is added first, so it is item 0 of the overlay.
		OverlayItem item1 = new OverlayItem(p1, "覆盖物1", "");
		item1.setMarker(getResources().getDrawable(R.drawable.b_poi_g));
		mOverlay.addItem(item1);
		// If a fix already arrived, the current position is added directly and updates are
		// stopped; otherwise the handler adds it later.
		if(curLat!=0.0 && curLont!=0.0){
			mLocClient.stop();
			GeoPoint p2 = new GeoPoint((int)(curLat*1E6), (int)(curLont*1E6));
			OverlayItem item2 = new OverlayItem(p2, "覆盖物2", "");
			item2.setMarker(getResources().getDrawable(R.drawable.nav_turn_via_1));
			mOverlay.addItem(item2);
		}else{
		// The thread checks again: if there is still no fix it asks for a new location, while a
		// fix that arrived meanwhile is handed to the handler as message 1 so the marker is added
		// on the UI thread.
		Thread thread =new Thread(){
			public void run() {
					//防止没有定位出来,再定位一次
					if(curLat==0.0&& curLont==0.0){
						requestLocClick();
					}else{
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.sendToTarget();
						mLocClient.stop();
					}
			}
		};
		thread.start();
		}
		
		// Snapshot of the items present now; a marker added later by the handler is not in it.
		mItems = new ArrayList<OverlayItem>();
		mItems.addAll(mOverlay.getAllItem());
		mMapView.getOverlays().add(mOverlay);
		mMapView.refresh();
		
		// Inflated once and reused as the info bubble by every tap in MyOverlay.
		viewCache = getLayoutInflater().inflate(R.layout.custom_text_view, null);
		name = (TextView) viewCache.findViewById(R.id.custom_supplier_name);
		image=(ImageView)viewCache.findViewById(R.id.custom_supplier_img);
		voucher=(LinearLayout)viewCache.findViewById(R.id.custom_supplier_voucher_lay);
		coupon=(LinearLayout)viewCache.findViewById(R.id.custom_supplier_coupon_lay);
		couponNum=(TextView)viewCache.findViewById(R.id.custom_supplier_coupon_num);
		voucherNum=(TextView)viewCache.findViewById(R.id.custom_supplier_voucher_num);
		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				if (index == 0) {
					pop.hidePop();
					// Moves the tapped item by 5000 microdegrees, which is 0.005 degrees, north
					// and east.
					GeoPoint p = new GeoPoint(mCurItem.getPoint().getLatitudeE6() + 5000, mCurItem.getPoint().getLongitudeE6() + 5000);
					mCurItem.setGeoPoint(p);
					mOverlay.updateItem(mCurItem);
					mMapView.refresh();
				} else if (index == 1) {
					mCurItem.setMarker(getResources().getDrawable(R.drawable.nav_turn_via_1));
					mOverlay.updateItem(mCurItem);
					mMapView.refresh();
				}
			}
		};
		pop = new PopupOverlay(mMapView, popListener);
	}

	/**
	 * 设置定位参数并开始定位
	 * 
	 */
	private void setLocationOption() {
		mLocClient = new LocationClient(this);
		mLocClient.setAK(SmartComApplication.getInstance().mapKey);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll gives latitude and longitude in Baidu's coordinate system, matching the map's
		// GeoPoints; a scan span of 1000 ms asks for a fix every second until stop is called.
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setAddrType("all");
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	/**
	 * 页面暂停
	 */
	@Override
	protected void onPause() {
		mMapView.onPause();
		MobclickAgent.onPause(this);
		super.onPause();
	}
	/**
	 * 页面开启
	 */
	@Override
	protected void onResume() {
		mMapView.onResume();
		MobclickAgent.onResume(this);
		super.onResume();
	}
	/**
	 * 页面销毁
	 */
	@Override
	protected void onDestroy() {
		// The listener is removed and the client stopped before the map view is destroyed.
		mLocClient.unRegisterLocationListener(myListener);
		mLocClient.stop();
		mMapView.destroy();
		super.onDestroy();
	}
	/**
	 * 保存地图信息
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
	/**
	 *  加载上次数据
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * 对覆盖点的点击
	 *
	 */
	public class MyOverlay extends ItemizedOverlay {
		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}
		
		/**
		 * Any tapped item, whether the supplier or the current position, shows the supplier's
		 * details; the voucher and coupon rows are hidden when their value is 0.
		 */
		public boolean onTap(int index) {
			OverlayItem item = getItem(index);
			mCurItem = item;
			name.setText(supplier.getCompanyName());
			if (supplier.getCouponsPrice()== 0) {
				voucher.setVisibility(View.GONE);
			}else{
				voucher.setVisibility(View.VISIBLE);
				voucherNum.setText(supplier.getCouponsPrice()+"元");
			}
			if (supplier.getPromotionStatus()== 0) {
				coupon.setVisibility(View.GONE);
			}else{
				coupon.setVisibility(View.VISIBLE);
				couponNum.setText(supplier.getPromotionStatus()+"张");
			}
			
			String icon=supplier.getBrandPic();
			if(icon!=null && !"".equals(icon)){
				// 在扩展名前加 "L" 取大图
				String newICon=icon.substring(0,icon.lastIndexOf('.'));
				String postS=icon.substring(icon.lastIndexOf('.'),icon.length());
				String newIcon=newICon+"L"+postS;
				fb.display(image, newIcon);
			}else{
				image.setImageResource(R.drawable.supplier_img);
			}

			// The bubble is anchored at the item's point, bottom-centred and raised 32 pixels;
			// removing it first keeps a single copy on the map.
			layoutParam = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, 
					item.getPoint(), 0, -32, MapView.LayoutParams.BOTTOM_CENTER);
			mMapView.removeView(viewCache);
			mMapView.addView(viewCache, layoutParam);
			return true;
		}

		/**
		 * A tap elsewhere on the map clears the bubble; returning false leaves the event to other
		 * handlers.
		 */
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			if (pop != null) {
				pop.hidePop();
				mMapView.removeView(viewCache);
			}
			return false;
		}
	}
	// 定位点定位信息 
		public class MyLocationListenner implements BDLocationListener {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if(location != null){
					curLat=location.getLatitude();
					curLont=location.getLongitude();
					// Only the first fix after the overlay exists posts message 1; later fixes
					// just update curLat and curLont.
					if(isFirstLoc && mOverlay != null){
						handler.sendEmptyMessage(1);
					}
					isFirstLoc = false;
				}
			}
			

			@Override
			public void onReceivePoi(BDLocation poiLocation) {
				if (poiLocation != null) {
					curLat=poiLocation.getLatitude();
					curLont=poiLocation.getLongitude();
					isFirstLoc = false;
				}

			}
		}
	/**
	 * Sets isRequest and asks the client for one more fix, which reaches the listener as usual.
	 */
	public void requestLocClick() {
		isRequest = true;
		mLocClient.requestLocation();
	}
	/**
	 * 定位点的消息处理器
	 * 
	 * 
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// More than one item means the current-position marker is already present, from
				// initOverlay or an earlier message, so it is not added twice.
				if(mOverlay.getAllItem().size() > 1){
					break;
				}
				GeoPoint p2 = new GeoPoint((int)(curLat*1E6), (int)(curLont*1E6));
				OverlayItem item2 = new OverlayItem(p2, "覆盖物2", "");
				item2.setMarker(getResources().getDrawable(R.drawable.nav_turn_via_1));
				mOverlay.addItem(item2);
				if(!mMapView.getOverlays().contains(mOverlay)){
					mMapView.getOverlays().add(mOverlay);
				}
				mMapView.refresh();
				// Stopping here ends the periodic updates once both markers are on the map.
				mLocClient.stop();
				break;
			}
		};
	};
	/**
	 * Set from SmartComApplication.currentSupplier in setData and read on every marker tap.
	 */
	private Supplier supplier=null;
}
