package com.jalvilio.mobile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvilio.mobile.TestEnv;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.HotArea;
import com.jalvilio.mobile.entity.Orders;
import com.jalvilio.mobile.entity.Product;
import com.jalvilio.mobile.entity.ShoppingCart;
import com.jalvilio.mobile.entity.ShoppingCartIterm;
import com.jalvilio.mobile.http.SmartHttpClient;
import com.jalvilio.mobile.service.PersonalService;
import com.jalvilio.mobile.timeutil.WheelView;
import com.jalvilio.mobile.util.CodeFromat;
import com.jalvilio.mobile.util.MDEncode;
import com.jalvilio.mobile.util.SupplierUtil;
import com.jalvilio.mobile.view.DFKOrderActivity;
import com.jalvilio.mobile.view.DPJActivity;
import com.jalvilio.mobile.view.LoginActivity;
import com.jalvilio.mobile.view.MyPersonalActivity;
import com.jalvilio.mobile.view.MyWaitPayOrderActivity;
import com.jalvilio.mobile.view.OrderPayActivity;
import com.jalvilio.mobile.view.PayNoActivity;
import com.jalvilio.mobile.view.PayOkActivity;
import com.jalvilio.mobile.view.ProuuctListActivity;
import com.jalvilio.mobile.view.SupplierActivity;
import com.unionpay.PayResultActivity;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;

import stub.backend.Store;

/** Jobs D1–D8 (cart, orders, payment), through the app's own screens against the local backend. */
@RunWith(RobolectricTestRunner.class)
public class CartOrderPayTest {

	private Store store;

	@Before
	public void setUp() {
		store = TestEnv.backend().store();
		((DefaultHttpClient) SmartHttpClient.getHttpClient()).getCookieStore().clear();
		SmartComApplication.serverPath = TestEnv.backend().baseUrl() + "/";
		SmartComApplication.choseCityCode = "010";
		SmartComApplication.customer = null;
		SmartComApplication.shoppingCart = new ShoppingCart();
		SmartComApplication.shopCartNum = 0;
		SmartComApplication.mySupCoupons = null;
		SmartComApplication.payMethods = null;
		SmartComApplication.currentHotArea = new HotArea();
		SmartComApplication.currentHotArea.setId("1");
		ShadowToast.reset();
	}

	// ------------------------------------------------------------ jobs

	@Test
	public void d1_addToCartFromEachBuyButton() throws Exception {
		// a supplier's page: its hot products
		Activity sup = fillCart("1", "农夫山泉550ml", "农夫山泉550ml");
		assertEquals("2", text(sup, R.id.shopping_cart_result_tv));
		// all its products: the wine sold only in the shop has no buy button
		click(sup, R.id.supplier_introduce_list_btn);
		Activity list = next(sup);
		ListView all = filled(list, R.id.products_list);
		assertEquals(View.INVISIBLE, find(all, "进口红酒(仅店内销售)").findViewById(R.id.product_buy_btn).getVisibility());
		buy(all, "全麦面包");
		// a product's own page
		find(all, "三元纯牛奶250ml").performClick();
		Activity detail = next(list);
		click(detail, R.id.product_introduce_addCart);
		assertEquals("4", text(detail, R.id.shopping_cart_result_tv));
		// the hot area's product list (another supplier) and a product's page from there
		SmartComApplication.productFlag = true;
		Activity area = Robolectric.buildActivity(ProuuctListActivity.class).setup().get();
		ListView products = filled(area, R.id.products_list);
		buy(products, "宫保鸡丁盖饭");
		find(products, "牛肉拉面").performClick();
		Activity type = next(area);
		click(type, R.id.proType_addCart);
		assertEquals("6", text(type, R.id.shopping_cart_result_tv));
		List<ShoppingCartIterm> items = SmartComApplication.shoppingCart.getShoppingCartItermList();
		assertEquals("清华园便利超市 101:2 103:1 102:1", nums(items.get(0)));
		assertEquals("五道口快餐 201:1 202:1", nums(items.get(1)));
	}

