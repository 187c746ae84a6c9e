/*
 * Map screen for finding hot areas near the user. It makes sure the shared map manager exists and
 * centers the map on the stored current location at zoom 18. When the txt view is tapped, it
 * derives the visible bounds, fetches the areas inside them on a background task and draws one
 * marker per located area. loadData writes the four bound fields that LoadTask reads, LoadTask
 * fills mAreas for initOverlay, and initOverlay runs only on the task's OK result. Tapping a
 * marker shows its area name in a bubble anchored above it.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.HotArea;
import com.jalvilio.mobile.service.BDLocationService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AreaMapActivity extends Activity {

	List<HotArea> mAreas = null;
	BDLocationService mService;
	private MapView mMapView = null;
	private MapController mMapController = null;
	private MyOverlay mOverlay = null;
	private PopupOverlay pop = null;
	private View viewCache = null;
	private MapView.LayoutParams layoutParam = null;
	private OverlayItem mCurItem = null;
	private TextView name;
	Context mContext;
	double longitudeleft;
	double latitudeleft;
	double longituderight;
	double latituderight;
	MyLocationOverlay myLocationOverlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The manager is created once and kept in a static field, and this happens before
		// setContentView so it exists when the layout's map view is created.
		if(SmartComApplication.mBMapManager==null){
    		SmartComApplication.mBMapManager = new BMapManager(this);
    		SmartComApplication.mBMapManager.init(SmartComApplication.getInstance().mapKey,new SmartComApplication.MyGeneralListener());
    	}
		setContentView(R.layout.smart_area_map);
		mContext = this;
		mService = new BDLocationService(mContext);
		init();
		findViewById(R.id.txt).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
	}
	
	private void loadData(){
		
		// Center and spans are integer microdegrees. With a center longitude of 121500000 and a
		// longitude span of 20000, the left edge is (121500000 - 10000) / 1e6 = 121.49 and the
		// right edge is 121.51.
		GeoPoint centerPoint = mMapView.getMapCenter();
		int tbSpan = mMapView.getLatitudeSpan();
		int lrSpan = mMapView.getLongitudeSpan();
		
		// bounds of the visible map area in degrees
		longitudeleft = (centerPoint.getLongitudeE6()-lrSpan/2)/1000000d;
		latitudeleft = (centerPoint.getLatitudeE6()-tbSpan/2)/1000000d;
		longituderight = (centerPoint.getLongitudeE6()+lrSpan/2)/1000000d;
		latituderight = (centerPoint.getLatitudeE6()+tbSpan/2)/1000000d;
		
		// The task reads the bounds from the fields just set, so they must be assigned before
		// execute.
		LoadTask task = new LoadTask();
		TaskParams params = new TaskParams();
		task.setListener(loadListener);
		task.execute(params);
	}

	private void init(){
		
		mMapView = (MapView) findViewById(R.id.map);
		mMapController = mMapView.getController();  
		mMapController.enableClick(true);
		mMapController.setZoom(18);  
		mMapView.setBuiltInZoomControls(true); 
		// This overlay is not added to the map here; initOverlay removes it and adds its own after
		// a successful load.
		mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.b_poi_g),mMapView);
		
		// One bubble view is inflated once and reused for every marker tap.
		viewCache = getLayoutInflater().inflate(R.layout.area_poi_item, null);
		name = (TextView)viewCache.findViewById(R.id.custom_supplier_name);
		
		double latitude = SmartComApplication.curLat;
		double longitude = SmartComApplication.curLot;
		// GeoPoint takes integer microdegrees, so 31.23 degrees becomes 31230000, and the cast
		// truncates anything finer.
		GeoPoint p = new GeoPoint((int)(latitude * 1E6), (int)(longitude * 1E6));
		mMapController.setCenter(p);
	}
	
	private void initOverlay(){
		
		// A fresh overlay is built on each successful load and replaces the previous one in the
		// map's overlay list.
		mMapView.getOverlays().remove(mOverlay);
		mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.b_poi_g),mMapView);
		List<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
		for(int i=0;i<mAreas.size();i++){
			HotArea area = mAreas.get(i);
			double latitude = area.getSlatitude();
			double longitude = area.getSlongitude();
			// An area with a latitude or longitude of exactly 0 gets no marker.
			if(latitude!=0 && longitude!=0){
				GeoPoint p = new GeoPoint((int)(latitude * 1E6), (int)(longitude * 1E6));  
		        // The snippet carries the area name, which onTap shows in the bubble; the title
		        // only numbers the item by its index in mAreas.
		        OverlayItem overlayItem = new OverlayItem(p, "覆盖物"+i,area.getAreaName());
		        overlayItem.setMarker(getResources().getDrawable(R.drawable.b_poi_g));
		        overlayItems.add(overlayItem);
			}
		}
		if(overlayItems.size()!=0) {
			for(OverlayItem item : overlayItems) {
				mOverlay.addItem(item);
			}
		}
		// The overlay is added even when it has no items, and refresh redraws the map with the new
		// markers.
		mMapView.getOverlays().add(mOverlay);
        mMapView.refresh();
	}
	
	@Override
	protected void onPause() {
		// The map view gets its pause, resume and destroy calls before the activity's own, and it
		// saves its state into the same bundle.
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
		mMapView.destroy();
		super.onDestroy();
	}
	
	@Override  
    protected void onSaveInstanceState(Bundle outState) {  
        super.onSaveInstanceState(outState);  
        mMapView.onSaveInstanceState(outState);  
    }  

	
	public void back(View v){
		finish();
	}
	
	public class MyOverlay extends ItemizedOverlay{

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}
		
		@Override  
        public boolean onTap(int index) {
			
			// mCurItem records the tapped marker. The bubble is placed at the item's point,
			// shifted 32 pixels up and bottom-centered, and returning true marks the tap as
			// handled.
			OverlayItem item = getItem(index);
			mCurItem = item;
			
			name.setText(item.getSnippet());
			layoutParam = new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
					item.getPoint(), 0, -32, MapView.LayoutParams.BOTTOM_CENTER);
			mMapView.removeView(viewCache);// 再点标注时先取下上一个名称框
			mMapView.addView(viewCache, layoutParam);
			viewCache.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {}
			});
            return true;
        }  

		@Override  
		public boolean onTap(GeoPoint pt, MapView mMapView) {  
			if (pop != null){
				pop.hidePop();
				mMapView.removeView(viewCache);
		    }
			// Returning false leaves taps on the map itself unhandled by this overlay.
			return false;  
		}  

	}
	
	private TaskListener loadListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "loadListener";
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			
			// On failure, the task's message is shown through TaskFeedback and the markers stay as
			// they were.
			if (result == TaskResult.OK) {
				
				initOverlay();
			}else{
				TaskFeedback.getInstance(1, mContext)
						.failed(((LoadTask)task).getMsg());
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
			
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			
		}
	};

	private class LoadTask extends GenericTask {
		
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try{
				// This runs off the UI thread. A null or empty result and any thrown exception
				// both set the error message, publish it and return FAILED.
				mAreas = mService.loadHotAreaParmters(longitudeleft,latitudeleft,longituderight,latituderight);
				if(mAreas!=null && mAreas.size()!=0){
					
				}else{
					msg = "加载数据出错...";
					publishProgress(msg);
					return TaskResult.FAILED;
				}
			}catch(Exception e){
				msg = "加载数据出错...";
				publishProgress(msg);
				return TaskResult.FAILED;
			}
			
			return TaskResult.OK;
		}
	}
}
