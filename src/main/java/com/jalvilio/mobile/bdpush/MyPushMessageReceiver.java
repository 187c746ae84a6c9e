/*
 * Handles Baidu push callbacks by reading "type" and "id" from the message's custom JSON.
 * onMessage sets the matching SmartComApplication isMyPush_* flag to 1 and sends a broadcast to
 * listening screens. onNotificationClicked opens the detail screen for promotion, personal and
 * property types and passes the id along. Both go through getValue, which turns null, empty or
 * unparsable content into an empty string, so such a message matches no type and does nothing.
 */
package com.jalvilio.mobile.bdpush;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.util.Action;
import com.jalvilio.mobile.view.MessageDetailActivity;
import com.jalvilio.mobile.view.MyMsgDetailActivity;
import com.jalvilio.mobile.view.PropertyMsgDetailActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度推送接收器。自定义内容为 JSON：{"type":"1","id":"消息id"}
 * type 1 促销消息, 2 个人消息, 3 优惠券, 4 物业通知。
 * 收到时置对应的 isMyPush_* 标记并发广播(菜单和页面上的小红点)；点开通知时打开详情页（优惠券没有详情页）。
 */
public class MyPushMessageReceiver extends PushMessageReceiver {
	private static final String TAG = "MyPushMessageReceiver";
	/**
	 * Compared as strings against the JSON "type" value. A numeric 1 in the JSON still matches,
	 * because optString turns it into "1".
	 */
	private static final String TYPE_PROMOTION = "1";
	private static final String TYPE_INFORMATION = "2";
	private static final String TYPE_COUPON = "3";
	private static final String TYPE_PROPERTY = "4";

	@Override
	public void onMessage(Context context, String title, String description, String customContentString) {
		String type = getValue(customContentString, "type");
		if (TYPE_PROMOTION.equals(type)) {
			// 促销消息：菜单"促销消息"上的红点(perView)
			SmartComApplication.isMyPush_message = 1;
			context.sendBroadcast(new Intent(Action.MROPERTY));
		} else if (TYPE_INFORMATION.equals(type)) {
			// 个人消息：我的 - 消息
			SmartComApplication.isMyPush_msg = 1;
			context.sendBroadcast(new Intent(Action.MYPERSON));
		} else if (TYPE_COUPON.equals(type)) {
			// 优惠券：我的 - 优惠券
			SmartComApplication.isMyPush_coupon = 1;
			// Coupons share the MYPERSON action with personal messages, so a listener can tell
			// them apart only by which flag is 1.
			context.sendBroadcast(new Intent(Action.MYPERSON));
		} else if (TYPE_PROPERTY.equals(type)) {
			// 物业通知：菜单"校园服务"和物业页的通知红点
			SmartComApplication.isMyPush_NotiTotals = 1;
			context.sendBroadcast(new Intent(Action.NOTAIL));
		}
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description, String customContentString) {
		String type = getValue(customContentString, "type");
		String id = getValue(customContentString, "id");
		// Stays null for coupons and unknown types, and the method then returns without opening
		// anything.
		Intent intent = null;
		if (TYPE_PROMOTION.equals(type)) {
			intent = new Intent(context, MessageDetailActivity.class);
		} else if (TYPE_INFORMATION.equals(type)) {
			intent = new Intent(context, MyMsgDetailActivity.class);
		} else if (TYPE_PROPERTY.equals(type)) {
			intent = new Intent(context, PropertyMsgDetailActivity.class);
		}
		if (intent == null) {
			return;
		}
		// push_is_load is always true here. push_msg_id is the JSON id, or "" when the JSON has
		// none.
		intent.putExtra("push_is_load", true);
		intent.putExtra("push_msg_id", id);
		// Required when starting an activity from a receiver Context rather than from an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static String getValue(String customContentString, String key) {
		if (customContentString == null || customContentString.length() == 0) {
			return "";
		}
		try {
			// optString returns "" for a missing key, so every path of this method returns a
			// non-null string.
			return new JSONObject(customContentString).optString(key);
		} catch (JSONException e) {
			Log.e(TAG, "bad custom content: " + customContentString);
			return "";
		}
	}
}
