/*
 * Shows either a list of card charge options or card upgrade options for one supplier, and takes
 * the chosen item through a UnionPay payment. The intent extra "key" sets falg (1 charge, 2
 * upgrade) and "id" sets supplierId. LoadTask fetches the matching list through SupplierService,
 * and setData binds it to the ListView. buy() runs LoadUPTNTask to get a transaction number into
 * UPPAY_TN, then starts the UnionPay plugin with it. The plugin's answer arrives in
 * onActivityResult, which shows a dialog and closes the page only after a successful payment.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvilio.mobile.adapter.ChargeAdp;
import com.jalvilio.mobile.adapter.UpGradeAdp;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.ChargeInfo;
import com.jalvilio.mobile.entity.UpGradeVO;
import com.jalvilio.mobile.service.SupplierService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.APKInstall;
import com.jalvilio.mobile.util.AutoLoginUtil;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;

import java.util.List;

/**
 * 充值和升级选择页面
 */
public class CardOperateActivity extends Activity{
	
	public static final String LOG_TAG = "CardOperateActivity";
	
	/**
	 * Written by LoadUPTNTask in the background and read by LoadUPTNListener; it stays empty until
	 * a number request returns one.
	 */
	String UPPAY_TN = "";
	
	/**
	 * These codes are compared against the return value of UPPayAssistEx.startPay in
	 * doStartUnionPayPlugin.
	 */
	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;
	final String UPPAY_APK_NAME = "UPPayPluginEx.apk";
	
	ListView mListView;
	
	TextView title;
	TextView card_tips;
	Context mContext;
	/**
	 * If the intent has no "key", this is 0, and with a supplierId LoadTask fetches nothing,
	 * returns OK, and setData matches no case, so the list stays empty.
	 */
	int falg = 0;// 1 表示充值，2表示升级。
	SupplierService supplierService;
	
	String supplierId = null;
	
	ChargeAdp chargeAdp;
	UpGradeAdp upGradeAdp;
	
	List<ChargeInfo> mChargeInfos;
	List<UpGradeVO> mUpGradeVOs;
	
