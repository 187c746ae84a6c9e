// Local stand-in for the UnionPay payment plugin's payment screen: makes no payment and at once returns
// "pay_result" = "cancel" to the caller (or what a test set with UPPayAssistEx.setResultForTest).
// Needs a manifest <activity> entry.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayResultActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", UPPayAssistEx.takeResult());
		setResult(RESULT_OK, data);
		finish();
	}
}
