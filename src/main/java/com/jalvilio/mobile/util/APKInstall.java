/*
 * Copies a named file from the app's assets into a cache directory and opens it with the system
 * package installer through an ACTION_VIEW intent. Any failure in copying or launching is printed
 * and reported with a short Toast.
 */
package com.jalvilio.mobile.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * 安装 assets 里的插件安装包（银联支付控件）：先拷到外部缓存目录，再交给系统安装程序。
 */
public class APKInstall {

	public static void Install(Context context, String apkName) {
		try {
			// Uses the external cache when available, otherwise the internal cache.
			File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
			File apk = new File(dir, apkName);
			InputStream in = context.getAssets().open(apkName);
			try {
				FileOutputStream out = new FileOutputStream(apk);
				try {
					byte[] buf = new byte[4096];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			// Readable by all, so the installer, a separate app, can open a file in this app's
			// cache.
			apk.setReadable(true, false);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK lets a context that is not an Activity start the installer.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "安装失败", Toast.LENGTH_SHORT).show();
		}
	}
}