	/**
	 * Set in onActivityResult and read by that dialog's button to decide whether to finish; it
	 * keeps the last payment's outcome.
	 */
	boolean uppay_ok = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_cart_charge);
		mContext = this;
		supplierService = new SupplierService(mContext);
		// falg must be read before initView, which picks the title from it.
		falg = getIntent().getIntExtra("key", 0);
		supplierId = getIntent().getStringExtra("id");
		initView();
		// With a null or empty supplierId no load runs and the list is never given an adapter.
		if(supplierId != null && !"".equals(supplierId)){
			loadData();
		}
	}

	private void loadData() {
		TaskParams params = new TaskParams();
		LoadTask task = new LoadTask();
		task.setListener(LoadListener);
		task.execute(params);
	}

	private TaskListener LoadListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "LoadListener";
		}

		@Override
		public void onPreExecute(GenericTask task) {
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			
			if (result == TaskResult.OK) {
				
				setData();
				
			} else {
				
				// The text is the exception message captured in LoadTask.
				TaskFeedback.getInstance(1, mContext).failed(((LoadTask) task).getMsg());
				
			} 
			
		}
	};

	private class LoadTask extends GenericTask {

		private String msg = "";
		
		public String getMsg() {
			return msg;
		}
		
		protected TaskResult _doInBackground(TaskParams... params) {

			TaskResult result;

			try {

				// Only the list for the current falg is fetched; the other list field stays null.
				if(falg == 1){
					mChargeInfos = supplierService.getChargeInfo(supplierId);
				}else if(falg == 2){
					mUpGradeVOs = supplierService.getUpGradeVO(supplierId);
				}

				result = TaskResult.OK;

			} catch (Exception e) {
				
				// The exception text becomes msg, which LoadListener shows when the load fails.
				msg = e.getMessage();
				result = TaskResult.FAILED;

			}

			return result;
		}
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
	
	private void setData() {
		
		switch (falg) {
		case 1:
			card_tips.setText(R.string.card_tips_1);
			chargeAdp = new ChargeAdp(this, getLayoutInflater(), mChargeInfos);
			mListView.setAdapter(chargeAdp);
			break;
		case 2:
			card_tips.setText("会员卡升级");
			// The first entry's type picks the tips text: "1" gives card_tips_2, "2" gives
			// card_tips_3, and any other type or an empty or null list keeps the plain upgrade
			// text.
			if(mUpGradeVOs != null && mUpGradeVOs.size() != 0){
				if("1".equals(mUpGradeVOs.get(0).type)){
					card_tips.setText(R.string.card_tips_2);
				}else if("2".equals(mUpGradeVOs.get(0).type)){
					card_tips.setText(R.string.card_tips_3);
				}
			}
			upGradeAdp = new UpGradeAdp(this, getLayoutInflater(), mUpGradeVOs);
			mListView.setAdapter(upGradeAdp);
			break;
		}

	}
	
	private void initView() {
		
		card_tips = (TextView) findViewById(R.id.card_tips);
		title = (TextView) findViewById(R.id.title);
		mListView = (ListView) findViewById(R.id.list);
		
		switch (falg) {
		case 1:
			title.setText(R.string.cart_charge);
			break;
		case 2:
			title.setText(R.string.cart_Upgrade);
			break;
		default:
			title.setText("会员卡");
			break;
		}
		
	}

	public void onBack(View v) {
		finish();
	}
	
	/**
	 * Packs the order into TaskParams for LoadUPTNTask; type is "2" for a charge and "3" for an
	 * upgrade, and with falg 0 no type is put.
	 */
	public void buy(double money , String id){
		
		LoadUPTNTask task = new LoadUPTNTask();
		task.setListener(LoadUPTNListener);
		TaskParams params = new TaskParams();
		params.put("rechargeId", id);
		params.put("paymentAmount", money);
		params.put("cityCode", SmartComApplication.choseCityCode);
		// SmartComApplication.customer is dereferenced here, so a customer must be set before buy
		// is called.
		params.put("customerId", SmartComApplication.customer.getId());
		params.put("supplierId", supplierId);
		if(falg == 1){
			params.put("type", "2");
		}else if(falg == 2){
			params.put("type", "3");
		}
		task.execute(params);
		
	}
	
	private TaskListener LoadUPTNListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "LoadUPTNListener";
		}

		@Override
		public void onPreExecute(GenericTask task) {
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			
			if (result == TaskResult.OK) {
				
				// The number read here is the one LoadUPTNTask stored in UPPAY_TN just before
				// reporting OK.
				doStartUnionPayPlugin(CardOperateActivity.this, UPPAY_TN, "00");
				
			}else{
				
				LoadUPTNTask ltask = (LoadUPTNTask) task;
				
				// A message of "10000" runs AutoLoginUtil.login instead of showing a failure; the
				// purchase itself is not retried here.
				if("10000".equals(ltask.getMsg())){
					
					AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
					loginUtil.login();
					
				}else{

					TaskFeedback.getInstance(1, mContext).failed(ltask.getMsg());
				
				}
				
			} 
			
		}
	};
	
	private class LoadUPTNTask extends GenericTask {

		private String msg = "";
		
		public String getMsg() {
			return msg;
		}
		
		protected TaskResult _doInBackground(TaskParams... params) {

			TaskParams param = params[0];
			TaskResult result;

			try {

				String rechargeId = param.getString("rechargeId");
				
				double paymentAmount = param.getDouble("paymentAmount");
				
				String cityCode = param.getString("cityCode");
				
				String customerId = param.getString("customerId");
				
				String supplierId = param.getString("supplierId");
				
				String type = param.getString("type");
				
				UPPAY_TN = supplierService.rechargeTn(rechargeId, customerId, cityCode, paymentAmount, supplierId, type);
				
				// A null or empty number counts as failure without an exception, so msg stays ""
				// and the failure feedback gets an empty message.
				result = UPPAY_TN != null && !"".equals(UPPAY_TN) ? TaskResult.OK : TaskResult.FAILED;

			} catch (Exception e) {
				
				msg = e.getMessage();
				// The message goes to onProgressUpdate, which LoadUPTNListener leaves empty, so
				// only the later failure feedback shows it.
				publishProgress(msg);
				result = TaskResult.FAILED;

			}

			return result;
		}
	}
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data)  
	{  
		// If pay_result is none of the three expected words, the dialog shows this empty message
		// and uppay_ok keeps its earlier value.
		String msg = "";  
		/*
		*支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		*/
		if (data != null)
		{  
			String str = data.getExtras().getString("pay_result");  
			if(str.equalsIgnoreCase("success"))  
			{  
				uppay_ok = true;
				msg = "支付成功！";  
			}  
			else if(str.equalsIgnoreCase("fail"))  
			{  
				uppay_ok = false;
				msg = "支付失败！";  
			}  
			else if(str.equalsIgnoreCase("cancel"))  
			{  
				uppay_ok = false;
				msg = "用户取消了支付";  
			}  
			AlertDialog.Builder builder = new AlertDialog.Builder(this);  
			builder.setTitle("支付结果通知");  
			builder.setMessage(msg);
			builder.setInverseBackgroundForced(true);
			
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener()
		      {
		        public void onClick(DialogInterface dialog, int which)
		        {
		          dialog.dismiss();
		          // Only a success closes the page; after a fail or a cancel the user stays on the
		          // list and can choose again.
		          if(uppay_ok){
		        	  finish();
		          }
		        }
			});
			builder.create().show();
		}  
	}  

	/**
	 * 启动银联支付插件，未安装或需升级时提示安装控件
	 * 
	 * @param activity 	Activity
	 * @param orderInfo  订单信息为交易流水号 , 即TN
	 * @param mode    	"00" - 银联正式环境
	 */
	public void doStartUnionPayPlugin(Activity activity, String orderInfo, String mode) 
	{
		int ret = UPPayAssistEx.startPay(this, null, null, orderInfo, mode);
		// Both "not installed" and "needs upgrade" lead to the same install prompt; any other
		// return, PLUGIN_VALID included, shows no dialog.
		if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) 
		{
			Log.e(LOG_TAG, " plugin not found or need upgrade!!!");			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);  
			builder.setTitle("提示");  
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener()
		      {
		        public void onClick(DialogInterface dialog, int which)
		        {
		          dialog.dismiss();
		          // Passes the fixed name UPPayPluginEx.apk to APKInstall.Install.
		          APKInstall.Install(mContext, UPPAY_APK_NAME);
		        }
			});
			builder.setPositiveButton("取消",
			          new DialogInterface.OnClickListener()
			          {
			            public void onClick(DialogInterface dialog, int which)
			            {
			              dialog.dismiss();
			            }
			          });
			builder.create().show();
		} 
		// The return code is logged on every call, whichever branch ran.
		Log.e(LOG_TAG, ret + "");
	}
}
