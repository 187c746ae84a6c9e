package com.zaltetro.lib.xmpp;

import org.jivesoftware.smack.XMPPConnection;

/**
 * A connection listener that only wants the new, logged-in connection (newConnection is called
 * just before onAuthenticated).
 */
public abstract class XmppConnectionChangeListener implements IXmppConnectionChangeListener {

	public abstract void newConnection(XMPPConnection connection);

	public void onConnected() {
	}

	public void onAuthenticated() {
	}

	public void onDisconnected() {
	}

	public void onError(Exception e) {
	}
}
