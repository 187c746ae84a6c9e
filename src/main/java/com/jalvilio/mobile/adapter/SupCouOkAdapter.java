/*
 * Shows the supplier coupons the user has already received, each row with an icon chosen by coupon
 * type, the coupon name and its validity date range. There is no claim button. Tapping a row
 * stores the coupon in SmartComApplication.currentSupCoupon and opens CouponDetailActivity with
 * the "supCoupons" flag. setCoupons swaps the backing list and redraws.
 */
package com.jalvilio.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.SupCoupon;
import com.jalvilio.mobile.view.CouponDetailActivity;

import java.util.List;

public class SupCouOkAdapter extends BaseAdapter {
	private List<SupCoupon> coupons;
	private LayoutInflater mInflater;
	private Context context;
	
	public SupCouOkAdapter(Context context,List<SupCoupon> resultList){
		this.context = context;
		coupons=resultList;
		mInflater = LayoutInflater.from(this.context);
	}
	
	public void setCoupons(List<SupCoupon> coupons) {
		this.coupons = coupons;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows; getItem and getView still index the list directly.
		return coupons == null ? 0 : coupons.size();
	}

	@Override
	public SupCoupon getItem(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SupCoupon supCoupon = coupons.get(position);
		
		ViewHolder holder;
		if (convertView == null){
			holder = new ViewHolder();
			// Inflated without a parent; the holder caches the four views so recycled rows skip
			// findViewById.
			convertView = mInflater.inflate(R.layout.mycoupons_item_entry, null);
			holder.name = (TextView)convertView.findViewById(R.id.supCoupons_item_name);
			holder.img = (ImageView) convertView.findViewById(R.id.supCoupons_item_img);
			holder.timeStart = (TextView) convertView.findViewById(R.id.supCoupons_item_time_start);
			holder.timeEnd = (TextView) convertView.findViewById(R.id.supCoupons_item_time_end);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Types 1 and 2 share one image; a type outside 1 to 4 keeps the image of the recycled
		// view.
		int type = supCoupon.getCtype();
		if(type == 1 || type == 2){
			holder.img.setImageResource(R.drawable.supplier_coupon_img);
		}else if(type == 3){
			holder.img.setImageResource(R.drawable.supplier_voucher_img);
		}else if(type == 4){
			holder.img.setImageResource(R.drawable.gift_coupon);
		}
		
		holder.name.setText(supCoupon.getCname());
		// Both times must be non-null and contain a 'T'; otherwise lastIndexOf returns -1 and
		// substring throws.
		String timeS = supCoupon.getValidBeginTime();
		String timeE = supCoupon.getValidEndTime();
		// keep only the date part before the 'T' of the timestamp
		timeS = timeS.substring(0, timeS.lastIndexOf('T'));
		timeE = timeE.substring(0, timeE.lastIndexOf('T'));
		// The start date gets "至" appended so the two views read as one range, for example start
		// text "yyyy-MM-dd至" beside the end date.
		holder.timeStart.setText(timeS+"至");
		holder.timeEnd.setText(timeE);
		
		// The listener is replaced on each bind so a recycled row opens the coupon now shown in
		// it.
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				SmartComApplication.currentSupCoupon = supCoupon;
				Intent intent = new Intent(context,CouponDetailActivity.class);
				intent.putExtra("flag","supCoupons");
				context.startActivity(intent);
			}
			
		});
		
		return convertView;
	}

	class ViewHolder {
		public TextView name;
		public ImageView img;
		public TextView timeStart;
		public TextView timeEnd;
	}
}
