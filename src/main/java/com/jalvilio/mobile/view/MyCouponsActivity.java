/*
 * Shows the customer's coupons grouped by supplier, split into three sets that a three-part image
 * switches between. On creation, initDate reads the "mycoupons" map (supplier id to coupons) and
 * the "suppliers" list from SmartComApplication.myCoupons. It writes three new maps to
 * myCoupons_ok, myCoupons_no and myCoupons_out, each with its own "suppliers" and "mycoupons"
 * entries. The list first shows myCoupons_ok; touching the left, middle or right third of
 * couponBtn sets a new MyCouponsAdapter over the matching map.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvilio.mobile.adapter.MyCouponsAdapter;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.MyCoupon;
import com.jalvilio.mobile.entity.Supplier;
import com.jalvilio.mobile.util.CodeFromat;
import com.jalvilio.mobile.util.Operation;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 我的优惠券界面
 **/

public class MyCouponsActivity extends Activity implements View.OnClickListener{
	private Context context;
	Button back;
	private TextView titleBarName;			//标题		
	private ImageView couponBtn;				//优惠券使用状态选择
	private ListView couponLV;					//优惠券显示
	
	@SuppressWarnings("unused")
	private HashMap<String, List<MyCoupon>> coupons;
	private List<Supplier> suppliers;
	
	private MyCouponsAdapter myCouponsAdapter;
	
	/**
	 * Taken once in onCreate; every expiry check in initDate compares against this one instant.
	 */
	private Date curDate;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_my_coupons);
		curDate = new Date(System.currentTimeMillis());
		context=MyCouponsActivity.this;
		initView();
		setViewData();
		
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};

	private void setViewData() {
		// 标题栏名称
		titleBarName.setText("我的优惠券");
	}
	
	private void initView() {
		titleBarName=(TextView)findViewById(R.id.coupons_titleBar_name);
		couponBtn=(ImageView)findViewById(R.id.myCoupons_img);
		back=(Button)findViewById(R.id.back);
		back.setOnClickListener(this);
		couponLV=(ListView)findViewById(R.id.myCoupons_list);
		//优惠券可用信息
		if(SmartComApplication.myCoupons !=null){
			initDate();
			couponBtn.setImageResource(R.drawable.mycoupon_ok_bg);
			myCouponsAdapter=new MyCouponsAdapter(this, SmartComApplication.myCoupons_ok, couponLV);
			couponLV.setAdapter(myCouponsAdapter);
		}
		couponBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				// The image is split into equal thirds by x. For width 300, X1 is 100 and X2 is
				// 200, so x = 50 picks ok, 150 picks no and 250 picks out; x exactly 0, 100 or 200
				// matches no band.
				int W=v.getWidth();
				int X1=W/3;
				int X2=W/3*2;
				
				if (e.getX()>0&&e.getX()<X1) {
					couponBtn.setImageResource(R.drawable.mycoupon_ok_bg);
					if (SmartComApplication.myCoupons_ok!=null) {
						myCouponsAdapter=new MyCouponsAdapter(context, SmartComApplication.myCoupons_ok, couponLV);
						couponLV.setAdapter(myCouponsAdapter);
					} 
					
				}else if (e.getX()>X1&&e.getX()<X2) {
					couponBtn.setImageResource(R.drawable.mycoupon_no_bg);
					if (SmartComApplication.myCoupons_no!=null) {
						myCouponsAdapter=new MyCouponsAdapter(context, SmartComApplication.myCoupons_no, couponLV);
						couponLV.setAdapter(myCouponsAdapter);
					}
				}else if (e.getX()>X2&&e.getX()<W) {
					couponBtn.setImageResource(R.drawable.mycoupon_out_bg);
					if (SmartComApplication.myCoupons_out!=null) {
						myCouponsAdapter=new MyCouponsAdapter(context, SmartComApplication.myCoupons_out, couponLV);
						couponLV.setAdapter(myCouponsAdapter);
					}
				}
				return false;
			}
		});
	}
	@SuppressWarnings("unused")
	private void initDate(){
		coupons=(HashMap<String, List<MyCoupon>>) SmartComApplication.myCoupons.get("mycoupons");
		suppliers=(List<Supplier>) SmartComApplication.myCoupons.get("suppliers");
		SmartComApplication.myCoupons_no=new HashMap<String, Object>();
		SmartComApplication.myCoupons_ok=new HashMap<String, Object>();
		SmartComApplication.myCoupons_out=new HashMap<String, Object>();
		int size=suppliers.size();
		List<Supplier> supNo=new ArrayList<Supplier>();
		List<Supplier> supOk=new ArrayList<Supplier>();
		List<Supplier> supOut=new ArrayList<Supplier>();
		HashMap<String, List<MyCoupon>> cou_noMap=new HashMap<String, List<MyCoupon>>();
		HashMap<String, List<MyCoupon>> cou_okMap=new HashMap<String, List<MyCoupon>>();
		HashMap<String, List<MyCoupon>> cou_outMap=new HashMap<String, List<MyCoupon>>();
		// Suppliers are walked in list order, so each set's supplier list keeps that order; a
		// supplier with no entry in the coupon map is skipped.
		for(int i=0;i<size;i++){
			String key=suppliers.get(i).getId();
			if (coupons.containsKey(key)) {
				ArrayList<MyCoupon> couponList=(ArrayList<MyCoupon>)coupons.get(key);
				
				ArrayList<MyCoupon> cou_no=new ArrayList<MyCoupon>();
				ArrayList<MyCoupon> cou_ok=new ArrayList<MyCoupon>();
				ArrayList<MyCoupon> cou_out=new ArrayList<MyCoupon>();
				if (couponList.size()!=0) {
					for(int j=0;j<couponList.size();j++){
						MyCoupon coupon=couponList.get(j);
						// When twoDateDistance returns true for now and the parsed validEndTime,
						// the coupon is sorted by state: 2 goes to ok, 3 goes to no, and any other
						// state is dropped. When it returns false the coupon goes to out, whatever
						// its state.
						if (Operation.twoDateDistance(curDate, CodeFromat.fromatTime(coupon.getValidEndTime())))
						{
							int state=coupon.getState();
							if (state==2) {
								cou_ok.add(coupon);
							}else if(state==3){
								cou_no.add(coupon);
							}
						}else {
							cou_out.add(coupon);
						}
					}
				}
				
				// A supplier joins a set's supplier list only when it has at least one coupon in
				// that set, which keeps each set's supplier list and coupon map in step.
				if (cou_no.size()!=0) {
					supNo.add(suppliers.get(i));
					cou_noMap.put(key, cou_no);
				}
				if (cou_ok.size()!=0) {
					supOk.add(suppliers.get(i));
					cou_okMap.put(key, cou_ok);
				}
				if (cou_out.size()!=0) {
					supOut.add(suppliers.get(i));
					cou_outMap.put(key, cou_out);
				}
			}
		}
		
		// A set with no coupons stays an empty map with neither key, and that empty map is what
		// its adapter receives.
		if (cou_noMap.size()!=0) {
			SmartComApplication.myCoupons_no.put("suppliers", supNo);
			SmartComApplication.myCoupons_no.put("mycoupons", cou_noMap);
		}
		
		if(cou_okMap.size()!=0){
			SmartComApplication.myCoupons_ok.put("suppliers", supOk);
			SmartComApplication.myCoupons_ok.put("mycoupons", cou_okMap);
		}
		
		if (cou_outMap.size()!=0) {
			SmartComApplication.myCoupons_out.put("suppliers", supOut);
			SmartComApplication.myCoupons_out.put("mycoupons", cou_outMap);
		}	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
		
	}
	
	
}
