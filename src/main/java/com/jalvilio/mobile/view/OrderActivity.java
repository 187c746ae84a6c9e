/*
 * Shows the shared shopping cart as an order confirmation screen and submits it. Each cart item is
 * an expandable group with a single child row of settings. The adapter's views both display and
 * write back into SmartComApplication.currentShoppingCart. Binding a row may pick a coupon and
 * sets the shipping fee and a default payment method. Its listeners store the delivery type,
 * pickup time, payment method and note. setData sums the items into the total, discount and
 * shipping labels. Submitting runs CheckOrder, then a confirmation dialog, then OrderTask in the
 * background; its listener opens OrderOkActivity on success or reports the failure.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.broadcast.BroadcastActivity;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.MyCoupon;
import com.jalvilio.mobile.entity.Product;
import com.jalvilio.mobile.entity.ShoppingCart;
import com.jalvilio.mobile.entity.ShoppingCartIterm;
import com.jalvilio.mobile.service.OrderService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskFeedback;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.timeutil.JudgeDate;
import com.jalvilio.mobile.timeutil.ScreenInfo;
import com.jalvilio.mobile.timeutil.WheelMain;
import com.jalvilio.mobile.ui.CustomDialog;
import com.jalvilio.mobile.util.AutoLoginUtil;
import com.jalvilio.mobile.util.DateUtil;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.Operation;
import com.jalvilio.mobile.util.ToastUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class OrderActivity extends Activity {
	private LayoutInflater layoutInflater;
	private TextView totalMoney;
	private TextView couTotal;
	private Button back;
	private Button submit;
	private LoadingDialog loadingDialog;
	private OrderService orderService;
	private ExpandableListView orderELv;
	private OrderExAdapter exAdapter;
	private Context mContext;
	private BroadcastActivity broadcastShopCart;
	/**
	 * Coupon lists keyed by supplier id, taken from the "mycoupons" entry of
	 * SmartComApplication.mySupCoupons. It is reloaded on every group and child bind so later
	 * changes to that map are picked up, and stays null when the map is null.
	 */
	private HashMap<String, List<MyCoupon>> myCoupons = null;
	/**
	 * Payment method codes stored on each cart item; getGroupView turns an unset value into one of
	 * these two.
	 */
	private static final int PAY_UNONLINE = 1;
	private static final int PAY_ONLINE = 2;

	/** 运费 */
	private TextView yunfeiTv;
	/**
	 * Any message dismisses the submit progress dialog if it is showing. Because dispatchMessage
	 * is overridden, the message's what value is ignored, so onPostExecute just posts an empty
	 * message.
	 */
	private Handler loadingHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_order);
		mContext = this;
		loadingDialog = new LoadingDialog(this, "提交订单...");
		orderService = new OrderService(this);
		layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (SmartComApplication.mySupCoupons != null) {
			myCoupons = (HashMap<String, List<MyCoupon>>) SmartComApplication.mySupCoupons
					.get("mycoupons");
		}
		// initView must run before initListener, which needs the submit button, and before the
		// coupon receiver is registered, since its onReceive calls exAdapter.
		initView();
		initListener();
		broadcastShopCart = new BroadcastActivity(this, this);
		// This receiver and the coupon receiver below are both unregistered in onDestroy.
		broadcastShopCart.registBroad(BroadcastActivity.FINISH_ACTIVITY);
		IntentFilter loadFilter = new IntentFilter();
		loadFilter.addAction("action.load.coupon");
		registerReceiver(loadcouponBroadcast, loadFilter);
	}

	private BroadcastReceiver loadcouponBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// An "action.load.coupon" broadcast rebinds every row, so coupon choices, shipping and
			// totals are recomputed from the shared cart.
			if (intent.getAction().equals("action.load.coupon")) {
				exAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		broadcastShopCart.unregistBroad();
		unregisterReceiver(loadcouponBroadcast);
	}

	private void initListener() {
		submit.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitOrder();
			}
		});
	}

	/**
	 * Scans cart items in order and stops at the first problem: 1 means every item passed, -1 an
	 * item with delivery type 1 and no pickup time, 0 an item with delivery type 0. Items of any
	 * other type pass unchecked, and an empty cart returns 1. Example: types [2, 1 with no time,
	 * 0] return -1 because the second item is reached before the third.
	 */
	private int CheckOrder() {

		int size = SmartComApplication.currentShoppingCart
				.getShoppingCartItermList().size();
		for (int i = 0; i < size; i++) {
			int type = SmartComApplication.currentShoppingCart
					.getShoppingCartItermList().get(i).getDeliveryType();
			String time = SmartComApplication.currentShoppingCart
					.getShoppingCartItermList().get(i).getDeliveryTime();
			if (type == 1) {
				if (time == null || "".equals(time)) {
					return -1;
				}
			} else if (type == 0) {
				return 0;
			}
		}
		return 1;
	}

	private void submitOrder() {
		// Only a result of 1 leads to the confirmation dialog; -1 and 0 show a prompt dialog
		// instead and nothing is submitted.
		int key = CheckOrder();
		if (key == 1) {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setMessage("确认订单？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// A fresh OrderTask is created for each confirmed submit and given
							// orderListener, which shows the loading dialog before the work and
							// handles the result afterwards.
							TaskParams params = new TaskParams();
							orderTask = new OrderTask();
							orderTask.setListener(orderListener);
							orderTask.execute(params);
						}
					});
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else if (key == -1) {
			showTiShiDialog("请选择取货时间!!!");
		} else if (key == 0) {
			showTiShiDialog("请选择送货方式!!!");
		}

	}

	Dialog tishiDialog;

	/**
	 * Builds a new untitled dialog from the wenxintishi layout on every call, shows the given text
	 * and closes it when the cancel view is tapped. The field keeps only the latest dialog so the
	 * click handler can dismiss it.
	 */
	public void showTiShiDialog(String tips) {
		tishiDialog = new Dialog(mContext);
		tishiDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		tishiDialog.setContentView(R.layout.wenxintishi);
		((TextView) tishiDialog.findViewById(R.id.txt)).setText(tips);
		tishiDialog.findViewById(R.id.cancle).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tishiDialog.dismiss();

					}
				});
		tishiDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinds the adapter to the cart's current list and recomputes totals, so edits made to
		// the shared cart while another screen was on top are shown.
		exAdapter.setGroupList(SmartComApplication.currentShoppingCart
				.getShoppingCartItermList());
		setData();
	}

	private void initView() {

		totalMoney = (TextView) findViewById(R.id.order_total);
		couTotal = (TextView) findViewById(R.id.order_couTotal);
		yunfeiTv = (TextView) findViewById(R.id.yunfei);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submit = (Button) findViewById(R.id.order_submit);
		orderELv = (ExpandableListView) findViewById(R.id.order_List);
		// The built-in expand arrow is removed; getGroupView draws its own arrow image from
		// isExpanded.
		orderELv.setGroupIndicator(null);
		orderELv.setDivider(null);
		exAdapter = new OrderExAdapter(
				SmartComApplication.currentShoppingCart
						.getShoppingCartItermList());
		orderELv.setAdapter(exAdapter);
		// Before any group is expanded, getCount equals the number of groups, so this loop expands
		// every group and each order's settings row is visible from the start.
		int falg = orderELv.getCount();
		for (int i = 0; i < falg; i++) {
			orderELv.expandGroup(i);
		}

	}

	/**
	 * Recomputes the footer from the shared cart. Each item's payable amount is its total less its
	 * coupon amount, except that a voucher (daiJin) covering the whole total counts as 0; shipping
	 * fees are summed separately and added at the end. Example: item A has total 100, coupon 20,
	 * not a voucher and no shipping; item B has total 30, voucher 50 and shipping 5. That gives
	 * payable 80 + 0 + 5 = 85, a discount of 70 plus the rebate, and shipping 5.
	 */
	private void setData() {
		double couMoney = 0;
		double yunfei = 0;
		double totalAmount = 0;
		for (int i = 0; i < SmartComApplication.currentShoppingCart
				.getShoppingCartItermList().size(); i++) {
			double total = SmartComApplication.currentShoppingCart
					.getShoppingCartItermList().get(i).getTotalAmount();
			// Coupon amounts are summed in full, so a 50 voucher on a 30 item adds 50 to the
			// discount even though the item's payable amount stops at 0.
			couMoney = Operation
					.add(couMoney,
							SmartComApplication.currentShoppingCart
									.getShoppingCartItermList().get(i)
									.getCouponAmount());
			if (SmartComApplication.currentShoppingCart
					.getShoppingCartItermList().get(i).isDaiJin()) {
				// A voucher worth at least the total makes the item contribute 0 rather than a
				// negative amount.
				if (total <= SmartComApplication.currentShoppingCart
						.getShoppingCartItermList().get(i).getCouponAmount()) {
					totalAmount = Operation.add(totalAmount, 0);
					total = 0;
				} else {
					total = Operation
							.sub(total,
									SmartComApplication.currentShoppingCart
											.getShoppingCartItermList().get(i)
											.getCouponAmount());
				}
			} else {
				total = Operation
						.sub(total,
								SmartComApplication.currentShoppingCart
										.getShoppingCartItermList().get(i)
										.getCouponAmount());
			}
			totalAmount = Operation.add(totalAmount, total);
			yunfei = Operation
					.add(yunfei,
							SmartComApplication.currentShoppingCart
									.getShoppingCartItermList().get(i)
									.getYunfei());
		}
		// The rebate only enters the shown discount and the stored coupon amount, not totalAmount.
		double rebate = SmartComApplication.currentShoppingCart
				.getRebateTotal();
		totalAmount = Operation.add(totalAmount, yunfei);

		totalMoney.setText("￥" + Operation.doubleToStr(totalAmount));
		couTotal.setText("-￥"
				+ Operation.doubleToStr(Operation.add(couMoney, rebate)));
		yunfeiTv.setText("+￥" + Operation.doubleToStr(yunfei));
		// The combined discount is written back onto the cart, so it travels with the cart object
		// that OrderTask submits.
		SmartComApplication.currentShoppingCart.setCouponAmount(Operation.add(
				couMoney, rebate));

	}

	private GenericTask orderTask;

	/**
	 * Submits the cart through OrderService off the UI thread. msg holds the reason for any
	 * failure, and onPostExecute reads it to choose between auto login and a failure message.
	 */
	private class OrderTask extends GenericTask {
		private String msg = "提交订单失败";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			TaskResult result = null;
			publishProgress("正在提交订单...");
			try {
				// The current cart is shared by reference as shoppingCart before submitting; on
				// success onPostExecute replaces shoppingCart with a new empty cart.
				SmartComApplication.shoppingCart = SmartComApplication.currentShoppingCart;
				SmartComApplication.orderSuccesses = orderService
						.submitOrder(SmartComApplication.shoppingCart);
			} catch (Exception e) {
				// The exception's message becomes msg, so onPostExecute can match it against
				// "10000".
				msg = e.getMessage();
				publishProgress(msg);
				return TaskResult.FAILED;
			}
			// A null or empty success list counts as a failure even when no exception was thrown.
			if (SmartComApplication.orderSuccesses == null
					|| SmartComApplication.orderSuccesses.size() == 0) {
				msg = "提交订单失败";
				publishProgress(msg);
				result = TaskResult.FAILED;
			} else {
				result = TaskResult.OK;
			}
			return result;
		}
	}

	private TaskListener orderListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "orderListener";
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
			if (result == TaskResult.OK) {
				// The loading dialog is dismissed through the handler in both branches.
				loadingHandler.sendEmptyMessage(1);
				TaskFeedback.getInstance(1, OrderActivity.this).success("");
				// After success the application's cart and cart count are reset before moving to
				// OrderOkActivity and closing this screen.
				SmartComApplication.shoppingCart = new ShoppingCart();
				SmartComApplication.shopCartNum = 0;
				Intent intent = new Intent(OrderActivity.this,
						OrderOkActivity.class);
				startActivity(intent);
				OrderActivity.this.finish();
			} else {
				loadingHandler.sendEmptyMessage(1);
				// When the failure message equals "10000", AutoLoginUtil.login is called instead
				// of showing the message.
				if ("10000".equals(((OrderTask) task).getMsg())) {
					AutoLoginUtil loginUtil = new AutoLoginUtil(mContext);
					loginUtil.login();
				} else {
					TaskFeedback.getInstance(1, OrderActivity.this).failed(
							((OrderTask) task).getMsg());
				}

			}
		}
	};

	/**
	 * 父Adapter
	 * 
	 */
	private class OrderExAdapter extends BaseExpandableListAdapter {

		/**
		 * Held by reference; onResume rebinds it to the cart's current list.
		 */
		private List<ShoppingCartIterm> groupList;

		public void setGroupList(List<ShoppingCartIterm> groupList) {
			this.groupList = groupList;
			notifyDataSetChanged();
		}

		public OrderExAdapter(List<ShoppingCartIterm> groupList) {
			this.groupList = groupList;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		/**
		 * Builds the single settings row of a cart item from a fresh inflate on each call,
		 * ignoring convertView. Besides displaying the row, it writes the chosen coupon, coupon
		 * amount, delivery type, payment method and note back into the same item in
		 * SmartComApplication.currentShoppingCart. It calls setData, so the footer totals follow
		 * whatever coupon this bind picked.
		 */
		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			final ShoppingCartIterm cartIterm = groupList.get(groupPosition);
			View view = layoutInflater.inflate(R.layout.order_item_child, null);
			List<Product> products = cartIterm.getProducts();
			LinearLayout productLay = (LinearLayout) view
					.findViewById(R.id.orderItem_product_entry);

			RelativeLayout coupons = (RelativeLayout) view
					.findViewById(R.id.orderItem_coupons);
			TextView couTxt = (TextView) view
					.findViewById(R.id.orderItem_couponName);
			EditText mark = (EditText) view.findViewById(R.id.orderItem_mark);

			TextView name = (TextView) view
					.findViewById(R.id.orderItem_address_UserName);
			TextView phone = (TextView) view
					.findViewById(R.id.orderItem_address_UserPhone);
			TextView address = (TextView) view
					.findViewById(R.id.orderItem_address_UserAddress);
			final LinearLayout addressLay = (LinearLayout) view
					.findViewById(R.id.orderItem_address);
			final RelativeLayout switchAddress = (RelativeLayout) view
					.findViewById(R.id.orderItem_addLay);
			final RadioGroup delivery_Type = (RadioGroup) view
					.findViewById(R.id.songhuo);
			RadioButton songhuo = (RadioButton) view
					.findViewById(R.id.btn_songhuoshangmen);
			RadioButton daodian = (RadioButton) view
					.findViewById(R.id.btn_daodian);
			LinearLayout daodian_time = (LinearLayout) view
					.findViewById(R.id.daodian_time);
			EditText edt_time = (EditText) view.findViewById(R.id.time_edt);
			RadioGroup pay_Type = (RadioGroup) view
					.findViewById(R.id.onLine);
			RadioButton unOnline = (RadioButton) view
					.findViewById(R.id.btn_unOnline);
			RadioButton Online = (RadioButton) view
					.findViewById(R.id.btn_Online);
			// i is declared outside the loop because the coupon loop below reuses it.
			int i = 0;
			for (i = 0; i < products.size(); i++) {
				Product product = products.get(i);
				LayoutInflater inflater = getLayoutInflater();
				RelativeLayout relatLay = (RelativeLayout) inflater.inflate(
						R.layout.order_verify_item_entry, null);
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				TextView proName = (TextView) relatLay
						.findViewById(R.id.OrderVerify_item_productName);
				TextView proNum = (TextView) relatLay
						.findViewById(R.id.OrderVerify_item_productNum);
				TextView pPrice = (TextView) relatLay
						.findViewById(R.id.OrderVerify_item_productMoney);
				proName.setText(product.getPname());
				proNum.setText(product.getNum() + "");
				pPrice.setText("￥" + Operation.doubleToStr(product.getPprice()));
				// Each product row is inserted at index i, so the products appear first and in
				// list order, ahead of any views already in the layout.
				productLay.addView(relatLay, i, param);
			}
			int isDelivery = groupList.get(groupPosition).getSupplier()
					.getIsDelivery();

			/**
			 * 配送方式（1 或 3 时支持送货上门，其余仅支持上门自取）
			 */
			if (isDelivery == 1 || isDelivery == 3) {
				/*上门送货*/
				songhuo.setVisibility(View.VISIBLE);
				/*上门自取*/
				daodian.setVisibility(View.VISIBLE);
				/*收货地址*/
				addressLay.setVisibility(View.VISIBLE);
				/*取货时间*/
				daodian_time.setVisibility(View.VISIBLE);

				// Both delivery choices and the address switch are usable only for suppliers whose
				// isDelivery is 1 or 3.
				songhuo.setEnabled(true);
				daodian.setEnabled(true);
				switchAddress.setEnabled(true);

			} else {
				songhuo.setVisibility(View.GONE);
				/*上门自取*/
				daodian.setVisibility(View.VISIBLE);
				/*收货地址*/
				addressLay.setVisibility(View.GONE);
				/*取货时间*/
				daodian_time.setVisibility(View.VISIBLE);

				songhuo.setEnabled(false);
				daodian.setEnabled(true);
				switchAddress.setEnabled(false);
			}

			/**
			 * 取货方式填充时间
			 **/
			String time = groupList.get(groupPosition).getDeliveryTime();
			// Home delivery can be restored only for suppliers with isDelivery 1 or 3, and only
			// when the item has delivery type 2 and a saved address. That case checks the delivery
			// button and fills the address. Every other case checks pickup and restores the saved
			// pickup time if one is set.
			if (isDelivery == 1 || isDelivery == 3) {

				if (groupList.get(groupPosition).getDeliveryType() == 2) {
					if (groupList.get(groupPosition).getAddress() != null) {

						addressLay.setVisibility(View.VISIBLE);
						daodian_time.setVisibility(View.GONE);

						songhuo.setChecked(true);
						// The label includes the supplier's free-delivery minimum as text.
						songhuo.setText("送货上门(满"
								+ cartIterm.getSupplier()
										.getDeliveryLeastValue() + "元,免费送货)");
						name.setText(cartIterm.getAddress().getCustomerName());
						phone.setText(cartIterm.getAddress().getTelephone());
						address.setText(cartIterm.getAddress()
								.getCustomerAddress());

					} else {
						addressLay.setVisibility(View.GONE);
						daodian_time.setVisibility(View.VISIBLE);
						if (time != null && !"".equals(time)) {
							edt_time.setText(time);
						}

						daodian.setChecked(true);
					}
				} else {
					addressLay.setVisibility(View.GONE);
					daodian_time.setVisibility(View.VISIBLE);
					if (time != null && !"".equals(time)) {
						edt_time.setText(groupList.get(groupPosition)
								.getDeliveryTime());
					}

					daodian.setChecked(true);

				}
			} else {
				addressLay.setVisibility(View.GONE);
				daodian_time.setVisibility(View.VISIBLE);
				if (time != null && !"".equals(time)) {
					edt_time.setText(groupList.get(groupPosition)
							.getDeliveryTime());
				}

				daodian.setChecked(true);
			}

			// The listener is attached after the setChecked calls above on a freshly inflated
			// view, so restoring the saved choice does not trigger it; only user taps do.
			delivery_Type
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							switch (checkedId) {
							case R.id.btn_daodian:

								// Pickup stores delivery type 1, for which CheckOrder then
								// requires a time, and opens the time picker at once.
								SmartComApplication.currentShoppingCart
										.getShoppingCartItermList()
										.get(groupPosition).setDeliveryType(1);
								showTime(groupPosition,
										DateUtil.getStringDateShort());
								break;
							case R.id.btn_songhuoshangmen:
								// Home delivery only opens ChooseAddressActivity with this item's
								// position; the delivery type is not changed here.
								Intent intent = new Intent(OrderActivity.this,
										ChooseAddressActivity.class);
								intent.putExtra("pos", groupPosition);
								mContext.startActivity(intent);
								break;
							}

						}
					});

			edt_time.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Tapping the time field or its row reopens the picker for the same item.
					showTime(groupPosition, DateUtil.getStringDateShort());

				}
			});

			daodian_time.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					showTime(groupPosition, DateUtil.getStringDateShort());

				}
			});

			switchAddress.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 切换收货地址
					Intent intent = new Intent(OrderActivity.this,
							ChooseAddressActivity.class);
					intent.putExtra("pos", groupPosition);
					mContext.startActivity(intent);
				}
			});

			if (SmartComApplication.mySupCoupons != null) {
				// The map is reloaded on each bind so coupons loaded after the screen opened are
				// used.
				myCoupons = (HashMap<String, List<MyCoupon>>) SmartComApplication.mySupCoupons
						.get("mycoupons");
			}
			if (myCoupons != null) {
				List<MyCoupon> currentCoupons = myCoupons.get(cartIterm
						.getSupplier().getId());
				if (currentCoupons != null && currentCoupons.size() != 0) {
					// With coupons for this supplier, the prompt is the default label and is
					// replaced by the text of a picked or stored coupon.
					couTxt.setText("请选择优惠券");
					if (cartIterm.getMycoupon() == null) {
						// Auto-selection runs only while the item has no coupon, and stores the
						// first coupon in list order that applies. Type 1 stores total × (1 −
						// discountPercent), e.g. 100 at 0.8 gives 20. Type 2 stores minusAmount
						// only when the total reaches upAmount; otherwise the next coupon is
						// tried. Type 3 stores the voucher value.
						for (i = 0; i < currentCoupons.size(); i++) {

							MyCoupon myCoupon = currentCoupons.get(i);
							int type = myCoupon.getCouponType();
							if (type == 1) {
								couTxt.setText(myCoupon.getCcontent());
								double total = cartIterm.getTotalAmount();
								double per = myCoupon.getDiscountPercent();
								SmartComApplication.currentShoppingCart
										.getShoppingCartItermList()
										.get(groupPosition)
										.setCouponAmount(Operation.mul(total, 1 - per));
								SmartComApplication.currentShoppingCart
										.getShoppingCartItermList()
										.get(groupPosition)
										.setMycoupon(myCoupon);
								break;
							} else if (type == 2) {
								if (cartIterm.getTotalAmount() >= myCoupon
										.getUpAmount()) {
									couTxt.setText(myCoupon.getCcontent());
									SmartComApplication.currentShoppingCart
											.getShoppingCartItermList()
											.get(groupPosition)
											.setCouponAmount(
													myCoupon.getMinusAmount());
									SmartComApplication.currentShoppingCart
											.getShoppingCartItermList()
											.get(groupPosition)
											.setMycoupon(myCoupon);
									break;
								}
							} else if (type == 3) {
								couTxt.setText(myCoupon.getCcontent());
								SmartComApplication.currentShoppingCart
										.getShoppingCartItermList()
										.get(groupPosition)
										.setCouponAmount(
												myCoupon.getVouchersValue());
								SmartComApplication.currentShoppingCart
										.getShoppingCartItermList()
										.get(groupPosition)
										.setMycoupon(myCoupon);
								break;
							}
						}

					} else if (cartIterm.getMycoupon().getCouponType() == -1) {
						// A stored coupon of type -1 keeps the prompt label.
						couTxt.setText("请选择优惠券");
					} else {
						String ccName = SmartComApplication.currentShoppingCart
								.getShoppingCartItermList().get(groupPosition)
								.getMycoupon().getCcontent();
						couTxt.setText(ccName);
					}

				} else {
					// With no coupons for this supplier, the item's coupon and amount are cleared
					// so setData adds nothing for it.
					couTxt.setText("暂无优惠券");
					SmartComApplication.currentShoppingCart
							.getShoppingCartItermList().get(groupPosition)
							.setMycoupon(null);
					SmartComApplication.currentShoppingCart
							.getShoppingCartItermList().get(groupPosition)
							.setCouponAmount(0);
				}
			} else {
				couTxt.setText("暂无优惠券");
				SmartComApplication.currentShoppingCart
						.getShoppingCartItermList().get(groupPosition)
						.setMycoupon(null);
				SmartComApplication.currentShoppingCart
						.getShoppingCartItermList().get(groupPosition)
						.setCouponAmount(0);
			}

			// Recomputes the footer because this bind may have changed the item's coupon amount.
			setData();

			coupons.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The coupon picker opens only when this supplier has coupons. It gets the
					// item position and total as extras, and the supplier's list is placed in
					// SmartComApplication.currentMyCoupons just before it starts.
					if (myCoupons != null
							&& myCoupons
									.get(cartIterm.getSupplier().getId()) != null
							&& myCoupons.get(cartIterm.getSupplier().getId())
									.size() != 0) {
						Intent intent = new Intent();
						intent.setClass(mContext,
								SupMyCouponActivity.class);
						intent.putExtra("position", groupPosition);
						intent.putExtra(
								"money",
								SmartComApplication.currentShoppingCart
										.getShoppingCartItermList()
										.get(groupPosition).getTotalAmount());
						SmartComApplication.currentMyCoupons = myCoupons
								.get(cartIterm.getSupplier().getId());
						startActivity(intent);
					}

				}
			});
			String str =SmartComApplication.currentShoppingCart
					.getShoppingCartItermList().get(groupPosition).getCustomerNote();
			// A saved note is restored before the TextWatcher is added, so restoring it does not
			// write the note back again.
			if(str!=null&&!"".equals(str)){
				mark.setText(str);
			}
			int payM=SmartComApplication.currentShoppingCart
					.getShoppingCartItermList().get(groupPosition).getPaymentMethod();
			int isPayOnline =SmartComApplication.currentShoppingCart
					.getShoppingCartItermList().get(groupPosition).getSupplier().getIsPayOnLine();
			int isCashOnDelivery= SmartComApplication.currentShoppingCart
					.getShoppingCartItermList().get(groupPosition).getSupplier().getIsCashOnDelivery();
			
			// The payment buttons follow the supplier's flags. When both flags are 1, both buttons
			// are shown and the stored method is checked. When only one method is supported, that
			// button is shown, checked and enabled alone. If neither flag is 1, no branch runs and
			// the buttons keep their layout state.
			if(isPayOnline==1&&isCashOnDelivery==1){
				unOnline.setVisibility(View.VISIBLE);
				Online.setVisibility(View.VISIBLE);
				unOnline.setEnabled(true);
				Online.setEnabled(true);
				if(payM==PAY_UNONLINE){
					unOnline.setChecked(true);
				}else if(payM==PAY_ONLINE){
					Online.setChecked(true);
				}
			}else if(isPayOnline!=1&&isCashOnDelivery==1){
				unOnline.setVisibility(View.VISIBLE);
				Online.setVisibility(View.GONE);
				unOnline.setChecked(true);
				unOnline.setEnabled(true);
				Online.setEnabled(false);
			}else if(isPayOnline==1&&isCashOnDelivery!=1){
				Online.setVisibility(View.VISIBLE);
				unOnline.setVisibility(View.GONE);
				Online.setChecked(true);
				Online.setEnabled(true);
				unOnline.setEnabled(false);
			}

			// Attached after the checks above, so only user choices store a payment method.
			pay_Type
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							switch (checkedId) {
							case R.id.btn_Online:
								SmartComApplication.currentShoppingCart
								.getShoppingCartItermList().get(groupPosition)
								.setPaymentMethod(PAY_ONLINE);
								break;
							case R.id.btn_unOnline:
								SmartComApplication.currentShoppingCart
								.getShoppingCartItermList().get(groupPosition)
								.setPaymentMethod(PAY_UNONLINE);
								break;
							}

						}
					});

			mark.addTextChangedListener(new TextWatcher() {

				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Each edit stores the whole current text as the item's note.
					String markStr = s.toString();
					SmartComApplication.currentShoppingCart
					.getShoppingCartItermList().get(groupPosition).setCustomerNote(markStr);
					
				}
			});

			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Each group has exactly one child, the settings row; getChild returns null and
			// getChildId 0 because getChildView reads the group's item directly.
			return 1;
		}

		@Override
		public ShoppingCartIterm getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		/**
		 * Builds an order header and, as side effects, picks a first coupon as getChildView does,
		 * sets the item's daiJin flag, sets its shipping fee and fills in a default payment
		 * method. The amount shown is the item total less its coupon, plus shipping when it is
		 * charged.
		 */
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = layoutInflater.inflate(R.layout.order_item_parent, null);

			TextView orderNum = (TextView) view
					.findViewById(R.id.orderItem_num);
			TextView orderSupName = (TextView) view
					.findViewById(R.id.orderItem_supName);
			TextView orderMoney = (TextView) view
					.findViewById(R.id.orderItem_money);
			ImageView img = (ImageView) view.findViewById(R.id.orderItem_img);
			if (SmartComApplication.mySupCoupons != null) {
				myCoupons = (HashMap<String, List<MyCoupon>>) SmartComApplication.mySupCoupons
						.get("mycoupons");
			}
			ShoppingCartIterm cartIterm = groupList.get(groupPosition);
			if (myCoupons != null) {
				List<MyCoupon> currentCoupons = myCoupons.get(cartIterm
						.getSupplier().getId());
				if (currentCoupons != null && currentCoupons.size() != 0) {

					// Uses the same first-match selection as getChildView, but also records
					// whether the coupon is a voucher: daiJin is true only for type 3. An item
					// that already has a coupon is left as it is.
					if (cartIterm.getMycoupon() == null) {

						for (int i = 0; i < currentCoupons.size(); i++) {

							MyCoupon myCoupon = currentCoupons.get(i);
							int type = myCoupon.getCouponType();
							if (type == 1) {
								SmartComApplication.currentShoppingCart
										.getShoppingCartItermList()
										.get(groupPosition).setDaiJin(false);
								double total = cartIterm.getTotalAmount();
								double per = myCoupon.getDiscountPercent();
								SmartComApplication.currentShoppingCart
										.getShoppingCartItermList()
										.get(groupPosition)
										.setCouponAmount(Operation.mul(total,
												1 - per));
								SmartComApplication.currentShoppingCart
										.getShoppingCartItermList()
										.get(groupPosition)
										.setMycoupon(myCoupon);
								break;
							} else if (type == 2) {
								SmartComApplication.currentShoppingCart
										.getShoppingCartItermList()
										.get(groupPosition).setDaiJin(false);
								if (cartIterm.getTotalAmount() >= myCoupon
										.getUpAmount()) {
									SmartComApplication.currentShoppingCart
											.getShoppingCartItermList()
											.get(groupPosition)
											.setCouponAmount(
													myCoupon.getMinusAmount());
									SmartComApplication.currentShoppingCart
											.getShoppingCartItermList()
											.get(groupPosition)
											.setMycoupon(myCoupon);
									break;
								}
							} else if (type == 3) {
								SmartComApplication.currentShoppingCart
										.getShoppingCartItermList()
										.get(groupPosition).setDaiJin(true);
								SmartComApplication.currentShoppingCart
										.getShoppingCartItermList()
										.get(groupPosition)
										.setCouponAmount(
												myCoupon.getVouchersValue());
								SmartComApplication.currentShoppingCart
										.getShoppingCartItermList()
										.get(groupPosition)
										.setMycoupon(myCoupon);
								break;
							}
						}
					}
				} else {
					// Without coupons the voucher flag and coupon are cleared; the coupon amount
					// is not touched here.
					SmartComApplication.currentShoppingCart
							.getShoppingCartItermList().get(groupPosition)
							.setDaiJin(false);
					SmartComApplication.currentShoppingCart
							.getShoppingCartItermList().get(groupPosition)
							.setMycoupon(null);
				}
			} else {
				SmartComApplication.currentShoppingCart
						.getShoppingCartItermList().get(groupPosition)
						.setDaiJin(false);
				SmartComApplication.currentShoppingCart
						.getShoppingCartItermList().get(groupPosition)
						.setMycoupon(null);
			}

			// Headers are numbered from 1.
			orderNum.setText("订单" + (groupPosition + 1) + ":");
			orderSupName.setText(groupList.get(groupPosition).getSupplier()
					.getCompanyName());

			double money = 0;

			/*不找规则没有超过优惠券面额*/
			if (groupList.get(groupPosition).isDaiJin()
					&& groupList.get(groupPosition).getTotalAmount() <= groupList
							.get(groupPosition).getCouponAmount()) {
				// A voucher covering the whole total makes the amount 0 rather than negative: a
				// total of 30 with a voucher of 50 gives 0. Otherwise the coupon is subtracted, so
				// a total of 100 with a coupon of 20 gives 80.
				money = 0;
			} else {
				money = Operation.sub(groupList.get(groupPosition)
						.getTotalAmount(), groupList.get(groupPosition)
						.getCouponAmount());
			}

			
			int isDelivery = groupList.get(groupPosition).getSupplier()
					.getIsDelivery();

			/**
			 * 配送方式（1 或 3 时支持送货上门，其余仅支持上门自取）
			 */
			if (isDelivery == 1 || isDelivery == 3) {
				// Shipping applies only to home delivery (type 2) from a supplier that offers it;
				// in every other case the item's fee is set to 0.
				if (groupList.get(groupPosition).getDeliveryType() == 2) {
					String leastValue = groupList.get(groupPosition)
							.getSupplier().getDeliveryLeastValue();
					// A usable minimum waives shipping once money reaches it: money 40, minimum
					// "50" and shipment 5 give 45 and a fee of 5, while money 60 gives a fee of 0.
					// A missing, empty or "null" minimum always charges the shipment.
					if (leastValue != null && !"".equals(leastValue)
							&& !"null".equals(leastValue)) {
						double value = Double.parseDouble(groupList.get(
								groupPosition).getSupplier()
								.getDeliveryLeastValue());
						if (money < value) {
							money = Operation.add(money, groupList.get(
									groupPosition).getSupplier().getShipment());
							SmartComApplication.currentShoppingCart
									.getShoppingCartItermList()
									.get(groupPosition)
									.setYunfei(
											groupList.get(groupPosition)
													.getSupplier()
													.getShipment());
						} else {
							SmartComApplication.currentShoppingCart
									.getShoppingCartItermList()
									.get(groupPosition).setYunfei(0);
						}
					} else {
						money = Operation.add(money, groupList.get(
								groupPosition).getSupplier().getShipment());
						SmartComApplication.currentShoppingCart
								.getShoppingCartItermList().get(groupPosition)
								.setYunfei(
										groupList.get(groupPosition)
												.getSupplier().getShipment());
					}
				} else {
					SmartComApplication.currentShoppingCart
							.getShoppingCartItermList().get(groupPosition)
							.setYunfei(0);
				}
			} else {
				SmartComApplication.currentShoppingCart
						.getShoppingCartItermList().get(groupPosition)
						.setYunfei(0);
			}
			/**
			 * 支付方式默认值（-1 未选择，1 货到付款，2 在线支付）
			 */
			int payM=SmartComApplication.currentShoppingCart
					.getShoppingCartItermList().get(groupPosition).getPaymentMethod();
			int isPayOnline =SmartComApplication.currentShoppingCart
					.getShoppingCartItermList().get(groupPosition).getSupplier().getIsPayOnLine();
			int isCashOnDelivery= SmartComApplication.currentShoppingCart
					.getShoppingCartItermList().get(groupPosition).getSupplier().getIsCashOnDelivery();
			// An unset method (-1) becomes online payment when the supplier's isPayOnLine flag is
			// 1, and cash on delivery otherwise; a method already set is kept.
			if(isPayOnline==1){
				if(payM==-1){
					SmartComApplication.currentShoppingCart
					.getShoppingCartItermList().get(groupPosition).setPaymentMethod(PAY_ONLINE);
			}
			}else {
				if(payM==-1){
					SmartComApplication.currentShoppingCart
					.getShoppingCartItermList().get(groupPosition).setPaymentMethod(PAY_UNONLINE);
				}
			}
			

			orderMoney.setText("￥" + Operation.doubleToStr(money));
			// The arrow image shows the expanded state because the list's own indicator is
			// removed.
			if (isExpanded) {
				img.setImageResource(R.drawable.arrow_down);
			} else {
				img.setImageResource(R.drawable.smart_xiangqing);
			}

			return view;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

	}

	/**
	 * Parses the start date for the picker and is shared by all showTime calls.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	WheelMain wheelMain;

	/**
	 * Opens a date-time wheel dialog for cart item pos, starting at the given time when it parses.
	 * On confirmation it stores the picked time as that item's delivery time and rebinds the list.
	 */
	public void showTime(final int pos, String time) {
		Calendar calendar = Calendar.getInstance();

		View timepickerview = getLayoutInflater().inflate(R.layout.timepicker,
				null);

		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview, true, true);
		wheelMain.screenheight = screenInfo.getHeight();
		// The string is parsed only when JudgeDate accepts it with the full date-time pattern.
		// dateFormat reads just the leading yyyy-MM-dd part, so hour and minute come out as
		// midnight of that day; otherwise the calendar stays at the current time.
		if (JudgeDate.isDate(time, "yyyy-MM-dd HH:mm:ss")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so March is 2; the value is passed to initDateTimePicker
		// unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int h = calendar.get(Calendar.HOUR_OF_DAY);
		int m = calendar.get(Calendar.MINUTE);

		wheelMain.initDateTimePicker(year, month, day, h, m);
		CustomDialog.Builder builder = new CustomDialog.Builder(this, true);
		builder.setTitle("选择到店取货时间");
		builder.setContentView(timepickerview);

		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// When DateUtil.compare_order_date returns true for the picked string,
						// only a toast is shown and the dialog stays open for another choice.
						if (DateUtil.compare_order_date(wheelMain.getStrTime())) {
							ToastUtil.showToast(mContext, "请选择正确的取货时间！！！");

						} else {
							// The stored value comes from getTime, not from the getStrTime string
							// checked above.
							SmartComApplication.currentShoppingCart
									.getShoppingCartItermList().get(pos)
									.setDeliveryTime(wheelMain.getTime());
							// Rebinding lets getChildView show the new time, and the stored time
							// lets CheckOrder accept this item.
							exAdapter.notifyDataSetChanged();
							dialog.dismiss();
						}

					}
				});

		builder.create().show();
	}

	public static String getStringDate(Long date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// SimpleDateFormat.format accepts the Long as milliseconds since the epoch and formats it
		// in the default time zone.
		String dateString = formatter.format(date);
		return dateString;
	}

}
