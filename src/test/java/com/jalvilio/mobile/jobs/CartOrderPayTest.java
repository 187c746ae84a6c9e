package com.jalvilio.mobile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalvilio.mobile.TestEnv;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.HotArea;
import com.jalvilio.mobile.entity.Product;
import com.jalvilio.mobile.entity.ShoppingCart;
import com.jalvilio.mobile.entity.ShoppingCartIterm;
import com.jalvilio.mobile.http.SmartHttpClient;
import com.jalvilio.mobile.timeutil.WheelView;
import com.jalvilio.mobile.util.CodeFromat;
import com.jalvilio.mobile.util.MDEncode;
import com.jalvilio.mobile.util.SupplierUtil;
import com.jalvilio.mobile.view.LoginActivity;
import com.jalvilio.mobile.view.ProuuctListActivity;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
		SmartComApplication.choseCity = "北京市";
		SmartComApplication.choseCityCode = "010";
		SmartComApplication.customer = null;
		SmartComApplication.customerAddresses = null;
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
		login(newCustomer());
		// a supplier's page: its hot products
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		new SupplierUtil(from).loadSupplier("1");
		Activity sup = next(from);
		ListView hot = filled(sup, R.id.supplier_introduce_Promotlon_list);
		buy(hot, "农夫山泉550ml");
		buy(hot, "农夫山泉550ml");
		assertEquals("2", text(sup, R.id.shopping_cart_result_tv));
		// all its products: the wine sold only in the shop has no buy button
		sup.findViewById(R.id.supplier_introduce_list_btn).performClick();
		Activity list = next(sup);
		ListView all = filled(list, R.id.products_list);
		assertEquals(View.INVISIBLE, find(all, "进口红酒(仅店内销售)").findViewById(R.id.product_buy_btn).getVisibility());
		buy(all, "全麦面包");
		// a product's own page
		find(all, "三元纯牛奶250ml").performClick();
		Activity detail = next(list);
		detail.findViewById(R.id.product_introduce_addCart).performClick();
		assertEquals("4", text(detail, R.id.shopping_cart_result_tv));
		// the hot area's product list (another supplier) and a product's page from there
		SmartComApplication.productFlag = true;
		Activity area = Robolectric.buildActivity(ProuuctListActivity.class).setup().get();
		ListView products = filled(area, R.id.products_list);
		buy(products, "宫保鸡丁盖饭");
		find(products, "牛肉拉面").performClick();
		Activity type = next(area);
		type.findViewById(R.id.proType_addCart).performClick();
		assertEquals("6", text(type, R.id.shopping_cart_result_tv));

		List<ShoppingCartIterm> items = SmartComApplication.shoppingCart.getShoppingCartItermList();
		assertEquals(2, items.size());
		assertEquals("清华园便利超市", items.get(0).getSupplier().getCompanyName());
		assertEquals("101:2 103:1 102:1", nums(items.get(0)));
		assertEquals("五道口快餐", items.get(1).getSupplier().getCompanyName());
		assertEquals("201:1 202:1", nums(items.get(1)));
	}

	@Test
	public void d2_editTheCart() throws Exception {
		Activity sup = fillCart("1", "农夫山泉550ml", "农夫山泉550ml", "三元纯牛奶250ml");
		sup.findViewById(R.id.shopping_img_cart).performClick();
		Activity cart = next(sup);
		assertEquals("￥7.50", text(cart, R.id.shopCart_Disbursements));
		entry(cart, 0, 1).findViewById(R.id.shopCart_item_add).performClick();
		assertEquals("￥11.00", text(cart, R.id.shopCart_Disbursements));
		entry(cart, 0, 0).findViewById(R.id.shopCart_item_sub).performClick();
		assertEquals("￥9.00", text(cart, R.id.shopCart_Disbursements));
		assertEquals(3, SmartComApplication.shopCartNum);
		// at one left, − asks before it deletes
		entry(cart, 0, 0).findViewById(R.id.shopCart_item_sub).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否从购物车中删除农夫山泉550ml?", ((TextView) ask.findViewById(R.id.dialog_message)).getText().toString());
		ask.findViewById(R.id.dialog_positive).performClick();
		assertEquals("￥7.00", text(cart, R.id.shopCart_Disbursements));
		assertEquals(2, SmartComApplication.shopCartNum);
		// a typed quantity
		EditText num = (EditText) entry(cart, 0, 0).findViewById(R.id.shopCart_item_productNum);
		assertEquals("三元纯牛奶250ml", text(entry(cart, 0, 0), R.id.shopCart_item_productName));
		num.setText("3");
		assertEquals("102:3", nums(SmartComApplication.shoppingCart.getShoppingCartItermList().get(0)));
		num.setText("99999999999");
		assertEquals("输入数据不正确", ShadowToast.getTextOfLatestToast());
		assertEquals("102:3", nums(SmartComApplication.shoppingCart.getShoppingCartItermList().get(0)));
	}

	@Test
	public void d3_checkOutAndSubmitAnOrder() throws Exception {
		String phone = newCustomer();
		login(phone);
		String cid = Store.s(store.findBy("customers", "contactMobile", phone), "id");
		myCoupon(cid, "1", 2, "满50减5", "upAmount", 50, "minusAmount", 5);
		myCoupon(cid, "2", 1, "全单8折", "discountPercent", 0.8, null, 0);
		JsonObject voucher = myCoupon(cid, "2", 3, "5元代金券", "vouchersValue", 5, null, 0);
		fillCart("1", "农夫山泉550ml", "农夫山泉550ml", "三元纯牛奶250ml");
		Activity sup = fillCart("2", "宫保鸡丁盖饭");
		sup.findViewById(R.id.shopping_img_cart).performClick();
		Activity cart = next(sup);
		cart.findViewById(R.id.Submit_Order).performClick();
		Activity order = next(cart);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SmartComApplication.mySupCoupons != null;
			}
		});
		ExpandableListView groups = (ExpandableListView) order.findViewById(R.id.order_List);
		// supplier 1: home delivery to the customer's address
		((RadioButton) child(groups, 0).findViewById(R.id.btn_songhuoshangmen)).setChecked(true);
		Activity choose = next(order);
		ListView addresses = (ListView) choose.findViewById(R.id.AddressChoose_List);
		addresses.getAdapter().getView(0, null, addresses).performClick();
		assertTrue(choose.isFinishing());
		resume(order);
		// its only coupon needs 50
		child(groups, 0).findViewById(R.id.orderItem_coupons).performClick();
		Activity coupons = next(order);
		ListView cl = (ListView) coupons.findViewById(R.id.myCoupons_list);
		cl.getAdapter().getView(0, null, cl).performClick();
		assertEquals("达不到使用金额", ShadowToast.getTextOfLatestToast());
		// supplier 2: the 8折 coupon is taken first; the voucher is chosen instead
		assertEquals("全单8折", text(child(groups, 1), R.id.orderItem_couponName));
		child(groups, 1).findViewById(R.id.orderItem_coupons).performClick();
		coupons = next(order);
		cl = (ListView) coupons.findViewById(R.id.myCoupons_list);
		cl.getAdapter().getView(1, null, cl).performClick();
		assertTrue(coupons.isFinishing());
		resume(order);
		// pick-up at the shop, cash, with a note; no time yet
		View c1 = child(groups, 1);
		((RadioButton) c1.findViewById(R.id.btn_unOnline)).setChecked(true);
		((EditText) c1.findViewById(R.id.orderItem_mark)).setText("少放辣");
		order.findViewById(R.id.order_submit).performClick();
		assertEquals("请选择取货时间!!!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt)).getText().toString());
		// the picker opens at now, which is too early; a year later is taken
		c1.findViewById(R.id.time_edt).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		picker.findViewById(R.id.dialog_positive).performClick();
		assertEquals("请选择正确的取货时间！！！", ShadowToast.getTextOfLatestToast());
		WheelView year = (WheelView) picker.findViewById(R.id.year);
		year.setCurrentItem(year.getCurrentItem() + 1);
		picker.findViewById(R.id.dialog_positive).performClick();
		assertFalse(picker.isShowing());
		String time = SmartComApplication.currentShoppingCart.getShoppingCartItermList().get(1).getDeliveryTime();
		order.findViewById(R.id.order_submit).performClick();
		assertEquals("确认订单？", text(ShadowDialog.getLatestDialog(), R.id.dialog_message));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		Activity ok = next(order);

		assertEquals(0, SmartComApplication.shopCartNum);
		assertEquals(0, SmartComApplication.shoppingCart.getShoppingCartItermList().size());
		List<JsonObject> placed = store.where("orders", "_customerId", cid);
		assertEquals(2, placed.size());
		JsonObject o1 = placed.get(0), o2 = placed.get(1);
		// 7.5 + 5 delivery (under 20), online, unpaid
		assertEquals("1 5 2 12.5 清华园小区5号楼101", Store.s(o1, "_supplierId") + " " + Store.s(o1, "orderStatus") + " " + Store.s(o1, "deliveryType")
				+ " " + Store.s(o1, "totalAmount") + " " + Store.s(o1.getAsJsonObject("_address"), "customerAddress"));
		// 18 − 5 voucher, cash, to be picked up
		assertEquals("2 1 1 13.0 少放辣 " + time, Store.s(o2, "_supplierId") + " " + Store.s(o2, "orderStatus") + " " + Store.s(o2, "deliveryType")
				+ " " + Store.s(o2, "totalAmount") + " " + Store.s(o2, "_customerNote") + " " + Store.s(o2, "_deliveryTime"));
		assertEquals("3", Store.s(voucher, "couponStatus"));
		ListView rows = (ListView) ok.findViewById(R.id.order_success_LV);
		View r1 = rows.getAdapter().getView(0, null, rows), r2 = rows.getAdapter().getView(1, null, rows);
		assertEquals("立即支付", text(r1, R.id.oItem_btn));
		assertEquals("查看订单", text(r2, R.id.oItem_btn));
		assertEquals(CodeFromat.fromat(Store.s(o2, "consumerCode")), text(r2, R.id.oItem_code));
	}

	// ------------------------------------------------------------ helpers

	/** waits until the screen's list has rows */
	private static ListView filled(Activity a, int id) throws Exception {
		final ListView l = (ListView) a.findViewById(id);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return l.getAdapter() != null && l.getAdapter().getCount() > l.getHeaderViewsCount() + l.getFooterViewsCount();
			}
		});
		return l;
	}

	/** the row that names the product */
	private static View find(ListView l, String name) {
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			TextView t = (TextView) v.findViewById(R.id.supplier_product_name);
			if (t != null && name.equals(t.getText().toString()))
				return v;
		}
		throw new AssertionError("no row " + name);
	}

	private static void buy(ListView l, String name) {
		find(l, name).findViewById(R.id.product_buy_btn).performClick();
	}

	/** "id:num ..." of a cart item */
	private static String nums(ShoppingCartIterm item) {
		StringBuilder b = new StringBuilder();
		for (Product p : item.getProducts())
			b.append(b.length() == 0 ? "" : " ").append(p.getId()).append(':').append(p.getNum());
		return b.toString();
	}

	/** opens the supplier's page and taps the buy button of each named hot product */
	private static Activity fillCart(String supplierId, String... names) throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		new SupplierUtil(from).loadSupplier(supplierId);
		Activity sup = next(from);
		ListView hot = filled(sup, R.id.supplier_introduce_Promotlon_list);
		for (String n : names)
			buy(hot, n);
		return sup;
	}

	/** the product row of the cart's group as the list now shows it */
	private static View entry(Activity cart, int group, int i) {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView l = (ListView) cart.findViewById(R.id.shopCart_List);
		return ((ViewGroup) l.getChildAt(group).findViewById(R.id.shopCart_productItem_entry)).getChildAt(i);
	}

	/** the details of an order group, as the screen builds them */
	private static View child(ExpandableListView l, int group) {
		return l.getExpandableListAdapter().getChildView(group, 0, true, null, l);
	}

	private JsonObject myCoupon(String cid, String supplierId, int type, String content, String k1, double v1, String k2, double v2) {
		JsonObject mc = new JsonObject();
		mc.addProperty("code", store.digits(12));
		mc.addProperty("supplierId", supplierId);
		mc.addProperty("couponType", type);
		mc.addProperty("ccontent", content);
		mc.addProperty("couponStatus", 2);
		mc.addProperty("validBeginTime", "2015-01-01T00:00:00");
		mc.addProperty("validEndTime", "2035-12-31T23:59:59");
		mc.addProperty(k1, v1);
		if (k2 != null)
			mc.addProperty(k2, v2);
		mc.addProperty("_customerId", cid);
		synchronized (store) {
			return store.add("mycoupons", mc);
		}
	}

	/** a fresh customer (password 123456, balance 100, one address) so that seeded ones stay as they are */
	private String newCustomer() {
		String phone = "136" + store.digits(8);
		JsonObject c = new JsonObject();
		c.addProperty("userName", "买家");
		c.addProperty("contactMobile", phone);
		c.addProperty("sex", 1);
		c.addProperty("cashAmount", 100.0);
		c.addProperty("creditPoint", 0);
		for (String k : new String[] { "customeralliances", "customerfollows", "hotareaCustomers" })
			c.add(k, new JsonArray());
		JsonArray addresses = new JsonArray();
		JsonObject a = new JsonObject();
		a.addProperty("id", store.nextId());
		a.addProperty("customerName", "张三");
		a.addProperty("telephone", phone);
		a.addProperty("customerAddress", "清华园小区5号楼101");
		a.addProperty("description", "");
		addresses.add(a);
		c.add("customeraddresses", addresses);
		c.addProperty("_password", MDEncode.encode("123456"));
		c.addProperty("_passwordPay", MDEncode.encode("654321"));
		synchronized (store) {
			store.add("customers", c);
		}
		return phone;
	}

	/** logs in through the login screen */
	private void login(String phone) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_ePhone)).setText(phone);
		((EditText) login.findViewById(R.id.login_ePwd)).setText("123456");
		login.findViewById(R.id.login_btuEnter).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SmartComApplication.customer != null;
			}
		});
	}

	/** what the screen shows once it has drawn again */
	private static String text(Activity a, int id) {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** the screen comes back to the front (after the one it opened finished) */
	private static void resume(Activity a) {
		ReflectionHelpers.callInstanceMethod(a, "onResume");
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static void waitFor(Callable<Boolean> c) throws Exception {
		TestEnv.waitFor(c);
	}

	/** waits for the next activity the screen starts and builds it */
	private static Activity next(final Activity from) throws Exception {
		final Intent[] i = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (i[0] = shadowOf(from).getNextStartedActivity()) != null;
			}
		});
		@SuppressWarnings("unchecked")
		Class<Activity> cls = (Class<Activity>) Class.forName(i[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, i[0]).setup().get();
	}
}
