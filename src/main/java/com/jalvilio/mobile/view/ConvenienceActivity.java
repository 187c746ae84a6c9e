/*
 * Shows a grid of convenience service categories with a rotating banner strip above it, for the
 * current hot area held in SmartComApplication. The grid starts with one fixed live-traffic entry
 * and gains the server's categories once LoadConTypeTask stores them in
 * SmartComApplication.servTypes and updateAdapter merges them in. Picking a category runs
 * LoadTypeTask, which stores that category's data in SmartComApplication.currentServ before
 * TakeAwayActivity is opened. Banners are fetched on create and on every resume. A successful
 * fetch is cached in SmartComApplication.bannerPathc and announced with an "action.banners"
 * broadcast, which this screen's receiver answers by rebuilding the banner view.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalvilio.mobile.adapter.BannerAdp;
import com.jalvilio.mobile.adapter.GridAdapter;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Banner;
import com.jalvilio.mobile.entity.ServType;
import com.jalvilio.mobile.service.PropertyService;
import com.jalvilio.mobile.service.SupplierService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.ui.CustomGridView;
import com.jalvilio.mobile.util.AutoLoginUtil;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.NetWorkUtil;
import com.jalvilio.mobile.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.tsz.afinal.FinalBitmap;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class ConvenienceActivity extends Activity {
	private CustomGridView gridView;
	private GridAdapter gridAdapter;
	private List<ServType> servTypes;
	private LayoutInflater mInflater;
	private Context mContext;
	private FinalBitmap fb;
	private LoadingDialog loadingDialog;
	private PropertyService propertyService;

	private int scrWidth;
	private int scrHeight;
	private double scale;
	private int height;
	private String selectTitle;
	
	private ViewFlow viewFlow;
	
	/**
	 * Icons are matched by position to the server's categories in updateAdapter, so only the first
	 * eight categories get one.
	 */
	int[] images = {R.drawable.bm_wm,R.drawable.bm_jdwx, R.drawable.bm_kd,  R.drawable.bm_czdz, R.drawable.bm_shcx,
			R.drawable.bm_ss, R.drawable.bm_kshs,R.drawable.bm_bjbc
			};
	
	/**
	 * Fixed first grid entry; its "sslk" id is never sent to the server, because position 0 opens
	 * the map screen directly.
	 */
	ServType sslkType;
	private List<Banner> banners = new ArrayList<Banner>();
	private AtomicInteger what = new AtomicInteger(0);
	private boolean isContinue = true;
	private boolean isInMainView = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_convenience);
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		scrWidth = wm.getDefaultDisplay().getWidth();
		scrHeight = wm.getDefaultDisplay().getHeight();
		// Banner height is width × 60/256; for a screen 1080 pixels wide that is 1080 × 0.234375 =
		// 253.125, rounded to 253.
		scale = (double) 60 / 256;
		height = (int) Math.round((double) scrWidth * scale);

		mInflater = LayoutInflater.from(this);
		mContext = this;
		loadingDialog = new LoadingDialog(this);
		propertyService = new PropertyService(mContext);
		fb = FinalBitmap.create(mContext);
		initView();
		updataView();
		IntentFilter bannerFilter = new IntentFilter();  
		bannerFilter.addAction("action.banners");
		// Registered here and unregistered in onDestroy, so broadcasts reach initBanner only while
		// this activity exists.
		registerReceiver(bannerBroadcast, bannerFilter); 
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(bannerBroadcast);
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
		// onResume also runs after onCreate, so every return to this screen requests the banners
		// again.
		updataView();
	}

	private void updataView() {
		// Without a network no task starts and only a notice is shown; the banners already cached
		// stay as they are.
		if (NetWorkUtil.isNetworkAvailable(mContext)) {
			TaskParams params1 = new TaskParams();
			BannerTask bannerTask = new BannerTask();
			params1.put("id", SmartComApplication.currentHotArea.getId());
			bannerTask.setListener(bannerTaskListener);
			bannerTask.execute(params1);
		}else {
			ToastUtil.showNetWork(mContext);
		}
	}

	public void back(View v) {
		finish();
	}

	private void initView() {
	
		sslkType = new ServType() ;
		sslkType.setId("sslk");
		sslkType.setImg_Id(R.drawable.bm_sslk);
		sslkType.setServiceTypeName("实时路况");

		gridView = (CustomGridView) findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(0));
		servTypes = new ArrayList<ServType>();
		servTypes.add(sslkType);
		gridAdapter = new GridAdapter(mInflater, servTypes);
		gridView.setAdapter(gridAdapter);
		upLoadSerType();

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

				// Position 0 is always sslkType because updateAdapter inserts it at the front, so
				// grid positions match gridAdapter.getDatas() indexes.
				if (arg2 == 0) {
					Intent intent = new Intent(mContext, TimerMapActivity.class);
					startActivity(intent);
				} else {
					String id = gridAdapter.getDatas().get(arg2).getId();
					loadConvenienceByType(id);
					// LoadTypeListener reads this title when the task completes and passes it to
					// TakeAwayActivity as "name".
					selectTitle = gridAdapter.getDatas().get(arg2).getServiceTypeName();
				}

			}
		});
		initBanner();
	}

	protected void loadConvenienceByType(String id) {
		LoadTypeTask task = new LoadTypeTask();
		TaskParams params = new TaskParams();
		params.put("id", id);
		task.setListener(LoadTypeListener);
		task.execute(params);
	}

	private void upLoadSerType() {
		LoadConTypeTask task = new LoadConTypeTask();
		TaskParams params = new TaskParams();
		task.setListener(LoadConTypeListener);
		task.execute(params);
	}
	private TaskListener LoadConTypeListener = new TaskAdapter() {
		@Override
		public String getName() {
			return "LoadConTypeListener";
		}

		@Override
		public void onPreExecute(GenericTask task) {
			loadingDialog.show();
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// Dismisses the loading dialog before the result is handled, on success and failure
			// alike.
			loadingHandler.sendEmptyMessage(1);
			if (result == TaskResult.OK) {
				updateAdapter();
			} else {
				// The message "10000" starts an automatic login instead of showing an error; any
				// other message, including the empty one from a null reply, goes to TaskFeedback.
				if("10000".equals(((LoadConTypeTask) task).getMsg())){
					AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
					loginUtil.login();
				}else{
					TaskFeedback.getInstance(1, mContext).failed(
							((LoadConTypeTask) task).getMsg());
				}
			}
		}
	};

	private class LoadConTypeTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {

				// A null reply is stored too, replacing any earlier list, and is reported as
				// FAILED with an empty message; an exception leaves the shared field unchanged.
				SmartComApplication.servTypes = propertyService.loadConType();
				if (SmartComApplication.servTypes == null) {
					msg = "";
					this.publishProgress(msg);
					return TaskResult.FAILED;
				} else {
					return TaskResult.OK;
				}

			} catch (Exception e) {
				this.msg = e.getMessage();
				this.publishProgress(msg);
				return TaskResult.FAILED;
			}

		}
	}
	private TaskListener LoadTypeListener = new TaskAdapter() {
		@Override
		public String getName() {
			return "LoadTypeListener";
		}

		@Override
		public void onPreExecute(GenericTask task) {
			loadingDialog.show();
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			loadingHandler.sendEmptyMessage(1);
			if (result == TaskResult.OK) {
				Intent intent = new Intent(mContext, TakeAwayActivity.class);
				intent.putExtra("name", selectTitle);
				startActivity(intent);
			} else {
				if("10000".equals(((LoadTypeTask) task).getMsg())){
					AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
					loginUtil.login();
				}else{
					TaskFeedback.getInstance(1, mContext).failed(
							((LoadTypeTask) task).getMsg());
				}
			}
		}
	};

	private class LoadTypeTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams params1 = params[0];
			try {
				String id = params1.getString("id");
				// Looks the category up within the current hot area; the result reaches the next
				// screen through SmartComApplication.currentServ.
				SmartComApplication.currentServ = propertyService.loadType(id,
						SmartComApplication.currentHotArea.getId());
				if (SmartComApplication.currentServ == null) {
					msg = "";
					this.publishProgress(msg);
					return TaskResult.FAILED;
				} else {
					return TaskResult.OK;
				}
			} catch (Exception e) {
				this.msg = e.getMessage();
				this.publishProgress(msg);
				return TaskResult.FAILED;
			}
		}
	}
	
	private TaskListener bannerTaskListener = new TaskAdapter() {
		@Override
		public String getName() {
			return "bannerTaskListener";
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
				// The list is cached application-wide before the broadcast, so initBanner finds it
				// when the receiver runs.
				SmartComApplication.bannerPathc = ((BannerTask) task).loaded;
				Intent intent = new Intent();  
				intent.setAction("action.banners");  
				sendBroadcast(intent);
			} 
		}
	};
	private BroadcastReceiver bannerBroadcast = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("action.banners")){
				initBanner();
			}
		}
		
	};
	 
	private class BannerTask extends GenericTask {
		private String msg = "";
		private List<Banner> loaded;

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams params1 = params[0];
			try {
				String hotAreaId = params1.getString("id");
				// Any exception or null reply gives FAILED with no message, and the listener
				// ignores failures, so cached banners stay as they are.
				loaded = new SupplierService(mContext).getBannerByHotArea(hotAreaId, 3);
				if (loaded == null) {
					return TaskResult.FAILED;
				} else {
					return TaskResult.OK;
				}
			} catch (Exception e) {
				return TaskResult.FAILED;
			}
		}

	}
	private void initBanner() {
		// If no banners are cached the method changes no view, so a strip that was already built
		// keeps showing.
		banners = null;
		if (SmartComApplication.bannerPathc == null
				|| SmartComApplication.bannerPathc.size() == 0) {
		} else {
			banners = SmartComApplication.bannerPathc;
			FrameLayout layout = (FrameLayout) this
					.findViewById(R.id.framelayout);
			LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(
					 LinearLayout.LayoutParams.FILL_PARENT ,height);
			// The frame holding the strip gets the height computed from screen width in onCreate.
			layout.setLayoutParams(params);
			viewFlow = (ViewFlow) this.findViewById(R.id.viewflow);
			viewFlow.setAdapter(new BannerAdp(this, banners,height));
			// The side buffer is sized to the banner count, for example 4 for four banners.
			viewFlow.setmSideBuffer(banners.size());
			CircleFlowIndicator indic = (CircleFlowIndicator) this.findViewById(R.id.viewflowindic);
			viewFlow.setFlowIndicator(indic);
		
			// Banners advance every 3000 ms once the auto-flow timer starts.
			viewFlow.setTimeSpan(3000);
			viewFlow.setSelection(3000);
			viewFlow.startAutoFlowTimer();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Every key, back included, is reported as not handled; back also closes the screen.
		return false;
	}
	
	/**
	 * Every message is treated the same: it closes the loading dialog if it is showing, whatever
	 * its what value.
	 */
	private Handler loadingHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if(loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
		}
	};

	protected void updateAdapter() {
		// Example: with 10 categories the first 8 get images[0..7] and the last two keep their own
		// icons; with 5 categories only images[0..4] are used.
		int size = SmartComApplication.servTypes.size();
		for (int i = 0; i < images.length; i++) {
			if(i<size){
				SmartComApplication.servTypes.get(i).setImg_Id(images[i]);
			}
		}
		// servTypes is the list object the adapter was built with; it is refilled rather than
		// replaced, then sslkType goes back at index 0.
		servTypes.clear();
		servTypes.addAll(SmartComApplication.servTypes);
		servTypes.add(0, sslkType);
		gridAdapter.setDatas(servTypes);
	}
}
