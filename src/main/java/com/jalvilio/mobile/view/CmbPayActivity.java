/*
 * Shows a bank payment page in a WebView and watches the URLs it moves to for the payment outcome.
 * onCreate reads the start URL from the extra "key" and the order from the extra "falg", then init
 * loads the page. MyWebViewClient sets result to 1 or 2 and closes the screen when a URL carries
 * an outcome marker. Until then result stays 3, and a back press sends a cancel request for the
 * order through CancelTask, whose listener closes the screen whatever the reply.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.CmbOrder;
import com.jalvilio.mobile.service.OrderService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.ToastUtil;

/**
 * 招商银行 网页支付页面
 */
public class CmbPayActivity extends Activity {
	final String TAG = "招商银行支付测试";
	WebView webMain;

	/**
	 * Set by onPageStarted to the URL that carried the outcome marker.
	 */
	private String back_cmb_url = "";
	// 1 成功
	// 2 失败
	// 3 取消
	int result = 3;
	String strUrl,cmb_no;
	Context mContext;
	CmbOrder cmbOrder;

	private OrderService orderService;

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_cmb_pay);
		mContext = this;
		strUrl = this.getIntent().getStringExtra("key");
		cmbOrder = (CmbOrder) this.getIntent().getSerializableExtra("falg");
		orderService = new OrderService(mContext);
		init();
	}

	private void init() {
		webMain = (WebView) findViewById(R.id.web);
		webMain.getSettings().setJavaScriptEnabled(true);
		webMain.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webMain.setWebViewClient(new MyWebViewClient());
		webMain.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
									 JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		// A null or empty start URL leaves the WebView blank.
		if (strUrl != null && !"".equals(strUrl))
			webMain.loadUrl(strUrl);
	}

	/***
	 * 非空的提示信息用对话框显示
	 * 
	 * @return 是否已显示
	 */
	 public boolean onJsAlert(WebView view, String url, String message,
	 JsResult result) {
		 boolean res = false;
		
		 if (message.length() != 0) {
			 res = true;
			 new AlertDialog.Builder(mContext).setTitle("招商支付确认")
			 .setMessage(message).show();
			 result.cancel();
		 }
		 return res;
	 }

	class MyWebViewClient extends WebViewClient {
		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			Log.d(TAG, "doUpdateVisitedHistory");
			super.doUpdateVisitedHistory(view, url, isReload);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d(TAG, "onPageFinished");
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d(TAG, "onPageStarted");
			// Matching is by substring anywhere in the URL, so a query such as "...&Succeed=Y&..."
			// counts as success; success also opens PayOkActivity before this screen finishes.
			if (url.contains("Succeed=Y")) {
				back_cmb_url = url;
				ToastUtil.showToast(CmbPayActivity.this, "支付成功！!!");
				// result changes before finish, so a back press that arrives meanwhile is
				// swallowed by onKeyDown instead of starting a cancel.
				result = 1;
				Intent intent = new Intent(mContext, PayOkActivity.class);
				startActivity(intent);
				finish();
			} else if (url.contains("Succeed=N")) {
				back_cmb_url = url;
				ToastUtil.showToast(mContext, "支付失败！!!");
				result = 2;
				finish();
			} else {
				// Only URLs without either marker get the default handling.
				super.onPageStarted(view, url, favicon);
			}
		}
	}

	/**
	 * 处理返回键
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Only state 3 (no outcome yet) sends the cancel request; the screen closes later in
			// CancelListener, not here.
			if (result == 3) {
				ToastUtil.showToast(CmbPayActivity.this, "已经取消操作!!!");
				cancel();
				return false;
			} else if (result == 1 || result == 2) {
				// Once an outcome is known, back presses are consumed, so no cancel can start for
				// a payment that already ended.
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);

	}

	private TaskListener CancelListener = new TaskAdapter() {
		@Override
		public String getName() {
			return "CMBPayListener";
		}

		@Override
		public void onPreExecute(GenericTask task) {
		};

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		};

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {

			// Both branches finish the screen; the failure branch first shows the task's message.
			if (result == TaskResult.OK) {
				// 成功
				finish();
			} else {
				// 失败
				TaskFeedback.getInstance(1, mContext).failed(
						((CancelTask) task).getMsg());
				finish();
			}

		}
	};

	private void cancel() {
		CancelTask task = new CancelTask();
		task.setListener(CancelListener);
		TaskParams params = new TaskParams();
		task.execute(params);
	}

	private class CancelTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// Runs off the main thread; a false reply gives FAILED with an empty message,
				// while an exception gives FAILED with its message, which is also published as
				// progress.
				boolean is = orderService
						.cancelCmbPayOrder(cmbOrder.getCmborderId());

				if (!is) {
					return TaskResult.FAILED;
				} else {
					return TaskResult.OK;
				}
			} catch (Exception e) {
				this.msg = e.getMessage();
				this.publishProgress(msg);
				return TaskResult.FAILED;
			}
		}
	}

}
