/*
 * Walks the cart, checkout, payment and order-history screens through the app's own navigation
 * against the local Store. Each test checks both what the screens show and what the store's
 * orders, coupons, customers, cards and bill rows hold afterwards. Most tests create a fresh
 * customer with buyer(), then seed orders or coupons with order() and coupon() and reach the
 * screen under test with fillCart, fromList or orders. Lists and server answers arrive in the
 * background, so views are read only after filled, waitFor or toastIs. The static cart and
 * counters on SmartComApplication are read directly to check the effect of taps.
 */
package com.jalvilio.mobile.jobs;

import static com.jalvilio.mobile.TestEnv.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import com.jalvilio.mobile.entity.Orders;
import com.jalvilio.mobile.entity.Product;
import com.jalvilio.mobile.entity.ShoppingCartIterm;
import com.jalvilio.mobile.timeutil.WheelView;
import com.jalvilio.mobile.util.CodeFromat;
import com.jalvilio.mobile.util.MDEncode;
import com.jalvilio.mobile.view.DFKOrderActivity;
import com.jalvilio.mobile.view.DPJActivity;
import com.jalvilio.mobile.view.MyPersonalActivity;
import com.jalvilio.mobile.view.PayNoActivity;
import com.jalvilio.mobile.view.PayOkActivity;
import com.jalvilio.mobile.view.ProuuctListActivity;
import com.jalvilio.mobile.view.SupplierActivity;
import com.unionpay.PayResultActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stub.backend.Store;

/** Jobs D1–D8 (cart, orders, payment), through the app's own screens against the local backend. */
@RunWith(RobolectricTestRunner.class)
public class CartOrderPayTest {

	/**
	 * Each test runs inside TestEnv's rule, and the statically imported helpers such as store()
	 * and login act on the environment it provides.
	 */
	@Rule
	public final TestRule env = TestEnv.rule();

	/**
	 * One Store handle for the test. Helpers add rows through it and assertions read rows back by
	 * collection and key.
	 */
	private final Store store = store();

	/**
	 * Before any screen starts, the city code is set to "010" and area "1" is chosen.
	 */
	@Before
	public void setUp() {
		SmartComApplication.choseCityCode = "010";
		area("1");
	}

	// ------------------------------------------------------------ jobs

	@Test
	public void d1_addToCartFromEachBuyButton() throws Exception {
		// a supplier's page: its hot products
		Activity sup = fillCart("1", "农夫山泉550ml", "农夫山泉550ml");
		// Two taps on the same product raise the cart badge to 2.
		assertEquals("2", text(sup, R.id.shopping_cart_result_tv));
		// all its products: the wine sold only in the shop has no buy button
		Activity list = next(sup, R.id.supplier_introduce_list_btn);
		ListView all = filled(list, R.id.products_list);
		// The shop-only wine keeps its row, but its buy button is INVISIBLE.
		assertEquals(View.INVISIBLE, v(row(all, "进口红酒(仅店内销售)"), R.id.product_buy_btn).getVisibility());
		buy(all, "全麦面包");
		// a product's own page
		row(all, "三元纯牛奶250ml").performClick();
		Activity detail = next(list);
		click(detail, R.id.product_introduce_addCart);
		// Four products are now in the cart: two waters, the bread and the milk.
		assertEquals("4", text(detail, R.id.shopping_cart_result_tv));
		// the hot area's product list (another supplier) and a product's page from there
		SmartComApplication.productFlag = true;
		Activity area = start(ProuuctListActivity.class);
		ListView products = filled(area, R.id.products_list);
		buy(products, "宫保鸡丁盖饭");
		row(products, "牛肉拉面").performClick();
		Activity type = next(area);
		click(type, R.id.proType_addCart);
		// The badge counts all six taps across both suppliers as one number.
		assertEquals("6", text(type, R.id.shopping_cart_result_tv));
		List<ShoppingCartIterm> items = SmartComApplication.shoppingCart.getShoppingCartItermList();
		// Items are grouped per supplier in the order first added, with product id:quantity in tap
		// order: water 101 twice, then bread 103, then milk 102.
		assertEquals("清华园便利超市 101:2 103:1 102:1", nums(items.get(0)));
		assertEquals("五道口快餐 201:1 202:1", nums(items.get(1)));
	}

