/*
 * Lists the districts cached in SmartComApplication.districts. When one is tapped, BusinessTask
 * loads its businesses into SmartComApplication.businesses, and on success BusinessActivity opens
 * with the district name under "key". A loading dialog is shown while the task runs and dismissed
 * through loadingHandler when it ends. onCreate registers for the FINISH_ACTIVITY broadcast
 * through ExitActivity, and onDestroy unregisters it.
 */
package com.jalvilio.mobile.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.broadcast.ExitActivity;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.District;
import com.jalvilio.mobile.service.BDLocationService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.ui.FinishActivity;
import com.jalvilio.mobile.util.LoadingDialog;

import java.util.List;

public class DistrictActivity extends FinishActivity {

	private LayoutInflater mInflater;

	private BDLocationService bdLocationService;
	private LoadingDialog	loadingDialog;

	private List<District> districts;
	private ListView	lv;
	/**
	 * Set on each tap and read again in onPostExecute, so the opened screen gets the most recently
	 * tapped district.
	 */
	String key;

	ExitActivity exitActivity;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_address_district);
		mInflater = getLayoutInflater();

		 exitActivity = new ExitActivity(this,this);
		 exitActivity.registBroad(ExitActivity.FINISH_ACTIVITY);
		loadingDialog = new LoadingDialog(this);
		bdLocationService = new BDLocationService(this);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv = (ListView) findViewById(R.id.list);
		lv.setDivider(null);
		// If the cache is null, districts stays null, the adapter reports zero rows, and so no row
		// can be tapped.
		if(SmartComApplication.districts != null)
		{
		districts = SmartComApplication.districts;
		}
		lv.setAdapter(new Adapter());
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			   // The district name is both the task parameter and the extra later passed to
			   // BusinessActivity.
			   key = districts.get(position).getDistrict();
			  
			   TaskParams params = new TaskParams();
			   BusinessTask task = new BusinessTask();
			   params.put("key", key);
			   task.setListener(businessListener);
			   task.execute(new TaskParams[] { params });

			}
		});
	}
	class Adapter extends BaseAdapter {
		final class ViewHolder {
			TextView txt;
		}

		public int getCount() {
			return districts == null ? 0 : districts.size();
		}

		public Object getItem(int position) {
			return districts.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {

			ViewHolder holder;
			// Reuses convertView with a ViewHolder, so findViewById runs only when a row is first
			// inflated.
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.item, null);
				holder.txt = (TextView) view.findViewById(R.id.txt);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.txt.setText(districts.get(position).getDistrict());
		
			return view;
		}
	}
	
	private TaskListener businessListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "businessListener";
		}

		@Override
		public void onPreExecute(GenericTask task) {
			loadingDialog.show();
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// The dialog opened in onPreExecute is dismissed through the handler on both success
			// and failure.
			loadingHandler.sendEmptyMessage(1);
			if (result == TaskResult.OK) {
				// 成功
				Intent intent = new Intent(DistrictActivity.this,
						BusinessActivity.class);
				intent.putExtra("key", key);
				startActivity(intent);
			} else {
				TaskFeedback.getInstance(1, DistrictActivity.this).failed(
						((BusinessTask) task).getMsg());
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {

		}
	};
	/**
	 * 区域标签Task
	 *
	 */
	private class BusinessTask extends GenericTask {

		/** 返回消息 */
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// Only the first TaskParams is read. Success means getBusiness returned a non-null
			// result. A null result or an exception fails, with msg holding "" or the exception
			// text for the listener to show.
			TaskParams param = params[0];
			TaskResult result;
			String key;
			try {
				key = param.getString("key");
				SmartComApplication.businesses= bdLocationService.getBusiness(key);
				if (SmartComApplication.businesses != null) {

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
	private Handler loadingHandler = new Handler() {

		public void dispatchMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		};
	};
	/**
	 * 注销
	 */
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate, so the broadcast no longer reaches this
		// destroyed activity.
		exitActivity.unregistBroad();
	}
}