	@Test
	public void d2_editTheCart() throws Exception {
		Activity sup = fillCart("1", "农夫山泉550ml", "农夫山泉550ml", "三元纯牛奶250ml");
		click(sup, R.id.shopping_img_cart);
		Activity cart = next(sup);
		assertEquals("￥7.50", text(cart, R.id.shopCart_Disbursements));
		click(entry(cart, 1), R.id.shopCart_item_add);
		assertEquals("￥11.00", text(cart, R.id.shopCart_Disbursements));
		click(entry(cart, 0), R.id.shopCart_item_sub);
		assertEquals("￥9.00", text(cart, R.id.shopCart_Disbursements));
		// at one left, − asks before it deletes
		click(entry(cart, 0), R.id.shopCart_item_sub);
		assertEquals("是否从购物车中删除农夫山泉550ml?", text(dialog(), R.id.dialog_message));
		click(dialog(), R.id.dialog_positive);
		assertEquals("￥7.00", text(cart, R.id.shopCart_Disbursements));
		assertEquals(2, SmartComApplication.shopCartNum);
		// a typed quantity, then one too big for a number
		EditText num = (EditText) entry(cart, 0).findViewById(R.id.shopCart_item_productNum);
		num.setText("3");
		num.setText("99999999999");
		assertEquals("输入数据不正确", ShadowToast.getTextOfLatestToast());
		assertEquals("清华园便利超市 102:3", nums(SmartComApplication.shoppingCart.getShoppingCartItermList().get(0)));
		// checking out needs a login
		click(cart, R.id.Submit_Order);
		assertEquals("您还没有登录，请先登录", text(dialog(), R.id.dialog_message));
	}

