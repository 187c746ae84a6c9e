/*
 * Logs group chat invitations carried in the muc#user extension of incoming packets, and takes no
 * other action.
 */
package com.zaltetro.lib.xmpp;

import android.content.Context;
import android.util.Log;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.packet.MUCUser;

public class InvitePacketListener implements  PacketListener{

public Context context;

public  InvitePacketListener(Context context){
	this.context=context;
}

@Override
public void processPacket(Packet packet){	
	Log.d("InvitePacketListener_processPacket", "packet");
	MUCUser mucuser = (MUCUser) packet.getExtension("x",
			"http://jabber.org/protocol/muc#user");
	if (mucuser.getInvite() != null) {
		if (((Message) packet).getType() == Message.Type.error) {
		} else {
			MUCUser.Invite invit = mucuser
					.getInvite();
			Log.d("InvitePacketListener_processPacket", "invitation, inviteFrom:"
					+ invit.getFrom() + " inviteTo:" + invit.getTo()
					+ " inviteReason:" + invit.getReason() + " room:"
					+ packet.getFrom());

		}
	}
}
}
