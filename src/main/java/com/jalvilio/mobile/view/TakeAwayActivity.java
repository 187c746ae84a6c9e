/*
 * Lists the services held in SmartComApplication.currentServ, lets the user call a service's
 * number from a bottom dialog, and opens a supplier page after loading that supplier in the
 * background. Each tapped row adds its service id to communityIdList, which starts out filled from
 * the ACache entry at CacheKey.COMMUNITY_ID_LIST. When the phone's call state goes idle, a copy of
 * the list is uploaded. On success the uploaded ids leave the list and the cache is cleared; on
 * failure the whole list is written back to the cache in the same shape setJsonData reads.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cache.ACache;
import com.jalvilio.mobile.cache.CacheKey;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Serv;
import com.jalvilio.mobile.service.PropertyService;
import com.jalvilio.mobile.service.SupplierService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TakeAwayActivity extends Activity {

	private ListView takeAwayLV;
	private Button back;
	private TextView title;
	private String titleName;
	private LayoutInflater mInflater;
	private Context mContext;
	private List<Serv> servs;
	private TakeAwayAdapter awayAdapter;
	private List<String> awayList = new ArrayList<String>();
	/**
	 * Ids of services whose row was tapped and that have not been uploaded yet; it may hold
	 * duplicates, since a second tap on the same row adds the id again.
	 */
	private List<String> communityIdList = new ArrayList<String>();
	
	private Dialog phoneDialog;
	ACache mACache;
	private LoadingDialog loadingDialog;
	/**
	 * Any message, whatever its what value, dismisses the loading dialog if it is showing;
	 * loadSupplierListener sends one after each supplier load.
	 */
	private Handler loadingHandler = new Handler(){


		@Override
		public void dispatchMessage(Message msg) {
			//停止loading动画
			if(loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
		}
		
	};
	private SupplierService supplierService;
	private TelephonyManager manager;
	private MyPhoneStateListener phoneStateListener;
	private String jsonStr="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_waimai);
		titleName = getIntent().getStringExtra("name");
		mContext = this;
		mACache = ACache.get(mContext);
		// Runs before any row can be tapped, so ids restored from the cache come before ids added
		// on this screen.
		setJsonData();
		loadingDialog = new LoadingDialog(this);
		supplierService =new SupplierService(mContext);
		manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		phoneStateListener = new MyPhoneStateListener();
		// Registers for call-state changes; the matching LISTEN_NONE in onDestroy stops callbacks
		// to this activity once it is gone.
		manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		mInflater = LayoutInflater.from(mContext);
		// When currentServ is null the layout is shown but initView never runs, so the title, back
		// button and list stay unbound and awayAdapter stays null.
		if(SmartComApplication.currentServ!=null){
			servs =SmartComApplication.currentServ;
			initView();
		}
	}
	@Override
	protected void onDestroy() {
		manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}
	/**
	 * Appends each string of the cached object's communityIdList array to communityIdList; a
	 * missing, empty or unparsable cache value leaves the list unchanged, and a parse error is
	 * only printed.
	 */
	private void setJsonData(){
		jsonStr = mACache.getAsString(CacheKey.COMMUNITY_ID_LIST);
		if(jsonStr!=null&&!"".equals(jsonStr))
		{
			try {
				JSONObject jo = new JSONObject(jsonStr);
				if(!jo.isNull("communityIdList")){
					JSONArray array = jo.getJSONArray("communityIdList");
					if(array!=null){
						for(int i=0;i<array.length();i++)
							communityIdList.add(array.getString(i));
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	private void initView() {
		title = (TextView) findViewById(R.id.title);
		back = (Button) findViewById(R.id.waimai_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TakeAwayActivity.this.finish();
			}
		});

		title.setText(titleName);
		takeAwayLV = (ListView) findViewById(R.id.waimai_list);
		takeAwayLV.setDivider(null);
		awayAdapter = new TakeAwayAdapter();
		takeAwayLV.setAdapter(awayAdapter);
	}

	/**
	 * Builds a new full-screen dialog anchored to the bottom on every call, showing supName and
	 * the number. Tapping the number dismisses it and places the call, while the cancel button or
	 * the outer layout only dismiss it.
	 */
	protected void phone(final String phone,String supName) {
		phoneDialog = new Dialog(mContext ,R.style.Dialog_Fullscreen);
		phoneDialog.setContentView(R.layout.bm_phone_dialog);

		Window window = phoneDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.PhoneDialog);

		((TextView)phoneDialog.findViewById(R.id.name)).setText(supName);
		((Button)phoneDialog.findViewById(R.id.phone)).setText(phone);

		((Button)phoneDialog.findViewById(R.id.phone)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneDialog.dismiss();
				// ACTION_CALL places the call directly rather than opening the dialer, and needs
				// the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + phone));
				startActivity(intent);

			}
		});
		((Button)phoneDialog.findViewById(R.id.cancle)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneDialog.dismiss();
			}
		});
		phoneDialog.findViewById(R.id.photo_cut_lay).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneDialog.dismiss();
			}
		});
		phoneDialog.show();

	}

	/**
	 * 通过Id异步加载供应商信息
	 */
	private class LoadSupplierTask extends GenericTask{
		private String msg = "";

		public String getMsg() {
			return msg;
		}
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams params1 = params[0];
			String supplierId;
			try {
				supplierId = params1.getString("id");
				SmartComApplication.currentSupplier = supplierService.loadSupplier(supplierId);
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
			if(SmartComApplication.currentSupplier == null){
				msg = "";
				publishProgress(msg);
				return TaskResult.FAILED;
			}
			return TaskResult.OK;

		}



	}

	/*
	 * 拨打接听状态监听类
	 */
	class MyPhoneStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			switch (state) {
			// IDLE is reported when a call ends, including one placed from the dialog, so the
			// upload follows the user's call.
			case TelephonyManager.CALL_STATE_IDLE:
				// Uploads when ids are waiting: tapped on this screen or left in the cache by a
				// failed upload.
				if(!communityIdList.isEmpty()){
					upLoadlierTask ult = new upLoadlierTask();
					// A copy, so ids added by later taps are neither sent nor removed by this
					// task's result; onPostExecute removes only what was in this copy.
					ult.idList = new ArrayList<String>(communityIdList);
					ult.setListener(upLoadListener);
					TaskParams params = new TaskParams();
					ult.execute(params);
				}
				break;
		
			}
			super.onCallStateChanged(state, incomingNumber);
		}

	}

	class TakeAwayAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// servs is set before initView creates this adapter, so it is non-null here.
			return servs.size();
		}

		@Override
		public Serv getItem(int position) {

			return servs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final Serv serv = servs.get(position);
			ViewHolder viewHolder = null;
			// Only new rows inflate the layout and cache their child views in a ViewHolder;
			// recycled rows reuse the holder from their tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.waimai_item, null);
				viewHolder.name = (TextView) convertView.findViewById(R.id.waimai_item_supName);
				viewHolder.phone = (ImageView) convertView.findViewById(R.id.waimai_item_phone);
				viewHolder.supImg = (ImageView) convertView.findViewById(R.id.waimai_item_supImg);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.name.setText(serv.getServiceName());
			String supplierId =serv.getSupplierId();
			// The supplier image shows only for a non-null, non-empty supplier id, so rows without
			// a supplier cannot start a load.
			if(supplierId != null && !supplierId.equals("")){
				viewHolder.supImg.setVisibility(View.VISIBLE);
			}else{
				viewHolder.supImg.setVisibility(View.GONE);
			}
			// Listeners are set again on every bind so that a recycled row acts on its current
			// serv, not the one it showed before.
			viewHolder.supImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					LoadSupplierTask loadSupplierTask =  new LoadSupplierTask();
					TaskParams params = new TaskParams();
					params.put("id",serv.getSupplierId());
					loadSupplierTask.setListener(loadSupplierListener);
					loadSupplierTask.execute(params);
				}
			});


			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String phone = serv.getTelephone();
					String supName = serv.getServiceName();
					phone(phone,supName);
					// Recorded once the dialog opens, whether or not the user goes on to call.
					communityIdList.add(serv.getId());
				}
			});

			return convertView;

		}

		class ViewHolder {
			TextView name;
			ImageView phone,supImg;
		}

	}

	/**
	 * loadSupplier任务监听器
	 */
	private TaskListener loadSupplierListener = new TaskAdapter() {
		@Override
		public String getName() {
			return "hotProductListener";
		}
		@Override
		public void onPreExecute(GenericTask task) {
			loadingDialog.show();
		}
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// Dismisses the loading dialog on both outcomes; only OK opens SupplierActivity, and a
			// failure shows nothing.
			loadingHandler.sendEmptyMessage(1);
			if(result==TaskResult.OK){
				Intent intent = new Intent(mContext, SupplierActivity.class);
				startActivity(intent);
			}
		}
		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}
	};
	private class upLoadlierTask extends GenericTask {
		private String msg = "";
		private List<String> idList;

		public String getMsg() {
			return msg;
		}
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				boolean is;
				// Sends the ids as one JSON object; for ids a and b the body is
				// {"communityIdList":["a","b"]}. A false reply or any exception yields FAILED.
				HashMap<String, List<String>> map= new HashMap<String, List<String>>();
				map.put("communityIdList", idList);
				Gson gson = new Gson();
				String jsonStr = gson.toJson(map);
				PropertyService propertyService = new PropertyService(mContext);
				is = propertyService.upCommunityIdList(jsonStr);
				if(!is){
					return TaskResult.FAILED;
				} else {
					return TaskResult.OK;
				}
			} catch (Exception e) {
				return TaskResult.FAILED;
			}
		}
	}
	/**
	 * upLoadlierTask任务监听器
	 */
	private TaskListener upLoadListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "hotProductListener";
		}

		@Override
		public void onPreExecute(GenericTask task) {

		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if(result==TaskResult.OK)  {
				// On success the uploaded ids are removed from the list and the cache set to "",
				// which setJsonData skips on the next start.
				for (String id : ((upLoadlierTask) task).idList) {
					// remove takes out one occurrence per call, so an id tapped twice and sent
					// twice is removed twice, while copies added after the snapshot stay.
					communityIdList.remove(id);
				}
				mACache.put(CacheKey.COMMUNITY_ID_LIST, "");
			} else {
				// The whole current list, including ids added since the snapshot, replaces the
				// cache entry so that setJsonData restores it on the next start. The list itself
				// also keeps them for the next idle state.
				HashMap<String, List<String>> map= new HashMap<String, List<String>>();
				map.put("communityIdList", communityIdList);
				Gson gson = new Gson();
				String jsonStr = gson.toJson(map);
				mACache.put(CacheKey.COMMUNITY_ID_LIST, jsonStr);
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {

		}

	};
}
