// Local stand-in for the UnionPay payment plugin's UPPayAssistEx (billing stand-in). No payment is ever
// made: startPay opens PayResultActivity for a result, which answers the caller's onActivityResult with
// the extra "pay_result" = "cancel" (unpaid). Only a test's own call to setResultForTest may make it
// answer anything else ("success", "fail").
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {
	private static final int REQUEST_CODE = 10;
	private static String resultForTest = null;

	/** 仅供测试：设置下一次支付的结果 */
	public static void setResultForTest(String result) {
		resultForTest = result;
	}

	static String takeResult() {
		String r = resultForTest == null ? "cancel" : resultForTest;
		resultForTest = null;
		return r;
	}

	/** 返回 0：控件可用，已开始支付 */
	public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
		Intent intent = new Intent(context, PayResultActivity.class);
		intent.putExtra("tn", orderInfo);
		intent.putExtra("mode", mode);
		((Activity) context).startActivityForResult(intent, REQUEST_CODE);
		return 0;
	}
}
