/*
 * Shows suppliers that match a search keyword from the launching intent. It fetches them a page at
 * a time on a background task and merges each page into one list. onCreate reads the keyword and
 * area id, and calls init only when the keyword is non-empty. init wires up the list, its footer
 * and the adapter, then starts the first load. Each LoadTask writes its page into the shared
 * backData field; the listener's onPostExecute merges that page into mData, advances PAGE_NUM and
 * sets the footer's text and enabled state, and each footer click runs the same load again.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvilio.mobile.adapter.ASupAdapter;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Supplier;
import com.jalvilio.mobile.service.BDLocationService;
import com.jalvilio.mobile.service.PersonalService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.NetWorkUtil;
import com.jalvilio.mobile.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于关健字查询
 */
public class ASouResultActivity extends Activity {
	
	Context mContext;
	BDLocationService bdLocationService;
	
	ListView mListView;
	ProgressBar mProgressBar;
	PersonalService personalService;
	/**
	 * Holds the suppliers from all loaded pages and stays null until the first non-empty page
	 * arrives.
	 */
	private List<Supplier> mData;
	TextView locationAddress;
	TextView mTitleTV;
	/**
	 * Holds the page LoadTask fetched most recently; it is written on the background thread and
	 * read in onPostExecute.
	 */
	private List<Supplier> backData;
	
	//关健字
	String key;
	String hotareaId;
	
	final int PAGE_SIZE = 20;
	/**
	 * The one-based page the next load requests; it advances only when a page does not count as
	 * short (see the paging decision below).
	 */
	int PAGE_NUM = 1;
	ASupAdapter mAdapter;
	private TextView loadMore;
	
	public void back(View v){
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_souresult_activity);
		mContext = this;
		bdLocationService = new BDLocationService(this);
		locationAddress = (TextView) findViewById(R.id.locationAddress);
		locationAddress.setText(SmartComApplication.locationAddress);		
		key = this.getIntent().getStringExtra("key");
		hotareaId = this.getIntent().getStringExtra("hotareaId");
		// Without a keyword nothing is loaded, and init, which looks up the list views, never
		// runs.
		if(key != null && !"".equals(key)){
			init();
		}
	}
	
	private void init(){
		mListView = (ListView) findViewById(R.id.list);
		mProgressBar = (ProgressBar) findViewById(R.id.loading);
		View footView = getLayoutInflater().inflate(R.layout.order_footer_view, null);
		loadMore = (TextView) footView.findViewById(R.id.order_list_footer_loading_text);
		mListView.addFooterView(footView);
		// mData is still null here, so the adapter gets the merged list later through setList.
		mAdapter = new ASupAdapter(mData,this);
		mListView.setAdapter(mAdapter);
		setMyProgressBarVisible(true);
		loadData();
		//加载更多
		loadMore.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
	}
	
	private void loadData(){
		if(NetWorkUtil.isNetworkAvailable(mContext)){
			TaskParams params = new TaskParams();
			LoadTask task = new LoadTask();
			task.setListener(loadListener);
			task.execute(params);
		}else{
			ToastUtil.showNetWork(mContext);
		}
	}
	
 	private TaskListener loadListener= new TaskAdapter(){

		public void onPreExecute(GenericTask task) {
			loadMore.setText("正在加载...");
		}
		
		public String getName(){
			return "load";
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			
		}


		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			setMyProgressBarVisible(false);
			if (result == TaskResult.OK) {
				if (task instanceof LoadTask && ((LoadTask) task).failed) {
					Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
					loadMore.setText("点击查看更多");
					loadMore.setEnabled(true);
					return;
				}
				// An empty or null page ends paging. A fetch that threw is reported above and
				// leaves paging enabled.
				if (backData == null || backData.size()==0) {
					loadMore.setText("已无更多");
					loadMore.setEnabled(false);
				}else{
					// size starts at the page length and drops by one for each supplier whose id
					// is already in mData.
					int size = backData.size();
					if(mData == null || mData.size()==0){
						mData = new ArrayList<Supplier>();
						mData.addAll(backData);
					}else{
						//添加数据
						boolean flag = false;
						// Ids are compared pair by pair, so a page costs backData.size() times
						// mData.size() comparisons; flag is left true only when the inner loop
						// broke on an equal id.
						for(int i=0;i<backData.size();i++){
							for(int j=0;j<mData.size();j++){
								String id_key = mData.get(j).getId();
								if(backData.get(i).getId().equals(id_key)){
									size--;
									flag = true;
									break;
								}else{
									flag = false;
								}
							}
							if(!flag){
								mData.add(backData.get(i));
							}
						}
					}
					// Example: a 20-item page with 3 ids already shown leaves size 17, which ends
					// paging. A page of 20 new items leaves 20, so PAGE_NUM grows. A page whose
					// ids are all already shown leaves 0, which also advances the page.
					if(size>0 && size<PAGE_SIZE){
						loadMore.setText("已无更多");
						loadMore.setEnabled(false);
					}else{
						PAGE_NUM = PAGE_NUM + 1;
						loadMore.setText("点击查看更多");
						loadMore.setEnabled(true);
					}
					mAdapter.setList(mData);
				}
			} 
		}
	};
	
	private void setMyProgressBarVisible(boolean b){
		if(b){
			mListView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
		}else{
			mListView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
		}
	}
	
	public class LoadTask extends GenericTask{
		
		private String msg = "加载失败";
		private boolean failed = false;
		
		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try{
				// Cleared first so that a failing fetch leaves null, not the previous page, for
				// onPostExecute to read.
				backData=null;
				String customerId = null;
				// With no customer set, the search is sent with a null customer id.
				if(SmartComApplication.customer != null){
					customerId = SmartComApplication.customer.getId();
				}
				backData = bdLocationService.getSupplierByKeyword(customerId,PAGE_SIZE,PAGE_NUM, SmartComApplication.curLot, SmartComApplication.curLat,key,hotareaId);
				return TaskResult.OK;
			}catch (Exception e) {
				msg = e.getMessage();
				failed = true;
				publishProgress(msg);
				return TaskResult.OK;
			}
		}	
	}
}
