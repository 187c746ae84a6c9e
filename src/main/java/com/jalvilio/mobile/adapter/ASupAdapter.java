/*
 * Binds a list of Supplier entities to rows inflated from smart_main_supplier_item, reusing each
 * row's child views through a ViewHolder stored as the row's tag. On every bind, getView rebuilds
 * the strip of alliance logos from the supplier's Unis list and loads the brand picture through
 * FinalBitmap. It then fills in distance and name, and shows or hides three badges depending on
 * whether their value is zero. Tapping a row passes the supplier id to LoadUtil.loadSupplier, and
 * setList swaps the backing list and asks the list view to rebind.
 */
package com.jalvilio.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Supplier;
import com.jalvilio.mobile.entity.Unis;
import com.jalvilio.mobile.util.LoadUtil;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ASupAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private Context mContext ;
	private List<Supplier> list;
	private FinalBitmap finalBitmap ;
	/**
	 * Caches the row's child views so findViewById runs only once per inflated row; getView stores
	 * it with setTag and reads it back with getTag when a row is recycled.
	 */
	class ViewHolder{
		public ImageView image ;
		public TextView name ;
		public TextView distance ;
		public TextView couponNum ;
		public TextView voucherNum ;
		public TextView lipinNum ;
		public LinearLayout Union ;
		public ImageView couponImg ;
		public ImageView voucherImg ;
		public ImageView lipinImg ;
	}
	
	/**
	 * A null list is accepted because getCount treats it as empty; notifyDataSetChanged makes the
	 * list view call getCount and getView again against the new list.
	 */
	public void setList(List<Supplier> list ){
		this.list = list ;
		notifyDataSetChanged();
		
	}
	
	public ASupAdapter(List<Supplier> list,Context context ){
		this.list = list;
		this.mContext = context ;
		this.mInflater = LayoutInflater.from(mContext);
		finalBitmap = FinalBitmap.create(mContext) ;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so getItem and getView, which index the list directly,
		// are only reached once a list is set.
		return this.list == null ? 0 : this.list.size() ;
	}

	@Override
	public Supplier getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Supplier supplier = list.get(position);
		List<Unis> union = supplier.getUnion();
		ViewHolder holder = null ;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.smart_main_supplier_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.supplier_name) ;
			holder.distance = (TextView) convertView.findViewById(R.id.supplier_distance);
			holder.couponNum = (TextView) convertView.findViewById(R.id.supplier_coupon_num);
			holder.voucherNum = (TextView) convertView.findViewById(R.id.supplier_voucher_num);
			holder.lipinNum = (TextView) convertView.findViewById(R.id.supplier_lipin_num);
			holder.image = (ImageView) convertView.findViewById(R.id.supplier_img);
			holder.Union = (LinearLayout) convertView.findViewById(R.id.supplier_Union);
			holder.couponImg = (ImageView) convertView.findViewById(R.id.supplier_coupon_img);
			holder.voucherImg = (ImageView) convertView.findViewById(R.id.supplier_voucher_img);
			holder.lipinImg = (ImageView) convertView.findViewById(R.id.supplier_lipin_img);
			// Logo order depends on the id: "1" is appended at the end, while "2", "3" and "4" are
			// inserted at index 0. For ids [1, 2, 3] the strip goes [1], then [2, 1], then [3, 2,
			// 1]. Any other id creates an ImageView but never adds it. Each logo is 60 pixels
			// wide.
			if(union != null && union.size() != 0){
				holder.Union.setVisibility(View.VISIBLE);
				 for (Unis unis : union) {
				     ImageView iv = new ImageView(mContext);
				     LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(60, LinearLayout.LayoutParams.MATCH_PARENT);
				     iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				     iv.setLayoutParams(param);
				     if(unis.getBusinessAllianceId().equals("1")){
				    	 iv.setImageResource(R.drawable.supplier_unsin_img); 
				    	 holder.Union.addView(iv);
				     }else if(unis.getBusinessAllianceId().equals("2")){
				    	 iv.setImageResource(R.drawable.zhaoshang_logo);
				    	 holder.Union.addView(iv, 0);
				     }else if(unis.getBusinessAllianceId().equals("3")){
				    	 iv.setImageResource(R.drawable.wozhifu);
				    	 holder.Union.addView(iv, 0);
				     }else if(unis.getBusinessAllianceId().equals("4")){
				    	 iv.setImageResource(R.drawable.logo_he);
				    	 holder.Union.addView(iv, 0);
				     }
				 }
			}else{
				// INVISIBLE keeps the strip's space in the layout, unlike GONE, so rows with and
				// without logos line up the same way.
				holder.Union.setVisibility(View.INVISIBLE);
			}
			convertView.setTag(holder) ;
		}else{
			holder = (ViewHolder) convertView.getTag() ;
			// A recycled row still holds the logos of the supplier it last showed, so the strip is
			// emptied before refilling; otherwise logos would pile up on each reuse.
			if(union != null && union.size() != 0){
				holder.Union.setVisibility(View.VISIBLE);
				holder.Union.removeAllViews();
				 for (Unis unis : union) {
				     ImageView iv = new ImageView(mContext);
				     LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(60, LinearLayout.LayoutParams.MATCH_PARENT);
				     iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				     iv.setLayoutParams(param);
				     if(unis.getBusinessAllianceId().equals("1")){
				    	 iv.setImageResource(R.drawable.supplier_unsin_img); 
				    	 holder.Union.addView(iv);
				     }else if(unis.getBusinessAllianceId().equals("2")){
				    	 iv.setImageResource(R.drawable.zhaoshang_logo);
				    	 holder.Union.addView(iv, 0);
				     }else if(unis.getBusinessAllianceId().equals("3")){
				    	 iv.setImageResource(R.drawable.wozhifu);
				    	 holder.Union.addView(iv, 0);
				     }else if(unis.getBusinessAllianceId().equals("4")){
				    	 iv.setImageResource(R.drawable.logo_he);
				    	 holder.Union.addView(iv, 0);
				     }
					 
				 }
			}else{
				holder.Union.setVisibility(View.INVISIBLE);
			}
		}
		String imgUrl = supplier.getBrandPic() ;
		// For example, "img/shop.jpg" becomes "img/shopL.jpg"; lastIndexOf is used so dots earlier
		// in the path are left alone. Null and "" both fall to the default picture.
		if(imgUrl != null && !"".equals(imgUrl)){
			// large variant of the picture: "L" inserted before the extension
			imgUrl = imgUrl.substring(0, imgUrl.lastIndexOf('.')) + "L" + imgUrl.substring(imgUrl.lastIndexOf('.'), imgUrl.length()) ;
			finalBitmap.display(holder.image, imgUrl);
		}else{
			// The default picture must be set explicitly, because a recycled row would otherwise
			// keep the previous supplier's image.
			holder.image.setImageResource(R.drawable.supplier_img);
		}
		// A distance of 1.5 shows as "1.5km"; a null distance or name is shown as empty text so
		// recycled rows do not keep stale values.
		holder.distance.setText(supplier.getDistance() == null ? "" : supplier.getDistance() + "km"); 
		holder.name.setText(supplier.getCompanyName() == null ? "" : supplier.getCompanyName()); 
		double coupons = supplier.getCouponsPrice() ;
		int dealStatus = supplier.getPromotionStatus() ;
		int gift = supplier.getGiftCouponNumber() ;
		// Each badge hides both its icon and its text with GONE when its value is zero. Otherwise
		// the value is shown with a unit: promotion status 3 gives "3张", coupons price 5.0 gives
		// "5.0元", and gift count 2 gives "2张".
		if(dealStatus == 0 ){
			holder.couponImg.setVisibility(View.GONE); 
			holder.couponNum.setVisibility(View.GONE); 
		}else{
			holder.couponImg.setVisibility(View.VISIBLE); 
			holder.couponNum.setVisibility(View.VISIBLE); 
			holder.couponNum.setText(dealStatus+"张"); 
		}
		if(coupons == 0 ){
			holder.voucherImg.setVisibility(View.GONE); 
			holder.voucherNum.setVisibility(View.GONE); 
		}else{
			holder.voucherImg.setVisibility(View.VISIBLE); 
			holder.voucherNum.setVisibility(View.VISIBLE); 
			holder.voucherNum.setText(coupons+"元"); 
		}
		if(gift == 0 ){
			holder.lipinImg.setVisibility(View.GONE); 
			holder.lipinNum.setVisibility(View.GONE); 
		}else{
			holder.lipinImg.setVisibility(View.VISIBLE); 
			holder.lipinNum.setVisibility(View.VISIBLE); 
			holder.lipinNum.setText(gift+"张"); 
		}
		
		// The listener is replaced on every bind and captures the final supplier, so a recycled
		// row opens the supplier it currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadUtil util = new LoadUtil(mContext)  ; 
				util.loadSupplier(supplier.getId());
				
			}
		});
		
		
		return convertView;
	}

}
