/*
 * Shows the booking-failed layout; the back handler only finishes this screen, uncovering the
 * activity beneath it on the stack.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.jalvilio.mobile.cmccschool.R;

/**
 * 预约失败：返回预约表单重新提交
 */
public class YuyueFailedActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_yuyue_failed);
	}

	public void onBack(View v) {
		finish();
	}
}
