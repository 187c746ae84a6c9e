/*
 * Shows the shopping cart on its own working copy of the app-wide cart and lets the user change
 * product quantities, grouped into one list row per supplier. onCreate copies
 * SmartComApplication.shoppingCart through getData, and initView binds that copy to
 * ShopCartAdapter. Each quantity edit in the adapter updates mShoppingCart and the global
 * shopCartNum counter, then calls initdataView to recompute the grand total. Submitting checks the
 * item count, login and network, then runs GetRebateTask. When that succeeds, MyCouponTask starts
 * and startOrderAty copies the cart again, applies per-supplier rebate factors and opens
 * OrderActivity. The task listeners show loadingDialog, and loadingHandler closes it.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.broadcast.BroadcastActivity;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.GradeList;
import com.jalvilio.mobile.entity.Product;
import com.jalvilio.mobile.entity.ShoppingCart;
import com.jalvilio.mobile.entity.ShoppingCartIterm;
import com.jalvilio.mobile.service.OrderService;
import com.jalvilio.mobile.service.PersonalService;
import com.jalvilio.mobile.task.GenericTask;
import com.jalvilio.mobile.task.TaskAdapter;
import com.jalvilio.mobile.task.TaskListener;
import com.jalvilio.mobile.task.TaskParams;
import com.jalvilio.mobile.task.TaskResult;
import com.jalvilio.mobile.ui.CustomDialog;
import com.jalvilio.mobile.util.DialogUtil;
import com.jalvilio.mobile.util.LoadingDialog;
import com.jalvilio.mobile.util.NetWorkUtil;
import com.jalvilio.mobile.util.Operation;
import com.jalvilio.mobile.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen state lives in the fields below. Several of them (ids, spendings, rebateList) are filled
 * by one step of the submit flow and read by the next, so they are shared across the background
 * tasks and the click handlers.
 */
public class ShopCartActivity extends Activity {

