// Local stand-in for the Baidu push SDK's PushManager. startWork has no push server to bind to; setTags/delTags
// record the device's tags (getTags reads them back). deliver(...) plays the push service for one
// message: it broadcasts ACTION_MESSAGE to the app's own package (reaching the app's PushMessageReceiver)
// and posts a status-bar notification whose tap broadcasts ACTION_NOTIFICATION_CLICKED the same way.
package com.baidu.android.pushservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PushManager {
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String ACTION_NOTIFICATION_CLICKED = "com.baidu.android.pushservice.action.NOTIFICATION_CLICKED";
	static final String EXTRA_TITLE = "push_title";
	static final String EXTRA_DESCRIPTION = "push_description";
	static final String EXTRA_CUSTOM_CONTENT = "push_custom_content";
	private static final String CHANNEL_ID = "push";

	private static final Set<String> tags = new LinkedHashSet<String>();
	private static int notifyId = 0;

	/**
	 * startWork does nothing in this stub, unlike the Baidu push SDK, which starts its push
	 * service and reports the bind result to the app's PushMessageReceiver, so no bind callback
	 * arrives here.
	 */
	public static void startWork(Context context, int loginType, String key) {
	}

	/**
	 * This stub only keeps the tags in this process; the Baidu SDK sends them to its push server
	 * and reports the outcome through onSetTags, which never happens here.
	 */
	public static void setTags(Context context, List<String> list) {
		synchronized (tags) {
			tags.addAll(list);
		}
	}

	public static void delTags(Context context, List<String> list) {
		synchronized (tags) {
			tags.removeAll(list);
		}
	}

	/** 当前绑定的标签 */
	public static List<String> getTags() {
		synchronized (tags) {
			return new ArrayList<String>(tags);
		}
	}

	/** 推送一条消息到本应用 */
	public static void deliver(Context context, String title, String description, String customContentString) {
		context.sendBroadcast(pushIntent(context, ACTION_MESSAGE, title, description, customContentString));

		int id;
		synchronized (PushManager.class) {
			id = ++notifyId;
		}
		PendingIntent click = PendingIntent.getBroadcast(context, id,
				pushIntent(context, ACTION_NOTIFICATION_CLICKED, title, description, customContentString),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送消息",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(title)
				.setContentText(description).setContentIntent(click).setAutoCancel(true);
		nm.notify(id, builder.build());
	}

	private static Intent pushIntent(Context context, String action, String title, String description,
			String customContentString) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_DESCRIPTION, description);
		intent.putExtra(EXTRA_CUSTOM_CONTENT, customContentString);
		return intent;
	}
}
