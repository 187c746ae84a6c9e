/*
 * Shows the signed-in customer's info messages as a paged list, and lets the user pick messages in
 * an operation mode to mark them read or delete them on the server. loadData starts LoadTask in
 * the background, which writes one page into backData. loadListener then merges that page into
 * mData and advances PAGE_NUM. onRead, read and onDelete fill the shared idList and start SubTask
 * with a status key, and on success subListener drops the list, resets paging and reloads from
 * page 1. operationMap holds the per-message checked flags that the adapter draws.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvilio.mobile.adapter.MyMsgAdapter;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.InfoMessage;
import com.jalvilio.mobile.service.MessageService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.AutoLoginUtil;
import com.jalvilio.mobile.util.NetWorkUtil;
import com.jalvilio.mobile.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyMessageActivity extends Activity {
	
	private Button back;
	private ListView myMsgLv;
	
	Context mContext;
	/**
	 * Page length sent to the server; a page shorter than this tells loadListener that no more
	 * pages remain.
	 */
	final int PAGE_SIZE = 20;
	/**
	 * Next page to request; it starts at 1, rises only after a full page arrives, and goes back to
	 * 1 after a successful status update.
	 */
	int PAGE_NUM = 1;
	/**
	 * Messages shown so far; null until the first non-empty page arrives, and set to null again
	 * after an update so the reload starts clean.
	 */
	List<InfoMessage> mData;
	TextView loadMore;
	private MyMsgAdapter myMsgAdapter;
	LinearLayout ly_Operation;
	boolean isAllChecked = false;
	/**每条的操作的状态是否已选 */
	HashMap<InfoMessage,Boolean> operationMap = new HashMap<InfoMessage, Boolean>();
	/**
	 * True while checkboxes and the operation bar are shown; operation toggles it and a successful
	 * update clears it.
	 */
	boolean isOperation = false;
	MessageService service;
	Button btn_Operation_isAll,btnOperation;
	ProgressBar mProgressBar;
	/**
	 * Ids that SubTask sends; set on the UI thread just before the task starts and read on the
	 * background thread.
	 */
	List<String> idList = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_my_msg);
		service = new MessageService(this);
		mContext = this;
		mData = null;
		initView();
		// Hides the list behind the spinner until loadListener's onPostExecute shows it again.
		setMyProgressBarVisible(true);
		loadData();
	}
	/**
	 * 加载数据
	 */
	private void loadData(){
		// With no network no task starts, so the spinner is hidden here directly.
		if(NetWorkUtil.isNetworkAvailable(MyMessageActivity.this)){
			TaskParams params = new TaskParams();
			LoadTask task = new LoadTask();
			task.setListener(loadListener);
			task.execute(new TaskParams[]{params});
		}else{
			ToastUtil.showNetWork(MyMessageActivity.this);
			setMyProgressBarVisible(false);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	/**
	 * 操作按钮
	 * @param v
	 */
	public void onOperation(View v){operation();}
	
	public void operation() {
		// With nothing loaded there is nothing to select, so the mode stays off and the button
		// label is unchanged.
		if(mData == null || mData.size() == 0)return;
		
		isOperation = !isOperation;
		if(isOperation){
			btnOperation.setText("取消");
			ly_Operation.setVisibility(View.VISIBLE);
		}else{
			btnOperation.setText("操作");
			ly_Operation.setVisibility(View.GONE);
		}
		
		// Both entering and leaving the mode clear every flag, so the mode always opens with
		// nothing checked.
		for(int i = 0;i<mData.size();i++){
			InfoMessage map = mData.get(i);
			operationMap.put(map, false);
		}
		btn_Operation_isAll.setText("全选");
		myMsgAdapter.setOperationMap(operationMap);
		isAllChecked = false;
		// Passes the mode to the adapter so that rows show or hide their checkboxes.
		myMsgAdapter.setProNews(mData,isOperation);
		
	}
	/**
	 * 操作全选
	 * @param v
	 */
	public void onAll(View v){
		InfoMessage map;
		isAllChecked = !isAllChecked;
		if(isAllChecked){
			for(int i = 0;i<mData.size();i++){
				 map = mData.get(i);
				operationMap.put(map, true);
			}
			btn_Operation_isAll.setText("全不选");
		}else{
			for(int i = 0;i<mData.size();i++){
				 map = mData.get(i);
				operationMap.put(map, false);
			}
			btn_Operation_isAll.setText("全选");
		}
		myMsgAdapter.setOperationMap(operationMap);
	}
	
	/**
	 * Row toggle: an absent message becomes checked and a present one flips, so a first tap sets
	 * true and a second tap sets false.
	 */
	public void addOperationMap(InfoMessage map){
		if(operationMap.containsKey(map)){
			boolean flag = operationMap.get(map);
			operationMap.put(map, !flag);
		}else{
			operationMap.put(map, true);
		}
		myMsgAdapter.notifyDataSetChanged();
	}
	 /**
	  * Collects, in mData order, the ids whose flag is true; it returns null for an empty map,
	  * which callers treat the same as no selection.
	  */
	 private List<String> setIdList(){
		  List<String> list = null;
		  if(operationMap == null||operationMap.size()==0)return list;
		  list = new ArrayList<String>();
		  InfoMessage msg;
		  for(int j = 0;j<mData.size();j++){
			     msg = mData.get(j);
			    if(operationMap.containsKey(msg)){
			    	if(operationMap.get(msg)){
			    		list.add(mData.get(j).getId());
			    	}
			    }
		   }
		  return list;
	  }
	/**
	 * 标记已读
	 * @param v
	 */
	public void onRead(View v){
		idList = null;
		idList = setIdList();
		if(idList == null || idList.size()==0){
			ToastUtil.showToast(mContext, "请选择至少一项！");
			return;
		}
		if(NetWorkUtil.isNetworkAvailable(MyMessageActivity.this)){
			TaskParams params = new TaskParams();
			// Status 3 is sent for mark-read, while onDelete sends 2 for the same task.
			params.put("key", 3);
			SubTask task = new SubTask();
			task.setListener(subListener);
			task.execute(new TaskParams[]{params});
		}else{
			ToastUtil.showNetWork(MyMessageActivity.this);
		}
	}
	
	/**
	 * Marks one message read without using the selection, by replacing idList with that single id.
	 */
	public void read(String id){
		idList = null;
		idList = new ArrayList<String>();
		idList.add(id);
		if(NetWorkUtil.isNetworkAvailable(MyMessageActivity.this)){
			TaskParams params = new TaskParams();
			params.put("key", 3);
			SubTask task = new SubTask();
			task.setListener(subListener);
			task.execute(new TaskParams[]{params});
		}else{
			ToastUtil.showNetWork(MyMessageActivity.this);
		}
	}
	
	public void onDelete(View v){
		idList = null;
		idList = setIdList();
		if(idList == null||idList.size() == 0){
			ToastUtil.showToast(mContext, "请选择至少一项！");
			return;
		}
		if(NetWorkUtil.isNetworkAvailable(MyMessageActivity.this)){
			TaskParams params = new TaskParams();
			params.put("key", 2);
			SubTask task = new SubTask();
			task.setListener(subListener);
			task.execute(new TaskParams[]{params});
		}else{
			ToastUtil.showNetWork(MyMessageActivity.this);
		}
	}
	
	private void initView(){
		ly_Operation = (LinearLayout) findViewById(R.id.ly_operation);
		ly_Operation.setVisibility(View.GONE);
		btnOperation = (Button)findViewById(R.id.btn_Operation);
		mProgressBar = (ProgressBar) findViewById(R.id.loading);
		btn_Operation_isAll = (Button) findViewById(R.id.btn_Operation_isAll);
		// The footer text serves as the load-more button and also shows the loading status.
		View footView = getLayoutInflater().inflate(R.layout.order_footer_view, null);
		loadMore = (TextView) footView.findViewById(R.id.order_list_footer_loading_text);
		back = (Button) findViewById(R.id.MyMessage_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		myMsgLv = (ListView) findViewById(R.id.MyMessage_list);
		myMsgLv.addFooterView(footView);
		// The adapter starts with null data and receives rows through setProNews once a page
		// arrives.
		myMsgAdapter = new MyMsgAdapter(mData, mContext,isOperation,this);
		myMsgLv.setAdapter(myMsgAdapter);
		loadMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		
	}
	/**
	 * 设置ProgressBar是否可见
	 * @param b
	 */
	private void setMyProgressBarVisible(boolean b) {
		if (b) {
			myMsgLv.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			myMsgLv.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
		}
	}
	/**
	 * 获取列表数据
	 */
	List<InfoMessage> backData;
	/**
	 * Fetches one page for the current customer using PAGE_SIZE and PAGE_NUM into backData, and on
	 * an exception keeps the exception message for the failure feedback.
	 */
	public class LoadTask extends GenericTask{
		private String msg = "加载失败";
		public String getMsg(){
			return msg;
		}
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
				try {
					// Cleared first so that a failed call leaves no earlier page behind.
					backData = null;
					backData = service.loadInfoCenter(SmartComApplication.customer.getId(), PAGE_SIZE,PAGE_NUM);
				}catch (Exception e) {
					 msg = e.getMessage();
					 publishProgress(msg);
					 return TaskResult.FAILED;
				}
			return TaskResult.OK;
		}
	}
	private TaskListener loadListener = new TaskAdapter(){
		@Override
		public String getName(){
			return "load";
		}
		@Override
		public void onPreExecute(GenericTask task){
			loadMore.setText("正在加载...");
		}
		public void onProgressUpdate(GenericTask task, Object param){
			
		}
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// The spinner is hidden whatever the result, so a failed first load shows the list
			// with a retry footer.
			setMyProgressBarVisible(false);
			if(result!=TaskResult.OK){
				loadMore.setText("点击查看更多");
				loadMore.setEnabled(true);
				TaskFeedback.getInstance(1, mContext).failed(((LoadTask) task).getMsg());
			}
			if(result==TaskResult.OK){
				if (backData != null&& backData.size() != 0) {
					int size = backData.size();
					// On the first page, everything is copied as is.
					if(mData==null || mData.size()==0){
						mData = new ArrayList<InfoMessage>();
						mData.addAll(backData);
					}else{
						// On later pages each incoming id is compared against mData, and an entry
						// whose id is already present is not appended.
						String id_key;
						boolean flag=false;
						for(int i = 0;i<size;i++){
							flag = false;
							for(int j = 0;j<mData.size();j++){
								id_key = mData.get(j).getId();
							    if(backData.get(i).getId().equals(id_key)){
							    	size--;
							    	flag=true;
							    	break;
							    }
								else flag=false;
							}
							if(!flag)
								mData.add(backData.get(i));
							
						}
					}
					// A short page is taken as the last one, and only a full page raises PAGE_NUM;
					// for example, with PAGE_SIZE 20 a page of 20 moves on to the next page, while
					// a page of 7 disables the footer.
					if(backData.size()<PAGE_SIZE){//说明已经没有更多的了
						loadMore.setText("已无更多消息");
						loadMore.setEnabled(false);
						}
					else{
						PAGE_NUM++;
						loadMore.setText("点击查看更多");
						loadMore.setEnabled(true);
					}
					myMsgAdapter.setProNews(mData,isOperation);
				} else {
					loadMore.setText("已无更多消息");
					loadMore.setEnabled(false);
				}
				
			}
		}
		
	};
	/**
	 * Sends idList with the status taken from the "key" param; when the service reports the update
	 * as not done, or an exception is thrown, the task returns FAILED and keeps the message for
	 * the listener.
	 */
	private class SubTask extends GenericTask{
		private String msg = "";
		public String getMsg(){
			return msg;
		}
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams params1 = params [0];
			try {
				int newInfoStatus = params1.getInt("key");
				boolean isOk = service.updateInfoStatus(
						SmartComApplication.customer.getId(), idList, newInfoStatus);
				if(isOk){
					msg = "操作成功";
					publishProgress(msg);
					return TaskResult.OK;
				}
				msg = "操作出错";
				publishProgress(msg);
				return TaskResult.FAILED;
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
		}
	}
	private TaskListener subListener = new TaskAdapter() {
		
		public String getName(){
			return "subListener";
		}
		@Override
		public void onPreExecute(GenericTask task){
		}
		public void onProgressUpdate(GenericTask task, Object param){
		}
		public void onPostExecute(GenericTask task, TaskResult result) {
			// On success the list is dropped and reloaded from page 1, and operation mode and all
			// selections are reset.
			if(result==TaskResult.OK){
				TaskFeedback.getInstance(1, mContext).failed(((SubTask) task).getMsg());
				
				mData = null;
				isOperation = false;
				PAGE_NUM = 1;
				myMsgAdapter.setProNews(null,isOperation);
				loadData();
				
				btnOperation.setText("操作");
				ly_Operation.setVisibility(View.GONE);
				operationMap = new HashMap<InfoMessage, Boolean>();
				isAllChecked = false;
				myMsgAdapter.setOperationMap(operationMap);
			}else{
				// This particular failure message starts an automatic login instead of showing a
				// toast.
				if("10000".equals(((SubTask) task).getMsg())){
					AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
					loginUtil.login();
				}else{
					TaskFeedback.getInstance(1, mContext).failed(((SubTask) task).getMsg());
				}
			}
		}
	};
}
