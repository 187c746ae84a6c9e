/*
 * Lets the user choose a hot area (a community) and then opens the main tab screen for it. An area
 * can come from four places: the saved history list loaded from HotAreaDAO, a keyword search, a
 * position-based lookup that uses the coordinates held in SmartComApplication, or the district
 * screen. Background GenericTasks write their results into the shared hotAreaList field, or into
 * SmartComApplication fields. Their TaskListeners then read those results on the UI thread, close
 * the loading dialogs through the two Handlers, and fill the list or the bottom dialog.
 * startMainAty ends each selection path: it replaces the per-area globals, saves the area and
 * leaves this screen.
 */
package com.jalvilio.mobile.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.LocationData;
import com.jalvilio.mobile.MainTabHostActivity;
import com.jalvilio.mobile.adapter.HotAreaAdapter;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.broadcast.ExitActivity;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.db.HotAreaDAO;
import com.jalvilio.mobile.entity.HotArea;
import com.jalvilio.mobile.service.BDLocationService;
import com.jalvilio.mobile.service.ProductService;
import com.jalvilio.mobile.service.SupplierService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.AdapterUtil;
import com.jalvilio.mobile.util.AuthInputUtil;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.NetWorkUtil;
import com.jalvilio.mobile.util.ToastUtil;
import com.jalvilio.mobile.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 切换地址,配置热点小区
 * 
 */
