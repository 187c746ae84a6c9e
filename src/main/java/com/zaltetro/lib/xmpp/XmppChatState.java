/*
 * Attaches Smack chat-state support to each new XMPP connection. registerListener hooks a callback
 * on KFXmppManager; when that callback gets a connection, it stores it in the static field and
 * calls ChatStateManager.getInstance to bind a manager to it.
 */
package com.zaltetro.lib.xmpp;

import android.content.Context;

import com.zaltetro.lib.service.KFXmppManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.ChatStateManager;

public class XmppChatState {

	private static XmppChatState instance = null;
	
	static XMPPConnection connection;

	private static Context appContext;

	public XmppChatState(Context context)
	{
		appContext = context;
	}
	
	public static XmppChatState getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new XmppChatState(context);
		}
		return instance;
	}

	public void registerListener(KFXmppManager manager)
	{
		manager.registerConnectionChangeListener(new XmppConnectionChangeListener() {

			@Override
			public void newConnection(XMPPConnection con)
			{
				connection = con;
				
				ChatStateManager.getInstance(connection);
			}
		});
	}
}
