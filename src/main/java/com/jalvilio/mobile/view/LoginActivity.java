/*
 * Signs in with a phone or member card number and a password, and links to password recovery and
 * three registration screens. onClick validates the input, ignores taps while a login is running,
 * and checks the network before LoginTask runs off the main thread. On success the task saves the
 * credentials and chosen city to the shared preferences, and the listener puts the customer, login
 * city and addresses on SmartComApplication, sets push tags and closes the screen. Failures show
 * the task's message through TaskFeedback.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.bdpush.Utils;
import com.jalvilio.mobile.broadcast.BroadcastActivity;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Customer;
import com.jalvilio.mobile.service.LoginService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.AuthInputUtil;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.NetWorkUtil;
import com.jalvilio.mobile.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 登录
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private final static String TAG = "LoginActivity";

	private Context context;
	private Button loginBtu; // 登陆按钮
	private Button regditBtu; // 注册
	private Button forgetBtu; // 忘记密码
	private Button cancleBtu; // 取消按钮
	private Button cartRegBtn; // 注册 充值卡
	private Button yaoqing; // 邀请码注册
	private EditText phoneEdt; // 账号输入框
	private EditText pwdEdt; // 密码输入框

	private LoginService loginService;

	/**
	 * Kept so a second tap while it is RUNNING is ignored.
	 */
	private GenericTask mLoginTask;
	private LoadingDialog loadingDialog;

	private BroadcastActivity broadcastActivity;

	/**
	 * Set by LoginTask in the background and read by the listener afterwards; null means the
	 * credentials were not accepted.
	 */
	private Customer customer;
	private SharedPreferences mPref;
	
	/**
	 * Dismisses the login dialog on any message, if it is showing.
	 */
	private Handler loadingHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "初始化登录LoginActivity");
		setContentView(R.layout.smart_login);
		context = this;
		loadingDialog = new LoadingDialog(this,"正在登录...");
		broadcastActivity = new BroadcastActivity(this, this);
		// Unregistered again in onDestroy.
		broadcastActivity.registBroad(BroadcastActivity.FINISH_ACTIVITY);
		loginService = new LoginService(context);
		setupView();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		broadcastActivity.unregistBroad();
	};

	private void setupView() {
		cartRegBtn = (Button) findViewById(R.id.login_regdit_member);
		cancleBtu = (Button) findViewById(R.id.login_cancle);
		regditBtu = (Button) findViewById(R.id.login_regdit);
		yaoqing = (Button) findViewById(R.id.login_yaoqing);
		forgetBtu = (Button) findViewById(R.id.login_btuWgmm);
		loginBtu = (Button) findViewById(R.id.login_btuEnter);
		phoneEdt = (EditText) findViewById(R.id.login_ePhone);
		pwdEdt = (EditText) findViewById(R.id.login_ePwd);

		cancleBtu.setOnClickListener(this);
		regditBtu.setOnClickListener(this);
		forgetBtu.setOnClickListener(this);
		loginBtu.setOnClickListener(this);
		cartRegBtn.setOnClickListener(this);
		yaoqing.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent serves the navigation cases; each navigation also finishes the login screen,
		// while cancel only finishes.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.login_cancle:
			finish();
			break;

		case R.id.login_btuWgmm:
			intent.setClass(LoginActivity.this, LostVerifyCodeActivity.class);
			startActivity(intent);
			finish();
			break;

		case R.id.login_btuEnter:
			String phone = phoneEdt.getText().toString();
			String pwd = pwdEdt.getText().toString();
			// An early return while a login runs keeps requests to one at a time.
			if (this.mLoginTask != null
					&& this.mLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
				return;
			}
			// Validation comes before the network check: the account must pass authCart and the
			// password must not be empty.
			if(!AuthInputUtil.authCart(phone)){
				ToastUtil.showToast(this, "请输入正确的手机号或会员卡号");
				return;
			}
			if(AuthInputUtil.empty(pwd)){
				ToastUtil.showToast(this, "请输入密码");
				return;
			}
			if (NetWorkUtil.isNetworkAvailable(context)) {
				mLoginTask = new LoginTask();
				mLoginTask.setListener(mLoginTaskListener);
				TaskParams params = new TaskParams();
				params.put("phone", phone);
				params.put("password", pwd);
				mLoginTask.execute(params);
			} else {
				ToastUtil.showNetWork(context);
			}
			break;

		case R.id.login_regdit:
			intent.setClass(LoginActivity.this, RegPhoneGetCodeActivity.class);
			startActivity(intent);
			finish();
			break;

		case R.id.login_regdit_member:
			intent.setClass(LoginActivity.this, RegMemberCartActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.login_yaoqing:
			intent.setClass(LoginActivity.this, RegYQGetCodeActivity.class);
			startActivity(intent);
			finish();
			break;

		}
	}

	private class LoginTask extends GenericTask {

		private String msg = "登录失败";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// An exception from the service supplies msg and gives FAILED; a null customer gives
			// NAMEPWD_ERROR.
			TaskParams param = params[0];
			publishProgress("正在登录中...");
			String phone;
			String pwd;
			try {
				phone = param.getString("phone");
				pwd = param.getString("password");
				customer = loginService.loginFromLocal(phone, pwd);
				Log.i(TAG, String.valueOf(customer));
			}  catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
			TaskResult result;
			// Credentials and city are saved only after a successful login; commit writes them
			// synchronously before OK is returned.
			if (customer != null) {
				SharedPreferences.Editor editor = SmartComApplication.mPref
						.edit();
				editor.putString("username_key", phone);
				editor.putString("password_key", pwd);
				editor.putString("login_city_key", SmartComApplication.choseCity);
				editor.commit();
				result = TaskResult.OK;
			} else {
				msg = "登录失败";
				publishProgress(msg);
				result = TaskResult.NAMEPWD_ERROR;
			}
			return result;
		}
	}

	/**
	 * Each outcome first dismisses the dialog through loadingHandler.
	 */
	private TaskListener mLoginTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "Login";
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
			if (result == TaskResult.OK) {
				Log.i(TAG, "登录成功=================");
				loadingHandler.sendEmptyMessage(1);
				// Publishes the signed-in customer and city for other screens, then sets push tags
				// and caches the customer's addresses before closing.
				SmartComApplication.customer = customer;
				SmartComApplication.login_city=SmartComApplication.choseCity;
				Utils.setBdPushTag(context);
				SmartComApplication.customerAddresses = customer.getCustomeraddresses();
				finish();
			} else if (result == TaskResult.NAMEPWD_ERROR) {
				loadingHandler.sendEmptyMessage(1);
				TaskFeedback.getInstance(1, LoginActivity.this)
						.failed(((LoginTask) task).getMsg());
			} else {
				loadingHandler.sendEmptyMessage(1);
				TaskFeedback.getInstance(1, LoginActivity.this)
						.failed(((LoginTask) task).getMsg());
			}
		}
	};
}
