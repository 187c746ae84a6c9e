/*
 * Holds one roster item's jid, set after construction.
 */
package com.zaltetro.lib.ui.entity;

/**
 * 好友/关注/粉丝列表中的一项。
 */
public class KFRosterEntity {

	private String jid;

	public void setJid(String jid) {
		this.jid = jid;
	}
}
