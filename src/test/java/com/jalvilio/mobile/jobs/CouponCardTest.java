/*
 * Drives the coupon and member-card screens end to end under Robolectric. Each test seeds
 * customers, cards, coupons or records into the shared backend store, opens screens the way a user
 * would (supplier page, personal centre, card screen), and then checks both what the views show
 * and what the store holds afterward. TestEnv helpers fetch the next started activity, wait for
 * asynchronous loads and read toasts and dialogs. In payment flows the plugin intent is started as
 * PayResultActivity, and its result is fed back to the screen that asked. Static city fields and
 * the payment result are reset before each test because they outlive a single activity.
 */
package com.jalvilio.mobile.jobs;

import static com.jalvilio.mobile.TestEnv.*;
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

import com.google.gson.JsonObject;
import com.jalvilio.mobile.TestEnv;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.util.MDEncode;
import com.jalvilio.mobile.view.BillPayActivity;
import com.jalvilio.mobile.view.CardActivity;
import com.jalvilio.mobile.view.CouponDetailActivity;
import com.jalvilio.mobile.view.LoginActivity;
import com.jalvilio.mobile.view.PaySupplierActivity;
import com.jalvilio.mobile.view.SetPayPwdActivity;
import com.jalvilio.mobile.view.SupplierActivity;
import com.unionpay.PayResultActivity;
import com.unionpay.UPPayAssistEx;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.backend.Store;

/** Jobs E1–E8 (coupons and member cards), through the app's own screens against the local backend. */
@RunWith(RobolectricTestRunner.class)
public class CouponCardTest {

	/**
	 * The rule from TestEnv wraps every test; the store and helper calls below are used inside it.
	 */
	@Rule
	public final TestRule env = TestEnv.rule();

	/**
	 * The store is read after screens act, so assertions check the backend's records and not only
	 * the UI.
	 */
	private final Store store = store();

	@Before
	public void setUp() {
		// These are static fields that survive between tests, so each test starts in the same
		// city.
		SmartComApplication.choseCity = "北京市";
		SmartComApplication.choseCityCode = "010";
		// Clears any result a previous test set; e6 sets "success" for its upgrade, and null is
		// the state under which e6's first payment comes back unpaid.
		UPPayAssistEx.setResultForTest(null);
	}

	// ------------------------------------------------------------ jobs

	@Test
	public void e1_receiveSupplierCoupons() throws Exception {
		// The returned customer's id is what the store's mycoupons records are matched against
		// below.
		JsonObject c = loginNew("领券人");
		SupplierActivity sup = supplierPage("1");
		sup.onDiscount(null);
		Activity coupons = next(sup);
		ListView lv = (ListView) v(coupons, R.id.supCoupons_list);
		// The list fills asynchronously, so the test waits for the two not-received rows before
		// reading the header.
		waitFor(rows(lv, 2));
		assertEquals("清华园便利超市", text(coupons, R.id.supCoupons_supplier_name));

		// 领取 on the first row: it leaves the not-received list
		assertEquals("10元代金券", text(row(lv, 0), R.id.supCoupons_item_name));
		// Receiving the first coupon removes it from the list: two rows become one, and exactly
		// one mycoupons record then exists for this customer.
		click(row(lv, 0), R.id.supCoupons_item_btn);
		waitFor(toastIs("领取成功"));
		assertEquals(1, count(lv));
		assertEquals(1, store.where("mycoupons", "_customerId", id(c)).size());

		// the other one through its detail screen
		row(lv, 0).performClick();
		// The remaining row opens its detail screen, whose code field shows a receive prompt until
		// the coupon is taken.
		CouponDetailActivity detail = next(coupons);
		assertEquals("满50减5", text(detail, R.id.coupon_detail_content));
		assertEquals("领取优惠券", text(detail, R.id.coupon_detail_code));
		click(detail, R.id.coupon_detail_getCoupon);
		waitFor(() -> text(detail, R.id.coupon_detail_code).startsWith("优惠券码："));
		// Index 1 is this customer's second record, the one just received from the detail screen,
		// so it must point at coupon 2. Its code is then expected with a space after every four
		// characters except at the end, so a code 123456789012 reads 1234 5678 9012.
		JsonObject mc = store.where("mycoupons", "_customerId", id(c)).get(1);
		assertEquals("2", Store.s(mc, "_couponId"));
		// shown in groups of four, as on every other coupon screen
		assertEquals("优惠券码：" + Store.s(mc, "code").replaceAll("(.{4})(?!$)", "$1 "), text(detail, R.id.coupon_detail_code));

		// back on the list (refetched on resume), the left half of the tabs shows both as received
		resume(coupons);
		// Both coupons are now received, so the not-received side of the refetched list must be
		// empty.
		waitFor(rows(lv, 0));
		// 0.25 of the width hits the left half: on a 400 px wide image the touch lands at x 100, y
		// 1.
		touch(v(coupons, R.id.supCoupons_img), 0.25);
		assertEquals(2, count(lv));
	}

