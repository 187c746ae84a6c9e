/*
 * Shows the current supplier's header and its coupons, split into received and not-yet-received
 * lists. SmartComApplication holds the shared state: supCoupons is the source, and initDate
 * rebuilds supCoupons_ok and supCoupons_no from it before every list switch. couponBtn works as a
 * two-part tab: a touch on its left half shows received coupons, and a touch on its right half
 * shows the rest. On each resume with a logged-in customer, MoreCouponTask reloads the coupons for
 * currentSupplier. onPostExecute then stores them as the shared source, re-splits them and
 * refreshes the not-received adapter.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvilio.mobile.adapter.SupCouNoAdapter;
import com.jalvilio.mobile.adapter.SupCouOkAdapter;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.SupCoupon;
import com.jalvilio.mobile.entity.Supplier;
import com.jalvilio.mobile.service.SupplierService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class SupplierCouponsActivity extends Activity implements View.OnClickListener{
	
	private Context context;
	private Supplier supplier = null;
	
	private Button cancleBtn;
	private ImageView couponBtn;
	private ImageView supplierImg;
	private TextView firstType;
	private TextView secondType;
	private TextView supNameTxt;
	private ListView couponLV;
	private FinalBitmap fb;
	private List<SupCoupon> supCoupons = null;
	
	private SupCouNoAdapter supCouponsAdapter;
	private SupCouOkAdapter supCouOkAdapter;
	
	private GenericTask moreCouponTask;
	private SupplierService supplierService;
	
	private LoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_supplier_coupons);
		supplierService = new SupplierService(this);
		context = this;
		loadingDialog = new LoadingDialog(this);
		// FinalBitmap loads the supplier's brand image from its path into an ImageView.
		fb = FinalBitmap.create(context);
		// initView calls initDate, so SmartComApplication.supCoupons must already be non-null when
		// the screen opens.
		initView();
		setViewData();
		initLisenter();
	}
	
	private void initLisenter() {
		couponBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				// left half shows received coupons, right half the rest
				int W = v.getWidth();
				// Example: width 400 gives X = 200; a touch at x = 150 shows received coupons and
				// x = 250 the rest; x exactly 0 or 200 matches neither branch. Returning false
				// leaves the event unconsumed.
				int X = W/2;
				if(e.getX()>0 && e.getX()<X){
					couponBtn.setImageResource(R.drawable.supplier_coupon_ok);
					if (SmartComApplication.customer == null) { // 未登录
						initDate();
						// Without a logged-in customer, the received tab's adapter is given null
						// instead of a list.
						supCouOkAdapter = new SupCouOkAdapter(context, null);
						couponLV.setAdapter(supCouOkAdapter);
						supCouOkAdapter.notifyDataSetChanged();
					} else { // 已登录
						initDate();
						supCouOkAdapter = new SupCouOkAdapter(context, SmartComApplication.supCoupons_ok);
						couponLV.setAdapter(supCouOkAdapter);
						supCouOkAdapter.notifyDataSetChanged();
					}
					
				}else if(e.getX()>X && e.getX()<W){
					initDate();
					couponBtn.setImageResource(R.drawable.supplier_coupon_no);
					supCouponsAdapter = new SupCouNoAdapter(context, SmartComApplication.supCoupons_no);
					couponLV.setAdapter(supCouponsAdapter);
					supCouponsAdapter.notifyDataSetChanged();
				}
				return false;
			}
		});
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
		if (SmartComApplication.customer != null) {
			
			TaskParams params = new TaskParams();
			moreCouponTask = new MoreCouponTask();
			// Requires currentSupplier to be set; a fresh reload starts on every resume while
			// logged in.
			params.put("id", SmartComApplication.currentSupplier.getId());
			moreCouponTask.setListener(moreCouponListener);
			moreCouponTask.execute(params);
		}
		
	}
	
	private Handler loadingHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	};
	
	private TaskListener moreCouponListener = new TaskAdapter() {
		@Override
		public String getName() {
			return "hotProductListener";
		}
		@SuppressWarnings("static-access")
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			loadingHandler.sendEmptyMessage(1);
			if (result == TaskResult.OK) {
				TaskFeedback.getInstance(1, context).success("");
				
				// 加载完数据后显示数据
				SmartComApplication.supCoupons = supCoupons;
				initDate();
				supCouponsAdapter.setCoupons(SmartComApplication.supCoupons_no);
			} else {
				// The message is the exception text, or empty when the service returned null.
				TaskFeedback.getInstance(1, context).failed(((MoreCouponTask) task).getMsg());
			}
		}

		@Override
		public void onPreExecute(GenericTask task) {
			loadingDialog.show();
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}
	};
	
	private void setViewData() {
		supplier = SmartComApplication.currentSupplier;
		supNameTxt.setText(supplier.getCompanyName());
		firstType.setText(supplier.getSfirstcategory());
		secondType.setText(supplier.getSsecondcategory());
		String brandPic = supplier.getBrandPic();
		if(brandPic != null && !"".equals(brandPic)) {
			// Inserts "L" before the last dot, so "img/logo.png" becomes "img/logoL.png". An empty
			// or null path falls back to a bundled image.
			brandPic = brandPic.substring(0, brandPic.lastIndexOf('.')) + "L" +brandPic.substring(brandPic.lastIndexOf('.'), brandPic.length());
			fb.display(supplierImg, brandPic);
		} else {
			supplierImg.setImageResource(R.drawable.supplier_img);
		}
	}
	
	private void initView() {
		
		cancleBtn = (Button) findViewById(R.id.back);
		cancleBtn.setOnClickListener(this);
		couponBtn = (ImageView) findViewById(R.id.supCoupons_img);
		supplierImg = (ImageView) findViewById(R.id.supCoupons_supplier_img);
		firstType = (TextView) findViewById(R.id.supCoupons_supplier_fist);
		secondType = (TextView) findViewById(R.id.supCoupons_supplier_second);
		supNameTxt = (TextView) findViewById(R.id.supCoupons_supplier_name);
		couponLV = (ListView) findViewById(R.id.supCoupons_list);
		couponLV.setDivider(null);
		
		initDate();
		// The screen opens on the not-received tab.
		couponBtn.setImageResource(R.drawable.supplier_coupon_no);
		supCouponsAdapter = new SupCouNoAdapter(context, SmartComApplication.supCoupons_no);
		couponLV.setAdapter(supCouponsAdapter);
		supCouponsAdapter.notifyDataSetChanged();
	}
	
	private void initDate() {
		
		// size is read from the source list before the two derived lists are cleared.
		int size = SmartComApplication.supCoupons.size();
		SmartComApplication.supCoupons_ok.clear();
		SmartComApplication.supCoupons_no.clear();
		// A logged-out user has received nothing, so every coupon goes into the not-received list.
		if (SmartComApplication.customer == null) { // 未登录未领取
			SmartComApplication.supCoupons_no.addAll(SmartComApplication.supCoupons);
		} else { // 登录后是否领取
			for (int i = 0; i < size; i++) {
				// getGetType 1 means received and 2 means not received; coupons with any other
				// value appear in neither list.
				int falg = SmartComApplication.supCoupons.get(i).getGetType();
				if (falg == 1) { // 是
					SmartComApplication.supCoupons_ok.add(SmartComApplication.supCoupons.get(i));
				} else if (falg == 2) { // 否
					SmartComApplication.supCoupons_no.add(SmartComApplication.supCoupons.get(i));
				}
			
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	private class MoreCouponTask extends GenericTask {
		
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			try {
				String supplierId = param.getString("id");
				// This writes the activity's own field from the background thread. The shared
				// SmartComApplication list changes only later, in onPostExecute.
				supCoupons = supplierService.loadCouponBySupplier(supplierId);
				
			} catch (Exception ex) {
				msg = ex.getMessage();
				this.publishProgress(msg);
				return TaskResult.FAILED;
			}
			
			if (supCoupons == null) {
				msg = "";
				this.publishProgress(msg);
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}

	}
}
