/*
 * Keeps one soft-reference cache of decoded bitmaps shared by all loaders, and a per-loader set of
 * paths being fetched. On a cache miss, a download is queued on a shared three-thread pool, and a
 * decoded bitmap goes into the cache. Then, on the main thread, the path leaves the in-flight set
 * and the callback runs.
 */
package com.jalvilio.mobile.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片：loadImage 先查内存缓存，有就直接返回；没有就在后台下载并返回 null，
 * 下载完（失败时 bitmap 为 null）在主线程回调 Callback.imageLoaded。
 */
public class AsyncImageLoader {

	public interface Callback {
		void imageLoaded(String path, Bitmap bitmap);
	}

	/**
	 * Shared by every loader, so at most three downloads run at once across all loader instances.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	// 各个加载器共用的内存缓存
	private static final HashMap<String, SoftReference<Bitmap>> CACHE = new HashMap<String, SoftReference<Bitmap>>();

	private Callback callback;
	/**
	 * Bound to the main looper, so callbacks run on the main thread whichever thread the download
	 * ran on.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	// 正在下载的地址，避免重复下载
	private Set<String> loading = new HashSet<String>();

	public AsyncImageLoader(Callback callback) {
		this.callback = callback;
	}

	public Bitmap loadImage(final String path) {
		// HashMap is not thread-safe, so every access locks CACHE; a soft reference the garbage
		// collector has cleared counts as a miss.
		synchronized (CACHE) {
			SoftReference<Bitmap> ref = CACHE.get(path);
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		// add returns false when this loader already has the path queued, so a repeat request
		// waits for the first download's callback instead of starting another.
		if (!loading.add(path)) {
			return null;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(path);
				// Failed downloads are not cached, so a later loadImage for the same path tries
				// again.
				if (bitmap != null) {
					synchronized (CACHE) {
						CACHE.put(path, new SoftReference<Bitmap>(bitmap));
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The path is removed before the callback runs, so the callback can call
						// loadImage again and get the cached bitmap or a fresh attempt.
						loading.remove(path);
						callback.imageLoaded(path, bitmap);
					}
				});
			}
		});
		return null;
	}

	private static Bitmap download(String path) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(path).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any reply other than 200, such as a 404, yields null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = conn.getInputStream();
			// decodeStream returns null when the data is not an image it can decode.
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			// The connection is disconnected on the success path and on every failure path.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
