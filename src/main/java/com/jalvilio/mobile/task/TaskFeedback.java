/*
 * Shows task messages as Toasts in the given context, using mode as the Toast duration; each
 * getInstance call builds a new instance.
 */
package com.jalvilio.mobile.task;

import android.content.Context;
import android.widget.Toast;

/**
 * 任务结果提示（Toast）。
 */
public class TaskFeedback {

	private Context mContext;
	private int mMode;

	private TaskFeedback(int mode, Context context) {
		mMode = mode;
		mContext = context;
	}

	/**
	 * @param mode Toast 显示时长（1 = Toast.LENGTH_LONG）
	 */
	public static TaskFeedback getInstance(int mode, Context context) {
		return new TaskFeedback(mode, context);
	}

	public void start(String msg) {
		show(msg);
	}

	// 空文本不提示
	public void success(String msg) {
		show(msg);
	}

	public void failed(String msg) {
		// Null or empty failure text is replaced by a default message, so a failure always shows a
		// Toast.
		show(msg == null || "".equals(msg) ? "操作失败" : msg);
	}

	private void show(String msg) {
		if (msg != null && !"".equals(msg)) {
			Toast.makeText(mContext, msg, mMode).show();
		}
	}
}
