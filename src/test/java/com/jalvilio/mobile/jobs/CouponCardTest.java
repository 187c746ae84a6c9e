package com.jalvilio.mobile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalvilio.mobile.TestEnv;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.http.SmartHttpClient;
import com.jalvilio.mobile.service.SupplierService;
import com.jalvilio.mobile.util.MDEncode;
import com.jalvilio.mobile.view.BillPayActivity;
import com.jalvilio.mobile.view.CardActivity;
import com.jalvilio.mobile.view.CardOperateActivity;
import com.jalvilio.mobile.view.CouponDetailActivity;
import com.jalvilio.mobile.view.LoginActivity;
import com.jalvilio.mobile.view.MemBerCartRecordActivity;
import com.jalvilio.mobile.view.MyCouponsActivity;
import com.jalvilio.mobile.view.MyMemberCartActivity;
import com.jalvilio.mobile.view.MyPersonalActivity;
import com.jalvilio.mobile.view.PaySupplierActivity;
import com.jalvilio.mobile.view.SetPayPwdActivity;
import com.jalvilio.mobile.view.SupplierActivity;
import com.jalvilio.mobile.view.SupplierCouponsActivity;
import com.unionpay.UPPayAssistEx;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stub.backend.Store;

/** Jobs E1–E8 (coupons and member cards), through the app's own screens against the local backend. */
@RunWith(RobolectricTestRunner.class)
public class CouponCardTest {

	private Store store;

	@Before
	public void setUp() {
		store = TestEnv.backend().store();
		((DefaultHttpClient) SmartHttpClient.getHttpClient()).getCookieStore().clear();
		SmartComApplication.serverPath = TestEnv.backend().baseUrl() + "/";
		SmartComApplication.choseCity = "北京市";
		SmartComApplication.choseCityCode = "010";
		SmartComApplication.customer = null;
		SmartComApplication.currentSupplier = null;
		SmartComApplication.supCoupons = null;
		SmartComApplication.myCoupons = null;
		SmartComApplication.memberCarts = null;
		SmartComApplication.consumerrecords = null;
		SmartComApplication.mPref.edit().putString("username_key", "").putString("password_key", "").commit();
		UPPayAssistEx.setResultForTest(null);
		ShadowToast.reset();
	}

	// ------------------------------------------------------------ jobs

	@Test
	public void e1_receiveSupplierCoupons() throws Exception {
		String phone = newCustomer("领券人");
		login(phone);
		SupplierActivity sup = supplier("1");
		sup.onDiscount(null);
		SupplierCouponsActivity coupons = (SupplierCouponsActivity) next(sup);
		final ListView lv = (ListView) coupons.findViewById(R.id.supCoupons_list);
		waitFor(count(lv, 2));
		assertEquals("清华园便利超市", text(coupons, R.id.supCoupons_supplier_name));

		// 领取 on the first row: it leaves the not-received list
		View row = row(lv, 0);
		assertEquals("10元代金券", text(row, R.id.supCoupons_item_name));
		row.findViewById(R.id.supCoupons_item_btn).performClick();
		waitFor(toastIs("领取成功"));
		assertEquals(1, lv.getAdapter().getCount());
		String cid = SmartComApplication.customer.getId();
		assertEquals(1, store.where("mycoupons", "_customerId", cid).size());

		// the other one through its detail screen
		row(lv, 0).performClick();
		CouponDetailActivity detail = (CouponDetailActivity) next(coupons);
		assertEquals("满50减5", text(detail, R.id.coupon_detail_content));
		assertEquals("领取优惠券", text(detail, R.id.coupon_detail_code));
		ShadowToast.reset();
		click(detail, R.id.coupon_detail_getCoupon);
		waitFor(toastIs("领取成功"));
		JsonObject mc = store.where("mycoupons", "_customerId", cid).get(1);
		assertEquals("2", Store.s(mc, "_couponId"));
		assertEquals("优惠券码：" + Store.s(mc, "code"), text(detail, R.id.coupon_detail_code));

		// back on the list (refetched on resume), the left half of the tabs shows both as received
		resume(coupons);
		waitFor(count(lv, 0));
		touch(coupons.findViewById(R.id.supCoupons_img), 0.25);
		assertEquals(2, lv.getAdapter().getCount());
	}

