/*
 * Shows a paged list of offices fetched through LianTongService, unfiltered at first and filtered
 * by a keyword once one is entered. Each request runs in a LoadTask or SouTask, which stores the
 * raw page in backData. The matching listener then merges the rows by id into mOffices or
 * searchData, advances PAGE_NUM and updates the footer. It then hands the list to the adapter and
 * to SmartComApplication.offices. The field current gates footer taps and decides which task's
 * result is accepted. Tapping a row asks LoadUtil for that office's supplier, and map() passes the
 * list being shown to UnicomMapActivity.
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

/**
 * Lists offices page by page, either all offices or those matching a keyword. Both modes share
 * backData, PAGE_NUM and the footer button; only the latest task's page is shown.
 */
public class WoYYTActivity extends Activity {

	private final static int LOAD = 0x001;
	private final static int SEARCH = 0x002;
	/**
	 * Rows requested per call; a page that comes back shorter than this, with at least one new
	 * row, ends paging in the listeners.
	 */
	private static final int PAGE_SIZE = 20;
	private Context mContext;
	LayoutInflater mInflater;
	private LoadingDialog loadingDialog;
	boolean isSearch = false;
	private GenericTask current;// 结果有效的任务
	/**
	 * One-based index of the next page to request; only a listener raises it after a usable page,
	 * and a new keyword resets it to 1.
	 */
	private int PAGE_NUM = 1;
	private Handler loadingHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
		}
	};
	private int fal = 1;
	private LianTongService service;

	private List<UnicomOffice> mOffices;
	/**
	 * Raw page from the latest call, written by the task's background step and read by its
	 * listener; set to null before each call.
	 */
	private List<UnicomOffice> backData;
	/**
	 * Keyword results built up page by page, kept apart from mOffices so the unfiltered list is
	 * untouched by a search.
	 */
	private List<UnicomOffice> searchData;
	private ListView mListView;
	View footView;
	private WoYYTAdapter WoYYTAdapter_2;
	private TextView loadMore;
	private ImageView searchImg;
	private EditText searchEdt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_unicom_list);
		mContext=this;
		mInflater=getLayoutInflater();
		service=new LianTongService(mContext);
		loadingDialog=new LoadingDialog(mContext);
		init();
		
	}

	private void init() {
		mListView=(ListView)findViewById(R.id.list);
		footView = mInflater.inflate(R.layout.rest_footer_view, null);
		loadMore = (TextView) footView.findViewById(R.id.product_list_footer_loading_text);
		// The footer is added before the adapter is set below, which older ListView versions
		// require.
		mListView.addFooterView(footView);
		searchImg=(ImageView)findViewById(R.id.search_unicom_btn);
		searchEdt=(EditText)findViewById(R.id.unicom_eName);
		searchEdt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View arg0, int arg1, KeyEvent event) {
				// Acting only on key down means one Enter press starts one search; returning false
				// still lets the EditText see the key.
				if ((arg1 == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					String key=searchEdt.getText().toString();
					if(AuthInputUtil.empty(key)){
						ToastUtil.showToast(mContext, "请输入关键字");
					}else{
						if(NetWorkUtil.isNetworkAvailable(mContext)){
							// KEYWORD is kept so that tapping the footer repeats the same keyword
							// search for the next page. A new keyword starts again from its first page.
							KEYWORD=key;
							isSearch=true;
							PAGE_NUM=1;
							// Clearing searchData empties the list at once and makes the listener
							// start a fresh list rather than merge into the previous keyword's
							// rows.
							searchData=null;
							WoYYTAdapter_2.setData(searchData);
							souForKey(key);
						}else{
							ToastUtil.showNetWork(mContext);
						}
					}
				}
				return false;
			}
		});
		// mOffices is still null here, so the list starts with zero rows until the first page
		// arrives.
		WoYYTAdapter_2 = new WoYYTAdapter(mOffices);
		mListView.setAdapter(WoYYTAdapter_2);
		loadData();
		loadMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// While a task is running, taps are ignored, so the same PAGE_NUM cannot be
				// requested twice.
				if (current != null) {
					return;
				}
				// isSearch stays true after the first search, so from then on the footer keeps
				// paging keyword results.
				if(!isSearch){
					loadData();
				}else{
					souForKey(KEYWORD);
				}
			}
		});
	}

	String KEYWORD="";
	private void loadData(){
		TaskParams params=new TaskParams();
		LoadTask loadTask=new LoadTask();
		loadTask.setListener(loadTaskListener);
		// current is set before execute so that onPostExecute recognises this task's result.
		current = loadTask;
		loadTask.execute(params);
	}
	private void souForKey(String key){
		TaskParams params=new TaskParams();
		// The keyword travels under "key", and SouTask copies it into KEYWORD when it runs.
		params.put("key", key);
		SouTask task=new SouTask();
		task.setListener(souTaskListener);
		current = task;
		task.execute(params);
	}
	/*
	 * 分页加载营业厅列表
	 */
	private TaskListener loadTaskListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {
			loadMore.setText("正在加载...");
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			
		}

		@Override
		public String getName() {
			return "load";
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// A result from any task other than the current one is dropped, and clearing current
			// lets the footer start the next request.
			if (task != current) {
				return;
			}
			current = null;
			if (result == TaskResult.OK) {
				// Both tasks report OK even when the call throws. A failure is flagged on the task
				// and keeps the footer enabled so the same page can be requested again.
				if (((LoadTask) task).failed) {
					loadMore.setText("点击加载更多");
					loadMore.setEnabled(true);
					return;
				}
				if (backData != null && backData.size() != 0) {
					// size counts rows that are new; each duplicate id found below lowers it by
					// one. For example, 20 rows with 5 ids already listed leaves size 15, and 15
					// rows are appended.
					int size = backData.size();
					if (mOffices == null || mOffices.size() == 0) {
						mOffices = new ArrayList<UnicomOffice>();
						mOffices.addAll(backData);
					} else {
						// 去掉已存在的营业厅
						for (int i = 0; i < backData.size(); i++) {
							boolean flag = false;
							// Linear scan over everything already shown, so each page costs rows
							// times shown rows comparisons.
							for (int j = 0; j < mOffices.size(); j++) {
								String id_key=mOffices.get(j).getId();
								if(backData.get(i).getId().equals(id_key)){
									size--;
									flag = true;
									break;
								}else{
									flag = false;
								}
							}
							if(flag==false){
								mOffices.add(backData.get(i));
							}
						}
					}
					// 当返回记录数不为0且小于pagesize时，将加载更多更新为已加载所有内容
					if (size <= 0 || backData.size() >= PAGE_SIZE) {
						// Taken when size is 0 or the server returned a full page. With PAGE_SIZE
						// 20, a page of 20 rows advances to the next page even if some were
						// duplicates. A page of 12 rows falls to the else branch and disables the footer.
						PAGE_NUM++;
						loadMore.setText("点击加载更多");
						loadMore.setEnabled(true);
					} else {
						loadMore.setText("已无更多营业厅");
						loadMore.setEnabled(false);
					}
					// setData calls notifyDataSetChanged, and the same list is published to
					// SmartComApplication.offices.
					WoYYTAdapter_2.setData(mOffices);
					SmartComApplication.offices=mOffices;
				} else {
					// A null or empty page ends paging for this mode and disables the footer.
					loadMore.setText("已无更多营业厅");
					loadMore.setEnabled(false);
				}

			}
		}
	};

	/**
	 * 分页加载营业厅
	 * 
	 */
	public class LoadTask extends GenericTask {
		/**
		 * On failure this is replaced by the exception message and published as progress, which
		 * the listener's onProgressUpdate ignores.
		 */
		private String msg = "加载失败";
		boolean failed = false;

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				backData = null;
				// A null keyword asks for the unfiltered list, using the current PAGE_NUM.
				backData = service.loadZSOfficese(null, PAGE_SIZE,PAGE_NUM,"1");
			} catch (Exception e) {
				failed = true;
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.OK;
			}
			return TaskResult.OK;
		}
	}
	/**
	 * 按关键字分页查询营业厅
	 * 
	 */
	public class SouTask extends GenericTask {
		private String msg = "加载失败";
		boolean failed = false;

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// KEYWORD is overwritten from the params so footer taps repeat the keyword this
				// task used.
				KEYWORD=params[0].getString("key");
				backData = null;
				backData = service.loadZSOfficese(KEYWORD, PAGE_SIZE,PAGE_NUM,"1");
			} catch (Exception e) {
				failed = true;
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.OK;
			}
			return TaskResult.OK;
		}
	}
	/*
	 * 按关键字查询 营业厅列表
	 */
	private TaskListener souTaskListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {
			loadMore.setText("正在加载...");
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			
		}

		@Override
		public String getName() {
			return "load";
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
					return;
				}
				if (backData != null && backData.size() != 0) {
					int size = backData.size();
					// In this branch searchData is non-empty, so every inner pass reassigns flag,
					// and after the loop it reflects only the current backData row.
					boolean flag = false;
					if (searchData == null || searchData.size() == 0) {
						searchData = new ArrayList<UnicomOffice>();
						searchData.addAll(backData);
					} else {
						// 去掉已存在的营业厅
						for (int i = 0; i < backData.size(); i++) {
							for (int j = 0; j < searchData.size(); j++) {
								String id_key = searchData.get(j).getId();
								if (backData.get(i).getId().equals(id_key)) {
									size--;
									flag = true;
									break;
								} else {
									flag = false;
								}

							}
							if (!flag) {
								searchData.add(backData.get(i));
							}
						}
					}
					// 当返回记录数不为0且小于pagesize时，将加载更多更新为已加载所有内容
					if (size <= 0 || backData.size() >= PAGE_SIZE) {
						// Same rule as the unfiltered listener: a full page, or a page with no new
						// rows, keeps the footer enabled.
						PAGE_NUM++;
						loadMore.setText("点击加载更多");
						loadMore.setEnabled(true);
					} else {
						loadMore.setText("已无更多营业厅");
						loadMore.setEnabled(false);
					}
					WoYYTAdapter_2.setData(searchData);
					SmartComApplication.offices=searchData;
				} else {
					loadMore.setText("已无更多营业厅");
					loadMore.setEnabled(false);
				}

			}
		}
	};
	/*
	 * 营业厅列表适配器
	 */
	class WoYYTAdapter extends BaseAdapter {
		List<UnicomOffice> mData;

		public WoYYTAdapter(List<UnicomOffice> data) {
			mData = data;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, which covers the time before the first page and the
			// moment a new search clears searchData.
			return mData == null ? 0 : mData.size();
		}

		public void setData(List<UnicomOffice> data) {
			mData = data;
			notifyDataSetChanged();
		}

		@Override
		public UnicomOffice getItem(int position) {
			// Assumes position is below getCount, as ListView guarantees for adapter rows.
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final UnicomOffice office = getItem(position);
			ViewHolder holder = null;
			// A recycled row keeps its ViewHolder in the tag, so findViewById runs only once per
			// inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item, null);
				holder.txt=(TextView)convertView.findViewById(R.id.txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txt.setText(office.getUoName());
			// The listener is replaced on every bind, so a recycled row opens the supplier of the
			// office it now shows.
			convertView
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String id=office.getSupplierId();
							// Rows without a supplier id ignore taps.
							if(id==null||"".equals(id)){
								return;
							}
							// 查询商家信息
							LoadUtil loadUtil=new LoadUtil(mContext);
							loadUtil.loadSupplier(office.getSupplierId());
						}
					});
			return convertView;
		}
		
		class ViewHolder {
			TextView txt;
		}
	}

	

	/**
	 * 返回
	 * @param v
	 */
	public void back(View v) {
		finish();
	}
	/**
	 * 地图
	 * @param v
	 */
	public void map(View v) {
		// Publishes the list of the current mode. In search mode that is searchData, which is null
		// right after a new keyword until its first page arrives.
		if(isSearch){
			SmartComApplication.offices=searchData;
		}else{
			SmartComApplication.offices=mOffices;
		}
		Intent intent=new Intent(mContext,UnicomMapActivity.class);
		intent.putExtra("key", 2);
		startActivity(intent);
	}
}
