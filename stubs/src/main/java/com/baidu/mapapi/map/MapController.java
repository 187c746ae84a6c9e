// Local stand-in for the Baidu map SDK's MapController: holds the map's centre, zoom level and click
// switch for its MapView. animateTo moves at once and then sends the given Message, if any.
package com.baidu.mapapi.map;

import android.os.Message;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private MapView mMapView;
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 12;
	boolean clickEnabled = true;

	MapController(MapView mapView) {
		this.mMapView = mapView;
	}

	public void enableClick(boolean enable) {
		clickEnabled = enable;
	}

	public void setZoom(int level) {
		zoom = level;
		mMapView.refresh();
	}

	public void setCenter(GeoPoint point) {
		center = point;
		mMapView.refresh();
	}

	public void animateTo(GeoPoint point, Message msg) {
		setCenter(point);
		if (msg != null && msg.getTarget() != null) {
			msg.sendToTarget();
		}
	}
}
