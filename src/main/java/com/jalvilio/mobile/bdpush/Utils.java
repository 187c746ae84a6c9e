/*
 * Helps with Baidu push setup. getMetaValue reads a string from the application's manifest
 * meta-data, and the tag methods bind or remove push tags. setBdPushTag builds its tags from the
 * shared SmartComApplication state, so it only has tags to send once a customer or hot area has
 * been set there.
 */
package com.jalvilio.mobile.bdpush;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.baidu.android.pushservice.PushManager;
import com.jalvilio.mobile.application.SmartComApplication;

/**
 * 百度推送：api_key 和标签（登录用户的手机号、当前热点地区 id）。
 */
public class Utils {

	/** 读取 AndroidManifest.xml 里 application 的 meta-data */
	public static String getMetaValue(Context context, String metaKey) {
		String apiKey = null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// The result stays null when the application has no meta-data, the key is absent, or
			// the package lookup fails.
			if (ai.metaData != null) {
				apiKey = ai.metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return apiKey;
	}

	/** 绑定标签：已登录时为手机号，选了热点地区时为地区 id */
	public static void setBdPushTag(Context context) {
		List<String> tags = new ArrayList<String>();
		if (SmartComApplication.customer != null && SmartComApplication.customer.getPhone() != null) {
			tags.add(SmartComApplication.customer.getPhone());
		}
		// For a logged-in customer in a chosen area, the list ends up with two tags: the phone
		// first, then the area id.
		if (SmartComApplication.currentHotArea != null && SmartComApplication.currentHotArea.getId() != null) {
			tags.add(SmartComApplication.currentHotArea.getId());
		}
		// With neither a customer phone nor an area id, setTags is not called and nothing is sent.
		if (tags.size() > 0) {
			PushManager.setTags(context, tags);
		}
	}

	/** 注销时删除手机号标签 */
	public static void delTagByLoginOut(Context context, String tag) {
		List<String> tags = new ArrayList<String>();
		// Only the single tag passed in is deleted.
		tags.add(tag);
		PushManager.delTags(context, tags);
	}
}
