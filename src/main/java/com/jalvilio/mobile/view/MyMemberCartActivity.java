/*
 * Lists the customer's member cards from SmartComApplication.memberCarts through
 * MemberCartAdapter. Tapping a card opens CardActivity with the card supplier's id as "shopNo" and
 * its brand picture as "pic". LoadCardTask and LoadCardListener form a second route: the card info
 * is fetched from SupplierService for the current customer, then CardActivity is opened with it as
 * "cardInfo". That route also passes the picture stored in pic.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.jalvilio.mobile.adapter.MemberCartAdapter;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.CardInfo;
import com.jalvilio.mobile.service.SupplierService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.umeng.analytics.MobclickAgent;

/**
 * 会员卡列表
 * 
 *
 */
public class MyMemberCartActivity extends Activity{
	private Button back;
	private ListView memberLv;
	
	private MemberCartAdapter cartAdapter;
	
	Context mContext;
	/**
	 * Written on each item click and read by LoadCardListener when it opens CardActivity, so it
	 * holds the last tapped card's picture.
	 */
	String pic;
	/**
	 * Filled by LoadCardTask and read in LoadCardListener.onPostExecute.
	 */
	CardInfo mCardInfo;
	SupplierService supplierService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_my_member_cart);
		this.mContext=this;
		supplierService=new SupplierService(mContext);
		initView();
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};
	
	private void initView() {
		memberLv=(ListView)findViewById(R.id.myMemCart_list);
		back=(Button)findViewById(R.id.back);
		cartAdapter =new MemberCartAdapter(memberLv, this, SmartComApplication.memberCarts);
		memberLv.setAdapter(cartAdapter);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		memberLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Both extras come from the tapped card's supplier, its id and brand picture name;
				// no card info is sent on this route.
				String shopNo=cartAdapter.getItem(position).getSupplier().getId();
				pic=cartAdapter.getItem(position).getSupplier().getBrandPic();
				Intent intent=new Intent(mContext, CardActivity.class);
				intent.putExtra("pic", pic);
				intent.putExtra("shopNo", shopNo);
				startActivity(intent);
			}
		});
	}
	
	private TaskListener LoadCardListener=new TaskAdapter() {
		
		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			
		}
		
		public String getName() {
			return "LoadCartListener";
		}
		
		@Override
		public void onPreExecute(GenericTask task) {
		}
		
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// Only on OK is CardActivity opened, with the fetched card and the current pic; FAILED
			// does nothing and shows no message.
			if (result==TaskResult.OK) {
				Intent intent=new Intent(mContext, CardActivity.class);
				intent.putExtra("cardInfo", mCardInfo);
				intent.putExtra("pic", pic);
				startActivity(intent);
			}
			
		}
	};
	private class LoadCardTask extends GenericTask{
		private String msg="获取商品详情失败";
		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskResult result = TaskResult.OK;
			// Expects the first TaskParams to carry an int "key", passed to getCardInfo as the
			// card type, and a string "supplierId"; the customer id comes from
			// SmartComApplication.customer.
			TaskParams param=params[0];
			try {
				int type=param.getInt("key");
				String supplierId=param.getString("supplierId");
				mCardInfo =supplierService.getCardInfo(SmartComApplication.customer.getId(), supplierId, type);
				// A null card counts as FAILED, the same as a thrown exception; msg keeps its
				// preset text in both cases.
				result=(mCardInfo==null?TaskResult.FAILED:TaskResult.OK);
			} catch (Exception e) {
				result = TaskResult.FAILED;
				
			}
			return result;
		}
	}
	
}
