/*
 * Lists suppliers with a brand image, company name and distance from the user's last known
 * position. Each row also shows badges for the supplier's alliances and counts of coupons, voucher
 * value and gift coupons, hiding any that are zero. Alliance badges are ImageViews built in code
 * and added to the row's container on every bind, after the old ones are cleared when the row is
 * recycled. Brand images go through afinal's FinalBitmap. Tapping a row stores the supplier in
 * SmartComApplication.currentSupplier and opens SupplierActivity.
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
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Supplier;
import com.jalvilio.mobile.entity.Unis;
import com.jalvilio.mobile.util.Operation;
import com.jalvilio.mobile.view.SupplierActivity;

import java.text.DecimalFormat;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class SupplierAdapter extends BaseAdapter {
	private List<Supplier> list;
	private LayoutInflater mInflater;
	
	private Context mContext;
	private FinalBitmap finalBitmap;
	
	public SupplierAdapter(List<Supplier> list, Context context, ListView lv){
		this.list = list;
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		// One FinalBitmap per adapter is used for all brand images shown in getView.
		finalBitmap = FinalBitmap.create(mContext);
	}
	
	public void setList(List<Supplier> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Supplier getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Supplier supplier = list.get(position);
		// May be null or empty, in which case the badge container is hidden rather than filled.
		List<Unis> unions = supplier.getUnion();
		ViewHolder holder;
		if (convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.smart_main_supplier_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.supplier_name);
			holder.distance = (TextView) convertView.findViewById(R.id.supplier_distance);
			
			holder.couponNum = (TextView) convertView.findViewById(R.id.supplier_coupon_num);
			holder.voucherNum = (TextView) convertView.findViewById(R.id.supplier_voucher_num);
			holder.lipinNum = (TextView) convertView.findViewById(R.id.supplier_lipin_num);
			
			holder.image = (ImageView)convertView.findViewById(R.id.supplier_img);
			//联盟合作商
			holder.Union = (LinearLayout)convertView.findViewById(R.id.supplier_Union);
			holder.couponImg = (ImageView)convertView.findViewById(R.id.supplier_coupon_img);
			holder.voucherImg = (ImageView)convertView.findViewById(R.id.supplier_voucher_img);
			holder.lipinImg = (ImageView)convertView.findViewById(R.id.supplier_lipin_img);
			
			// A freshly inflated row has no badges yet, so nothing needs removing here. INVISIBLE
			// keeps the row's layout space.
			if(null ==unions || unions.size() ==0){
				holder.Union.setVisibility(View.INVISIBLE);
			}else{
				holder.Union.setVisibility(View.VISIBLE);
				for(Unis union:unions){
					ImageView iv = new ImageView(mContext);
					// Each badge is 60 pixels wide and as tall as the container, with its image
					// scaled down to fit inside.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(60,LinearLayout.LayoutParams.FILL_PARENT);
					iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					iv.setLayoutParams(params);
					// Id "1" is appended while "2" and "3" are inserted at the front, so ids 1, 2,
					// 3 in that order end up shown as 3, 2, 1. Any other id creates an ImageView
					// that is never added, and a null id throws.
					if(union.getBusinessAllianceId().equals("1")){
						iv.setImageResource(R.drawable.supplier_unsin_img);
						holder.Union.addView(iv);
					}else if(union.getBusinessAllianceId().equals("2")){
						iv.setImageResource(R.drawable.zhaoshang_logo);
						holder.Union.addView(iv, 0);
					}else if(union.getBusinessAllianceId().equals("3")){
						iv.setImageResource(R.drawable.wozhifu);
						holder.Union.addView(iv, 0);
						
					}
				}
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			
			// When there are no alliances the container is hidden, but the previous supplier's
			// badges stay inside it, unseen.
			if(null ==unions || unions.size() ==0){
				holder.Union.setVisibility(View.INVISIBLE);
			}else{
				holder.Union.setVisibility(View.VISIBLE);
				// Clears the badges from the supplier this recycled row showed before, so they do
				// not pile up.
				holder.Union.removeAllViews();
				for(Unis union:unions){
					ImageView iv = new ImageView(mContext);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(60,LinearLayout.LayoutParams.FILL_PARENT);
					iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					iv.setLayoutParams(params);
					if(union.getBusinessAllianceId().equals("1")){
						iv.setImageResource(R.drawable.supplier_unsin_img);
						holder.Union.addView(iv);
					}else if(union.getBusinessAllianceId().equals("2")){
						iv.setImageResource(R.drawable.zhaoshang_logo);
						holder.Union.addView(iv, 0);
					}else if(union.getBusinessAllianceId().equals("3")){
						iv.setImageResource(R.drawable.wozhifu);
						holder.Union.addView(iv, 0);	
					}
				}
			}
		}
		
		String brandPic = supplier.getBrandPic();
		// A null or empty path falls back to the bundled supplier image.
		if(brandPic == null || "".equals(brandPic)){
			holder.image.setImageResource(R.drawable.supplier_img);
		}else{
			// insert "L" before the file extension
			brandPic = brandPic.substring(0, brandPic.lastIndexOf('.')) + "L"
				+ brandPic.substring(brandPic.lastIndexOf('.'), brandPic.length()) ;
			// For example "img/shop.jpg" becomes "img/shopL.jpg"; a path with no '.' makes
			// lastIndexOf return -1 and substring throw.
			finalBitmap.display(holder.image, brandPic);
		}
		
		
		// A coordinate of 0 is treated as unknown, so if either end has a zero latitude or
		// longitude the distance text is blanked.
		double sLat = supplier.getsLatitude();
		double sLont = supplier.getsLongitude();
		double cLat = SmartComApplication.curLat;
		double cLont = SmartComApplication.curLot;
		if(sLat != 0 && sLont != 0){
			if(cLat != 0 && cLont != 0){
				// GeoPoint takes integer microdegrees, so a latitude of 39.9 becomes 39900000.
				GeoPoint p1 = new GeoPoint((int)(sLat * 1E6), (int)(sLont * 1E6));
				GeoPoint p2 = new GeoPoint((int)(cLat * 1E6), (int)(cLont * 1E6));
				
				DistanceUtil du = new DistanceUtil();
				double dis = du.getDistance(p1, p2);
				// ".#" keeps one decimal and drops a leading zero, so 123.45 shows as "123.5m" and
				// 0.5 as ".5m".
				DecimalFormat df = new DecimalFormat(".#");
				// Distances under 1000 metres are shown in metres; everything else, including
				// exactly 0, is converted by Operation.getDistance and shown in km.
				if(dis < 1000 && dis > 0){
					holder.distance.setText(String.valueOf(df.format(dis))+"m");
				}else{
					holder.distance.setText(String.valueOf(Operation.getDistance(dis))+"km");
				}
			}else{
				holder.distance.setText("");
			}
		}else{
			holder.distance.setText("");
		}
		
		double couponsPrice = supplier.getCouponsPrice();
		int promotionStatus = supplier.getPromotionStatus();
		int giftCouponNumber = supplier.getGiftCouponNumber();
		
		holder.name.setText(supplier.getCompanyName());
		
		// promotionStatus is shown as a coupon count; 0 hides both the icon and the text with
		// GONE, so they take no space.
		if(promotionStatus == 0){
			holder.couponImg.setVisibility(View.GONE);
			holder.couponNum.setVisibility(View.GONE);
		}else{
			holder.couponImg.setVisibility(View.VISIBLE);
			holder.couponNum.setVisibility(View.VISIBLE);
			holder.couponNum.setText(promotionStatus + "张");
		}
		
		if(couponsPrice == 0){
			holder.voucherImg.setVisibility(View.GONE);
			holder.voucherNum.setVisibility(View.GONE);
		}else{
			holder.voucherImg.setVisibility(View.VISIBLE);
			holder.voucherNum.setVisibility(View.VISIBLE);
			// couponsPrice is a double, so 50 is shown as "50.0元".
			holder.voucherNum.setText(couponsPrice + "元");
		}
		
		if(giftCouponNumber == 0){
			holder.lipinImg.setVisibility(View.GONE);
			holder.lipinNum.setVisibility(View.GONE);
		}else{
			holder.lipinImg.setVisibility(View.VISIBLE);
			holder.lipinNum.setVisibility(View.VISIBLE);
			holder.lipinNum.setText(giftCouponNumber + "张");
		}
		
		convertView.setOnClickListener(new View.OnClickListener(){	
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,SupplierActivity.class);
				// The supplier is stored in the shared field before the activity starts, since the
				// intent carries no extras.
				SmartComApplication.currentSupplier = supplier;
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}

	class ViewHolder {
		public ImageView image;
		public TextView name;
		public TextView distance;
		//优惠券的张数
		public TextView couponNum;
		//代金券
		public TextView voucherNum;
		//礼品券
		public TextView lipinNum;
		
		//优惠券的小图片
		public ImageView couponImg;
		//代金券的图片
		public ImageView voucherImg;
		//礼品券的图片
		public ImageView lipinImg;
		
		/**
		 * Holds the alliance badges built in getView and is emptied and refilled on each recycled
		 * bind that has alliances.
		 */
		public LinearLayout Union;
	}
	
}
