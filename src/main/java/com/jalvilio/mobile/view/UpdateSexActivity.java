/*
 * Lets the user choose a gender in a spinner and save it. init maps the stored code from
 * SmartComApplication.customer to a spinner position, and the save button maps the selected label
 * back to a code passed to upDate. UpDateTask sends the code through PersonalService and records
 * it in sexF on success. upDateListener then copies sexF into the shared customer and closes the
 * screen, with the loading dialog shown as the task starts and hidden by loadingHandler when it
 * ends.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.service.PersonalService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.AutoLoginUtil;
import com.jalvilio.mobile.util.LoadingDialog;

public class UpdateSexActivity extends Activity{

	private Context mContext; 

	private LoadingDialog loadingDialog;
	private PersonalService personalService;
	
	private Spinner sex;  //选择性别
	/**
	 * Positions 0, 1 and 2 line up with codes 3, 1 and 2 in the save handler, and init uses the
	 * same order.
	 */
	private String[] sexs = {"保密", "男", "女"};  
	private ArrayAdapter<String> adapter;
	/**
	 * Gender code recorded by UpDateTask on success and applied to the shared customer by
	 * upDateListener.
	 */
	private int sexF;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_person_sex);
		mContext = this;
		personalService = new PersonalService(mContext);
		loadingDialog = new LoadingDialog(mContext, "修改性别...");
		init();
	}
/**
 * 对界面设置进行校验，进行刷新重设
 */
	private void init() {
		// 性别选择框
		sex = (Spinner) findViewById(R.id.sex);
		// 将可选内容与ArrayAdapter连接起来
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, sexs);
		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		sex.setAdapter(adapter);
		// 按当前性别选中对应项
		int ger = 3;
		// With no customer, ger stays 3 and the spinner starts at position 0. Codes 1 and 2 select
		// the matching label; for example, code 2 selects position 2.
		if (SmartComApplication.customer!=null)
		ger = SmartComApplication.customer.getSex();
		int position = 0;
		if (ger == 1)
			position = 1;
		else if (ger == 2)
			position = 2;
		sex.setSelection(position);
		//返回按钮
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
		//  保存按钮，跟新数据   
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 上传所选性别
				String str = sex.getSelectedItem().toString();
				// Any label other than the two genders, here the first item, saves as code 3. So a
				// customer whose code is 0 and who saves without changing becomes 3.
				int gender = 3;
				if ("男".equals(str)) 
					gender = 1;
				else if ("女".equals(str)) 
					gender = 2;
				upDate(gender);
			}
		});
	}

	protected void upDate(int gender) {
		UpDateTask mUpdateTask = new UpDateTask(); 
		mUpdateTask.setListener(upDateListener);
		TaskParams params = new TaskParams();
		// Stored under KEY as an int, which UpDateTask reads back with getInt.
		params.put("KEY", gender);
		mUpdateTask.execute(params);
	}

	private TaskListener upDateListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "upDateListener";
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// Closes the dialog before the result branches, so it closes on every outcome.
			loadingHandler.sendEmptyMessage(1);
			if (result == TaskResult.OK) {
				// Applies the code UpDateTask recorded, using the shared customer object.
				SmartComApplication.customer.setSex(sexF);
				finish();
			} else {
				String msg = ((UpDateTask)task).getMsg();
				// msg stays empty unless an exception set it, so a plain false from updateSex
				// reaches TaskFeedback with an empty message.
				if ("10000".equals(msg)) {
					AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
					loginUtil.login();
				} else {
					TaskFeedback.getInstance(1, mContext)
							.failed(((UpDateTask)task).getMsg());
				}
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

	private class UpDateTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			TaskResult result;
			try {
				int gender = param.getInt("KEY");
				boolean isOk;
				isOk = personalService.updateSex(gender);
				if (isOk) {
					// sexF changes only on success, so a failed save leaves the previous value in
					// place.
					sexF = gender;
					result = TaskResult.OK;
				} else {
					result = TaskResult.FAILED;
				}
			} catch (Exception e) {
				// The exception message becomes msg, which the listener compares with "10000".
				msg = e.getMessage();
				publishProgress(msg);
				result = TaskResult.FAILED;
			}
			return result;
		}

	}

	private Handler loadingHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	};

}
