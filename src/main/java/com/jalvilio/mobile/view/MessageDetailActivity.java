/*
 * Shows one promotional message: its title, publish time, HTML body in a WebView, and the
 * supplier's name, categories and logo. If the launching intent sets "push_is_load", LoadTask
 * fetches the message by "push_msg_id" through MessageService. A loading dialog is shown in
 * onPreExecute and closed through loadingHandler in onPostExecute. Otherwise the message already
 * held in SmartComApplication.currentProNews is shown at once. Both paths end in setViewData,
 * which reads the shared proNews field. In push mode, leaving by the back button or back key first
 * starts AMainTabHostActivity.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvilio.mobile.AMainTabHostActivity;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.ProNews;
import com.jalvilio.mobile.service.MessageService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.SupplierUtil;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalBitmap;

/**
 * 消息详情
 */
public class MessageDetailActivity extends Activity{
	private Button back;
	
	private RelativeLayout supplier;			//跳转到商家详情
	private ImageView supplierImg;
	private TextView supName;
	private TextView fistType;
	private TextView secondType;
	
	/**
	 * Set either from SmartComApplication.currentProNews or by LoadTask; setViewData renders
	 * whatever is held here.
	 */
	private ProNews	proNews;
	private TextView msgName;
	private TextView msgTime;
	private WebView	web;
	
	private	Context mContext;
	private MessageService service;

	private LoadingDialog loadingDialog;			// 进度对话框

	private FinalBitmap	fb;

	/**
	 * Any message sent here closes the loading dialog if it is showing, whatever its what value,
	 * because dispatchMessage itself is overridden and handleMessage is never reached.
	 */
	private Handler loadingHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	};
	/**
	 * Stays "" unless the activity was started with "push_is_load" true.
	 */
	String messageId = "";
	 boolean isLoad=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_message_detail);
		isLoad=getIntent().getBooleanExtra("push_is_load", false);
		if (isLoad) {
			messageId=getIntent().getStringExtra("push_msg_id");
		}
		this.mContext = this;
		loadingDialog = new LoadingDialog(this);
		fb = FinalBitmap.create(this);
		service = new MessageService(this);
		initView();
		
		// In push mode the screen starts empty and is filled only when the task succeeds; in the
		// other mode a null currentProNews leaves every view at its layout default.
		if(isLoad){
			loadData();
		}else {
			if(SmartComApplication.currentProNews != null){
				proNews = SmartComApplication.currentProNews;
				setViewData();
			}
		}
		
	}
	private void loadData() {
		TaskParams params = new TaskParams();
		LoadTask task = new LoadTask();
		task.setListener(loadListener);
		task.execute(params);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};
	private void initView() {
		back = (Button)findViewById(R.id.msg_detail_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opened from a push, the main tab screen is started first, so finishing this
				// screen returns there.
				if(isLoad){
					Intent i = new Intent(mContext,AMainTabHostActivity.class);
					startActivity(i);
				}
				finish();
			}
		});
		supplier = (RelativeLayout)findViewById(R.id.myOrder_supplier);
		supplier.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SupplierUtil supplierUtil = new SupplierUtil(mContext);
				// Nothing happens until a message with a supplier is present, for example while
				// the push fetch is still running.
				if (proNews == null || proNews.getSupplier() == null) {
					return;
				}
				supplierUtil.loadSupplier(proNews.getSupplier().getId());
			}
		});
		supplierImg = (ImageView)findViewById(R.id.myOrder_supplier_img);
		supName = (TextView)findViewById(R.id.myOrder_supplier_name);
		fistType = (TextView)findViewById(R.id.myOrder_supplier_fist);
		secondType = (TextView)findViewById(R.id.myOrder_supplier_second);
		msgName = (TextView)findViewById(R.id.msg_detail_name);
		msgTime = (TextView)findViewById(R.id.msg_detail_time);
		web = (WebView)findViewById(R.id.web);
		web.getSettings().setDefaultTextEncodingName("UTF-8");  
	}
	
	private void setViewData(){
		// A null body is loaded as an empty page, with no base URL, so relative links in the HTML
		// have nothing to resolve against.
		web.loadDataWithBaseURL(null, (proNews.getPcontent()==null?"":proNews.getPcontent()), "text/html", "UTF-8", null);
		// The 'T' that separates date and time in the stored timestamp is replaced with a space; a
		// null time leaves only the label.
		msgTime.setText("发布时间："+(null == proNews.getPbeginTime()?"":proNews.getPbeginTime().replace('T', ' ')));
		msgName.setText(proNews.getPtopic() == null?"":proNews.getPtopic());
		supName.setText(proNews.getSupplier().getCompanyName() == null?"":proNews.getSupplier().getCompanyName());
		fistType.setText(proNews.getSupplier().getSfirstcategory() == null?"":proNews.getSupplier().getSfirstcategory());
		secondType.setText(proNews.getSupplier().getSsecondcategory() == null?"":proNews.getSupplier().getSsecondcategory());
		String brandPic = proNews.getSupplier().getBrandPic();
		// The larger logo name is built by inserting "L" before the last dot, e.g. "img/brand.jpg"
		// becomes "img/brandL.jpg"; a null or empty name shows the bundled supplier_img drawable
		// instead.
		if(brandPic != null && !"".equals(brandPic)){
			brandPic=brandPic.substring(0,brandPic.lastIndexOf('.'))+"L"+brandPic.substring(brandPic.lastIndexOf('.'),brandPic.length());
			fb.display(supplierImg, brandPic);
		}else{
			supplierImg.setImageResource(R.drawable.supplier_img);
		}
	}
	
	private class LoadTask extends GenericTask{
		private String msg="";
		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// The result is FAILED when loadMsg throws and also when it returns null, but only the
			// thrown case calls publishProgress, so only that case shows the failure toast.
			TaskResult result = TaskResult.OK;
			try {
				proNews= service.loadMsg(messageId);
				result=(proNews==null?TaskResult.FAILED:TaskResult.OK);
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				result = TaskResult.FAILED;
			}
			return result;
		}
	}
	private TaskListener loadListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "hotProductListener";
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// The dialog is closed before anything is rendered, whether or not the load worked; on
			// FAILED the screen stays blank.
			loadingHandler.sendEmptyMessage(1);
			if (result == TaskResult.OK) {
				setViewData();
			} 
			
		}

		@Override
		public void onPreExecute(GenericTask task) {
			loadingDialog.show();
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			// The passed param, the exception message, is ignored; a fixed "load failed" toast is
			// shown instead.
			Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
		}
	};

	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// The back key follows the same rule as the back button; other keys are left alone here.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(isLoad){
				Intent i = new Intent(mContext,AMainTabHostActivity.class);
				startActivity(i);
			}
			finish();
		}
		return false;
	};
}
