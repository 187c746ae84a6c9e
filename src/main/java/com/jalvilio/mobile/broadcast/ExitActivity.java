package com.jalvilio.mobile.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 退出程序的广播助手（不是 Activity）：登记后收到广播即 finish 该页面。
 * 广播由 DialogUtil.exitShow 发出。
 */
public class ExitActivity {

	/** 退出程序：关闭主页、城市和地区选择等页面 */
	public static String FINISH_ACTIVITY = "com.jalvilio.mobile.EXIT_ACTIVITY";

	private Context mContext;
	private Activity mActivity;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mActivity.finish();
		}
	};

	public ExitActivity(Context context, Activity activity) {
		mContext = context;
		mActivity = activity;
	}

	public void registBroad(String action) {
		mContext.registerReceiver(receiver, new IntentFilter(action));
	}

	public void unregistBroad() {
		mContext.unregisterReceiver(receiver);
	}
}
