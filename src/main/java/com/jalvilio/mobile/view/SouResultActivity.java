package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.jalvilio.mobile.adapter.SupplierAdapter;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Supplier;

import java.util.List;

/**
 * 联盟商家搜索结果（FJ/HeFJ/ZHSFJ 把结果放在 SmartComApplication.souResultSuppliers）
 */
public class SouResultActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_sousupplier_result);
		final List<Supplier> suppliers = SmartComApplication.souResultSuppliers;
		ListView list = (ListView) findViewById(R.id.sou_result_list);
		list.setAdapter(new SupplierAdapter(suppliers, this, list));
		list.setEmptyView(findViewById(R.id.sou_result_empty));
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SmartComApplication.currentSupplier = suppliers.get(position);
				startActivity(new Intent(SouResultActivity.this, SupplierActivity.class));
			}
		});
	}

	public void onBack(View v) {
		finish();
	}
}
