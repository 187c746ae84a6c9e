// Local stand-in for the Baidu map SDK's MapView: a ViewGroup (inflatable from XML) that draws no map but
// keeps the centre and zoom (through its MapController) and the overlays. Child views
// added with MapView.LayoutParams are placed at their GeoPoint (plus the x/y offset, aligned by align),
// using a Web-Mercator scale of 256 px per 360 degrees at zoom 0. A tap is offered to the overlays, top first.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private MapController mController;
	private List<Overlay> mOverlays = new ArrayList<Overlay>();
	private int mTouchSlop;
	private float mDownX, mDownY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mController = new MapController(this);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MapController getController() {
		return mController;
	}

	/** 不画缩放按钮 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public void refresh() {
		requestLayout();
		invalidate();
	}

	/** 无地图引擎，暂停与恢复无事可做 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		mOverlays.clear();
		removeAllViews();
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("map_center_lat", mController.center.getLatitudeE6());
		outState.putInt("map_center_lon", mController.center.getLongitudeE6());
		outState.putInt("map_zoom", mController.zoom);
	}

	public void onRestoreInstanceState(Bundle state) {
		mController.center = new GeoPoint(state.getInt("map_center_lat"), state.getInt("map_center_lon"));
		mController.zoom = state.getInt("map_zoom");
		refresh();
	}

	public GeoPoint getMapCenter() {
		return mController.center;
	}

	/** 可见区域纬度跨度(微度) */
	public int getLatitudeSpan() {
		return (int) Math.round(getHeight() * latDegreesPerPixel() * 1E6);
	}

	/** 可见区域经度跨度(微度) */
	public int getLongitudeSpan() {
		return (int) Math.round(getWidth() * lonDegreesPerPixel() * 1E6);
	}

	/** 不画路况 */
	public void setTraffic(boolean on) {
	}

	private double lonDegreesPerPixel() {
		return 360.0 / (256.0 * Math.pow(2, mController.zoom));
	}

	private double latDegreesPerPixel() {
		return lonDegreesPerPixel() * Math.cos(Math.toRadians(mController.center.getLatitudeE6() / 1E6));
	}

	/** 经纬度 -> 本视图内像素位置 */
	Point toPixels(GeoPoint p) {
		GeoPoint c = mController.center;
		double dx = (p.getLongitudeE6() - c.getLongitudeE6()) / 1E6 / lonDegreesPerPixel();
		double dy = (p.getLatitudeE6() - c.getLatitudeE6()) / 1E6 / latDegreesPerPixel();
		return new Point(getWidth() / 2 + (int) Math.round(dx), getHeight() / 2 - (int) Math.round(dy));
	}

	/** 像素位置 -> 经纬度 */
	GeoPoint fromPixels(int x, int y) {
		GeoPoint c = mController.center;
		double lon = c.getLongitudeE6() / 1E6 + (x - getWidth() / 2) * lonDegreesPerPixel();
		double lat = c.getLatitudeE6() / 1E6 - (y - getHeight() / 2) * latDegreesPerPixel();
		return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
	}

	/**
	 * This stub turns only a short tap into an action and ignores drags and multi-touch, unlike
	 * the Baidu map, which pans and zooms on drag and pinch gestures; here the centre and zoom
	 * change only through the MapController.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			if (Math.abs(event.getX() - mDownX) <= mTouchSlop && Math.abs(event.getY() - mDownY) <= mTouchSlop) {
				tap((int) event.getX(), (int) event.getY());
			}
			return true;
		}
		return true;
	}

	private void tap(int x, int y) {
		if (!mController.clickEnabled) {
			return;
		}
		GeoPoint pt = fromPixels(x, y);
		// 复制一份：回调中可能增删图层
		List<Overlay> overlays = new ArrayList<Overlay>(mOverlays);
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).tapAt(this, x, y, pt)) {
				return;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = lp.x;
			int y = lp.y;
			if (lp.point != null) {
				Point p = toPixels(lp.point);
				x += p.x;
				y += p.y;
			}
			int hg = lp.align & Gravity.HORIZONTAL_GRAVITY_MASK;
			int vg = lp.align & Gravity.VERTICAL_GRAVITY_MASK;
			if (hg == Gravity.CENTER_HORIZONTAL) {
				x -= w / 2;
			} else if (hg == Gravity.RIGHT) {
				x -= w;
			}
			if (vg == Gravity.CENTER_VERTICAL) {
				y -= h / 2;
			} else if (vg == Gravity.BOTTOM) {
				y -= h;
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	/**
	 * 子视图位置：point 处(为空则左上角)，再偏移 x/y，按 align(Gravity 值，81 = 底部居中)对齐。
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		public int x;
		public int y;
		public int align;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int align) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.align = align;
		}
	}
}
