package com.jalvilio.mobile.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.util.TxtReader;

/**
 * 用户协议
 */
public class XieYiActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_xieyi);
		((TextView) findViewById(R.id.xieyi_content)).setText(TxtReader.getString(getResources().openRawResource(R.raw.xieyi)));
	}

	public void onBack(View v) {
		finish();
	}
}