	@Test
	public void d2_editTheCart() throws Exception {
		Activity cart = next(fillCart("1", "农夫山泉550ml", "农夫山泉550ml", "三元纯牛奶250ml"), R.id.shopping_img_cart);
		// Two waters at 2.00 and one milk at 3.50 make 7.50.
		assertEquals("￥7.50", text(cart, R.id.shopCart_Disbursements));
		click(entry(cart, 1), R.id.shopCart_item_add);
		// A second milk: 4.00 + 7.00 = 11.00.
		assertEquals("￥11.00", text(cart, R.id.shopCart_Disbursements));
		click(entry(cart, 0), R.id.shopCart_item_sub);
		// One water fewer: 2.00 + 7.00 = 9.00.
		assertEquals("￥9.00", text(cart, R.id.shopCart_Disbursements));
		// at one left, − asks before it deletes
		click(entry(cart, 0), R.id.shopCart_item_sub);
		assertEquals("是否从购物车中删除农夫山泉550ml?", dialogMessage());
		click(dialog(), R.id.dialog_positive);
		// With the water deleted only two milks remain, so the total is 7.00 and the count is 2.
		assertEquals("￥7.00", text(cart, R.id.shopCart_Disbursements));
		assertEquals(2, SmartComApplication.shopCartNum);
		// a typed quantity, then one too big for a number
		EditText num = (EditText) v(entry(cart, 0), R.id.shopCart_item_productNum);
		num.setText("3");
		// Typing 3 updates the total straight away: 3 × 3.50 = 10.50.
		assertEquals("￥10.50", text(cart, R.id.shopCart_Disbursements));
		assertEquals(3, SmartComApplication.shopCartNum);
		num.setText("99999999999");
		assertEquals("输入数据不正确", toast());
		// The oversized entry is refused and the held quantity stays 3.
		assertEquals("清华园便利超市 102:3", nums(SmartComApplication.shoppingCart.getShoppingCartItermList().get(0)));
		// + on a cleared quantity counts on from the one held
		View milk = entry(cart, 0);
		((EditText) v(milk, R.id.shopCart_item_productNum)).setText("");
		click(milk, R.id.shopCart_item_add);
		// + on the emptied field counts from the held 3, so the milk goes to 4.
		assertEquals("清华园便利超市 102:4", nums(SmartComApplication.shoppingCart.getShoppingCartItermList().get(0)));
		// checking out needs a login
		click(cart, R.id.Submit_Order);
		assertEquals("您还没有登录，请先登录", dialogMessage());
	}