	@Test
	public void d3_checkOutAndSubmitAnOrder() throws Exception {
		String cid = loginNew();
		seed("mycoupons", "{supplierId:'1',couponType:2,ccontent:'满50减5',upAmount:50,minusAmount:5,_customerId:'" + cid + "'}");
		seed("mycoupons", "{supplierId:'2',couponType:1,ccontent:'全单8折',discountPercent:0.8,_customerId:'" + cid + "'}");
		JsonObject voucher = seed("mycoupons", "{supplierId:'2',couponType:3,ccontent:'5元代金券',vouchersValue:5,_customerId:'" + cid + "'}");
		fillCart("1", "农夫山泉550ml", "农夫山泉550ml", "三元纯牛奶250ml");
		Activity sup = fillCart("2", "宫保鸡丁盖饭");
		click(sup, R.id.shopping_img_cart);
		Activity cart = next(sup);
		click(cart, R.id.Submit_Order);
		Activity order = next(cart);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SmartComApplication.mySupCoupons != null;
			}
		});
		ExpandableListView groups = (ExpandableListView) order.findViewById(R.id.order_List);
		// supplier 1: home delivery to the customer's address; its only coupon needs 50
		((RadioButton) child(groups, 0).findViewById(R.id.btn_songhuoshangmen)).setChecked(true);
		Activity choose = next(order);
		row((ListView) choose.findViewById(R.id.AddressChoose_List), 0).performClick();
		assertTrue(choose.isFinishing());
		resume(order);
		click(child(groups, 0), R.id.orderItem_coupons);
		row((ListView) next(order).findViewById(R.id.myCoupons_list), 0).performClick();
		assertEquals("达不到使用金额", ShadowToast.getTextOfLatestToast());
		// supplier 2: the 8折 coupon is taken first; the voucher is chosen instead
		assertEquals("全单8折", text(child(groups, 1), R.id.orderItem_couponName));
		click(child(groups, 1), R.id.orderItem_coupons);
		Activity coupons = next(order);
		row((ListView) coupons.findViewById(R.id.myCoupons_list), 1).performClick();
		assertTrue(coupons.isFinishing());
		resume(order);
		// pick-up at the shop, cash, with a note; no time yet
		View c1 = child(groups, 1);
		((RadioButton) c1.findViewById(R.id.btn_unOnline)).setChecked(true);
		type(c1, R.id.orderItem_mark, "少放辣");
		click(order, R.id.order_submit);
		assertEquals("请选择取货时间!!!", text(dialog(), R.id.txt));
		// the picker opens at now, which is too early; a year later is taken
		click(c1, R.id.time_edt);
		Dialog picker = dialog();
		click(picker, R.id.dialog_positive);
		assertEquals("请选择正确的取货时间！！！", ShadowToast.getTextOfLatestToast());
		WheelView year = (WheelView) picker.findViewById(R.id.year);
		year.setCurrentItem(year.getCurrentItem() + 1);
		click(picker, R.id.dialog_positive);
		assertFalse(picker.isShowing());
		String time = SmartComApplication.currentShoppingCart.getShoppingCartItermList().get(1).getDeliveryTime();
		click(order, R.id.order_submit);
		assertEquals("确认订单？", text(dialog(), R.id.dialog_message));
		click(dialog(), R.id.dialog_positive);
		Activity ok = next(order);

		assertEquals(0, SmartComApplication.shopCartNum);
		assertEquals(0, SmartComApplication.shoppingCart.getShoppingCartItermList().size());
		List<JsonObject> placed = store.where("orders", "_customerId", cid);
		assertEquals(2, placed.size());
		JsonObject o1 = placed.get(0), o2 = placed.get(1);
		// 7.5 + 5 delivery (under 20), online so unpaid; 18 − 5 voucher, cash, to be picked up
		assertEquals("1 5 2 12.5 清华园小区5号楼101", s(o1, "_supplierId", "orderStatus", "deliveryType", "totalAmount")
				+ " " + s(o1.getAsJsonObject("_address"), "customerAddress"));
		assertEquals("2 1 1 13.0 少放辣 " + time, s(o2, "_supplierId", "orderStatus", "deliveryType", "totalAmount", "_customerNote", "_deliveryTime"));
		assertEquals("3", s(voucher, "couponStatus"));
		ListView rows = (ListView) ok.findViewById(R.id.order_success_LV);
		View r1 = row(rows, 0), r2 = row(rows, 1);
		assertEquals("查看订单", text(r2, R.id.oItem_btn));
		assertEquals(CodeFromat.fromat(s(o2, "consumerCode")), text(r2, R.id.oItem_code));
		// the online one is paid from here
		assertEquals("立即支付", text(r1, R.id.oItem_btn));
		click(r1, R.id.oItem_btn);
		assertEquals("￥12.50", text(next(ok), R.id.onlinePay_money));
	}

	@Test
	public void d4_payAnOrderOnline() throws Exception {
		String cid = loginNew();
		JsonObject order = order(cid, "1", 5, 2, "101", 5, 2.0);
		// 待付款 → the order's pay button → card, pay methods, balance → the pay screen
		Activity pay = fromList(order, 5, R.id.order_pay);
		assertEquals("￥10.00", text(pay, R.id.onlinePay_money));
		assertEquals("￥100.00", text(pay, R.id.onlinePay_balance));
		method(pay, "余额支付");
		click(pay, R.id.onlinePay);
		assertEquals(PayOkActivity.class.getName(), nextIntent(pay).getComponent().getClassName());
		assertEquals("1", s(order, "orderStatus"));
		assertEquals("90.0", s(store.find("customers", cid), "cashAmount"));
		assertEquals(1, store.where("billflows", "_customerId", cid).size());
	}

	@Test
	public void d5_listMyOrdersByStatus() throws Exception {
		String cid = loginNew();
		order(cid, "1", 5, 2, "101", 1, 2.0);
		JsonObject toShip = order(cid, "2", 1, 1, "201", 2, 18.0);
		order(cid, "1", 8, 1, "102", 1, 3.5);
		order(cid, "2", 0, 1, "202", 1, 15.0);
		MyPersonalActivity me = Robolectric.buildActivity(MyPersonalActivity.class).setup().get();
		me.onDaiFH(null);
		Activity list = next(me);
		assertEquals("待发货订单", text(list, R.id.txt));
		ListView rows = filled(list, R.id.list);
		assertEquals(1, rows.getAdapter().getCount() - 1);
		View row = row(rows, 0);
		assertEquals("五道口快餐 ￥36.0", text(row, R.id.MyOrder_item_supName) + " " + text(row, R.id.MyOrder_item_money));
		assertEquals(CodeFromat.fromat(s(toShip, "consumerCode")), text(row, R.id.MyOrder_item_pwd));
		me.onALL(null);
		list = next(me);
		assertEquals("所有订单", text(list, R.id.txt));
		assertEquals(4, filled(list, R.id.list).getAdapter().getCount() - 1);
	}

	@Test
	public void d6_orderDetailAndConsumerQrCode() throws Exception {
		String cid = loginNew();
		JsonObject o = order(cid, "1", 8, 1, "101", 3, 2.0);
		String code = CodeFromat.fromat(s(o, "consumerCode"));
		Activity list = Robolectric.buildActivity(DFKOrderActivity.class, new Intent().putExtra("KEY", 8)).setup().get();
		View row = row(filled(list, R.id.list), 0);
		// the row's own QR button
		click(row, R.id.ewm);
		Dialog qr = dialog();
		assertEquals(code, text(qr, R.id.ewm_code));
		assertNotNull(((ImageView) qr.findViewById(R.id.ewm_img)).getDrawable());
		click(row, R.id.MyOrder_item_supplier);
		Activity detail = next(list);
		assertEquals("待收货", text(detail, R.id.orderDetail_state));
		assertEquals("消费密码：" + code, text(detail, R.id.orderDetail_code));
		View line = ((ViewGroup) detail.findViewById(R.id.orderDetail_productEntry)).getChildAt(0);
		assertEquals("农夫山泉550ml 3", text(line, R.id.OrderVerify_item_productName) + " " + text(line, R.id.OrderVerify_item_productNum));
		((ViewGroup) detail.findViewById(R.id.codeLay)).getChildAt(1).performClick();
		assertEquals(code, text(dialog(), R.id.ewm_code));
		click(detail, R.id.orderDetail_supPhone);
		assertEquals("tel:010-62000001", shadowOf(detail).getNextStartedActivity().getData().toString());
		click(detail, R.id.suplier);
		assertEquals(SupplierActivity.class.getName(), nextIntent(detail).getComponent().getClassName());
	}

	@Test
	public void d7_cancelAnOrder() throws Exception {
		JsonObject o = order(loginNew(), "2", 1, 1, "201", 1, 18.0);
		Activity detail = fromList(o, 1, R.id.MyOrder_item_supplier);
		click(detail, R.id.orderDetail_cancle);
		assertEquals("确认取消订单？", text(dialog(), R.id.dialog_message));
		click(dialog(), R.id.dialog_positive);
		waitText(v(detail, R.id.orderDetail_cancle), "订单已取消");
		assertFalse(v(detail, R.id.orderDetail_cancle).isEnabled());
		assertEquals("3", s(o, "orderStatus"));
	}

	@Test
	public void d8_rateAnOrder() throws Exception {
		JsonObject o = order(loginNew(), "5", 0, 1, "501", 2, 6.8);
		Activity rate = fromList(o, 0, R.id.order_pj);
		ViewGroup items = (ViewGroup) rate.findViewById(R.id.list);
		assertEquals("商家满意度", text(items.getChildAt(0), R.id.txt));
		assertEquals("烟台红富士苹果", text(items.getChildAt(1), R.id.name));
		// three stars for the shop, five (untouched) for the apples
		View star = items.getChildAt(0).findViewById(R.id.star);
		star.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, star.getWidth() / 2f, 1, 0));
		type(items.getChildAt(0), R.id.edt, "送得慢");
		type(items.getChildAt(1), R.id.edt, "很甜");
		((DPJActivity) rate).onSub(null);
		waitFor(finished(rate));
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2", s(o, "orderStatus"));
		List<JsonObject> grades = store.where("grades", "_ordersId", s(o, "id"));
		assertEquals("1 3 送得慢", s(grades.get(0), "gradeType", "grade", "content"));
		assertEquals("2 5 很甜 501", s(grades.get(1), "gradeType", "grade", "content", "_productId"));
	}

	// ------------------------------------------------------------ rules and error paths

	@Test
	public void payByMemberCardChecksThePayPassword() throws Exception {
		String cid = loginNew();
		JsonObject card = seed("memberCards", "{cardNum:'880000009999',cashAmount:50.0,levelName:'普通会员',_shopNo:'1',_customerId:'" + cid + "'}");
		JsonObject order = order(cid, "1", 5, 2, "103", 2, 8.0);
		Activity pay = fromList(order, 5, R.id.order_pay);
		click(pay, R.id.onlinePay);
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		method(pay, "会员卡支付");
		click(pay, R.id.onlinePay);
		assertEquals("支付密码不能为空", ShadowToast.getTextOfLatestToast());
		type(pay, R.id.onlinePay_pwd, "111111");
		click(pay, R.id.onlinePay);
		waitFor(toastIs("支付密码错误"));
		assertEquals("5", s(order, "orderStatus"));
		type(pay, R.id.onlinePay_pwd, "654321");
		click(pay, R.id.onlinePay);
		assertEquals(PayOkActivity.class.getName(), nextIntent(pay).getComponent().getClassName());
		assertEquals("34.0", s(card, "cashAmount"));
		assertEquals("1", s(order, "orderStatus"));
	}

	@Test
	public void unionPayAnswersCancelAndBalanceMustSuffice() throws Exception {
		String cid = loginNew();
		JsonObject order = order(cid, "3", 5, 2, "301", 1, 168.0);
		Activity detail = fromList(order, 5, R.id.MyOrder_item_supplier);
		click(detail, R.id.pay);
		// the detail screen loads no pay methods: the pay screen does
		Activity pay = next(detail);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SmartComApplication.payMethods != null;
			}
		});
		method(pay, "余额支付");
		click(pay, R.id.onlinePay);
		assertEquals("余额不足，请选择其他支付方式", ShadowToast.getTextOfLatestToast());
		method(pay, "会员卡支付");
		type(pay, R.id.onlinePay_pwd, "654321");
		click(pay, R.id.onlinePay);
		assertEquals("您还没有该商家的会员卡", ShadowToast.getTextOfLatestToast());
		method(pay, "银联在线支付");
		click(pay, R.id.onlinePay);
		Intent plugin = nextIntent(pay);
		Activity up = Robolectric.buildActivity(PayResultActivity.class, plugin).setup().get();
		shadowOf(pay).receiveResult(plugin, shadowOf(up).getResultCode(), shadowOf(up).getResultIntent());
		assertEquals(PayNoActivity.class.getName(), nextIntent(pay).getComponent().getClassName());
		assertEquals("5", s(order, "orderStatus"));
		assertEquals("100.0", s(store.find("customers", cid), "cashAmount"));
	}

	@Test
	public void cmbPayBackCancelsTheBankOrder() throws Exception {
		String cid = loginNew();
		// a shop without member cards: the pay chain goes on without one
		JsonObject order = order(cid, "3", 5, 2, "301", 1, 168.0);
		Activity pay = fromList(order, 5, R.id.order_pay);
		method(pay, "招商银行一网通支付");
		click(pay, R.id.onlinePay);
		Activity cmb = next(pay);
		JsonObject bank = store.findBy("cmborders", "_customerId", cid);
		assertEquals(s(bank, "cmbOrderCode"), cmb.getIntent().getStringExtra("key"));
		cmb.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("已经取消操作!!!", ShadowToast.getTextOfLatestToast());
		waitFor(finished(cmb));
		assertEquals("cancelled", s(bank, "_status"));
		assertEquals("5", s(order, "orderStatus"));
	}

	@Test
	public void ordersPageByTwenty() throws Exception {
		String cid = loginNew();
		for (int i = 0; i < 21; i++)
			order(cid, "1", 8, 1, "101", 1, 2.0);
		Activity list = Robolectric.buildActivity(DFKOrderActivity.class, new Intent().putExtra("KEY", 8)).setup().get();
		ListView rows = filled(list, R.id.list);
		waitText(ReflectionHelpers.getField(list, "loadMore"), "点击查看更多");
		assertEquals(20, rows.getAdapter().getCount() - 1);
		((TextView) ReflectionHelpers.getField(list, "loadMore")).performClick();
		waitText(ReflectionHelpers.getField(list, "loadMore"), "已无更多订单");
		assertEquals(21, rows.getAdapter().getCount() - 1);
	}

	@Test
	public void cancelRefusedByTheServerShowsWhy() throws Exception {
		JsonObject o = order(loginNew(), "1", 1, 1, "101", 1, 2.0);
		Activity detail = fromList(o, 1, R.id.MyOrder_item_supplier);
		// the shop has shipped it meanwhile
		o.addProperty("orderStatus", 8);
		click(detail, R.id.orderDetail_cancle);
		click(dialog(), R.id.dialog_positive);
		waitFor(toastIs("该订单当前状态不能取消"));
		assertEquals("取消订单", text(detail, R.id.orderDetail_cancle));
		assertEquals("8", s(o, "orderStatus"));
	}

	@Test
	public void waitPayListAndPayChoiceWorkWhenStarted() throws Exception {
		order(loginNew(), "2", 5, 2, "202", 2, 15.0);
		// what the personal center's (unused) task does before it starts the list
		SmartComApplication.payOrderList = new PersonalService(RuntimeEnvironment.getApplication()).loadMyOrders(5, 10, 1);
		Activity wait = Robolectric.buildActivity(MyWaitPayOrderActivity.class).setup().get();
		View row = row((ListView) wait.findViewById(R.id.myOrder_List), 0);
		assertEquals("五道口快餐 ￥30.0", text(row, R.id.MyOrder_item_supName) + " " + text(row, R.id.MyOrder_item_money));
		click(row, R.id.MyOrder_item_supplier);
		assertEquals("待付款", text(next(wait), R.id.orderDetail_state));
		click(row, R.id.pay);
		assertEquals("￥30.00", text(next(wait), R.id.onlinePay_money));
		// OrderPayActivity: the pay choice for one cart item
		fillCart("3", "铜锅涮肉套餐");
		Activity choice = Robolectric.buildActivity(OrderPayActivity.class, new Intent().putExtra("position", 0)).setup().get();
		click(choice, R.id.pay_cod);
		assertEquals(1, SmartComApplication.shoppingCart.getShoppingCartItermList().get(0).getPaymentMethod());
		assertTrue(choice.isFinishing());
	}

	// ------------------------------------------------------------ helpers

	/** a fresh customer (balance 100, one address, pay password 654321), logged in; returns the id */
	private String loginNew() throws Exception {
		String phone = "136" + store.digits(8);
		JsonObject c = seed("customers", "{userName:'买家',contactMobile:'" + phone + "',sex:1,cashAmount:100.0,creditPoint:0,customeralliances:[],"
				+ "customerfollows:[],hotareaCustomers:[],customeraddresses:[{id:'" + store.nextId() + "',customerName:'张三',telephone:'" + phone
				+ "',customerAddress:'清华园小区5号楼101',description:''}],_password:'" + MDEncode.encode("123456") + "',_passwordPay:'"
				+ MDEncode.encode("654321") + "'}");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_ePhone, phone);
		type(login, R.id.login_ePwd, "123456");
		click(login, R.id.login_btuEnter);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SmartComApplication.customer != null;
			}
		});
		return Store.s(c, "id");
	}

	/** an order of the customer with one product line */
	private JsonObject order(String cid, String supplierId, int status, int payment, String productId, int qty, double price) {
		JsonObject p = store.find("products", productId);
		return seed("orders", "{orderSequence:'2015040112" + store.digits(5) + "',consumerCode:'" + store.digits(12) + "',managerNote:'',totalAmount:"
				+ qty * price + ",timeCreated:'2015-04-01T12:00:00',orderStatus:" + status + ",stockingStatus:0,paymentMethod:" + payment
				+ ",deliveryType:1,ordersiterms:[{quantity:" + qty + ",productPrice:" + price + ",isPurchase:1,product:{id:'" + productId
				+ "',pname:'" + Store.s(p, "pname") + "',imgUrl:'" + Store.s(p, "imgUrl") + "'}}],_customerId:'" + cid + "',_supplierId:'"
				+ supplierId + "'}");
	}

	/** a record the local server holds (coupons valid till 2035) */
	private JsonObject seed(String table, String json) {
		JsonObject o = JsonParser.parseString(json).getAsJsonObject();
		if (table.equals("mycoupons")) {
			o.addProperty("couponStatus", 2);
			o.addProperty("validBeginTime", "2015-01-01T00:00:00");
			o.addProperty("validEndTime", "2035-12-31T23:59:59");
		}
		synchronized (store) {
			return store.add(table, o);
		}
	}

	/** opens the supplier's page (as a supplier list does) and taps the buy button of each named hot product */
	private static Activity fillCart(String supplierId, String... names) throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		new SupplierUtil(from).loadSupplier(supplierId);
		Activity sup = next(from);
		ListView hot = filled(sup, R.id.supplier_introduce_Promotlon_list);
		for (String n : names)
			buy(hot, n);
		return sup;
	}

	/** the order list for that status, the order's row, a tap on its view: the screen it opens */
	private static Activity fromList(JsonObject o, int key, int view) throws Exception {
		Activity list = Robolectric.buildActivity(DFKOrderActivity.class, new Intent().putExtra("KEY", key)).setup().get();
		ListView rows = filled(list, R.id.list);
		for (int i = 0; i < rows.getAdapter().getCount() - 1; i++)
			if (((Orders) rows.getAdapter().getItem(i)).getId().equals(Store.s(o, "id"))) {
				row(rows, i).findViewById(view).performClick();
				return next(list);
			}
		throw new AssertionError("order not listed");
	}

	/** waits until the screen's list has rows */
	private static ListView filled(Activity a, int id) throws Exception {
		final ListView l = (ListView) a.findViewById(id);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return l.getAdapter() != null && l.getAdapter().getCount() > l.getFooterViewsCount();
			}
		});
		return l;
	}

	private static View row(ListView l, int i) {
		return l.getAdapter().getView(i, null, l);
	}

	/** the row that names the product */
	private static View find(ListView l, String name) {
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View v = row(l, i), t = v.findViewById(R.id.supplier_product_name);
			if (t != null && name.equals(((TextView) t).getText().toString()))
				return v;
		}
		throw new AssertionError("no row " + name);
	}

	private static void buy(ListView l, String name) {
		click(find(l, name), R.id.product_buy_btn);
	}

	/** "supplier id:num ..." of a cart item */
	private static String nums(ShoppingCartIterm item) {
		StringBuilder b = new StringBuilder(item.getSupplier().getCompanyName());
		for (Product p : item.getProducts())
			b.append(' ').append(p.getId()).append(':').append(p.getNum());
		return b.toString();
	}

	/** the product row of the cart's first group as the list now shows it */
	private static View entry(Activity cart, int i) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView l = (ListView) cart.findViewById(R.id.shopCart_List);
		return ((ViewGroup) l.getChildAt(0).findViewById(R.id.shopCart_productItem_entry)).getChildAt(i);
	}

	/** the details of an order group, as the screen builds them */
	private static View child(ExpandableListView l, int group) {
		return l.getExpandableListAdapter().getChildView(group, 0, true, null, l);
	}

	/** checks the pay method of that name */
	private static void method(Activity pay, String name) {
		RadioGroup g = (RadioGroup) pay.findViewById(R.id.onlinePay_methods);
		for (int i = 0; i < g.getChildCount(); i++)
			if (name.equals(((RadioButton) g.getChildAt(i)).getText().toString()))
				((RadioButton) g.getChildAt(i)).setChecked(true);
	}

	/** the values, space separated */
	private static String s(JsonObject o, String... keys) {
		StringBuilder b = new StringBuilder();
		for (String k : keys)
			b.append(b.length() == 0 ? "" : " ").append(Store.s(o, k));
		return b.toString();
	}

	/** the view in a screen, dialog or row */
	private static View v(Object on, int id) {
		return on instanceof Activity ? ((Activity) on).findViewById(id) : on instanceof Dialog ? ((Dialog) on).findViewById(id) : ((View) on).findViewById(id);
	}

	private static void click(Object on, int id) {
		v(on, id).performClick();
	}

	private static void type(Object on, int id, String s) {
		((EditText) v(on, id)).setText(s);
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** what the screen shows once it has drawn again */
	private static String text(Object on, int id) {
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) v(on, id)).getText().toString();
	}

	/** the screen comes back to the front (after the one it opened finished) */
	private static void resume(Activity a) {
		ReflectionHelpers.callInstanceMethod(a, "onResume");
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Callable<Boolean> toastIs(final String s) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return s.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	private static void waitText(final Object view, final String s) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return s.equals(((TextView) view).getText().toString());
			}
		});
	}

	private static Callable<Boolean> finished(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	private static void waitFor(Callable<Boolean> c) throws Exception {
		TestEnv.waitFor(c);
	}

	/** waits for the next activity the screen starts */
	private static Intent nextIntent(final Activity from) throws Exception {
		final Intent[] i = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (i[0] = shadowOf(from).getNextStartedActivity()) != null;
			}
		});
		return i[0];
	}

	/** waits for the next activity the screen starts and builds it */
	private static Activity next(Activity from) throws Exception {
		Intent i = nextIntent(from);
		@SuppressWarnings("unchecked")
		Class<Activity> cls = (Class<Activity>) Class.forName(i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}
}
