// Local stand-in for the Baidu map SDK's PopupOverlay: keeps its map and click listener. The app never
// shows a popup through it (only hidePop is called), so nothing is ever drawn or hidden.
package com.baidu.mapapi.map;

public class PopupOverlay extends Overlay {
	private MapView mMapView;
	private PopupClickListener mListener;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mMapView = mapView;
		this.mListener = listener;
	}

	public void hidePop() {
	}
}