	@Test
	public void e2_viewMyCoupons() throws Exception {
		// The three coupons fall on three tabs: status 2 ending in 2035 on the first, status 3 on
		// the middle one (touch at 0.5), and status 2 ending in 2015 on the last (touch at 0.9),
		// so the past end date alone moves a coupon there.
		JsonObject c = customer("券多多");
		myCoupon(id(c), "1", 2, "2035-12-31T23:59:59", "可用的券");
		myCoupon(id(c), "1", 3, "2035-12-31T23:59:59", "用过的券");
		myCoupon(id(c), "2", 2, "2015-02-01T00:00:00", "过期的券");
		Activity my = next(personal(phone(c)), R.id.personal_Coupon);
		ListView lv = (ListView) v(my, R.id.myCoupons_list);
		assertEquals(1, count(lv));
		assertEquals("可用的券", text(row(lv, 0), R.id.supCoupons_item_name));

		touch(v(my, R.id.myCoupons_img), 0.5);
		assertEquals("用过的券", text(row(lv, 0), R.id.supCoupons_item_name));
		touch(v(my, R.id.myCoupons_img), 0.9);
		// The expired coupon belongs to supplier 2, and its row shows that supplier's name.
		assertEquals("五道口快餐", text(row(lv, 0), R.id.myCoupons_supplier_name));
		assertEquals("过期的券", text(row(lv, 0), R.id.supCoupons_item_name));
	}

	@Test
	public void e3_listMyMemberCards() throws Exception {
		JsonObject c = customer("两张卡");
		// memberCard returns the added record; its generated cardNum is kept to match against the
		// card screen.
		String no = Store.s(memberCard(id(c), "1", 50.0), "cardNum");
		memberCard(id(c), "2", 0.0);
		Activity list = next(personal(phone(c)), R.id.personal_menber_cart);
		ListView lv = (ListView) v(list, R.id.myMemCart_list);
		assertEquals(2, count(lv));
		assertEquals("清华园便利超市", text(row(lv, 0), R.id.memberCart_SupName));
		// The balance is shown as "￥" followed by the double, so 50.0 reads "￥50.0".
		assertEquals("￥50.0", text(row(lv, 0), R.id.memberCart_money));
		// no balance, no balance row
		assertEquals(View.GONE, v(row(lv, 1), R.id.memberCart_lay_1).getVisibility());

		// Opening the first row starts the card screen, which loads the card asynchronously; hence
		// the wait for the have-card layout.
		shadowOf(lv).performItemClick(0);
		CardActivity card = next(list);
		waitFor(visible(card, R.id.lay_have_card));
		assertEquals("No." + no, text(card, R.id.cart_number));
		assertEquals("余额:50.0", text(card, R.id.cart_Balance));
		assertEquals(View.VISIBLE, v(card, R.id.cart_btn_Recharge).getVisibility());
	}

	@Test
	public void e4_claimSupplierCard() throws Exception {
		// A fresh customer has no card at supplier 2.
		JsonObject c = loginNew("新会员");
		SupplierActivity sup = supplierPage("2");
		sup.onMember(null);
		CardActivity card = next(sup);
		// no card yet: the server's reason is shown
		WebView web = (WebView) v(card, R.id.web);
		// The screen puts the server's message into the WebView through loadDataWithBaseURL; the
		// test waits until such a load is recorded.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertEquals("您还没有该商家的会员卡，请先领取", shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertEquals(View.GONE, v(card, R.id.lay_have_card).getVisibility());

		// Claiming creates this customer's memberCards record for shop 2 and switches the screen
		// to the have-card layout with zero points.
		card.onGetCard(null);
		waitFor(visible(card, R.id.lay_have_card));
		JsonObject mine = store.findBy("memberCards", "_customerId", id(c));
		assertEquals("2", Store.s(mine, "_shopNo"));
		assertEquals("No." + Store.s(mine, "cardNum"), text(card, R.id.cart_number));
		assertEquals("积分:0", text(card, R.id.cart_Integral));
	}

