/*
 * Edits the logged-in customer's birthday. The field starts from SmartComApplication.customer and
 * can only be changed through a wheel date-picker dialog; Save sends the trimmed text to
 * PersonalService on a background task. On success the new value is copied into the shared
 * customer and the screen closes. On failure the listener either starts an automatic login or
 * shows the error through TaskFeedback.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.service.PersonalService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.timeutil.JudgeDate;
import com.jalvilio.mobile.timeutil.ScreenInfo;
import com.jalvilio.mobile.timeutil.WheelMain;
import com.jalvilio.mobile.ui.CustomDialog;
import com.jalvilio.mobile.util.AutoLoginUtil;
import com.jalvilio.mobile.util.LoadingDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UpdateBirthdayActivity extends Activity{
	private Context mContext;
	private EditText edt;
	/**
	 * Starts as the customer's current birthday. UpDateTask overwrites it with the saved value so
	 * the listener can copy that value into the customer.
	 */
	private String birthday;
	private PersonalService personalService;
	private LoadingDialog loadingDialog;
	WheelMain wheelMain;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_person_birthday);
		mContext=this;
		personalService=new PersonalService(mContext);
		loadingDialog=new LoadingDialog(mContext, "修改生日...");
		init();
	}

	private void init() {
		 edt=(EditText)findViewById(R.id.edt);
		 if(SmartComApplication.customer!=null){
		   birthday=SmartComApplication.customer.getBirthday();
		 }else{
			birthday="";
		 }
		 edt.setText(birthday);
		 // TYPE_NULL keeps the soft keyboard closed, so the text only changes through the picker
		 // dialog.
		 edt.setInputType(InputType.TYPE_NULL);
		 edt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				View timepickerview = LayoutInflater.from(UpdateBirthdayActivity.this).inflate(R.layout.timepicker, null);
				ScreenInfo screenInfo = new ScreenInfo(UpdateBirthdayActivity.this);
				wheelMain = new WheelMain(timepickerview);
				wheelMain.screenheight = screenInfo.getHeight();
				String time = edt.getText().toString();
				Calendar calendar = Calendar.getInstance();
				// Text in yyyy-MM-dd form seeds the wheels with that date. Anything else, such as
				// an empty birthday, leaves the calendar at the current date.
				if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
					try {
						calendar.setTime(dateFormat.parse(time));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				int year = calendar.get(Calendar.YEAR);
				// Calendar months are zero-based and are passed on unchanged, so "1990-03-15"
				// gives year 1990, month 2, day 15.
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);

				wheelMain.initDateTimePicker(year, month, day);
				CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
				builder.setTitle("选择时间");
				builder.setContentView(timepickerview);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only the confirm button copies the picked date into the field; cancel
						// leaves the text as it was.
						edt.setText(wheelMain.getTime());
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.save).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String str=edt.getText().toString().trim();
				// Because the text is trimmed first, a field holding only spaces is rejected like
				// an empty one.
				if(str==null||"".equals(str)){
					Toast.makeText(mContext, "时间不能为空！", 500).show();
				}else{
				  upDate(str);
				}
			}
		});
	}
   /**
    * Parser used to seed the picker. As an instance field it is created at construction, before
    * the click listener can run.
    */
   DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	protected void upDate(String str) {
		UpDateTask task=new UpDateTask();
		task.setListener(upDateListener);
		TaskParams params=new TaskParams();
		params.put("KEY", str);
		task.execute(params);
	}
	private class UpDateTask extends GenericTask{
		private String msg="获取消息失败";
		public String getMsg(){
			return msg;
		}
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams taskParams=params[0];
			TaskResult result=null;
			try {
				String birthday=taskParams.getString("KEY");
				// A false return keeps msg at its default text, which the listener then shows. An
				// exception replaces msg with the exception's message.
				boolean ok=personalService.updateBirthday(birthday);
				if(ok){
					UpdateBirthdayActivity.this.birthday=birthday;
					result=TaskResult.OK;
				}else{
					result=TaskResult.FAILED;
				}
			} catch (Exception e) {
				msg=e.getMessage();
				publishProgress(msg);
				result=TaskResult.FAILED;
			}
			return result;
		}	
	}
	private TaskListener upDateListener = new TaskAdapter() {
		@Override
		public String getName() {
			return "upDateListener";
		}
		@Override
		public void onPreExecute(GenericTask genericTask) {
		    loadingDialog.show();
		}
		@Override
		public void onPostExecute(GenericTask task,TaskResult result) {
			loadingHandler.sendEmptyMessage(1);
			if(result==TaskResult.OK){
			   SmartComApplication.customer.setBirthday(birthday);
			   finish();
			}else{
			   // A message of exactly "10000" runs AutoLoginUtil.login instead of reporting an
			   // error. The screen stays open in both failure branches.
			   if("10000".equals(((UpDateTask)task).getMsg())){
				   AutoLoginUtil autoLoginUtil = new AutoLoginUtil(mContext);
					autoLoginUtil.login();
				}else{
					TaskFeedback.getInstance(1, mContext)
					.failed(((UpDateTask)task).getMsg());
				}
			}
		}
		public void onProgressUpdate(GenericTask task, Object param) {
		}
	};
	/**
	 * 消息队列监听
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
