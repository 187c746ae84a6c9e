package com.zaltetro.lib.xmpp;

/**
 * A roster entry with its presence (state: 0 available, 1 away, 3 busy, 5 offline).
 */
public class XmppFriend {

	String userId;
	String name;
	String statusMessage;
	int state;

	public XmppFriend(String userId, String name, String statusMessage, int state) {
		this.userId = userId;
		this.name = name;
		this.statusMessage = statusMessage;
		this.state = state;
	}
}
