/*
 * Shows one info message: its title, its formatted creation time and its HTML content. The message
 * either arrives whole as a Serializable extra, or, when the "push_is_load" flag is set, is
 * fetched by id in LoadTask through PersonalService and shown by loadListener. Every view starts
 * hidden, and setData reveals only those with non-empty values. When the message was fetched,
 * leaving the screen starts AMainTabHostActivity before finishing.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvilio.mobile.AMainTabHostActivity;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.InfoMessage;
import com.jalvilio.mobile.service.PersonalService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.CodeFromat;
import com.jalvilio.mobile.util.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

public class MyMsgDetailActivity extends Activity {
	private Button back;

	private TextView msgName;
	
	private TextView msgTime;
	
	WebView msgContent;
	Context mContext;
	private LoadingDialog loadingDialog;
	InfoMessage info;
	PersonalService service;
	
	/**
	 * Any message posted here dismisses the loading dialog if it is showing; loadListener posts
	 * one when the fetch ends.
	 */
	private Handler loadingHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			if(loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_person_info_msg);
		loadingDialog = new LoadingDialog(this);
		service = new PersonalService(this);
		initView();
		mContext = this;
		Intent intent = getIntent();
		// True means only an id was passed and the message must be fetched; otherwise the whole
		// message is read from the intent.
		isLoad = intent.getBooleanExtra("push_is_load", false);
		if(isLoad){
			messageId = intent.getStringExtra("push_msg_id");
			loadData();
		}else{
			info = (InfoMessage) intent.getSerializableExtra("key");
			if(info != null){
				setData();
			}
		}
	}
	/**
	 * Id of the message to fetch; it is set only on the fetch path.
	 */
	String messageId = "";
	boolean isLoad = false;
	private void loadData(){
		TaskParams params = new TaskParams();
		LoadTask task = new LoadTask();
		task.setListener(loadListener);
		task.execute(new TaskParams[]{params});
	}
	
	/**
	 * Needs info to be non-null; a null or empty title, time or content leaves that view hidden as
	 * initView set it.
	 */
	private void setData(){
		if(info.getTitle() != null && !"".equals(info.getTitle())){
			msgName.setVisibility(View.VISIBLE);
			msgName.setText(info.getTitle());
		}
		if(info.getTimeCreated() != null && !"".equals(info.getTimeCreated())){
			msgTime.setVisibility(View.VISIBLE);
			msgTime.setText("发布时间:"+CodeFromat.msgTime(info.getTimeCreated()));
		}
		if(info.getContent() != null && !"".equals(info.getContent())){
			msgContent.setVisibility(View.VISIBLE);
			// The null base and history URLs load the content as a plain HTML string in UTF-8.
			msgContent.loadDataWithBaseURL(null, info.getContent(), "text/html", "UTF-8", null);
		}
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
	/**
	 * The back key follows the back button: on the fetch path it opens the main tab screen, then
	 * the activity finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(isLoad){
				Intent i = new Intent(mContext,AMainTabHostActivity.class);
				startActivity(i);
			}
			finish();
		}
		return false;
	}
	
	private void initView(){
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isLoad){
					Intent i = new Intent(mContext,AMainTabHostActivity.class);
					startActivity(i);
				}
				finish();
			}
		});
		msgName = (TextView) findViewById(R.id.title);
		msgTime = (TextView)findViewById(R.id.time);
		msgContent = (WebView) findViewById(R.id.web);
		msgContent.getSettings().setDefaultTextEncodingName("UTF-8");
		msgContent.getSettings().setJavaScriptEnabled(true);
		msgContent.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		// Each view stays hidden until setData finds a value for it.
		msgContent.setVisibility(View.GONE);
		msgName.setVisibility(View.GONE);
		msgTime.setVisibility(View.GONE);
	}
	
	/**
	 * Fetches the message into info; a null result fails with an empty message, so the toast falls
	 * back to its default text.
	 */
	private class LoadTask extends GenericTask{
		private String msg = "";
		public String getMsg(){
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskResult result;
			try {

				info = service.loadMsg(messageId);
				if(info == null ){
					result =  TaskResult.FAILED;
				}else{
					result = TaskResult.OK;
				}
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				result = TaskResult.FAILED;
			}
			
			return result;
		}
	}
	private TaskListener loadListener = new TaskAdapter(){
		@Override
		public String getName(){
			return "loadListener";
		}
		
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// Dismisses the dialog shown in onPreExecute, whatever the result.
			MyMsgDetailActivity.this.loadingHandler.sendEmptyMessage(1);
			if(result==TaskResult.OK){
				setData();
			}else{
				String m = ((LoadTask) task).getMsg();
				Toast.makeText(mContext, m != null && !"".equals(m) ? m : "加载失败", Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public void onPreExecute(GenericTask task){
			loadingDialog.show();
		}
		@Override
		public void onProgressUpdate(GenericTask task, Object param){
			
		}
	};
}
