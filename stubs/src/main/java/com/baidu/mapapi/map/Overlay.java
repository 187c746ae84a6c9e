// Local stand-in for the Baidu map SDK's Overlay: the common type of everything in MapView.getOverlays().
// Nothing is drawn; a tap on the map is offered to each overlay through tapAt.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public abstract class Overlay {

	// 地图点击：返回 true 表示已处理
	boolean tapAt(MapView mapView, int x, int y, GeoPoint pt) {
		return false;
	}
}
