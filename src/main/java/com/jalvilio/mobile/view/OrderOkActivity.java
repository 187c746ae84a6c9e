/*
 * Shows the orders just placed and, for an order paid online, runs the chain that prepares the
 * online payment screen. onCreate takes the order list from SmartComApplication.orderSuccesses,
 * copies the online ones (payment method 2) into payOrders, and binds every order to a list
 * through SuccessAdapter. Pressing an online order's pay button starts three background tasks in a
 * fixed order: card info, then pay methods, then balance, each started from the previous
 * listener's success callback. The tasks write into the fields mCardInfo, payMethods and
 * balanceMoney, which the last listener packs into the intent for OnlinePayActivity.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.broadcast.BroadcastActivity;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.CardInfo;
import com.jalvilio.mobile.entity.OrderSuccess;
import com.jalvilio.mobile.entity.PayMethod;
import com.jalvilio.mobile.service.OrderService;
import com.jalvilio.mobile.service.PersonalService;
import com.jalvilio.mobile.service.SupplierService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.AutoLoginUtil;
import com.jalvilio.mobile.util.CodeFromat;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.NetWorkUtil;
import com.jalvilio.mobile.util.Operation;
import com.jalvilio.mobile.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class OrderOkActivity extends Activity {

	/**
	 * Any message dismisses the loading dialog if it is showing, because dispatchMessage is
	 * overridden and never reads the message; the listeners post what = 1 only as a signal.
	 */
	private Handler loadingHandler = new Handler() {
		// 获取消息
		public void dispatchMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	};
	private LoadingDialog loadingDialog;
	private BroadcastActivity broadcastShopCart;
	private TextView onlinePay;
	private Button onlinePayBtn;
	private LinearLayout orderAllPay;
	private Context mContext;
	private LayoutInflater mInflater;
	private SuccessAdapter adapter;
	private ListView orderSLv;
	private List<OrderSuccess> orderSuccesses;
	private List<OrderSuccess> payOrders;	//在线支付的订单列表
	OrderService orderService;
	SupplierService supplierService;
	private PersonalService personalService;
	/**
	 * Filled by LoadBalanceTask, reset to 0.00 when that load fails, and sent as the BALANCE
	 * extra.
	 */
	private double balanceMoney = 0.0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_order_success);
		// This shared list must be non-null here, since getPayOrders calls size() on it before the
		// adapter's null check can help.
		orderSuccesses = SmartComApplication.orderSuccesses;
		orderService = new OrderService(this);
		supplierService = new SupplierService(this);
		// Must run after orderSuccesses is set and before initView, which reads payOrders to build
		// the pay-all total.
		getPayOrders();
		mContext = this;
		loadingDialog = new LoadingDialog(this);
		personalService = new PersonalService(mContext);
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
		broadcastShopCart = new BroadcastActivity(this, this);
		// Registers for the FINISH_ACTIVITY action that goHome, the back key and the view-order
		// button broadcast; onDestroy unregisters it.
		broadcastShopCart.registBroad(BroadcastActivity.FINISH_ACTIVITY);
	}

	/**
	 * 获取在线支付的订单
	 */
	private void getPayOrders() {
		payOrders = new ArrayList<OrderSuccess>();
		payOrders.clear();
		for (int i = 0; i < orderSuccesses.size(); i++) {
			// Method 2 matches PAY_ONLINE in OrderPayActivity; method 1 orders are left out.
			if (orderSuccesses.get(i).getPaymentMethod() == 2) {
				payOrders.add(orderSuccesses.get(i));
			}
		}
	}

	/**
	 * Written by LoadPayMethodTask on its background thread and copied to
	 * SmartComApplication.payMethods only after the balance has loaded.
	 */
	List<PayMethod> payMethods;

	/**
	 * Second step of the pay chain, started by LoadCardListener on success; with no network it
	 * only shows a toast and the chain stops.
	 */
	private void lodaPayMethod() {
		if (NetWorkUtil.isNetworkAvailable(this)) {
			TaskParams params = new TaskParams();
			LoadPayMethodTask loadPayMethod = new LoadPayMethodTask();
			loadPayMethod.setListener(loadPayMethodListener);
			loadPayMethod.execute(params);
		} else {
			ToastUtil.showNetWork(mContext);
		}
	}

	private TaskListener loadPayMethodListener = new TaskAdapter() {
		@Override
		public String getName() {
			return "loadPayMethodListener";
		}

		// Dismisses the dialog first, then on OK moves on to the balance. On failure a message
		// equal to 10000 starts an automatic login, and any other message is shown through
		// TaskFeedback; a FAILED result from an empty list carries the empty message.
		public void onPostExecute(GenericTask task, TaskResult result) {
			loadingHandler.sendEmptyMessage(1);
			if (result == TaskResult.OK) {
				loadBalance();
			} else {
				if ("10000".equals(((LoadPayMethodTask) task).getMsg())) {
					AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
					loginUtil.login();
				} else {
					TaskFeedback.getInstance(1, mContext).failed(
							((LoadPayMethodTask) task).getMsg());
				}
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

	public void goHome(View v) {
		// Broadcasts FINISH_ACTIVITY so other registered screens get it too, then finishes this
		// one.
		Intent i = new Intent(BroadcastActivity.FINISH_ACTIVITY);
		sendBroadcast(i);
		finish();
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	class SuccessAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts every order, not only online ones, so cash and online orders share one list.
			return orderSuccesses == null ? 0 : orderSuccesses.size();
		}

		@Override
		public OrderSuccess getItem(int position) {
			return orderSuccesses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			final OrderSuccess orderSuccess = getItem(position);
			// Inflates and caches child views only for a new row; recycled rows reuse the holder
			// from the tag and keep their old visibility, text and listener until a branch below
			// resets them.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.order_success_item,
						null);
				holder.num = (TextView) convertView
						.findViewById(R.id.oItem_num);
				holder.supName = (TextView) convertView
						.findViewById(R.id.oItem_supName);
				holder.money = (TextView) convertView
						.findViewById(R.id.oItem_money);
				holder.tips = (TextView) convertView
						.findViewById(R.id.oItem_tips);
				holder.code = (TextView) convertView
						.findViewById(R.id.oItem_code);
				holder.btn = (Button) convertView.findViewById(R.id.oItem_btn);
				holder.onlineTv = (TextView) convertView
						.findViewById(R.id.Online_tv);
				holder.unonlineTv = (TextView) convertView
						.findViewById(R.id.unOnline_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Numbers rows from one: position 0 shows 订单1:.
			holder.num.setText("订单" + (position + 1) + ":");
			holder.supName.setText(orderSuccess.getCompanyName());
			holder.money.setText("￥"
					+ Operation.doubleToStr(orderSuccess.getTotalAmount()));
			// Method 1 rows show the formatted consumer code and a delivery tip, and the button
			// opens the order list.
			if (orderSuccess.getPaymentMethod() == 1) {
				holder.onlineTv.setVisibility(View.GONE);
				holder.unonlineTv.setVisibility(View.VISIBLE);
				holder.code.setVisibility(View.VISIBLE);
				holder.tips.setVisibility(View.VISIBLE);
				holder.code.setText(CodeFromat.fromat(orderSuccess
						.getConsumerCode()));
				// Delivery types 1 and 2 each pick a tip; any other value leaves whatever tip text
				// a recycled row held.
				if (orderSuccess.getDeliveryType() == 1) {
					holder.tips.setText(R.string.go_supplier_tips);
				} else if (orderSuccess.getDeliveryType() == 2) {
					holder.tips.setText(R.string.to_home_tips);
				}
				holder.btn.setText("查看订单");
				holder.btn
						.setBackgroundResource(R.drawable.see_oreder_btu_bg_sel);
				holder.btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								DFKOrderActivity.class);
						intent.putExtra("KEY", -3);
						startActivity(intent);
						// After starting the order list, broadcasts FINISH_ACTIVITY and finishes
						// this screen.
						Intent i = new Intent(
								BroadcastActivity.FINISH_ACTIVITY);
						sendBroadcast(i);
						finish();
					}
				});
			} else if (orderSuccess.getPaymentMethod() == 2) {
				holder.code.setVisibility(View.GONE);
				holder.tips.setVisibility(View.GONE);
				holder.onlineTv.setVisibility(View.VISIBLE);
				holder.unonlineTv.setVisibility(View.GONE);
				holder.btn
						.setBackgroundResource(R.drawable.pay_oreder_btu_bg_sel);
				holder.btn.setText("立即支付");
				holder.btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Replaces the shared SmartComApplication.payOrders with a one-item list
						// holding just this row's order, then starts the pay chain with that
						// order's supplier id.
						SmartComApplication.payOrders = new ArrayList<OrderSuccess>();
						SmartComApplication.payOrders.add(orderSuccess);
						loadCart(orderSuccess.getSupplierId());
					}
				});
			}
			return convertView;
		}

		class ViewHolder {
			TextView num;
			TextView supName;
			TextView money;
			TextView tips;
			TextView code;
			Button btn;
			TextView onlineTv;
			TextView unonlineTv;
		}

	}

	/**
	 * Binds the views and adapter, and sums the totals of the online orders into the pay-all bar's
	 * amount text.
	 */
	private void initView() {
		orderAllPay = (LinearLayout) findViewById(R.id.orderAllPay);
		onlinePay = (TextView) findViewById(R.id.onlinePay_money);
		onlinePayBtn = (Button) findViewById(R.id.onlinePay);
		orderSLv = (ListView) findViewById(R.id.order_success_LV);
		orderSLv.setDivider(null);
		adapter = new SuccessAdapter();
		orderSLv.setAdapter(adapter);
		if (payOrders != null && payOrders.size() != 0) {
			orderAllPay.setVisibility(View.VISIBLE);
			double money = 0;
			for (int i = 0; i < payOrders.size(); i++) {
				// Accumulates through Operation.add, starting from 0, over each online order.
				money = Operation.add(money, payOrders.get(i).getTotalAmount());
			}
			onlinePay.setText("￥" + Operation.doubleToStr(money));
			
		} else {
			orderAllPay.setVisibility(View.GONE);
		}
		orderAllPay.setVisibility(View.GONE);	//隐藏全部支付
	}

	protected void onDestroy() {
		super.onDestroy();
		broadcastShopCart.unregistBroad();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(BroadcastActivity.FINISH_ACTIVITY);
			sendBroadcast(i);
			finish();
		}
		return false;
	}

	/**
	 * Stays null until LoadCardTask succeeds; the CARD_INFO extra is added only when it is
	 * non-null.
	 */
	CardInfo mCardInfo;

	/**
	 * First step of the pay chain; unlike the next two steps it neither checks the network nor
	 * shows the loading dialog.
	 */
	private void loadCart(String supplierId) {
		LoadCardTask loadCardTask = new LoadCardTask();
		TaskParams params = new TaskParams();
		params.put("supplierId", supplierId);
		loadCardTask.setListener(LoadCardListener);
		loadCardTask.execute(params);
	}

	private TaskListener LoadCardListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "LoadCartListener";
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				lodaPayMethod();
			}

		}

		@Override
		public void onPreExecute(GenericTask task) {

		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {

		}

	};

	private class LoadCardTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskParams param = params[0];
			String supplierId;
			try {
				supplierId = param.getString("supplierId");
				// Uses the customer id from SmartComApplication.customer; any exception, including
				// one from a missing customer, maps to FAILED with msg left empty.
				mCardInfo = supplierService.getCardInfo(
						SmartComApplication.customer.getId(), supplierId, 1);
				return TaskResult.OK;
			} catch (Exception e) {
				return TaskResult.FAILED;
			}

		}
	}

	private class LoadPayMethodTask extends GenericTask {

		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// OK only for a non-empty list, so a null or empty result gives FAILED with msg
				// still empty.
				payMethods = orderService.loadPayType(3);
				return (payMethods != null && payMethods.size() != 0) ? TaskResult.OK
						: TaskResult.FAILED;
			} catch (Exception e) {
				// Keeps the exception message for the listener, where 10000 triggers the automatic
				// login.
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
		}
	}

	/**
	 * Third step, started when pay methods load; like the second step it stops with a toast when
	 * there is no network.
	 */
	private void loadBalance() {
		if (NetWorkUtil.isNetworkAvailable(this)) {
			LoadBalanceTask task = new LoadBalanceTask();
			task.setListener(loadBalanceListener);
			TaskParams params = new TaskParams();
			task.execute(params);
		} else {
			ToastUtil.showNetWork(mContext);
		}
	}

	private TaskListener loadBalanceListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "loadBalanceListener";
		}

		@Override
		public void onPreExecute(GenericTask task) {
			loadingDialog.show();
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// On OK publishes payMethods to the app and opens OnlinePayActivity with the balance
			// and, when loaded, the card info; failures are handled as in the pay method listener.
			loadingHandler.sendEmptyMessage(1);
			if (result == TaskResult.OK) {
				SmartComApplication.payMethods = payMethods;
				Intent intent = new Intent(mContext, OnlinePayActivity.class);
				intent.putExtra("BALANCE", balanceMoney);
				if (mCardInfo != null) {
					intent.putExtra("CARD_INFO", mCardInfo);
				}
				startActivity(intent);
			} else {
				if ("10000".equals(((LoadBalanceTask) task).getMsg())) {
					AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
					loginUtil.login();
				} else {
					TaskFeedback.getInstance(1, mContext).failed(
							((LoadBalanceTask) task).getMsg());
				}
			}
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
		}
	};

	private class LoadBalanceTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				balanceMoney = personalService
						.loadBalance(SmartComApplication.customer.getId());
				return TaskResult.OK;
			} catch (Exception e) {
				// Resets the balance so a failed load does not leave an earlier value in the
				// field.
				balanceMoney = 0.00;
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
		}
	}

}
