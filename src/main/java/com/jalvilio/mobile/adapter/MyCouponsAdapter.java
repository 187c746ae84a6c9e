/*
 * Lists suppliers, one row each, and under each supplier builds one entry for every coupon that
 * the supplier's id maps to in the coupons map. The constructor takes both collections out of a
 * result map under the keys "mycoupons" and "suppliers". getCount follows the supplier list only,
 * and coupons are matched to a row by supplier id. getView inflates the coupon entries by hand
 * into a LinearLayout; on a recycled row it clears that layout first and builds it again. Tapping
 * a coupon entry passes the supplier and coupon through static fields of SmartComApplication and
 * then opens CouponDetailActivity, while tapping the supplier header hands the supplier's id to
 * SupplierUtil.
 */
package com.jalvilio.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.MyCoupon;
import com.jalvilio.mobile.entity.Supplier;
import com.jalvilio.mobile.util.SupplierUtil;
import com.jalvilio.mobile.view.CouponDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MyCouponsAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Maps a supplier id to that supplier's coupons, and an id with no key gets a row with no
	 * coupon entries. It must be non-null whenever suppliers is non-empty, since getView calls
	 * containsKey on it for every row.
	 */
	private HashMap<String,List<MyCoupon>> coupons;
	private List<Supplier> suppliers;
	/**
	 * Loads the supplier's brand picture from its path into the row image through display.
	 */
	private FinalBitmap fb;
	
	public MyCouponsAdapter(Context context, HashMap<String, Object> resultMap, View lv) {
		this.context = context;
		// These are unchecked casts, so the map must hold a HashMap of lists under "mycoupons" and
		// a supplier list under "suppliers". A missing key leaves the field null, and a null
		// supplier list gives a count of zero.
		coupons = (HashMap<String, List<MyCoupon>>) resultMap.get("mycoupons");
		suppliers = (List<Supplier>) resultMap.get("suppliers");
		mInflater = LayoutInflater.from(this.context);
		fb  = FinalBitmap.create(context);
	}
	
	/**
	 * Replaces only the coupon map, so the supplier list, and with it the row count, stays the
	 * same.
	 */
	public void setCoupons(HashMap<String, List<MyCoupon>> coupons) {
		
		this.coupons = coupons;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return suppliers == null ? 0 : suppliers.size();
	}

	@Override
	public Object getItem(int position) {
		return suppliers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Coupons for the row are found by this id, so it must match the keys of the coupons map.
		final Supplier supplier = suppliers.get(position);
		String id = supplier.getId();
		ViewHolder holder;
		// A new row gets its holder and its coupon entries here. A recycled row takes the else
		// branch, which builds the same entries after clearing the old ones.
		if (convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.mycoupons_item, null);
			holder.supplier = (RelativeLayout)convertView.findViewById(R.id.myCoupons_supplier);
			holder.supplierName = (TextView)convertView.findViewById(R.id.myCoupons_supplier_name);
			holder.fistType = (TextView)convertView.findViewById(R.id.myCoupons_supplier_fist);
			holder.secondType = (TextView)convertView.findViewById(R.id.myCoupons_supplier_second);
			holder.UnionImg = (ImageView)convertView.findViewById(R.id.myCoupons_supplier_Union);
			holder.supplierImg = (ImageView)convertView.findViewById(R.id.myCoupons_supplier_img);
			holder.couponLay = (LinearLayout)convertView.findViewById(R.id.Mycoupon);
			if (coupons.containsKey(id)){
				// The stored list must be an ArrayList at run time, or this cast throws
				// ClassCastException.
				ArrayList<MyCoupon> couponList = (ArrayList<MyCoupon>)coupons.get(id);
				if (couponList.size() != 0){
					for (int i = 0 ; i < couponList.size() ; i ++){
						final MyCoupon currCoupon = couponList.get(i);
						int temp = (couponList.get(i).getCouponType());
						LinearLayout lay = (LinearLayout)mInflater.inflate(R.layout.mycoupons_item_entry, null);
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
							      LinearLayout.LayoutParams.MATCH_PARENT,
							      LinearLayout.LayoutParams.WRAP_CONTENT
							);
						ImageView couImg = (ImageView)lay.findViewById(R.id.supCoupons_item_img);
						TextView couName = (TextView)lay.findViewById(R.id.supCoupons_item_name);
						TextView timeStart = (TextView)lay.findViewById(R.id.supCoupons_item_time_start);
						TextView timeEnd = (TextView)lay.findViewById(R.id.supCoupons_item_time_end);
						// Coupon type 3 takes the voucher picture, 4 takes the gift picture, and
						// any other value takes the plain coupon picture.
						if (temp == 3){
							couImg.setImageResource(R.drawable.supplier_voucher_img);
						}else if (temp == 4){
							couImg.setImageResource(R.drawable.gift_coupon);
						}else{
							couImg.setImageResource(R.drawable.supplier_coupon_img);
						}
						couName.setText(couponList.get(i).getCcontent());
						String timeS = couponList.get(i).getValidBeginTime();
						String timeE = couponList.get(i).getValidEndTime();
						// Each time string must contain a 'T', and only the text before the last
						// 'T' is kept, so "abcTdef" shows as "abc". Without a 'T', lastIndexOf
						// returns -1 and substring throws.
						timeS= timeS.substring(0, timeS.lastIndexOf('T'));
						timeE = timeE.substring(0, timeE.lastIndexOf('T'));
						// The start label carries the "至" joiner so that the two labels read as
						// one range.
						timeStart.setText(timeS+"至");
						timeEnd.setText(timeE);
						lay.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(context, CouponDetailActivity.class);
								// CouponDetailActivity gets the supplier and coupon through these
								// static fields rather than the intent, so they must be set before
								// startActivity. The "flag" extra marks that the call came from
								// this list.
								SmartComApplication.currentSupplier = supplier;
								SmartComApplication.currentCoupon = currCoupon;
								intent.putExtra("flag", "myCoupons");
								context.startActivity(intent);
							}
						});
						// Index i matches the list order because the layout is empty when the loop
						// starts.
						holder.couponLay.addView(lay, i, param);
					}
				}
			}
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
			// A recycled row still holds the entries of the supplier it showed before. Clearing
			// them here keeps coupons from piling up across rows.
			holder.couponLay.removeAllViews();
			if (coupons.containsKey(id)){
				ArrayList<MyCoupon> couponList = (ArrayList<MyCoupon>)coupons.get(id);
				if (couponList.size() != 0){
					for (int i = 0 ; i < couponList.size() ; i ++){
						final MyCoupon currCoupon = couponList.get(i);
						int temp = (couponList.get(i).getCouponType());
						LinearLayout lay = (LinearLayout)mInflater.inflate(R.layout.mycoupons_item_entry, null);
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
							      LinearLayout.LayoutParams.MATCH_PARENT,
							      LinearLayout.LayoutParams.WRAP_CONTENT
							);
						ImageView couImg = (ImageView)lay.findViewById(R.id.supCoupons_item_img);
						TextView couName = (TextView)lay.findViewById(R.id.supCoupons_item_name);
						TextView timeStart = (TextView)lay.findViewById(R.id.supCoupons_item_time_start);
						TextView timeEnd = (TextView)lay.findViewById(R.id.supCoupons_item_time_end);
						if (temp == 3){
							couImg.setImageResource(R.drawable.supplier_voucher_img);
						}else if (temp == 4){
							couImg.setImageResource(R.drawable.gift_coupon);
						}else{
							couImg.setImageResource(R.drawable.supplier_coupon_img);
						}
						couName.setText(couponList.get(i).getCcontent());
						String timeS = couponList.get(i).getValidBeginTime();
						String timeE = couponList.get(i).getValidEndTime();
						timeS= timeS.substring(0, timeS.lastIndexOf('T'));
						timeE = timeE.substring(0, timeE.lastIndexOf('T'));
						timeStart.setText(timeS+"至");
						timeEnd.setText(timeE);
						lay.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(context, CouponDetailActivity.class);
								SmartComApplication.currentSupplier = supplier;
								SmartComApplication.currentCoupon = currCoupon;
								intent.putExtra("flag", "myCoupons");
								context.startActivity(intent);
							}
						});
						holder.couponLay.addView(lay, i, param);
					}
				}
			}
		}
		String brandPic = supplier.getBrandPic();
		if (brandPic != null && !"".equals(brandPic)){
			// Inserts "L" before the last dot, so "logo.png" becomes "logoL.png". The path must
			// contain a '.', or lastIndexOf gives -1 and substring throws.
			brandPic=brandPic.substring(0, brandPic.lastIndexOf('.'))+"L"+brandPic.substring(brandPic.lastIndexOf('.'), brandPic.length());
			fb.display(holder.supplierImg, brandPic);
		}else{
			holder.supplierImg.setImageResource(R.drawable.supplier_img);
		}
		holder.fistType.setText(supplier.getSfirstcategory());
		holder.secondType.setText(supplier.getSsecondcategory());
		holder.supplierName.setText(supplier.getCompanyName());
		// The union badge is hidden on every row.
		holder.UnionImg.setVisibility(View.GONE);
		// This listener is set again on each bind, so a recycled header always opens the supplier
		// it now shows.
		holder.supplier.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SupplierUtil supplierUtil = new SupplierUtil(context);
				supplierUtil.loadSupplier(supplier.getId());
			}
		});
		return convertView;
	}

	class ViewHolder{
		public RelativeLayout supplier;
		public TextView supplierName;
		public TextView fistType;
		public TextView secondType;
		public ImageView UnionImg;
		public ImageView supplierImg;
		public LinearLayout couponLay;
	}
}
