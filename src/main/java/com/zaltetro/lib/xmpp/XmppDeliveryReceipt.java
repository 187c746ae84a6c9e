/*
 * Sets up XMPP delivery receipts. registerListener stores each new connection and enables
 * automatic receipts on its DeliveryReceiptManager, so incoming messages that request a receipt
 * are answered without further code. addReceiptPacket needs no connection, but it must be applied
 * to a message before that message is sent.
 */
package com.zaltetro.lib.xmpp;

import android.content.Context;

import com.zaltetro.lib.service.KFXmppManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

public class XmppDeliveryReceipt {

	private static XmppDeliveryReceipt instance = null;
	
	static XMPPConnection connection;

	private static Context appContext;

	public XmppDeliveryReceipt(Context context)
	{
		appContext = context;
	}
	
	/**
	 * Add a Delivery Receipt Request to a message that is to be sent.
	 * 
	 * @param msg
	 */
	public static void addReceiptPacket(Message msg)
	{
		DeliveryReceiptManager.addDeliveryReceiptRequest(msg);
	}
	
	public static XmppDeliveryReceipt getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new XmppDeliveryReceipt(context);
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
				
				DeliveryReceiptManager.getInstanceFor(connection).enableAutoReceipts();
				
			}
		});
	}
}
