/*
 * Shows the current user's orders waiting for payment, starting from the list cached in
 * SmartComApplication.payOrderList and fetching more when the footer text is tapped. A tap runs
 * LoadOrderTask in the background, which stores the fetched page in backOrders. orderTaskListener
 * then merges that page into payOrderList by order id, refreshes OrderAdapter and advances
 * pageNum. The pay button on a row puts that order alone into SmartComApplication.payOrders, runs
 * LoadBalanceTask, and opens OnlinePayActivity with the fetched balance. Both tasks show the same
 * loading dialog and hide it through loadingHandler.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.broadcast.BroadcastActivity;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.OrderSuccess;
import com.jalvilio.mobile.entity.Orders;
import com.jalvilio.mobile.entity.Product;
import com.jalvilio.mobile.service.PersonalService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.util.AutoLoginUtil;
import com.jalvilio.mobile.util.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyWaitPayOrderActivity extends Activity {
	
	private ListView orderLV;
	private OrderAdapter orderAdapter;
	private Context mContext;
	private PersonalService personalService;
	private TextView loadMore;
	private CharSequence loadMoreText;
	private List<Orders> backOrders;
	private LoadingDialog loadingDialog;
	/**
	 * Footer messages collected after loads; only the last entry is shown, and the list is never
	 * cleared, so once the no-more marker is added it stays in the footer.
	 */
	private List<String> isLoadMoreList = new ArrayList<String>();
	private Button back;
	private BroadcastActivity broadcastShopCart;
	private final String noMoreProducts = "无更多订单";
	/**
	 * Page the next load requests; set in onCreate from the cached list and incremented after each
	 * successful load.
	 */
	private int pageNum = 2;
	/**
	 * Sent with every load request; LoadOrderTask reads it back from the task params, not from
	 * this field.
	 */
	private final int pageSize = 20;
	private GenericTask loadProductTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_my_pay_order);
		mContext = this;
		loadingDialog = new LoadingDialog(this);
		personalService = new PersonalService(this);
		
		// Registered for FINISH_ACTIVITY here and unregistered in onDestroy, so the two calls must
		// stay paired.
		broadcastShopCart = new BroadcastActivity(this, this);
		broadcastShopCart.registBroad(BroadcastActivity.FINISH_ACTIVITY);
		// A cached list of at least one full page of 20 means page 1 is already listed, so the
		// next request asks for page 2. With fewer, for example 15 orders, page 1 is fetched again
		// and the id comparison on merge skips orders already listed.
		if (SmartComApplication.payOrderList != null) {
			if (SmartComApplication.payOrderList.size() >= 20) {
				pageNum = 2;
			} else {
				pageNum = 1;
			}
		} else {
			pageNum = 1;
		}
		
		initView();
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
	};
	@Override
	protected void onDestroy() {
		broadcastShopCart.unregistBroad();
		super.onDestroy();
	}

	private void initView() {
		orderLV = (ListView) findViewById(R.id.myOrder_List);
		orderLV.setDivider(null);
		// The footer is added before the adapter is set, and its original text is saved in
		// loadMoreText so it can be put back after a failed load or while more orders remain.
		View footView = getLayoutInflater().inflate(
				R.layout.order_footer_view, null);
		loadMore = (TextView) footView
				.findViewById(R.id.order_list_footer_loading_text);
		loadMoreText = loadMore.getText();
		orderLV.addFooterView(footView);
		// With no cached list no adapter is created, and the list shows only the footer.
		if (SmartComApplication.payOrderList != null) {
			orderAdapter = new OrderAdapter(SmartComApplication.payOrderList);
			orderLV.setAdapter(orderAdapter);
		}
		loadMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initListView();
			}

		});
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Keeps the list it is given by reference, so the shared payOrderList passed by initView and
	 * setOrders is the same list the merge step reads through orders.
	 */
	private class OrderAdapter extends BaseAdapter {
		private List<Orders> orders;
		private LayoutInflater inflater;
		
		public OrderAdapter(List<Orders> orders) {
			// A null list becomes an empty one so getItem and getView have a list to read;
			// setOrders does not do this replacement.
			if (orders == null) {
				this.orders = new ArrayList<Orders>();
			} else {
				this.orders = orders;
			}
			inflater = LayoutInflater.from(mContext);
		}

		public void setOrders(List<Orders> orders) {
			this.orders = orders;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return orders == null ? 0 : orders.size();
		}

		@Override
		public Orders getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		/**
		 * Each row lists its order's products as inflated entries inside holder.entry, followed by
		 * the supplier name and the total amount.
		 */
		@Override
		public View getView(final int position, View cView, ViewGroup parent) {
			ViewHolder holder;
			final Orders order = getItem(position);
			List<Product> products = order.getProducts();
			if (cView == null) {
				holder = new ViewHolder();
				cView = inflater.inflate(R.layout.my_pay_order_item, null);
				holder.supName = (TextView) cView.findViewById(R.id.MyOrder_item_supName);
				holder.money = (TextView) cView.findViewById(R.id.MyOrder_item_money);
				holder.pay = (Button) cView.findViewById(R.id.pay);
				holder.supplier = (RelativeLayout) cView.findViewById(R.id.MyOrder_item_supplier);
				holder.entry = (LinearLayout) cView.findViewById(R.id.MyOrder_productItem_entry);
				// One entry per product, inserted at index i with full width and wrapped height
				// (-1 and -2 are MATCH_PARENT and WRAP_CONTENT).
				for (int i = 0; i < products.size(); i++) {
					final Product product = products.get(i);
					RelativeLayout relatLay = (RelativeLayout) getLayoutInflater().inflate(R.layout.order_verify_item_entry, null);
					RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(-1, -2);
					TextView proName = (TextView) relatLay.findViewById(R.id.OrderVerify_item_productName);
					TextView proNum = (TextView) relatLay.findViewById(R.id.OrderVerify_item_productNum);
					TextView pPrice = (TextView) relatLay.findViewById(R.id.OrderVerify_item_productMoney);
					proName.setText(product.getPname());
					proNum.setText(product.getNum() + "");
					pPrice.setText("￥" + product.getPprice());
					holder.entry.addView(relatLay, i, param);
				}
				holder.supName.setText(order.getSupplier().getCompanyName());
				holder.money.setText("￥" + order.getTotalAmount());
				cView.setTag(holder);
			} else {
				holder = (ViewHolder) cView.getTag();
				// A recycled row still holds the previous order's product entries, so they are
				// removed before this order's entries are added.
				holder.entry.removeAllViews();
				for (int i = 0; i < products.size(); i++) {
					final Product product = products.get(i);
					RelativeLayout relatLay = (RelativeLayout) getLayoutInflater().inflate(R.layout.order_verify_item_entry, null);
					RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(-1, -2);
					TextView proName = (TextView) relatLay.findViewById(R.id.OrderVerify_item_productName);
					TextView proNum = (TextView) relatLay.findViewById(R.id.OrderVerify_item_productNum);
					TextView pPrice = (TextView) relatLay.findViewById(R.id.OrderVerify_item_productMoney);
					proName.setText(product.getPname());
					proNum.setText(product.getNum() + "");
					pPrice.setText("￥" + product.getPprice());
					holder.entry.addView(relatLay, i, param);
				}
				holder.supName.setText(order.getSupplier().getCompanyName());
				holder.money.setText("￥" + order.getTotalAmount());
			}
			// Both click listeners are set on every call, outside the branch, so a recycled row
			// acts on the order and position it now shows.
			holder.supplier.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, OrderDetailActivity.class);
					// The chosen order is handed over through the static currentOrder; the extras
					// carry only its position and MY_ORDER_TYPE 1.
					SmartComApplication.currentOrder = order;
					intent.putExtra("position", position);
					intent.putExtra("MY_ORDER_TYPE", 1);
					startActivity(intent);
				}
			});
			holder.pay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//我的订单支付按钮点击
					OrderSuccess orderSuccess = new OrderSuccess();
					orderSuccess.setCompanyName(order.getSupplier().getCompanyName());
					orderSuccess.setConsumerCode(order.getConsumerCode());
					orderSuccess.setDeliveryType(order.getDeliveryType());
					orderSuccess.setId(order.getId());
					orderSuccess.setPaymentMethod(order.getPaymentMethod());
					orderSuccess.setTotalAmount(order.getTotalAmount());
					// A fresh list replaces any earlier payOrders, so the pay screen receives this
					// one order only.
					SmartComApplication.payOrders = new ArrayList<OrderSuccess>();
					SmartComApplication.payOrders.add(orderSuccess);
					loadBalance();
				}
			});
			return cView;
		}

		public class ViewHolder {
			public RelativeLayout supplier;
			public TextView supName;
			public LinearLayout entry;
			public TextView money;
			public Button pay;	
		}
	}
	

	/**
	 * Any message dismisses the dialog if it is showing. Because dispatchMessage is overridden,
	 * handleMessage is never reached and the message code is ignored, so extra sends after the
	 * dialog is hidden have no effect.
	 */
	private Handler loadingHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}

	};



	/**
	 * Runs personalService.loadMyOrders off the UI thread and stores the page in the activity's
	 * backOrders for orderTaskListener to read. Any exception returns FAILED and keeps its message
	 * for getMsg.
	 */
	public class LoadOrderTask extends GenericTask {
		private String msg = "加载失败";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... param) {
			publishProgress("正在加载中...");
			TaskParams params = param[0];
			// These locals shadow the activity fields; their values come only from the params
			// built in initListView.
			int pageSize = 0;
			int pageNum = 0;
			try {
				pageSize = params.getInt("pageSize");
				pageNum = params.getInt("pageNum");
				backOrders = personalService.loadMyOrders(5, pageSize, pageNum);
			} catch (Exception e) {
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}

	private TaskListener orderTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			loadMore.setText("正在加载订单");
			loadingDialog.show();
		}

		@Override
		public void onProgressUpdate(GenericTask task, Object param) {
			
		}

		// On OK the page is merged, the adapter is pointed at payOrderList and pageNum advances.
		// On failure the error is shown, the footer text is restored and pageNum is left
		// unchanged, so the next tap asks for the same page again.
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			if (result == TaskResult.OK) {
				loadingHandler.sendEmptyMessage(1);
				// A null or empty page adds the no-more marker, which then stays in the footer.
				if (backOrders == null || backOrders.size() == 0) {
					isLoadMoreList.add(noMoreProducts);
				} else {
					// Each returned order is compared by id with the adapter's orders and then
					// with payOrderList before it is appended; when payOrderList is null, a new
					// list is created with this order as its first entry.
					for (int i=0; i<backOrders.size(); i++) {
						boolean isExist = true;
						for (int j=0;j<orderAdapter.orders.size();j++) {
							String id = orderAdapter.orders.get(j).getId();
							if (backOrders.get(i).getId().equals(id)) {
								isExist = false;
								break;
							}
						}
						if (isExist) {
							SmartComApplication.payOrderList.add(backOrders.get(i));
						}
						isExist = true;
						if (SmartComApplication.payOrderList != null) {
							for (int j=0;j<SmartComApplication.payOrderList.size();j++) {
								String id = SmartComApplication.payOrderList.get(j).getId();
								if (backOrders.get(i).getId().equals(id)) {
									isExist = false;
									break;
								}
							}
							if (isExist) {
								SmartComApplication.payOrderList.add(backOrders.get(i));
							}
						} else {
							SmartComApplication.payOrderList = new ArrayList<Orders>();
							SmartComApplication.payOrderList.add(backOrders.get(i));
						}
					}
					// A merged total under 10, for example 7 orders, also adds the no-more marker.
					if (SmartComApplication.payOrderList.size() < 10) {
						isLoadMoreList.add(noMoreProducts);
					}
				}
				orderAdapter.setOrders(SmartComApplication.payOrderList);
				pageNum++;
			} else {
				loadingHandler.sendEmptyMessage(1);
				TaskFeedback.getInstance(1, mContext).failed(((LoadOrderTask) task).getMsg());
				loadMore.setText(loadMoreText);
				return;
			}

			// After a successful load the footer shows the latest marker, or the load-more text
			// while more orders remain.
			if (isLoadMoreList.size() == 0) {
				// 加载完毕
				loadingHandler.sendEmptyMessage(1);
				loadMore.setText(loadMoreText);
			} else {
				loadingHandler.sendEmptyMessage(1);
				// Shows the newest footer message, which is the no-more marker whenever one has
				// been added.
				loadMore.setText(isLoadMoreList.get(isLoadMoreList.size() - 1));
			}
		}

		@Override
		public String getName() {
			return "load";
		}

	};

	/**
	 * Builds a new LoadOrderTask for each tap, carrying the current pageSize and pageNum.
	 */
	private void initListView() {
		TaskParams params = new TaskParams();
		loadProductTask = new LoadOrderTask();
		loadProductTask.setListener(orderTaskListener);
		params.put("pageSize", pageSize);
		params.put("pageNum", pageNum);
		loadProductTask.execute(params);
	}

	/**
	 * Written by LoadBalanceTask in the background and read by loadBalanceListener for the BALANCE
	 * extra; set to 0 after a failed load.
	 */
	private double balanceMoney = 0;
	
	private void loadBalance() {
		LoadBalanceTask loadBalanceTask = new LoadBalanceTask();
		loadBalanceTask.setListener(loadBalanceListener);
		TaskParams params = new TaskParams();
		loadBalanceTask.execute(params);
	}

	private class LoadBalanceTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// Needs SmartComApplication.customer to be set, since its id is read here.
				balanceMoney = personalService.loadBalance(SmartComApplication.customer.getId());
				return TaskResult.OK;
			} catch (Exception e) {
				balanceMoney = 0;
				msg = e.getMessage();
				publishProgress(msg);
			}
			return TaskResult.FAILED;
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
		public void onProgressUpdate(GenericTask task, Object param) {

		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// The dialog is hidden first, whichever way the task ended.
			loadingHandler.sendEmptyMessage(1);
			if (result == TaskResult.OK) {
				Intent intent = new Intent(mContext, OnlinePayActivity.class);
				intent.putExtra("BALANCE", balanceMoney);
				startActivity(intent);
			} else {
				String msg = ((LoadBalanceTask) task).getMsg();
				// A failure whose message is exactly "10000" starts an automatic login instead of
				// showing the error. Any other message, including a null one, goes to
				// TaskFeedback.
				if ("10000".equals(msg)) {
					AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
					loginUtil.login();
				} else {
					TaskFeedback.getInstance(1, mContext).failed(((LoadBalanceTask) task).getMsg());
				}
			}
		}

	};

}
