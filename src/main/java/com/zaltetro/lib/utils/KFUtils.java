/*
 * Two helpers: the app key is the package name, and ipIntToString formats an IPv4 address stored
 * with its first octet in the low byte.
 */
package com.zaltetro.lib.utils;

import android.content.Context;

public class KFUtils {

	/** 接入客服的应用标识: 应用的包名 */
	public static String getAppKey(Context context) {
		return context.getPackageName();
	}

	/** Wi-Fi 地址(低字节在前)转成 a.b.c.d */
	public static String ipIntToString(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}
}
