package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.UnicomOffice;

/**
 * 营业厅详情（UnicomAdapter 先把 SmartComApplication.office 加载好）
 */
public class UnicomDetailActivity extends Activity {

	private UnicomOffice office;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_unicom_detail);
		office = SmartComApplication.office;
		((TextView) findViewById(R.id.unicom_name)).setText(office.getUoName());
		((TextView) findViewById(R.id.unicom_address)).setText(office.getAddress());
		((TextView) findViewById(R.id.unicom_person)).setText(office.getContactPerson());
		((TextView) findViewById(R.id.unicom_phone)).setText(office.getContactPhone());
	}

	public void onPhone(View v) {
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + office.getContactPhone())));
	}

	public void onBack(View v) {
		finish();
	}
}
