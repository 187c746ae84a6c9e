/*
 * Lets the user pick a hot area from the list cached on the application object. A tap makes that
 * area current in application-wide statics and saves its id, name and coordinates to shared
 * preferences. It then records the area through the DAO, opens the main tab host with the area's
 * name and id, and closes this screen. An exit broadcast receiver is registered for the activity's
 * lifetime.
 */
package com.jalvilio.mobile.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalvilio.mobile.MainTabHostActivity;
import com.jalvilio.mobile.adapter.HotAreaAdapter;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.broadcast.ExitActivity;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.db.HotAreaDAO;
import com.jalvilio.mobile.entity.Business;
import com.jalvilio.mobile.entity.HotArea;
import com.jalvilio.mobile.ui.FinishActivity;

import java.util.ArrayList;
import java.util.List;

public class AreaActivity extends FinishActivity {
	
	private ListView lv;
	private List<HotArea> hotAreaList;
	private HotAreaAdapter hotAreaAdapter;
	private LayoutInflater mInflater;
	private HotAreaDAO areaDAO;
	HotArea hotArea = null;
	ExitActivity exitActivity;
	private List<Business> businesses;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.smart_address_area);
		mInflater = this.getLayoutInflater();
		areaDAO = new HotAreaDAO(this);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		//注册广播接受器
		exitActivity = new ExitActivity(AreaActivity.this, this);
		// The receiver is registered in onCreate and unregistered in onDestroy, so the pair spans
		// the activity's whole life.
		exitActivity.registBroad(ExitActivity.FINISH_ACTIVITY);
		
		lv = (ListView) findViewById(R.id.list);
		// When no areas are cached, the list starts empty and shows no rows.
		if(SmartComApplication.areas!=null){
			hotAreaList = SmartComApplication.areas;
		}else{
			hotAreaList = new ArrayList<HotArea>();
		}
		hotAreaAdapter = new HotAreaAdapter(hotAreaList, this);
		lv.setAdapter(hotAreaAdapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
				// arg2 is the tapped row's position in the adapter.
				hotArea = hotAreaAdapter.getItem(arg2);
				
				SmartComApplication.currentHotArea = hotArea;
				
				Intent intent = new Intent(AreaActivity.this,MainTabHostActivity.class);
				intent.putExtra("hotAreaName", hotArea.getAreaName());
				intent.putExtra("id", hotArea.getId());
				SmartComApplication.hotAreaId = hotArea.getId();
				SmartComApplication.currentHotArea = hotArea;
				// Coordinates are stored as strings through Double.toString, so a latitude of 31.5
				// is saved as "31.5" and must be parsed back as a double. commit writes
				// synchronously, so the values are stored before the next screen starts.
				SharedPreferences.Editor editor = SmartComApplication.mPref.edit();
				editor.putString("hotArea_id", hotArea.getId());
				editor.putString("hotArea_name", hotArea.getAreaName());
				editor.putString("hotArea_latitude", Double.toString(hotArea.getSlatitude()));
				editor.putString("hotArea_longitude", Double.toString(hotArea.getSlongitude()));
				editor.commit();
				
				areaDAO.insert(hotArea);
				
				startActivity(intent);
				// Finishing here keeps this screen off the back stack once an area is chosen.
				AreaActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		exitActivity.unregistBroad();
	}
}
