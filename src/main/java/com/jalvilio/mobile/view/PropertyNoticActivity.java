/*
 * Shows the customer's property notices in a paged list and lets the user mark selected notices as
 * read or delete them. LoadTask fetches pages of PAGE_SIZE in the background, and loadListener
 * merges them into mData, moving PAGE_NUM on only after a full page. The footer view acts as the
 * load-more button. In operation mode, checkbox state lives in operationMap, and onRead, read and
 * onDelete collect ids into idList for SubTask. After a successful update, subListener clears the
 * list, selection and paging, then reloads from page 1.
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

import com.jalvilio.mobile.adapter.NoticAdapter;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.ProNotic;
import com.jalvilio.mobile.service.PersonalService;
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

public class PropertyNoticActivity extends Activity {
	private Context mContext;
	
	private NoticAdapter noticAdapter;
	private ListView noticLV;
	
	TextView loadMore;
	ProgressBar mProgressBar;
	Button btn_Operation_isAll;

	LinearLayout ly_Operation;
	Button btnOperation;

	private PersonalService personalService;
	/**
	 * Page size requested from the server; a shorter page is treated as the last one.
	 */
	final int PAGE_SIZE = 20;
	/**
	 * Next page number to request, starting at 1.
	 */
	int PAGE_NUM = 1;
	/**
	 * Notices currently shown; null until the first non-empty page arrives.
	 */
	List<ProNotic> mData;
	/**
	 * Raw result of the latest page request, written by LoadTask off the UI thread.
	 */
	List<ProNotic> backData;
	/**
	 * Selection state for each notice in operation mode; true means checked.
	 */
	HashMap<ProNotic, Boolean> operationMap = new HashMap<ProNotic, Boolean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_property_notip);
		mContext = this;
		personalService = new PersonalService(mContext);
		initView();
		setMyProgressBarVisible(true);
		loadData();
	}

	private void initView() {
		
		ly_Operation = (LinearLayout) findViewById(R.id.ly_operation);
		ly_Operation.setVisibility(View.GONE);
		btnOperation = (Button) findViewById(R.id.btn_Operation);
		mProgressBar = (ProgressBar) findViewById(R.id.loading);
		btn_Operation_isAll = (Button) findViewById(R.id.btn_Operation_isAll);
		View footView = getLayoutInflater().inflate(
				R.layout.order_footer_view, null);
		loadMore = (TextView) footView
				.findViewById(R.id.order_list_footer_loading_text);
		noticLV = (ListView) findViewById(R.id.list);
		
		noticLV.addFooterView(footView);

		// At this point mData is still null and isOperation is false, so the adapter starts empty
		// until the first load completes.
		noticAdapter = new NoticAdapter(mData, mContext, isOperation,this);
		noticLV.setAdapter(noticAdapter);
		loadMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Requests the page PAGE_NUM currently points at; the number only moves on in
				// loadListener after a full page.
				loadData();
				
			}
		});
	}

	private TaskListener loadListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			// The footer is disabled while loading, which blocks repeat taps until onPostExecute
			// re-enables it or retires it.
			loadMore.setText("正在加载...");
			loadMore.setEnabled(false);
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// Hides the full-screen spinner shown for the first load.
			setMyProgressBarVisible(false);
			if (result == TaskResult.OK) {

				// An empty or null page ends paging and returns before the adapter is refreshed.
				if (backData == null || backData.size() == 0) {
					loadMore.setText("已无更多消息");
					loadMore.setEnabled(false);
					return;
				}
				int size = backData.size();
				// On the first page, the list is built from the page as it is, with no duplicate
				// check.
				if (mData == null || mData.size() == 0) {
					mData=new ArrayList<ProNotic>();
					mData.addAll(backData);
								 
	  			}else{
					// 只追加列表中尚未存在的消息
					for(int i=0;i<backData.size();i++){
						boolean flag=false;
						for(int j=0;j< mData.size();j++){
							String id_key=mData.get(j).getId();
							// Duplicates are matched by notice id, with each new notice compared
							// against every shown one. For example, a page of 20 against 40 shown
							// notices costs up to 800 comparisons.
							if(backData.get(i).getId().equals(id_key)){
								// Each match decrements size, which counts the notices actually
								// appended.
								size--;
								flag=true;
								break;
							}else{
								flag=false;
							}
						} 
						
						if(!flag){
							mData.add(backData.get(i));
						}
					}
				}

				// Example: a page of 7 ends paging, while a full page of 20 keeps the footer
				// active. A full page made only of duplicates still advances
				// PAGE_NUM.
				if ( backData.size() > 0 && backData.size() < PAGE_SIZE) {
					loadMore.setText("已无更多消息");
					loadMore.setEnabled(false);

				} else {
					PAGE_NUM++;

					loadMore.setText("点击查看更多");
					loadMore.setEnabled(true);
				}
				// The adapter receives the merged list and the current mode together.
				noticAdapter.setProNews(mData, isOperation);
			} else {
				// On failure PAGE_NUM is unchanged, so tapping the footer retries the same page.
				loadMore.setText("点击查看更多");
				loadMore.setEnabled(true);
			}

		}

		@Override
		public String getName() {
			return "load";
		}
	};


	public class LoadTask extends GenericTask {
		private String msg = "加载失败";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// backData is cleared first, so a failed call leaves it null. An exception
				// returns FAILED, so the listener re-enables the footer for another try.
				backData = null;
				backData = personalService.loadmypropertyNotice(
						SmartComApplication.propertyCompanyId,
						SmartComApplication.customer.getId(), PAGE_SIZE,
						PAGE_NUM);
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}

	}

	private void loadData() {
		LoadTask task = new LoadTask();
		task.setListener(loadListener);
		task.execute(new TaskParams());
	}

	private void setMyProgressBarVisible(boolean b) {
		if (b) {
			// Swaps the list and the spinner so that exactly one of the two is visible.
			noticLV.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
		} else {

			noticLV.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);

		}
	}

	/**
	 * 返回按钮
	 */
	public void onBack(View v) {
		finish();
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
	 * 操作
	 */
	boolean isOperation = false;
	public void onOperation(View v) {
	
		operation();
	}

	public void operation(){

		// Operation mode cannot be entered when there is nothing to select.
		if(mData  == null || mData.size() == 0){
			
			return ;
		}
		
		isOperation = !isOperation;
		
		if(isOperation){
			 btnOperation.setText("取消");
			 ly_Operation.setVisibility(View.VISIBLE);
		}
		else{
			 btnOperation.setText("操作");
			 ly_Operation.setVisibility(View.GONE);
		}
		// Every shown notice is reset to unchecked both when entering and when leaving the mode,
		// so no selection survives a toggle.
		for (int i = 0; i < mData.size(); i++) {
			ProNotic msg = mData.get(i);
			operationMap.put(msg, false);
		}
		btn_Operation_isAll.setText("全选");
		
		noticAdapter.setOperationMap(operationMap);
		isAllChecked = false;
		noticAdapter.setProNews(mData, isOperation);
	}

	boolean isAllChecked = false;

	public void onAll(View v) {

		// Toggles between checking and clearing all shown notices; the button label then offers
		// the opposite action.
		isAllChecked = !isAllChecked;

		if (isAllChecked) {
			for (int i = 0; i < mData.size(); i++) {
				ProNotic msg = mData.get(i);
				operationMap.put(msg, true);
			}

			btn_Operation_isAll.setText("全不选");

		} else {
			for (int i = 0; i < mData.size(); i++) {
				ProNotic msg = mData.get(i);
				operationMap.put(msg, false);
			}
			btn_Operation_isAll.setText("全选");
		}
		noticAdapter.setOperationMap(operationMap);

	}
	/**
	 * 操作选中
	 */
	public void addOperationMap(ProNotic map){
		// Absent keys start as checked and present keys flip, so the first tap on a row selects
		// it.
		if (operationMap.containsKey(map))
		{
			operationMap.put(map, !operationMap.get(map));
		}
		else
		{
			operationMap.put(map, true);
		}	
		noticAdapter.notifyDataSetChanged();
	}
	
	List<String> idList=null;
	private List<String> setIdList(){

		// An empty map yields null, which callers treat the same as an empty list.
		if (operationMap == null || operationMap.size() == 0) {
			return null;
		}
		List<String> list=new ArrayList<String>();
		// Walks mData rather than the map, so ids come out in list order and only for notices that
		// are still shown.
		for (int j = 0; j < mData.size(); j++) {
			if (operationMap.containsKey(mData.get(j))
					&& operationMap.get(mData.get(j))) {

				list.add(mData.get(j).getId());

			}
		}
			
			 return list;
	}
	/**
	 * 标记为已读
	 */
	public void onRead(View v) {
		// Selected ids are computed fresh into the shared idList, which SubTask reads in the
		// background.
		idList=null;
		idList=setIdList();
		if(idList==null||idList.size()==0){
			
			 ToastUtil.showToast(mContext, "请选择至少一项！");

			 return;
		}
		if (NetWorkUtil.isNetworkAvailable(this)) {
			TaskParams params = new TaskParams();
			// Status value 3 is passed to updateNoteStatus here; onDelete passes 2.
			params.put("key", 3);
			SubTask task = new SubTask();
			task.setListener(subListener);
			task.execute(params);
		} else {

			ToastUtil.showNetWork(this);
		}
	}
	/**
	 * Marks one notice by id without touching the selection map, sending the same status value as
	 * onRead.
	 */
	public void read(String id){
		idList=null;
		idList=new ArrayList<String>();
		idList.add(id);
		if (NetWorkUtil.isNetworkAvailable(this)) {
			TaskParams params = new TaskParams();
			params.put("key", 3);
			SubTask task = new SubTask();
			task.setListener(subListener);
			task.execute(params);
		} else {

			ToastUtil.showNetWork(this);
		}
	}

	/**
	 * 删除
	 */
	public void onDelete(View v) {
		
		idList=null;
		idList=setIdList();
		if(idList==null||idList.size()==0){
			
			 ToastUtil.showToast(mContext, "请选择至少一项！");

			 return;
		}
		if (NetWorkUtil.isNetworkAvailable(this)) {
			TaskParams params=new TaskParams();
			params.put("key", 2);
			SubTask task=new SubTask();
			task.setListener(subListener);
			task.execute(params);
		} else {
			ToastUtil.showNetWork(this);
		}
	}

	private class SubTask extends GenericTask {

		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams params1 = params[0];
			try {
				// The status to apply comes from the "key" param set by the caller.
				int newInfoStatus = params1.getInt("key");

				boolean isOk = personalService.updateNoteStatus(idList,
						newInfoStatus);
				// A false return from the service counts as a failure with its own message,
				// separate from an exception.
				if (isOk) {
					msg = "操作成功";
					publishProgress(msg);
				} else {
					msg = "操作出错";
					publishProgress(msg);
					return TaskResult.FAILED;
				}

			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}

	}

	private TaskListener subListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "subListener";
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
				// Shows the task message, then resets the list, mode, paging and selection before
				// reloading.
				TaskFeedback.getInstance(
						1,mContext)
						.failed(((SubTask) task).getMsg());
				
					
					 // mData is set to null before loadData, so the reload takes the first-page
					 // branch and rebuilds the list instead of merging into stale rows.
					 mData=null;
					 isOperation = false;
					 PAGE_NUM = 1;
					 noticAdapter.setProNews(mData, isOperation);
					 loadData();
					 btnOperation.setText("操作");
					 ly_Operation.setVisibility(View.GONE);
					
					 // A new map drops selections for notices that a delete may have removed.
					 operationMap = new HashMap<ProNotic, Boolean>();

					 isAllChecked = false;
						 
					 noticAdapter.setOperationMap(operationMap);
			}

			else {

				// A message equal to "10000" triggers AutoLoginUtil.login instead of a feedback
				// message; any other failure text is shown.
				if("10000".equals(((SubTask) task).getMsg())){
					AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
					loginUtil.login();
				}else{
					TaskFeedback.getInstance(1,mContext).failed(((SubTask) task).getMsg());
				}
			}
		}
	};
}
