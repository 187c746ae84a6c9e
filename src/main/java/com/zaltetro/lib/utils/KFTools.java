/*
 * Holds the client name, resource and server domains, each derived domain being a prefix plus
 * APP_DOMAIN. Two helpers hand a received message or presence to KFMainService as a start intent
 * with an action and body, from or type extras.
 */
package com.zaltetro.lib.utils;

import android.content.Context;
import android.content.Intent;

import com.zaltetro.lib.service.KFMainService;

import org.jivesoftware.smack.packet.Presence;

public class KFTools {

	public static final String APP_NAME = "android_kefu_sdk";

	/** 客户端资源名 */
	public static final String APP_RESOURCE = "android_kefu_sdk";

	public static final String APP_DOMAIN = "chat.example";
	/**
	 * Derived when the class loads: APP_MUC_DOMAIN is conference. followed by APP_DOMAIN, and
	 * APP_AT_MUC_DOMAIN adds a leading @.
	 */
	public static final String APP_AT_DOMAIN = "@" + APP_DOMAIN;
	public static final String APP_MUC_DOMAIN = "conference." + APP_DOMAIN;
	public static final String APP_AT_MUC_DOMAIN = "@" + APP_MUC_DOMAIN;
	/** 用户搜索服务 */
	public static final String APP_VCARD_DOMAIN = "search." + APP_DOMAIN;
	/** 客服工作组(Fastpath)服务 */
	public static final String APP_WORKGROUP_DOMAIN = "workgroup." + APP_DOMAIN;

	private static final String ACTION_SVC_MESSAGE = "com.zaltetro.lib.action.SERVICE.MESSAGE";
	private static final String ACTION_SVC_PRESENCE = "com.zaltetro.lib.action.SERVICE.PRESENCE";

	/** 把收到的消息交给 KFMainService */
	public static void startSvcXMPPMsg(Context context, String body, String from, String type) {
		Intent intent = new Intent(context, KFMainService.class);
		intent.setAction(ACTION_SVC_MESSAGE);
		intent.putExtra("body", body);
		intent.putExtra("from", from);
		intent.putExtra("type", type);
		// Starts the service if it is not running; its onStartCommand logs the action, from and
		// type.
		context.startService(intent);
	}

	/** 把收到的出席信息交给 KFMainService */
	public static void startSvcXMPPPresence(Context context, String from, Presence.Type type) {
		Intent intent = new Intent(context, KFMainService.class);
		intent.setAction(ACTION_SVC_PRESENCE);
		intent.putExtra("from", from);
		// The type is passed in its string form so it fits a String extra, which the service reads
		// back with getStringExtra.
		intent.putExtra("type", type.toString());
		context.startService(intent);
	}
}
