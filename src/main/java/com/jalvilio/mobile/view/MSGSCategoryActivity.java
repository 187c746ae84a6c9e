/*
 * Lets the user pick a supplier category from the shared SmartComApplication.SCategory data, shown
 * in a two-level list, and returns the choice to the caller through setResult. Picking a child
 * returns result code 3 with its id in "SCategoryId". The reglogin button returns code 10 with no
 * extras, and cancel closes without setting a result.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.jalvilio.mobile.adapter.SCategoryExAdapter;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 供应商分类
 */
public class MSGSCategoryActivity extends Activity {

	private ExpandableListView expandableListView;

	private SCategoryExAdapter exAdapter;

	private Button cancleBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_supplier_type);

		initView();

		onClickListener();

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void initView() {
		expandableListView = (ExpandableListView) findViewById(R.id.supplier_type_exlist);
		expandableListView.setDivider(null);
		cancleBtn = (Button) findViewById(R.id.supplier_type_cancle);
		expandableListView.setGroupIndicator(null);
		exAdapter = new SCategoryExAdapter(this,
				SmartComApplication.SCategory, false);
		expandableListView.setAdapter(exAdapter);

		cancleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void onClickListener() {
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The child row's "id" entry identifies the chosen category for the caller.
				String sCategoryId = exAdapter
						.getChild(groupPosition, childPosition).get("id");
				Intent intent = new Intent(MSGSCategoryActivity.this,
						MessageActivity.class);
				intent.putExtra("SCategoryId", sCategoryId);
				// The component named in the intent does not affect delivery; the caller reads
				// code 3 and the extra in onActivityResult.
				setResult(3, intent);
				finish();
				return false;
			}
		});
		findViewById(R.id.supplier_type_reglogin).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MSGSCategoryActivity.this,
								MessageActivity.class);
						setResult(10, intent);
						finish();
					}
				});

		// Replaces the click listener set on this button in initView; both listeners only finish
		// the activity.
		cancleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
