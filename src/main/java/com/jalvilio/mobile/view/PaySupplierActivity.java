/*
 * Shows a paged list of suppliers for the shop number passed in the starting intent, and hands the
 * tapped supplier back to the caller as the activity result. onCreate reads shopNo, builds the
 * service, sets up the list in init and starts the first load. LoadDataTask fetches one page into
 * backData off the UI thread. LoadDataListener then merges that page into suppliers without
 * duplicate ids, refreshes the adapter, and sets the footer text and enabled state. Tapping the
 * enabled footer fetches the next page.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvilio.mobile.adapter.PaySupplierAdapter;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Supplier;
import com.jalvilio.mobile.service.SupplierService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PaySupplierActivity extends Activity {
	String shopNo;
	
	/**
	 * One-based page number sent with the next request; it advances only after a page that leaves
	 * more to load.
	 */
	int PAGE_NUM = 1;
	int PAGE_SIZE = 20;
	int ACTIVITY_CODE = 11;
		
	Context mContext;
	
	private TextView loadMore;
	
	ListView mListView;
	SupplierService supplierService;	
	PaySupplierAdapter mAdapter;
	
	/**
	 * Holds only the most recent page, while suppliers accumulates the merged list and stays null
	 * until the first non-empty page arrives.
	 */
	List<Supplier> backData;
	List<Supplier> suppliers;
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
	    MobclickAgent.onResume(this);
	    super.onResume();
	}
	
	public void onBack(View v){
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_card_pay_supplier);
		// If shopNo is missing or empty, loadData never starts a task and the footer keeps its
		// loading text.
		shopNo = getIntent().getStringExtra("shopNo");
		mContext = this;
		supplierService = new SupplierService(mContext);
		init(); loadData();
		
	}
	
	private void init() {
		mListView = (ListView)findViewById(R.id.list);
		View footView = getLayoutInflater().inflate(R.layout.order_footer_view, null);
		loadMore = (TextView) footView.findViewById(R.id.order_list_footer_loading_text);
		loadMore.setText("正在加载商家...");
		mListView.addFooterView(footView);
		// suppliers is still null here; rows arrive later through setList.
		mAdapter = new PaySupplierAdapter(suppliers,mContext);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions from the first footer onward belong to the footer. It loads another
				// page only while enabled, which is not during a load and not after the end.
				if (position >= parent.getCount() - mListView.getFooterViewsCount()) {
					if (loadMore.isEnabled()) {
						loadData();
					}
					return;
				}
				Supplier item = mAdapter.getItem(position);
				Intent intent = new Intent(mContext, BillPayActivity.class);
				// The supplier goes back under the extra "key" with ACTIVITY_CODE as the result
				// code.
				intent.putExtra("key", item);
				setResult(ACTIVITY_CODE, intent);
				finish();
			}
		});
	}
	
	private void loadData() {
		if(!TextUtils.isEmpty(shopNo)){			
			LoadDataTask task = new LoadDataTask();
			TaskParams param = new TaskParams();
			task.setListener(LoadDataListener);
			task.execute(param);
		}
	}	
	
	private class LoadDataTask extends GenericTask {	
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {			
			try {
				// backData is written here off the UI thread and read in onPostExecute. Any
				// exception yields FAILED, on which onPostExecute shows a retry text in the
				// footer.
				backData = supplierService.getPaySuppliers(PAGE_NUM, PAGE_SIZE, shopNo, 
						SmartComApplication.curLat, SmartComApplication.curLot);
			} catch (Exception e) {
				return TaskResult.FAILED;
			}	
			return TaskResult.OK;
		}
	}
	
	private TaskListener LoadDataListener = new TaskAdapter() {
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {		
				// An empty or null page marks the end and disables the footer.
				if(backData == null || backData.size() ==0){
					loadMore.setText("已无更多");
					loadMore.setEnabled(false);
				}else{
					int backSize = backData.size();
					if(suppliers == null || suppliers.size() == 0){
						suppliers = new ArrayList<Supplier>();
						suppliers.addAll(backData);
					}else{
						boolean flag = false;
						// Each new item is compared by id with every kept supplier. flag ends true
						// only on a match, and each match lowers backSize.
						for(int i=0; i< backData.size(); i++){								
							//过滤重复数据
							for(int j=0; j<suppliers.size(); j++){
								String id_key = suppliers.get(j).getId();
								if(backData.get(i).getId().equals(id_key)){
									--backSize;
									flag = true;
									break;
								}else{
									flag = false;
								}
							}
							if(!flag){
								suppliers.add(backData.get(i));
							}							
						}					
					}
					//已无更多
					if(backSize > 0 && backSize < PAGE_SIZE ){
						loadMore.setText("已无更多");
						loadMore.setEnabled(false);
					}else{
						PAGE_NUM++;
						loadMore.setText("查看更多");
						loadMore.setEnabled(true);
					}
					mAdapter.setList(suppliers);
				}
			} else {
				// PAGE_NUM is unchanged on failure, so tapping the footer retries the same page.
				loadMore.setText("加载失败，点击重试");
				loadMore.setEnabled(true);
			}
		}
		@Override
		public void onPreExecute(GenericTask task) {
			// Disabling the footer here keeps taps during a load from starting a second task.
			loadMore.setText("正在加载商家...");
			loadMore.setEnabled(false);
		}
		@Override
		public String getName() {
			return "HotAreaSupplierTask";
		}		
	};
}
