package com.zaltetro.lib.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知记录, 保存在内存里: 每条是通知内容、对方用户名和类型。
 */
public class NotificationMessageHelper {

	private static NotificationMessageHelper instance = null;

	private List<String[]> notifications = new ArrayList<String[]>();

	public static synchronized NotificationMessageHelper getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationMessageHelper();
		}
		return instance;
	}

	public synchronized void addMessage(String message, String username, String type) {
		notifications.add(new String[] { message, username, type });
	}
}
