// Local stand-in for the Baidu push SDK's receiver base class. The stand-in PushManager sends its
// messages to the app as broadcasts (actions below, to the app's own package); the app declares its
// subclass in the manifest with an intent-filter for both actions. onReceive hands each one on.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		String title = intent.getStringExtra(PushManager.EXTRA_TITLE);
		String description = intent.getStringExtra(PushManager.EXTRA_DESCRIPTION);
		String customContent = intent.getStringExtra(PushManager.EXTRA_CUSTOM_CONTENT);
		if (PushManager.ACTION_MESSAGE.equals(intent.getAction())) {
			onMessage(context, title, description, customContent);
		} else if (PushManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
			onNotificationClicked(context, title, description, customContent);
		}
	}

	/** 收到推送 */
	public abstract void onMessage(Context context, String title, String description,
			String customContentString);

	/** 用户点开了该推送的通知 */
	public abstract void onNotificationClicked(Context context, String title, String description,
			String customContentString);
}
