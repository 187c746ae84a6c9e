/*
 * Runs the first step of password recovery: the user enters a phone number, and onClick checks it
 * and network access, then starts a VerifyCodeTask that asks VerifyCodeSerivce for a code. While
 * the task runs, the form is disabled and loadingDialog is shown. The listener then dismisses the
 * dialog, re-enables the form, and either opens LostPassWordActivity with the phone number and the
 * received code or reports the failure through TaskFeedback. The activity stays on the back stack
 * after opening the next screen and registers for FINISH_ACTIVITY so that broadcast can reach it.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalvilio.mobile.broadcast.BroadcastActivity;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.service.VerifyCodeSerivce;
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

public class LostVerifyCodeActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "LostVerifyCodeActivity";

	private Button cancleBtu, loginBtu, enterCodeBtu;

	private EditText phoneEdt;

	private Context context;

	// 动态广播
	private BroadcastActivity broadcastActivity;
	boolean isOK = false;
	private String verifyCode = "";
	private String mobileNumber;
	private GenericTask mVerifyCodeTask;
	private VerifyCodeSerivce mVerifyCodeService;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_wjmm_phone);
		context = this;
		loadingDialog = new LoadingDialog(this, "正在获取验证码...");
		broadcastActivity = new BroadcastActivity(this, this);
		broadcastActivity.registBroad(BroadcastActivity.FINISH_ACTIVITY);
		mVerifyCodeService = new VerifyCodeSerivce(context);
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
		cancleBtu = (Button) findViewById(R.id.wjmm_phone_cancle);
		loginBtu = (Button) findViewById(R.id.wjmm_phone_reglogin);
		enterCodeBtu = (Button) findViewById(R.id.wjmm_phone_btuEnter);

		phoneEdt = (EditText) findViewById(R.id.wjmm_phone_ePhone);
		cancleBtu.setOnClickListener(this);
		loginBtu.setOnClickListener(this);
		enterCodeBtu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.wjmm_phone_cancle:
			finish();
			break;
		case R.id.wjmm_phone_reglogin:
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.wjmm_phone_btuEnter:
			String phone = phoneEdt.getText().toString();
			// Stored before any check, because onPostExecute reads this field, not the task
			// params, when it forwards the number.
			mobileNumber=phone;
			// 上一次请求尚未结束时不重复发送
			if (null != mVerifyCodeTask
					&& mVerifyCodeTask.getStatus() == AsyncTask.Status.RUNNING) {
				return;
			}
			// Checks stop at the first failure: first an empty field, then a number that
			// AuthInputUtil.authPhone rejects, then no network. Each gets its own toast, and no
			// task starts.
			if (AuthInputUtil.empty(phone)) {
				ToastUtil.showToast(this, "请输入手机号");
			} else if (!AuthInputUtil.authPhone(phone)) {
				ToastUtil.showToast(this, "手机格式不正确，请重新输入");
			} else if (NetWorkUtil.isNetworkAvailable(context)) {
				// A fresh task is made for each request; the RUNNING check above keeps two from
				// overlapping.
				mVerifyCodeTask = new VerifyCodeTask();
				mVerifyCodeTask.setListener(mVerifyCodeTaskListener);
				TaskParams params = new TaskParams();
				params.put("phone", phone);
				mVerifyCodeTask.execute(params);
			} else {
				ToastUtil.showNetWork(context);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Locks every control during the request; enableVerifyCode restores the same four.
	 */
	private void disableVerifyCode() {
		cancleBtu.setEnabled(false);
		loginBtu.setEnabled(false);
		phoneEdt.setEnabled(false);
		enterCodeBtu.setEnabled(false);
	}

	private void enableVerifyCode() {
		cancleBtu.setEnabled(true);
		loginBtu.setEnabled(true);
		phoneEdt.setEnabled(true);
		enterCodeBtu.setEnabled(true);
	}

	/**
	 * Any message closes the loading dialog; the checks make it a no-op when the dialog is already
	 * gone.
	 */
	private Handler loadingHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	};

	private TaskListener mVerifyCodeTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "VerifyCode";
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				loadingHandler.sendEmptyMessage(1);
				TaskFeedback.getInstance(1,
						LostVerifyCodeActivity.this).success("");
				enableVerifyCode();
				Intent intent = new Intent(LostVerifyCodeActivity.this,
						LostPassWordActivity.class);
				// verifyCode was written by the background task before it returned OK, so the
				// received code travels with the phone number to the next screen.
				intent.putExtra("mobileNumber", mobileNumber);
				intent.putExtra("code", verifyCode);
				// This activity is not finished here, so pressing back on the password screen
				// returns to it.
				startActivity(intent);
			} else {
				loadingHandler.sendEmptyMessage(1);
				TaskFeedback.getInstance(1,
						LostVerifyCodeActivity.this).failed(
						((VerifyCodeTask) task).getMsg());
				enableVerifyCode();
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
			disableVerifyCode();
			loadingDialog.show();
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}
	};

	/**
	 * msg keeps the default text unless the service returns an empty code or throws; in those
	 * cases it holds the reason the listener passes to TaskFeedback.
	 */
	private class VerifyCodeTask extends GenericTask {
		private String msg = "获取失败";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			publishProgress("正在获取验证码");
			try {
				String phone = param.getString("phone");
				// Writes the activity field directly so onPostExecute can forward the code; an
				// empty string from the service is treated as failure.
				verifyCode = mVerifyCodeService.getVerifyCode(phone, "", 2);
				if ("".equals(verifyCode)) {
					msg = "获取失败";
					publishProgress(msg);
					return TaskResult.FAILED;
				}
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

}
