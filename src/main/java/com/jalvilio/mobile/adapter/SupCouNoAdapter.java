/*
 * Shows supplier coupons the user has not yet received, each row with an icon picked by coupon
 * type, the coupon name and a claim button, and opens the coupon detail screen when the row itself
 * is tapped. The button starts a background ReceiveCouponTask, and receiveCouponTaskListener
 * handles the result. On success the listener marks the matching entry in
 * SmartComApplication.supCoupons as received and rebuilds the received and not-received lists. It
 * then rebinds this adapter to the rebuilt not-received list. selteId and coupon are shared
 * between the click handler, the task and the listener, so a second claim started before the first
 * finishes overwrites them.
 */
package com.jalvilio.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.MyCoupon;
import com.jalvilio.mobile.entity.SupCoupon;
import com.jalvilio.mobile.service.SupplierService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.AutoLoginUtil;
import com.jalvilio.mobile.util.DialogUtil;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.NetWorkUtil;
import com.jalvilio.mobile.util.ToastUtil;
import com.jalvilio.mobile.view.CouponDetailActivity;

import java.util.List;

public class SupCouNoAdapter extends BaseAdapter {
	private List<SupCoupon> coupons;
	private LayoutInflater mInflater;
	private Context context;
	private SupplierService supplierService;
	private int pos;
	private LoadingDialog loadingDialog;
	/**
	 * Id of the coupon being claimed, set on click and read by the success branch of the listener
	 * to find the matching entries in SmartComApplication.supCoupons.
	 */
	private String selteId;
	/**
	 * Written by the task on its worker thread and read in onPostExecute; it keeps the last
	 * claimed coupon until the next claim replaces it.
	 */
	private MyCoupon coupon = null;
	private GenericTask receiveCouponTask;
	
	public SupCouNoAdapter(Context context,List<SupCoupon> resultList){
		this.context = context;
		coupons=resultList;
		mInflater = LayoutInflater.from(this.context);
		// One dialog is built here and reused for every claim; the listener shows it before the
		// task runs and loadingHandler dismisses it afterwards.
		loadingDialog = new LoadingDialog(this.context,"领取优惠券...");
		supplierService = new SupplierService(context);
	}
	
