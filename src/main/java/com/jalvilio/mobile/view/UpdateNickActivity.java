/*
 * Edits the customer's nickname. Save checks the trimmed text, sends it to PersonalService on a
 * background task and, on success, copies it into SmartComApplication.customer and closes the
 * screen. A failure leads either to an automatic login or to an error shown through TaskFeedback.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.jalvilio.mobile.util.AutoLoginUtil;
import com.jalvilio.mobile.util.LoadingDialog;

import java.io.UnsupportedEncodingException;

public class UpdateNickActivity extends Activity{
	private Context mContext;
	private EditText edt;
	private PersonalService personalService;
	private LoadingDialog loadingDialog;
	/**
	 * Set by UpDateTask only after the service accepts the new name, then read by the listener on
	 * success.
	 */
	private String nickname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_person_nickname);
		mContext=this;
		personalService=new PersonalService(mContext);
		loadingDialog=new LoadingDialog(mContext, "修改昵称...");
		init();
	}

	private void init() {
		edt=(EditText)findViewById(R.id.edt);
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
				try {
					// The limit counts GB18030 bytes, not characters. ASCII letters take one byte
					// and common Chinese characters two, so ten Chinese characters (20 bytes) pass
					// and eleven (22 bytes) are rejected.
					int size=str.getBytes("GB18030").length;
					if(str==null||"".equals(str)){
						Toast.makeText(mContext, "昵称不能为空！", 500).show();
					}else if(size>20){
						Toast.makeText(mContext, "昵称不能超过20个长度！", 500).show();
					}else{
						upDate(str);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			   
			}
		});
	}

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
				String nick=taskParams.getString("KEY");
				boolean ok=personalService.updateNickName(nick);
				if(ok){
					nickname=nick;
					result=TaskResult.OK;
				}else{
					result=TaskResult.FAILED;
				}
			} catch (Exception e) {
				// Keeping the default when the exception has no message leaves msg non-null, which
				// the equals call in the listener relies on.
				if(e.getMessage()!=null){
					msg=e.getMessage();
				}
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
				SmartComApplication.customer.setNickName(nickname);
				finish();
			}else{
				  // A message of exactly "10000" runs AutoLoginUtil.login instead of reporting an
				  // error; the screen stays open either way.
				  if(((UpDateTask)task).getMsg().equals("10000")){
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
