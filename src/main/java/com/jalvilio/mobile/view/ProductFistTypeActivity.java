/*
 * Shows the first-level product categories already stored in SmartComApplication.productTypes in
 * an expandable list, and opens ProuuctListActivity either for all products or for one category
 * that has no second-level children. Before opening the list it sends a FINISH_ACTIVITY broadcast,
 * the same action this activity registers for in onCreate, and the shared
 * SmartComApplication.productFlag tells the list which mode to use. The receiver is released in
 * onDestroy.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.jalvilio.mobile.adapter.TypeOneExAdapter;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.broadcast.BroadcastActivity;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.service.ProductService;
import com.jalvilio.mobile.task.GenericTask;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 商品一级分类
 * 
 */
public class ProductFistTypeActivity extends Activity {

	private ExpandableListView expandableListView;
	private ProductService productService;
	private GenericTask typeOneTask;
	private TypeOneExAdapter exAdapter;
	private Context mContext;
	private Button allProduct;
	private Button cancleBtn;
	private BroadcastActivity broadcastActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_product_type_one);

		mContext = this;

		// 广播
		broadcastActivity = new BroadcastActivity(this,
				ProductFistTypeActivity.this);
		broadcastActivity.registBroad(BroadcastActivity.FINISH_ACTIVITY);

		initView();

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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// activity.
		broadcastActivity.unregistBroad();
	}

	private void initView() {
		// 商品全部
		allProduct = (Button) findViewById(R.id.product_type_one_all);
		allProduct.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 关闭上个页面
				Intent i = new Intent(
						BroadcastActivity.FINISH_ACTIVITY);
				// The broadcast goes out before startActivity, so screens registered for it are
				// told to close before the product list opens; finish() then closes this one too.
				mContext.sendBroadcast(i);

				Intent intent = new Intent(mContext, ProuuctListActivity.class);
				SmartComApplication.productFlag = true;
				startActivity(intent);
				finish();
			}
		});

		expandableListView = (ExpandableListView) findViewById(R.id.product_type_one_exlist);
		// Together with setGroupIndicator(null) below, this removes the list's default dividers
		// and expand arrow.
		expandableListView.setDivider(null);

		cancleBtn = (Button) findViewById(R.id.product_type_one_cancle);
		cancleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		expandableListView.setGroupIndicator(null);

		exAdapter = new TypeOneExAdapter(this,
				SmartComApplication.productTypes);
		expandableListView.setAdapter(exAdapter);
		// 设置分组项的点击监听事件
		expandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Each group is a map; a missing or empty psecondSystemCategories list
						// marks a category with no subcategories, which opens the product list
						// directly.
						List<Object> list = (List<Object>) exAdapter.getGroup(
								groupPosition).get("psecondSystemCategories");
						if (list == null || list.size() == 0) {
							Intent i = new Intent(BroadcastActivity.FINISH_ACTIVITY);
							sendBroadcast(i);
							
							Intent intent = new Intent(
									ProductFistTypeActivity.this, ProuuctListActivity.class);
							// type 1 and productFlag false tell ProuuctListActivity to
							// list one first-level category, whereas the "all" button sets
							// productFlag true.
							intent.putExtra("type", 1);
							String ids = exAdapter.getGroup(groupPosition)
									.get("id").toString();
							String name = exAdapter.getGroup(groupPosition)
									.get("pFirstCName").toString();
							intent.putExtra("id", ids);
							intent.putExtra("name", name);
							SmartComApplication.productFlag = false;
							
							startActivity(intent);
						}
						// Returning false leaves the click to the list's default handling, so
						// groups with subcategories expand or collapse as usual.
						return false;
					}
				});
	}

}
