package com.jalvilio.mobile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalvilio.mobile.AMainTabHostActivity;
import com.jalvilio.mobile.MainTabHostActivity;
import com.jalvilio.mobile.TestEnv;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.HotArea;
import com.jalvilio.mobile.http.SmartHttpClient;
import com.jalvilio.mobile.util.MDEncode;
import com.jalvilio.mobile.view.LoginActivity;
import com.jalvilio.mobile.view.MSGSCategoryActivity;
import com.jalvilio.mobile.view.MessageActivity;
import com.jalvilio.mobile.view.MyMessageActivity;
import com.jalvilio.mobile.view.MyMsgDetailActivity;
import com.jalvilio.mobile.view.MyPersonalActivity;
import com.jalvilio.mobile.view.SupplierActivity;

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

import java.util.concurrent.Callable;

import stub.backend.Store;

/** Jobs F1–F4 (promotions and the message center) and a push reaching the main hosts. */
@RunWith(RobolectricTestRunner.class)
public class MessagePushTest {

	private Store store;
	private Application app;

	@Before
	public void setUp() {
		store = TestEnv.backend().store();
		app = RuntimeEnvironment.getApplication();
		((DefaultHttpClient) SmartHttpClient.getHttpClient()).getCookieStore().clear();
		SmartComApplication.serverPath = TestEnv.backend().baseUrl() + "/";
		SmartComApplication.choseCity = "北京市";
		SmartComApplication.customer = null;
		HotArea area = new HotArea();
		area.setId("1");
		area.setAreaName("清华园小区");
		area.setSlatitude(39.999);
		area.setSlongitude(116.326);
		SmartComApplication.currentHotArea = area;
		SmartComApplication.hotAreaId = "1";
		SmartComApplication.SCategory = null;
		SmartComApplication.currentProNews = null;
		SmartComApplication.isMyPush_message = 0;
		SmartComApplication.isMyPush_msg = 0;
		ShadowToast.reset();
	}

	// ------------------------------------------------------------ jobs

