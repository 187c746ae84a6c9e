/*
 * Handles group chat messages. Each message not sent under the user's own nickname has its body
 * turned into a stored form. That form is saved in the local group chat history under the current
 * workgroup and broadcast to the app, and the message is then handed to the main service. Messages
 * whose nickname equals the configured username are dropped.
 */
package com.zaltetro.lib.xmpp;

import android.content.Context;
import android.content.Intent;

import com.zaltetro.lib.db.MucMessageHelper;
import com.zaltetro.lib.service.KFMainService;
import com.zaltetro.lib.utils.KFExpressionUtil;
import com.zaltetro.lib.utils.KFFileUtils;
import com.zaltetro.lib.utils.KFLog;
import com.zaltetro.lib.utils.KFSettingsManager;
import com.zaltetro.lib.utils.KFTools;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public class MUCChatPacketListener implements PacketListener {
	
	private Context context = null;
	private KFSettingsManager settings;
	public MUCChatPacketListener(Context context) {
		this.context = context;
		settings = KFSettingsManager.getSettingsManager(context);
	}

	@Override
	public void processPacket(Packet packet) {
		Message message = (Message) packet;
		
		String mucFromJID = message.getFrom();
		Intent msgIntent = new Intent("com.zaltetro.lib.action.XMPP.MESSAGE_RECEIVED");
		
		String mucJID = StringUtils.parseBareAddress(mucFromJID);
		String nick = StringUtils.parseResource(mucFromJID);
		KFLog.d("mucJID:"+mucJID+" nick:"+nick+" body:"+message.getBody());
		
		if(!settings.getUsername().equals(nick)){
	        String body = "";      
	        int datastore = 0;
	        
	    	// Body kinds are tested in order. Image markup and location text are kept as-is. An
	    	// http link ending in .amr becomes a local voice file path built from its last path
	    	// segment. Anything else has its emoticon codes converted.
	    	if (message.getBody().startsWith("<img")) // 接收图片
	    	{
	    		body = message.getBody();
	    	} 
	    	else if (message.getBody().startsWith("http")
	    			&& message.getBody().endsWith(".amr")) {// 接收语音消息
	    		String[] str = message.getBody().split("/");
	    		String voicePath = KFFileUtils.getVoiceWritePath(str[str.length - 1]);
	    		body = voicePath;
	    	} else if (message.getBody()
	    			.startsWith("zaltetro_location:")) {// 接收地理位置
	    		body = message.getBody();
	    	}
	    	else {
	    		body = KFExpressionUtil.CNtoFace(context, message.getBody());// 表情
	    	}	        
	    	
	        String workgroup_jid = settings.currentWorkgroupName();
	    	MucMessageHelper.getInstance(context)
					.addMessage(workgroup_jid, nick, body, datastore); // 添加当前的聊天记录

	    	msgIntent.putExtra("body", body);
	    	msgIntent.putExtra("from", message.getFrom());
	    	msgIntent.putExtra("nick", nick);
	    	msgIntent.putExtra("type", "groupchat");
			context.sendBroadcast(msgIntent);

			KFMainService.maybeAquireWakelock();
			// The service receives the raw body, not the converted one that was stored and
			// broadcast above.
			KFTools.startSvcXMPPMsg(context, message.getBody(), mucFromJID, "groupchat");
		}
	}
}
