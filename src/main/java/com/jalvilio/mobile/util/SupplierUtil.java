/*
 * Loads a supplier by id in the background and opens SupplierActivity on success, reporting
 * progress through TaskFeedback. loadSupplier runs LoadSupplierTask, which stores the result in
 * SmartComApplication.currentSupplier; the listener starts the feedback before the work, then
 * either signals success and opens the activity or shows failure with the task's message.
 */
package com.jalvilio.mobile.util;

import android.content.Context;
import android.content.Intent;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.service.SupplierService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.view.SupplierActivity;

public class SupplierUtil {

	private Context mContext;
	/**
	 * Static, so each new SupplierUtil replaces the service used by every instance, including
	 * tasks already running.
	 */
	private static SupplierService supplierService;
	
	public SupplierUtil(Context context){
		mContext = context;
		supplierService = new SupplierService(context);
	}

	
	public void loadSupplier(String id){
		LoadSupplierTask loadSupplierTask = new LoadSupplierTask();
		TaskParams params = new TaskParams();
		params.put("id",id);
		loadSupplierTask.setListener(loadSupplierListener);
		loadSupplierTask.execute(params);
	}
	
	
	private TaskListener loadSupplierListener = new TaskAdapter(){

		@Override
		public String getName() {
			return "loadSupplierListener";
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if(result == TaskResult.OK){
				TaskFeedback.getInstance(1, mContext).success("");
				Intent intent = new Intent(mContext,SupplierActivity.class);
				mContext.startActivity(intent);
			}else{
				// The cast holds because loadSupplier attaches this listener only to a
				// LoadSupplierTask; the message is the exception text, or "" when no supplier came
				// back.
				TaskFeedback.getInstance(1, mContext).failed(((LoadSupplierTask)task).getMsg());
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
			TaskFeedback.getInstance(1, mContext).start("正在获取中...");
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			
		}
	
	};
	
	private class LoadSupplierTask extends GenericTask {

		private String msg="";
		
		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams params1 = params[0];
			try {
				String supplierId = params1.getString("id");
				SmartComApplication.currentSupplier = supplierService.loadSupplier(supplierId);
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;//抛出异常
			}
			// A null result counts as failure with an empty message and also clears any supplier
			// stored earlier.
			if (SmartComApplication.currentSupplier == null) {//无数据
				msg = "";
				publishProgress(msg);
				return TaskResult.FAILED;
			} else {
				return TaskResult.OK;
			}
		}

	}
}
