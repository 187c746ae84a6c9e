/*
 * Background service that only logs the action, sender and type of each start request and asks to
 * stay sticky. Its static helpers show a toast on the main thread and hold a short partial wake
 * lock, both using the appContext that KFXmppManager stores when it is created, so that manager
 * must exist first.
 */
package com.zaltetro.lib.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.Toast;

import com.zaltetro.lib.utils.KFLog;

/**
 * 客服后台服务: 接收 KFTools.startSvc* 交来的消息和出席信息(只记日志)。
 */
public class KFMainService extends Service {

	/** 应用的 Context, 由 KFXmppManager 创建时设置 */
	static Context appContext = null;

	/**
	 * Created on first use and kept for the life of the process.
	 */
	private static PowerManager.WakeLock wakeLock = null;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getAction() != null) {
			KFLog.d("KFMainService " + intent.getAction() + " from:" + intent.getStringExtra("from")
					+ " type:" + intent.getStringExtra("type"));
		}
		// START_STICKY lets the system recreate the service after it is killed, with a null
		// intent, which the check above allows for.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** 在主线程显示提示(调用者的 extra 都是 null) */
	public static void displayToast(final String message, String extra, final boolean longDuration) {
		// Posted to the main looper so callers on background threads can show a toast.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(appContext, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 收到消息时短暂保持 CPU 运行 */
	public static synchronized void maybeAquireWakelock() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "zaltetro:KFMainService");
			// Not reference counted, so repeated acquires do not stack; each call keeps the CPU
			// awake for up to five seconds from that call.
			wakeLock.setReferenceCounted(false);
		}
		wakeLock.acquire(5000);
	}
}
