/*
 * Detail page for a banner item, using the "key" extra as its id. When an id is present, LoadTask
 * fetches a string map for it on a background thread. On success the title is set from "title" (or
 * a default) and the "html" entry is rendered in the WebView, which stays hidden otherwise. The
 * share handler opens WXEntryActivity with a link and title taken from that map or from defaults.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.service.SupplierService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.wxapi.WXEntryActivity;

import java.util.HashMap;

public class BannerActivity extends Activity {

	WebView mWeb;
	Context mContext;
	SupplierService mService;
	HashMap<String,String> map;
	String loadId;
	TextView title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_banner_activity);
		
		mContext = this;
		mService = new SupplierService(mContext);
		Intent intent = this.getIntent();
		loadId = intent.getStringExtra("key");
		init();
		loadData();
	}
	
	private void init(){
		
		title = (TextView) findViewById(R.id.name);
		mWeb = (WebView) findViewById(R.id.web);
		mWeb.getSettings().setDefaultTextEncodingName("UTF-8");    
		mWeb.getSettings().setJavaScriptEnabled(true); 
		mWeb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// The web view is made visible only in the listener's OK branch.
		mWeb.setVisibility(View.GONE);
	}
	
	private void loadData(){
		
		// A null or empty id skips loading, leaving the title and the hidden web view as the
		// layout has them.
		if(loadId==null || "".equals(loadId)){
			
		}else{
			LoadTask task = new LoadTask();
			TaskParams params = new TaskParams();
			params.put("id", loadId);
			task.setListener(LoadListener);
			task.execute(params);
		}
	}
	
	public void onShare(View v){
		
		Intent intent = new Intent(mContext,WXEntryActivity.class);
		intent.putExtra("KEY", true);
		// Share can be tapped before the load ends, while map is still null, and then both
		// defaults apply. After a load each key falls back on its own, so a map with a title but
		// no link shares the default link with that title.
		if(map==null){
			intent.putExtra("link", "http://www.lifecircle.example");
			intent.putExtra("title", "1km生活圈");
		}else{
			intent.putExtra("link", map.get("link")==null ? "http://www.lifecircle.example":map.get("link"));
			intent.putExtra("title", map.get("title")==null ? "1km生活圈":map.get("title"));
		}
		startActivity(intent);
		this.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}
	
	public void onBack(View v) {
		finish();
    }
	
	private TaskListener LoadListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "LoadListener";
		}

		@Override
		public void onPreExecute(GenericTask task) {

		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			
			if (result == TaskResult.OK) {
				
				// An OK result means map was non-null and non-empty when the task ended.
				title.setText(map.get("title")==null?"活动详情":map.get("title"));
				mWeb.setVisibility(View.VISIBLE);
				// With a null base URL, the HTML string is loaded as given, in UTF-8.
				mWeb.loadDataWithBaseURL(null, map.get("html"), "text/html", "UTF-8", null);
			}else{
				mWeb.setVisibility(View.GONE);
			}
		}
	};
	
	private class LoadTask extends GenericTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try{
				String id = param.getString("id");
				// map is written here on the background thread and read by the listener and
				// onShare on the UI thread. A null or empty map, or any exception, gives FAILED.
				map = mService.loadBannerActivityById(id);
				if(map==null || map.size()==0){
					return TaskResult.FAILED;
				}
			}catch(Exception e){
				return TaskResult.FAILED;
			}
			
			return TaskResult.OK;
		}
	}
}
