/*
 * Collects a payment amount and a supplier for a stored card and submits the bill after the user
 * confirms a payment password. onCreate reads the card, an optional supplier and a flag from the
 * Intent, and setViewData then either shows the passed supplier, derives one from the card's
 * single shop, or leaves it for the user to pick through PaySupplierActivity. The amount field's
 * watcher keeps payMoney in step with the input. onPay checks supplier, amount and login in that
 * order before the password dialog. SubPayTask then calls PersonalService off the UI thread, and
 * SubPayListener closes the screen on success.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.CardInfo;
import com.jalvilio.mobile.entity.Supplier;
import com.jalvilio.mobile.service.PersonalService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.ui.CustomDialog;
import com.jalvilio.mobile.util.Operation;
import com.jalvilio.mobile.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class BillPayActivity extends Activity {

	CardInfo mCardInfo;
	
	Supplier mSupplier;
	
	Context mContext;
	
	PersonalService personalService;

    /**
     * True when the caller passed a "supplier" extra; the supplier is then fixed and is not
     * derived from the card.
     */
    boolean is_Supplier_in = false;// 从买单商家进入

    TextView bill_pay_supplier;

    TextView pay_money_tv;

    EditText pay_money_edt;
    
    /**
     * Last amount typed, cut to two decimals; stays null until the first edit, which makes onPay
     * refuse to pay.
     */
    String payMoney = null;

    Button bill_btn_pay;

    /**
     * Used both as the request code for the supplier picker and as the result code
     * onActivityResult accepts.
     */
    int ACTIVITY_CODE = 11;
    
    
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
    
	public void onBack(View view){
		finish();
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_pay_bill);
		
		mContext = this;
		
		personalService = new PersonalService(mContext);
		
		mCardInfo = (CardInfo) getIntent().getSerializableExtra("cardInfo");
	
		is_Supplier_in = getIntent().getBooleanExtra("Supplier_in", false);
		
		if(is_Supplier_in){
			mSupplier = (Supplier) getIntent().getSerializableExtra("supplier");
		}
		
		initView();
		setViewData();
	}

	private void initView(){
		bill_pay_supplier = (TextView) findViewById(R.id.bill_pay_supplier);

		pay_money_tv = (TextView) findViewById(R.id.pay_money_tv);
		pay_money_edt = (EditText) findViewById(R.id.pay_money_edt);
		
		pay_money_edt.addTextChangedListener(new TextWatcher() {
			
			/** 是否改变 */
			private boolean isChanged = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (!isChanged) {// 没改变之前才用下面的方法
					isChanged = true;// 设置值已发生改变
					String temp = s.toString();
					// Trims to two decimals: for "12.345" the dot is at 2, ".345" has length 4 >
					// 3, so the text becomes substring(0, 5) = "12.34".
					if ((temp.indexOf('.') != -1) // 找到‘.’
							&& (temp.substring(temp.indexOf('.'), temp.length())
									.length() > 3)) {// 小数点后面的位数
						temp = temp.substring(0, temp.indexOf('.') + 3);
					}
					payMoney = temp;
					pay_money_edt.setText(temp);
					// setText resets the cursor, so it is moved back to the end for continued
					// typing.
					pay_money_edt.setSelection(pay_money_edt.length());// 光标选中最后一位
					if(s.length() == 0){
						pay_money_tv.setText("￥--.--");
					}else{
						try {
							pay_money_tv.setText("￥" + Operation.doubleToStr(Double.parseDouble(temp)));
						} catch (NumberFormatException e) {
							pay_money_tv.setText("￥--.--");
						}
					}
					isChanged = false;
				}
			}
		});
	}
	
	private void setViewData(){
		if(is_Supplier_in){
			bill_pay_supplier.setText(mSupplier == null?"":mSupplier.getCompanyName());
		}else{
			
			// A card whose shop has no branches pays that shop directly, so a Supplier is built
			// from the card's shop number and name; otherwise the user must choose one.
			if(!mCardInfo.hasSubbranch){
				bill_pay_supplier.setText(mCardInfo.shopName==null?"":mCardInfo.shopName);
				mSupplier = new Supplier();
				mSupplier.setId(mCardInfo.shopNo);
				mSupplier.setCompanyName(mCardInfo.shopName);
			}else{
				bill_pay_supplier.setText("");
			}
		}
	}
	
	/**
	 * 选择商家
	 */
	public void onChooseSJ(View view){
		if(mCardInfo != null){
			Intent mIntent = new Intent(mContext, PaySupplierActivity.class);
			mIntent.putExtra("shopNo",mCardInfo.shopNo);
			startActivityForResult(mIntent, ACTIVITY_CODE);
		}
	}
	
	/**
	 * Checks run in order: supplier, then amount, then login. Each failure stops here and shows a
	 * toast or opens the login screen instead of the dialog.
	 */
	public void onPay(View view){
		if(mSupplier==null){
			ToastUtil.showToast(mContext, "请选择买单商家");
			return;
		}
		if(TextUtils.isEmpty(payMoney)){
			ToastUtil.showToast(mContext, "请与服务员确定消费金额");
			return;
		}
		if(SmartComApplication.customer == null){
			Intent intent = new Intent(
					BillPayActivity.this,
					LoginActivity.class);
			startActivity(intent);
			return;
		}
		showTiShiDialog();
	}
	private View digContentView;
	EditText payPwdEdt;
	
	public void showTiShiDialog(){
		digContentView = LayoutInflater.from(this).inflate(
				R.layout.dog_pay_pwd, null);
		payPwdEdt = (EditText) digContentView.findViewById(R.id.pay_pwd_edt);
		
		CustomDialog.Builder mBuilder = new CustomDialog.Builder(this);
		mBuilder.setContentView(digContentView);
		mBuilder.setTitle("确认支付密码");
		
		mBuilder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String pwd = payPwdEdt.getText().toString();
						// An empty password only sets an error on the field; this listener calls
						// dismiss only after submitting.
						if(!TextUtils.isEmpty(pwd)){
							subPay(pwd);
							dialog.dismiss();
						}else{
							payPwdEdt.setError("支付密码不能为空");
						}
					}
				});

		mBuilder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		mBuilder.create().show();
	}
	
	/**
	 * Reads mCardInfo.id, so it depends on the card extra passed to onCreate.
	 */
	protected void subPay(String pwd){
		TaskParams params = new TaskParams();
		params.put("money",payMoney);
		params.put("supplierId", mSupplier.getId());
		params.put("cardId", mCardInfo.id);
		params.put("pwd", pwd);
		SubPayTask task = new SubPayTask();
		task.setListener(SubPayListener);
		task.execute(params);
	}
	
	private class SubPayTask extends GenericTask {
		/**
		 * Stays empty when the service returns false, so the failure feedback then has no text; an
		 * exception replaces it with the exception's message.
		 */
		private String msg = "";

		public String getMsg() {
			return msg;
		}
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			boolean is;
			try {
				String pwd = param.getString("pwd");
				String money = param.getString("money");
				String supplierId = param.getString("supplierId");
				String cardId = param.getString("cardId");

				is = personalService.subPayBill(pwd,supplierId,cardId,money,SmartComApplication.customer.getId());
				if (!is) {
					publishProgress(msg);
					return TaskResult.FAILED;
				}
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
	
	private TaskListener SubPayListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "SubPayListener";
		}

		@Override
		public void onPreExecute(GenericTask task) {

		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {

		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// On success the activity finishes; on failure it stays open so the user can retry.
			if (result == TaskResult.OK) {
				ToastUtil.showToast(mContext, "支付成功");
				finish();
			} else {
				SubPayTask subPayTask = (SubPayTask) task;
				TaskFeedback.getInstance(1, mContext)
						.failed(subPayTask.getMsg());
			}
		}

	};	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 11 carries the chosen Supplier under "key"; it replaces any supplier
		// set earlier.
		if(resultCode==ACTIVITY_CODE){
			mSupplier = (Supplier) data.getSerializableExtra("key");
			bill_pay_supplier.setText(mSupplier == null?"":mSupplier.getCompanyName());
		}
	}
}
