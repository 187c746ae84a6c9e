/*
 * Shows the payment success screen. onCreate registers for FINISH_ACTIVITY and onDestroy
 * unregisters; goHome and the back key both broadcast that action and finish.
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

import com.jalvilio.mobile.broadcast.BroadcastActivity;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.util.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

public class PayOkActivity extends Activity {

	/**
	 * Any message dismisses the loading dialog if it is showing; the message content is never
	 * read.
	 */
	private Handler loadingHandler = new Handler() {
		// 获取消息
		public void dispatchMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		};
	};
	private LoadingDialog loadingDialog;
	private BroadcastActivity broadcastShopCart;
	private Context mContext;

	private double balanceMoney = 0.0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_pay_success);
		mContext = this;

		loadingDialog = new LoadingDialog(this);
		broadcastShopCart = new BroadcastActivity(this, this);
		broadcastShopCart.registBroad(BroadcastActivity.FINISH_ACTIVITY);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void goHome(View v) {
		Intent i = new Intent(BroadcastActivity.FINISH_ACTIVITY);
		sendBroadcast(i);
		finish();
	}

	protected void onDestroy() {
		super.onDestroy();
		broadcastShopCart.unregistBroad();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Broadcasting before finish lets the other screens registered for FINISH_ACTIVITY
			// receive it in the same step; other keys just get false back.
			Intent i = new Intent(BroadcastActivity.FINISH_ACTIVITY);
			sendBroadcast(i);
			finish();
		}
		return false;
	}

}
