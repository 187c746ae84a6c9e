/*
 * Lists suppliers for one category, or for all categories when the intent's isAll flag is set,
 * loading twenty per page on a background task and merging the pages into one list. onCreate reads
 * the title and area id; outside the isAll case it also reads the category id, rank and position,
 * and closes the screen before loading if the id or rank is missing. init builds the list, footer
 * and adapter and starts the first load, and each footer click loads the next page. LoadTask
 * stores its page in backData and its outcome in loadFailed; the listener's onPostExecute reads
 * both, merges the page and updates PAGE_NUM and the footer.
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
 * 基于分类查询
 */
public class ATypeResultActivity extends Activity {
	
	Context mContext;
	BDLocationService bdLocationService;
	
	ListView mListView;
	ProgressBar mProgressBar;
	PersonalService personalService;
	private List<Supplier> mData;
	TextView locationAddress;
	TextView mTitleTV;
	private List<Supplier> backData;
	/**
	 * Set by the background task for the fetch that just finished, and reset at the start of each
	 * fetch so that an earlier failure does not carry over.
	 */
	private boolean loadFailed = false;
	
	//分类Id
	String typeId;
	//等级
	int type_rank;
	//区域
	String hotareaId;
	String position;
	
	final int PAGE_SIZE = 20;
	/**
	 * The one-based page the next load requests; it grows only when a page does not count as
	 * short.
	 */
	int PAGE_NUM = 1;
	ASupAdapter mAdapter;
	private TextView loadMore;
	/**
	 * When true, the category id, rank and position are never read, so they stay null, zero and
	 * null.
	 */
	boolean isAll = false;
	
	public void back(View v){
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_souresult_activity);
		mContext = this;
		locationAddress = (TextView) findViewById(R.id.locationAddress);
		locationAddress.setText(SmartComApplication.locationAddress);
		String title = this.getIntent().getStringExtra("title");
		mTitleTV = (TextView) findViewById(R.id.txt);
		mTitleTV.setText(title==null?"":title);
		bdLocationService = new BDLocationService(this);
		isAll = this.getIntent().getBooleanExtra("isAll", false);
		hotareaId = this.getIntent().getStringExtra("hotareaId");
		if(isAll){
			init();
		}else{
			// -1 is the value returned when the extra is missing, so it also serves as the no-rank
			// marker checked below.
			type_rank = this.getIntent().getIntExtra("type_rank", -1);
			typeId = this.getIntent().getStringExtra("key");
			position = this.getIntent().getStringExtra("pos");
			if(typeId == null || "".equals(typeId) || type_rank==-1){
				finish();
			}else{
				init();
			}
		}
	}
	
	private void init(){
		mListView = (ListView) findViewById(R.id.list);
		mProgressBar = (ProgressBar) findViewById(R.id.loading);
		View footView = getLayoutInflater().inflate(R.layout.order_footer_view, null);
		loadMore = (TextView) footView.findViewById(R.id.order_list_footer_loading_text);
		mListView.addFooterView(footView);
		// mData is null until the first page arrives, so setList later supplies the merged list.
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
				// A failed fetch keeps paging enabled; an empty or null page ends paging.
				if (loadFailed) {
					Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
					loadMore.setText("点击查看更多");
					loadMore.setEnabled(true);
				} else if (backData == null || backData.size()==0) {
					loadMore.setText("已无更多");
					loadMore.setEnabled(false);
				}else{
					// size starts at the page length and drops by one for each supplier id already
					// in mData.
					int size = backData.size();
					if(mData == null || mData.size()==0){
						mData = new ArrayList<Supplier>();
						mData.addAll(backData);
					}else{
						//添加数据
						boolean flag = false;
						// flag is left true only when the inner loop broke on an equal id, and
						// only suppliers without a match are appended.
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
					// Example: 20 returned with 5 already shown gives size 15, so paging stops. 20
					// new ones give 20, so PAGE_NUM grows. All 20 already shown gives 0, which
					// also moves to the next page.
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
		
		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try{
				// Both fields are reset before the request, so a failure leaves a null page with
				// loadFailed set and never the previous page's data.
				backData=null;
				loadFailed = false;
				String customerId = null;
				if(SmartComApplication.customer != null){
					customerId = SmartComApplication.customer.getId();
				}
				String areaId = null;
				// An empty area id is sent as null, so the service receives a single no-area
				// value.
				if(hotareaId != null && !"".equals(hotareaId)){
					areaId = hotareaId;
				}
				backData = bdLocationService.getSupplierByType(customerId,
						PAGE_SIZE,PAGE_NUM, SmartComApplication.curLot, 
						SmartComApplication.curLat,typeId,type_rank,areaId,position);
				return TaskResult.OK;
			}catch (Exception e) {
				msg = e.getMessage();
				loadFailed = true;
				publishProgress(msg);
				return TaskResult.OK;
			}
		}	
	}
}