	@Test
	public void e2_viewMyCoupons() throws Exception {
		String phone = newCustomer("券多多");
		String cid = Store.s(store.customerByLogin(phone), "id");
		myCoupon(cid, "1", 2, "2035-12-31T23:59:59", "可用的券");
		myCoupon(cid, "1", 3, "2035-12-31T23:59:59", "用过的券");
		myCoupon(cid, "2", 2, "2015-02-01T00:00:00", "过期的券");
		MyPersonalActivity personal = personal(phone);
		click(personal, R.id.personal_Coupon);
		MyCouponsActivity my = (MyCouponsActivity) next(personal);
		ListView lv = (ListView) my.findViewById(R.id.myCoupons_list);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("可用的券", text(row(lv, 0), R.id.supCoupons_item_name));

		View tabs = my.findViewById(R.id.myCoupons_img);
		touch(tabs, 0.5);
		assertEquals("用过的券", text(row(lv, 0), R.id.supCoupons_item_name));
		touch(tabs, 0.9);
		assertEquals("五道口快餐", text(row(lv, 0), R.id.myCoupons_supplier_name));
		assertEquals("过期的券", text(row(lv, 0), R.id.supCoupons_item_name));
	}

	@Test
	public void e3_listMyMemberCards() throws Exception {
		String phone = newCustomer("两张卡");
		String cid = Store.s(store.customerByLogin(phone), "id");
		String no = Store.s(memberCard(cid, "1", 50.0), "cardNum");
		memberCard(cid, "2", 0.0);
		MyPersonalActivity personal = personal(phone);
		click(personal, R.id.personal_menber_cart);
		MyMemberCartActivity list = (MyMemberCartActivity) next(personal);
		ListView lv = (ListView) list.findViewById(R.id.myMemCart_list);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("清华园便利超市", text(row(lv, 0), R.id.memberCart_SupName));
		assertEquals("￥50.0", text(row(lv, 0), R.id.memberCart_money));
		// no balance, no balance row
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.memberCart_lay_1).getVisibility());

		shadowOf(lv).performItemClick(0);
		CardActivity card = (CardActivity) next(list);
		waitFor(visible(card, R.id.lay_have_card));
		assertEquals("No." + no, text(card, R.id.cart_number));
		assertEquals("余额:50.0", text(card, R.id.cart_Balance));
		assertEquals(View.VISIBLE, card.findViewById(R.id.cart_btn_Recharge).getVisibility());
	}

	@Test
	public void e4_claimSupplierCard() throws Exception {
		String phone = newCustomer("新会员");
		login(phone);
		SupplierActivity sup = supplier("2");
		sup.onMember(null);
		final CardActivity card = (CardActivity) next(sup);
		// no card yet: the server's reason is shown
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf((WebView) card.findViewById(R.id.web)).getLastLoadDataWithBaseURL() != null;
			}
		});
		assertEquals("您还没有该商家的会员卡，请先领取", shadowOf((WebView) card.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data);
		assertEquals(View.GONE, card.findViewById(R.id.lay_have_card).getVisibility());

		card.onGetCard(null);
		waitFor(visible(card, R.id.lay_have_card));
		String cid = SmartComApplication.customer.getId();
		JsonObject mine = store.findBy("memberCards", "_customerId", cid);
		assertEquals("2", Store.s(mine, "_shopNo"));
		assertEquals("No." + Store.s(mine, "cardNum"), text(card, R.id.cart_number));
		assertEquals("积分:0", text(card, R.id.cart_Integral));
	}

	@Test
	public void e5_viewCardRecords() throws Exception {
		String phone = newCustomer("看记录");
		String card1 = Store.s(memberCard(Store.s(store.customerByLogin(phone), "id"), "1", 50.0), "id");
		record(card1, 100, "1", "2015-03-01T09:30:00");
		record(card1, 50, "2", "2015-03-02T18:20:00");
		login(phone);
		CardActivity card = card("1");
		card.onRecord(null);
		MemBerCartRecordActivity records = (MemBerCartRecordActivity) next(card);
		ListView lv = (ListView) records.findViewById(R.id.lv);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("-￥50.00", text(row(lv, 0), R.id.money));
		assertEquals("清华园便利超市", text(row(lv, 0), R.id.description));
		assertEquals("+￥100.00", text(row(lv, 1), R.id.money));
	}

	@Test
	public void e6_rechargeOrUpgradeCard() throws Exception {
		login("13800000000");
		CardActivity card = card("1");
		card.onRecharge(null);
		CardOperateActivity charge = (CardOperateActivity) next(card);
		final ListView lv = (ListView) charge.findViewById(R.id.list);
		waitFor(count(lv, 2));
		assertEquals("充200.0送30.0", text(row(lv, 1), R.id.txt));
		int before = store.list("unionpayTns").size();
		row(lv, 1).findViewById(R.id.buy).performClick();
		pay(charge);
		// the stand-in answers unpaid: the screen stays for another try
		assertEquals("用户取消了支付", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(charge.isFinishing());
		JsonObject tn = store.list("unionpayTns").get(before);
		assertEquals("unpaid", Store.s(tn, "_status"));
		assertEquals("2", Store.s(tn.getAsJsonObject("_request"), "rechargeId"));
		assertEquals("2", Store.s(tn.getAsJsonObject("_request"), "type"));

		// without the plugin the app offers to install it (no payment screen opens)
		UPPayAssistEx.setPluginForTest(-1);
		row(lv, 0).findViewById(R.id.buy).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "完成购买需要安装银联支付控件，是否安装？".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			}
		});
		assertNull(shadowOf(charge).peekNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(toastIs("安装失败")); // this build carries no plugin package in its assets

		card.onUpgrade(null);
		CardOperateActivity upgrade = (CardOperateActivity) next(card);
		final ListView lv2 = (ListView) upgrade.findViewById(R.id.list);
		waitFor(count(lv2, 1));
		assertEquals("金卡会员", text(row(lv2, 0), R.id.txt));
		UPPayAssistEx.setResultForTest("success");
		row(lv2, 0).findViewById(R.id.buy).performClick();
		pay(upgrade);
		assertEquals("支付成功！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(finished(upgrade));
		assertEquals("3", Store.s(store.list("unionpayTns").get(before + 2).getAsJsonObject("_request"), "type"));
	}

	@Test
	public void e7_payBillWithCard() throws Exception {
		String phone = newCustomer("买单人");
		JsonObject c = store.customerByLogin(phone);
		c.addProperty("_passwordPay", MDEncode.encode("8888"));
		JsonObject mc = memberCard(Store.s(c, "id"), "1", 80.0);
		// from my member cards: the card's shop has a branch, so one must be picked first
		MyPersonalActivity personal = personal(phone);
		click(personal, R.id.personal_menber_cart);
		MyMemberCartActivity list = (MyMemberCartActivity) next(personal);
		shadowOf((ListView) list.findViewById(R.id.myMemCart_list)).performItemClick(0);
		CardActivity card = (CardActivity) next(list);
		waitFor(visible(card, R.id.lay_have_card));
		card.onPay(null);
		BillPayActivity bill = (BillPayActivity) next(card);
		bill.onPay(null);
		assertEquals("请选择买单商家", ShadowToast.getTextOfLatestToast());
		bill.onChooseSJ(null);
		Intent pick = nextIntent(bill);
		PaySupplierActivity branches = Robolectric.buildActivity(PaySupplierActivity.class, pick).setup().get();
		final ListView lv = (ListView) branches.findViewById(R.id.list);
		waitFor(count(lv, 3)); // two branches and the footer
		shadowOf(lv).performItemClick(position(lv, "清华园便利超市(科技园店)"));
		assertTrue(branches.isFinishing());
		shadowOf(bill).receiveResult(pick, shadowOf(branches).getResultCode(), shadowOf(branches).getResultIntent());
		assertEquals("清华园便利超市(科技园店)", text(bill, R.id.bill_pay_supplier));

		type(bill, R.id.pay_money_edt, "12.345");
		assertEquals("12.34", text(bill, R.id.pay_money_edt));
		bill.onPay(null);
		Dialog dlg = ShadowDialog.getLatestDialog();
		dlg.findViewById(R.id.dialog_positive).performClick();
		assertEquals("支付密码不能为空", ((EditText) dlg.findViewById(R.id.pay_pwd_edt)).getError().toString());
		((EditText) dlg.findViewById(R.id.pay_pwd_edt)).setText("8888");
		dlg.findViewById(R.id.dialog_positive).performClick();
		waitFor(finished(bill));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(67.66, Store.d(mc, "cashAmount"), 0.001);
		JsonObject rec = store.where("consumerrecords", "membercardId", Store.s(mc, "id")).get(0);
		assertEquals("清华园便利超市(科技园店)", Store.s(rec, "consumerName"));
	}

	@Test
	public void e8_setPayPassword() throws Exception {
		String phone = newCustomer("设密码");
		memberCard(Store.s(store.customerByLogin(phone), "id"), "1", 10.0);
		login(phone);
		CardActivity card = card("1");
		card.onPay(null);
		SetPayPwdActivity set = (SetPayPwdActivity) next(card);
		assertEquals("您还未设置支付密码,请先设置支付密码", ShadowToast.getTextOfLatestToast());
		type(set, R.id.login_pwd_edt, "123456");
		set.onFirst(null);
		waitFor(visible(set, R.id.Second_Steps_ly));
		type(set, R.id.sms_code_edt, store.smsCodes.get(phone));
		set.onSecond(null);
		waitFor(visible(set, R.id.Third_Steps_ly));
		type(set, R.id.pay_pwd_edt, "246810");
		set.onDone(null);
		waitFor(finished(set));
		assertEquals(MDEncode.encode("246810"), Store.s(store.customerByLogin(phone), "_passwordPay"));
	}

	// ------------------------------------------------------------ rules and error paths

	@Test
	public void couponsNeedAnIssueAndALogin() throws Exception {
		SmartComApplication.currentSupplier = new SupplierService(SmartComApplication.getInstance()).loadSupplier("4");
		SupplierActivity none = Robolectric.buildActivity(SupplierActivity.class).setup().get();
		none.onDiscount(null);
		assertEquals("商家还没发放优惠券...", ShadowToast.getTextOfLatestToast());

		// logged out: all are listed as not received, and 领取 asks to log in
		SupplierActivity sup = supplier("1");
		sup.onDiscount(null);
		SupplierCouponsActivity coupons = (SupplierCouponsActivity) next(sup);
		ListView lv = (ListView) coupons.findViewById(R.id.supCoupons_list);
		assertEquals(2, lv.getAdapter().getCount());
		row(lv, 0).findViewById(R.id.supCoupons_item_btn).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertEquals("您还没有登录，请先登录", ((TextView) dlg.findViewById(R.id.dialog_message)).getText().toString());
		dlg.findViewById(R.id.dialog_positive).performClick();
		assertEquals(LoginActivity.class.getName(), nextIntent(coupons).getComponent().getClassName());
	}

	@Test
	public void billPayChecksAmountAndPayPassword() throws Exception {
		String phone = newCustomer("输错人");
		JsonObject c = store.customerByLogin(phone);
		c.addProperty("_passwordPay", MDEncode.encode("8888"));
		JsonObject mc = memberCard(Store.s(c, "id"), "2", 30.0);
		login(phone);
		// a shop that went offline takes no card payment
		JsonObject prog = store.findBy("cardPrograms", "_shopNo", "2");
		prog.addProperty("supplierStatus", 2);
		try {
			card("2").onPay(null);
			assertEquals("该商家已经下线", ShadowToast.getTextOfLatestToast());
		} finally {
			prog.addProperty("supplierStatus", 1);
		}
		CardActivity card = card("2");
		card.onPay(null);
		BillPayActivity bill = (BillPayActivity) next(card);
		// a shop without branches is the payee at once
		assertEquals("五道口快餐", text(bill, R.id.bill_pay_supplier));
		bill.onPay(null);
		assertEquals("请与服务员确定消费金额", ShadowToast.getTextOfLatestToast());
		type(bill, R.id.pay_money_edt, "10");
		bill.onPay(null);
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.pay_pwd_edt)).setText("1111");
		dlg.findViewById(R.id.dialog_positive).performClick();
		waitFor(toastIs("支付密码错误"));
		assertFalse(bill.isFinishing());
		assertEquals(30.0, Store.d(mc, "cashAmount"), 0.001);
	}

	@Test
	public void setPayPasswordChecksEachStep() throws Exception {
		String phone = newCustomer("步步查");
		login(phone);
		SetPayPwdActivity set = Robolectric.buildActivity(SetPayPwdActivity.class).setup().get();
		set.onFirst(null);
		assertEquals("请输入登录密码", ((EditText) set.findViewById(R.id.login_pwd_edt)).getError().toString());
		type(set, R.id.login_pwd_edt, "654321");
		set.onFirst(null);
		waitFor(toastIs("登录密码错误"));
		assertEquals(View.VISIBLE, set.findViewById(R.id.First_Steps_ly).getVisibility());
		type(set, R.id.login_pwd_edt, "123456");
		set.onFirst(null);
		waitFor(visible(set, R.id.Second_Steps_ly));
		set.onSecond(null);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		type(set, R.id.sms_code_edt, "000000x");
		set.onSecond(null);
		waitFor(toastIs("验证码错误"));
		assertEquals(View.GONE, set.findViewById(R.id.Third_Steps_ly).getVisibility());
		assertNull(Store.s(store.customerByLogin(phone), "_passwordPay"));
	}

	@Test
	public void expiredSessionLogsInAgain() throws Exception {
		String phone = newCustomer("掉线人");
		memberCard(Store.s(store.customerByLogin(phone), "id"), "1", 10.0);
		login(phone);
		CardActivity card = card("1");
		// the server forgets the session: the record request answers "10000" and the app logs in again
		((DefaultHttpClient) SmartHttpClient.getHttpClient()).getCookieStore().clear();
		SmartComApplication.customer.setNickName("旧的");
		card.onRecord(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "掉线人".equals(SmartComApplication.customer.getNickName());
			}
		});
		assertNull(shadowOf(card).peekNextStartedActivity());
	}

	// ------------------------------------------------------------ helpers

	/** a fresh customer (password 123456) so that jobs that change data touch no seeded one */
	private String newCustomer(String nick) {
		String phone = "136" + store.digits(8);
		JsonObject c = new JsonObject();
		c.addProperty("userName", nick);
		c.addProperty("contactMobile", phone);
		c.addProperty("sex", 3);
		c.addProperty("cashAmount", 0.0);
		c.addProperty("creditPoint", 0);
		for (String k : new String[] { "customeralliances", "customeraddresses", "customerfollows", "hotareaCustomers" })
			c.add(k, new JsonArray());
		c.addProperty("_password", MDEncode.encode("123456"));
		synchronized (store) {
			store.add("customers", c);
		}
		return phone;
	}

	private JsonObject memberCard(String customerId, String shopNo, double cash) {
		JsonObject o = new JsonObject();
		o.addProperty("cardNum", "88" + store.digits(10));
		o.addProperty("cashAmount", cash);
		o.addProperty("creditPoint", 0);
		o.addProperty("levelName", "普通会员");
		o.addProperty("_customerId", customerId);
		o.addProperty("_shopNo", shopNo);
		o.addProperty("_rebate", 0.9);
		synchronized (store) {
			return store.add("memberCards", o);
		}
	}

	private void record(String cardId, double consume, String type, String time) {
		JsonObject o = new JsonObject();
		o.addProperty("membercardId", cardId);
		o.addProperty("consume", consume);
		o.addProperty("consumeTime", time);
		o.addProperty("consumerName", "清华园便利超市");
		o.addProperty("consumerType", type);
		synchronized (store) {
			store.add("consumerrecords", o);
		}
	}

	private void myCoupon(String customerId, String supplierId, int status, String end, String content) {
		JsonObject o = new JsonObject();
		o.addProperty("code", store.digits(12));
		o.addProperty("supplierId", supplierId);
		o.addProperty("couponType", 3);
		o.addProperty("ccontent", content);
		o.addProperty("companyName", "");
		o.addProperty("description", "");
		o.addProperty("couponStatus", status);
		o.addProperty("validBeginTime", "2015-01-01T00:00:00");
		o.addProperty("validEndTime", end);
		o.addProperty("vouchersValue", 10);
		o.addProperty("_customerId", customerId);
		synchronized (store) {
			store.add("mycoupons", o);
		}
	}

	/** logs in through the login screen (password 123456) */
	private void login(String phone) throws Exception {
		store.customerByLogin(phone).addProperty("_password", MDEncode.encode("123456"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_ePhone, phone);
		type(login, R.id.login_ePwd, "123456");
		click(login, R.id.login_btuEnter);
		waitFor(finished(login));
	}

	private MyPersonalActivity personal(String phone) throws Exception {
		login(phone);
		return Robolectric.buildActivity(MyPersonalActivity.class).setup().get();
	}

	/** the supplier's page, as a supplier list opens it (the list loads the supplier first) */
	private SupplierActivity supplier(String id) throws Exception {
		SmartComApplication.currentSupplier = new SupplierService(SmartComApplication.getInstance()).loadSupplier(id);
		return Robolectric.buildActivity(SupplierActivity.class).setup().get();
	}

	/** the member card screen of the supplier, opened from its page; waits for the card */
	private CardActivity card(String supplierId) throws Exception {
		SupplierActivity sup = supplier(supplierId);
		sup.onMember(null);
		CardActivity card = (CardActivity) next(sup);
		waitFor(visible(card, R.id.lay_have_card));
		return card;
	}

	/** the payment plugin stand-in answers; its result goes back to the screen */
	private static void pay(Activity from) throws Exception {
		Intent i = nextIntent(from);
		assertEquals("com.unionpay.PayResultActivity", i.getComponent().getClassName());
		assertTrue(i.getStringExtra("tn").length() > 0);
		Activity plugin = Robolectric.buildActivity(com.unionpay.PayResultActivity.class, i).setup().get();
		shadowOf(from).receiveResult(i, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
	}

	/** the screen comes back to the front (after the one it opened finished) */
	private static void resume(Activity a) {
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(a, "onResume");
	}

	/** a touch at the given fraction of the view's width */
	private static void touch(View v, double at) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) (v.getWidth() * at), 1, 0));
	}

	private static int position(ListView lv, String name) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) instanceof com.jalvilio.mobile.entity.Supplier
					&& name.equals(((com.jalvilio.mobile.entity.Supplier) lv.getAdapter().getItem(i)).getCompanyName()))
				return i;
		throw new AssertionError(name);
	}

	private static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** waits for the next activity the screen starts and builds it */
	private static Activity next(Activity from) throws Exception {
		Intent i = nextIntent(from);
		@SuppressWarnings("unchecked")
		Class<Activity> cls = (Class<Activity>) Class.forName(i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	private static Intent nextIntent(final Activity from) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(from).getNextStartedActivity();
	}

	private static void waitFor(Callable<Boolean> c) throws Exception {
		TestEnv.waitFor(c);
	}

	private static Callable<Boolean> finished(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	private static Callable<Boolean> visible(final Activity a, final int id) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(id).getVisibility() == View.VISIBLE;
			}
		};
	}

	private static Callable<Boolean> count(final ListView lv, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() == n;
			}
		};
	}

	private static Callable<Boolean> toastIs(final String s) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return s.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}
}
