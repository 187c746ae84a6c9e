// Local stand-in for the Baidu map SDK's BMapManager: keeps the key and listener it is given.
// No map engine runs here, so init always succeeds and never calls the listener.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private Context context;
	private String key;
	private MKGeneralListener listener;

	public BMapManager(Context context) {
		this.context = context;
	}

	public boolean init(String strKey, MKGeneralListener listener) {
		this.key = strKey;
		this.listener = listener;
		return true;
	}
}
