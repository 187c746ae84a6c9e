/*
 * Runs the last step of password recovery: the phone number arrives in the launching intent under
 * "mobileNumber", the user types the verification code and a new password twice, and onClick
 * validates these before starting a RegditTask. The task calls RegisterService.doLostPassWord off
 * the UI thread, keeps the returned customer in SmartComApplication.customer and saves the phone
 * and password to the default SharedPreferences. While the task runs, regditTaskListener locks the
 * form and shows loadingDialog. Afterwards it either broadcasts FINISH_ACTIVITY and opens
 * MainTabHostActivity, or shows an error dialog and unlocks the form. The activity registers for
 * FINISH_ACTIVITY itself in onCreate and unregisters in onDestroy.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalvilio.mobile.MainTabHostActivity;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.broadcast.BroadcastActivity;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Customer;
import com.jalvilio.mobile.service.RegisterService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.AuthInputUtil;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class LostPassWordActivity extends Activity implements View.OnClickListener {
	private Button cancleBtn, enterBtn;

	private Button regditBtn;

	private EditText eauthcodeEdt, pwdEdt, confirmEdt;

	private Context context;

	private String mobileNumber, code;
	// 动态广播
	private BroadcastActivity broadcastActivity;
	boolean isOK = false;

	private LoadingDialog loadingDialog;

	private Customer customer;

	private SharedPreferences mPref;
	private RegisterService mRegditService;
	private GenericTask regditTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_wjmm_pwd);
		context = this;
		loadingDialog = new LoadingDialog(this, "正在修改密码...");
		broadcastActivity = new BroadcastActivity(this, this);
		// This registration is paired with unregistBroad in onDestroy, and the same action is sent
		// from onPostExecute on success.
		broadcastActivity.registBroad(BroadcastActivity.FINISH_ACTIVITY);
		mRegditService = new RegisterService(context);
		mPref = PreferenceManager.getDefaultSharedPreferences(context);

		// May be null if the caller put no extra; the task passes it unchanged to doLostPassWord.
		mobileNumber = getIntent().getStringExtra("mobileNumber");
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
	}

	private void setupView() {
		cancleBtn = (Button) findViewById(R.id.wjmm_pwd_cancle);
		enterBtn = (Button) findViewById(R.id.wjmm_pwd_regdit);
		regditBtn = (Button) findViewById(R.id.wjmm_pwd_btuEnter);

		eauthcodeEdt = (EditText) findViewById(R.id.wjmm_pwd_eauthCode);
		pwdEdt = (EditText) findViewById(R.id.wjmm_pwd_ePwd);
		confirmEdt = (EditText) findViewById(R.id.wjmm_pwd_eConfirm);

		cancleBtn.setOnClickListener(this);
		enterBtn.setOnClickListener(this);
		regditBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wjmm_pwd_cancle:
			finish();
			break;
		case R.id.wjmm_pwd_regdit:
		case R.id.wjmm_pwd_btuEnter:
			String eauthCode = eauthcodeEdt.getText().toString();
			String pwd = pwdEdt.getText().toString();
			String confirm = confirmEdt.getText().toString();
			// Checks run in order and stop at the first failure, so only one toast appears. With
			// code "1234", password "abc" and confirmation "abd", the first three checks pass, the
			// mismatch toast is shown and no task starts.
			if (AuthInputUtil.empty(eauthCode)) {
				ToastUtil.showToast(this, "请输入验证码");
			} else if (AuthInputUtil.empty(pwd)) {
				ToastUtil.showToast(this, "请输入密码");
			} else if (AuthInputUtil.empty(confirm)) {
				ToastUtil.showToast(this, "请确认密码");
			} else if (!confirm.equals(pwd)) {
				ToastUtil.showToast(this, "两次输入的密码不一致");
			} else {
				// A new task object is made for each submit, because the listener casts the
				// finished task back to RegditTask to read its message.
				regditTask = new RegditTask();
				regditTask.setListener(regditTaskListener);
				TaskParams params = new TaskParams();
				params.put("eauthCode", eauthCode);
				params.put("password", pwd);
				params.put("mobileNumber", mobileNumber);
				regditTask.execute(params);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Disables every button and field, cancel included, so no second submit or exit can happen
	 * while the request runs; enableLogin turns back on exactly this set.
	 */
	private void disableLogin() {
		cancleBtn.setEnabled(false);
		enterBtn.setEnabled(false);
		regditBtn.setEnabled(false);
		eauthcodeEdt.setEnabled(false);
		pwdEdt.setEnabled(false);
		confirmEdt.setEnabled(false);
	}

	private void enableLogin() {
		cancleBtn.setEnabled(true);
		enterBtn.setEnabled(true);
		regditBtn.setEnabled(true);
		eauthcodeEdt.setEnabled(true);
		pwdEdt.setEnabled(true);
		confirmEdt.setEnabled(true);
	}

	/**
	 * Any message dismisses the loading dialog, whatever its what value; the null and isShowing
	 * checks make a repeated message harmless.
	 */
	private Handler loadingHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	};

	private TaskListener regditTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "lostPassword";
		}

		@Override
		public void onPreExecute(GenericTask task) {
			disableLogin();
			loadingDialog.show();
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			loadingHandler.sendEmptyMessage(1);
			if (result == TaskResult.OK) {
				TaskFeedback.getInstance(1,
						LostPassWordActivity.this).success("");
				enableLogin();
				// Sent before the main screen starts, so screens registered for this action, such
				// as LostVerifyCodeActivity, receive it.
				Intent i = new Intent(BroadcastActivity.FINISH_ACTIVITY);
				sendBroadcast(i);
				Intent intent = new Intent(LostPassWordActivity.this,
						MainTabHostActivity.class);
				startActivity(intent);
				finish();
			} else {
				// 操作失败，弹出提示框
				new AlertDialog.Builder(context)
						.setTitle("提示")
						.setMessage(
								"操作失败" + ((RegditTask) task).getMsg())
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
				// TaskFeedback gets the same message the dialog shows. The form is unlocked so the
				// user can correct the code or password and submit again.
				TaskFeedback.getInstance(1,
						LostPassWordActivity.this).failed(
						((RegditTask) task).getMsg());
				enableLogin();
			}
		}
	};

	/**
	 * Background half of the flow. msg starts as the generic failure text and is replaced on a
	 * null result or an exception, so the listener can read it through getMsg after a FAILED
	 * result.
	 */
	private class RegditTask extends GenericTask {

		private String msg = "修改密码失败";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			publishProgress("正在修改密码...");
			try {
				// Passes the activity's mobileNumber field together with the code and password
				// from the params; the result is written straight into the shared
				// SmartComApplication.customer.
				SmartComApplication.customer = mRegditService.doLostPassWord(
						mobileNumber, param.getString("eauthCode"),
						param.getString("password"));
				// A null customer counts as failure, and returning FAILED skips the preference
				// write below.
				if (SmartComApplication.customer == null) {
					msg = "修改密码失败";
					publishProgress(msg);
					return TaskResult.FAILED;
				}
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
			// Reached only with a non-null customer. The stored phone comes from the returned
			// customer, not from the intent, and commit writes synchronously on this background
			// thread.
			SharedPreferences.Editor editor = mPref.edit();
			editor.putString("username_key", SmartComApplication.customer.getPhone());
			editor.putString("password_key",
					param.getString("password"));
			editor.commit();
			return TaskResult.OK;
		}
	};
}
