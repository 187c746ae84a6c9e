/*
 * Signs a remembered customer in or out in the background and keeps the app-wide session fields in
 * SmartComApplication in step. login reads the saved phone and password from preferences and, when
 * both are set and the network is up, runs LoginTask, whose listener publishes the customer, sets
 * push tags and broadcasts action.customer. loginOut starts LoginOutTask only when online but
 * always calls clear, which drops the push tag, blanks the saved credentials and nulls the cached
 * session data. The customer field carries the result from LoginTask to its listener, so two
 * overlapping logins would share it.
 */
package com.jalvilio.mobile.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.entity.Customer;
import com.jalvilio.mobile.service.LoginService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;

public class AutoLoginUtil {

	
	private LoginService loginService;
	private Context mContext;
	
	public AutoLoginUtil(Context context){
		mContext = context;
		loginService = new LoginService(mContext);
	}
	
	public void loginOut(){
		if(NetWorkUtil.isNetworkAvailable(mContext)){
			TaskParams params = new TaskParams();
			LoginOutTask loginOutTask = new LoginOutTask();
			loginOutTask.setListener(loginOutTaskListener);
			loginOutTask.execute(params);
		}
		// Called right after the task is started, not in its callback, so the local session is
		// wiped even when offline or when the server sign-out fails.
		clear();
	}
	
	
	/**
	 * Returns without any callback when either saved value is empty (a missing key reads as "") or
	 * when there is no network.
	 */
	public void login(){
		String phone = SmartComApplication.mPref.getString("username_key", "");
		String pwd = SmartComApplication.mPref.getString("password_key", "");
		if("".equals(phone) || "".equals(pwd)){
			return;
		}else{
			if(NetWorkUtil.isNetworkAvailable(mContext)){
				LoginTask mLoginTask = new LoginTask();
				mLoginTask.setListener(mLoginTaskListener);
				TaskParams params = new TaskParams();
				params.put("phone", phone);
				params.put("password", pwd);
				mLoginTask.execute(params);
			}
		}
	}
	
	
	
	private TaskListener loginOutTaskListener = new TaskAdapter(){

		@Override
		public String getName() {
			return "loginOutTaskListener";
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if(result == TaskResult.OK) {
				// Only success is reported; a failed sign-out produces no feedback here.
				TaskFeedback.getInstance(1, mContext).success("");
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
			
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			
		}
		
	};
	
	
	private TaskListener mLoginTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "Login";
		}

		@Override
		public void onPreExecute(GenericTask task) {
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if(result == TaskResult.OK){
				// customer is the value LoginTask stored before returning OK, so it is non-null
				// here.
				SmartComApplication.customer = customer;
				com.jalvilio.mobile.bdpush.Utils.setBdPushTag(mContext);
				SmartComApplication.customerAddresses = customer.getCustomeraddresses();
				Intent intent = new Intent();
				// Sent after the session fields are set, so receivers see the new customer and
				// addresses.
				intent.setAction("action.customer");
				mContext.sendBroadcast(intent);
			}
		}
	};
	
	/**
	 * Written by LoginTask and read by the login listener; an exception in the lookup leaves the
	 * previous value in place.
	 */
	private Customer customer;
	
	private class LoginTask extends GenericTask{

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try{
				String phone = param.getString("phone");
				String pwd = param.getString("password");
				customer = loginService.loginFromLocal(phone, pwd);
			}catch (Exception e) {
				return TaskResult.FAILED;
			}
			if(customer == null){
				return TaskResult.NAMEPWD_ERROR;
			}else{
				return TaskResult.OK;
			}
		}
		
	}
	
	private class LoginOutTask extends GenericTask{

		private String msg="";
		
		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			publishProgress("正在注销...");
			try{
				loginService.loginOut();
				return TaskResult.OK;
			}catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
		}
		
	}
	
	
	/**
	 * The push tag is removed before customer is nulled because its phone is the tag. Blanking
	 * both saved credentials makes later login calls return early, and commit writes them
	 * synchronously.
	 */
	protected void clear() {
		if(SmartComApplication.customer!=null){
			String tagStr = SmartComApplication.customer.getPhone();
			com.jalvilio.mobile.bdpush.Utils.delTagByLoginOut(mContext, tagStr);
		}
		SharedPreferences.Editor editor = SmartComApplication.mPref.edit();
		editor.putString("username_key", "");
		editor.putString("password_key", "");
		editor.commit();
		SmartComApplication.customer = null;
		SmartComApplication.favTypes = null;
		SmartComApplication.currenAddress = null;
		SmartComApplication.currentMyCoupons = null;
		SmartComApplication.customerAddresses = null;
		SmartComApplication.favSuppliers = null;
		SmartComApplication.memberCarts = null;
		SmartComApplication.myCoupons = null;
		SmartComApplication.myMsgs = null;
		SmartComApplication.orderList = null;
		SmartComApplication.oldOrderList = null;
	}
	
}
