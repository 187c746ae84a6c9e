// Local stand-in for the Baidu map SDK: callback for the map engine's network and key-check state.
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
