package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Customer;

/**
 * 个人资料：昵称、性别、生日可修改（修改页改好 SmartComApplication.customer 后返回这里）
 */
public class PersonInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_person_info);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Customer customer = SmartComApplication.customer;
		if (customer == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.person_info_nick)).setText(customer.getNickName());
		int sex = customer.getSex();
		((TextView) findViewById(R.id.person_info_sex)).setText(sex == 1 ? "男" : sex == 2 ? "女" : "未设置");
		((TextView) findViewById(R.id.person_info_birthday)).setText(customer.getBirthday());
		((TextView) findViewById(R.id.person_info_phone)).setText(customer.getPhone());
	}

	public void onNick(View v) {
		startActivity(new Intent(this, UpdateNickActivity.class));
	}

	public void onSex(View v) {
		startActivity(new Intent(this, UpdateSexActivity.class));
	}

	public void onBirthday(View v) {
		startActivity(new Intent(this, UpdateBirthdayActivity.class));
	}

	public void onBack(View v) {
		finish();
	}
}
