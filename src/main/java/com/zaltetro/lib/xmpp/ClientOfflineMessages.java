/*
 * Keeps one process-wide instance that creates a private storage folder under the app's files
 * directory and fetches the shared XmppMuc instance. After registerListener has been called with
 * the XMPP manager, each authentication stores the current connection in the static connection
 * field. The other connection events are ignored.
 */
package com.zaltetro.lib.xmpp;

import android.content.Context;

import com.zaltetro.lib.service.KFXmppManager;

import java.io.File;

import org.jivesoftware.smack.XMPPConnection;

public class ClientOfflineMessages {
	private static ClientOfflineMessages instance;
	private static File offlineDir;
	private static XmppMuc mucManager;
	
	static XMPPConnection connection;
	
	/**
	 * Runs only on the first getInstance call. The mkdir call is skipped when the folder already
	 * exists.
	 */
	private ClientOfflineMessages(Context context){
		offlineDir = new File(context.getFilesDir(),"clientOfflineMessagesData");
		if(!offlineDir.exists()){
			offlineDir.mkdir();
		}
		mucManager = XmppMuc.getInstance(context);
	}
		
	public static ClientOfflineMessages getInstance(Context context){
		if(instance == null){
			instance = new ClientOfflineMessages(context);
		}
		return instance;
	}	
	
	static void noOp(){}
	
	public void registerListener(KFXmppManager xmppManager){
		xmppManager.registerConnectionChangeListener(new IXmppConnectionChangeListener(){
            @Override
			public void onConnected(){

			}
            
            @Override
            public void onAuthenticated(){
            	connection = ConnectionWrapper.getConnectionInstance();
            }
           	
			@Override
			public void onDisconnected(){
				
			}
            
            @Override
			public void onError(Exception e){
			}
		});
	}	
}
