/*
 * Shows one property notice as a title, a time line and an HTML body. The intent chooses between
 * two modes. With the push flag set, the notice is fetched by message id on a background task;
 * otherwise a notice passed in serialized form is shown directly. Either way, setData renders
 * whatever notice is held in notic. Leaving a push-opened screen starts the main tab activity
 * before finishing.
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
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.ProNotic;
import com.jalvilio.mobile.service.PropertyService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.CodeFromat;
import com.jalvilio.mobile.util.LoadingDialog;

public class PropertyMsgDetailActivity extends Activity {
	private ProNotic notic;
	private TextView title;
	private TextView time;
	private WebView web;
	private Button back;
	private PropertyService service;
	private LoadingDialog loadingDialog;
	/** push相关 */
	Context mContext;
	/**
	 * Message id taken from the push intent; it is read only when isLoad is true.
	 */
	String messageId="";
	/**
	 * True when the screen was opened from a push, which changes both how data is loaded and what
	 * back navigation does.
	 */
	boolean isLoad=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.smart_notic_detail);
		loadingDialog=new LoadingDialog(this);
		service=new PropertyService(this);
		initView();
		
		mContext = this;
		isLoad = this.getIntent().getBooleanExtra(
				"push_is_load", false);
		if(isLoad){
			messageId=this.getIntent().getStringExtra(
					"push_msg_id");
			loadData();
		}else{
			// In the non-push mode, a missing extra leaves the views empty instead of failing.
			notic = (ProNotic) this.getIntent()
					.getSerializableExtra("key");
			if (notic != null) {
				setData();
			}
		}
		
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Push-opened screens start the main tab activity before finishing, the same as the
			// back button set up in initView.
			if(isLoad){
				Intent i = new Intent(mContext,
						AMainTabHostActivity.class);
				startActivity(i);
			}
			finish();
			
		}
		
		return false;
	}
	private void loadData(){
		TaskParams params=new TaskParams();
		LoadTask task =new LoadTask();
		task.setListener(this.loadListener);
		task.execute(params);
	}
	private void setData() {
			
			title.setText((notic.getPnTitle() == null? "" : notic.getPnTitle()));
			String timeStr="";
		
			// A null creation time gives an empty time string instead of passing null to the
			// formatter.
			if(notic.getTimeCreated() == null){
				timeStr="";
			}else{
				timeStr=CodeFromat.msgTime(notic.getTimeCreated());
			}
		
			// When a current area is set, its name is put in front of the time. For example, area
			// "A" and formatted time "T" give "A T".
			if(SmartComApplication.currentHotArea != null){
				timeStr=SmartComApplication.currentHotArea.getAreaName()+" "+timeStr;
			}

			time.setText(timeStr);
			
			// The content is loaded as HTML text with no base URL, and a null body becomes an
			// empty page.
			web.loadDataWithBaseURL(null, (notic.getPnContent() == null ? "" : notic.getPnContent()), "text/html", "UTF-8", null);
	}

	private void initView() {
		back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isLoad){
					Intent i = new Intent(mContext,
							AMainTabHostActivity.class);
					startActivity(i);
				}
				finish();

			}
		});
		title = (TextView) this.findViewById(R.id.notic_detail_name);
		time = (TextView) this.findViewById(R.id.notic_detail_time);
		web = (WebView) this.findViewById(R.id.web);
		web.getSettings().setDefaultTextEncodingName("UTF-8");
	}
	private TaskListener loadListener=new TaskAdapter() {

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// The loading dialog is dismissed through the handler on every outcome, before the
			// result is checked.
			loadingHandler.sendEmptyMessage(1);


			if (result == TaskResult.OK) {
				// LoadTask returns OK only when loadMsg gave a non-null notice, so setData never
				// sees null here.
				setData();
			} 
		}

		@Override
		public String getName() {
			return "hotProductListener";
		}

		@Override
		public void onPreExecute(GenericTask task) {
			loadingDialog.show();
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			// This is reached only through publishProgress in LoadTask's catch block, so the toast
			// marks an exception, not a null result.
			Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
		}

	};
	private class LoadTask extends GenericTask {
		private String msg = "";
		public String getMsg(){
			return msg;
		}
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {

			try {
				
				// Runs off the UI thread and writes the shared notic field that onPostExecute
				// later renders.
				notic=service.loadMsg(messageId);
				

				if (notic==null) {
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
	private Handler loadingHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// The handler ignores the message contents, so any message dismisses the dialog if it
			// is still showing.
			if (loadingDialog != null && loadingDialog.isShowing()) {

				loadingDialog.dismiss();
			}

		}
	};
}
