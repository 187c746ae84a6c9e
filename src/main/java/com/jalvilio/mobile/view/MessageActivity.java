/*
 * Shows a paged list of nearby news items in one of three modes: by the current hot area, by a
 * second-level merchant category picked from a two-column popup, or by keyword search. Each mode
 * keeps its own result list and page counter. initListView points the single MessageAdapter at the
 * list for the mode named by msg_falg and starts a background task. That task's listener merges
 * the returned page into the list, advances the page counter after a full page of 20, and updates
 * the footer label. Categories come from the application-wide cache or are fetched in onResume,
 * and the popup stages a first-level choice in pos_one_temp, committing it to pos_one and pos_two
 * only when a second-level row is tapped.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvilio.mobile.adapter.ClasPopLeftAdapter;
import com.jalvilio.mobile.adapter.ClasPopRightAdapter;
import com.jalvilio.mobile.adapter.MessageAdapter;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.ProNews;
import com.jalvilio.mobile.service.MessageService;
import com.jalvilio.mobile.service.SupplierService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.AuthInputUtil;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.NetWorkUtil;
import com.jalvilio.mobile.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * 周边消息
 */
public class MessageActivity extends Activity {

	private EditText supplierEdt_sj;
	private ImageView search;
	private ListView msgLv;
	private MessageAdapter messageAdapter;
	private TextView loadMore;
	private final String noMoreProducts = "加载更多";

	private MessageService messageService;
	private String hotAreaId;
	/**
	 * LOAD_ONE is only used as the message code sent to loadingHandler, which ignores the code;
	 * LOAD_ZERO is the value pos_one_temp falls back to when the popup closes without a
	 * second-level pick.
	 */
	private final static int LOAD_ZERO = 0;
	private final static int LOAD_ONE = 1;
	private final static int LOAD_TWO = 2;

