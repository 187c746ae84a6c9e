/*
 * Shows the booking-success screen. Back only closes it, while the confirm button also broadcasts
 * FINISH_ACTIVITY, the action YuyueActivity registers for, before closing.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalvilio.mobile.broadcast.BroadcastActivity;
import com.jalvilio.mobile.cmccschool.R;

public class YuyueOkActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_yuyue_ok);
		init();
	}

	private void init() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.orderSuccess_btuEnter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the action is set, so every receiver registered for FINISH_ACTIVITY gets
				// this broadcast.
				Intent intent = new Intent(BroadcastActivity.FINISH_ACTIVITY); 
				sendBroadcast(intent); 
				finish();
			}
		});
	}
	
}
