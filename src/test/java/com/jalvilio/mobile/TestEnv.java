package com.jalvilio.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import stub.backend.BackendServer;

/**
 * Points the app at this machine for tests and the start: the local backend (also the HTTP
 * proxy, so fixed hosts reach it) and a location fix next to the seeded hot areas.
 */
public final class TestEnv {

	private static BackendServer backend;

	private TestEnv() {
	}

	public static synchronized BackendServer backend() {
		if (backend == null) {
			try {
				backend = BackendServer.start(0);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(backend.port()));
			System.setProperty("stub.location.latitude", "39.915");
			System.setProperty("stub.location.longitude", "116.404");
			System.setProperty("stub.location.city", "北京市");
			System.setProperty("stub.location.district", "东城区");
			System.setProperty("stub.location.address", "北京市东城区长安街");
		}
		return backend;
	}

	/** Idles the main looper until the condition holds (background tasks post their results there). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(10);
		}
	}
}
