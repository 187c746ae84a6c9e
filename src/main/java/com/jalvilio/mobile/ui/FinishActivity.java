/*
 * Base activity that, for its whole lifetime, listens for the FINISH_ACTIVITY broadcast through a
 * BroadcastActivity helper, registering it in onCreate and unregistering it in onDestroy.
 */
package com.jalvilio.mobile.ui;

import android.app.Activity;
import android.os.Bundle;

import com.jalvilio.mobile.broadcast.BroadcastActivity;

public class FinishActivity  extends Activity{
	
	public BroadcastActivity broadcastActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		broadcastActivity = new BroadcastActivity(this, this);
		broadcastActivity.registBroad(BroadcastActivity.FINISH_ACTIVITY);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver is not left registered after the
		// activity is gone.
		broadcastActivity.unregistBroad();
	}

}
