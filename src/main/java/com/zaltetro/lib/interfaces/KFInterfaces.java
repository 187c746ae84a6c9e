/*
 * Library entry points that start work and return at once. Login starts the service and an async
 * connect; the online check and the nickname update each run on a new thread; startChat saves the
 * workgroup, opens the chat screen and joins its queue in the background. Results reach the app
 * through broadcasts sent by the connection manager.
 */
package com.zaltetro.lib.interfaces;

import android.content.Context;
import android.content.Intent;

import com.zaltetro.lib.service.KFMainService;
import com.zaltetro.lib.service.KFXmppManager;
import com.zaltetro.lib.ui.KFChatActivity;
import com.zaltetro.lib.utils.KFSettingsManager;
import com.zaltetro.lib.xmpp.XmppVCard;

/**
 * 客服库的入口。每个方法立即返回, 网络操作在后台线程里做; 结果以广播告知
 * (com.zaltetro.lib.action.XMPP.CONNECTION_CHANGED / WORKGROUP_ONLINESTATUS / MESSAGE_RECEIVED)。
 */
public class KFInterfaces {

	/** 以本机的访客账号登录客服服务器 */
	public static void visitorLogin(Context context) {
		Context appContext = context.getApplicationContext();
		appContext.startService(new Intent(appContext, KFMainService.class));
		KFXmppManager.getInstance(appContext).connectAsync();
	}

	/** 查询工作组是否有客服在线, 结果见 WORKGROUP_ONLINESTATUS 广播 */
	public static void checkKeFuIsOnlineAsync(final String workgroup, Context context) {
		final KFXmppManager xmppManager = KFXmppManager.getInstance(context);
		new Thread() {
			public void run() {
				xmppManager.checkWorkgroupOnline(workgroup);
			}
		}.start();
	}

	/** 设置访客昵称(保存到服务器上的 vCard) */
	public static void setTagNickname(final String nickname) {
		new Thread() {
			public void run() {
				XmppVCard.setTagNickname(nickname);
			}
		}.start();
	}

	/** 打开客服聊天界面并加入工作组的排队 */
	public static void startChat(Context context, final String workgroup, String title, String waitingText) {
		// Saved before the screen opens because sent messages are recorded under this stored
		// workgroup name.
		KFSettingsManager.getSettingsManager(context).setCurrentWorkgroupName(workgroup);

		Intent intent = new Intent(context, KFChatActivity.class);
		intent.putExtra("workgroup", workgroup);
		intent.putExtra("title", title);
		intent.putExtra("waitingText", waitingText);
		context.startActivity(intent);

		final KFXmppManager xmppManager = KFXmppManager.getInstance(context);
		new Thread() {
			public void run() {
				// joinQueue blocks on the network; when not yet logged in, it parks the workgroup
				// and starts a connect that joins the queue afterwards.
				xmppManager.joinQueue(workgroup);
			}
		}.start();
	}
}
