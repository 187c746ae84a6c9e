/*
 * Lets the user pick a service category from the tree in SmartComApplication.SCategory and returns
 * the choice to the calling activity. initView builds the expandable list and opens any group
 * whose cnameCn equals the scSelectId extra, and onClickListener then wires the two result paths.
 * A child tap returns result code 3 with the child's id and name and its group's cnameCn. The
 * all-categories button returns code 5 with the name "全部分类" and an empty scSelectId.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.jalvilio.mobile.adapter.SCategoryExAdapter;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.viewtab.TabHostTestOne;
import com.umeng.analytics.MobclickAgent;

/**
 * 服务器分类展示
 */
public class SCategoryActivity extends Activity {
	private ExpandableListView expandableListView;
	private Button cancleBtn;
	private Button alltype;
	private ListView mListView;
	private SCategoryExAdapter exAdapter;
	
	//添加返回数据编码
	private final int RESULT_OK = 3;
	/**
	 * RESULT_OK here hides Activity.RESULT_OK (-1), so a caller tells the two outcomes apart by
	 * the codes 3 and 5.
	 */
	private final int RESULT_All = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_supplier_type);
		initView();
		onClickListener();
	}
	
	/** 
	 * 页面显示中，代码记录页面停留时间 
	*/
	public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
	}

	/** 
	 * 页面显示中，代码记录页面停留时间 
	*/
	protected void onResume() {
         super.onResume();
         MobclickAgent.onResume(this);
	}

	private void initView() {
		Intent i = getIntent();
		String scSelectId = i.getStringExtra("scSelectId");

		alltype = (Button) findViewById(R.id.supplier_type_reglogin);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setDivider(null);
		expandableListView = (ExpandableListView) findViewById(R.id.supplier_type_exlist);
		expandableListView.setDivider(null);
		cancleBtn = (Button) findViewById(R.id.supplier_type_cancle);

		expandableListView.setGroupIndicator(null);
		exAdapter = new SCategoryExAdapter(this,
				SmartComApplication.SCategory, true);
		expandableListView.setAdapter(exAdapter);

		// A null or empty extra leaves every group collapsed; the loop does not break, so each
		// group with a matching cnameCn is expanded.
		if (scSelectId != null && !"".equals(scSelectId)) {
			int len = SmartComApplication.SCategory.size();
			for (int j = 0; j < len; j++) {
				String id = SmartComApplication.SCategory.get(j).get("cnameCn")
						.toString();
				if (id.equals(scSelectId)) {
					expandableListView.expandGroup(j);
				}
			}
		}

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

				// Child and group are maps from the adapter; the group's cnameCn is returned as
				// scSelectId, the same key initView matches, so sending it back in the extra
				// reopens that group.
				String sCategoryId = exAdapter.getChild(groupPosition,
						childPosition).get("id");
				String sCategoryName = exAdapter.getChild(
						groupPosition, childPosition).get("cnameCn");
				String scSelectId = exAdapter.getGroup(groupPosition).get(
						"cnameCn").toString();

				Intent intent = new Intent(SCategoryActivity.this,
						TabHostTestOne.class);
				intent.putExtra("SCategoryId", sCategoryId);
				intent.putExtra("SCategoryName", sCategoryName);
				intent.putExtra("scSelectId", scSelectId);
				// The result is set before finish so that it is delivered; returning false leaves
				// the click unconsumed, but the screen closes anyway.
				setResult(RESULT_OK, intent);
				finish();
				return false;
			}

		});

		alltype.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SCategoryActivity.this,
						TabHostTestOne.class);
				i.putExtra("SCategoryName", "全部分类");
				i.putExtra("scSelectId", "");
				setResult(RESULT_All, i);
				finish();
			}
		});
	}
}
