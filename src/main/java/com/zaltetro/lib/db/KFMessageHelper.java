package com.zaltetro.lib.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表(好友请求等), 保存在内存里: 每条是消息类型和对方用户名。
 */
public class KFMessageHelper {

	private static KFMessageHelper messageHelper = null;

	private List<String[]> messages = new ArrayList<String[]>();

	public static synchronized KFMessageHelper getMessageHelper(Context context) {
		if (messageHelper == null) {
			messageHelper = new KFMessageHelper();
		}
		return messageHelper;
	}

	/** 是否已有来自该用户的消息 */
	public synchronized boolean containsMessage(String username) {
		for (String[] message : messages) {
			if (message[1].equals(username)) {
				return true;
			}
		}
		return false;
	}

	public synchronized void addMessage(String type, String username, int unread) {
		messages.add(new String[] { type, username, String.valueOf(unread) });
	}
}
