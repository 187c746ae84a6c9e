/*
 * Keeps in memory, for the life of the process, the set of usernames that have sent a message.
 * There is one shared instance: addMessage records a name, containsMessage tests it, and both lock
 * on that instance.
 */
package com.zaltetro.lib.db;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * 消息列表(好友请求等), 保存在内存里; 只需记住来过消息的用户名。
 */
public class KFMessageHelper {

	private static KFMessageHelper messageHelper = null;

	private Set<String> usernames = new HashSet<String>();

	/**
	 * Creates the single instance on the first call. The class lock stops two threads from each
	 * creating one.
	 */
	public static synchronized KFMessageHelper getMessageHelper(Context context) {
		if (messageHelper == null) {
			messageHelper = new KFMessageHelper();
		}
		return messageHelper;
	}

	/** 是否已有来自该用户的消息 */
	public synchronized boolean containsMessage(String username) {
		return usernames.contains(username);
	}

	public synchronized void addMessage(String type, String username, int unread) {
		// A set ignores repeats, so adding the same username twice leaves one entry.
		usernames.add(username);
	}
}