	@Test
	public void d3_checkOutAndSubmitAnOrder() throws Exception {
		String cid = buyer();
		// Supplier 1's only coupon needs an order of 50, while its cart below comes to just 7.50.
		coupon("{supplierId:'1',couponType:2,ccontent:'满50减5',upAmount:50,minusAmount:5,_customerId:'" + cid + "'}");
		coupon("{supplierId:'2',couponType:1,ccontent:'全单8折',discountPercent:0.8,_customerId:'" + cid + "'}");
		JsonObject voucher = coupon("{supplierId:'2',couponType:3,ccontent:'5元代金券',vouchersValue:5,_customerId:'" + cid + "'}");
		fillCart("1", "农夫山泉550ml", "农夫山泉550ml", "三元纯牛奶250ml");
		Activity cart = next(fillCart("2", "宫保鸡丁盖饭"), R.id.shopping_img_cart);
		Activity order = next(cart, R.id.Submit_Order);
		// The order screen loads the customer's coupons in the background, so the groups are read
		// only once mySupCoupons is set.
		waitFor(() -> SmartComApplication.mySupCoupons != null);
		ExpandableListView groups = (ExpandableListView) v(order, R.id.order_List);
		// supplier 1: home delivery to the customer's address; its only coupon needs 50
		((RadioButton) v(child(groups, 0), R.id.btn_songhuoshangmen)).setChecked(true);
		Activity choose = next(order);
		row((ListView) v(choose, R.id.AddressChoose_List), 0).performClick();
		assertTrue(choose.isFinishing());
		// The order screen is brought back after the address chooser finishes, as happens when
		// that screen closes.
		resume(order);
		click(child(groups, 0), R.id.orderItem_coupons);
		row((ListView) v(next(order), R.id.myCoupons_list), 0).performClick();
		// Row 0 is the 满50减5 coupon, refused because 7.50 is below 50.
		assertEquals("达不到使用金额", toast());
		// supplier 2: the 8折 coupon is taken first; the voucher is chosen instead
		assertEquals("全单8折", text(child(groups, 1), R.id.orderItem_couponName));
		click(child(groups, 1), R.id.orderItem_coupons);
		Activity coupons = next(order);
		// Row 1 of supplier 2's coupons is the 5元 voucher, picked instead of the preselected 8折.
		row((ListView) v(coupons, R.id.myCoupons_list), 1).performClick();
		assertTrue(coupons.isFinishing());
		resume(order);
		// pick-up at the shop, cash, with a note; no time yet
		View c1 = child(groups, 1);
		((RadioButton) v(c1, R.id.btn_unOnline)).setChecked(true);
		type(c1, R.id.orderItem_mark, "少放辣");
		click(order, R.id.order_submit);
		assertEquals("请选择取货时间!!!", text(dialog(), R.id.txt));
		// the picker opens at now, which is too early; a year later is taken
		click(c1, R.id.time_edt);
		// The date picker dialog stays referenced so its year wheel can be moved after the first
		// refusal.
		Dialog picker = dialog();
		click(picker, R.id.dialog_positive);
		assertEquals("请选择正确的取货时间！！！", toast());
		WheelView year = (WheelView) v(picker, R.id.year);
		year.setCurrentItem(year.getCurrentItem() + 1);
		click(picker, R.id.dialog_positive);
		assertFalse(picker.isShowing());
		// The chosen time is read from the cart item so it can be compared with the stored order's
		// _deliveryTime.
		String time = SmartComApplication.currentShoppingCart.getShoppingCartItermList().get(1).getDeliveryTime();
		click(order, R.id.order_submit);
		assertEquals("确认订单？", dialogMessage());
		click(dialog(), R.id.dialog_positive);
		Activity ok = next(order);

		// Submitting empties the cart and resets the badge count.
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
		ListView rows = (ListView) v(ok, R.id.order_success_LV);
		View r1 = row(rows, 0), r2 = row(rows, 1);
		assertEquals("查看订单", text(r2, R.id.oItem_btn));
		// The cash order's row shows its consumer code as CodeFromat.fromat formats it.
		assertEquals(CodeFromat.fromat(s(o2, "consumerCode")), text(r2, R.id.oItem_code));
		// the online one is paid from here
		assertEquals("立即支付", text(r1, R.id.oItem_btn));
		click(r1, R.id.oItem_btn);
		// Paying the online order from here opens the pay screen for its 12.50.
		assertEquals("￥12.50", text(next(ok), R.id.onlinePay_money));
	}

	@Test
	public void d4_payAnOrderOnline() throws Exception {
		String cid = buyer();
		// Five items at 2.0 give a total of 10.0 against the buyer's balance of 100.
		JsonObject order = order(cid, "1", 5, 2, "101", 5, 2.0);
		// 待付款 → the order's pay button → card, pay methods, balance → the pay screen
		Activity pay = fromList(order, 5, R.id.order_pay);
		assertEquals("￥10.00", text(pay, R.id.onlinePay_money));
		assertEquals("￥100.00", text(pay, R.id.onlinePay_balance));
		method(pay, "余额支付");
		click(pay, R.id.onlinePay);
		assertEquals(PayOkActivity.class.getName(), nextName(pay));
		assertEquals("1", s(order, "orderStatus"));
		// Balance 100 − 10 = 90.0. Exactly one bill row is written.
		assertEquals("90.0", s(store.find("customers", cid), "cashAmount"));
		assertEquals(1, store.where("billflows", "_customerId", cid).size());
	}

