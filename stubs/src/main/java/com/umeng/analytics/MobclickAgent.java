// Local stand-in for the Umeng analytics SDK's MobclickAgent: page start/end reports, which go nowhere here.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