	/**
	 * Working copy built by getData. Quantity edits, removals and totals on this screen are
	 * applied here, not to SmartComApplication.shoppingCart's item objects or list.
	 */
	ShoppingCart mShoppingCart ;
	private ListView shopCartLV;
	private ShopCartAdapter shopCartAdapter;
	private TextView allMoney;
	private Button submitCart;
	/**
	 * Same object as this; kept so that anonymous listeners and dialogs can pass a Context without
	 * qualifying the outer class.
	 */
	private Context mContext;
	/**
	 * Registered for FINISH_ACTIVITY in onCreate and unregistered in onDestroy, so another screen
	 * can close this one by broadcast.
	 */
	private BroadcastActivity broadcastShopCart;
	/**
	 * Empty-cart message. initView shows it in place of the list and the submit bar when there are
	 * no items.
	 */
	TextView tips;
	LinearLayout subLy;
	/**
	 * Shown by each task listener's onPreExecute and closed only through loadingHandler.
	 */
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the cart copy must exist before initView, because the adapter and the
		// first total are built from its item list. The services are created afterwards, which
		// works because they are only used after a submit click.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_shop_cart);
		mContext =  ShopCartActivity.this;
		loadingDialog = new LoadingDialog(this);
		mShoppingCart = getData();
		initView();
		personalService = new PersonalService(this);
		orderService = new OrderService(mContext);
		broadcastShopCart = new BroadcastActivity(this, ShopCartActivity.this);
		broadcastShopCart.registBroad(BroadcastActivity.FINISH_ACTIVITY);
	}
	
	/**
	 * Builds a fresh ShoppingCart and fresh ShoppingCartIterm objects field by field from the
	 * global cart. Later total overwrites and list removals on mShoppingCart therefore leave the
	 * global item objects and global list untouched.
	 */
	private ShoppingCart getData(){
		ShoppingCart s = new ShoppingCart();
		s.setCouponAmount(SmartComApplication.shoppingCart.getCouponAmount());
		s.setCustomer(SmartComApplication.shoppingCart.getCustomer());
		s.setOrdertype(SmartComApplication.shoppingCart.getOrdertype());
		s.setRebateTotal(SmartComApplication.shoppingCart.getRebateTotal());
		List<ShoppingCartIterm> list =  new ArrayList<ShoppingCartIterm>();
		// When the global list is null or empty, setShoppingCartItermList is never called, so the
		// copy keeps whatever item list a new ShoppingCart starts with.
		if (SmartComApplication.shoppingCart.getShoppingCartItermList() != null && SmartComApplication.shoppingCart.getShoppingCartItermList().size() != 0) {
			for (int i = 0; i < SmartComApplication.shoppingCart.getShoppingCartItermList().size(); i++) {
				ShoppingCartIterm iterm = new ShoppingCartIterm();
				iterm.setAddress(SmartComApplication.shoppingCart.getShoppingCartItermList().get(i).getAddress());
				iterm.setCouponAmount(SmartComApplication.shoppingCart.getShoppingCartItermList().get(i).getCouponAmount());
				iterm.setCustomerNote(SmartComApplication.shoppingCart.getShoppingCartItermList().get(i).getCustomerNote());
				iterm.setDaiJin(SmartComApplication.shoppingCart.getShoppingCartItermList().get(i).isDaiJin());
				iterm.setDeliveryTime(SmartComApplication.shoppingCart.getShoppingCartItermList().get(i).getDeliveryTime());
				iterm.setDeliveryType(SmartComApplication.shoppingCart.getShoppingCartItermList().get(i).getDeliveryType());
				iterm.setMycoupon(SmartComApplication.shoppingCart.getShoppingCartItermList().get(i).getMycoupon());
				iterm.setPaymentMethod(SmartComApplication.shoppingCart.getShoppingCartItermList().get(i).getPaymentMethod());
				iterm.setProducts(SmartComApplication.shoppingCart.getShoppingCartItermList().get(i).getProducts());
				iterm.setSupplier(SmartComApplication.shoppingCart.getShoppingCartItermList().get(i).getSupplier());
				iterm.setTotalAmount(SmartComApplication.shoppingCart.getShoppingCartItermList().get(i).getTotalAmount());
				iterm.setYunfei(SmartComApplication.shoppingCart.getShoppingCartItermList().get(i).getYunfei());
				list.add(iterm);
			}
			s.setShoppingCartItermList(list);
		}
		// Copied for completeness; initView recomputes the total from the items right away.
		s.setTotalAmount(SmartComApplication.shoppingCart.getTotalAmount());
		return s;
	}
	
	@Override
	public void onPause() {
		// Paired with onResume so the analytics library can time this screen's sessions.
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onDestroy() {
		// Balances registBroad from onCreate so the receiver is not left registered after the
		// screen is gone.
		super.onDestroy();
		broadcastShopCart.unregistBroad();
	}
	/**
	 * Binds the views, picks the empty or filled layout, wires the submit button and shows the
	 * initial grand total.
	 */
	private void initView(){
		tips = (TextView) findViewById(R.id.tips);
		subLy = (LinearLayout) findViewById(R.id.Submit_Order_lay);
		allMoney = (TextView) findViewById(R.id.shopCart_Disbursements);//支出金额
		submitCart = (Button) findViewById(R.id.Submit_Order);
		shopCartLV = (ListView) findViewById(R.id.shopCart_List);
		// The adapter receives the same list object that mShoppingCart holds, so edits made
		// through mShoppingCart are what the adapter renders.
		shopCartAdapter = new ShopCartAdapter(ShopCartActivity.this, mShoppingCart.getShoppingCartItermList());
		shopCartLV.setAdapter(shopCartAdapter);
		// With no items, both the list and the submit bar are hidden, so submit cannot be tapped
		// from an empty cart.
		if(mShoppingCart.getShoppingCartItermList() == null || mShoppingCart.getShoppingCartItermList().size() == 0){
			shopCartLV.setVisibility(View.GONE);
			subLy.setVisibility(View.GONE);
			tips.setVisibility(View.VISIBLE);
		}else{
			tips.setVisibility(View.GONE);
			shopCartLV.setVisibility(View.VISIBLE);
			subLy.setVisibility(View.VISIBLE);
		}
		submitCart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Submitting needs three things: a positive global item count, a logged-in
				// customer (otherwise the login dialog opens) and at least one group. If the first
				// or third check fails, the click does nothing.
				if(SmartComApplication.shopCartNum > 0){
					if(SmartComApplication.customer == null){
						DialogUtil.loginShow(ShopCartActivity.this);
					}else if(mShoppingCart.getShoppingCartItermList() != null && mShoppingCart.getShoppingCartItermList().size() != 0){
						// Network is checked here for the toast, and again inside getRebate before
						// the task starts.
						if(NetWorkUtil.isNetworkAvailable(mContext)){
							getRebate();
						}else{
							ToastUtil.showNetWork(mContext);
						}
					}
				}
			}
		});
		// Grand total is the sum of the group subtotals, added through Operation.add rather than
		// plain +. For example, groups of 12.5 and 30 give 42.5, shown as "￥" followed by
		// Operation.doubleToStr(42.5).
		double money = 0;
		for (int i = 0; i < mShoppingCart.getShoppingCartItermList().size(); i++) {
			money = Operation.add(money , mShoppingCart.getShoppingCartItermList().get(i).getTotalAmount());
		}
		mShoppingCart.setTotalAmount(money);
		allMoney.setText("￥"+Operation.doubleToStr(money));
	}
	
	/**
	 * Recomputes the grand total from each item's stored totalAmount and refreshes the label. The
	 * adapter calls it after every edit and every row render, so it depends on those item totals
	 * already having been updated.
	 */
	private void initdataView(){
		double money = 0;
		for (int i = 0; i < mShoppingCart.getShoppingCartItermList().size(); i++) {
			money = Operation.add(money , mShoppingCart.getShoppingCartItermList().get(i).getTotalAmount());
		}
		mShoppingCart.setTotalAmount(money);
		allMoney.setText("￥"+Operation.doubleToStr(mShoppingCart.getTotalAmount()));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen, but the method returns false for every key, including back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {//按下的如果是BACK
			finish();
		}
		return false;
	}
	
	/**
	 * Takes a View so it can act as a click handler; it only closes the screen.
	 */
	public void back(View v){
		finish();
	}
	
	/**
	 * Payable total built by startOrderAty; it is reset at the start of each call. It is separate
	 * from the local money variables used elsewhere.
	 */
	double money = 0;
	protected void startOrderAty(){
		
		// Works on a fresh copy from getShopData, so the discounted totals written below do not
		// change the amounts shown on this screen.
		SmartComApplication.currentShoppingCart = getShopData();
		money = 0;
		double rebateTotal = 0;
		//按供应商折扣计算实付金额和优惠总额
		for (int i = 0; i < SmartComApplication.currentShoppingCart.getShoppingCartItermList().size(); i++) {
			// Rebate factor for this group. It starts at 1, meaning no discount, and is replaced
			// by the first rebateList entry whose supplierId matches the group's supplier id. For
			// example, a factor of 0.9 on a 100.0 group gives 90.0 payable and adds 10.0 to
			// rebateTotal; a supplier with no entry pays the full 100.0.
			double falg = 1;
			String key = SmartComApplication.currentShoppingCart.getShoppingCartItermList().get(i).getSupplier().getId();
			if(rebateList != null && rebateList.size() != 0){
				for (int j = 0; j < rebateList.size(); j++) {
					if(key.equals(rebateList.get(j).supplierId)){
						falg = rebateList.get(j).rebateValue;
						break;
					}
				}
			}
			double total = Operation.mul(falg, SmartComApplication.currentShoppingCart.getShoppingCartItermList().get(i).getTotalAmount());
			rebateTotal += Operation.mul(1-falg, SmartComApplication.currentShoppingCart.getShoppingCartItermList().get(i).getTotalAmount());
			// Overwrites the group total on the copy with the discounted amount, so OrderActivity
			// receives the amounts after the rebate.
			SmartComApplication.currentShoppingCart.getShoppingCartItermList().get(i).setTotalAmount(total);
			money = Operation.add(money, total);
		}
		// The cart-level totals on currentShoppingCart must be set before the order screen starts,
		// since startActivity follows immediately.
		SmartComApplication.currentShoppingCart.setRebateTotal(rebateTotal);
		SmartComApplication.currentShoppingCart.setTotalAmount(money);
		Intent intent = new Intent(this,OrderActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Same field-by-field copy as getData, but taken from the edited working cart, so it reflects
	 * the user's current quantities and removals.
	 */
	private ShoppingCart getShopData(){
		ShoppingCart s = new ShoppingCart();
		s.setCouponAmount(mShoppingCart.getCouponAmount());
		s.setCustomer(mShoppingCart.getCustomer());
		s.setOrdertype(mShoppingCart.getOrdertype());
		s.setRebateTotal(mShoppingCart.getRebateTotal());
		List<ShoppingCartIterm> list =  new ArrayList<ShoppingCartIterm>();
		if (mShoppingCart.getShoppingCartItermList() != null && mShoppingCart.getShoppingCartItermList().size() != 0) {
			for (int i = 0; i < mShoppingCart.getShoppingCartItermList().size(); i++) {
				ShoppingCartIterm iterm = new ShoppingCartIterm();
				iterm.setAddress(mShoppingCart.getShoppingCartItermList().get(i).getAddress());
				iterm.setCouponAmount(mShoppingCart.getShoppingCartItermList().get(i).getCouponAmount());
				iterm.setCustomerNote(mShoppingCart.getShoppingCartItermList().get(i).getCustomerNote());
				iterm.setDaiJin(mShoppingCart.getShoppingCartItermList().get(i).isDaiJin());
				iterm.setDeliveryTime(mShoppingCart.getShoppingCartItermList().get(i).getDeliveryTime());
				iterm.setDeliveryType(mShoppingCart.getShoppingCartItermList().get(i).getDeliveryType());
				iterm.setMycoupon(mShoppingCart.getShoppingCartItermList().get(i).getMycoupon());
				iterm.setPaymentMethod(mShoppingCart.getShoppingCartItermList().get(i).getPaymentMethod());
				iterm.setProducts(mShoppingCart.getShoppingCartItermList().get(i).getProducts());
				iterm.setSupplier(mShoppingCart.getShoppingCartItermList().get(i).getSupplier());
				iterm.setTotalAmount(mShoppingCart.getShoppingCartItermList().get(i).getTotalAmount());
				iterm.setYunfei(mShoppingCart.getShoppingCartItermList().get(i).getYunfei());
				list.add(iterm);
			}
			s.setShoppingCartItermList(list);
		}
		s.setTotalAmount(mShoppingCart.getTotalAmount());
		return  s;
	}
	OrderService orderService;
	/**
	 * Filled by GetRebateTask in the background and read by startOrderAty once the task reports
	 * OK. It stays null until the first successful call.
	 */
	List<GradeList> rebateList = null;
	/**
	 * Parallel lists: index i holds the supplier id and the subtotal of group i, in list order.
	 */
	List<String> ids = new ArrayList<String>();
	List<Double> spendings = new ArrayList<Double>();
	private void getRebate(){
		// The lists are reused across submits. Clearing them first keeps an earlier submit's
		// entries from being sent again. For example, groups A at 50.0 and B at 20.0 produce ids
		// [A, B] and spendings [50.0, 20.0].
		ids.clear();
		spendings.clear();
		for (int i = 0; i < mShoppingCart.getShoppingCartItermList().size(); i++) {
			ids.add(mShoppingCart.getShoppingCartItermList().get(i).getSupplier().getId());
			spendings.add(mShoppingCart.getShoppingCartItermList().get(i).getTotalAmount());
		}
		if(NetWorkUtil.isNetworkAvailable(mContext)){
			TaskParams params = new TaskParams();
			GetRebateTask task = new GetRebateTask();
			task.setListener(getRebateListener);
			task.execute(params);
		}else{
			ToastUtil.showNetWork(mContext);
		}
	}
	/**
	 * Listener for the coupon load. It closes the loading dialog, and on OK it sends the
	 * "action.load.coupon" broadcast so receivers can pick up the new
	 * SmartComApplication.mySupCoupons.
	 */
	private TaskListener myCouponTaskListener = new TaskAdapter() {
		
		@Override
		public String getName() {
			return "myCouponTaskListener";
		}
		
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			// The message's what value does not matter, because loadingHandler handles every
			// message the same way.
			loadingHandler.sendEmptyMessage(1);
			if (result == TaskResult.OK) {
				for (int i = 0; i < SmartComApplication.mySupCoupons.size(); i++) {
				}
				Intent intent = new Intent("action.load.coupon");
				sendBroadcast(intent);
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
	
	/**
	 * Listener for the rebate lookup. On OK it starts the coupon load and opens the order screen
	 * at once, without waiting for the coupon result. On failure it only closes the dialog, and
	 * the user stays on the cart.
	 */
	private TaskListener getRebateListener = new TaskAdapter() {
		
		@Override
		public String getName() {
			return "getRebateListener";
		}
		
		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			loadingHandler.sendEmptyMessage(1);
			if (result == TaskResult.OK) {
				TaskParams params = new TaskParams();
				myCouponTask = new MyCouponTask();
				myCouponTask.setListener(myCouponTaskListener);
				myCouponTask.execute(params);
				// rebateList has been set by the finished GetRebateTask before this call, so
				// startOrderAty can apply the factors.
				startOrderAty();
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
	
	/**
	 * Background rebate lookup for the logged-in customer, using the ids and spendings that
	 * getRebate prepared. Any exception returns FAILED and leaves rebateList as it was.
	 */
	private class GetRebateTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				rebateList = orderService.getRebate(SmartComApplication.customer.getId(), ids, spendings);
				
			} catch (Exception e) {
				return TaskResult.FAILED;
			}
			return TaskResult.OK;
		}
	}
	
	PersonalService personalService;
	private GenericTask myCouponTask;
	/**
	 * Background load of the customer's coupons into SmartComApplication.mySupCoupons, using the
	 * customer id.
	 */
	private class MyCouponTask extends GenericTask {
		private String msg = "";

		public String getMsg() {
			return msg;
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// Cleared first so that a thrown exception leaves the global null rather than
				// holding the previous customer's or previous load's coupons.
				SmartComApplication.mySupCoupons = null;
				SmartComApplication.mySupCoupons = personalService.loadMyConpon(2, SmartComApplication.customer.getId());
			} catch (Exception e) {
				return TaskResult.FAILED;
			}
			// A load that returns null counts as FAILED, so the listener only broadcasts when
			// there is a list.
			return SmartComApplication.mySupCoupons != null ? TaskResult.OK : TaskResult.FAILED;
		}
	}
	/**
	 * 加载对话框消息处理handler
	 */
	private Handler loadingHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		};
	};
	/**
	 * One list row per supplier group. Each row holds one sub-row per product, built in code and
	 * rebuilt on every getView.
	 */
	public class ShopCartAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		private List<ShoppingCartIterm> shoppingCartIterms;
		public ShopCartAdapter(Context context, List<ShoppingCartIterm> shoppingCartIterms){
			this.shoppingCartIterms = shoppingCartIterms;
			inflater = LayoutInflater.from(context);
		}
		// 更新数据并刷新总金额
		public void setShoppingCartIterms(List<ShoppingCartIterm> shoppingCartIterms) {
			// Replaces the backing list, refreshes the grand total, then asks the ListView to
			// re-render, which rebuilds every product sub-row.
			this.shoppingCartIterms = shoppingCartIterms;
			initdataView();
			notifyDataSetChanged(); // fresh view
		}
		@Override
		public int getCount() {
			// A null list shows as an empty adapter rather than failing.
			return shoppingCartIterms == null ? 0 : shoppingCartIterms.size();
		}

		@Override
		public ShoppingCartIterm getItem(int position) {
			return shoppingCartIterms.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ShoppingCartIterm scCartIterm = getItem(position);
			double money = 0;
			final List<Product> products = scCartIterm.getProducts();
			HolerView holer = null;
			// A new row gets a holder stored as its tag. A recycled row reuses the holder but
			// drops its old sub-rows, since the product count may differ.
			if (convertView == null) {
				holer = new HolerView();
				convertView = inflater.inflate(R.layout.shop_cart_item, null);
				holer.supName = (TextView) convertView.findViewById(R.id.shopCart_item_supName);//供应商名称
				holer.moneyTotal = (TextView) convertView.findViewById(R.id.shopCart_item_money);//总金额
				holer.productLay = (LinearLayout) convertView.findViewById(R.id.shopCart_productItem_entry);
				for (int i = 0; i < products.size(); i++) {
					final Product product = products.get(i);
					LayoutInflater mInflater = getLayoutInflater();
					RelativeLayout relatLay = (RelativeLayout) mInflater.inflate(R.layout.shop_cart_item_entry, null);
					final EditText buyNum = (EditText) relatLay.findViewById(R.id.shopCart_item_productNum);//商品数量
					TextView price = (TextView) relatLay.findViewById(R.id.shopCart_item_productMoney);//商品金额
					TextView pName = (TextView) relatLay.findViewById(R.id.shopCart_item_productName);//商品名称
					ImageButton add = (ImageButton) relatLay.findViewById(R.id.shopCart_item_add);//添加一份
					ImageButton sub = (ImageButton) relatLay.findViewById(R.id.shopCart_item_sub);//减少一份
					RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					buyNum.setText(""+product.getNum());
					price.setText("￥"+Operation.doubleToStr(product.getPprice()));
					pName.setText(product.getPname());
					// Each quantity field gets a watcher fixed to this product index i and this
					// group position, captured when the sub-row is built.
					buyNum.addTextChangedListener(new MyTextWatcher(i, position));
					add.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// An empty field falls back to the model quantity; otherwise the typed
							// text is parsed.
							int num = buyNum.getText().length() == 0 ? product.getNum() : Integer.parseInt(buyNum.getText().toString());
							num = num+1;
							int falg = -1;
							// Finds the product in the current group by id; when ids repeat, the
							// last match wins.
							List<Product> list = mShoppingCart.getShoppingCartItermList().get(position).getProducts();
							for (int j = 0; j < list.size(); j++) {
								String idKey = list.get(j).getId();
								if(product.getId().equals(idKey)){
									falg = j;
								}
							}
							mShoppingCart.getShoppingCartItermList().get(position).getProducts().get(falg).setNum(num);
							// setText fires the field's MyTextWatcher after setNum has already
							// stored num, so the watcher adds num minus the stored quantity, which
							// is 0. The global count is therefore changed only by the increment on
							// the next lines.
							buyNum.setText(""+num);
							setShoppingCartIterms(mShoppingCart.getShoppingCartItermList());
							// Each tap changes the global item count by exactly one, matching the
							// one-unit quantity change.
							SmartComApplication.shopCartNum++;
						}
					});
					
					sub.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int num = buyNum.getText().length() == 0 ? product.getNum() : Integer.parseInt(buyNum.getText().toString());
							int falg = -1;
							List<Product> list = mShoppingCart.getShoppingCartItermList().get(position).getProducts();
							for (int j = 0; j < list.size(); j++) {
								String idKey = list.get(j).getId();
								if(product.getId().equals(idKey)){
									falg = j;
								}
							}
							// At quantity 1, minus asks for confirmation instead of going to 0.
							// Confirming removes the product, removes the group once it has no
							// products, re-renders and decrements the count. Cancelling changes
							// nothing.
							if(num == 1){
								CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
								String pName = mShoppingCart.getShoppingCartItermList().get(position).getProducts().get(falg).getPname();
								builder.setMessage("是否从购物车中删除"+pName+"?");
								builder.setTitle("提示");
								builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										mShoppingCart.getShoppingCartItermList().get(position).getProducts().remove(product);
										if(mShoppingCart.getShoppingCartItermList().get(position).getProducts().size() == 0 || mShoppingCart.getShoppingCartItermList().get(position).getProducts() == null){
											mShoppingCart.getShoppingCartItermList().remove(position);
										}
										setShoppingCartIterms(mShoppingCart.getShoppingCartItermList());
										SmartComApplication.shopCartNum--;
										dialog.dismiss();
									}
								});
								builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.create().show();
							}else{
								num = num -1;
								mShoppingCart.getShoppingCartItermList().get(position).getProducts().get(falg).setNum(num);
								buyNum.setText(""+num);
								setShoppingCartIterms(mShoppingCart.getShoppingCartItermList());
								SmartComApplication.shopCartNum--;
							}
						}
					});
					// Accumulates this product into the group subtotal from the model values, not
					// from the text field.
					money = Operation.add(money, Operation.mul(product.getPprice(), product.getNum()));
					holer.productLay.addView(relatLay,i,param);
				}
				convertView.setTag(holer);
			}else{
				holer = (HolerView)convertView.getTag();
				// Old sub-rows are removed so the loop below does not append duplicates to a
				// recycled row.
				holer.productLay.removeAllViews();
				for (int i = 0; i < products.size(); i++) {
					final Product product = products.get(i);
					LayoutInflater mInflater = getLayoutInflater();
					RelativeLayout relatLay = (RelativeLayout) mInflater.inflate(R.layout.shop_cart_item_entry, null);
					final EditText buyNum = (EditText) relatLay.findViewById(R.id.shopCart_item_productNum);//商品数量
					TextView price = (TextView) relatLay.findViewById(R.id.shopCart_item_productMoney);//商品金额
					TextView pName = (TextView) relatLay.findViewById(R.id.shopCart_item_productName);//商品名称
					ImageButton add = (ImageButton) relatLay.findViewById(R.id.shopCart_item_add);//添加一份
					ImageButton sub = (ImageButton) relatLay.findViewById(R.id.shopCart_item_sub);//减少一份
					RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					buyNum.setText(""+product.getNum());
					price.setText("￥"+Operation.doubleToStr(product.getPprice()));
					pName.setText(product.getPname());
					buyNum.addTextChangedListener(new MyTextWatcher(i, position));
					add.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int num = buyNum.getText().length() == 0 ? product.getNum() : Integer.parseInt(buyNum.getText().toString());
							num = num+1;
							int falg = -1;
							List<Product> list = mShoppingCart.getShoppingCartItermList().get(position).getProducts();
							for (int j = 0; j < list.size(); j++) {
								String idKey = list.get(j).getId();
								if(product.getId().equals(idKey)){
									falg = j;
								}
							}
							// Same add path as for a new row: store the new quantity, echo it to
							// the field, re-render, and count one more item.
							mShoppingCart.getShoppingCartItermList().get(position).getProducts().get(falg).setNum(num);
							buyNum.setText(""+num);
							setShoppingCartIterms(mShoppingCart.getShoppingCartItermList());
							SmartComApplication.shopCartNum++;
						}
					});
					
					sub.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int num = buyNum.getText().length() == 0 ? product.getNum() : Integer.parseInt(buyNum.getText().toString());
							int falg = -1;
							List<Product> list = mShoppingCart.getShoppingCartItermList().get(position).getProducts();
							for (int j = 0; j < list.size(); j++) {
								String idKey = list.get(j).getId();
								if(product.getId().equals(idKey)){
									falg = j;
								}
							}
							if(num == 1){
								CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
								String pName = mShoppingCart.getShoppingCartItermList().get(position).getProducts().get(falg).getPname();
								builder.setMessage("是否从购物车中删除"+pName+"?");
								builder.setTitle("提示");
								builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Removes the product object itself rather than an index,
										// so it still works after earlier removals have shifted
										// positions.
										mShoppingCart.getShoppingCartItermList().get(position).getProducts().remove(product);
										if(mShoppingCart.getShoppingCartItermList().get(position).getProducts().size() == 0 || mShoppingCart.getShoppingCartItermList().get(position).getProducts() == null){
											mShoppingCart.getShoppingCartItermList().remove(position);
										}
										setShoppingCartIterms(mShoppingCart.getShoppingCartItermList());
										SmartComApplication.shopCartNum--;
										dialog.dismiss();
									}
								});
								builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.create().show();
							}else{
								num = num -1;
								mShoppingCart.getShoppingCartItermList().get(position).getProducts().get(falg).setNum(num);
								buyNum.setText(""+num);
								setShoppingCartIterms(mShoppingCart.getShoppingCartItermList());
								SmartComApplication.shopCartNum--;
							}
						}
					});
					money = Operation.add(money, Operation.mul(product.getPprice(), product.getNum()));
					holer.productLay.addView(relatLay,i,param);
				}
			}
			// Storing the fresh subtotal here is what keeps the grand total in initdataView
			// accurate.
			mShoppingCart.getShoppingCartItermList().get(position).setTotalAmount(money);
			holer.supName.setText(scCartIterm.getSupplier().getCompanyName());//供应商名称
			holer.moneyTotal.setText("￥"+Operation.doubleToStr(money));//总金额
			
			initdataView();
			return convertView;
		}
		
		
		/**
		 * Caches a row's supplier name, group total and product container, so recycled rows skip
		 * findViewById.
		 */
		class HolerView{
			TextView supName;
			TextView moneyTotal;
			LinearLayout productLay;
		}
		
		/**
		 * Watches one product's quantity field. pos is the product index within the group, and
		 * position is the group index, both fixed when the watcher is created.
		 */
		class MyTextWatcher implements TextWatcher{

			private int pos;
			private int position;
			public MyTextWatcher(int i ,int p){
				this.pos = i;
				this.position = p;
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String key = s.toString();
				if(key != null && !"".equals(key)){
					try {
						int num = Integer.parseInt(key);
						if(num == 0){
							CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
							String pName = mShoppingCart.getShoppingCartItermList().get(position).getProducts().get(pos).getPname();
							builder.setMessage("是否从购物车中删除"+pName+"?");
							builder.setTitle("提示");
							builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Removes by index pos, which assumes the group's product
									// order has not changed since this watcher was created.
									mShoppingCart.getShoppingCartItermList().get(position).getProducts().remove(pos);
									if(mShoppingCart.getShoppingCartItermList().get(position).getProducts().size() == 0 || mShoppingCart.getShoppingCartItermList().get(position).getProducts() == null){
										mShoppingCart.getShoppingCartItermList().remove(position);
									}
									setShoppingCartIterms(mShoppingCart.getShoppingCartItermList());
									dialog.dismiss();
								}
							});
							builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.create().show();
						}else{
							Product p = mShoppingCart.getShoppingCartItermList().get(position).getProducts().get(pos);
							// Adjusts the global count by the difference. For example, changing 2
							// to 5 adds 3 and changing 5 to 2 subtracts 3, and a value equal to
							// the stored quantity adds nothing.
							SmartComApplication.shopCartNum += num - p.getNum();
							p.setNum(num);
							double itemMoney = 0;
							// Recomputes the group subtotal directly here, because no row
							// re-render follows.
							for (Product each : mShoppingCart.getShoppingCartItermList().get(position).getProducts()) {
								itemMoney = Operation.add(itemMoney, Operation.mul(each.getPprice(), each.getNum()));
							}
							mShoppingCart.getShoppingCartItermList().get(position).setTotalAmount(itemMoney);
							initdataView();
						}
					} catch (Exception e) {
						// Reached for text that does not parse as an int, such as a value too
						// large for int. The user sees a toast and the model stays unchanged.
						ToastUtil.showToast(mContext, "输入数据不正确");
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
		}
		
	}
}
