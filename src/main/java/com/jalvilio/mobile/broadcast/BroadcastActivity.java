/*
 * Lets an activity close itself when a given broadcast action arrives. The owner builds one with
 * its context and itself, then calls registBroad with an action such as FINISH_ACTIVITY. Later it
 * calls unregistBroad, which needs a prior registBroad, because unregistering a receiver that is
 * not registered throws IllegalArgumentException.
 */
package com.jalvilio.mobile.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 关闭页面的广播助手（不是 Activity）：登记后收到广播即 finish 该页面。
 */
public class BroadcastActivity {

	/** 关闭购物、下单等流程页面 */
	public static final String FINISH_ACTIVITY = "com.jalvilio.mobile.FINISH_ACTIVITY";

	private Context mContext;
	private Activity mActivity;

	/**
	 * The intent's content is ignored: any broadcast matching the registered action finishes the
	 * activity.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mActivity.finish();
		}
	};

	public BroadcastActivity(Context context, Activity activity) {
		mContext = context;
		mActivity = activity;
	}

	public void registBroad(String action) {
		// Registered on mContext, which unregistBroad reuses, so both calls act on the same
		// context.
		mContext.registerReceiver(receiver, new IntentFilter(action));
	}

	public void unregistBroad() {
		mContext.unregisterReceiver(receiver);
	}
}
