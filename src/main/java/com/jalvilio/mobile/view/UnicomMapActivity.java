package com.jalvilio.mobile.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.UnicomOffice;
import com.jalvilio.mobile.util.LoadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 营业厅地图：标出 SmartComApplication.offices，点标注显示名称，再点名称打开商家
 * key: 1 招商银行网点，2 联通营业厅，3 移动营业厅
 */
public class UnicomMapActivity extends Activity {

	private static final String[] TITLES = { "营业厅地图", "招商银行网点", "联通营业厅", "移动营业厅" };
	private MapView mMapView;
	private List<UnicomOffice> offices = new ArrayList<UnicomOffice>();
	private View viewCache;
	private TextView name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_unicom_list_map);
		((TextView) findViewById(R.id.unicom_map_title)).setText(TITLES[getIntent().getIntExtra("key", 0)]);
		mMapView = (MapView) findViewById(R.id.unicom_map);
		mMapView.getController().setZoom(14);
		mMapView.getController().setCenter(new GeoPoint((int) (SmartComApplication.curLat * 1E6), (int) (SmartComApplication.curLot * 1E6)));
		viewCache = getLayoutInflater().inflate(R.layout.unicom_map_pop, null);
		name = (TextView) viewCache.findViewById(R.id.unicom_map_pop_name);
		Drawable marker = getResources().getDrawable(R.drawable.b_poi_g);
		MyOverlay overlay = new MyOverlay(marker, mMapView);
		if (SmartComApplication.offices != null) {
			for (UnicomOffice office : SmartComApplication.offices) {
				if (office.getsLatitude() != 0 && office.getsLongitude() != 0) {
					offices.add(office);
					overlay.addItem(new OverlayItem(new GeoPoint((int) (office.getsLatitude() * 1E6), (int) (office.getsLongitude() * 1E6)), office.getUoName(), ""));
				}
			}
		}
		mMapView.getOverlays().add(overlay);
		mMapView.refresh();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.destroy();
		super.onDestroy();
	}

	public void onBack(View v) {
		finish();
	}

	private class MyOverlay extends ItemizedOverlay {

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {
			final UnicomOffice office = offices.get(index);
			name.setText(office.getUoName());
			mMapView.removeView(viewCache);
			mMapView.addView(viewCache, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
					getItem(index).getPoint(), 0, -32, MapView.LayoutParams.BOTTOM_CENTER));
			viewCache.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (office.getSupplierId() != null) {
						new LoadUtil(UnicomMapActivity.this).loadSupplier(office.getSupplierId());
					}
				}
			});
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			mMapView.removeView(viewCache);
			return false;
		}
	}
}
