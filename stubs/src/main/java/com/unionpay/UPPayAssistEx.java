// Local stand-in for the UnionPay payment plugin's UPPayAssistEx (billing stand-in). No payment is ever
// made: startPay opens PayResultActivity for a result, which answers the caller's onActivityResult with
// the extra "pay_result" = "cancel" (unpaid). Only a test's own call to setResultForTest may make it
// answer anything else ("success", "fail"), or report the plugin as not installed (setPluginForTest).
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {
	private static final int REQUEST_CODE = 10;
	private static String resultForTest = null;
	private static int pluginForTest = 0;

	/** 仅供测试：设置下一次支付的结果 */
	public static void setResultForTest(String result) {
		resultForTest = result;
	}

	/** 仅供测试：下一次 startPay 的返回值（-1 未安装，2 需升级），此时不开始支付 */
	public static void setPluginForTest(int ret) {
		pluginForTest = ret;
	}

	static String takeResult() {
		String r = resultForTest == null ? "cancel" : resultForTest;
		resultForTest = null;
		return r;
	}

	/** 返回 0：控件可用，已开始支付 */
	public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
		int ret = pluginForTest;
		pluginForTest = 0;
		if (ret != 0)
			return ret;
		Intent intent = new Intent(context, PayResultActivity.class);
		intent.putExtra("tn", orderInfo);
		intent.putExtra("mode", mode);
		((Activity) context).startActivityForResult(intent, REQUEST_CODE);
		return 0;
	}
}
