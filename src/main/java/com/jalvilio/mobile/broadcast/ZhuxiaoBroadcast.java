/*
 * Logs the user out when a broadcast arrives. With a network connection it does five things: it
 * starts LoginOutTask to call the server logout through loginService, removes the push tag keyed
 * by the customer's phone, blanks the saved credentials, resets the session data held in
 * SmartComApplication statics, and empties the hotArea table. Without a connection it only shows a
 * network toast and leaves every piece of local state as it was. The local clearing runs right
 * after the task is started and never checks the task's result.
 */
package com.jalvilio.mobile.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.bdpush.Utils;
import com.jalvilio.mobile.consts.Preference;
import com.jalvilio.mobile.db.HotAreaDAO;
import com.jalvilio.mobile.entity.ShoppingCart;
import com.jalvilio.mobile.service.LoginService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.NetWorkUtil;
import com.jalvilio.mobile.util.ToastUtil;

public class ZhuxiaoBroadcast extends BroadcastReceiver{
	public static final String CLEAN_LOGIN="CLEAN_LOGIN";
	
	
	/**
	 * Both fields are reassigned on every onReceive, and the listener and the background task read
	 * them, so they always refer to the latest broadcast's context.
	 */
	private LoginService loginService;
	private Context mContext;
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		// This must be set before zhuxiao runs, because LoginOutTask reads loginService in the
		// background.
		loginService = new LoginService(context);
		zhuxiao(context);
	}
	
	/**
	 * Only a TaskResult.OK result triggers feedback, a success with an empty message. A failed
	 * logout produces no feedback here.
	 */
	private TaskListener loginOutTaskListener = new TaskAdapter() {
		
		@Override
		public String getName() {
			return "loginOutTaskListener";
		}
	 
		@Override
		public void onPostExecute(GenericTask task,TaskResult result) {
			if(result == TaskResult.OK){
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
	
	/**
	 * The server logout needs loginService, which onReceive sets. If this is called without it,
	 * loginOut throws, the task's catch block handles the exception, and the task returns FAILED.
	 */
	public void zhuxiao(Context context){
		if(NetWorkUtil.isNetworkAvailable(context)){
			TaskParams params = new TaskParams();
				LoginOutTask loginOutTask = new LoginOutTask();
				loginOutTask.setListener(loginOutTaskListener);
				loginOutTask.execute(params);
			// 删除推送标签
			if(SmartComApplication.customer != null){
				String tagStr=SmartComApplication.customer.getPhone();
				Utils.delTagByLoginOut(context,tagStr);
			}
			// The credentials are overwritten with empty strings rather than removed, so readers
			// find the keys present but blank.
			SharedPreferences.Editor editor = SmartComApplication.mPref.edit();// 清空保存的账号密码
			editor.putString(Preference.USERNAME_KEY, "");
			editor.putString(Preference.PASSWORD_KEY, "");
			editor.commit();// 提交修改
			SmartComApplication.shopCartNum=0;
			// The cart is replaced with a fresh empty instance, unlike the fields below, which
			// become null.
			SmartComApplication.shoppingCart=new ShoppingCart(); 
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
			SmartComApplication.historyHotAreas = null;
			SmartComApplication.suppliers = null;			
			SmartComApplication.bannerPaths = null;
			SmartComApplication.bannerPathl = null;
			SmartComApplication.bannerPathp = null;
			SmartComApplication.bannerPathc = null;
			SmartComApplication.currentHotArea = null;
			// This also wipes the hot areas stored on disk, not only the in-memory currentHotArea.
			HotAreaDAO hotAreaDAO = new HotAreaDAO(context);
			hotAreaDAO.cleanHotAreas();
		}else{
			ToastUtil.showNetWork(context);
		}
	}
	
	/**
	 * This is an inner, non-static class, so it can reach the outer receiver's loginService field.
	 */
	private class LoginOutTask extends GenericTask {
		private String msg = "";
		public String getMsg() {
			return msg;
		}
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			publishProgress("正在注销...");
			try {
				loginService.loginOut();
				return TaskResult.OK;
			} catch (Exception e) {
				// The exception message, which may be null, is kept for getMsg and is also
				// published as progress.
				msg = e.getMessage();
				publishProgress(msg);
			}
	 
			return TaskResult.FAILED;
		}
	}

}
