/*
 * Shows UpGradeVO offers as rows with a text, a price and a buy button that passes the offer's
 * price and id to CardOperateActivity.buy.
 */
package com.jalvilio.mobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.UpGradeVO;
import com.jalvilio.mobile.util.AdapterUtil;
import com.jalvilio.mobile.view.CardOperateActivity;

import java.util.List;

public class UpGradeAdp extends BaseAdapter {
	CardOperateActivity mActivity;
	LayoutInflater mInflater;
	List<UpGradeVO> mData;

	public UpGradeAdp(CardOperateActivity activity, LayoutInflater inflater,
			List<UpGradeVO> items) {
		mActivity = activity;
		mInflater = inflater;
		mData = items;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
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
		final UpGradeVO info = (UpGradeVO) getItem(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_card_operate, null);
		}

		TextView txt = (TextView) AdapterUtil.get(convertView, R.id.txt);
		TextView price = (TextView) AdapterUtil.get(convertView, R.id.price);
		Button buy = (Button) AdapterUtil.get(convertView, R.id.buy);

		// Type "1" shows the grade name, and type "2" builds a recharge text; for example, price
		// 100 and rebate 9 give "充值100元享9折". Both prefix the price with the fullwidth yen sign.
		if ("1".equals(info.type)) {
			txt.setText("".equals(info.gradeName) ? ""
					: info.gradeName);
			price.setText("\uffe5" + info.price);
		} else if ("2".equals(info.type)) {
			txt.setText("充值" + info.price + "元享" + info.rebate + "折");
			price.setText("\uffe5" + info.price);
		}
		// Set again on every call, so a recycled view buys the offer at its current position.
		buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.buy(info.price, info.id);
			}
		});

		return convertView;
	}

}
