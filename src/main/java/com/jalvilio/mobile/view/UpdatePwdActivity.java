/*
 * Lets a signed-in user change their password. onClick validates the three fields and then starts
 * an UpdateTask, whose listener reports the outcome. On success, UpdateTask has already stored the
 * new password under password_key in SmartComApplication.mPref. login() then reads the saved phone
 * and that new password and runs a LoginTask. LoginTask fills the activity's customer field, and
 * its listener copies that object into SmartComApplication before closing the screen; the loading
 * dialog is shown when the update starts and hidden through loadingHandler when it ends.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Customer;
import com.jalvilio.mobile.service.LoginService;
import com.jalvilio.mobile.service.RegisterService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.AuthInputUtil;
import com.jalvilio.mobile.util.AutoLoginUtil;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.NetWorkUtil;
import com.jalvilio.mobile.util.ToastUtil;

public class UpdatePwdActivity extends Activity implements View.OnClickListener {

	private Context mContext;
	private Button enter;
	private Button update;
	private Button back;

	private EditText oldPwd;
	private EditText newPwd;
	private EditText verify;

	private RegisterService mRegditService;
	private LoginService loginService;
	private LoadingDialog loadingDialog; // 进度条弹出框;
	/**
	 * Set by LoginTask from loginService.loginFromLocal and read by mLoginTaskListener once the
	 * task reports OK; it is null when the local login finds no match.
	 */
	private Customer customer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.smart_update_pwd);
		mContext = this;
		loadingDialog = new LoadingDialog(this, "修改密码...");
		mRegditService = new RegisterService(mContext);
		loginService = new LoginService(mContext);
		initView();
	}

	/**
	 * 加载布局
	 */
	private void initView() {
		enter = (Button) findViewById(R.id.update_pwd_btuEnter);
		enter.setOnClickListener(this);
		update = (Button) findViewById(R.id.update_pwd_update);
		update.setOnClickListener(this);
		back = (Button) findViewById(R.id.update_pwd_cancle);
		back.setOnClickListener(this);
		oldPwd = (EditText) findViewById(R.id.update_pwd_old);
		newPwd = (EditText) findViewById(R.id.update_pwd_new);
		verify = (EditText) findViewById(R.id.update_pwd_verify);
	}