	@Test
	public void d5_listMyOrdersByStatus() throws Exception {
		String cid = buyer();
		// Statuses 5, 1, 8 and 0. Only the status-1 order belongs in 待发货.
		order(cid, "1", 5, 2, "101", 1, 2.0);
		JsonObject toShip = order(cid, "2", 1, 1, "201", 2, 18.0);
		order(cid, "1", 8, 1, "102", 1, 3.5);
		order(cid, "2", 0, 1, "202", 1, 15.0);
		MyPersonalActivity me = start(MyPersonalActivity.class);
		// The list handlers are called directly with null for their View.
		me.onDaiFH(null);
		Activity list = next(me);
		assertEquals("待发货订单", text(list, R.id.txt));
		ListView rows = filled(list, R.id.list);
		assertEquals(1, count(rows));
		View row = row(rows, 0);
		// 2 × 18.0 gives the 36.0 shown.
		assertEquals("五道口快餐 ￥36.0", text(row, R.id.MyOrder_item_supName) + " " + text(row, R.id.MyOrder_item_money));
		assertEquals(CodeFromat.fromat(s(toShip, "consumerCode")), text(row, R.id.MyOrder_item_pwd));
		me.onALL(null);
		list = next(me);
		assertEquals("所有订单", text(list, R.id.txt));
		assertEquals(4, count(filled(list, R.id.list)));
	}

	@Test
	public void d6_orderDetailAndConsumerQrCode() throws Exception {
		// A status-8 order with three waters, listed under key 8.
		JsonObject o = order(buyer(), "1", 8, 1, "101", 3, 2.0);
		String code = CodeFromat.fromat(s(o, "consumerCode"));
		Activity list = orders(8);
		View row = row(filled(list, R.id.list), 0);
		// the row's own QR button
		click(row, R.id.ewm);
		assertEquals(code, text(dialog(), R.id.ewm_code));
		assertNotNull(((ImageView) v(dialog(), R.id.ewm_img)).getDrawable());
		click(row, R.id.MyOrder_item_supplier);
		Activity detail = next(list);
		assertEquals("待收货", text(detail, R.id.orderDetail_state));
		assertEquals("消费密码：" + code, text(detail, R.id.orderDetail_code));
		View line = ((ViewGroup) v(detail, R.id.orderDetail_productEntry)).getChildAt(0);
		assertEquals("农夫山泉550ml 3", text(line, R.id.OrderVerify_item_productName) + " " + text(line, R.id.OrderVerify_item_productNum));
		((ViewGroup) v(detail, R.id.codeLay)).getChildAt(1).performClick();
		assertEquals(code, text(dialog(), R.id.ewm_code));
		click(detail, R.id.orderDetail_supPhone);
		// The supplier's phone starts an intent with its tel: number.
		assertEquals("tel:010-62000001", shadowOf(detail).getNextStartedActivity().getDataString());
		click(detail, R.id.suplier);
		assertEquals(SupplierActivity.class.getName(), nextName(detail));
	}

	@Test
	public void d7_cancelAnOrder() throws Exception {
		JsonObject o = order(buyer(), "2", 1, 1, "201", 1, 18.0);
		Activity detail = fromList(o, 1, R.id.MyOrder_item_supplier);
		click(detail, R.id.orderDetail_cancle);
		assertEquals("确认取消订单？", dialogMessage());
		click(dialog(), R.id.dialog_positive);
		// Polls, because the cancel answer arrives in the background and only then the button text
		// changes.
		waitFor(textIs(detail, R.id.orderDetail_cancle, "订单已取消"));
		assertFalse(v(detail, R.id.orderDetail_cancle).isEnabled());
		// The stored order moves from status 1 to 3.
		assertEquals("3", s(o, "orderStatus"));
	}

