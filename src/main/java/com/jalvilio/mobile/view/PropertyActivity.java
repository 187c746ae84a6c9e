/*
 * Shows the school-service home screen: a banner carousel, a row of service images and a notice
 * badge, all gated on whether the current area's service is open. onCreate builds the views and
 * starts a banner fetch, then each onResume refetches banners and sends QueryOpenTask, whose reply
 * sets SmartComApplication.isPropertyOpen and, for state 2, counts new notices for the badge.
 * Every image tap checks network, login and that open state in order before running a background
 * task. Each task stores its result in a static field of SmartComApplication, and its listener
 * dismisses the loading dialog and opens the matching screen, starts auto-login, or reports
 * failure.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvilio.mobile.adapter.BannerAdp;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Banner;
import com.jalvilio.mobile.entity.HotArea;
import com.jalvilio.mobile.module.BadgeView;
import com.jalvilio.mobile.module.ExpandAnimation;
import com.jalvilio.mobile.service.PropertyService;
import com.jalvilio.mobile.service.SupplierService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.AutoLoginUtil;
import com.jalvilio.mobile.util.DialogUtil;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.NetWorkUtil;
import com.jalvilio.mobile.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class PropertyActivity extends Activity {

	private ImageView wyjfImg, wydh, repair, jyyts, wyNotic, guanggao,
			xqxw;
	private View lay1;
	private LayoutInflater mInflater;
	/**
	 * Row containers looked up in initView, where their visibility is set once and not changed
	 * later in this class.
	 */
	LinearLayout wyjfImgLay, wyNoticLay, repairLay, xyxwLay,
			wuyeLay;
	private TextView property_wytz_tv, titleBar;

	private double scale;// Banner高度与屏幕宽度之比
	private int scrWidth;// 屏幕宽度
	private int scrHeight;// 屏幕高度
	private int height;//Banner的高度

	/**
	 * Replaced by initBanner with the application-wide list, or set to null when that list is null
	 * or empty.
	 */
	private List<Banner> banners = new ArrayList<Banner>();

	private ViewFlow viewFlow;
	private Context mContext;// 上下文
	private LoadingDialog loadingDialog;// 定义加载对话框
	private PropertyService propertyService;// 服务
	private boolean isContinue = true;// 控制标记
	private FinalBitmap fb;
	private BadgeView tzView;// 系统通知
	/**
	 * Read once in onCreate, so a later change to SmartComApplication.propertyCompanyId reaches
	 * the phone, news and suggestion requests only after the activity is recreated.
	 */
	private String propertyCompanyId = "";// 物业ID

	/**
	 * Handler overrides dispatchMessage, so any message, whatever its what value, dismisses the
	 * dialog if it is showing; being created as a field, it runs on the main thread that builds
	 * the activity.
	 */
	private Handler loadingHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	};
	/**
	 * Registered in onCreate and unregistered in onDestroy; relies on tzView having been created
	 * by initView before registration.
	 */
	private BroadcastReceiver notailPushBroadcast = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.mypush.notail")) {
				tzView.show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.smart_property);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Width and height are raw pixels of the default display at creation time and are not
		// recomputed on rotation.
		scrWidth = wm.getDefaultDisplay().getWidth();
		scrHeight = wm.getDefaultDisplay().getHeight();
		scale = 0.234375;
		// Banner height follows screen width, e.g. 1080 px wide gives 1080 × 0.234375 = 253.125,
		// rounded to 253; 720 px gives 168.75, rounded to 169.
		height = (int) Math.round(scrWidth * scale);
		mInflater = LayoutInflater.from(this);
		mContext = this;
		String id = SmartComApplication.propertyCompanyId;
		if (!"".equals(id)) {
			propertyCompanyId = SmartComApplication.propertyCompanyId;
		}

		// The loading dialog and service must exist before any task starts, because the listeners'
		// onPreExecute and the task bodies use them.
		loadingDialog = new LoadingDialog(this);
		propertyService = new PropertyService(mContext);
		fb = FinalBitmap.create(mContext);
		fb.configLoadfailImage(R.drawable.main_menu_photo);
		// initView runs first because it creates tzView and the views that updataView's banner
		// callback and the receiver later touch.
		initView();
		// The banner fetch starts here and again in onResume, so the first launch sends two banner
		// requests.
		updataView();

		// 动态注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.mypush.notail");
		registerReceiver(notailPushBroadcast, intentFilter);
	}

	/**
	 * 判断小区是否开通
	 */
	private void isOpenProperty() {
		// Sends the current area id; the reply is handled by queryOpenListener, which also shows
		// the loading dialog on every resume.
		QueryOpenTask task = new QueryOpenTask();
		TaskParams params = new TaskParams();
		params.put("id", SmartComApplication.currentHotArea.getId());
		task.setListener(queryOpenListener);
		task.execute(params);

	}

	/**
	 * Badge is attached to the notice image and starts empty; isMyPush and the broadcast receiver
	 * only toggle its visibility.
	 */
	private void setBadgeView() {
		tzView = new BadgeView(mContext, wyNotic);// 通知消息
		tzView.setGravity(Gravity.CENTER_HORIZONTAL);
		tzView.setWidth(10);
		tzView.setHeight(10);
		tzView.setBackgroundResource(R.drawable.alertsign);
		tzView.setBadgePosition(12);
		tzView.setText("");
	}

	private boolean isInMainView = false;

	/**
	 * Reads infoNum, which queryNewTask writes on a background thread; when called from onResume
	 * it shows the count left by the previous query.
	 */
	private void isMyPush() {

		if (infoNum > 0) {
			tzView.show();
		} else {
			tzView.hide();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(notailPushBroadcast);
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
		// On each resume: refresh banners, redraw the badge from the last known count, then ask
		// whether the service is open, which may trigger a fresh notice count.
		updataView();
		isMyPush();
		isOpenProperty();
	}

	private void updataView() {
		HotArea currentHotArea = SmartComApplication.currentHotArea;
		// With no network, only a toast is shown and the banner from initView stays as it was.
		if (NetWorkUtil.isNetworkAvailable(mContext)) {
			TaskParams params = new TaskParams();
			BannerTask btask = new BannerTask();
			params.put("id", SmartComApplication.currentHotArea.getId());
			btask.setListener(bannerTaskListener);
			btask.execute(params);
		} else {
			ToastUtil.showNetWork(mContext);
		}
	}

	private void initView() {
		titleBar = (TextView) findViewById(R.id.titleBar);
		property_wytz_tv = (TextView) findViewById(R.id.property_wytz_tv);
		wyjfImgLay = (LinearLayout) findViewById(R.id.wyjflay);
		wyNoticLay = (LinearLayout) findViewById(R.id.wytzlay);
		repairLay = (LinearLayout) findViewById(R.id.wybxlay);
		xyxwLay = (LinearLayout) findViewById(R.id.xyxwlay);
		wuyeLay = (LinearLayout) findViewById(R.id.wuyeLay);

		// Payment row stays invisible but keeps its space, while the phone-less rows are removed
		// from layout.
		wyjfImgLay.setVisibility(View.INVISIBLE);
		wyNoticLay.setVisibility(View.GONE);
		repairLay.setVisibility(View.GONE);
		wuyeLay.setVisibility(View.GONE);
		property_wytz_tv.setText("校园通知");
		titleBar.setText("校园服务");
		// The notice and news rows are shown again after the hide calls above, and the notice row
		// is labelled as a school notice.
		wyNoticLay.setVisibility(View.VISIBLE);
		xyxwLay.setVisibility(View.VISIBLE);

		wyjfImg = (ImageView) findViewById(R.id.property_wyjf);

		lay1 = findViewById(R.id.property_lay1);

		// Each tap starts a new ExpandAnimation on lay1; nothing here tracks whether it is already
		// expanded.
		wyjfImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ExpandAnimation expandAni = new ExpandAnimation(lay1, 500);

				lay1.startAnimation(expandAni);
			}
		});
		wyNotic = (ImageView) findViewById(R.id.property_wytz);
		wyNotic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The pending notice total is cleared on every tap, even when the network check
				// below stops the action.
				SmartComApplication.isMyPush_NotiTotals = 0;
				if (!NetWorkUtil.isNetworkAvailable(mContext)) {
					ToastUtil.showNetWork(mContext);
					return;
				} else if (SmartComApplication.customer == null) {
					DialogUtil.loginShow(mContext);
				} else if (1 == SmartComApplication.isPropertyOpen) {
					ToastUtil.showToast(mContext, "您的小区尚未开通物业服务");
				} else if (3 == SmartComApplication.isPropertyOpen) {
					DialogUtil.propertyShow(mContext);
				} else if (2 == SmartComApplication.isPropertyOpen) {
					Intent intent = new Intent(mContext, PropertyNoticActivity.class);
					startActivity(intent);
				}

			}

		});
		

		// Tapping the news row does the same as tapping the news image below: both run
		// LoadNewsTask with the cached company id.
		xyxwLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SmartComApplication.isMyPush_NotiTotals = 0;
				if (!NetWorkUtil.isNetworkAvailable(mContext)) {
					ToastUtil.showNetWork(mContext);
					return;
				} else if (SmartComApplication.customer == null) {
					DialogUtil.loginShow(mContext);
				} else if (1 == SmartComApplication.isPropertyOpen) {
					ToastUtil.showToast(mContext, "您的小区尚未开通物业服务");
				} else if (3 == SmartComApplication.isPropertyOpen) {
					DialogUtil.propertyShow(mContext);
				} else if (2 == SmartComApplication.isPropertyOpen) {
					TaskParams params = new TaskParams();
					params.put("id", propertyCompanyId);
					LoadNewsTask loadNewsTask = new LoadNewsTask();
					loadNewsTask.setListener(loadNewsListener);
					loadNewsTask.execute(params);
				}

			}

		});
		
		wydh = (ImageView) findViewById(R.id.property_wydh);
		wydh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Unlike the other images, only state 1 is refused here, so states 2, 3 and any
				// unset value all load the phone list.
				if (!NetWorkUtil.isNetworkAvailable(mContext)) {
					ToastUtil.showNetWork(mContext);
					return;
				} else if (SmartComApplication.customer == null) {
					DialogUtil.loginShow(mContext);
				} else if (1 == SmartComApplication.isPropertyOpen) {
					ToastUtil.showToast(mContext, "您的小区尚未开通物业服务");
				} else {
					TaskParams params = new TaskParams();
					params.put("id", propertyCompanyId);
					LoadPhoneTask loadPhoneTask = new LoadPhoneTask();
					loadPhoneTask.setListener(loadPhoneListener);
					loadPhoneTask.execute(params);
				}
			}

		});
		repair = (ImageView) findViewById(R.id.property_wybx);
		repair.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!NetWorkUtil.isNetworkAvailable(mContext)) {
					ToastUtil.showNetWork(mContext);
					return;
				} else if (SmartComApplication.customer == null) {
					DialogUtil.loginShow(mContext);
				} else if (1 == SmartComApplication.isPropertyOpen) {
					ToastUtil.showToast(mContext, "您的小区尚未开通物业服务");
				} else if (3 == SmartComApplication.isPropertyOpen) {
					DialogUtil.propertyShow(mContext);
				} else if (2 == SmartComApplication.isPropertyOpen) {
					// LoadPropertyOrderTask reads no parameters, so the params object is sent
					// empty.
					TaskParams params = new TaskParams();
					LoadPropertyOrderTask task = new LoadPropertyOrderTask();
					task.setListener(loadPropertyOrderListener);
					task.execute(params);
				}
			}

		});

		jyyts = (ImageView) findViewById(R.id.property_jyyts);
		jyyts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetWorkUtil.isNetworkAvailable(mContext)) {
					ToastUtil.showNetWork(mContext);
					return;
				} else if (SmartComApplication.customer == null) {
					DialogUtil.loginShow(mContext);
				} else if (1 == SmartComApplication.isPropertyOpen) {
					ToastUtil.showToast(mContext, "您的小区尚未开通物业服务");
				} else if (3 == SmartComApplication.isPropertyOpen) {
					DialogUtil.propertyShow(mContext);
				} else if (2 == SmartComApplication.isPropertyOpen) {
					TaskParams params = new TaskParams();
					params.put("id", propertyCompanyId);
					LoadSuggestionTask loadSuggestionTask = new LoadSuggestionTask();
					loadSuggestionTask.setListener(loadSuggestionListener);
					loadSuggestionTask.execute(params);
				}

			}

		});
		xqxw = (ImageView) findViewById(R.id.property_xqxw);
		xqxw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetWorkUtil.isNetworkAvailable(mContext)) {
					ToastUtil.showNetWork(mContext);
					return;
				} else if (SmartComApplication.customer == null) {
					DialogUtil.loginShow(mContext);
				} else if (1 == SmartComApplication.isPropertyOpen) {
					ToastUtil.showToast(mContext, "您的小区尚未开通物业服务");
				} else if (3 == SmartComApplication.isPropertyOpen) {
					DialogUtil.propertyShow(mContext);
				} else if (2 == SmartComApplication.isPropertyOpen) {
					TaskParams params = new TaskParams();
					params.put("id", propertyCompanyId);
					LoadNewsTask loadNewsTask = new LoadNewsTask();
					loadNewsTask.setListener(loadNewsListener);
					loadNewsTask.execute(params);
				}

			}
		});
		// Badge first, so tzView exists before anything can call isMyPush; then the banner from
		// the already cached list.
		setBadgeView();
		initBanner();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity; returning false for every key leaves the event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
	private void initBanner() {
		// Cleared first so that an empty or null cached list leaves banners null and the carousel
		// untouched.
		banners = null;
		if (SmartComApplication.bannerPathp == null
				|| SmartComApplication.bannerPathp.size() == 0) {
		} else {
			banners = SmartComApplication.bannerPathp;
			FrameLayout layout = (FrameLayout) findViewById(R.id.framelayout);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, height);
			// The frame is resized to the height computed in onCreate so the carousel keeps the
			// width-based ratio.
			layout.setLayoutParams(params);
			viewFlow = (ViewFlow) findViewById(R.id.viewflow);
			viewFlow.setAdapter(new BannerAdp(this, banners,height));
			// Side buffer equals the banner count, so every banner view is buffered on each side.
			viewFlow.setmSideBuffer(banners.size());
			CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
			viewFlow.setFlowIndicator(indic);
			viewFlow.setTimeSpan(3000L);
			// Starts at position 3000 and advances every 3000 ms once the auto-flow timer runs.
			viewFlow.setSelection(3 * 1000); // 设置初始位置
			viewFlow.startAutoFlowTimer(); // 启动自动播放

		}
	}

	private class BannerTask extends GenericTask {

		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// Expects one TaskParams holding the area id under "id".
			TaskParams param = params[0];
			try {
				String hotAreaId = param.getString("id");
				SupplierService supplierService = new SupplierService(mContext);
				// Type 2 is passed unchanged to getBannerByHotArea.
				int type = 2;
				// The result replaces the application-wide list that initBanner reads, so other
				// screens using bannerPathp see it too.
				SmartComApplication.bannerPathp = supplierService
						.getBannerByHotArea(hotAreaId, type);
				// A null list counts as failure; an empty list counts as success, but initBanner
				// then skips it.
				if (SmartComApplication.bannerPathp == null) {
					return TaskResult.FAILED;
				}
				return TaskResult.OK;
			} catch (Exception e) {
			}
			return TaskResult.FAILED;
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
				// Rebuilds the carousel from the list this task just stored; a failed fetch leaves
				// the current carousel as it is.
				initBanner();
			}
		}
	};

	private TaskListener loadPhoneListener = new TaskAdapter() {
		@Override
		public String getName() {
			return "loadPhoneListener";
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
			// Dismissal is posted first so the dialog closes on every outcome before a new screen
			// or a login starts.
			loadingHandler.sendEmptyMessage(1);
			if (result == TaskResult.OK) {
				Intent intent = new Intent(mContext, PropertyPhoneActivity.class);
				startActivity(intent);
			} else if ("10000".equals(((LoadPhoneTask) task).getMsg())) {

				AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
				loginUtil.login();
			} else {
				// Any other failure, including a null list where msg is empty, is reported through
				// TaskFeedback with the task's message.
				TaskFeedback.getInstance(1,
						mContext).failed(((LoadPhoneTask) task).getMsg());
			}
		}
	};

	private TaskListener loadNewsListener = new TaskAdapter() {
		@Override
		public String getName() {
			return "loadNewsListener";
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
				Intent intent = new Intent(mContext, PropertyNewsActivity.class);
				startActivity(intent);
			} else if ("10000".equals(((LoadNewsTask) task).getMsg())) {
				AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
				loginUtil.login();
			} else {
				TaskFeedback.getInstance(1,
						mContext).failed(((LoadNewsTask) task).getMsg());
			}
		}
	};

	private TaskListener loadSuggestionListener = new TaskAdapter() {
		@Override
		public String getName() {
			return "loadSuggestionListener";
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
			// The complaint screen opens on success and on any failure except "10000"; only that
			// reply leads to auto-login instead.
			if (result == TaskResult.OK) {
				Intent intent = new Intent(mContext, PropertyComplaintActivity.class);
				startActivity(intent);
			} else if ("10000".equals(((LoadSuggestionTask) task).getMsg())) {
				AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
				loginUtil.login();
			} else {
				Intent intent = new Intent(mContext, PropertyComplaintActivity.class);
				startActivity(intent);
			}
		}
	};
	private TaskListener loadPropertyOrderListener = new TaskAdapter() {
		@Override
		public String getName() {
			return "loadPropertyOrderListener";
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
				Intent intent = new Intent(mContext, PropertyRepairActivity.class);
				startActivity(intent);
			} else if ("10000".equals(((LoadPropertyOrderTask) task).getMsg())) {
				AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
				loginUtil.login();
			} else {
				// After reporting the failure message, the repair screen opens anyway, so only
				// "10000" keeps the user on this screen.
				TaskFeedback.getInstance(1,
						mContext).failed(((LoadPropertyOrderTask) task).getMsg());
				Intent intent = new Intent(mContext, PropertyRepairActivity.class);
				startActivity(intent);
			}
		}
	};

	public void back(View v) {
		finish();
	}

	/**
	 * Shared between queryNewTask, which writes it in the background, and isMyPush, which reads it
	 * on the main thread.
	 */
	int infoNum = 0;// 新通知信息的数量

	/**
	 * 查询新资讯 Task
	 */
	private class queryNewTask extends GenericTask {

		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// Reads customer and company id straight from SmartComApplication; a null customer
				// throws, is caught, and leaves infoNum unchanged.
				infoNum = propertyService.queryNewInfosNum(
						SmartComApplication.customer.getId(),
						SmartComApplication.propertyCompanyId, 1);
				// OK only for a positive count; the listener ignores the result and redraws the
				// badge either way.
				return infoNum > 0 ? TaskResult.OK : TaskResult.FAILED;
			} catch (Exception e) {
			}
			return TaskResult.FAILED;
		}
	}

	private TaskListener queryNewListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "queryNewListener";
		}

		@Override
		public void onPreExecute(GenericTask task) {
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			isMyPush();
		}
	};

	/**
	 * Called only when queryOpenListener sees reply "002", so notice counts are fetched only for
	 * state 2.
	 */
	protected void queryNewTips() {
		TaskParams params = new TaskParams();
		queryNewTask task = new queryNewTask();
		task.setListener(queryNewListener);
		task.execute(params);
	}

	/**
	 * 查询是否开通 Task
	 */
	private class QueryOpenTask extends GenericTask {

		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				String id = param.getString("id");
				// The service reply becomes msg; on an exception the exception text is used
				// instead and is also published as progress.
				msg = propertyService.queryOpen(id);
				return TaskResult.OK;
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
			}
			return TaskResult.FAILED;
		}
	}

	private TaskListener queryOpenListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "loadPhoneListener";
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
				// Both result branches map replies the same way, so an exception message equal to
				// one of these codes is treated as a reply: "10000" starts auto-login, "001" sets
				// state 1, "002" sets state 2 and counts notices, "003" sets state 3.
				if ("10000".equals(((QueryOpenTask) task).getMsg())) {
					AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
					loginUtil.login();

				} else if ("001".equals(((QueryOpenTask) task).getMsg())) {
					SmartComApplication.isPropertyOpen = 1;// 1未开通
				} else if ("002".equals(((QueryOpenTask) task).getMsg())) {
					SmartComApplication.isPropertyOpen = 2;// 2已开通
					queryNewTips();
				} else if ("003".equals(((QueryOpenTask) task).getMsg())) {
					// Any other reply leaves isPropertyOpen at its previous value, which the tap
					// handlers then still use.
					SmartComApplication.isPropertyOpen = 3;
				}
			} else {
				if ("10000".equals(((QueryOpenTask) task).getMsg())) {
					AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
					loginUtil.login();

				} else if ("001".equals(((QueryOpenTask) task).getMsg())) {
					SmartComApplication.isPropertyOpen = 1;// 1未开通
				} else if ("002".equals(((QueryOpenTask) task).getMsg())) {
					SmartComApplication.isPropertyOpen = 2;// 2已开通
					queryNewTips();

				} else if ("003".equals(((QueryOpenTask) task).getMsg())) {
					SmartComApplication.isPropertyOpen = 3;
				}
			}
		}
	};

	private class LoadPhoneTask extends GenericTask {

		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				String id = param.getString("id");
				// The phone list goes into a static field that PropertyPhoneActivity is opened to
				// show once this returns OK.
				SmartComApplication.officePhones = propertyService.loadPropertyPhone(id);
				// A null list fails with an empty message, so the listener reports the failure but
				// does not start auto-login.
				if (SmartComApplication.officePhones == null) {
					msg = "";
					publishProgress(msg);
					return TaskResult.FAILED;
				}
				return TaskResult.OK;
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
			}
			return TaskResult.FAILED;
		}

	}

	private class LoadNewsTask extends GenericTask {

		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				String id = param.getString("id");
				// News for the company id goes into SmartComApplication.villageNewses before
				// PropertyNewsActivity is opened.
				SmartComApplication.villageNewses = propertyService.loadVillageNews(id);
				if (SmartComApplication.villageNewses == null) {
					msg = "";
					publishProgress(msg);
					return TaskResult.FAILED;
				}
				return TaskResult.OK;
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
			}
			return TaskResult.FAILED;
		}

	}

	private class LoadSuggestionTask extends GenericTask {

		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				String id = param.getString("id");
				// Suggestions go into SmartComApplication.suggestions; the listener opens the
				// complaint screen even when this is null.
				SmartComApplication.suggestions = propertyService.loadSuggestion(id);
				if (SmartComApplication.suggestions == null) {
					msg = "";
					publishProgress(msg);
					return TaskResult.FAILED;
				}
				return TaskResult.OK;
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
			}
			return TaskResult.FAILED;
		}

	}

	private class LoadPropertyOrderTask extends GenericTask {

		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		// 接口调用
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// Orders go into SmartComApplication.servicedeclarations; a null result fails with
				// an empty message, but the repair screen still opens.
				SmartComApplication.servicedeclarations = propertyService
						.loadPropertyOrder();
				if (SmartComApplication.servicedeclarations == null) {
					msg = "";
					publishProgress(msg);
					return TaskResult.FAILED;
				}
				return TaskResult.OK;
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
			}
			return TaskResult.FAILED;
		}

	}

}
