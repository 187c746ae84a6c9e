/*
 * Holds group-chat messages in memory per workgroup name, in the order they were added, behind one
 * lazily created shared instance. addMessage appends under the instance lock and getMessages
 * returns a copy, so a caller can read or keep its list while other threads keep adding.
 */
package com.zaltetro.lib.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客服群聊记录, 按工作组保存在内存里(进程结束即清空)。
 */
public class MucMessageHelper {

	private static MucMessageHelper instance = null;

	/**
	 * Maps a workgroup name to its messages; a list exists only after the first message for that
	 * name.
	 */
	private Map<String, List<MucMessage>> messages = new HashMap<String, List<MucMessage>>();

	private MucMessageHelper() {
	}

	public static synchronized MucMessageHelper getInstance(Context context) {
		if (instance == null) {
			instance = new MucMessageHelper();
		}
		return instance;
	}

	/** 添加一条聊天记录; nick 是发送者在群里的昵称 */
	public synchronized void addMessage(String workgroup, String nick, String body, int datastore) {
		List<MucMessage> list = messages.get(workgroup);
		// The first message for a workgroup creates its list.
		if (list == null) {
			list = new ArrayList<MucMessage>();
			messages.put(workgroup, list);
		}
		list.add(new MucMessage(nick, body, datastore));
	}

	/** 该工作组的聊天记录, 按时间先后 */
	public synchronized List<MucMessage> getMessages(String workgroup) {
		List<MucMessage> list = messages.get(workgroup);
		// Returns a copy, or a new empty list for an unknown name, so callers never hold the live
		// list and never get null.
		return list == null ? new ArrayList<MucMessage>() : new ArrayList<MucMessage>(list);
	}

	public static class MucMessage {
		public final String nick;
		public final String body;
		public final int datastore;

		MucMessage(String nick, String body, int datastore) {
			this.nick = nick;
			this.body = body;
			this.datastore = datastore;
		}
	}
}
