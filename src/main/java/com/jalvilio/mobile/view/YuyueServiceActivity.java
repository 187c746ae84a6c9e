/*
 * Lists the business names from SmartComApplication.unicomBusiness, and on a tap finishes with
 * result code 2 and that entry's id and name as the extras "id" and "name". The back handler
 * finishes without setting a result, so the starting activity receives RESULT_CANCELED.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Busines;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择预约业务类型，结果(2)带 id 和 name 返回 YuyueActivity
 */
public class YuyueServiceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_yuyue_service);
		final List<Busines> data = SmartComApplication.unicomBusiness;
		List<String> names = new ArrayList<String>();
		// The names are added in the same order as data, so the adapter position of a tapped row
		// indexes data directly.
		for (Busines b : data) {
			names.add(b.getBusinessName());
		}
		ListView list = (ListView) findViewById(R.id.yuyue_service_list);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.smart_yuyue_service_item, names));
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data2 = new Intent();
				data2.putExtra("id", data.get(position).getId());
				data2.putExtra("name", data.get(position).getBusinessName());
				// Code 2 is a custom value and not RESULT_OK (-1), so the caller must check for 2.
				setResult(2, data2);
				finish();
			}
		});
	}

	public void onBack(View v) {
		finish();
	}
}
