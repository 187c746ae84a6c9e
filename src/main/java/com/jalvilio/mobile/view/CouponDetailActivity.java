/*
 * Shows one coupon and its supplier in one of two modes picked by the "flag" intent extra:
 * "myCoupons" shows an owned MyCoupon, and "supCoupons" shows a SupCoupon offered by the supplier.
 * Both modes read their data from SmartComApplication statics, so the caller must fill them before
 * starting this activity. Tapping the get-coupon area while logged in, when the code text still
 * reads "领取优惠券", runs ReceiveCouponTask in the background. On success the listener saves the
 * returned coupon and redraws the screen in the owned-coupon layout through updataView. The
 * loading dialog is opened in onPreExecute and closed through loadingHandler.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.MyCoupon;
import com.jalvilio.mobile.entity.SupCoupon;
import com.jalvilio.mobile.entity.Supplier;
import com.jalvilio.mobile.service.SupplierService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.CodeFromat;
import com.jalvilio.mobile.util.DialogUtil;
import com.jalvilio.mobile.util.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalBitmap;

/**
 * 优惠券详情类
 */
public class CouponDetailActivity extends Activity implements View.OnClickListener {

	private Button back;
	
	// 商家信息
	private RelativeLayout supplierLay;
	private TextView supNameTxt;
	private TextView supFirst;
	private TextView supSecond;
	private ImageView supImg;
	
	// 优惠券信息
	private TextView couContent;
	private TextView couDesction;
	TextView timeStart;
	TextView timeEnd;
	
	private LinearLayout getCoupon;
	private TextView codeTxt;
	
	
	private LoadingDialog loadingDialog;
	private FinalBitmap fb;//图片加载
	
	private SupplierService supplierService;
	private GenericTask receiveCouponTask;
	
	private Supplier supplier = null;
	private MyCoupon coupon = null;
	private SupCoupon supCoupon = null;
	/**
	 * Holds the "flag" extra; only "myCoupons" and "supCoupons" fill the views, and any other
	 * value leaves them as the layout set them.
	 */
	private String flag = "";

	/**
	 * Any message, whatever its what code, just closes the loading dialog if it is showing; the
	 * listener sends 1 on both outcomes.
	 */
	private Handler loadingHandler = new Handler()
	{
		@Override
		public void dispatchMessage(Message msg)
		{
			if (loadingDialog != null && loadingDialog.isShowing())
			{
				loadingDialog.dismiss();
			}
		}
	};
	
