/*
 * Static holder of the latest connection. KFXmppManager sets it after login and sets it to null on
 * close; getConnectionInstance returns null when there is none.
 */
package com.zaltetro.lib.xmpp;

import org.jivesoftware.smack.XMPPConnection;

/**
 * Holds the connection that KFXmppManager made last.
 */
public class ConnectionWrapper {

	private static XMPPConnection connection = null;

	public static XMPPConnection getConnectionInstance() {
		return connection;
	}

	public static void setConnectionInstance(XMPPConnection con) {
		connection = con;
	}
}
