/*
 * Lists the customer's delivery addresses held in SmartComApplication.customerAddresses, one row
 * each with name, address and phone. Tapping a row opens EditAddressActivity with that Address and
 * its position. The add button opens AddaddressActivity for a result. The adapter keeps a
 * reference to the shared list and is handed it again in onResume and on result code 2. That call
 * triggers notifyDataSetChanged, so changes made on those screens appear when this one returns.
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
import android.widget.ListView;
import android.widget.TextView;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Address;

import java.util.List;

/**
 * 收货地址
 *
 */
public class MyAddressActivity extends Activity{
	private static final String TAG = "我的收货地址"; 
	private Button add;
	private Context mContext;

	private ListView mListView;
	private AddressAdapter addressAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_my_address);
		mContext = this;
		init();
	}

	private void init() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		add = (Button)findViewById(R.id.add);
		mListView = (ListView)findViewById(R.id.list);
		mListView.setDivider(null);
		// The shared list may be null here; getCount then reports zero rows rather than failing.
		addressAdapter = new AddressAdapter(this,SmartComApplication.customerAddresses);
		mListView.setAdapter(addressAdapter);
		add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,AddaddressActivity.class);
				// Request code 2; onActivityResult ignores the request code and refreshes only
				// when the result code is 2.
				startActivityForResult(intent, 2);
			}
		});
	}
	
	protected void onResume() {
		super.onResume();
		// EditAddressActivity is started without asking for a result, so the list is refreshed
		// every time this screen returns to the front.
		addressAdapter.setAddressList(SmartComApplication.customerAddresses);
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==2){
			addressAdapter.setAddressList(SmartComApplication.customerAddresses);
		}
	}
	
	private class AddressAdapter extends BaseAdapter{
		private List<Address> addressList;
		private LayoutInflater mInflater;
		
		public AddressAdapter(Context context,List<Address> addresses) {
			this.addressList = addresses;
			this.mInflater = LayoutInflater.from(context);
		}
		
		/**
		 * Swapping the reference and notifying makes the ListView ask getCount and getView again.
		 */
		public void setAddressList(List<Address> addressList) {
			this.addressList = addressList;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return null == addressList ? 0:addressList.size();
		}

		@Override
		public Address getItem(int position) {
			// The ListView calls getView only for positions below getCount, so a null list never
			// reaches this call from there.
			return addressList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View cView, ViewGroup parent) {
			final Address address = getItem(position);
			ViewHolder holder = null;
			// A recycled row carries its ViewHolder in the tag, so findViewById runs once per
			// inflated row rather than on every bind.
			if (cView == null) {
				holder = new ViewHolder();
				cView = mInflater.inflate(R.layout.address_item, null);
				holder.name = (TextView)cView.findViewById(R.id.addressItem_UserName);
				holder.addEdt = (TextView)cView.findViewById(R.id.addressItem_UserAddress);
				holder.phone = (TextView)cView.findViewById(R.id.addressItem_UserPhone);
				
				cView.setTag(holder);
			} else {
				holder = (ViewHolder) cView.getTag();
			}
			holder.addEdt.setText(address.getCustomerAddress());
			holder.name.setText(address.getCustomerName());
			holder.phone.setText(address.getTelephone());
			
			// The listener is set on every bind, not only on inflate, because a recycled row must
			// open the address and position it now shows.
			cView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(mContext, EditAddressActivity.class);
					i.putExtra("current_address", address);
					i.putExtra("pos", position);
					startActivity(i);
				}
			});
			return cView;
		}
		
		 class ViewHolder {
			TextView name;
			TextView phone;
			TextView addEdt;
		}
	}
}
