/*
 * Lets a logged-in user type a suggestion, send it to the property service in the background, and
 * close this screen with a result for the caller. The submit button checks, in order, that the
 * text is not empty, that a network is available, that a customer is logged in, and the
 * application's isPropertyOpen value, before it starts a SubmitTask. The task calls
 * PropertyService.submitSuggestion off the UI thread and records a message when it fails.
 * submitListener shows the loading dialog before the task runs. Afterwards it dismisses the dialog
 * through loadingHandler and either finishes with result code 2, starts an automatic login, or
 * shows the failure message.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.service.PropertyService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.AutoLoginUtil;
import com.jalvilio.mobile.util.DialogUtil;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.NetWorkUtil;
import com.jalvilio.mobile.util.ToastUtil;

public class PropertySubSuggestionActivity extends Activity {
	private Context mContext;
	/**
	 * Stays "" unless the application's id differs from "" when the screen is created; this is the
	 * value sent as "id".
	 */
	private String propertyCompanyId = "";
	private EditText editText;
	private Button back,submit;
	private LoadingDialog loadingDialog;
	private PropertyService propertyService;
	
	/**
	 * Dismisses the dialog for any message, whatever its what code, and does nothing if the dialog
	 * is already hidden.
	 */
	private Handler loadingHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			if(loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
		}
	};
	
	private TaskListener submitListener = new TaskAdapter() {
		@Override
		public String getName() {
			return "submitListener";
		}
		
		@Override
		public void onPreExecute(GenericTask task) {
			loadingDialog.show();
		}
		
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			loadingHandler.sendEmptyMessage(1);
			if(result == TaskResult.OK){
				Intent intent = new Intent(mContext,PropertyComplaintActivity.class);
				PropertySubSuggestionActivity.this.setResult(2, intent);
				PropertySubSuggestionActivity.this.finish();
			}else{
				// A task message of "10000" starts an automatic login instead of a failure notice;
				// the cast holds because this listener is attached only to SubmitTask instances.
				if("10000".equals(((SubmitTask) task).getMsg())){
					AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
					loginUtil.login();
				}else{
					TaskFeedback.getInstance(1,mContext).failed(((SubmitTask) task).getMsg());
				}
			}
		}
		
		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_property_submit_suggertion);
		mContext = this;
		loadingDialog = new LoadingDialog(PropertySubSuggestionActivity.this,"提交...");
		propertyService = new PropertyService(this);
		String id = SmartComApplication.propertyCompanyId;
		// "".equals(null) is false, so a null application id is copied as well; only an exact ""
		// keeps the default.
		if(!"".equals(id)){
			this.propertyCompanyId = SmartComApplication.propertyCompanyId;
		}
		back = (Button)this.findViewById(R.id.submitSuggestion_back);
		submit = (Button)this.findViewById(R.id.submitSuggestion_ok);
		editText = (EditText)this.findViewById(R.id.submitSuggestion_edt);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PropertySubSuggestionActivity.this.finish();
			}
		});
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = editText.getText().toString();
				// Only an empty string is rejected, so text made only of spaces is still
				// submitted.
				if(str==null||"".equals(str)){
					ToastUtil.showToast(mContext, "描述内容不能为空");
				}else{
					if(!NetWorkUtil.isNetworkAvailable(mContext)){
						ToastUtil.showNetWork(mContext);
						return;
					}
					if(SmartComApplication.customer==null){
						DialogUtil.loginShow(mContext);
						return;
					}
					// A value other than 1, 2 or 3 matches none of these branches, so the click
					// then has no effect.
					if(1==SmartComApplication.isPropertyOpen){
						ToastUtil.showToast(mContext, "您的小区尚未开通物业服务");
						return;
					}
					if(3==SmartComApplication.isPropertyOpen){
						DialogUtil.propertyShow(mContext);
						return;
					}
					if(2==SmartComApplication.isPropertyOpen){
						TaskParams params = new TaskParams();
						params.put("id", propertyCompanyId);
						params.put("content", str);
						SubmitTask submitTask = new SubmitTask();
						submitTask.setListener(submitListener);
						submitTask.execute(params);
					}
				}
			}
		});
	}
	
	private class SubmitTask extends GenericTask{
		private String msg = "";
		public String getMsg() {
			return msg;
		}
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// Only the first TaskParams passed to execute is read.
			TaskParams param = params[0];
			TaskResult result;
			try {
				String id = param.getString("id");
				String content = param.getString("content");
				boolean isOk = propertyService.submitSuggestion(id,content);
				// When the service returns false, msg is set to "", so onPostExecute passes an
				// empty message to TaskFeedback.
				if(!isOk){
					msg = "";
					publishProgress(msg);
					result = TaskResult.FAILED;
				}else{
					result = TaskResult.OK;	
				}
			} catch (Exception e) {
				// Any exception makes the result FAILED, and its message (which can be null) is
				// what onPostExecute compares with "10000" and shows.
				msg = e.getMessage();
				publishProgress(msg);
				result = TaskResult.FAILED;
			}
			return result;
		}
	}
}
