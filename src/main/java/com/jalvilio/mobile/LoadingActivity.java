/*
 * Splash screen shown for two seconds while startup work begins. onCreate records the app version,
 * starts push, a location client and auto-login, and loads the city list on a background thread.
 * The location listener keeps writing the current position, address and city into static fields of
 * SmartComApplication. After 2000 ms Splashhandler picks the next screen from stored preferences
 * and application state, then finishes this activity. onStop stops the location client.
 */
package com.jalvilio.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.baidu.android.pushservice.PushManager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.bdpush.Utils;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Customer;
import com.jalvilio.mobile.service.BDLocationService;
import com.jalvilio.mobile.service.LoginService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.util.AutoLoginUtil;
import com.jalvilio.mobile.view.CityListActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

public class LoadingActivity extends Activity{
	
	private static final int ID_NOTIFICATION = 1;
	private Context mContext;
	private BDLocationService bdLocationService;
	private Customer customer;
	LocationData locData = null;
	int versionCode;
	int resId;
	LocationClient mLocClient;// baidu
     private static final int LOCATION = 1;
     private String phone = "";
   	 private String pwd = "";
   	private LoginService loginService;
   	private GenericTask mLoginTask;
	boolean isFirstLoc = true;// 是否首次定位
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		mContext = this;
		resId = R.drawable.app_icon;
		((ImageView)findViewById(R.id.img)).setBackgroundResource(R.drawable.school_wel_1);
		// 获取versionCode
		PackageManager pm = getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			// Compared later with the stored OID_VERSION_CODE; if the package lookup fails it
			// stays 0, so only the First flag can lead to the welcome screen.
			versionCode = pi.versionCode;
			SmartComApplication.VERSION = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(mContext, "api_key"));
       
		SmartComApplication.isShowMenu = true;
		if (SmartComApplication.suppliers != null) {
			SmartComApplication.suppliers.clear();
		}
		// setLocationOption creates mLocClient, so it has to run before requestLocation here and
		// before onStop calls stop.
		setLocationOption();
		mLocClient.requestLocation();
		loginService = new LoginService(this);
		bdLocationService = new BDLocationService(this);
		
		 AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
		 loginUtil.login();
		 
		// The city list is fetched off the main thread; any exception is only printed, and the
		// screen change below does not wait for it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (SmartComApplication.suppliers != null) {
					SmartComApplication.cityModels.clear();
				}
				try {
					SmartComApplication.cityModels = bdLocationService.getCityModels();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
		Handler handler = new Handler();
		// The next screen opens after 2000 ms whether or not login, location or the city fetch
		// have finished.
		handler.postDelayed(new Splashhandler(), 2000);
		
	}

	@Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(mContext);

    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(mContext);
    }
	
	@Override
	protected void onStop() {
		// Ends the repeating location updates once another screen has covered the splash.
		mLocClient.stop();
		mLoginTask=null;
		loginService = null;
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	class Splashhandler implements Runnable {
		@Override
		public void run() {
			// First run, or a current versionCode above the stored one, shows WelcomeActivity:
			// stored 3 and current 4 gives 3 < 4. Otherwise, when a server path and a chosen city
			// are both set, a null currentHotArea opens AMainTabHostActivity and any other value
			// opens MainTabHostActivity. Without them the user picks a city in CityListActivity.
			boolean isFirst = SmartComApplication.mPref.getBoolean("First", true);
			int oldVersiomCode = SmartComApplication.mPref.getInt("OID_VERSION_CODE", 0);
			if (isFirst || oldVersiomCode < versionCode) { // 版本更新后启动
				Intent intent = new Intent(LoadingActivity.this, WelcomeActivity.class);
				startActivity(intent);
			} else {
				if (!com.jalvilio.mobile.util.Utils.isEmpty(SmartComApplication.serverPath) && !com.jalvilio.mobile.util.Utils.isEmpty(SmartComApplication.choseCity)) {
					if(SmartComApplication.currentHotArea == null) {
						Intent intent = new Intent(LoadingActivity.this, AMainTabHostActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(LoadingActivity.this, MainTabHostActivity.class);
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent(LoadingActivity.this, CityListActivity.class);
					startActivity(intent);
				}
			}
			// Runs after every branch, so the splash never stays on the back stack.
			finish();
		}
	}
	
	/**
	 * Asks for GPS-enabled fixes in bd09ll coordinates with full address data, repeated every 1000
	 * ms; start() begins delivery to MyLocationListenner.
	 */
	private void setLocationOption(){
		mLocClient = new LocationClient(mContext);
		mLocClient.setAK(SmartComApplication.getInstance().mapKey);
		mLocClient.registerLocationListener( new MyLocationListenner() );
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); 	
		option.setAddrType("all");//返回的定位结果包含地址信息
		option.setScanSpan(1000);	
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	/**
     * 定位SDK监听函数
     */
	public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix is ignored, so the shared location fields keep their last values.
            if (location == null)
                return ;
            SmartComApplication.curLat = location.getLatitude();
            SmartComApplication.curLot = location.getLongitude();
            
            String city = location.getCity();
            // Every 市 in the city name is removed, so curCity holds the name without it; an empty
            // or null city is stored as is.
            if(!com.jalvilio.mobile.util.Utils.isEmpty(city) && city.contains("市")){
            	city=city.replace("市","");
            }
            SmartComApplication.locationAddress = location.getAddrStr();
            SmartComApplication.curCity = city;
            SmartComApplication.district = location.getDistrict();
            
            if (isFirstLoc) {
				isFirstLoc = false;
			}
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
            if (poiLocation == null){
                return ;
            }
        }
    }

}
