package com.jalvilio.mobile.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvilio.mobile.cmccschool.R;

/**
 * 自定义样式的 Toast（居中，图标 + 文字）。
 */
public class TipsToast {

	/**
	 * @param duration 毫秒，不超过 2000 按短时显示，否则按长时显示
	 */
	public static Toast makeText_2(Context context, String text, int duration) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_tips, null);
		((TextView) view.findViewById(R.id.tips_msg)).setText(text);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(duration <= 2000 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
		return toast;
	}
}
