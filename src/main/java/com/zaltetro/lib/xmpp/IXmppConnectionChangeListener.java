package com.zaltetro.lib.xmpp;

/**
 * Told by KFXmppManager about the state of its connection.
 */
public interface IXmppConnectionChangeListener {

	/** 已连上服务器(尚未登录) */
	void onConnected();

	/** 已登录 */
	void onAuthenticated();

	void onDisconnected();

	void onError(Exception e);
}
