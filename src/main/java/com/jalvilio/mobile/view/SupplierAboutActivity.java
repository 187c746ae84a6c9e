package com.jalvilio.mobile.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalvilio.mobile.cmccschool.R;

/**
 * 商家简介
 */
public class SupplierAboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_supplier_about);
		((TextView) findViewById(R.id.supplier_about_name)).setText(getIntent().getStringExtra("name"));
		((TextView) findViewById(R.id.supplier_about_content)).setText(getIntent().getStringExtra("content"));
	}

	public void onBack(View v) {
		finish();
	}
}
