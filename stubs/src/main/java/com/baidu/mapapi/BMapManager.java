// Local stand-in for the Baidu map SDK's BMapManager. No map engine runs here, so init always succeeds
// and never calls the listener.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(String strKey, MKGeneralListener listener) {
		return true;
	}
}
