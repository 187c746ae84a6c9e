/*
 * Shows the payment failure screen, with a way home and a button that opens the dialer. In
 * onCreate it registers for FINISH_ACTIVITY, which onDestroy unregisters; goHome and the back key
 * both broadcast that action before finishing, so it reaches the other screens registered for it.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.jalvilio.mobile.broadcast.BroadcastActivity;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.util.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 支付失败的界面
 */
public class PayNoActivity extends Activity {

	private Handler loadingHandler = new Handler() {
		// 获取消息
		public void dispatchMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	};
	private LoadingDialog loadingDialog;
	private BroadcastActivity broadcastShopCart;
	private Context mContext;
	private double balanceMoney = 0.0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_pay_error);
		mContext = this;
		loadingDialog = new LoadingDialog(this);

		broadcastShopCart = new BroadcastActivity(this, this);
		broadcastShopCart.registBroad(BroadcastActivity.FINISH_ACTIVITY);
	}

	public void goHome(View v) {
		Intent i = new Intent(BroadcastActivity.FINISH_ACTIVITY);
		sendBroadcast(i);
		finish();
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		broadcastShopCart.unregistBroad();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// False is returned for every key, so back is not reported as consumed even after
			// finishing.
			Intent i = new Intent(BroadcastActivity.FINISH_ACTIVITY);
			sendBroadcast(i);
			finish();
		}
		return false;
	}

	public void onBH(View v) {
		// ACTION_DIAL only fills this fixed number into the dialer; the user still places the
		// call, so no call permission is needed.
		String mobileStr = "4000000000";
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ mobileStr));
		startActivity(intent);
	}

}
