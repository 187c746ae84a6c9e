/*
 * Shows a paged list of offices fetched through LianTongService. A footer link loads the next
 * page, a search box replaces the list with matches, and a map button opens a map of the rows
 * loaded so far. Each fetch runs in a GenericTask subclass whose background step writes a shared
 * field (backList or offices); its listener reads that field when the task ends and updates the
 * footer and the UnicomAdapter. Both listeners show the loading dialog first and afterwards post a
 * message to loadingHandler, which dismisses it.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvilio.mobile.adapter.UnicomAdapter;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.UnicomOffice;
import com.jalvilio.mobile.service.LianTongService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.NetWorkUtil;
import com.jalvilio.mobile.util.TipsToast;
import com.jalvilio.mobile.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class UniconOfficeActivity extends Activity {
	private ListView mListView;
	/**点击加载更多，移动端需要有分页**/
	private int pageSize = 20;
	/**
	 * 1-based index of the next page to request. It only advances after a full page comes back, so
	 * a failed or short load asks for the same page again.
	 */
	private int pageNum = 1;
	/**
	 * Rows the adapter shows. Paging appends to this list, a successful search replaces it, and
	 * the map button hands over this same reference.
	 */
	private List<UnicomOffice> offices = new ArrayList<UnicomOffice>();
	/**
	 * Result of the latest page load, written by LoadUnicomsTask in the background and read by
	 * LoadUnicomsListener when the task ends; it is null after a null result or an exception.
	 */
	private List<UnicomOffice> backList;
	private LianTongService service;
	private Context mContext;
	private TextView loadMore;
	private UnicomAdapter unicomAdapter;
	private LoadingDialog loadingDialog;
	private EditText searchEdt;
    private ImageView searchImg;
	/**添加底部加载更多布局*/
	View footView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_unicom_list);
		mContext = this;
		service = new LianTongService(mContext);
		loadingDialog = new LoadingDialog(mContext);
		init();
	}

	private void init() {
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.map).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The map screen gets the rows from this static field, not from the intent, so the
				// field must be set before startActivity; it holds whatever is loaded at that
				// moment, search results included.
				SmartComApplication.offices=offices;
				Intent intent = new Intent(mContext, UnicomMapActivity.class);
				startActivity(intent);
			}
		});

		mListView = (ListView) findViewById(R.id.list);
		/*替换掉默认的分割线*/
		mListView.setDivider(null); 
		/*拿到FootView*/
		footView=getLayoutInflater().inflate(R.layout.rest_footer_view, null);
		/*拿到FootView上的控件*/
		loadMore = (TextView) footView.findViewById(R.id.product_list_footer_loading_text);
		/*默认加上到ListView底部展示*/
		mListView.addFooterView(footView);
	
		/*搜索功能*/
		searchImg=(ImageView)findViewById(R.id.search_unicom_btn);
		searchEdt=(EditText)findViewById(R.id.unicom_eName);
		/*加载列表*/
		unicomAdapter = new UnicomAdapter(offices, mContext,service);
		mListView.setAdapter(unicomAdapter);
		/*点击Footerview，重新加载数据*/
		loadMore.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				LoadList();
			}
		});
		// The first page is requested as soon as the views are wired. The listener and handler
		// fields are field initializers, so they already exist when onCreate runs.
		LoadList();
		/*搜索点击事件*/
		searchImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String key=searchEdt.getText().toString();
				// An empty box only gives a toast and starts no task; any other text, spaces
				// included, goes to the service untrimmed.
				if (key != null && !key.equals("")) {
					SearchTask task = new SearchTask();
					TaskParams params = new TaskParams();
					params.put("key", key);
					task.setListener(SearchListener);
					task.execute(params);
				} else {
					TipsToast.makeText_2(
							mContext,
							"其输入关键字", 1000).show();
				}
			}
		});
	}

	private void LoadList() {
		// With no network only a toast is shown and no task starts, so pageNum and the footer text
		// stay unchanged.
		if (!NetWorkUtil.isNetworkAvailable(mContext)) {
			ToastUtil.showNetWork(mContext);
		} else {
			LoadUnicomsTask task = new LoadUnicomsTask();
			TaskParams params = new TaskParams();
			task.setListener(LoadUnicomsListener);
			task.execute(params);
		}
	}

	private class SearchTask extends GenericTask {
		private String msg = "";
		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			TaskResult result = null;
			// Search results replace the accumulated list instead of being added to it; a failed
			// search leaves the list as it was.
			List<UnicomOffice> found = null;
			try {
				String key = param.getString("key");
				found = service.SearchOfficese(key);
				if (found == null) {
					result = TaskResult.FAILED;
				} else {
					offices = found;
					result = TaskResult.OK;
				}
			} catch (Exception e) {
				msg = e.getMessage();
				result = TaskResult.FAILED;
			}
			return result;
		}
	}

	private class LoadUnicomsTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskResult result = null;
			backList = null;
			try {
				backList = service.loadUnicomOfficese(pageSize, pageNum);
				if (backList == null) {
					result = TaskResult.FAILED;
				} else {
					result = TaskResult.OK;
				}
			} catch (Exception e) {
				msg = e.getMessage();
				result = TaskResult.FAILED;
			}
			return result;
		}
	}

	private TaskListener SearchListener = new TaskAdapter() {
		@Override
		public String getName() {
			return "SearchListener";
		}

		@Override
		public void onPreExecute(GenericTask task) {
			loadingDialog.show();
		}
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			loadingHandler.sendEmptyMessage(1);
			if (result == TaskResult.OK) {
				unicomAdapter.setData(offices);
				// Hiding the footer after a successful search means the load-more link can no
				// longer append pages to the search results.
				footView.setVisibility(View.GONE);
			} 
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {

		}
	};
	private TaskListener LoadUnicomsListener = new TaskAdapter() {
		@Override
		public String getName() {
			return "LoadUnicomsListener";
		}

		@Override
		public void onPreExecute(GenericTask task) {
			loadingDialog.show();
			loadMore.setText("正在加载...");
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			loadingHandler.sendEmptyMessage(1);
			if (result == TaskResult.OK) {
				// An OK result with no rows disables the link and leaves the list as it was.
				if (backList == null || backList.size() == 0) {
					loadMore.setText("已无更多");
					loadMore.setEnabled(false);
				} else {
					// A page shorter than pageSize counts as the last one. With pageSize 20, a
					// page of 20 rows moves pageNum from 1 to 2 and keeps the link enabled; a page
					// of 7 rows disables the link and leaves pageNum at 1. Rows are appended in
					// both cases.
					if (backList.size() < pageSize) {
						loadMore.setText("已无更多");
						loadMore.setEnabled(false);
					} else {
						pageNum++;
						loadMore.setText("加载更多");
						loadMore.setEnabled(true);
					}
					if (offices == null) {
						offices = new ArrayList<UnicomOffice>();
						offices.addAll(backList);
					} else {
						offices.addAll(backList);
					}
					unicomAdapter.setData(offices);
				}
			}else{
				// the same page can be asked again
				loadMore.setText("加载更多");
				loadMore.setEnabled(true);
			}
		} 

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {

		}
	};
	/**
	 * 消息队列监听
	 */
	private Handler loadingHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Because dispatchMessage is overridden, every message is handled the same way and the
			// code sent by the listeners does not matter. Checking isShowing first makes an extra
			// message harmless.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	};
}
