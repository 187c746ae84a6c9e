/*
 * Lists the ChargeInfo recharge options for CardOperateActivity. Each row shows the charge amount,
 * any bonus amount and the price. The row's buy button calls back into the activity's buy with
 * that option's money and id. Child views are fetched through AdapterUtil.get on every bind, while
 * the row itself is reused when the list view supplies one.
 */
package com.jalvilio.mobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.ChargeInfo;
import com.jalvilio.mobile.util.AdapterUtil;
import com.jalvilio.mobile.view.CardOperateActivity;

import java.util.List;

public class ChargeAdp extends BaseAdapter {
	LayoutInflater mInflater ;
	CardOperateActivity mActivity;
	List<ChargeInfo> mData ;

	public ChargeAdp(CardOperateActivity mActivity, LayoutInflater mInflater,
			List<ChargeInfo> mData) {
		super();
		this.mActivity = mActivity;
		this.mInflater = mInflater;
		this.mData = mData;
	}

	@Override
	public int getCount() {
		return mData == null ? 0: mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ChargeInfo info = (ChargeInfo) getItem(position);
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_card_operate, null) ;
		}
		TextView txt = AdapterUtil.get(convertView, R.id.txt) ;
		TextView price = AdapterUtil.get(convertView, R.id.price) ;
		Button buy =  AdapterUtil.get(convertView, R.id.buy) ;
		// The bonus part appears only when handselMoney is nonzero: money 100.0 with bonus 20.0
		// gives "充100.0送20.0", and with bonus 0 gives "充100.0". Both arms of the first conditional
		// promote to double, so a zero amount prints as "0.0".
		txt.setText("充"+ (0D ==info.money?0:info.money) + (0D ==info.handselMoney?"":"送" + info.handselMoney));
		price.setText("￥"+ info.money);
		// The listener is reset on each bind, so a recycled row buys the option it currently
		// shows.
		buy.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				mActivity.buy(info.money, info.id);
			}
		});
		return convertView;
	}

	

}
