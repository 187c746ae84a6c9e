/*
 * Collects a service-booking form, fetches the list of business types before letting the user pick
 * one, and submits the filled order over the network. Tapping the service-name field runs
 * LoadBusinesTask, which stores the fetched types in SmartComApplication.unicomBusiness and then
 * opens YuyueServiceActivity for a result. onActivityResult writes the chosen id into selectId and
 * its name into the field. The next button validates the required fields, builds unicomOrder and
 * runs SubmitTask, whose listener opens the success or failure screen. Both tasks show the shared
 * loading dialog before they run and hide it through loadingHandler when they finish.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.broadcast.BroadcastActivity;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.UnicomOrder;
import com.jalvilio.mobile.service.LianTongService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.NetWorkUtil;
import com.jalvilio.mobile.util.TipsToast;
import com.jalvilio.mobile.util.ToastUtil;

public class YuyueActivity extends Activity {

	/**
	 * Registered for the FINISH_ACTIVITY action in onCreate and unregistered in onDestroy;
	 * YuyueOkActivity's confirm button sends that action.
	 */
	BroadcastActivity broadcastActivity;
	private LianTongService service;
	private Context mContext;
	private LoadingDialog loadingDialog;
	/**
	 * Business-type id returned by the picker screen. It stays null until onActivityResult
	 * receives result code 2, and it is copied into the order on submit.
	 */
	private String selectId; // 选中的ID

	private TextView serviceName;
	private EditText areaName;
	private EditText phone;
	private EditText fullName;
	private EditText address;
	private EditText mark;

	/**
	 * Built on the UI thread right before SubmitTask runs and read by that task's background work,
	 * so it must be assigned before execute is called.
	 */
	private UnicomOrder unicomOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_unicon_yuyue);
		mContext = this;
		service = new LianTongService(mContext);
		loadingDialog = new LoadingDialog(mContext);
		init();
		broadcastActivity = new BroadcastActivity(mContext, this);
		broadcastActivity.registBroad(BroadcastActivity.FINISH_ACTIVITY);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		broadcastActivity.unregistBroad();
	}

	/**
	 * Binds the form views and wires three click handlers; the service-name field works as a
	 * button that starts the type lookup instead of taking typed text.
	 */
	private void init() {
		serviceName = (TextView) findViewById(R.id.service_name);
		areaName = (EditText) findViewById(R.id.area_name);
		phone = (EditText) findViewById(R.id.phone);
		fullName = (EditText) findViewById(R.id.fullname);
		address = (EditText) findViewById(R.id.address);
		mark = (EditText) findViewById(R.id.mark);

		serviceName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked before the task is created, so no loading dialog or request starts while
				// offline.
				if (!NetWorkUtil.isNetworkAvailable(mContext)) {
					ToastUtil.showNetWork(mContext);
					return;
				}

				LoadBusinesTask busTask = new LoadBusinesTask();
				TaskParams params = new TaskParams();
				busTask.setListener(LoadBusinesListener);
				busTask.execute(params);
			}
		});

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String _areaName = areaName.getText().toString();
				String _serviceName = serviceName.getText().toString();
				String _phone = phone.getText().toString();
				String _fullName = fullName.getText().toString();
				String _address = address.getText().toString();
				String _mark = mark.getText().toString();

				// Required fields are checked in this order and only the first empty one is
				// reported; address and remark may be left empty.
				if (_serviceName == null || "".equals(_serviceName)) {
					ToastUtil.showToast(mContext, "请选择业务类型");
					return;
				}
				if (_areaName == null || "".equals(_areaName)) {
					ToastUtil.showToast(mContext, "请输入您所在小区名称");
					return;
				}
				if (_phone == null || "".equals(_phone)) {
					ToastUtil.showToast(mContext, "请输入您的手机号");
					return;
				}
				if (_fullName == null || "".equals(_fullName)) {
					ToastUtil.showToast(mContext, "请输入您的真实姓名");
					return;
				}

				// Network is checked only after the form passes, so validation toasts still appear
				// while offline.
				if (!NetWorkUtil.isNetworkAvailable(mContext)) {
					ToastUtil.showNetWork(mContext);
					return;
				}

				unicomOrder = new UnicomOrder();
				unicomOrder.setUnicomBusinessTypeId(selectId);
				unicomOrder.setCommunityName(_areaName);
				unicomOrder.setMobile(_phone);
				unicomOrder.setRealName(_fullName);
				unicomOrder.setDetailAddress(_address);
				unicomOrder.setDescription(_mark);

				SubmitTask task = new SubmitTask();
				task.setListener(SubmitTaskListener);

				TaskParams params = new TaskParams();
				task.execute(params);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 carries a selection, read from the "id" and "name" extras; any other
		// result keeps the previous choice and text.
		if (resultCode == 2) {
			selectId = data.getStringExtra("id");
			serviceName.setText(data.getStringExtra("name"));
		}
	}

	/**
	 * Fetches business types on a worker thread and publishes them through a static field of
	 * SmartComApplication rather than an intent extra, so other screens can read them once this
	 * task succeeds.
	 */
	private class LoadBusinesTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				SmartComApplication.unicomBusiness = service
						.loadUnicomBusiness();
				// A null result counts as failure and leaves msg empty; an exception instead puts
				// its message in msg for the listener's tip.
				return SmartComApplication.unicomBusiness == null ? TaskResult.FAILED
						: TaskResult.OK;
			} catch (Exception e) {
				msg = e.getMessage();
				return TaskResult.FAILED;
			}
		}
	}

	/**
	 * Any message dismisses the dialog if it is showing, and the what value sent with it is never
	 * read. The isShowing check makes a second message do nothing.
	 */
	private Handler loadingHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (null != loadingDialog && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		};
	};

	private TaskListener LoadBusinesListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "LoadBusinesListener";
		}

		@Override
		public void onPreExecute(GenericTask task) {
			loadingDialog.show();
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// The dialog is hidden before branching, so it closes on both success and failure.
			loadingHandler.sendEmptyMessage(1);
			if (result == TaskResult.OK) {
				Intent intent = new Intent(mContext, YuyueServiceActivity.class);
				// Request code 0; the answer arrives in onActivityResult, which looks only at the
				// result code.
				startActivityForResult(intent, 0);
			} else {
				// Shows the exception text for 1000 ms; when the fetch returned null the text is
				// empty.
				TipsToast.makeText_2(mContext, ((LoadBusinesTask) task).getMsg(), 1000).show();
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {

		}
	};

	/**
	 * Sends unicomOrder on a worker thread; a false return from submitOrder and any exception both
	 * yield FAILED.
	 */
	private class SubmitTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				return !service.submitOrder(unicomOrder) ? TaskResult.FAILED
						: TaskResult.OK;
			} catch (Exception e) {
				msg = e.getMessage();
				return TaskResult.FAILED;
			}
		}
	}

	private TaskListener SubmitTaskListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "SubmitTaskListener";
		}

		@Override
		public void onPreExecute(GenericTask task) {
			loadingDialog.show();
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			loadingHandler.sendEmptyMessage(1);
			// Either outcome opens a new screen without calling finish(), so this form stays
			// underneath with its entries.
			if (result == TaskResult.OK) {
				Intent intent = new Intent(mContext, YuyueOkActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(mContext, YuyueFailedActivity.class);
				startActivity(intent);
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {

		}
	};

}