	@Test
	public void e5_viewCardRecords() throws Exception {
		JsonObject c = customer("看记录");
		String card1 = id(memberCard(id(c), "1", 50.0));
		// Two records on card1: type 1 with 100 and type 2 with 50. The list puts the 03-02 record
		// first, so type 2 shows as "-￥50.00" and type 1 as "+￥100.00", both with two decimals.
		add("consumerrecords", "{membercardId:'" + card1 + "',consume:100,consumeTime:'2015-03-01T09:30:00',consumerName:'清华园便利超市',consumerType:'1'}");
		add("consumerrecords", "{membercardId:'" + card1 + "',consume:50,consumeTime:'2015-03-02T18:20:00',consumerName:'清华园便利超市',consumerType:'2'}");
		login(phone(c));
		// card() needs the login to hold a card at this supplier, since it waits for the have-card
		// layout.
		CardActivity card = card("1");
		card.onRecord(null);
		ListView lv = (ListView) v(next(card), R.id.lv);
		assertEquals(2, count(lv));
		assertEquals("-￥50.00", text(row(lv, 0), R.id.money));
		assertEquals("清华园便利超市", text(row(lv, 0), R.id.description));
		assertEquals("+￥100.00", text(row(lv, 1), R.id.money));
	}

	@Test
	public void e6_rechargeOrUpgradeCard() throws Exception {
		// This account must already hold a card at supplier 1, or card("1") fails its wait.
		login("13800000000");
		CardActivity card = card("1");
		card.onRecharge(null);
		Activity charge = next(card);
		ListView lv = (ListView) v(charge, R.id.list);
		waitFor(rows(lv, 2));
		assertEquals("充200.0送30.0", text(row(lv, 1), R.id.txt));
		// The count before the first purchase lets records made by this test be found by index:
		// before for the recharge, before + 2 for the upgrade.
		int before = store.list("unionpayTns").size();
		click(row(lv, 1), R.id.buy);
		// pay() checks the started intent carries a non-empty tn and hands the plugin's answer
		// back to this screen.
		pay(charge);
		// the stand-in answers unpaid: the screen stays for another try
		assertEquals("用户取消了支付", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The negative button dismisses the unpaid dialog; the recharge screen must stay open for
		// another try.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(charge.isFinishing());
		// The record keeps what was requested: option 2 (row 1), type 2 for a recharge, and status
		// unpaid.
		JsonObject tn = store.list("unionpayTns").get(before);
		assertEquals("unpaid", Store.s(tn, "_status"));
		assertEquals("2", Store.s(tn.getAsJsonObject("_request"), "rechargeId"));
		assertEquals("2", Store.s(tn.getAsJsonObject("_request"), "type"));

		// without the plugin the app offers to install it (no payment screen opens)
		UPPayAssistEx.setPluginForTest(-1);
		// With the plugin set to -1, a buy click must end in the install prompt; the wait covers
		// the asynchronous request, and no activity may have been started.
		click(row(lv, 0), R.id.buy);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "完成购买需要安装银联支付控件，是否安装？".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertNull(shadowOf(charge).peekNextStartedActivity());

		// Upgrades use the same list-and-buy layout; setting the result to success makes the next
		// payment come back paid.
		card.onUpgrade(null);
		Activity upgrade = next(card);
		ListView lv2 = (ListView) v(upgrade, R.id.list);
		waitFor(rows(lv2, 1));
		assertEquals("金卡会员", text(row(lv2, 0), R.id.txt));
		UPPayAssistEx.setResultForTest("success");
		click(row(lv2, 0), R.id.buy);
		pay(upgrade);
		assertEquals("支付成功！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// On success the dialog's button finishes the upgrade screen; the upgrade's record carries
		// type 3.
		waitFor(finished(upgrade));
		assertEquals("3", Store.s(store.list("unionpayTns").get(before + 2).getAsJsonObject("_request"), "type"));
	}

	@Test
	public void e7_payBillWithCard() throws Exception {
		JsonObject c = customer("买单人");
		// Typing 8888 in the pay dialog matches this MDEncode value stored in _passwordPay.
		c.addProperty("_passwordPay", MDEncode.encode("8888"));
		JsonObject mc = memberCard(id(c), "1", 80.0);
		// from my member cards: the card's shop has a branch, so one must be picked first
		Activity list = next(personal(phone(c)), R.id.personal_menber_cart);
		shadowOf((ListView) v(list, R.id.myMemCart_list)).performItemClick(0);
		CardActivity card = next(list);
		waitFor(visible(card, R.id.lay_have_card));
		card.onPay(null);
		BillPayActivity bill = next(card);
		// Before a shop is picked, onPay only toasts.
		bill.onPay(null);
		assertEquals("请选择买单商家", toast());
		bill.onChooseSJ(null);
		Intent pick = nextIntent(bill);
		PaySupplierActivity branches = start(pick);
		ListView lv = (ListView) v(branches, R.id.list);
		waitFor(rows(lv, 2));
		// the footer row is no shop
		shadowOf(lv).performItemClick(2);
		// The two shop rows sit at positions 0 and 1, so a click at 2 must not finish the branch
		// screen.
		assertFalse(branches.isFinishing());
		// position() finds the row by its label; picking it finishes the branch screen, and
		// result() carries the chosen shop back to the bill.
		shadowOf(lv).performItemClick(position(lv, "清华园便利超市(科技园店)"));
		assertTrue(branches.isFinishing());
		result(bill, pick, branches);
		assertEquals("清华园便利超市(科技园店)", text(bill, R.id.bill_pay_supplier));

		// The amount field keeps at most two decimals: typing 12.345 leaves 12.34.
		type(bill, R.id.pay_money_edt, "12.345");
		assertEquals("12.34", text(bill, R.id.pay_money_edt));
		bill.onPay(null);
		// A valid amount opens the password dialog; an empty password sets an error on the field
		// instead of paying.
		Dialog dlg = dialog();
		click(dlg, R.id.dialog_positive);
		assertEquals("支付密码不能为空", ((EditText) v(dlg, R.id.pay_pwd_edt)).getError().toString());
		type(dlg, R.id.pay_pwd_edt, "8888");
		click(dlg, R.id.dialog_positive);
		waitFor(finished(bill));
		assertEquals("支付成功", toast());
		// The card balance drops by the typed amount, 80.0 − 12.34 = 67.66, read from the seeded
		// record mc to within 0.001.
		assertEquals(67.66, Store.d(mc, "cashAmount"), 0.001);
		JsonObject rec = store.where("consumerrecords", "membercardId", id(mc)).get(0);
		assertEquals("清华园便利超市(科技园店)", Store.s(rec, "consumerName"));
	}

	@Test
	public void e8_setPayPassword() throws Exception {
		JsonObject c = customer("设密码");
		// A card but no pay password: paying toasts and sends the user to set one.
		memberCard(id(c), "1", 10.0);
		login(phone(c));
		CardActivity card = card("1");
		card.onPay(null);
		SetPayPwdActivity set = next(card);
		assertEquals("您还未设置支付密码,请先设置支付密码", toast());
		type(set, R.id.login_pwd_edt, "123456");
		// The assertion after the first step requires that no URI in this list contains
		// passwordLogin.
		List<String> sent = sentUris();
		set.onFirst(null);
		waitFor(visible(set, R.id.Second_Steps_ly));
		assertFalse(sent.toString(), sent.toString().contains("passwordLogin"));
		// The SMS code the store issued for this phone moves the flow to the third step.
		type(set, R.id.sms_code_edt, store.smsCodes.get(phone(c)));
		set.onSecond(null);
		waitFor(visible(set, R.id.Third_Steps_ly));
		type(set, R.id.pay_pwd_edt, "246810");
		set.onDone(null);
		waitFor(finished(set));
		// The new password ends up MDEncode-encoded on the customer.
		assertEquals(MDEncode.encode("246810"), Store.s(c, "_passwordPay"));
	}

	// ------------------------------------------------------------ rules and error paths

	@Test
	public void couponsNeedAnIssueAndALogin() throws Exception {
		// Supplier 4 has no coupons, so onDiscount only toasts.
		supplierPage("4").onDiscount(null);
		assertEquals("商家还没发放优惠券...", toast());

		// logged out: all are listed as not received, and 领取 asks to log in
		SupplierActivity sup = supplierPage("1");
		// No login happens in this test, so both coupons are listed and receiving one asks to log
		// in; the dialog's positive button opens LoginActivity.
		sup.onDiscount(null);
		Activity coupons = next(sup);
		ListView lv = (ListView) v(coupons, R.id.supCoupons_list);
		assertEquals(2, count(lv));
		click(row(lv, 0), R.id.supCoupons_item_btn);
		assertEquals("您还没有登录，请先登录", dialogMessage());
		click(dialog(), R.id.dialog_positive);
		assertEquals(LoginActivity.class.getName(), nextName(coupons));
	}

	@Test
	public void billPayChecksAmountAndPayPassword() throws Exception {
		JsonObject c = customer("输错人");
		c.addProperty("_passwordPay", MDEncode.encode("8888"));
		JsonObject mc = memberCard(id(c), "2", 30.0);
		login(phone(c));
		// a shop that went offline takes no card payment
		JsonObject prog = store.findBy("cardPrograms", "_shopNo", "2");
		prog.addProperty("supplierStatus", 2);
		try {
			card("2").onPay(null);
			assertEquals("该商家已经下线", toast());
		} finally {
			prog.addProperty("supplierStatus", 1);
		}
		CardActivity card = card("2");
		card.onPay(null);
		BillPayActivity bill = next(card);
		// a shop without branches is the payee at once
		assertEquals("五道口快餐", text(bill, R.id.bill_pay_supplier));
		// With no amount entered, onPay only toasts.
		bill.onPay(null);
		assertEquals("请与服务员确定消费金额", toast());
		// A lone "." is no amount, so the preview shows the placeholder.
		type(bill, R.id.pay_money_edt, ".");
		assertEquals("￥--.--", text(bill, R.id.pay_money_tv));
		type(bill, R.id.pay_money_edt, "10");
		bill.onPay(null);
		// A wrong password is answered asynchronously: the bill stays open and the balance stays
		// 30.0.
		type(dialog(), R.id.pay_pwd_edt, "1111");
		click(dialog(), R.id.dialog_positive);
		waitFor(toastIs("支付密码错误"));
		assertFalse(bill.isFinishing());
		assertEquals(30.0, Store.d(mc, "cashAmount"), 0.001);
	}

	@Test
	public void setPayPasswordChecksEachStep() throws Exception {
		JsonObject c = loginNew("步步查");
		// Started directly; the first step accepts 123456 for this customer and rejects 654321.
		SetPayPwdActivity set = start(SetPayPwdActivity.class);
		set.onFirst(null);
		assertEquals("请输入登录密码", ((EditText) v(set, R.id.login_pwd_edt)).getError().toString());
		type(set, R.id.login_pwd_edt, "654321");
		set.onFirst(null);
		waitFor(toastIs("登录密码错误"));
		assertEquals(View.VISIBLE, v(set, R.id.First_Steps_ly).getVisibility());
		type(set, R.id.login_pwd_edt, "123456");
		set.onFirst(null);
		waitFor(visible(set, R.id.Second_Steps_ly));
		set.onSecond(null);
		assertEquals("请输入验证码", toast());
		// "000000x" cannot match the issued code, so step three stays hidden and no pay password
		// is saved.
		type(set, R.id.sms_code_edt, "000000x");
		set.onSecond(null);
		waitFor(toastIs("验证码错误"));
		assertEquals(View.GONE, v(set, R.id.Third_Steps_ly).getVisibility());
		assertNull(Store.s(c, "_passwordPay"));
	}

	// ------------------------------------------------------------ helpers

	private JsonObject memberCard(String customerId, String shopNo, double cash) {
		// Each card gets "88" followed by ten store digits as its number, zero points and a 0.9
		// _rebate. The added record is returned so tests can read or change it.
		return add("memberCards", "{cardNum:'88" + store.digits(10) + "',cashAmount:" + cash + ",creditPoint:0,levelName:'普通会员',_customerId:'"
				+ customerId + "',_shopNo:'" + shopNo + "',_rebate:0.9}");
	}

	private void myCoupon(String customerId, String supplierId, int status, String end, String content) {
		// Only owner, supplier, status, end date and name vary between seeded coupons; the code is
		// twelve store digits.
		add("mycoupons", "{code:'" + store.digits(12) + "',supplierId:'" + supplierId + "',couponType:3,ccontent:'" + content
				+ "',companyName:'',description:'',couponStatus:" + status + ",validBeginTime:'2015-01-01T00:00:00',validEndTime:'" + end
				+ "',vouchersValue:10,_customerId:'" + customerId + "'}");
	}

	/** the member card screen of the supplier, opened from its page; waits for the card */
	private static CardActivity card(String supplierId) throws Exception {
		// Goes through the supplier page as a user would; if the login holds no card here, the
		// wait fails.
		SupplierActivity sup = supplierPage(supplierId);
		sup.onMember(null);
		CardActivity card = next(sup);
		waitFor(visible(card, R.id.lay_have_card));
		return card;
	}

	/** the payment plugin stand-in answers; its result goes back to the screen */
	private static void pay(Activity from) throws Exception {
		Intent i = nextIntent(from);
		// A payment request must carry a non-empty tn extra before the plugin screen is started
		// from it.
		assertTrue(i.getStringExtra("tn").length() > 0);
		PayResultActivity plugin = start(i);
		// result() returns the plugin's outcome to the screen that started it, which then shows
		// its dialog.
		result(from, i, plugin);
	}

	/** a touch at the given fraction of the view's width */
	private static void touch(View v, double at) {
		long t = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, at y 1 and x = width × at: at 0.9 on a 300 px view, x is 270.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) (v.getWidth() * at), 1, 0));
	}
}
