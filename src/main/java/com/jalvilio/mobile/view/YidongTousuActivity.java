/*
 * Shows a web page for submitting complaints inside a WebView with JavaScript enabled. init loads
 * the fixed page address, and because a WebViewClient is set, links followed on that page open in
 * the same WebView rather than in another app. The back key walks the WebView's history first and
 * closes the activity only when there is no earlier page, while onBack closes it directly.
 */
package com.jalvilio.mobile.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvilio.mobile.cmccschool.R;

public class YidongTousuActivity extends Activity {
	Context mContext;
	final String TAG = "移动 客服投诉";
	WebView webMain;
	final String strUrl = "http://203.0.113.10/portal/index.php?g=portal&m=tucao&a=add";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.a_yidong_tousu);
		mContext = this;
		init();
	}

	private void init() {
		webMain = (WebView) this.findViewById(R.id.web);
		// 使其支持javascript;
		webMain.getSettings().setJavaScriptEnabled(true);
		// 使滚动条覆盖在WebView内容区域内;
		webMain.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Each MyWebViewClient override only defers to the default behaviour; setting the client
		// is what keeps navigation inside this view.
		webMain.setWebViewClient(new MyWebViewClient());
		// This chrome client's alert handler also defers to the default, so page alerts get the
		// WebView's standard handling.
		webMain.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		// 加载url链接的页面;
		if (strUrl != null && !"".equals(strUrl)) {
			webMain.loadUrl(strUrl);
		}
	}

	public boolean onJsAlert(WebView view, String url, String message,
			final JsResult result) {
		if (message.length() != 0) {
			new AlertDialog.Builder(mContext).setTitle("提示").setMessage(message)
					.show();
			result.cancel();
			return true;
		}
		return false;
	}

	public void onBack(View v) {
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 设置webView跳转到上一个页面;
		if (keyCode == KeyEvent.KEYCODE_BACK && webMain.canGoBack()) {
			webMain.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class MyWebViewClient extends WebViewClient {
		/**
		 * 载入每个最前的页面;
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * 页面载入完毕;
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		/**
		 * 更新加载历史记录;
		 */
		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
		}
	}

}
