/*
 * Shows the coupons from SmartComApplication.currentMyCoupons as a list, plus a "no coupon" footer
 * row, and records the one the user taps. onCreate reads the item's price ("money") and cart index
 * ("position") from the launching Intent. Each row's click listener works out the deduction from
 * the coupon type and that price. It then stores both the coupon and the deduction on the chosen
 * cart item and finishes. The footer instead stores a placeholder coupon of type -1 with a
 * deduction of 0.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.MyCoupon;
import com.jalvilio.mobile.util.CodeFromat;
import com.jalvilio.mobile.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Lets the user pick a coupon for one shopping-cart item. The choice is written straight into
 * SmartComApplication.currentShoppingCart (the cart OrderActivity shows) at index pos, not
 * returned with setResult.
 */
public class SupMyCouponActivity extends Activity implements View.OnClickListener{
	
	TextView title;
	TextView noCoupon;
	private Button cancleBtn;
	private ListView couponLV;
	View footView;
	private SupMyCouponsAdapter myCouponsAdapter;
	private List<MyCoupon> supMyCoupons;
	
	private double money;
	private int pos;
	private String companyName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_my_coupons);
		// initView can run before the extras are read, because money and pos are only used later
		// in click handlers.
		initView();
		
		Intent intent = getIntent();
		// A -1 default marks a missing extra; coupon rows ignore clicks while either value is -1,
		// but the footer handler indexes the cart with pos directly, so it expects a valid
		// position.
		money = intent.getDoubleExtra("money", -1);
		pos = intent.getIntExtra("position", -1);
		
		title = (TextView) findViewById(R.id.coupons_titleBar_name);
		title.setText("选择优惠券");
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
	
	private void initView() {
		
		LinearLayout lay = (LinearLayout) findViewById(R.id.lay);
		lay.setVisibility(View.GONE);
		
		cancleBtn = (Button) findViewById(R.id.back);
		cancleBtn.setOnClickListener(this);
		
		couponLV = (ListView) findViewById(R.id.myCoupons_list);
		
		// The footer is added before setAdapter, which older ListView versions require for footers
		// to be shown.
		footView = getLayoutInflater().inflate(R.layout.coupon_footer, null);
		noCoupon = (TextView) footView.findViewById(R.id.noCoupon);
		noCoupon.setOnClickListener(this);
		couponLV.addFooterView(footView);
		// An adapter is set only when the shared coupon list is non-null; otherwise the list has
		// no adapter at all.
		if (SmartComApplication.currentMyCoupons != null) {
			myCouponsAdapter = new SupMyCouponsAdapter(this, SmartComApplication.currentMyCoupons);
			couponLV.setAdapter(myCouponsAdapter);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.noCoupon:
			// Type -1 lies outside the 1–3 range the adapter handles and marks the item as
			// carrying no coupon, paired with a zero deduction.
			MyCoupon coupon1 = new MyCoupon();
			coupon1.setCouponType(-1);
			SmartComApplication.currentShoppingCart.getShoppingCartItermList().get(pos).setMycoupon(coupon1);
			SmartComApplication.currentShoppingCart.getShoppingCartItermList().get(pos).setCouponAmount(0.0);
			finish();
			break;
		default:
			break;
		}
	}
	
	class SupMyCouponsAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		private List<MyCoupon> myCoupons;
		
		public SupMyCouponsAdapter(Context context, List<MyCoupon> myCoupons) {
			inflater = LayoutInflater.from(context);
			this.myCoupons = myCoupons;
		}

		@Override
		public int getCount() {
			return myCoupons.size();
		}

		@Override
		public MyCoupon getItem(int position) {
			return myCoupons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MyCoupon myCoupon = getItem(position);
			// 1: discount, 2: amount off above a minimum, 3: voucher
			final int type = myCoupon.getCouponType();
			// Rows are recycled: a fresh row is inflated only when convertView is null, and its
			// view lookups are cached in the tag for reuse.
			ViewHoler h = null;
			if (convertView == null) {
				h = new ViewHoler();
				convertView = inflater.inflate(R.layout.supplier_mycoupons_item, null);
				h.img = (ImageView) convertView.findViewById(R.id.sup_cou_img);
				h.name = (TextView) convertView.findViewById(R.id.sup_cou__name);
				h.time = (TextView) convertView.findViewById(R.id.sup_cou__time);
				convertView.setTag(h);
			} else {
				h = (ViewHoler) convertView.getTag();
			}
			if (type == 1 || type == 2) {
				h.img.setImageResource(R.drawable.supplier_coupon_img);
			} else if (type == 3) {
				h.img.setImageResource(R.drawable.supplier_voucher_img);
			}
			h.name.setText(myCoupon.getCcontent());
			h.time.setText("至 " +CodeFromat.subTimeByT(myCoupon.getValidEndTime()));
			
			
			// A new listener is attached on every getView call so that a recycled row always acts
			// on the coupon and type of its current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clickedView) {
					if (money != -1 && pos != -1) {
						if (type == 2) {
							// Example: price 120, threshold 100 and amount off 20 give a deduction
							// of 20 and close the screen; price 80 shows a toast and the screen
							// stays open.
							if (money >= myCoupon.getUpAmount()) {
								SmartComApplication.currentShoppingCart.getShoppingCartItermList().get(pos).setMycoupon(myCoupon);
								SmartComApplication.currentShoppingCart.getShoppingCartItermList().get(pos).setCouponAmount(myCoupon.getMinusAmount());
								finish();
							} else {
								ToastUtil.showToast(SupMyCouponActivity.this, "达不到使用金额");
							}
							
						} else if (type == 1) {
							// discountPercent is the fraction still paid, so price 200 with 0.8
							// gives off = 200 × 0.2 = 40.
							double off = (money*(1 - myCoupon.getDiscountPercent()));
							
							SmartComApplication.currentShoppingCart.getShoppingCartItermList().get(pos).setMycoupon(myCoupon);
							SmartComApplication.currentShoppingCart.getShoppingCartItermList().get(pos).setCouponAmount(off);
							finish();
						} else if (type == 3) {
							SmartComApplication.currentShoppingCart.getShoppingCartItermList().get(pos).setMycoupon(myCoupon);
							// A voucher deducts its face value whatever the item price is.
							SmartComApplication.currentShoppingCart.getShoppingCartItermList().get(pos).setCouponAmount(myCoupon.getVouchersValue());
							finish();
						}
					}
				}
			});
			
			return convertView;
		}
		
		class ViewHoler {
			ImageView img;
			TextView name;
			TextView time;
		}
		
	}

}