public class ChangeAddressActivity extends Activity implements
		android.view.View.OnClickListener {
	private static final String TAG = "ChangeAddressActivity";
	private EditText addressEdt;
	private Button cancleBtu;
	private ListView addressLV;
	private ImageView searchView;
	private LinearLayout changeView;
	private TextView districtTv;
	private HotAreaDAO areaDAO;

	private Dialog dialog;
	private BDLocationService bdLocationService;
	private SupplierService supplierService;

	/**
	 * Last area the user picked. startMainAty stores this field in the DAO, not its own parameter,
	 * so every caller assigns it before calling startMainAty.
	 */
	HotArea hotArea;
	private Context context;
	private List<String> banners = new ArrayList<String>();// 栏目图片url
	private List<Bitmap> bannerImgs = new ArrayList<Bitmap>();// 栏目图片
	private LoadingDialog loadingDialog;
	private LoadingDialog locationDialog;
	// 定位后显示的小区列表
	private List<HotArea> hotAreaList = new ArrayList<HotArea>();
	// 定位任务
	private GenericTask locationTask;
	// 搜索任务
	private GenericTask searchTask;
	// 设置地址
	private GenericTask hotAreaTask;
	/**
	 * Shows the history list at first; after a search it shows the results in hotAreaList.
	 */
	private HotAreaAdapter hotAreaAdapter;

	// 定位
	LocationData locData = null;
	// 配置的热点小区id
	private String hotAreaId;
	private TextView choseCity;
	private String choseCityString;

	/**
	 * setupView must run here because it creates hotAreaAdapter, which onResume uses right away.
	 * The exit receiver registered here is unregistered in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "初始化" + TAG + "...");
		setContentView(R.layout.smart_address_switch);
		choseCity = (TextView) findViewById(R.id.chose_city);
		context = this;

		loadingDialog = new LoadingDialog(this);

		locationDialog = new LoadingDialog(context, "正在搜索附近小区...");

		bdLocationService = new BDLocationService(this);
		supplierService = new SupplierService(this);
		areaDAO = new HotAreaDAO(context);
		setupView();
		exitActivity = new ExitActivity(this,this);
		exitActivity.registBroad(ExitActivity.FINISH_ACTIVITY);
	}
	
	/**
	 * Its public (View) signature fits a layout android:onClick handler, and it only forwards to
	 * toChoseCityFunc.
	 */
	public void choseCity(View view){
		toChoseCityFunc();
	}
	
	/**
	 * Request code 14 must match the check in onActivityResult.
	 */
	public void toChoseCityFunc(){
		Intent i = new Intent(this,CityListActivity.class);
		startActivityForResult(i, 14);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request code and the result code must be 14. data is read without a null check,
		// so the city screen has to return an Intent with this result. Android calls
		// onActivityResult before onResume, and onResume then rewrites the label from
		// SmartComApplication.choseCity whenever that value is set.
		if(requestCode == 14 && resultCode == 14){
			choseCityString = data.getStringExtra("city");
			choseCity.setText("选择城市："+choseCityString);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the area dialog if it is still showing, so its window does not outlive the
		// activity.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		exitActivity.unregistBroad();
		bdLocationService = null;
		supplierService = null;
	}

	@Override
	public void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		// If either the server path or the chosen city is empty, the city picker opens again on
		// every resume until both are set.
		if(Utils.isEmpty(SmartComApplication.serverPath) || Utils.isEmpty(SmartComApplication.choseCity)){
			toChoseCityFunc();
		} else {
			choseCity.setText("选择城市:" + SmartComApplication.choseCity);
		}
		// Reloads the history from the database on each resume, so areas inserted by startMainAty
		// appear the next time this screen shows.
		SmartComApplication.historyHotAreas = areaDAO.findHotAreas();
		hotAreaAdapter.setList(SmartComApplication.historyHotAreas);
		super.onResume();

	}

	private ExitActivity exitActivity;

	/**
	 * Finds the views and wires the input, list and district listeners. hotAreaAdapter starts with
	 * SmartComApplication.historyHotAreas, and onResume then replaces that list.
	 */
	private void setupView() {
		// 控件初始化
		cancleBtu = (Button) findViewById(R.id.address_switch_cancle);
		searchView = (ImageView) findViewById(R.id.search_address_btn);
		// The flag is a one-shot request: it hides the cancel button once and is cleared, so later
		// openings show the button again.
		if (SmartComApplication.isShowBack) {
			cancleBtu.setVisibility(View.INVISIBLE);
			SmartComApplication.isShowBack = false;
		}
		changeView = (LinearLayout) findViewById(R.id.address_switch_change_address);
		addressLV = (ListView) findViewById(R.id.address_list);
		addressEdt = (EditText) findViewById(R.id.address_switch_eAddress);
		addressEdt.setOnKeyListener(new View.OnKeyListener() {

			// Only an Enter key-down starts a search. An empty keyword gives a toast, and with no
			// network a network toast is shown and no task runs.
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 回车键按下时搜索
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					String keyword = addressEdt.getText().toString();
					if (AuthInputUtil.empty(keyword)) {
						ToastUtil.showToast(context, "请输入关键字");
					} else {
						if (NetWorkUtil.isNetworkAvailable(context)) {
							TaskParams params = new TaskParams();
							searchTask = new SearchTask();
							searchTask.setListener(searchTaskListener);
							params.put("keyword", keyword);
							searchTask.execute(params);
						} else {
							ToastUtil.showNetWork(context);
						}
					}
				}

				// Returning false lets the EditText go on handling the key normally.
				return false;
			}
		});

		cancleBtu.setOnClickListener(this);
		changeView.setOnClickListener(this);
		searchView.setOnClickListener(this);

		hotAreaAdapter = new HotAreaAdapter(SmartComApplication.historyHotAreas,
				context);
		addressLV.setAdapter(hotAreaAdapter);

		addressLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// hotArea is set first because startMainAty saves the field to the database.
				hotArea = hotAreaAdapter.getItem(position);
				startMainAty(hotAreaAdapter.getItem(position));
			}
		});

		districtTv = (TextView) findViewById(R.id.district);
		districtTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new task and empty params are built on each tap. The result goes into
				// SmartComApplication.districts and is handled by districtListener.
				DistrictTask task = new DistrictTask();
				TaskParams params = new TaskParams();
				task.setListener(districtListener);
				task.execute(params);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_switch_cancle:
			finish();
			break;
		// Unlike the Enter key path, this branch starts the search without checking the network
		// first.
		case R.id.search_address_btn:
			String keyword = addressEdt.getText().toString();
			if (AuthInputUtil.empty(keyword)) {
				ToastUtil.showToast(context, "请输入关键字");
			} else {
				TaskParams params = new TaskParams();
				searchTask = new SearchTask();
				searchTask.setListener(searchTaskListener);
				params.put("keyword", keyword);
				searchTask.execute(params);
			}
			break;
		case R.id.address_switch_change_address:

			locationHotArea();
			break;

		}
	}

	/**
	 * Reads the current latitude, longitude and district from SmartComApplication at tap time. The
	 * task reads them back by the same keys.
	 */
	private void locationHotArea() {
		TaskParams params = new TaskParams();
		locationTask = new MyLocationTask();
		locationTask.setListener(locationTaskListener);
		params.put("latitude", SmartComApplication.curLat);
		params.put("longitude", SmartComApplication.curLot);
		params.put("district", SmartComApplication.district);
		locationTask.execute(params);
	}

	/** 定位 */
	private TaskListener locationTaskListener = new TaskAdapter() {

		// Closes the location dialog first. On OK it always opens the bottom dialog, even for an
		// empty list, which then shows the tips view. Only a null result or an exception gives the
		// tip dialog.
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			locationHandler.sendEmptyMessage(1);
			if (result == TaskResult.OK) {
				showDialog(hotAreaList);
			} else {
				showTiShiDialog();
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
			locationDialog.show();
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}

		@Override
		public String getName() {
			return "locationTaskListener";
		}

	};

	/** 搜索 */
	private TaskListener searchTaskListener = new TaskAdapter() {

		// Both branches close the loading dialog and re-bind hotAreaList. On failure SearchTask
		// leaves hotAreaList untouched, so the list keeps its previous contents. These may be
		// earlier search or location results. The failure text is "搜索失败" for a null result and
		// "请求超时" for an exception.
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				loadingHandler.sendEmptyMessage(1);
				TaskFeedback.getInstance(1,
						ChangeAddressActivity.this).success("");
				hotAreaAdapter.setList(hotAreaList);
			} else {
				loadingHandler.sendEmptyMessage(1);
				TaskFeedback.getInstance(1,
						ChangeAddressActivity.this).failed(
						((SearchTask) task).getMsg());
				hotAreaAdapter.setList(hotAreaList);
			}

		}

		@Override
		public void onPreExecute(GenericTask task) {
			loadingDialog.show();
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}

		@Override
		public String getName() {
			return "searchTaskListener";
		}

	};

	/**
	 * Overriding dispatchMessage means any message, whatever its what value, just closes
	 * loadingDialog if it is showing. Sending the close through a message keeps it on the main
	 * thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler loadingHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
		}

	};

	@SuppressLint("HandlerLeak")
	private Handler locationHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (locationDialog != null && locationDialog.isShowing())
				locationDialog.dismiss();
		}

	};

	// 提示对话框
	private Dialog tishiDialog;

	/**
	 * Builds a new untitled dialog on each call and keeps it in tishiDialog, so the cancel button
	 * closes the dialog that was just shown.
	 */
	public void showTiShiDialog() {
		tishiDialog = new Dialog(context);
		tishiDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		tishiDialog.setContentView(R.layout.wenxintishi);
		tishiDialog.findViewById(R.id.cancle).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						tishiDialog.dismiss();
					}
				});

		tishiDialog.show();
	}

	// 大dialog
	protected void showDialog(List<HotArea> hotAreas) {
		// Full-screen style with the window anchored to the bottom. The dialog is kept in a field
		// so onDestroy can close it.
		dialog = new Dialog(context, R.style.Dialog_Fullscreen);
		dialog.setContentView(R.layout.hotarea_dialog);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.PhoneDialog);

		ListView phoneLV = (ListView) dialog.findViewById(R.id.phone_list);
		phoneLV.setDivider(null);
		// A null or empty list hides the list and shows the tips view. Otherwise the list is shown
		// and the tips view is hidden.
		if (hotAreas == null || hotAreas.size() == 0) {
			phoneLV.setVisibility(View.GONE);
			dialog.findViewById(R.id.tips).setVisibility(View.VISIBLE);
		} else {
			phoneLV.setVisibility(View.VISIBLE);
			phoneLV.setAdapter(new DialogAdapter(hotAreas));
			dialog.findViewById(R.id.tips).setVisibility(View.GONE);
		}

		// cancal
		dialog.findViewById(R.id.cancle).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		// A tap on this layout closes the dialog too, just like the cancel button.
		dialog.findViewById(R.id.photo_cut_lay).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * 
	 * 修改手机地图
	 * 
	 * @param v
	 */
	public void onMap(View v) {
		// Opens the map screen with no extras and without finishing this screen.
		Intent intent = new Intent(context, AreaMapActivity.class);
		startActivity(intent);
	}

	/**
	 * Lists the areas in the bottom dialog. Each row handles its own click, so no item listener is
	 * set on the ListView.
	 */
	class DialogAdapter extends BaseAdapter {

		List<HotArea> hotAreas;

		public DialogAdapter(List<HotArea> hotAreas) {
			this.hotAreas = hotAreas;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so getItem is never reached for it.
			return hotAreas == null ? 0 : hotAreas.size();
		}

		@Override
		public HotArea getItem(int position) {
			return hotAreas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final HotArea area = getItem(position);

			// Reuses the recycled row when there is one. The click listener is replaced on every
			// bind, so a reused row opens the area it shows now.
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item, parent, false);
			TextView txt = (TextView) AdapterUtil.get(convertView, R.id.txt);
			txt.setText(area.getAreaName());
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sets the field before calling startMainAty, for the same reason as the item
					// click on the history list.
					hotArea = area;
					startMainAty(area);
				}
			});
			return convertView;
		}

	}

	/**
	 * Clears the per-area globals before setting the new ones, so nothing cached for the previous
	 * area stays visible.
	 */
	private void startMainAty(HotArea area) {
		SmartComApplication.currentHotArea = null;
		SmartComApplication.suppliers = null;
		SmartComApplication.bannerPaths = null;
		
		SmartComApplication.bannerPathl = null;
		SmartComApplication.bannerPathp = null;
		SmartComApplication.bannerPathc = null;
		
		SmartComApplication.SCategory = null;
		// currentHotArea must be set before TypeOneTask runs, because its background work reads
		// the id from it.
		SmartComApplication.hotAreaId = area.getId();
		SmartComApplication.currentHotArea = area;
		TaskParams params2 = new TaskParams();
		TypeOneTask typeOneTask = new TypeOneTask();
		typeOneTask.setListener(typeOneListener);
		// The task runs in the background while this activity finishes, and typeOneListener
		// ignores the result. The outcome is only seen through SmartComApplication.productTypes.
		typeOneTask.execute(params2);
		
		com.jalvilio.mobile.bdpush.Utils.setBdPushTag(this);// 绑定BaiduPush Tag
		Intent intent = new Intent(this, MainTabHostActivity.class);
		intent.putExtra("hotAreaName", area.getAreaName());
		intent.putExtra("id", area.getId());
		// Saves the coordinates as strings made by Double.toString. commit writes them
		// synchronously before the next screen starts.
		SharedPreferences.Editor editor = SmartComApplication.mPref.edit();
		editor.putString("hotArea_id", area.getId());
		editor.putString("hotArea_name", area.getAreaName());
		editor.putString("hotArea_latitude", Double.toString(area
				.getSlatitude()));
		editor.putString("hotArea_longitude", Double.toString(area
				.getSlongitude()));
		editor.commit();

		/*
		 * 单项被点击后将其保存在数据库中的hot_area表中。
		 */
		areaDAO.insert(hotArea);

		// The main screen gets the name and id as extras, and finish removes this picker from the
		// back stack.
		startActivity(intent);
		finish();
	}
	
	//-------------------------------------------------------------------------------

	private class MyLocationTask extends GenericTask {
		private String msg = "定位失败";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			TaskResult result = null;
			try {
				double longi = param.getDouble("longitude");
				double lati = param.getDouble("latitude");
				String dist = param.getString("district");
				hotAreaList = bdLocationService.getLocation(longi, lati, dist);
				result = hotAreaList != null ? TaskResult.OK
						: TaskResult.FAILED;
			} catch (Exception e) {
				result = TaskResult.FAILED;
			}
			return result;
		}
	}

	private class SearchTask extends GenericTask {
		private String msg = "搜索失败";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			publishProgress("正在搜索...");
			TaskResult result = null;
			try {
				String keyword = param.getString("keyword");
				List<HotArea> hotAreas = bdLocationService
						.getHotAreaByKeyword(keyword,SmartComApplication.choseCity);
				if (hotAreas != null) {
					hotAreaList = hotAreas;
					result = TaskResult.OK;
				} else {
					msg = "搜索失败";
					publishProgress(msg);
					result = TaskResult.FAILED;
				}
			} catch (Exception e) {
				msg = "请求超时";
				publishProgress(msg);
				result = TaskResult.FAILED;
			}
			return result;
		}
	}

	private class DistrictTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskResult result = null;
			try {
				SmartComApplication.districts = bdLocationService.getDistrict();
				if (SmartComApplication.districts != null) {
					result = TaskResult.OK;
				} else {
					msg = "";
					publishProgress(msg);
					result = TaskResult.FAILED;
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
	 * Uses the shared loadingDialog and closes it through loadingHandler. On OK it opens
	 * DistrictActivity; on failure it shows the task's message through TaskFeedback.
	 */
	private TaskListener districtListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			loadingDialog.show();
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			loadingHandler.sendEmptyMessage(1);
			if (result == TaskResult.OK) {
				Intent intent = new Intent(ChangeAddressActivity.this,
						DistrictActivity.class);
				startActivity(intent);
			} else {
				TaskFeedback.getInstance(1,
						ChangeAddressActivity.this).failed(
						((DistrictTask) task).getMsg());
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}

		@Override
		public String getName() {
			return "districtListener";
		}
	};

	/**
	 * 一级商品分类
	 * 
	 */
	private TaskListener typeOneListener = new TaskAdapter() {

		// All callbacks are empty, so the progress and the failure of TypeOneTask are never shown
		// to the user.
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			
		}

		@Override
		public void onPreExecute(GenericTask task) {
			
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			
		}

		@Override
		public String getName() {
			return "pCCProductListener";
		}
	};
	
	/**
	 * Builds the category list for the area just selected and publishes it only through
	 * SmartComApplication.productTypes.
	 */
	private class TypeOneTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskResult result = null;
			try {

				// Puts a local "全部商品" first-level category, holding one "全部商品" second-level entry,
				// at index 0. The server categories follow it. If the service call throws,
				// SmartComApplication.productTypes is set to null so the previous area's value is not kept.
				List<HashMap<String, Object>> productTypes = new ArrayList<HashMap<String, Object>>();
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("pFirstCName", "全部商品");
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				HashMap<String, Object> map2 = new HashMap<String, Object>();
				map2.put("pSecondCName", "全部商品");
				list.add(map2);
				map.put("psecondSystemCategories", list);
				productTypes.add(map);
				// The call reads the id from SmartComApplication.currentHotArea, which
				// startMainAty sets before it executes this task.
				productTypes.addAll(new ProductService(ChangeAddressActivity.this)
						.getPSystemCategory("1",
								SmartComApplication.currentHotArea.getId()));
				SmartComApplication.productTypes = productTypes;

				result = TaskResult.OK;
			} catch (Exception e) {
				SmartComApplication.productTypes = null;
				msg = e.getMessage();
				publishProgress(msg);
				result = TaskResult.FAILED;
			}
			return result;
		}
	}
}
