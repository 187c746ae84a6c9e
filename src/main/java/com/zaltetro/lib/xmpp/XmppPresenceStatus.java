/*
 * Publishes an "available" presence whose status text combines the app name with optional power
 * details. registerListener stores each new connection and sends presence at once, forcing it.
 * setPowerInfo stores the detail and note and resends them, but only while buddies reports a
 * notification address.
 */
package com.zaltetro.lib.xmpp;

import android.content.Context;

import com.zaltetro.lib.service.KFXmppManager;
import com.zaltetro.lib.utils.KFTools;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

public class XmppPresenceStatus {

    private static XmppPresenceStatus instance = null;

	private String statusNote;
	private String statusDetail;
	XMPPConnection connection;

	private XmppBuddies buddies;

	private XmppPresenceStatus(Context context) {
		buddies = XmppBuddies.getInstance(context);
	}

	/**
	 * With detail "75%" and a null note, the result is APP_NAME + " - 75%". A null detail or note
	 * is left out.
	 */
	private String buildStatusText() {

		String statusText = KFTools.APP_NAME;

		if (statusDetail != null) {
			statusText = statusText + " - " + statusDetail;
		}

		if (statusNote != null) {
			statusText = statusText + " - " + statusNote;
		}

		return statusText;
	}

	/**
	 * Sends presence only over an authenticated connection. force skips the notification-address
	 * check, priority is fixed at 0, and the method returns true only when a packet was sent.
	 */
	final boolean sendPresence( boolean force) {
		boolean sentState = false;

		if ((buddies.isNotificationAddressAvailable() || force)
				&& (connection != null) && connection.isAuthenticated()) {
			Presence presence = new Presence(Presence.Type.available);
			presence.setStatus(buildStatusText());
			presence.setPriority(0);

			connection.sendPacket(presence);
			sentState = true;

		}

		return sentState;
	}

	private void updatePresence() {
		sendPresence(false);
	}

	public static XmppPresenceStatus getInstance(Context context) {
		if (instance == null) {
			instance = new XmppPresenceStatus(context);
		}

		return instance;
	}


	public void registerListener(KFXmppManager xmppManager) {
		xmppManager.registerConnectionChangeListener(new XmppConnectionChangeListener() {
			@Override
			public void newConnection(XMPPConnection connection) {
				XmppPresenceStatus.this.connection = connection;
				sendPresence(true);
			}
		});
	}

	public void setPowerInfo(String detail, String note) {

		statusDetail = detail;
		statusNote = note;

		updatePresence();
	}


}