/**
 * 重写onClick方法，监听按钮；
 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_pwd_update:
		// Both the update button and the enter button submit the same form.
		case R.id.update_pwd_btuEnter:
			String oldStr = oldPwd.getText().toString();
			String newStr = newPwd.getText().toString();
			String verifyStr = verify.getText().toString();
			// Checks run in order and stop at the first failure with a toast, so only one message
			// appears. Only the new password is checked for allowed characters and length; the old
			// one is only checked for being non-empty.
			if (AuthInputUtil.empty(oldStr)) {
				ToastUtil.showToast(this, "请输入原密码");
				return;
			}
			if (AuthInputUtil.empty(newStr)) {
				ToastUtil.showToast(this, "请输入新密码");
				return;
			}
			// A true result from authPwd rejects the new password, while authPwdLength below
			// rejects on false.
			if (AuthInputUtil.authPwd(newStr)) {
				ToastUtil.showToast(this, "密码仅能由数字、字符、下划线组成");
				return;
			}
			if (!AuthInputUtil.authPwdLength(newStr)) {
				ToastUtil.showToast(this, "密码应为6-20位");
				return;
			}
			if (AuthInputUtil.empty(verifyStr)) {
				ToastUtil.showToast(this, "请确认密码");
				return;
			}
			// The comparison is exact and case-sensitive, so "abc123" against "ABC123" is rejected
			// as a mismatch.
			if (!verifyStr.equals(newStr)){
				ToastUtil.showToast(this, "两次输入的密码不一致");
				return;
			}
			// Without a network no task starts, so the loading dialog is never shown.
			if (NetWorkUtil.isNetworkAvailable(mContext)) {
				UpdateTask task = new UpdateTask();
				TaskParams params = new TaskParams();
				// These keys must match the names UpdateTask._doInBackground reads back with
				// getString.
				params.put("oldpwd", oldStr);
				params.put("newpwd", newStr);
				task.setListener(UpdateTaskListener);
				task.execute(params);
			} else {
				ToastUtil.showNetWork(mContext);
			}
			break;
		case R.id.update_pwd_cancle:
			finish();
		default:
			break;
		}
	}
/**
 * 修改密码
 */
	private TaskListener UpdateTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "regdit";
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
			// loadingHandler ignores the message contents, so this closes the dialog. It runs
			// before the result branches, so the dialog closes on every outcome.
			loadingHandler.sendEmptyMessage(1);
			if (result == TaskResult.OK) {
				TaskFeedback.getInstance(1, mContext)
						.success("");
				// Re-login happens only after success, when UpdateTask has already committed the
				// new password, so the session is rebuilt with the changed credentials.
				login();
			} else {
				String msg = ((UpdateTask) task).getMsg();
				// A message equal to "10000" triggers AutoLoginUtil's login instead of an error
				// toast. Any other message, including the default set in UpdateTask, goes to
				// TaskFeedback.
				if ("10000".equals(msg)) {
					AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
					loginUtil.login();
				} else {
					TaskFeedback.getInstance(1, mContext)
							.failed(((UpdateTask) task).getMsg());
				}
			}
		}
	};
	/**
	 * 用保存的账号密码重新登录
	 */
	private String phone = "";
	private String pwd = "";

	/**
	 * Reads the saved phone and password on every call. If either is empty or there is no network
	 * it does nothing, and the screen stays open.
	 */
	private void login() {
		phone = SmartComApplication.mPref.getString("username_key", "");
		pwd = SmartComApplication.mPref.getString("password_key", "");
		if (!"".equals(phone) && !"".equals(pwd)
				&& NetWorkUtil.isNetworkAvailable(this)) {
			LoginTask mLoginTask = new LoginTask();
			mLoginTask.setListener(mLoginTaskListener);
			TaskParams params = new TaskParams();
			params.put("phone", phone);
			params.put("password", pwd);
			mLoginTask.execute(params);
		}
	}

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
			if (result == TaskResult.OK) {
				TaskFeedback.getInstance(1, mContext)
						.success("");
				Log.i("sa", "登录成功=================");
				// customer is the value LoginTask stored. It is non-null here because LoginTask
				// returns OK only when loginFromLocal returned an object.
				SmartComApplication.customer = customer;
				SmartComApplication.customerAddresses = customer
						.getCustomeraddresses();
				finish();
			} else if (result == TaskResult.NAMEPWD_ERROR) {
			}
		}
	};

	private class LoginTask extends GenericTask {
		private String msg = "登录失败";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				String phone = param.getString("phone");
				String pwd = param.getString("password");
				// Writes the outer activity's customer field, which the login listener reads
				// afterwards.
				customer = loginService.loginFromLocal(phone, pwd);

			} catch (Exception e) {
				// An exception yields FAILED, and the login listener takes no action for that
				// result.
				return TaskResult.FAILED;
			}
			if (customer != null)
				return TaskResult.OK;
			else
				return TaskResult.NAMEPWD_ERROR;
		}
	}

	private class UpdateTask extends GenericTask {
		private String msg = "注册失败"; // 保存服务器返回信息

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			publishProgress("正在注册...");
			try {
				String oldpwd = param.getString("oldpwd");
				String newpwd = param.getString("newpwd");
				// The new password is committed to preferences before returning OK, so login() in
				// the listener reads it. A false result leaves msg at its default.
				if (mRegditService.updatePwd(oldpwd, newpwd)) {
					SharedPreferences.Editor editor = SmartComApplication.mPref.edit();
					editor.putString("password_key", newpwd);
					editor.commit();
					return TaskResult.OK;
				} else {
					return TaskResult.FAILED;
				}
			} catch (Exception e) {
				// The exception message replaces the default and is what the listener compares
				// with "10000".
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
		}
	}

	/**
	 * dispatchMessage is overridden, so every message, whatever its what value, just closes the
	 * dialog if it is showing.
	 */
	private Handler loadingHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	};
}
