/*
 * Walks the user through setting a payment password in three steps, each shown as one of three
 * layouts with only one visible at a time. onFirst, onSecond and onDone each read one input field
 * and refuse empty input with an error. Otherwise they run a background task that calls
 * PersonalService to verify the login password, verify the SMS code, or store the new payment
 * password. Each task's listener shows the next layout on TaskResult.OK, or closes the activity
 * after the last step. On failure it shows the task's message through TaskFeedback.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.service.PersonalService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置支付密码
 */
public class SetPayPwdActivity extends Activity{
	/**
	 * Inputs for the three steps in order: login password, SMS code, new payment password.
	 */
	EditText login_pwd_edt,sms_code_edt,pay_pwd_edt;
	/**
	 * Step containers; the task listeners, not the buttons, decide which one is visible.
	 */
	LinearLayout First_Steps_ly,Second_Steps_ly,Third_Steps_ly;
	Context mContext;
	/**
	 * Shared by the background work of all three tasks, so it must exist before any step handler
	 * runs.
	 */
	PersonalService personalService;
	@Override
	public void onPause() {
		super.onPause();
		// Analytics session pause, paired with the onResume call below.
		MobclickAgent.onPause(this);

	}
	  @Override
	  protected void onResume() {
	    MobclickAgent.onResume(this);   // 统计时长
	    super.onResume();
	  }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_set_pay_pwd);
		mContext = this;
		// Must be created before any click, because every task calls this service.
		personalService = new PersonalService(mContext);
		initView();
		setViewData();
	}
	private void initView(){
		login_pwd_edt = (EditText) findViewById(R.id.login_pwd_edt);
		sms_code_edt = (EditText) findViewById(R.id.sms_code_edt);
		pay_pwd_edt =  (EditText) findViewById(R.id.pay_pwd_edt);
		
		First_Steps_ly =(LinearLayout)  findViewById(R.id.First_Steps_ly);
		Second_Steps_ly =(LinearLayout)  findViewById(R.id.Second_Steps_ly);
		Third_Steps_ly =(LinearLayout)  findViewById(R.id.Third_Steps_ly);
		// Start on the login-password step; the other two stay hidden until the tasks succeed in
		// order.
		First_Steps_ly.setVisibility(View.VISIBLE);
		Second_Steps_ly.setVisibility(View.GONE);
		Third_Steps_ly.setVisibility(View.GONE);
	
	}
	private void setViewData(){
	}
	/**
	 * 完成登录密码验证
	 * @param v
	 */
	public void onFirst(View v){
		String login_pwd = login_pwd_edt.getText().toString();
		// An empty field never starts a task; the error is shown on the field instead.
		if (!TextUtils.isEmpty(login_pwd)) {
			TaskParams params = new TaskParams();
			// The key "pwd" must match what VerifyLoginPwdTask reads back.
			params.put("pwd", login_pwd);
			VerifyLoginPwdTask task = new VerifyLoginPwdTask();
			task.setListener(verifyLoginPwdListener);
			// Runs asynchronously; the outcome arrives in verifyLoginPwdListener.onPostExecute.
			task.execute(params);
		} else {
			login_pwd_edt.setError("请输入登录密码");
		}
	}
	/**
	 * 完成短信验证
	 * @param v
	 */
	public void onSecond(View v){
		String sms_code = sms_code_edt.getText().toString();
		
		if (!TextUtils.isEmpty(sms_code)) {
			TaskParams params = new TaskParams();
			// The key "code" must match the lookup in VerifySMSCodeTask.
			params.put("code", sms_code);
			VerifySMSCodeTask task = new VerifySMSCodeTask();
			task.setListener(verifyerifySMSCodeListener);
			task.execute(params);
		} else {
			sms_code_edt.setError("请输入验证码");
			// Unlike the other steps, an empty code is reported both on the field and as a toast.
			ToastUtil.showToast(mContext,"请输入验证码");
		}
	
	}
	/**
	 * 完成设置
	 * @param v
	 */
	public void onDone(View v){
		String pay_pwd = pay_pwd_edt.getText().toString();
		if (!TextUtils.isEmpty(pay_pwd)) {
			TaskParams params = new TaskParams();
			// Reuses the "pwd" key, which SetPayPwdTask reads; each task gets its own TaskParams,
			// so the keys never meet.
			params.put("pwd", pay_pwd);
			SetPayPwdTask task = new SetPayPwdTask();
			task.setListener(SetPayPwdListener);
			task.execute(params);
		} else {
			pay_pwd_edt.setError("请输入密码");
		}
		
	}
	/**
	 * Closes the activity from any of the three steps.
	 */
	public void onBack(View v){
		finish();
	}
	

	/**
	 * Moves from step one to step two on success; on failure shows the message captured by
	 * VerifyLoginPwdTask.
	 */
	private TaskListener verifyLoginPwdListener = new TaskAdapter() {

		public String getName() {
			return "verifyLoginPwdListener";
		}

		@Override
		public void onPreExecute(GenericTask task) {

		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {

			if (result == TaskResult.OK) {
				First_Steps_ly.setVisibility(View.GONE);
				Second_Steps_ly.setVisibility(View.VISIBLE);
				Third_Steps_ly.setVisibility(View.GONE);
			} else {
				// The cast holds because this listener is only attached to a VerifyLoginPwdTask in
				// onFirst. getMsg is only filled when the service call threw, so a plain false
				// result passes the field's initial value.
				TaskFeedback.getInstance(1, mContext).failed(
						((VerifyLoginPwdTask) task).getMsg());
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {

		}
	};
	
	/**
	 * Moves from step two to step three on success, or reports the SMS task's message.
	 */
	private TaskListener verifyerifySMSCodeListener = new TaskAdapter() {

		public String getName() {

			return "verifyerifySMSCodeListener";

		}



		@Override
		public void onPreExecute(GenericTask task) {
		}



		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				First_Steps_ly.setVisibility(View.GONE);
				Second_Steps_ly.setVisibility(View.GONE);
				Third_Steps_ly.setVisibility(View.VISIBLE);
			} else {
				TaskFeedback.getInstance(1, mContext).failed(
						((VerifySMSCodeTask) task).getMsg());
			}

		}



		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}
	};
	
	/**
	 * On success, closing the activity is the only sign of completion; a failure leaves step three
	 * visible so the user can try again.
	 */
	private TaskListener SetPayPwdListener = new TaskAdapter() {

		public String getName() {

			return "SetPayPwdListener";

		}



		@Override
		public void onPreExecute(GenericTask task) {
		}



		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				finish();
			} else {
				TaskFeedback.getInstance(1, mContext).failed(
						((SetPayPwdTask) task).getMsg());
				
			}

		}



		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}
	};
	/**
	 * Checks the entered login password against the current customer's account in the background.
	 */
	private class VerifyLoginPwdTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// Always replaced below: OK or FAILED from the service's boolean, or FAILED if the
			// call throws.
			TaskResult result = null;
			TaskParams myParams = params[0];
			try {
				String pwd = myParams.getString("pwd");
				// Needs SmartComApplication.customer to be set; its id is sent together with the
				// password.
				boolean is_OK = personalService.verifyLoginPwd(SmartComApplication.customer.getId(), pwd);
				result = is_OK?TaskResult.OK:TaskResult.FAILED;

			} catch (Exception e) {
				// The exception message becomes both the progress update and the text the listener
				// later shows.
				msg=e.getMessage();
				publishProgress(msg);
				result = TaskResult.FAILED;
			}
			return result;
		}
	}
	
	/**自定义Task*/
	private class VerifySMSCodeTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		/**
		 * Same pattern as VerifyLoginPwdTask, but it sends only the code and no customer id.
		 */
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskResult result = null;
			TaskParams myParams = params[0];
			try {
				String code = myParams.getString("code");
				boolean is_OK = personalService.verifySmsCode(code);
				result = is_OK?TaskResult.OK:TaskResult.FAILED;

			} catch (Exception e) {
				msg=e.getMessage();
				publishProgress(msg);
				result = TaskResult.FAILED;
			}
			return result;
		}
	}
	/**自定义Task*/
	private class SetPayPwdTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskResult result = null;
			TaskParams myParams = params[0];
			try {
				String pwd = myParams.getString("pwd");
				// The service's boolean becomes the task result; true ends the flow through
				// SetPayPwdListener.
				boolean is_OK = personalService.setPayPwd(pwd);
				result = is_OK?TaskResult.OK:TaskResult.FAILED;

			} catch (Exception e) {
				msg=e.getMessage();
				publishProgress(msg);
				result = TaskResult.FAILED;
			}
			return result;
		}
	}
}