	@Test
	public void f1_browseNearbyPromotions() throws Exception {
		MessageActivity msg = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView list = (ListView) msg.findViewById(R.id.message_list);
		waitFor(rows(list, 2));
		assertEquals("五道口快餐午市特价", topic(list, 0));
		assertEquals("清华园便利超市开业酬宾", topic(list, 1));

		// category popup: 美食餐饮 → 快餐
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SmartComApplication.SCategory != null;
			}
		});
		click(msg, R.id.main_supplier_all_type);
		View pop = shadowOf(app).getLatestPopupWindow().getContentView();
		ListView left = (ListView) pop.findViewById(R.id.lv_cla_area);
		int food = group(left, "美食餐饮");
		left.performItemClick(null, food, food);
		ListView right = (ListView) pop.findViewById(R.id.lv_cla_area_next);
		right.performItemClick(null, 0, 0);
		assertEquals("美食餐饮", text(msg, R.id.sctype_name));
		waitFor(rows(list, 1));
		assertEquals("五道口快餐午市特价", topic(list, 0));

		// keyword search, first with nothing typed
		click(msg, R.id.main_search_hotArea);
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		type(msg, R.id.search_supplier_edt, "超市");
		click(msg, R.id.main_search_hotArea);
		waitFor(rows(list, 1));
		assertEquals("清华园便利超市开业酬宾", topic(list, 0));

		// the category screen, when started, hands back the picked category
		MSGSCategoryActivity cat = Robolectric.buildActivity(MSGSCategoryActivity.class).setup().get();
		ExpandableListView ex = (ExpandableListView) cat.findViewById(R.id.supplier_type_exlist);
		ex.expandGroup(food);
		ex.performItemClick(null, food + 1, 0);
		assertTrue(cat.isFinishing());
		assertEquals(3, shadowOf(cat).getResultCode());
		assertEquals("301", shadowOf(cat).getResultIntent().getStringExtra("SCategoryId"));
	}

	@Test
	public void f2_readPromotion() throws Exception {
		MessageActivity msg = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView list = (ListView) msg.findViewById(R.id.message_list);
		waitFor(rows(list, 2));
		list.getAdapter().getView(1, null, list).performClick();
		Activity detail = next(msg);
		assertEquals("清华园便利超市开业酬宾", text(detail, R.id.msg_detail_name));
		assertEquals("发布时间：2015-03-01 00:00:00", text(detail, R.id.msg_detail_time));
		assertEquals("清华园便利超市", text(detail, R.id.myOrder_supplier_name));
		// the supplier link opens the supplier
		click(detail, R.id.myOrder_supplier);
		assertEquals(SupplierActivity.class.getName(), nextIntent(detail).getComponent().getClassName());
		assertEquals("1", SmartComApplication.currentSupplier.getId());

		// from a push the promotion is loaded by id; Back goes to the city home
		clearStarted();
		PushManager.deliver(app, "苹果节", "红富士", "{\"type\":\"1\",\"id\":\"3\"}");
		detail = openNotification();
		waitFor(textIs(detail, R.id.msg_detail_name, "陆家嘴鲜果铺苹果节"));
		click(detail, R.id.msg_detail_back);
		assertEquals(AMainTabHostActivity.class.getName(), nextIntent(detail).getComponent().getClassName());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void f3_manageMessageCenter() throws Exception {
		String cid = loginNew();
		String a = message(cid, "一号消息", 1), b = message(cid, "二号消息", 1), c = message(cid, "三号消息", 1);
		MyPersonalActivity personal = Robolectric.buildActivity(MyPersonalActivity.class).setup().get();
		click(personal, R.id.personal_message);
		MyMessageActivity center = (MyMessageActivity) next(personal);
		ListView list = (ListView) center.findViewById(R.id.MyMessage_list);
		waitFor(rows(list, 3));

		click(center, R.id.btn_Operation);
		assertEquals("取消", text(center, R.id.btn_Operation));
		center.onRead(null);
		assertEquals("请选择至少一项！", ShadowToast.getTextOfLatestToast());
		list.getAdapter().getView(0, null, list).performClick();
		list.getAdapter().getView(2, null, list).performClick();
		center.onRead(null);
		waitFor(toastIs("操作成功"));
		assertEquals(3, Store.i(store.find("informationcenters", c), "infoStatus"));
		assertEquals(1, Store.i(store.find("informationcenters", b), "infoStatus"));
		assertEquals(3, Store.i(store.find("informationcenters", a), "infoStatus"));
		assertEquals("操作", text(center, R.id.btn_Operation));

		// select all, unselect one, delete
		waitFor(rows(list, 3));
		click(center, R.id.btn_Operation);
		center.onAll(null);
		list.getAdapter().getView(1, null, list).performClick();
		ShadowToast.reset();
		center.onDelete(null);
		waitFor(toastIs("操作成功"));
		assertEquals(2, Store.i(store.find("informationcenters", c), "infoStatus"));
		assertEquals(2, Store.i(store.find("informationcenters", a), "infoStatus"));
		waitFor(rows(list, 1));
		assertEquals("二号消息", text(list.getAdapter().getView(0, null, list), R.id.title));
	}

	@Test
	public void f4_readPersonalMessage() throws Exception {
		String cid = loginNew();
		String id = message(cid, "会员日通知", 1);
		MyMessageActivity center = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		ListView list = (ListView) center.findViewById(R.id.MyMessage_list);
		waitFor(rows(list, 1));
		list.getAdapter().getView(0, null, list).performClick();
		Activity detail = next(center);
		assertEquals("会员日通知", text(detail, R.id.title));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.web).getVisibility());
		waitFor(statusIs(id, 3));

		// a push opens the message by its id
		String other = message(cid, "积分到账", 1);
		clearStarted();
		PushManager.deliver(app, "积分到账", "", "{\"type\":\"2\",\"id\":\"" + other + "\"}");
		detail = openNotification();
		assertEquals(1, SmartComApplication.isMyPush_msg);
		assertEquals(MyMsgDetailActivity.class, detail.getClass());
		waitFor(textIs(detail, R.id.title, "积分到账"));
	}

	/** issue 11: a push through the push service lights the badge of both main hosts and opens the detail */
	@Test
	public void push_raisesBadgeAndOpensDetail() throws Exception {
		AMainTabHostActivity amain = Robolectric.buildActivity(AMainTabHostActivity.class).setup().get();
		MainTabHostActivity main = Robolectric.buildActivity(MainTabHostActivity.class).setup().get();
		View aBadge = ReflectionHelpers.getField(amain, "perView");
		View mBadge = ReflectionHelpers.getField(main, "perView");
		assertEquals(View.GONE, aBadge.getVisibility());
		assertEquals(View.GONE, mBadge.getVisibility());
		clearStarted();
		PushManager.deliver(app, "开业酬宾", "全场九折", "{\"type\":\"1\",\"id\":\"1\"}");
		TestEnv.waitFor(visible(aBadge));
		assertEquals(View.VISIBLE, mBadge.getVisibility());
		assertEquals(1, SmartComApplication.isMyPush_message);
		Activity detail = openNotification();
		waitFor(textIs(detail, R.id.msg_detail_name, "清华园便利超市开业酬宾"));
		assertEquals("清华园便利超市", text(detail, R.id.myOrder_supplier_name));
	}

	// ------------------------------------------------------------ rules and error paths

	@Test
	public void pushOfUnknownPromotionLeavesDetailBlank() throws Exception {
		clearStarted();
		PushManager.deliver(app, "x", "x", "{\"type\":\"1\",\"id\":\"999\"}");
		Activity detail = openNotification();
		// the loading dialog was shown and goes away when the answer is in
		final android.app.Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals(com.jalvilio.mobile.util.LoadingDialog.class, loading.getClass());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !loading.isShowing();
			}
		});
		assertEquals("", text(detail, R.id.msg_detail_name));
	}

	@Test
	public void messageCenterOfAnotherCustomerIsRefused() throws Exception {
		loginNew();
		String theirs = message("1", "别人的消息", 1);
		MyMessageActivity center = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		center.read(theirs);
		waitFor(toastIs("记录不存在"));
		assertEquals(1, Store.i(store.find("informationcenters", theirs), "infoStatus"));
	}

	@Test
	public void expiredSessionOnMarkReadLogsInAgain() throws Exception {
		String cid = loginNew();
		String id = message(cid, "过期", 1);
		MyMessageActivity center = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		((DefaultHttpClient) SmartHttpClient.getHttpClient()).getCookieStore().clear();
		center.read(id);
		// "10000" → AutoLoginUtil logs in again with the saved credentials
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !((DefaultHttpClient) SmartHttpClient.getHttpClient()).getCookieStore().getCookies().isEmpty();
			}
		});
		assertEquals(1, Store.i(store.find("informationcenters", id), "infoStatus"));
	}

	// ------------------------------------------------------------ helpers

	/** a fresh customer (password 123456) logged in through the login screen */
	private String loginNew() throws Exception {
		String phone = "136" + store.digits(8);
		JsonObject c = new JsonObject();
		c.addProperty("userName", "读信人");
		c.addProperty("contactMobile", phone);
		for (String k : new String[] { "customeralliances", "customeraddresses", "customerfollows", "hotareaCustomers" })
			c.add(k, new JsonArray());
		c.addProperty("_password", MDEncode.encode("123456"));
		synchronized (store) {
			store.add("customers", c);
		}
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_ePhone, phone);
		type(login, R.id.login_ePwd, "123456");
		click(login, R.id.login_btuEnter);
		waitFor(finished(login));
		return Store.s(c, "id");
	}

	private String message(String cid, String title, int status) {
		JsonObject o = new JsonObject();
		o.addProperty("title", title);
		o.addProperty("messageContent", "<p>" + title + "</p>");
		o.addProperty("timeCreated", Store.now());
		o.addProperty("infoStatus", status);
		o.addProperty("_customerId", cid);
		synchronized (store) {
			return Store.s(store.add("informationcenters", o), "id");
		}
	}

	/** taps the newest notification and builds the screen it opens */
	private Activity openNotification() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		java.util.List<android.app.Notification> all = shadowOf(nm).getAllNotifications();
		all.get(all.size() - 1).contentIntent.send();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		Intent i = shadowOf(app).getNextStartedActivity();
		assertTrue(i.getBooleanExtra("push_is_load", false));
		return build(i);
	}

	private void clearStarted() {
		shadowOf(Looper()).idle();
		while (shadowOf(app).getNextStartedActivity() != null)
			;
	}

	private static android.os.Looper Looper() {
		return android.os.Looper.getMainLooper();
	}

	private static int group(ListView left, String name) {
		for (int i = 0; i < left.getAdapter().getCount(); i++)
			if (name.equals(((java.util.Map<?, ?>) left.getAdapter().getItem(i)).get("cnameCn")))
				return i;
		throw new AssertionError("no group " + name);
	}

	private static String topic(ListView list, int pos) {
		return text(list.getAdapter().getView(pos, null, list), R.id.message_item_title);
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

	private static Activity build(Intent i) throws Exception {
		@SuppressWarnings("unchecked")
		Class<Activity> cls = (Class<Activity>) Class.forName(i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	private static Activity next(Activity from) throws Exception {
		return build(nextIntent(from));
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

	private static Callable<Boolean> rows(final ListView list, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() - list.getFooterViewsCount() == n;
			}
		};
	}

	private Callable<Boolean> statusIs(final String id, final int status) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return Store.i(store.find("informationcenters", id), "infoStatus") == status;
			}
		};
	}

	private static Callable<Boolean> visible(final View v) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return v.getVisibility() == View.VISIBLE;
			}
		};
	}

	private static Callable<Boolean> finished(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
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

	private static Callable<Boolean> textIs(final Activity a, final int id, final String s) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return s.equals(text(a, id));
			}
		};
	}
}
