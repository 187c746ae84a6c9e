/*
 * Same close-on-broadcast helper as its parent. Its FINISH_ACTIVITY hides the parent's field of
 * the same name, so the action used depends on which class is named when reading it.
 */
package com.jalvilio.mobile.broadcast;

import android.app.Activity;
import android.content.Context;

/**
 * 退出程序的广播助手（不是 Activity）：登记后收到广播即 finish 该页面。
 * 广播由 DialogUtil.exitShow 发出。
 */
public class ExitActivity extends BroadcastActivity {

	/** 退出程序：关闭主页、城市和地区选择等页面 */
	public static final String FINISH_ACTIVITY = "com.jalvilio.mobile.EXIT_ACTIVITY";

	public ExitActivity(Context context, Activity activity) {
		super(context, activity);
	}
}