	/**
	 * One page counter per mode. Each is advanced by its listener only after a full page and reset
	 * to 1 by the callers that switch mode, so "load more" asks for the next page of whichever
	 * mode is current.
	 */
	private int areaPageNum = 1;
	private int keyPageNum = 1;
	private int scatePageNum = 1;
	private final int pageSize = 20;
	/**
	 * Current list mode: 1 area, 2 category, 3 keyword; the footer click reloads with this value.
	 */
	private int msg_falg = 1;
	private Context mContext;
	private String key;
	private boolean isShequ = true;
	/**
	 * Set true by each keyword search, so re-picking the same category afterwards reloads it
	 * instead of being skipped.
	 */
	boolean isloadSupplier = true;// 判断是否重新加载该分类下的商家信息
	boolean isRightAdapterChose = false;// 判断第二级列表是否被点击
	private FinalBitmap fb;
	private TextView scTypeName;
	// 第一级、第二级分类列表
	private ListView lv_cla_area, lv_cla_area_next;
	// popupwidnow按钮
	private LinearLayout allType;
	// 第一级分类适配器
	private ClasPopLeftAdapter iclasPopLeftAdapter;
	// 第二级分类适配器
	private ClasPopRightAdapter iclasPopRightAdapter;
	// PopupWindow
	private PopupWindow ipopupwindow;
	// 分类信息
	private List<HashMap<String, Object>> sCategoryList = null;
	/**
	 * The three result lists behind the one adapter, for area, category and keyword mode;
	 * initListView clears one only when its page counter is 1.
	 */
	private List<ProNews> proNews = new ArrayList<ProNews>();
	private List<ProNews> scProNews = new ArrayList<ProNews>();
	private List<ProNews> keyProNews = new ArrayList<ProNews>();
	/**
	 * Shared by the area, category and keyword listeners, which append a footer label after each
	 * non-empty page; the search listener displays its last entry. Nothing shown removes entries.
	 */
	private List<String> isLoadMoreList = new ArrayList<String>();
	/**
	 * Each listener copies its own task's result here on the UI thread before reading it.
	 * Only the most recently stored page is seen.
	 */
	private List<ProNews> loadList;
	private GenericTask loadTask;
	private LoadingDialog loadingDialog;// 加载进度条
	private String scateId;// 当前选择的分类
	// 遮罩层
	private LinearLayout frame_linear;
	/**
	 * Static, so the committed first-level group (pos_one), the staged group (pos_one_temp) and
	 * the selected second-level row (pos_two, -1 for none) outlive this activity instance and are
	 * restored the next time the popup opens.
	 */
	private static int pos_one = 0;
	private static int pos_one_temp = 0;// 临时保存一级分类列表
	private static int pos_two = -1;
	/**
	 * Set after an Enter-key search, so the next click on the search field only clears it instead
	 * of showing the overlay.
	 */
	private boolean isKeycodeSearch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_message);

		mContext = this;
		loadingDialog = new LoadingDialog(MessageActivity.this);
		// Read once here; area loads use this id, while category and keyword loads read
		// SmartComApplication.hotAreaId when they run.
		hotAreaId = SmartComApplication.currentHotArea.getId();
		messageService = new MessageService(MessageActivity.this);
		fb = FinalBitmap.create(mContext);
		fb.configLoadfailImage(R.drawable.main_menu_photo);

		// initView also starts the first area load, so the list fetch begins before onResume runs.
		initView(); // 初始化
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
		// Categories are fetched only when online and the application-wide cache is empty;
		// otherwise the cached list object itself becomes sCategoryList.
		if (NetWorkUtil.isNetworkAvailable(MessageActivity.this)) {

			if (SmartComApplication.SCategory != null
					&& SmartComApplication.SCategory.size() != 0) {
				sCategoryList = SmartComApplication.SCategory;
			} else {
				TaskParams params = new TaskParams();
				SCategoryTask categoryTask = new SCategoryTask();
				categoryTask.setListener(sCategoryTaskListener);
				categoryTask.execute(params);
			}
		}

		else {
			ToastUtil.showNetWork(MessageActivity.this);
		}
	}

	/**
	 * Rebuilds the popup views on every call. The right list starts on group 0 with rows one
	 * twelfth of the display height, and v is the category button handed to the second-level click
	 * listener.
	 */
	@SuppressWarnings("deprecation")
	public void initpopupwindow(final View v) {
		View appDetailsView = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_for_clas, null);
		View popu_pb = appDetailsView.findViewById(R.id.popu_pb);
		popu_pb.setVisibility(View.GONE);
		lv_cla_area = (ListView) appDetailsView.findViewById(R.id.lv_cla_area);
		lv_cla_area_next = (ListView) appDetailsView
				.findViewById(R.id.lv_cla_area_next);
		lv_cla_area.setCacheColorHint(0);
		lv_cla_area_next.setCacheColorHint(0);

		// 第二级分类适配器
		iclasPopRightAdapter = new ClasPopRightAdapter(sCategoryList,
				MessageActivity.this, 0, this.getWindowManager()
						.getDefaultDisplay().getHeight() / 12, false);
		iclasPopRightAdapter.setDisNum(false); // 不显示供应商数量
		lv_cla_area_next.setAdapter(iclasPopRightAdapter);

		// 分类
		ipopupwindow = new PopupWindow(appDetailsView, this.getWindowManager()
				.getDefaultDisplay().getWidth(), this.getWindowManager()
				.getDefaultDisplay().getHeight() / 2);

		// The background drawable together with outside-touch and focusable lets a tap outside the
		// popup or the back key dismiss it, which then runs MyOnDismissListener.
		ipopupwindow.setBackgroundDrawable(new BitmapDrawable());
		ipopupwindow.setOutsideTouchable(true);
		ipopupwindow.setFocusable(true);
		ipopupwindow.setOnDismissListener(new MyOnDismissListener());

		lv_cla_area.setOnItemClickListener(new MyItemClickListener());

		lv_cla_area_next.setOnItemClickListener(new MySubItemClickListener(v,
				ipopupwindow));

	}

	/**
	 * 显示分类对话框
	 * 
	 * @param v
	 */
	@SuppressWarnings("deprecation")
	public void showPop(View v) {
		// Must come first, since it creates ipopupwindow and iclasPopRightAdapter, both used
		// below. Resetting pos_one_temp discards any group staged in an earlier popup that closed
		// without a pick.
		initpopupwindow(v);
		pos_one_temp = pos_one;
		ipopupwindow.showAsDropDown(v);
		frame_linear.setVisibility(View.VISIBLE);

		// 第一级分类适配器
		iclasPopLeftAdapter = new ClasPopLeftAdapter(sCategoryList,
				MessageActivity.this, getWindowManager().getDefaultDisplay()
						.getHeight() / 12, false);
		iclasPopLeftAdapter.setDisNum(true);
		lv_cla_area.setAdapter(iclasPopLeftAdapter);
		lv_cla_area.setCacheColorHint(0);
		iclasPopLeftAdapter.setSelectedPosition(pos_one);
		iclasPopLeftAdapter.notifyDataSetChanged();

		// Highlights the committed sub-row within the committed group. For example, pos_one 2 and
		// pos_two 3 reopen the popup on group 2 with row 3 selected, while pos_two -1 selects
		// nothing.
		iclasPopRightAdapter.setSelectedPosition(pos_two);
		iclasPopRightAdapter.setGroupposition(pos_one);
		iclasPopRightAdapter.notifyDataSetChanged();
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		allType = (LinearLayout) findViewById(R.id.main_supplier_all_type);
		search = (ImageView) findViewById(R.id.main_search_hotArea);
		supplierEdt_sj = (EditText) findViewById(R.id.search_supplier_edt);
		scTypeName = (TextView) findViewById(R.id.sctype_name);
		frame_linear = (LinearLayout) findViewById(R.id.frame_linear);
		// Alpha 100 of 255 makes the overlay translucent; it starts hidden and is shown while the
		// search field is being used.
		frame_linear.getBackground().setAlpha(100);
		frame_linear.setVisibility(View.GONE);
		

		// 点击搜索
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String keyword = supplierEdt_sj.getText().toString();
				if (AuthInputUtil.empty(keyword)) {
					ToastUtil.showToast(MessageActivity.this, "请输入关键字");
				} else {

					// Keyword search always restarts at page 1 and marks isloadSupplier, so
					// re-picking the current category afterwards reloads it.
					msg_falg = 3;
					key = keyword;
					keyPageNum = 1;
					isloadSupplier = true;
					initListView(msg_falg);

					frame_linear.setVisibility(View.GONE);
					allType.setVisibility(View.VISIBLE);

					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
			}
		});
		// 点击分类
		allType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPop(v);

			}
		});
		// 按下键盘搜索
		supplierEdt_sj.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter triggers a search, so one press does not search
				// twice.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					String keyword = supplierEdt_sj.getText().toString();
					if (AuthInputUtil.empty(keyword)) {
						ToastUtil.showToast(MessageActivity.this, "请输入关键字");
					} else {

						msg_falg = 3;
						key = keyword;
						keyPageNum = 1;
						isloadSupplier = true;
						initListView(msg_falg);

						frame_linear.setVisibility(View.GONE);
						allType.setVisibility(View.VISIBLE);
						// 隐藏软键盘
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
						isKeycodeSearch = true;
					}

				}

				// Returning false lets the edit text still handle every key, including Enter.
				return false;
			}

		});
		// 关键字点上去
		supplierEdt_sj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isKeycodeSearch) {
					// First tap on the field hides the category button and shows the overlay;
					// tapping the overlay reverses this.
					allType.setVisibility(View.GONE);
					frame_linear.setVisibility(View.VISIBLE);
				} else {
					isKeycodeSearch = false;
				}

			}
		});
		// 分类框外点击 隐藏
		frame_linear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				frame_linear.setVisibility(View.GONE);
				allType.setVisibility(View.VISIBLE);
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});

		// 焦点改变
		frame_linear.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs on both gaining and losing focus, since hasFocus is not checked.
				frame_linear.setVisibility(View.GONE);
				allType.setVisibility(View.VISIBLE);
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		msgLv = (ListView) findViewById(R.id.message_list);
		View footView = getLayoutInflater().inflate(
				R.layout.rest_footer_view, null);
		loadMore = (TextView) footView
				.findViewById(R.id.product_list_footer_loading_text);
		msgLv.addFooterView(footView);
		messageAdapter = new MessageAdapter(proNews, MessageActivity.this);
		msgLv.setAdapter(messageAdapter);

		// 初始化列表
		initListView(1);

		// 为加载更多增加点击监听
		loadMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Repeats the current mode with its stored page counter, which the listener
				// advanced after the last full page.
				initListView(msg_falg);
			}
		});
	}

	/**
	 * 初始化列表
	 * 
	 * @param falg 1 按地区加载，2 按分类加载，3 按关键字搜索
	 */
	private void initListView(int falg) {
		// Each mode clears its own list when starting from page 1 and points the adapter at it. The
		// previous mode's results disappear before the new page arrives. Page numbers are not reset
		// here; callers reset them before switching mode.
		if (falg == 1) {
			if (areaPageNum == 1) {
				proNews.clear();
			}
			messageAdapter.setProNews(proNews);
			// 加载当前地区的消息
			TaskParams params = new TaskParams();
			loadTask = new LoadTask();
			loadTask.setListener(loadListener);
			params.put("pageNum", areaPageNum);
			params.put("hotAreaId", hotAreaId);
			loadTask.execute(params);
		} else if (falg == 2) {
			if (scatePageNum == 1) {
				scProNews.clear();
			}
			messageAdapter.setProNews(scProNews);

			TaskParams params = new TaskParams();
			ScateLoadTask scloadTask = new ScateLoadTask();
			scloadTask.setListener(scateLoadListener);
			params.put("pageNum", scatePageNum);
			params.put("scateId", scateId);
			scloadTask.execute(params);

		} else if (falg == 3) {
			if (keyPageNum == 1) {
				keyProNews.clear();
			}
			messageAdapter.setProNews(keyProNews);

			TaskParams params = new TaskParams();
			// No page number is passed here; SearchTask reads keyPageNum from the activity when it
			// runs.
			SearchTask searchTask = new SearchTask();
			searchTask.setListener(searchListener);
			params.put("keyword", key);
			searchTask.execute(params);

		}
	}

	/**
	 * 按地区加载消息列表task
	 */
	public class LoadTask extends GenericTask {
		/**
		 * msg holds the exception text on failure; loadList is read by loadListener after the task
		 * finishes.
		 */
		private String msg = "加载失败";
		private List<ProNews> loadList;

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				int pageNum = param.getInt("pageNum");
				String hotAreaId = param.getString("hotAreaId");
				loadList = messageService.loadProNewsByhotAreaId(hotAreaId,
						pageSize, pageNum);

			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
			return loadList == null ? TaskResult.FAILED : TaskResult.OK;
		}
	}

	/**
	 * 隐藏加载进度条
	 */
	private Handler loadingHandler = new Handler() {
		// Overrides dispatchMessage, so every message, whatever its code, just dismisses the
		// loading dialog if it is showing.
		@Override
		public void dispatchMessage(Message paramMessage) {

			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	};

	/**
	 * 初始化列表时加载task监听
	 */
	private TaskListener loadListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {
			loadMore.setText("正在加载");
			loadingDialog.show();
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {

		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {

			// Copied before the result check, so on FAILED the field holds whatever the task got,
			// possibly null.
			loadList = ((LoadTask) task).loadList;
			if (result == TaskResult.OK) {
				loadingHandler.sendEmptyMessage(LOAD_ONE);

				if (loadList != null && loadList.size() != 0) {
					// A full page means there may be more. For example, 20 rows move areaPageNum
					// from 1 to 2 and enable the footer, while 7 rows leave the counter at 1 and
					// disable it.
					if (loadList.size() < pageSize) {
						loadMore.setText("已无更多");
						loadMore.setEnabled(false);
					} else {
						areaPageNum++;
						loadMore.setText("加载更多");
						loadMore.setEnabled(true);
					}

					// Each new row is checked first against the adapter's items and then against
					// proNews; whenever the first check adds it, the second scan finds that copy
					// and skips it.
					for (int i = 0; i < loadList.size(); i++) {
						boolean test = true;

						for (int j = 0; j < messageAdapter.getCount(); j++) {

							if (loadList.get(i).getId() == messageAdapter
									.getItem(j).getId()) {
								test = false;
								break;
							}
						}
						if (test) {
							proNews.add(loadList.get(i));
						}
                        test = true;
						if (proNews != null) {
							for (int j = 0; j < proNews.size(); j++) {
								if (loadList.get(i).getId() == proNews.get(j)
										.getId()) {
									test = false;
									break;
								}
							}
							if (test) {
								proNews.add(loadList.get(i));
							}
						} else {
							proNews = new ArrayList<ProNews>();

							proNews.add(loadList.get(i));
						}
					}
					if (proNews.size() < pageSize) {
						isLoadMoreList.add("已无更多");
						loadMore.setEnabled(false);
					} else {
						isLoadMoreList.add("加载更多");
					}
					// The final enabled state depends only on this page's size, replacing the
					// setting made just above.
					loadMore.setEnabled(loadList.size() >= pageSize);
				} else {
					// Empty page: nothing to merge, and the footer is disabled.
					loadMore.setText("已无更多");
					loadMore.setEnabled(false);
				}

				messageAdapter.setProNews(proNews);
			} else {
				// On failure the page counter is unchanged and the footer is re-enabled, so
				// tapping it retries the same page.
				loadingHandler.sendEmptyMessage(LOAD_ONE);
				loadMore.setText("加载更多");
				loadMore.setEnabled(true);
			}

		}

		@Override
		public String getName() {
			return "load";
		}
	};

	/**
	 * 加载某分类下的所有消息
	 */
	public class ScateLoadTask extends GenericTask {
		private String msg = "加载失败";
		private List<ProNews> loadList;

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			publishProgress("正在加载中...");
			TaskParams param = params[0];
			try {
				int pageNum = param.getInt("pageNum");
				String scateId = param.getString("scateId");
				// Category loads use the application's hot area id as read at run time.
				loadList = messageService.loadProNewsByscategoryId(scateId,
						pageSize, pageNum, SmartComApplication.hotAreaId);

			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
			return loadList == null ? TaskResult.FAILED : TaskResult.OK;
		}
	}

	/**
	 * 加载商家分类列表，首项为“全部商家”
	 */
	private class SCategoryTask extends GenericTask {
		private String msg = "获取失败";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskResult result;
			try {
				// A list with one or no entries is rebuilt. The synthetic "全部商家" group comes first
				// with a single sub-entry, followed by the server's categories, so a list built
				// here has the all-merchants group at index 0.
				if (sCategoryList == null || sCategoryList.size() <= 1) {
					sCategoryList = new ArrayList<HashMap<String, Object>>();
					// 全部商家
					HashMap<String, Object> allTypes = new HashMap<String, Object>();
					allTypes.put("cnameCn", "全部商家");
					HashMap<String, Object> area;
					List<Map<String, Object>> allArea = new ArrayList<Map<String, Object>>();
					area = new HashMap<String, Object>();
					area.put("cnameCn", "全部商家");
					allArea.add(area);
					allTypes.put("ssecondcategories", allArea);
					sCategoryList.add(allTypes);

					SupplierService supplierService = new SupplierService(MessageActivity.this);
					sCategoryList.addAll(supplierService
							.getSCategoryByHotArea(0,
									SmartComApplication.currentHotArea.getId()));
				}

				if (sCategoryList == null) {
					msg = "获取失败";
					publishProgress(msg);
					result = TaskResult.FAILED;
				} else {
					result = TaskResult.OK;
				}

			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				result = TaskResult.FAILED;
			}
			return result;
		}

	}

	private TaskListener sCategoryTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "sCategoryTaskListener";
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				// 加载进度，数据加完隐藏progressDialog
				loadingHandler.sendEmptyMessage(LOAD_ONE);
				// On success the built list is stored in SmartComApplication.SCategory, so later
				// onResume calls reuse it without fetching.
				SmartComApplication.SCategory = sCategoryList;

			} else {
				// 加载进度，数据加完隐藏progressDialog
				loadingHandler.sendEmptyMessage(LOAD_ONE);
				TaskFeedback.getInstance(1, MessageActivity.this)
						.failed(((SCategoryTask) task).getMsg());

			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
			loadingDialog.show();
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {

		}
	};

	/**
	 * 关键字搜索消息
	 */
	private class SearchTask extends GenericTask {
		private String msg = "搜索失败";
		private List<ProNews> loadList;

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskResult result;
			publishProgress("搜索中...");

			TaskParams params1 = params[0];
			try {
				String keyword = params1.getString("keyword");

				// Uses the keyPageNum field, which search callers reset to 1 and the listener
				// advances after a full page.
				loadList = messageService.searchProNewsBykeyword(keyword,
						pageSize, keyPageNum, SmartComApplication.hotAreaId);

				if (loadList == null) {
					result = TaskResult.FAILED;
				} else {
					result = TaskResult.OK;
				}
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				result = TaskResult.FAILED;
			}
			return result;
		}

	}

	/**
	 * 搜索时加载task监听
	 */
	private TaskListener searchListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {
			loadMore.setText("正在搜索");
			loadingDialog.show();
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {

			loadList = ((SearchTask) task).loadList;
			if (result == TaskResult.OK) {
				loadingHandler.sendEmptyMessage(LOAD_ONE);
				if (loadList != null && loadList.size() != 0) {
					// Only a full page advances keyPageNum; a shorter page leaves it unchanged and
					// the footer is disabled below.
					if (loadList.size() < pageSize) {
					} else {
						keyPageNum++;
					}
					for (int i = 0; i < loadList.size(); i++) {
						boolean test = true;

						for (int j = 0; j < messageAdapter.getCount(); j++) {

							if (loadList.get(i).getId() == messageAdapter
									.getItem(j).getId()) {
								test = false;
								break;
							}
						}
						if (test) {
							keyProNews.add(loadList.get(i));
						}
						test = true;
						if (keyProNews != null) {
							for (int j = 0; j < keyProNews.size(); j++) {
								if (loadList.get(i).getId() == keyProNews
										.get(j).getId()) {
									test = false;
									break;
								}
							}
							if (test) {
								keyProNews.add(loadList.get(i));
							}
						} else {
							keyProNews = new ArrayList<ProNews>();

							keyProNews.add(loadList.get(i));
						}
					}
					if (loadList.size() < pageSize) {
						isLoadMoreList.add("已无更多");
						loadMore.setEnabled(false);
					} else {
						isLoadMoreList.add("加载更多");
						loadMore.setEnabled(true);
					}
					// Clears the list object after merging; the activity field and the task's
					// field refer to the same list.
					loadList.clear();

				} else {
				}
				messageAdapter.setProNews(keyProNews);

			} else {
				loadingHandler.sendEmptyMessage(LOAD_ONE);
				isLoadMoreList.add("加载更多");
				loadMore.setEnabled(true);
			}
			// The footer text is the last label recorded across all modes. An empty successful
			// search adds no entry, so it shows whatever the previous page recorded, or "已无更多" if
			// nothing was ever recorded.
			if (isLoadMoreList.size() == 0 || isLoadMoreList == null) {
				loadingHandler.sendEmptyMessage(LOAD_ONE);
				loadMore.setText("已无更多");
			} else {
				loadingHandler.sendEmptyMessage(LOAD_ONE);
				loadMore.setText(isLoadMoreList.get(isLoadMoreList.size() - 1));
			}

		}

		@Override
		public String getName() {
			return "load";
		}
	};

	/**
	 * 按分类加载时的task监听
	 */
	private TaskListener scateLoadListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			loadMore.setText("正在加载分类下信息");
			loadingDialog.show();
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {

		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {

			loadList = ((ScateLoadTask) task).loadList;
			if (result == TaskResult.OK) {
				loadingHandler.sendEmptyMessage(LOAD_ONE);
				if (loadList != null && loadList.size() != 0) {

					// Same paging rule as the area listener: 20 rows advance scatePageNum, while
					// fewer leave it unchanged and disable the footer.
					if (loadList.size() < pageSize) {
					} else {
						scatePageNum++;
					}
					for (int i = 0; i < loadList.size(); i++) {
						boolean test = true;

						for (int j = 0; j < messageAdapter.getCount(); j++) {

							if (loadList.get(i).getId() == messageAdapter
									.getItem(j).getId()) {
								test = false;
								break;
							}
						}
						if (test) {
							scProNews.add(loadList.get(i));
						}
						test = true;
						if (scProNews != null) {
							for (int j = 0; j < scProNews.size(); j++) {
								if (loadList.get(i).getId() == scProNews.get(j)
										.getId()) {
									test = false;
									break;
								}
							}
							if (test) {
								scProNews.add(loadList.get(i));
							}
						} else {
							scProNews = new ArrayList<ProNews>();

							scProNews.add(loadList.get(i));
						}
					}
					if (loadList.size() < pageSize) {
						isLoadMoreList.add("已无更多");
						loadMore.setEnabled(false);
					} else {
						isLoadMoreList.add("加载更多");
						loadMore.setEnabled(true);
					}
					// The label just appended is the one shown.
					loadMore.setText(isLoadMoreList.get(isLoadMoreList.size() - 1));

				} else {
					loadMore.setText("已无更多");
					loadMore.setEnabled(false);
				}
				messageAdapter.setProNews(scProNews);

			} else {
				loadingHandler.sendEmptyMessage(LOAD_ONE);
				loadMore.setText("加载更多");
				loadMore.setEnabled(true);
			}

		}

		@Override
		public String getName() {
			return "load";
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Finishes on Back and returns false for every key, Back included.
			this.finish();
		}
		return false;
	}

	public void back(View v) {
		this.finish();
	}

	/**
	 * PopupWindow消失监听
	 */
	class MyOnDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			// If the popup closes without a second-level pick, the staged group falls back to 0. A
			// pick sets isRightAdapterChose before calling dismiss(), so the staged group survives
			// for MySubItemClickListener.
			if (!isRightAdapterChose) {
				pos_one_temp = LOAD_ZERO;
			}
			frame_linear.setVisibility(View.GONE);
		}
	}

	/**
	 * 给左侧一级列表的Item点击后的添加监听器
	 */
	class MyItemClickListener implements AdapterView.OnItemClickListener {

		public MyItemClickListener() {

		}

		@SuppressWarnings("deprecation")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 一级列表点击后变换背景色
			iclasPopLeftAdapter.setSelectedPosition(position);
			iclasPopLeftAdapter.notifyDataSetInvalidated();

			// Stages the tapped group without committing it; pos_one changes only when a
			// second-level row is picked.
			pos_one_temp = position;
			iclasPopRightAdapter = new ClasPopRightAdapter(sCategoryList,
					MessageActivity.this, position, MessageActivity.this
							.getWindowManager().getDefaultDisplay()
							.getHeight() / 12, false);
			// The committed sub-row is re-highlighted only when the staged group is the committed
			// one; other groups get no setSelectedPosition call.
			if (pos_one_temp == pos_one) {
				iclasPopRightAdapter.setSelectedPosition(pos_two);
			}
			iclasPopRightAdapter.notifyDataSetChanged();
			lv_cla_area_next.setAdapter(iclasPopRightAdapter);

			// A newly tapped group has no second-level pick yet, so closing now resets the staged
			// group.
			isRightAdapterChose = false;
		}
	}

	/**
	 * 给右侧二级列表的添加监听器
	 */
	class MySubItemClickListener implements AdapterView.OnItemClickListener {
		PopupWindow pop;
		LinearLayout btn;

		public MySubItemClickListener(View v, PopupWindow pop) {
			btn = (LinearLayout) v;
			this.pop = pop;
		}

		@SuppressWarnings("rawtypes")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Must precede dismiss(), whose listener resets pos_one_temp when this flag is false.
			isRightAdapterChose = true;
			pop.dismiss();

			// For example, with pos_one 0, tapping group 2 and then row 1 commits group 2 and row
			// 1 and loads. Tapping row 1 of group 2 again, with isloadSupplier false, returns
			// without reloading.
			if (pos_one != pos_one_temp) {
				pos_one = pos_one_temp;
				pos_two = position;
			} else {
				// isloadSupplier starts true, so the first pick always loads. After that, tapping
				// the already-loaded item in the same group returns without reloading, unless a
				// keyword search has run since.
				if (pos_two == position && !isloadSupplier) {// 同一分类已加载，不重复加载
					return;
				} else {
					pos_two = position;
				}
			}
			// This and the stored positions are updated before the network check, so an offline
			// tap still marks the row as chosen and loaded.
			isloadSupplier = false;// 加载该分类下的商家信息
			SmartComApplication.isMenu = false;// 隐藏菜单栏
			Intent intent2 = new Intent();
			intent2.setAction("action.is_menu");
			sendBroadcast(intent2);

			// The mode is chosen by the committed group's name, not its index: the "全部商家" group
			// loads by area, and any other group loads the tapped sub-category's id.
			String name = sCategoryList.get(pos_one).get("cnameCn").toString();

			scTypeName.setText(name);// 设置分类名称

			supplierEdt_sj.setText("");
			// 设置显示分类的listView
			if (NetWorkUtil.isNetworkAvailable(MessageActivity.this)) {
				if (name.equals("全部商家")) {
					msg_falg = 1;
					// Resetting to page 1 makes initListView clear proNews before the first area
					// page arrives.
					areaPageNum = 1;
					initListView(msg_falg);
				} else {
					msg_falg = 2;
					scatePageNum = 1;
					areaPageNum = 1;
					// For example, group 2 and row 1 read
					// sCategoryList.get(2).get("ssecondcategories").get(1).get("id"); the casts
					// expect a List of Maps under that key.
					scateId = (String) ((Map) ((List) MessageActivity.this.sCategoryList
							.get(pos_one).get("ssecondcategories"))
							.get(position)).get("id");
					initListView(msg_falg);
				}

			} else {
				ToastUtil.showNetWork(MessageActivity.this);
			}
		}
	}

}
