/*
 * Lets the user choose how one shopping-cart item, picked by the "pos" intent extra, is delivered.
 * setViewData reads that item's supplier flag: for values 1 or 3 it shows the shared
 * SmartComApplication.customerAddresses list and the add button, and otherwise it only shows a
 * notice. Tapping an address row stores that address globally and on the cart item, sets delivery
 * type 2 and closes the screen. The come button sets type 1 instead. Adding an address goes
 * through AddaddressActivity, and result code 2 makes the list reload from the shared address
 * list.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Address;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 订单中选择自提商家收货地址界面 
 */
public class ChooseAddressActivity extends Activity implements View.OnClickListener{

	private ListView addressLV;
	private Button back;
	private LinearLayout cancle;
	private Button come;
	private Button add;
	/**
	 * Index into currentShoppingCart's item list; every cart write in this screen goes through it,
	 * and -1 means the extra was absent.
	 */
	private int pos;
	private TextView delivery;
	private AddressAdapter addressAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_address_choose);
		pos=this.getIntent().getIntExtra("pos", -1);
		// initView must run first because setViewData uses the add and delivery views it finds.
		initView();
		setViewData();
	}
	
	private void setViewData() {
		// Only flag values 1 and 3 attach an adapter; for example, 2 takes the else branch and
		// leaves the list with no adapter, so it stays empty.
		int isDelivery = SmartComApplication.currentShoppingCart.getShoppingCartItermList().get(pos).getSupplier().getIsDelivery();
		if(isDelivery == 1 || isDelivery == 3){
			add.setVisibility(View.VISIBLE);
			delivery.setText("送货上门请选择收货地址");
			// The adapter is given the same list object held in
			// SmartComApplication.customerAddresses, not a separate list.
			addressAdapter = new AddressAdapter(ChooseAddressActivity.this, SmartComApplication.customerAddresses);
			addressLV.setAdapter(addressAdapter);
		}else{
			add.setVisibility(View.GONE);
			delivery.setText("该商家不支持送货上门");
		}
	}
	@Override
	public void onPause() {
		super.onPause();
        // Paired with MobclickAgent.onResume so the analytics library can track the time spent on
        // this page.
        MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	private void initView() {
		delivery = (TextView) findViewById(R.id.tv);
		cancle = (LinearLayout) findViewById(R.id.AddressChoose_cancle);
		cancle.setOnClickListener(this);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		add=(Button) findViewById(R.id.AddressChoose_add);
		add.setOnClickListener(this);
		addressLV = (ListView) findViewById(R.id.AddressChoose_List);
		come = (Button)findViewById(R.id.AddressChoose_comeSup);
		come.setOnClickListener(this);
	}

	/**
	 * 地址适配器
	 */
	private class AddressAdapter extends BaseAdapter {
		private List<Address> addressList;
		private LayoutInflater mInflater;

		public AddressAdapter(Context context, List<Address> list) {
			this.addressList = list;
			this.mInflater = LayoutInflater.from(context);
		}

		/**
		 * Replaces the backing list and calls notifyDataSetChanged so the ListView redraws its
		 * rows from the new data.
		 */
		public void setAddressList(List<Address> list) {
			this.addressList = list;// 改变数据
			AddressAdapter.this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list is shown as zero rows rather than failing.
			return addressList == null ? 0 : addressList.size();
		}

		@Override
		public Address getItem(int position) {
			return addressList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View cView, ViewGroup parent) {
			final Address address = getItem(position);
			ViewHolder viewHolder;
			// Row views are recycled: the holder's three TextViews are looked up only once, when
			// the row is first inflated, and are then read back from the tag.
			if (cView == null) {
				viewHolder = new ViewHolder();
				cView = mInflater.inflate(R.layout.address_item, null);
				viewHolder.name = (TextView) cView.findViewById(R.id.addressItem_UserName);
				viewHolder.addEdt = (TextView) cView.findViewById(R.id.addressItem_UserAddress);
				viewHolder.phone = (TextView) cView.findViewById(R.id.addressItem_UserPhone);
				cView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) cView.getTag();
			}

			viewHolder.addEdt.setText(address.getCustomerAddress());
			viewHolder.name.setText(address.getCustomerName());
			viewHolder.phone.setText(address.getTelephone());

			// The listener is set again on every bind so that a recycled row always captures the
			// address it currently shows, not an earlier one.
			cView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SmartComApplication.currenAddress = address;
					SmartComApplication.currentShoppingCart.getShoppingCartItermList().get(pos).setAddress(address);
					// Delivery type 2 marks an address-based choice, in contrast to the 1 set by
					// the come button.
					SmartComApplication.currentShoppingCart.getShoppingCartItermList().get(pos).setDeliveryType(2);
					ChooseAddressActivity.this.finish();
				}
			});
			return cView;
		}

		class ViewHolder {
			TextView name;// 收货人
			TextView phone;// 电话
			TextView addEdt; // 地址内容
		}

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.AddressChoose_add://添加地址
				Intent intent = new Intent(this,AddaddressActivity.class);
				// Request code 2; onActivityResult checks only the result code, not this request
				// code.
				startActivityForResult(intent,2);
				break;
			case R.id.AddressChoose_cancle://取消
			// Cancel and back both close the screen without touching the cart item.
			case R.id.back:
				finish();
				break;
			case R.id.AddressChoose_comeSup:
				//到商家上门
				if(pos!=-1){
					SmartComApplication.currentShoppingCart.getShoppingCartItermList().get(pos).setDeliveryType(1);
				}
				finish();
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==2){
			addressAdapter.setAddressList(SmartComApplication.customerAddresses);
		}
	}
	
	
}