	private TaskListener receiveCouponTaskListener = new TaskAdapter()
	{
		@Override
		public void onPostExecute(GenericTask task, TaskResult result)
		{
			// On OK the task has already stored the received MyCoupon in the coupon field. It must
			// be copied to SmartComApplication.currentCoupon before updataView, which reads coupon
			// and supplier back from those statics.
			if (result == TaskResult.OK)
			{
				loadingHandler.sendEmptyMessage(1);
				TaskFeedback.getInstance(1, CouponDetailActivity.this)
						.success("领取成功");
				
				SmartComApplication.currentCoupon = coupon;
				updataView();
			}
			else
			{
				loadingHandler.sendEmptyMessage(1);
				// The message is the task's msg: "领取失败" when the service returns null, otherwise
				// the exception's message.
				TaskFeedback.getInstance(1,
						CouponDetailActivity.this).failed(
						((ReceiveCouponTask) task).getMsg());
			}
		}
		
		@Override
		public void onPreExecute(GenericTask task)
		{
			// loadingDialog is created in onCreate, so no receive task may start before onCreate
			// has run.
			loadingDialog.show();	
		}
		
		@Override
		public void onProgressUpdate(GenericTask task, Object param)
		{
		}
		
		@Override
		public String getName()
		{
			return "VerifyCode";
		}
		
	};
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_coupon_detail);
		loadingDialog = new LoadingDialog(this, "领取优惠券...");
		// Pictures that fail to load fall back to the supplier_img drawable.
		fb = FinalBitmap.create(this);
		fb.configLoadfailImage(R.drawable.supplier_img); 
		// initView must run first, because setViewData writes into the views it looks up.
		initView();
		
		setViewData();
	}
	
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void setViewData()
	{
		flag = getIntent().getStringExtra("flag");
		
		if(flag.equals("myCoupons"))
		{
			coupon = SmartComApplication.currentCoupon;
			supplier = SmartComApplication.currentSupplier;
			
			supNameTxt.setText(supplier.getCompanyName());
			supFirst.setText(supplier.getSfirstcategory());
			supSecond.setText(supplier.getSsecondcategory());
			couContent.setText(coupon.getCcontent());
			// The description is set only when it is not null, not empty and not the literal text
			// "null"; otherwise the layout's own text stays.
			if(coupon.getDescription() != null && !"".equals(coupon.getDescription()) && !"null".equals(coupon.getDescription()))
			{
				couDesction.setText(coupon.getDescription());
			}
			String timeS = coupon.getValidBeginTime();
			String timeE = coupon.getValidEndTime();
			
			// Keeps only the text before the last 'T', so "abcTxyz" becomes "abc". A value with no
			// 'T' makes lastIndexOf return -1, and substring then throws.
			timeS = timeS.substring(0, timeS.lastIndexOf('T'));
			timeE = timeE.substring(0, timeE.lastIndexOf('T'));
			
			timeStart.setText(timeS + "至");
			timeEnd.setText(timeE);
			codeTxt.setText("优惠券码：" +CodeFromat.fromat( coupon.getCode()) );
			
			String brandPic = supplier.getBrandPic();
			//优惠券的供应商图片只需大图
			if(brandPic != null && !"".equals(brandPic))
			{
				// Inserts "L" before the last dot, so "pic/brand.png" becomes "pic/brandL.png". A
				// name with no dot makes lastIndexOf return -1, and substring then throws.
				brandPic = brandPic.substring(0,brandPic.lastIndexOf('.')) + "L"
				+ brandPic.substring(brandPic.lastIndexOf('.'),brandPic.length());
				fb.display(supImg, brandPic);
			}
			else 
				supImg.setImageResource(R.drawable.supplier_img);
		}
		else if(flag.equals("supCoupons"))
		{
			supplier = SmartComApplication.currentSupplier;
			supCoupon= SmartComApplication.currentSupCoupon;
			
			supNameTxt.setText(supplier.getCompanyName());
			supFirst.setText(supplier.getSfirstcategory());
			supSecond.setText(supplier.getSsecondcategory());
			// Here the coupon name goes in the content view and the coupon content goes in the
			// description view, unlike the myCoupons branch.
			couContent.setText(supCoupon.getCname());
			
			if(supCoupon.getCcontent() != null && !"".equals(supCoupon.getCcontent()) && !"null".equals(supCoupon.getCcontent()))
			{
				couDesction.setText(supCoupon.getCcontent());
			}
			
			String timeS = supCoupon.getValidBeginTime();
			String timeE = supCoupon.getValidEndTime();
			
			timeS = timeS.substring(0, timeS.lastIndexOf('T'));
			timeE = timeE.substring(0, timeE.lastIndexOf('T'));
			
			timeStart.setText(timeS + "至");
			timeEnd.setText(timeE);
			// The text of codeTxt doubles as state: onClick starts a receive request only when it
			// reads exactly "领取优惠券".
			if(SmartComApplication.customer == null)
			{
				codeTxt.setText("领取优惠券");
			}
			else
			{
				//如果已经领取
				if(supCoupon.getGetType() == 1)
				{
					codeTxt.setText("优惠券码：" +CodeFromat.fromat(supCoupon.getCode()));
				}
				else
					codeTxt.setText("领取优惠券");
			}
			
			String brandPic = supplier.getBrandPic();
			//优惠券的供应商图片只需大图
			if(brandPic != null && !"".equals(brandPic))
			{
				brandPic = brandPic.substring(0,brandPic.lastIndexOf('.')) + "L"
				+ brandPic.substring(brandPic.lastIndexOf('.'),brandPic.length());
				fb.display(supImg, brandPic);
			}
			else 
				supImg.setImageResource(R.drawable.supplier_img);
		}
	}

	private void initView() 
	{
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		
		supplierLay = (RelativeLayout) findViewById(R.id.coupon_detail_supplier);
		supplierLay.setOnClickListener(this);
		supNameTxt = (TextView) findViewById(R.id.coupon_detail_supplier_name);
		supFirst = (TextView) findViewById(R.id.coupon_detail_supplier_fist);
		supSecond = (TextView) findViewById(R.id.coupon_detail_supplier_second);
		supImg = (ImageView) findViewById(R.id.coupon_detail_supplier_img);
		
		couContent = (TextView) findViewById(R.id.coupon_detail_content);
		
		timeStart = (TextView) findViewById(R.id.coupon_detail_time_start);
		timeEnd = (TextView) findViewById(R.id.coupon_detail_time_end);
		couDesction = (TextView) findViewById(R.id.coupon_detail_description);
		
		getCoupon = (LinearLayout) findViewById(R.id.coupon_detail_getCoupon);
		getCoupon.setOnClickListener(this);
		codeTxt = (TextView) findViewById(R.id.coupon_detail_code);
	}
	
	private void updataView() 
	{
		// Repeats the myCoupons branch of setViewData using the coupon just received, so the code
		// now replaces the receive prompt and further taps do nothing.
		coupon = SmartComApplication.currentCoupon;
		supplier = SmartComApplication.currentSupplier;
		
		supNameTxt.setText(supplier.getCompanyName());
		supFirst.setText(supplier.getSfirstcategory());
		supSecond.setText(supplier.getSsecondcategory());
		couContent.setText(coupon.getCcontent());
		if(coupon.getDescription() != null && !"".equals(coupon.getDescription()) && !"null".equals(coupon.getDescription()))
		{
			couDesction.setText(coupon.getDescription());
		}
		
		String timeS = coupon.getValidBeginTime();
		String timeE = coupon.getValidEndTime();
		
		timeS = timeS.substring(0, timeS.lastIndexOf('T'));
		timeE = timeE.substring(0, timeE.lastIndexOf('T'));
		
		timeStart.setText(timeS + "至");
		timeEnd.setText(timeE);
		codeTxt.setText("优惠券码：" + CodeFromat.fromat(coupon.getCode()));

		String brandPic = supplier.getBrandPic();
		//优惠券的供应商图片只需大图
		if(brandPic != null && !"".equals(brandPic))
		{
			brandPic = brandPic.substring(0,brandPic.lastIndexOf('.')) + "L"
			+ brandPic.substring(brandPic.lastIndexOf('.'),brandPic.length());
			fb.display(supImg, brandPic);
		}
		else 
			supImg.setImageResource(R.drawable.supplier_img);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
        {
            case R.id.back:
            	finish();
                break;
            case R.id.coupon_detail_supplier:
            	Intent intent = new Intent();
     		   	intent.setClass(this,SupplierActivity.class);
     		   	// The supplier reaches SupplierActivity only through this shared static, so it
     		   	// must be set before startActivity.
     		   	SmartComApplication.currentSupplier = supplier;
     		   	startActivity(intent);
            	break;
            case R.id.coupon_detail_getCoupon:
            	if(SmartComApplication.customer == null)
            	{
            		DialogUtil.loginShow(this);
            	}
            	else
            	{
            		// Compares against the exact prompt text; if the prompt wording changes in
            		// setViewData, this check must change with it.
            		if(codeTxt.getText().toString().equals("领取优惠券"))
            		{
            			TaskParams params_selecter = new TaskParams();
            			// The id comes from supCoupon, which only the supCoupons mode sets; in the
            			// myCoupons mode the text always shows a code, so this line is not reached
            			// there.
            			params_selecter.put("couponId", supCoupon.getId());

            			// A new task is built for each tap, since a task instance is executed
            			// once.
            			receiveCouponTask = new ReceiveCouponTask();
            			receiveCouponTask.setListener(receiveCouponTaskListener);
            			receiveCouponTask.execute(params_selecter);
            		}
            	}
            	
            	break;
            default:
            	break;
        }
	}

	private class ReceiveCouponTask extends GenericTask
	{
		@Override
		protected TaskResult _doInBackground(TaskParams... params)
		{
			// Only the first TaskParams is read; onClick passes exactly one.
			TaskParams param = params[0];
			
			publishProgress("正在领取优惠券");
			try
			{
				// The service is created here, on the task's thread, and kept in the activity
				// field.
				supplierService = new SupplierService(CouponDetailActivity.this);
				
				String couponId = param.getString("couponId");
				
				// The result goes straight into the activity's coupon field; the listener's
				// success path depends on it being non-null.
				coupon = supplierService.receiveCoupon(couponId,SmartComApplication.customer.getId());
				if (coupon == null)
				{
					msg = "领取失败";
					publishProgress(msg);
					return TaskResult.FAILED;
				}
			}
			catch (Exception e)
			{
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
			
			return TaskResult.OK;
		}
		
		/**
		 * Starts as "领取失败", so getMsg returns it when no exception message has replaced it.
		 */
		private String msg = "领取失败";
		
		public String getMsg()
		{
			return msg;
		}
	}
}
