/*
 * Shows a paged list of offices from LianTongService, 20 per request, and appends each new page
 * when the footer text is tapped. Pressing Enter with a keyword switches to search mode, restarts
 * at page 1 and pages the results into searchData instead of mOffices. LoadTask and SouTask both
 * write the shared backData and read PAGE_NUM. Their listeners merge new entries by id, advance
 * PAGE_NUM and set the footer text. The field current marks the one task whose result counts, and
 * the map button passes the active list through SmartComApplication.offices to UnicomMapActivity.
 */
package com.jalvilio.mobile.viewtab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.jalvilio.mobile.view.UnicomMapActivity;

import java.util.ArrayList;
import java.util.List;

public class HeYYTActivity extends Activity{
	private Context mContext;
	LayoutInflater mInflater;
	
	private ListView mListView;
	View footView;
	private TextView loadMore;
	private EditText searchEdt;
	private ImageView searchImg;
	
	private WoYYTAdapter adapter;
	private LianTongService service;
	private LoadingDialog loadingDialog;
	
	private List<UnicomOffice> backData; // 后台每次请求回来的数据。
	private List<UnicomOffice> mOffices; // 实际加载出来之后显示的数据。
	private static final int LOAD = 1;
	private static final int SEARCH = 2;
	private static final int PAGE_SIZE = 20;
	/**
	 * Picks which task a footer tap runs and which list the map receives; only the Enter handler
	 * changes it, and it sets it to true.
	 */
	boolean isSearch = false;
	/**
	 * Set just before a task starts and cleared by its listener; while it is non-null a footer tap
	 * does nothing, and a finished task that is no longer current is ignored.
	 */
	private GenericTask current;// 结果有效的任务
	/**
	 * Shared by both modes: it advances unless a page added between 1 and 19 new offices, and a
	 * new search resets it to 1.
	 */
	private int PAGE_NUM = 1; // 表示当前页数。
	/**
	 * Any message dispatched here dismisses loadingDialog if it is showing.
	 */
	private Handler loadingHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
		};
	};
	private int fal = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_unicom_list);
		mContext = this;
		mInflater = this.getLayoutInflater();
		service = new LianTongService(mContext);
		loadingDialog = new LoadingDialog(mContext);
		this.init();
	}

	private void init() {
		mListView = (ListView) this.findViewById(R.id.list);
		
		footView = mInflater.inflate(R.layout.rest_footer_view, null);
		loadMore = (TextView) footView.findViewById(R.id.product_list_footer_loading_text);
		mListView.addFooterView(footView);
		
		searchImg = (ImageView) this.findViewById(R.id.search_unicom_btn);
		searchEdt = (EditText) this.findViewById(R.id.unicom_eName);
		searchEdt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on the key-down half of Enter so one press starts one search;
				// returning false lets the EditText still handle the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					String keyword = searchEdt.getText().toString();
					if (AuthInputUtil.empty(keyword)) {
						ToastUtil.showToast(mContext, "请输入关键字");
					} else {
						if (NetWorkUtil.isNetworkAvailable(mContext)) {
							KEYWORD = keyword;
							isSearch = true;
							// A new keyword starts from page 1 with searchData cleared, so the
							// listener builds a fresh list rather than merging into the previous
							// keyword's results, and the adapter shows nothing until then.
							PAGE_NUM = 1;
							searchData = null;
							adapter.setData(searchData);
							souForKey(keyword);
						} else {
							ToastUtil.showNetWork(mContext);
						}
					}
				}
				return false;
			}
		});
		
		// mOffices is still null here; getCount treats that as an empty list until the first page
		// arrives.
		adapter = new WoYYTAdapter(mOffices);
		mListView.setAdapter(adapter);
		loadData();
		
		loadMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A request is still running and PAGE_NUM has not advanced yet, so a second tap is
				// ignored rather than fetching the same page again.
				if (current != null) {
					return;
				}
				if (!isSearch) {
					loadData();
				} else {
					souForKey(KEYWORD);
				}
			}
		});
	}
	
	/**
	 * 加载营业厅数据（首次进入及加载更多）
	 */
	private void loadData() {
		TaskParams params = new TaskParams();
		LoadTask loadTask = new LoadTask();
		loadTask.setListener(loadTaskListener);
		current = loadTask;
		loadTask.execute(params);
	}
	
	/**
	 * 搜索
	 * @param key
	 */
	private void souForKey(String key) {
		TaskParams params = new TaskParams();
		// SouTask reads the keyword back from this "key" entry and copies it into KEYWORD.
		params.put("key", key);
		SouTask task = new SouTask();
		task.setListener(souTaskListener);
		current = task;
		task.execute(params);
	}

	public void back(View v) {
		this.finish();
	}
	
	public void map(View v) {
		// The map receives whichever list the screen is showing, so during a search it gets only
		// the matching offices.
		if(isSearch) {
			SmartComApplication.offices = searchData;
		} else {
			SmartComApplication.offices = mOffices;
		}
		Intent intent = new Intent(mContext, UnicomMapActivity.class);
		intent.putExtra("key", 3);
		startActivity(intent);
	}

	class WoYYTAdapter extends BaseAdapter {
		List<UnicomOffice> mData;
		public WoYYTAdapter(List<UnicomOffice> data) {
			this.mData = data;
		}
		@Override
		public int getCount() {
			int i = mData == null ? 0 : mData.size();
			return i;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			final UnicomOffice office = getItem(position);
			ViewHolder holder;
			// Rows are reused: a new view gets a ViewHolder stored as its tag, and a recycled view
			// takes it back to skip findViewById.
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item, null);
				holder.txt = (TextView) convertView.findViewById(R.id.txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txt.setText(office.getUoName());
			// The listener is attached on every bind so a recycled row opens the office now at its
			// position; an empty or null supplier id does nothing.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String id = office.getSupplierId();
					if(id == null || "".equals(id)) {
					} else {
					LoadUtil loadUtil = new LoadUtil(mContext);
					loadUtil.loadSupplier(office.getSupplierId());
					}
				}
			});
			return convertView;
		}
		
		class ViewHolder {
			TextView txt;
		}
		
	}
	
	/**
	 * ====================================================================================
	 *            获取全部营业厅用的后台线程
	 * ====================================================================================
	 */
	public class LoadTask extends GenericTask {
		private String msg = "加载失败";
		public String getMsg() {
			return msg;
		}
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// backData is cleared first so a failed request leaves it null, and onPostExecute
				// then keeps the footer available to try again.
				backData = null;
				backData = service.loadZSOfficese(null, PAGE_SIZE, PAGE_NUM, "4"); // 第一次在onCreate里执行
			} catch (Exception e) {
				// On failure the exception message is toasted through publishProgress and failed
				// is set; the task still returns OK, so the listener tells failure apart by the
				// flag and re-enables the footer for a retry.
				this.msg = e.getMessage();
				failed = true;
				publishProgress(this.msg);
				return TaskResult.OK;
			}
			return TaskResult.OK;
		}
		boolean failed = false;
	};
	/**
	 * 获取全部营业厅 用到的接口
	 */
	private TaskListener loadTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			loadMore.setText("正在加载...");
		}
		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			ToastUtil.showToast(mContext, param == null ? "加载失败" : String.valueOf(param));
		}
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// Only the task stored in current may update the list; clearing it afterwards lets the
			// footer start the next request.
			if (task != current) {
				return;
			}
			current = null;
			if (result == TaskResult.OK) {
				if (((LoadTask) task).failed) {
					loadMore.setText("点击加载更多");
					loadMore.setEnabled(true);
				} else if(backData == null || backData.size() == 0) {
					loadMore.setText("已无更多营业厅");
					loadMore.setEnabled(false);
				} else {
					// size counts only the offices new to the list: each id already present
					// subtracts one.
					int size = backData.size();
					if(mOffices == null || mOffices.size() == 0) {
						mOffices = new ArrayList<UnicomOffice>();
						mOffices.addAll(backData);
					} else{
						// Each returned office is appended only if no entry already in mOffices
						// has the same id; fal ends true when a match was found.
						for(int i=0; i<backData.size(); i++) {
							boolean fal = false;
							for(int j=0; j<mOffices.size(); j++) {
								String id_key = mOffices.get(j).getId();
								if(backData.get(i).getId().equals(id_key)){
									size--;
									fal = true;
									break;
								} else {
									fal = false;
								}
							}
							if(!fal) {
								mOffices.add(backData.get(i));
							}
						}
					}
					// Example: 20 returned with 5 already known gives size 15, so the footer says
					// no more; 20 all new gives 20 and the next page is requested; 20 all known
					// gives 0 and PAGE_NUM still advances.
					if(size > 0 && size < 20) {
						loadMore.setText("已无更多营业厅");
						loadMore.setEnabled(false);
					} else {
						PAGE_NUM = PAGE_NUM+1;
						loadMore.setText("点击加载更多");
						loadMore.setEnabled(true);
					}
					adapter.setData(mOffices);
					// Also publishes the merged list for the map without waiting for map() to be
					// called.
					SmartComApplication.offices = mOffices;
				}
			}
		}
		@Override
		public String getName() {
			return "load"; 
		}
	};
	/**
	 * 搜索接口 线程
	 */
	public class SouTask extends GenericTask {
		private String msg = "加载失败";
		public String getMsg() {
			return msg;
		}
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// Re-reads the keyword from the task parameters, so KEYWORD matches the keyword
				// this request sends.
				KEYWORD = params[0].getString("key");
				backData = null;
				backData = service.loadZSOfficese(KEYWORD, PAGE_SIZE, PAGE_NUM, "4");
			} catch (Exception e) {
				this.msg = e.getMessage();
				failed = true;
				publishProgress(this.msg);
				return TaskResult.OK;
			}
			return TaskResult.OK;
		}
		boolean failed = false;
	};
	// 用来存储searchTask后返回的结果。
	private List<UnicomOffice> searchData;
	String KEYWORD = "";
	private TaskListener souTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			loadMore.setText("正在加载...");
		}
		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			ToastUtil.showToast(mContext, param == null ? "加载失败" : String.valueOf(param));
		}
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (task != current) {
				return;
			}
			current = null;
			if (result == TaskResult.OK) {
				if (((SouTask) task).failed) {
					loadMore.setText("点击加载更多");
					loadMore.setEnabled(true);
				} else if(backData == null || backData.size() == 0) {
					loadMore.setText("已无更多营业厅");
					loadMore.setEnabled(false);
				} else {
					int size = backData.size();
					// searchData is null right after a new search, so the first page starts a
					// fresh list and later pages are merged by id as in the load listener.
					if(searchData == null || searchData.size() == 0) {
						searchData = new ArrayList<UnicomOffice>();
						searchData.addAll(backData);
					} else{
						for(int i=0; i<backData.size(); i++) {
							boolean fal = false;
							for(int j=0; j<searchData.size(); j++) {
								String id_key = searchData.get(j).getId();
								if(backData.get(i).getId().equals(id_key)){
									size -= 1;
									fal = true;
									break;
								} else {
									fal = false;
								}
							}
							if(!fal) {
								searchData.add(backData.get(i));
							}
						}
					}
					// Same rule as the load listener: a page adding between 1 and 19 new results
					// ends paging, otherwise PAGE_NUM advances.
					if(size > 0 && size < 20) {
						loadMore.setText("已无更多营业厅");
						loadMore.setEnabled(false);
					} else {
						PAGE_NUM = PAGE_NUM+1;
						loadMore.setText("点击加载更多");
						loadMore.setEnabled(true);
					}
					adapter.setData(searchData);
					// 显示到地图上。
					SmartComApplication.offices = searchData;
				}
			}
		}
		@Override
		public String getName() {
			return "load"; 
		}
	};
}
