// Local stand-in for the Baidu map SDK's ItemizedOverlay: keeps a list of OverlayItems. A tap on the map
// that hits an item's marker (anchored bottom-centre at its point) calls onTap(index); any other tap
// calls onTap(GeoPoint, MapView). Both hooks return false here and are meant to be overridden.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class ItemizedOverlay extends Overlay {
	private Drawable mDefaultMarker;
	private ArrayList<OverlayItem> mItems = new ArrayList<OverlayItem>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.mDefaultMarker = defaultMarker;
	}

	public void addItem(OverlayItem item) {
		mItems.add(item);
	}

	/** 点和图标在点击时才读取，这里无需复制 */
	public void updateItem(OverlayItem item) {
	}

	public OverlayItem getItem(int index) {
		return mItems.get(index);
	}

	public ArrayList<OverlayItem> getAllItem() {
		return new ArrayList<OverlayItem>(mItems);
	}

	public boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint pt, MapView mapView) {
		return false;
	}

	@Override
	boolean tapAt(MapView mapView, int x, int y, GeoPoint pt) {
		// 后加的在上层，先判断
		for (int i = mItems.size() - 1; i >= 0; i--) {
			OverlayItem item = mItems.get(i);
			Drawable marker = item.getMarker() != null ? item.getMarker() : mDefaultMarker;
			if (marker == null || item.getPoint() == null) {
				continue;
			}
			int w = Math.max(marker.getIntrinsicWidth(), 20);
			int h = Math.max(marker.getIntrinsicHeight(), 20);
			Point p = mapView.toPixels(item.getPoint());
			if (x >= p.x - w / 2 && x <= p.x + w / 2 && y >= p.y - h && y <= p.y) {
				return onTap(i);
			}
		}
		return onTap(pt, mapView);
	}
}
