// Local stand-in for the Baidu map SDK's PopupOverlay. The app never shows a popup through it (only
// hidePop is called), so nothing is ever drawn, hidden or clicked.
package com.baidu.mapapi.map;

public class PopupOverlay extends Overlay {

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
	}

	public void hidePop() {
	}
}
