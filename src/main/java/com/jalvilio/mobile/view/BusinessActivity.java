/*
 * Lists the business circles held in SmartComApplication.businesses and, when one is tapped, loads
 * its areas in the background before opening AreaActivity. The loaded areas reach AreaActivity
 * through SmartComApplication.areas, not through the Intent. The search keyword comes from the
 * "key" extra and is sent together with the tapped business's id. A loading dialog covers the
 * request, and an ExitActivity receiver registered in onCreate and released in onDestroy lets a
 * FINISH_ACTIVITY broadcast close the screen.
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
import com.jalvilio.mobile.entity.Business;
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

public class BusinessActivity extends FinishActivity{
	
	private ListView lv;
	
	private List<Business> businesses;
	
	private LayoutInflater mInflater;
	
	private BDLocationService bdLocationService;
	
	String key;
	
	private LoadingDialog loadingDialog;
	
	/**
	 * dispatchMessage is overridden, so any message, whatever its what code, just dismisses the
	 * loading dialog if it is showing.
	 */
	private Handler loadingHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg){
			if(loadingDialog!=null&&loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
			}};
			
	ExitActivity exitActivity;
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_address_business);
		mInflater = getLayoutInflater();
		key = getIntent().getStringExtra("key");
		loadingDialog = new LoadingDialog(this);
		bdLocationService = new BDLocationService(this);
		
		exitActivity = new ExitActivity(this, this);
		
		exitActivity.registBroad(ExitActivity.FINISH_ACTIVITY);
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		lv = (ListView)findViewById(R.id.list);
		lv.setDivider(null);
		
		// When the shared list is null, businesses stays null and the adapter reports zero rows,
		// so no item click can reach it.
		if(SmartComApplication.businesses!=null){
			businesses = SmartComApplication.businesses;
		}
		
		lv.setAdapter(new Adapter());
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes businesses directly, because the adapter shows them in the same
				// order.
				String businessId = businesses.get(position).getId();
				TaskParams params=new TaskParams();
				BusinessTask task=new BusinessTask();
				params.put("id", businessId);
				task.setListener(businessListener);
				task.execute(params);
			}
		});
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
		public void onProgressUpdate(GenericTask task, Object param) {

		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// The dialog is dismissed before the result is checked, so it closes on both success
			// and failure.
			loadingHandler.sendEmptyMessage(1);
			if (result == TaskResult.OK) {
				Intent intent=new Intent(BusinessActivity.this,AreaActivity.class);
				startActivity(intent);
			}else{
				BusinessTask businessTask = (BusinessTask) task;
				TaskFeedback.getInstance(1, BusinessActivity.this).failed(
						businessTask.getMsg());
			}
		}
	};
	
	private class BusinessTask extends GenericTask{
		
		private String msg = "";
		
		public String getMsg(){
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				String id = param.getString("id");
				// The result is stored in the shared SmartComApplication.areas; a null result
				// counts as a failure with an empty message.
				SmartComApplication.areas = bdLocationService.getAreaByKeyword(key, id);
				if(SmartComApplication.areas!=null){
					return TaskResult.OK;
				}else{
					msg="";
					publishProgress(msg);
					return TaskResult.FAILED;
				}
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
		}
	}
	
	final class ViewHolder {
		TextView txt;
	}
	
	class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			// A null list shows as an empty list rather than throwing.
			return businesses==null ? 0 : businesses.size();
		}

		@Override
		public Object getItem(int position) {
			return businesses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// New rows are inflated only when the ListView has no recycled row; recycled rows
				// reuse the TextView kept in their tag.
				convertView = mInflater.inflate(R.layout.item, null);
				holder.txt = (TextView) convertView.findViewById(R.id.txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txt.setText(businesses.get(position).getBusinessCircle());
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the receiver registered in onCreate.
		exitActivity.unregistBroad();
	}
	
	
}
