/*
 * Holds a room's jid and, when given, its name; the one-argument constructor leaves name null.
 */
package com.zaltetro.lib.ui.entity;

/**
 * 群聊房间。
 */
public class KFChatGroupsEntity {

	private String jid;
	private String name;

	public KFChatGroupsEntity(String jid, String name) {
		this.jid = jid;
		this.name = name;
	}

	public KFChatGroupsEntity(String jid) {
		this.jid = jid;
	}
}
