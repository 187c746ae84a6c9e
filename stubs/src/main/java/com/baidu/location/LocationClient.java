// Local stand-in for the Baidu location SDK's LocationClient. The fix comes from the system properties
// stub.location.latitude / longitude / city / district / address; with no latitude set there is no fix
// and nothing is delivered. While started, a fix is delivered to the listeners on the main thread at
// start(), on each requestLocation(), and again every scan span (ms) if the span is above 0, until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private LocationClientOption mOption = new LocationClientOption();
	private List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private boolean mStarted = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	// 按扫描间隔重复定位
	private Runnable mScan = new Runnable() {
		@Override
		public void run() {
			if (!mStarted) {
				return;
			}
			deliver();
			if (mOption.scanSpan > 0) {
				mHandler.postDelayed(this, mOption.scanSpan);
			}
		}
	};

	// 单次定位
	private Runnable mOnce = new Runnable() {
		@Override
		public void run() {
			if (mStarted) {
				deliver();
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void setAK(String key) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.mOption = option;
	}

	public void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		mHandler.post(mScan);
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mScan);
		mHandler.removeCallbacks(mOnce);
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void requestLocation() {
		if (mStarted) {
			mHandler.post(mOnce);
		}
	}

	private void deliver() {
		BDLocation location = readFix();
		if (location == null) {
			return;
		}
		// 复制一份：监听中可能调用 stop()
		List<BDLocationListener> listeners = new ArrayList<BDLocationListener>(mListeners);
		for (BDLocationListener l : listeners) {
			l.onReceiveLocation(location);
		}
	}

	private static BDLocation readFix() {
		String lat = System.getProperty("stub.location.latitude");
		if (lat == null || lat.trim().length() == 0) {
			return null;
		}
		String lon = System.getProperty("stub.location.longitude", "0");
		return new BDLocation(Double.parseDouble(lat.trim()), Double.parseDouble(lon.trim()),
				System.getProperty("stub.location.city"),
				System.getProperty("stub.location.district"),
				System.getProperty("stub.location.address"));
	}
}
