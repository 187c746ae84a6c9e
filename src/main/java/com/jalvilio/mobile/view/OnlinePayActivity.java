package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.CardInfo;
import com.jalvilio.mobile.entity.CmbOrder;
import com.jalvilio.mobile.entity.OrderSuccess;
import com.jalvilio.mobile.entity.PayMethod;
import com.jalvilio.mobile.service.OrderService;
import com.jalvilio.mobile.service.PersonalService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.AuthInputUtil;
import com.jalvilio.mobile.util.AutoLoginUtil;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.Operation;
import com.unionpay.UPPayAssistEx;

import java.util.List;

/**
 * 在线支付：SmartComApplication.payOrders 里的订单，按所选支付方式付款
 * （002 余额，005 银联，006 会员卡，007 招商银行），成功到 PayOkActivity，失败到 PayNoActivity。
 * extras: BALANCE 余额(double)，CARD_INFO 该商家的会员卡(CardInfo，可无)
 * 支付方式取自 SmartComApplication.payMethods，调用方没取时这里自己取。
 */
public class OnlinePayActivity extends Activity {

	private static final String PAY_BALANCE = "002";
	private static final String PAY_UNIONPAY = "005";
	private static final String PAY_CARD = "006";
	private static final String PAY_CMB = "007";

	private Context mContext;
	private OrderService orderService;
	private PersonalService personalService;
	private LoadingDialog loadingDialog;
	private List<OrderSuccess> payOrders;
	private List<PayMethod> payMethods;
	private CardInfo cardInfo;
	private double balance;
	private double money;
	private RadioGroup methodGroup;
	private EditText pwdEdt;
	private String payType;
	private CmbOrder cmbOrder;
	private String tn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_online_pay);
		mContext = this;
		orderService = new OrderService(this);
		personalService = new PersonalService(this);
		loadingDialog = new LoadingDialog(this, "正在支付...");
		payOrders = SmartComApplication.payOrders;
		payMethods = SmartComApplication.payMethods;
		balance = getIntent().getDoubleExtra("BALANCE", 0);
		cardInfo = (CardInfo) getIntent().getSerializableExtra("CARD_INFO");
		for (OrderSuccess order : payOrders) {
			money = Operation.add(money, order.getTotalAmount());
		}
		((TextView) findViewById(R.id.onlinePay_money)).setText("￥" + Operation.doubleToStr(money));
		((TextView) findViewById(R.id.onlinePay_balance)).setText("￥" + Operation.doubleToStr(balance));
		methodGroup = (RadioGroup) findViewById(R.id.onlinePay_methods);
		pwdEdt = (EditText) findViewById(R.id.onlinePay_pwd);
		methodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				pwdEdt.setVisibility(PAY_CARD.equals(payMethods.get(checkedId - 1).paymenttypeId) ? View.VISIBLE : View.GONE);
			}
		});
		// 订单详情、待付款列表不先取支付方式，这里自己取
		if (payMethods == null) {
			PayTypeTask task = new PayTypeTask();
			task.setListener(payTypeListener);
			task.execute(new TaskParams());
		} else {
			showMethods();
		}
	}

	private void showMethods() {
		for (int i = 0; i < payMethods.size(); i++) {
			RadioButton rb = new RadioButton(this);
			rb.setId(i + 1);
			rb.setText(payMethods.get(i).description);
			rb.setTextColor(0xFF333333);
			methodGroup.addView(rb);
		}
	}

	public void onPay(View v) {
		int checked = methodGroup.getCheckedRadioButtonId();
		if (checked <= 0) {
			TaskFeedback.getInstance(1, mContext).failed("请选择支付方式");
			return;
		}
		payType = payMethods.get(checked - 1).paymenttypeId;
		if (PAY_BALANCE.equals(payType) && balance < money) {
			TaskFeedback.getInstance(1, mContext).failed("余额不足，请选择其他支付方式");
			return;
		}
		if (PAY_CARD.equals(payType)) {
			if (cardInfo == null) {
				TaskFeedback.getInstance(1, mContext).failed("您还没有该商家的会员卡");
				return;
			}
			if (AuthInputUtil.empty(pwdEdt.getText().toString())) {
				TaskFeedback.getInstance(1, mContext).failed("支付密码不能为空");
				return;
			}
		}
		PayTask task = new PayTask();
		task.setListener(payListener);
		TaskParams params = new TaskParams();
		params.put("pwd", pwdEdt.getText().toString());
		task.execute(params);
	}

	public void onBack(View v) {
		finish();
	}

	/** 银联支付控件返回 success、fail、cancel */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && "success".equalsIgnoreCase(data.getStringExtra("pay_result"))) {
			FlowTask task = new FlowTask();
			task.setListener(payListener);
			task.execute(new TaskParams());
		} else {
			payEnd(false);
		}
	}

	private void payEnd(boolean ok) {
		startActivity(new Intent(mContext, ok ? PayOkActivity.class : PayNoActivity.class));
		setResult(0);
		finish();
	}

	private TaskListener payListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "payListener";
		}

		@Override
		public void onPreExecute(GenericTask task) {
			loadingDialog.show();
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			String msg = task instanceof PayTask ? ((PayTask) task).msg : ((FlowTask) task).msg;
			if (result == TaskResult.OK) {
				if (task instanceof PayTask && PAY_UNIONPAY.equals(payType)) {
					UPPayAssistEx.startPay(OnlinePayActivity.this, null, null, tn, "00");
				} else if (task instanceof PayTask && PAY_CMB.equals(payType)) {
					Intent intent = new Intent(mContext, CmbPayActivity.class);
					intent.putExtra("key", cmbOrder.getCmbOrderCode());
					intent.putExtra("falg", cmbOrder);
					startActivity(intent);
					finish();
				} else {
					payEnd(true);
				}
			} else if ("10000".equals(msg)) {
				new AutoLoginUtil(mContext).login();
			} else {
				TaskFeedback.getInstance(1, mContext).failed(msg);
			}
		}
	};

	/** 合并订单，再按支付方式付款（银联先取交易流水号 tn，招行先取招行订单） */
	private class PayTask extends GenericTask {
		private String msg = "";

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				SmartComApplication.allPayId = orderService.allPayOrder(payOrders, payType);
				if (PAY_BALANCE.equals(payType)) {
					// 余额支付的流水由服务器记
					return orderService.BalancePay(payOrders) ? TaskResult.OK : TaskResult.FAILED;
				} else if (PAY_CARD.equals(payType)) {
					return personalService.subPayBill(params[0].getString("pwd"), cardInfo.supplierId, cardInfo.id,
							String.valueOf(money), SmartComApplication.customer.getId())
							&& orderService.FlowingWaterPay(SmartComApplication.allPayId, 0, money, "4") ? TaskResult.OK : TaskResult.FAILED;
				} else if (PAY_UNIONPAY.equals(payType)) {
					tn = orderService.loadUPTN(SmartComApplication.allPayId, payType, String.valueOf(money), "0");
					return tn != null && !"".equals(tn) ? TaskResult.OK : TaskResult.FAILED;
				} else {
					cmbOrder = orderService.cmbPayOrder(SmartComApplication.allPayId, SmartComApplication.customer.getId(), SmartComApplication.choseCityCode);
					return cmbOrder != null ? TaskResult.OK : TaskResult.FAILED;
				}
			} catch (Exception e) {
				msg = e.getMessage();
				return TaskResult.FAILED;
			}
		}
	}

	private TaskListener payTypeListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "payTypeListener";
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			String msg = ((PayTypeTask) task).msg;
			if (result == TaskResult.OK) {
				SmartComApplication.payMethods = payMethods = ((PayTypeTask) task).methods;
				showMethods();
			} else if ("10000".equals(msg)) {
				new AutoLoginUtil(mContext).login();
			} else {
				TaskFeedback.getInstance(1, mContext).failed(msg);
			}
		}
	};

	private class PayTypeTask extends GenericTask {
		private String msg = "";
		private List<PayMethod> methods;

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				methods = orderService.loadPayType(3);
				return methods != null && methods.size() != 0 ? TaskResult.OK : TaskResult.FAILED;
			} catch (Exception e) {
				msg = e.getMessage();
				return TaskResult.FAILED;
			}
		}
	}

	/** 银联支付成功后记流水 */
	private class FlowTask extends GenericTask {
		private String msg = "";

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				return orderService.FlowingWaterPay(SmartComApplication.allPayId, 0, money, "4") ? TaskResult.OK : TaskResult.FAILED;
			} catch (Exception e) {
				msg = e.getMessage();
				return TaskResult.FAILED;
			}
		}
	}
}
