// Local stand-in for the Baidu map SDK's MyLocationOverlay: keeps the LocationData and marker (no compass is
// drawn). A tap on the marker (centred on the location) calls dispatchTap(), which subclasses override.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyLocationOverlay extends Overlay {
	private LocationData mData;
	private Drawable mMarker;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.mData = data;
	}

	public void setMarker(Drawable marker) {
		this.mMarker = marker;
	}

	public void enableCompass() {
	}

	protected boolean dispatchTap() {
		return false;
	}

	@Override
	boolean tapAt(MapView mapView, int x, int y, GeoPoint pt) {
		if (mData == null || mMarker == null) {
			return false;
		}
		int w = Math.max(mMarker.getIntrinsicWidth(), 20);
		int h = Math.max(mMarker.getIntrinsicHeight(), 20);
		Point p = mapView.toPixels(new GeoPoint((int) (mData.latitude * 1E6), (int) (mData.longitude * 1E6)));
		if (Math.abs(x - p.x) <= w / 2 && Math.abs(y - p.y) <= h / 2) {
			return dispatchTap();
		}
		return false;
	}
}
