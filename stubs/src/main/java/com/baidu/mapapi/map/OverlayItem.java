// Local stand-in for the Baidu map SDK's OverlayItem: one marker (point, title, snippet, optional own marker).
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {
	protected GeoPoint mPoint;
	protected String mTitle;
	protected String mSnippet;
	private Drawable mMarker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.mPoint = point;
		this.mTitle = title;
		this.mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public void setGeoPoint(GeoPoint point) {
		this.mPoint = point;
	}

	public void setMarker(Drawable marker) {
		this.mMarker = marker;
	}

	Drawable getMarker() {
		return mMarker;
	}
}