	@Test
	public void d8_rateAnOrder() throws Exception {
		JsonObject o = order(buyer(), "5", 0, 1, "501", 2, 6.8);
		// Status key 0 lists the order, and its rate button opens the rating screen.
		DPJActivity rate = fromList(o, 0, R.id.order_pj);
		ViewGroup items = (ViewGroup) v(rate, R.id.list);
		assertEquals("商家满意度", text(items.getChildAt(0), R.id.txt));
		assertEquals("烟台红富士苹果", text(items.getChildAt(1), R.id.name));
		// three stars for the shop, five (untouched) for the apples
		View star = v(items.getChildAt(0), R.id.star);
		// A touch at half the star bar's width, at y 1, sets the shop's grade to 3 of 5.
		star.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, star.getWidth() / 2f, 1, 0));
		type(items.getChildAt(0), R.id.edt, "送得慢");
		type(items.getChildAt(1), R.id.edt, "很甜");
		rate.onSub(null);
		waitFor(finished(rate));
		assertEquals("评价成功", toast());
		assertEquals("2", s(o, "orderStatus"));
		List<JsonObject> grades = store.where("grades", "_ordersId", s(o, "id"));
		assertEquals("1 3 送得慢", s(grades.get(0), "gradeType", "grade", "content"));
		// Grades are stored in screen order: type 1 for the shop, type 2 for a product together
		// with its _productId. The product keeps the default 5.
		assertEquals("2 5 很甜 501", s(grades.get(1), "gradeType", "grade", "content", "_productId"));
	}

	// ------------------------------------------------------------ rules and error paths

	@Test
	public void payByMemberCardChecksThePayPassword() throws Exception {
		String cid = buyer();
		// Card balance 50. The order below costs 2 × 8.0 = 16.
		JsonObject card = add("memberCards", "{cardNum:'880000009999',cashAmount:50.0,levelName:'普通会员',_shopNo:'1',_customerId:'" + cid + "'}");
		JsonObject order = order(cid, "1", 5, 2, "103", 2, 8.0);
		Activity pay = fromList(order, 5, R.id.order_pay);
		click(pay, R.id.onlinePay);
		assertEquals("请选择支付方式", toast());
		method(pay, "会员卡支付");
		click(pay, R.id.onlinePay);
		// With no password typed, the check fails before any request.
		assertEquals("支付密码不能为空", toast());
		type(pay, R.id.onlinePay_pwd, "111111");
		click(pay, R.id.onlinePay);
		// The wrong password is refused only by the server's answer, so the toast is awaited, and
		// the order stays unpaid.
		waitFor(toastIs("支付密码错误"));
		assertEquals("5", s(order, "orderStatus"));
		type(pay, R.id.onlinePay_pwd, "654321");
		click(pay, R.id.onlinePay);
		assertEquals(PayOkActivity.class.getName(), nextName(pay));
		// 50 − 16 = 34.0 left on the card.
		assertEquals("34.0", s(card, "cashAmount"));
		assertEquals("1", s(order, "orderStatus"));
	}

	@Test
	public void unionPayAnswersCancelAndBalanceMustSuffice() throws Exception {
		String cid = buyer();
		// A total of 168.0 is more than the buyer's balance of 100.
		JsonObject order = order(cid, "3", 5, 2, "301", 1, 168.0);
		Activity detail = fromList(order, 5, R.id.MyOrder_item_supplier);
		// the detail screen loads no pay methods: the pay screen does
		Activity pay = next(detail, R.id.pay);
		// The pay screen loads its methods in the background. They must be present before a method
		// can be checked.
		waitFor(() -> SmartComApplication.payMethods != null);
		method(pay, "余额支付");
		click(pay, R.id.onlinePay);
		assertEquals("余额不足，请选择其他支付方式", toast());
		method(pay, "会员卡支付");
		type(pay, R.id.onlinePay_pwd, "654321");
		click(pay, R.id.onlinePay);
		assertEquals("您还没有该商家的会员卡", toast());
		method(pay, "银联在线支付");
		click(pay, R.id.onlinePay);
		Intent plugin = nextIntent(pay);
		PayResultActivity up = start(plugin);
		// The plugin screen's result is fed back to the pay screen. It leads to PayNoActivity,
		// with the order and balance unchanged.
		result(pay, plugin, up);
		assertEquals(PayNoActivity.class.getName(), nextName(pay));
		assertEquals("5", s(order, "orderStatus"));
		assertEquals("100.0", s(store.find("customers", cid), "cashAmount"));
	}

	@Test
	public void cmbPayBackCancelsTheBankOrder() throws Exception {
		String cid = buyer();
		// a shop without member cards: the pay chain goes on without one
		JsonObject order = order(cid, "3", 5, 2, "301", 1, 168.0);
		Activity pay = fromList(order, 5, R.id.order_pay);
		method(pay, "招商银行一网通支付");
		Activity cmb = next(pay, R.id.onlinePay);
		// Choosing this method writes a bank order for the customer. Its code is the "key" extra
		// of the bank screen.
		JsonObject bank = store.findBy("cmborders", "_customerId", cid);
		assertEquals(s(bank, "cmbOrderCode"), cmb.getIntent().getStringExtra("key"));
		cmb.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("已经取消操作!!!", toast());
		waitFor(finished(cmb));
		// The back key marks the bank order cancelled, and the shop order stays unpaid.
		assertEquals("cancelled", s(bank, "_status"));
		assertEquals("5", s(order, "orderStatus"));
	}

	@Test
	public void ordersPageByTwenty() throws Exception {
		String cid = buyer();
		// Twenty-one status-8 orders: one more than a page of 20.
		for (int i = 0; i < 21; i++)
			order(cid, "1", 8, 1, "101", 1, 2.0);
		Activity list = orders(8);
		ListView rows = filled(list, R.id.list);
		// The footer view is read from the activity's loadMore field by reflection.
		TextView more = ReflectionHelpers.getField(list, "loadMore");
		waitFor(() -> "点击查看更多".equals(more.getText().toString()));
		assertEquals(20, count(rows));
		more.performClick();
		// The footer tap loads the one remaining order, and the footer then says none are left.
		waitFor(() -> "已无更多订单".equals(more.getText().toString()));
		assertEquals(21, count(rows));
	}

	@Test
	public void cancelRefusedByTheServerShowsWhy() throws Exception {
		JsonObject o = order(buyer(), "1", 1, 1, "101", 1, 2.0);
		Activity detail = fromList(o, 1, R.id.MyOrder_item_supplier);
		// the shop has shipped it meanwhile
		o.addProperty("orderStatus", 8);
		click(detail, R.id.orderDetail_cancle);
		click(dialog(), R.id.dialog_positive);
		waitFor(toastIs("该订单当前状态不能取消"));
		// The button keeps its text, and the stored status stays 8.
		assertEquals("取消订单", text(detail, R.id.orderDetail_cancle));
		assertEquals("8", s(o, "orderStatus"));
	}

	// ------------------------------------------------------------ helpers

	/** a fresh customer (balance 100, one address, pay password 654321), logged in; returns the id */
	private String buyer() throws Exception {
		// The balance and the MDEncode form of the pay password go straight onto the customer row.
		// One address with a fresh store id is appended to its customeraddresses array, and then
		// the customer logs in by phone.
		JsonObject c = customer("买家");
		c.addProperty("cashAmount", 100.0);
		c.addProperty("_passwordPay", MDEncode.encode("654321"));
		Store.a(c, "customeraddresses").add(JsonParser.parseString("{id:'" + store.nextId() + "',customerName:'张三',telephone:'"
				+ phone(c) + "',customerAddress:'清华园小区5号楼101',description:''}"));
		login(phone(c));
		return id(c);
	}

	/** an order of the customer with one product line */
	private JsonObject order(String cid, String supplierId, int status, int payment, String productId, int qty, double price) {
		// The stored product is read so the order line can copy its pname and imgUrl. totalAmount
		// is qty × price, for example 5 × 2.0 = 10.0. Sequence and consumer code take 5 and 12
		// digits from store.digits.
		JsonObject p = store.find("products", productId);
		return add("orders", "{orderSequence:'2015040112" + store.digits(5) + "',consumerCode:'" + store.digits(12) + "',managerNote:'',totalAmount:"
				+ qty * price + ",timeCreated:'2015-04-01T12:00:00',orderStatus:" + status + ",stockingStatus:0,paymentMethod:" + payment
				+ ",deliveryType:1,ordersiterms:[{quantity:" + qty + ",productPrice:" + price + ",isPurchase:1,product:{id:'" + productId
				+ "',pname:'" + Store.s(p, "pname") + "',imgUrl:'" + Store.s(p, "imgUrl") + "'}}],_customerId:'" + cid + "',_supplierId:'"
				+ supplierId + "'}");
	}

	/** a coupon of the customer, valid till 2035 */
	private static JsonObject coupon(String json) {
		// Every coupon is stored with couponStatus 2. A used voucher is later read back as 3.
		JsonObject o = add("mycoupons", json);
		o.addProperty("couponStatus", 2);
		o.addProperty("validBeginTime", "2015-01-01T00:00:00");
		o.addProperty("validEndTime", "2035-12-31T23:59:59");
		return o;
	}

	/** opens the supplier's page (as a supplier list does) and taps the buy button of each named hot product */
	private static Activity fillCart(String supplierId, String... names) throws Exception {
		// filled waits for the hot list to have rows before any buy button is tapped.
		Activity sup = supplierPage(supplierId);
		ListView hot = filled(sup, R.id.supplier_introduce_Promotlon_list);
		for (String n : names)
			buy(hot, n);
		return sup;
	}

	private static Activity orders(int key) throws Exception {
		// The status key goes to the order list screen as the "KEY" extra.
		return start(DFKOrderActivity.class, new Intent().putExtra("KEY", key));
	}

	/** the order list for that status, the order's row, a tap on its view: the screen it opens */
	private static <T extends Activity> T fromList(JsonObject o, int key, int view) throws Exception {
		// Scans the listed rows, compares each adapter item's id with the stored order's id, taps
		// the given view of the first match and returns the screen that tap starts.
		Activity list = orders(key);
		ListView rows = filled(list, R.id.list);
		for (int i = 0; i < count(rows); i++)
			if (((Orders) rows.getAdapter().getItem(i)).getId().equals(id(o))) {
				click(row(rows, i), view);
				return next(list);
			}
		throw new AssertionError("order not listed");
	}

	/** waits until the screen's list has rows */
	private static ListView filled(Activity a, int id) throws Exception {
		ListView l = (ListView) v(a, id);
		// Polls until the adapter counts at least one row, since lists fill in the background.
		waitFor(() -> count(l) > 0);
		return l;
	}

	private static void buy(ListView l, String name) {
		// Finds the row by product name and taps its buy button.
		click(row(l, name), R.id.product_buy_btn);
	}

	/** "supplier id:num ..." of a cart item */
	private static String nums(ShoppingCartIterm item) {
		// Builds the supplier's name followed by " id:num" for each product in the item's list
		// order, as the assertions compare.
		StringBuilder b = new StringBuilder(item.getSupplier().getCompanyName());
		for (Product p : item.getProducts())
			b.append(' ').append(p.getId()).append(':').append(p.getNum());
		return b.toString();
	}

	/** the product row of the cart's first group as the list now shows it */
	private static View entry(Activity cart, int i) {
		// Pending work runs first so the view reflects the latest quantities. Only the first
		// supplier group's product entries are reached.
		idle();
		ListView l = (ListView) v(cart, R.id.shopCart_List);
		return ((ViewGroup) v(l.getChildAt(0), R.id.shopCart_productItem_entry)).getChildAt(i);
	}

	/** the details of an order group, as the screen builds them */
	private static View child(ExpandableListView l, int group) {
		// Asks the adapter for the group's first child with no view to reuse, so each call returns
		// a new view.
		return l.getExpandableListAdapter().getChildView(group, 0, true, null, l);
	}

	/** checks the pay method of that name */
	private static void method(Activity pay, String name) {
		// Checks every radio button whose text equals the name. When none matches, the group is
		// left as it was.
		RadioGroup g = (RadioGroup) v(pay, R.id.onlinePay_methods);
		for (int i = 0; i < g.getChildCount(); i++)
			if (name.equals(((RadioButton) g.getChildAt(i)).getText().toString()))
				((RadioButton) g.getChildAt(i)).setChecked(true);
	}

	/** the values, space separated */
	private static String s(JsonObject o, String... keys) {
		// Joins Store.s of each key with single spaces. The space is left out only while the
		// builder is still empty.
		StringBuilder b = new StringBuilder();
		for (String k : keys)
			b.append(b.length() == 0 ? "" : " ").append(Store.s(o, k));
		return b.toString();
	}
}
