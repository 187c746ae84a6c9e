package com.jalvilio.mobile.util;

import android.view.View;
import android.widget.TextView;

import com.jalvilio.mobile.application.SmartComApplication;

/**
 * 通用小工具（推送标签在 bdpush.Utils）。
 */
public class Utils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 购物车角标：数量为 0 时隐藏 */
	public static void showShopCart(TextView cartNumTxt) {
		int num = SmartComApplication.shopCartNum;
		if (num > 0) {
			cartNumTxt.setText(String.valueOf(num));
			cartNumTxt.setVisibility(View.VISIBLE);
		} else {
			cartNumTxt.setVisibility(View.GONE);
		}
	}
}
