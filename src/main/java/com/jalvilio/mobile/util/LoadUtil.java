/*
 * Loads a supplier by id in the background behind a loading dialog, then opens SupplierActivity.
 * loadSupplier starts LoadSupplierTask; its listener shows the dialog before the work and,
 * afterwards, posts to loadingHandler to dismiss it and starts the activity only on OK. The
 * supplier is handed to the next screen through SmartComApplication.currentSupplier, not through
 * the intent.
 */
package com.jalvilio.mobile.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.service.SupplierService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.view.SupplierActivity;

public class LoadUtil {

	private Context mContext;
	private SupplierService serviceService;
	private LoadingDialog loadingDialog;// 加载对话框工具类
	
	
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so LoadUtil must be
	 * created on a thread that has one. Any message dismisses the dialog whatever its what value,
	 * since dispatchMessage is overridden directly.
	 */
	private Handler loadingHandler = new Handler(){

		@Override
		public void dispatchMessage(Message msg) {
			if(loadingDialog!=null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
		}
	};
	
	public LoadUtil(Context context){
		mContext = context;
		loadingDialog = new LoadingDialog(mContext);
		serviceService = new SupplierService(mContext);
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
			return "hotProductListener";
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// Posted for every result, so the dialog is dismissed on failure as well as success.
			LoadUtil.this.loadingHandler.sendEmptyMessage(1);
			if(result == TaskResult.OK){
				Intent intent = new Intent(mContext,SupplierActivity.class);
				mContext.startActivity(intent);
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
				SmartComApplication.currentSupplier = serviceService.loadSupplier(supplierId);
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;//抛出异常
			}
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
