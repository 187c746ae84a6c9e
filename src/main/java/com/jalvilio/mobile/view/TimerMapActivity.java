/*
 * Shows a Baidu map at zoom level 14 with a marker for the device's own location. A LocationClient
 * reports a new position every 20 seconds, and the map animates to each one. The map view and
 * Umeng analytics are told of pause, resume and saved state, and the location client is stopped
 * before the map is destroyed.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.umeng.analytics.MobclickAgent;

public class TimerMapActivity extends Activity {

	MapView mMapView = null;
	private Button back;
	private MapController mMapController = null;
	public MKMapViewListener mMapListener = null;
	FrameLayout mMapViewContainer = null;
	LocationData locData = null;
	locationOverlay myLocationOverlay = null;
	
	public MyLocationListenner myListener = new MyLocationListenner();
	LocationClient mLocClient;
	boolean isRequest = false;
	boolean isFirstLoc = true;
	
	double curLont =0.0;
	double curLat = 0.0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_timeer_map);
		initView();
	}
	
	private void initView() {
		back = (Button) findViewById(R.id.timerMap_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TimerMapActivity.this.finish();
			}
		});
		
		
		// One LocationData instance is shared: the listener writes each fix into it and hands it
		// to the overlay again.
		locData = new LocationData();
		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.timerMap_bmapView);
		mMapController = mMapView.getController();
		setLocationOption();

		mMapController.enableClick(true);
		mMapController.setZoom(14);
		mMapView.setBuiltInZoomControls(false);
		
		
		myLocationOverlay = new locationOverlay(mMapView);
	    myLocationOverlay.setData(locData);
	    mMapView.getOverlays().add(myLocationOverlay);
	    myLocationOverlay.setMarker(getResources().getDrawable(R.drawable.nav_turn_via_1));
	    myLocationOverlay.enableCompass();
	    mMapView.refresh();
	    
	}
	
	private void setLocationOption() {
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.setAK(SmartComApplication.getInstance().mapKey);
		mLocClient.registerLocationListener(myListener);
		// Requests GPS, bd09ll coordinates (Baidu's latitude/longitude system), full address data
		// and a scan span of 20000 ms, i.e. one fix every 20 seconds.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setAddrType("all");
		option.setScanSpan(20000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	@Override
	protected void onPause() {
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
	protected void onDestroy() {
		// Unregisters and stops the client before destroying the map, so that no later fix
		// refreshes a destroyed view.
		mLocClient.unRegisterLocationListener(myListener);
		mLocClient.stop();
		mMapView.destroy();
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}
	

	/**
	 * Asks the client for a fix now instead of waiting for the next 20-second scan.
	 */
	public void requestLocClick() {
		isRequest = true;
		mLocClient.requestLocation();
	}
	
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored, leaving the marker where it was.
			if (location == null)
				return;
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			myLocationOverlay.setData(locData);
            mMapView.setTraffic(true);
			mMapView.refresh();
			
			// GeoPoint takes integer microdegrees: a latitude of 39.915 becomes 39915000, and the
			// cast drops any digits beyond the sixth decimal place.
			mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1e6),
					(int) (locData.longitude * 1e6)), null);

		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}
	public class locationOverlay extends MyLocationOverlay{

		 public locationOverlay(MapView mapView) {
	            super(mapView);
	        }
		 @Override
	        protected boolean dispatchTap() {
	            //消费点击事件
	           
	            return true;
	        }
	}

}