	public void setCoupons(List<SupCoupon> coupons) {
		this.coupons = coupons;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, but getItem and getView index the list directly and need
		// it non-null.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Fresh listeners are set on every bind, so a recycled row's button and click target act
		// on the coupon now at this position, not on the one it showed before.
		final SupCoupon supCoupon = coupons.get(position);
		
		ViewHolder holder;
		if (convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.supcoupons_item, null);
			holder.name = (TextView)convertView.findViewById(R.id.supCoupons_item_name);
			holder.img = (ImageView) convertView.findViewById(R.id.supCoupons_item_img);
			holder.btn = (Button)convertView.findViewById(R.id.supCoupons_item_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Types 1 and 2 share one image, 3 and 4 have their own, and any other value leaves
		// whatever image the recycled view showed last.
		int type = supCoupon.getCtype();
		if(type == 1 || type == 2){
			holder.img.setImageResource(R.drawable.supplier_coupon_img);
		}else if(type == 3){
			holder.img.setImageResource(R.drawable.supplier_voucher_img);
		}else if(type == 4){
			holder.img.setImageResource(R.drawable.gift_coupon);
		}
		
		holder.name.setText(supCoupon.getCname());
		holder.btn.setText("领取");
		
		holder.btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// With no logged-in customer a login dialog is shown and no task starts; the task
				// itself reads SmartComApplication.customer.getId().
				if(SmartComApplication.customer == null){
					DialogUtil.loginShow(context);
				}else{
					if(NetWorkUtil.isNetworkAvailable(context)){
						pos = position;
						TaskParams params = new TaskParams();
						// Stored before execute so the listener can match the claimed coupon by id
						// once the task returns.
						selteId = supCoupon.getId();
						params.put("couponId", selteId);
						receiveCouponTask = new ReceiveCouponTask();
						receiveCouponTask.setListener(receiveCouponTaskListener);
						receiveCouponTask.execute(params);
					}else{
						ToastUtil.showNetWork(context);
					}
				}
			}
			
		});
		
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The detail screen reads the coupon from this shared field; the "supCoupons" flag
				// is passed along with the intent.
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
		public Button btn;
	}
	
	private TaskListener receiveCouponTaskListener = new TaskAdapter() {

		@Override
		public void onPreExecute(GenericTask task) {
			loadingDialog.show();
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// Sent before the result is checked, so the dialog closes on success and on failure
			// alike.
			loadingHandler.sendEmptyMessage(1);
			if (result == TaskResult.OK) {
				TaskFeedback.getInstance(Toast.LENGTH_LONG,context).success("领取成功");
				SmartComApplication.currentCoupon = coupon;
				
				// Every entry whose id matches is marked as received (getType 1) and gets the
				// returned code, so duplicates in the list are all updated.
				for(int j=0;j<SmartComApplication.supCoupons.size();j++){
					String id = SmartComApplication.supCoupons.get(j).getId();
					if(selteId.equals(id)){
						SmartComApplication.supCoupons.get(j).setGetType(1);
						SmartComApplication.supCoupons.get(j).setCode(coupon.getCode());
					}
				}
				
				// Must run before setCoupons: it refills supCoupons_no without the claimed coupon,
				// and the adapter is then pointed at that shared list.
				initDate();
				setCoupons(SmartComApplication.supCoupons_no);
			}else {
				// "10000" means the login token is no longer valid
				if("10000".equals(((ReceiveCouponTask) task).getMsg())){
					// Logs in again instead of showing the message; the claim itself is not
					// retried here.
					AutoLoginUtil loginUtil = new AutoLoginUtil(context);
					loginUtil.login();
				}else{
					// Shows the task's message: the default failure text, or an exception's
					// message when one was thrown.
					TaskFeedback.getInstance(Toast.LENGTH_LONG,context).failed(((ReceiveCouponTask) task).getMsg());
				}
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {

		}

		@Override
		public String getName() {
			return "VerifyCode";
		}
	};
	
	private class ReceiveCouponTask extends GenericTask {
		/**
		 * Returned unchanged when the service returns a coupon, and replaced on each failure path.
		 */
		private String msg = "领取失败";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			publishProgress("正在领取优惠券");
			try {
				String couponId = param.getString("couponId");
				// A null result counts as a failure with the default text; a non-null coupon is
				// kept in the shared field for the success branch.
				coupon = supplierService.receiveCoupon(couponId,SmartComApplication.customer.getId());
				if (coupon == null) {
					msg = "领取失败";
					publishProgress(msg);
					return TaskResult.FAILED;
				}
			} catch (Exception e) {
				// The exception's message becomes the text shown to the user and is also what the
				// listener compares with "10000".
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}

	}
	
	// Splits the coupon list into received (getType 1) and not yet received (getType 2)
	private void initDate(){
		// Both shared lists are cleared first, so repeated calls do not duplicate entries; coupons
		// whose getType is neither 1 nor 2 end up in neither list.
		int size = SmartComApplication.supCoupons.size();
		SmartComApplication.supCoupons_ok.clear();
		SmartComApplication.supCoupons_no.clear();
		for(int i=0;i<size;i++){
			int falg = SmartComApplication.supCoupons.get(i).getGetType();
			if(falg == 1){
				SmartComApplication.supCoupons_ok.add(SmartComApplication.supCoupons.get(i));
			}else if(falg == 2){
				SmartComApplication.supCoupons_no.add(SmartComApplication.supCoupons.get(i));
			}
		}
	}
	
	private Handler loadingHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// dispatchMessage is overridden without checking the message, so any message sent here
			// closes the dialog if it is showing.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	};
	
}
