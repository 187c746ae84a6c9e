package com.jalvilio.mobile.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.jalvilio.mobile.broadcast.BroadcastActivity;
import com.jalvilio.mobile.broadcast.ExitActivity;
import com.jalvilio.mobile.ui.CustomDialog;
import com.jalvilio.mobile.view.LoginActivity;

/**
 * 常用提示对话框。
 */
public class DialogUtil {

	private static final DialogInterface.OnClickListener DISMISS = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	/** 未登录：确定后打开登录页 */
	public static void loginShow(final Context context) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("您还没有登录，请先登录");
		builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				context.startActivity(new Intent(context, LoginActivity.class));
			}
		});
		builder.setNegativeButton("取消", DISMISS);
		builder.create().show();
	}

	/** 退出程序：确定后通知所有登记了关闭广播的页面关闭 */
	public static void exitShow(final Context context) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("确定要退出吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				context.sendBroadcast(new Intent(BroadcastActivity.FINISH_ACTIVITY));
				context.sendBroadcast(new Intent(ExitActivity.FINISH_ACTIVITY));
			}
		});
		builder.setNegativeButton("取消", DISMISS);
		builder.create().show();
	}

	/** 物业返回 "003"：手机号未在物业公司登记 */
	public static void propertyShow(Context context) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("您的手机号尚未在物业公司登记，请联系物业管理处");
		builder.setPositiveButton("确定", DISMISS);
		builder.create().show();
	}
}
