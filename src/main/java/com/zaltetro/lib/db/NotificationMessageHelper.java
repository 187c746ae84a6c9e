/*
 * Provides one lazily created shared instance whose addMessage accepts a notification and keeps
 * nothing.
 */
package com.zaltetro.lib.db;

import android.content.Context;

/**
 * 通知记录。没有显示通知列表的界面, 所以不保存。
 */
public class NotificationMessageHelper {

	private static NotificationMessageHelper instance = null;

	/**
	 * Synchronized on the class, so concurrent first callers share one instance.
	 */
	public static synchronized NotificationMessageHelper getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationMessageHelper();
		}
		return instance;
	}

	public void addMessage(String message, String username, String type) {
	}
}
