/*
 * Lets the user pick cash or online payment for one shopping cart item, whose index arrives as the
 * position extra. The choice is written straight into that item of the shared
 * SmartComApplication.shoppingCart as payment method 1 or 2, and the screen finishes; back
 * finishes without a change. The online button is enabled only when the item's supplier returns 1
 * from getIsPayOnLine().
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;

public class OrderPayActivity extends Activity {

	private Button pay_cod;
	private Button pay_online;
	private Button back;
	private int pos;
	private static final int PAY_UNONLINE = 1;
	private static final int PAY_ONLINE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_pay_choose);
		// -1 marks a missing extra and the listeners then skip the write, but initView indexes the
		// cart with pos directly, so callers must pass a valid position.
		pos = getIntent().getIntExtra("position", -1);
		initView();
		initListener();
	}

	private void initListener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pay_cod.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pos != -1) {
					SmartComApplication.shoppingCart.getShoppingCartItermList()
							.get(pos).setPaymentMethod(PAY_UNONLINE);
				}
				finish();
			}
		});
		pay_online.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pos != -1) {
					SmartComApplication.shoppingCart.getShoppingCartItermList()
							.get(pos).setPaymentMethod(PAY_ONLINE);
				}
				finish();
			}
		});
	}

	private void initView() {
		pay_cod = (Button) findViewById(R.id.pay_cod);
		pay_online = (Button) findViewById(R.id.pay_online);
		back = (Button) findViewById(R.id.back);
		int isPayOnline = SmartComApplication.shoppingCart
				.getShoppingCartItermList().get(pos).getSupplier()
				.getIsPayOnLine();
		if (isPayOnline == 1) {
			pay_online.setTextColor(Color.BLACK);
			pay_online.setEnabled(true);
		} else {
			pay_online.setTextColor(Color.GRAY);
			pay_online.setEnabled(false);
		}
	}

}
