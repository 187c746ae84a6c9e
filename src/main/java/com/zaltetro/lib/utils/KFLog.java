/*
 * Sends debug messages to Logcat under the single tag zaltetro.
 */
package com.zaltetro.lib.utils;

import android.util.Log;

public class KFLog {

	private static final String TAG = "zaltetro";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
