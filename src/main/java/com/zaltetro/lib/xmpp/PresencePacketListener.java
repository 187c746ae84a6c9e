/*
 * Routes incoming presence packets. Presence from a group chat room is announced with a MUC_JOINED
 * broadcast carrying the room's bare JID. Any other presence is passed to the service with its
 * sender and type. The four subscription types are each rebroadcast as a PRESENCE_SUBSCRIBE intent
 * whose type extra names the kind. A subscribe request also records notification entries, unless
 * the message helper already holds one for that user name.
 */
package com.zaltetro.lib.xmpp;

import android.content.Context;
import android.content.Intent;

import com.zaltetro.lib.db.KFMessageHelper;
import com.zaltetro.lib.db.NotificationMessageHelper;
import com.zaltetro.lib.utils.KFSettingsManager;
import com.zaltetro.lib.utils.KFTools;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

public class PresencePacketListener implements PacketListener {
	
	private Context context;
	
	/**
	 * Only the context is kept; the connection and settings arguments are accepted but not stored.
	 */
	public PresencePacketListener(XMPPConnection connection,
			Context context, KFSettingsManager settings) {
		this.context = context;
	}
	
	@Override
	public void processPacket(Packet packet) {
		Presence presence = (Presence) packet;
		// The resource is stripped, so from is the bare address used for all non-room handling.
		String from = StringUtils.parseBareAddress(presence.getFrom());
		
		if(XmppMuc.isMUCRoom(presence.getFrom())){
			Intent mucPresenceIntent = new Intent("com.zaltetro.lib.action.XMPP.MUC_JOINED");
			mucPresenceIntent.putExtra("mucJID", StringUtils.parseBareAddress(presence.getFrom()));
			context.sendBroadcast(mucPresenceIntent);
		}
		else{
			KFTools.startSvcXMPPPresence(context, from, presence.getType());
			// Types other than the four subscription ones, such as available, reach only the
			// service call above.
			if (presence.getType().equals(Presence.Type.subscribe)) {
				Intent subscribeIntent = new Intent(
						"com.zaltetro.lib.action.XMPP.PRESENCE_SUBSCRIBE");
				subscribeIntent.putExtra("type", "subscribe");
				subscribeIntent.putExtra("from", from);
				context.sendBroadcast(subscribeIntent);
	
				// The check and both writes below use the user-name part before the @, for example
				// bob from bob@host.
				if (!KFMessageHelper.getMessageHelper(context).containsMessage(
						StringUtils.parseName(from))) {
					NotificationMessageHelper.getInstance(context.getApplicationContext()).addMessage(
							"zaltetro_subscribe_notification_message",
							StringUtils.parseName(from), "subscribe");
					KFMessageHelper.getMessageHelper(
							context.getApplicationContext()).addMessage(
							"zaltetro_subscribe_notification_message",
							StringUtils.parseName(from), 0);
				}
			} else if (presence.getType().equals(Presence.Type.subscribed)) {
				Intent subscribedIntent = new Intent(
						"com.zaltetro.lib.action.XMPP.PRESENCE_SUBSCRIBE");
				subscribedIntent.putExtra("type", "subscribed");
				subscribedIntent.putExtra("from", from);
				context.sendBroadcast(subscribedIntent);
			} else if (presence.getType().equals(Presence.Type.unsubscribe)) {
				Intent unsubscribeIntent = new Intent(
						"com.zaltetro.lib.action.XMPP.PRESENCE_SUBSCRIBE");
				unsubscribeIntent.putExtra("type", "unsubscribe");
				unsubscribeIntent.putExtra("from", from);
				context.sendBroadcast(unsubscribeIntent);
	
			} else if (presence.getType().equals(Presence.Type.unsubscribed)) {
				Intent unsubscribedIntent = new Intent(
						"com.zaltetro.lib.action.XMPP.PRESENCE_SUBSCRIBE");
				unsubscribedIntent.putExtra("type", "unsubscribed");
				unsubscribedIntent.putExtra("from", from);
				context.sendBroadcast(unsubscribedIntent);
			}
		}
	}
}
