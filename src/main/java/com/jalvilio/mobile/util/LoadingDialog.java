package com.jalvilio.mobile.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.jalvilio.mobile.cmccschool.R;

/**
 * 加载中对话框（转圈 + 文字）。
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		this(context, "加载中...");
	}

	public LoadingDialog(Context context, String message) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_tips_loading);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		((TextView) findViewById(R.id.tips_loading_msg)).setText(message);
		setCanceledOnTouchOutside(false);
	}
}
