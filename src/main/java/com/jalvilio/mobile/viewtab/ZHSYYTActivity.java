/*
 * Shows a paged list of offices fetched through LianTongService and lets the user narrow it by a
 * keyword typed into the search box. onCreate builds the service and dialog, then init wires the
 * views and starts the first page load. Each page comes from a background task that writes the
 * shared backData field. Its listener merges those rows by id into mOffices when browsing or into
 * searchData when searching, then points the adapter at that list and stores it in
 * SmartComApplication.offices. The footer text acts as the load-more button, and the current field
 * lets only one task's result be applied at a time.
 */
package com.jalvilio.mobile.viewtab;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.UnicomOffice;
import com.jalvilio.mobile.service.LianTongService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.AuthInputUtil;
import com.jalvilio.mobile.util.LoadUtil;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.NetWorkUtil;
import com.jalvilio.mobile.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ZHSYYTActivity extends Activity {
	private Context mContext;
	LayoutInflater mInflater;
	private static final int PAGE_SIZE = 20;
	/**
	 * Starts at 1 and advances only after a page not judged to be the last. Both the list requests
	 * and the search requests use this counter; a new keyword sets it back to 1.
	 */
	private int PAGE_NUM = 1;

	private static final int LOAD = 1;
	private static final int SEARCH = 2;

	private Handler loadingHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	};

	private LoadingDialog loadingDialog;

	private LianTongService service;

	/**
	 * mOffices gathers every page of the unfiltered list across loads; backData holds only the
	 * rows from the most recent request, written by whichever task ran last.
	 */
	private List<UnicomOffice> mOffices;
	private List<UnicomOffice> backData;
	private ZHSYYTAdapter ZHSYYTAdapter_2;
	private ListView mListView;
	
	View footView;
	private TextView loadMore;
	private ImageView searchImg;
	private EditText searchEdt;
	private int falg = 1;
	String KEYWORD = "";
	boolean isSearch = false;
	/**
	 * Set just before a task starts and cleared by its listener; while it is non-null a footer
	 * click does nothing, and a finishing task that is no longer current has its result dropped.
	 */
	private GenericTask current;// 结果有效的任务
	private List<UnicomOffice> searchData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_zs_unicom_list);
		mContext = this;
		mInflater = getLayoutInflater();
		service = new LianTongService(mContext);
		loadingDialog = new LoadingDialog(mContext);
		init();
	}

	private void init() {
		mListView = (ListView) findViewById(R.id.list);
		footView = mInflater.inflate(R.layout.rest_footer_view, null);
		loadMore  = (TextView) footView.findViewById(R.id.product_list_footer_loading_text);
		mListView.addFooterView(footView);
		searchImg = (ImageView) findViewById(R.id.search_unicom_btn);
		searchEdt = (EditText) findViewById(R.id.unicom_eName);
		searchEdt.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter is acted on at key-down only, so one press starts one search; returning
				// false below still lets the EditText process the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER&& event.getAction() == KeyEvent.ACTION_DOWN) { // 修改回车键功能
					String keyword = searchEdt.getText().toString();
					// 搜索
					if (AuthInputUtil.empty(keyword)) {
						ToastUtil.showToast(mContext, "请输入关键字");
					} else {
						if (NetWorkUtil.isNetworkAvailable(mContext)) {
							// A new keyword switches the footer to search mode and restarts
							// paging; clearing searchData and the adapter first makes the listener
							// build the result list from scratch rather than merge into the
							// previous keyword's rows.
							KEYWORD = keyword;
							isSearch = true;
							PAGE_NUM = 1;
							searchData = null;
							ZHSYYTAdapter_2.setData(searchData);
							souForKey(keyword);
						} else {
							ToastUtil.showNetWork(mContext);
						}
					}
				}
				return false;
			}
		});
		
		// mOffices is still null here, so the list starts empty until the first load completes.
		ZHSYYTAdapter_2 = new ZHSYYTAdapter(mOffices);
		mListView.setAdapter(ZHSYYTAdapter_2);
		loadData();
		
		loadMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (current != null) {
							return;
						}
						// isSearch stays true once a search has run, so later footer clicks page
						// through KEYWORD's results instead of the full list.
						if (!isSearch) {
							loadData();
						} else {
							souForKey(KEYWORD);
						}
					}
				});
		
	}

	/*
	 * 
	 * 加载营业厅列表
	 */
	private void loadData() {
		TaskParams params = new TaskParams();
		LoadTask loadTask = new LoadTask();
		loadTask.setListener(loadTaskListener);
		// Registering the task as current before execute lets its listener recognise its own
		// result.
		current = loadTask;
		loadTask.execute(params);
	}

	
	/**
	 * 搜索
	 * @param content
	 */
	private void souForKey(String content){
		TaskParams params = new TaskParams();
		params.put("key", content);
		SouTask loadTask = new SouTask();
		loadTask.setListener(souTaskListener);
		current = loadTask;
		loadTask.execute(params);
	}
	/**
	 * Runs the request off the UI thread and hands the page over through the shared backData
	 * field. A thrown exception is recorded on the task, so the listener reports the failure and
	 * keeps the footer enabled.
	 */
	public class LoadTask extends GenericTask {
		private String msg = "加载失败";
		private boolean failed = false;

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				backData = null;
				// A null keyword asks for the unfiltered list; PAGE_NUM is read when the task
				// runs, not when it was created.
				backData = service.loadZSOfficese(null, PAGE_SIZE, PAGE_NUM,"2");
			} catch (Exception e) {
				msg = e.getMessage();
				failed = true;
				publishProgress(msg);
				// The result stays OK on failure; the failed flag, not the TaskResult, sends the
				// listener into its error branch.
				return TaskResult.OK;
			}
			return TaskResult.OK;
		}
	}

	private TaskListener loadTaskListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {
			loadMore.setText("正在加载...");
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (task != current) {
				return;
			}
			current = null;
			if (((LoadTask) task).failed) {
				ToastUtil.showToast(mContext, "加载失败");
				loadMore.setText("点击加载更多");
				loadMore.setEnabled(true);
				return;
			}
			if (result == TaskResult.OK) {
				// A null or empty page ends the list: the footer is disabled and PAGE_NUM is left
				// unchanged.
				if (backData == null || backData.size() == 0) {
					loadMore.setText("已无更多营业厅");
					loadMore.setEnabled(false);
				}else{
					// size starts at the page length and drops by one for each row whose id is
					// already shown, so it ends as the count of new rows.
					int size = backData.size();
					if (mOffices == null || mOffices.size() == 0) {
						mOffices = new ArrayList<UnicomOffice>();
						mOffices.addAll(backData);
					}else{
						// Each incoming row is compared by id against every kept row, so n
						// incoming rows over m kept rows cost about n times m comparisons; rows
						// already present are not added again.
						for (int i = 0; i < backData.size(); i++) {
							boolean flag = false;         
							for (int j = 0; j < mOffices.size(); j++) {
								String id_key = mOffices.get(j).getId();
								if (backData.get(i).getId().equals(id_key)) {
									flag = true;
									size--;
									break;
								}else {
									flag = false;
								}
							}
							if(!flag){
								mOffices.add(backData.get(i));
							}
						}
					}
					//将数据size,进行判断  是否最后一页
					if(size>0&&size<PAGE_SIZE){
						loadMore.setText("已无更多营业厅");
						loadMore.setEnabled(false);
					}else{
						PAGE_NUM++;
						loadMore.setText("点击加载更多");
						loadMore.setEnabled(true);
					}


					ZHSYYTAdapter_2.setData(mOffices);
					// The application field receives the same list object, so later merges into
					// mOffices are seen there as well.
					SmartComApplication.offices = mOffices;
				}
			}

		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}

		@Override
		public String getName() {
			return "load";
		}
	};

	public class SouTask extends GenericTask {
		private String msg = "加载失败";
		private boolean failed = false;

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// KEYWORD is set again from the params; souForKey always stores it under "key".
				KEYWORD = params[0].getString("key");
				backData = null;
				backData = service.loadZSOfficese(KEYWORD, PAGE_SIZE, PAGE_NUM,"2");
			} catch (Exception e) {
				msg = e.getMessage();
				failed = true;
				publishProgress(msg);
				return TaskResult.OK;
			}
			return TaskResult.OK;
		}
	}

	private TaskListener souTaskListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {
			loadMore.setText("正在加载...");
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (task != current) {
				return;
			}
			current = null;
			if (((SouTask) task).failed) {
				ToastUtil.showToast(mContext, "加载失败");
				loadMore.setText("点击加载更多");
				loadMore.setEnabled(true);
				return;
			}
			if (result == TaskResult.OK) {
				if (backData == null || backData.size() == 0) {
					loadMore.setText("已无更多营业厅");
					loadMore.setEnabled(false);
				}else{
					int size = backData.size();
					// searchData is emptied for each new keyword, so it holds only that keyword's rows.
					if (searchData == null || searchData.size() == 0) {
						searchData = new ArrayList<UnicomOffice>();
						searchData.addAll(backData);
					}else{
						for (int i = 0; i < backData.size(); i++) {
							boolean flag = false;         
							for (int j = 0; j < searchData.size(); j++) {
								String id_key = searchData.get(j).getId();
								if (backData.get(i).getId().equals(id_key)) {
									flag = true;
									size--;
									break;
								}else {
									flag = false;
								}
							}
							if(!flag){
								searchData.add(backData.get(i));
							}
						}
					}
					//将数据size,进行判断  是否最后一页
					if(size>0&&size<PAGE_SIZE){
						loadMore.setText("已无更多营业厅");
						loadMore.setEnabled(false);
					}else{
						PAGE_NUM++;
						loadMore.setText("点击加载更多");
						loadMore.setEnabled(true);
					}

					ZHSYYTAdapter_2.setData(searchData);
					// Search results take the place of the unfiltered list in
					// SmartComApplication.offices, while mOffices keeps its rows.
					SmartComApplication.offices = searchData;
				}
			}

		}

		@Override
		public String getName() {
			return "load";
		}
	};
	
	/**
	 * Keeps a reference to whichever list setData was last given, mOffices or searchData; a null
	 * list shows no rows.
	 */
	class ZHSYYTAdapter extends BaseAdapter {
		List<UnicomOffice> mData;
		
		public ZHSYYTAdapter(List<UnicomOffice> data){
			mData = data;
		}

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}
		public void setData(List<UnicomOffice> data) {
			this.mData = data;
			notifyDataSetChanged();
		}

		@Override
		public UnicomOffice getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final UnicomOffice office = getItem(position);
			ViewHolder holder;
			// A view and holder are inflated only when the ListView supplies no recycled row, and
			// the click listener is set again every time so a reused row opens the office it now
			// shows.
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.item, null);
				holder.txt = (TextView) view.findViewById(R.id.txt);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.txt.setText(office.getUoName());
			view.setOnClickListener(new View.OnClickListener() {			
						@Override
						public void onClick(View v) {
							String id = office.getSupplierId();
				    		// Offices without a supplier id do nothing when tapped.
				    		if(id!=null&&!"".equals(id)){
				    			LoadUtil loadUtil = new LoadUtil(mContext);
				    			loadUtil.loadSupplier(office.getSupplierId());
				    		}
						}
					});
			return view;
		}
		
		class ViewHolder {
			TextView txt;
		}
	}

}
