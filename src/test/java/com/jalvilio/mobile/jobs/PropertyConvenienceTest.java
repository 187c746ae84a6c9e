package com.jalvilio.mobile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalvilio.mobile.TestEnv;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cache.ACache;
import com.jalvilio.mobile.cache.CacheKey;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.HotArea;
import com.jalvilio.mobile.http.SmartHttpClient;
import com.jalvilio.mobile.module.ExpandAnimation;
import com.jalvilio.mobile.service.BDLocationService;
import com.jalvilio.mobile.ui.CustomGridView;
import com.jalvilio.mobile.util.MDEncode;
import com.jalvilio.mobile.view.ConvenienceActivity;
import com.jalvilio.mobile.view.LoginActivity;
import com.jalvilio.mobile.view.PropertyActivity;
import com.jalvilio.mobile.view.PropertyMsgDetailActivity;
import com.jalvilio.mobile.view.SupplierActivity;
import com.jalvilio.mobile.view.TimerMapActivity;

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

/** Jobs G1–G6 (property / school services) and H1–H2 (convenience), through the app's screens against the local backend. */
@RunWith(RobolectricTestRunner.class)
public class PropertyConvenienceTest {

	private Store store;

	@Before
	public void setUp() {
		store = TestEnv.backend().store();
		((DefaultHttpClient) SmartHttpClient.getHttpClient()).getCookieStore().clear();
		SmartComApplication.serverPath = TestEnv.backend().baseUrl() + "/";
		SmartComApplication.choseCity = "北京市";
		SmartComApplication.customer = null;
		SmartComApplication.currentHotArea = null;
		SmartComApplication.propertyCompanyId = "";
		SmartComApplication.isPropertyOpen = 0;
		SmartComApplication.bannerPathp = null;
		SmartComApplication.bannerPathc = null;
		SmartComApplication.mPref.edit().putString("username_key", "").putString("password_key", "").commit();
		store.findBy("customers", "contactMobile", "13800000000").addProperty("_password", MDEncode.encode("123456"));
		ShadowToast.reset();
	}

	// ------------------------------------------------------------ jobs

	@Test
	public void hub_queryOpenAndBadge() throws Exception {
		notice("1", "开学通知");
		PropertyActivity hub = hub("1");
		assertEquals(2, SmartComApplication.isPropertyOpen);
		assertEquals("1", SmartComApplication.propertyCompanyId);
		waitFor(badgeShown(hub));
		assertEquals("校园服务", text(hub, R.id.titleBar));
	}

	@Test
	public void g1_readNotices() throws Exception {
		String a = notice("1", "停电通知"), b = notice("1", "运动会通知");
		PropertyActivity hub = hub("1");
		click(hub, R.id.property_wytz);
		Activity list = next(hub);
		final ListView lv = (ListView) list.findViewById(R.id.list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getVisibility() == View.VISIBLE;
			}
		});
		View r = row(lv, "运动会通知");
		r.performClick();
		Intent detail = nextIntent(list);
		PropertyMsgDetailActivity d = Robolectric.buildActivity(PropertyMsgDetailActivity.class, detail).setup().get();
		assertEquals("运动会通知", text(d, R.id.notic_detail_name));
		waitFor(statusIs(b, 3));
		waitFor(toastIs("操作成功"));

		// select one in operation mode and delete it, once the list has reloaded
		final TextView more = (TextView) list.findViewById(R.id.order_list_footer_loading_text);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !"正在加载...".equals(more.getText().toString());
			}
		});
		click(list, R.id.btn_Operation);
		waitRow(lv, "停电通知").performClick();
		operationBar(list, 2).performClick();
		waitFor(statusIs(a, 2));

		// from a push the detail loads the notice by id
		Intent push = new Intent().putExtra("push_is_load", true).putExtra("push_msg_id", b);
		final PropertyMsgDetailActivity p = Robolectric.buildActivity(PropertyMsgDetailActivity.class, push).setup().get();
		waitFor(textIs(p, R.id.notic_detail_name, "运动会通知"));
	}

	@Test
	public void g2_callPropertyOffice() throws Exception {
		PropertyActivity hub = hub("1");
		click(hub, R.id.property_wydh);
		Activity phones = next(hub);
		ListView lv = (ListView) phones.findViewById(R.id.proNotic_list);
		assertEquals(2, lv.getAdapter().getCount());
		row(lv, "保安室").findViewById(R.id.waimai_item_phone).performClick();
		Intent dial = shadowOf(phones).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-62009998", dial.getDataString());
	}

	@Test
	public void g3_requestAndTrackRepair() throws Exception {
		PropertyActivity hub = hub("1");
		click(hub, R.id.property_wybx);
		final Activity repairs = next(hub);
		final ListView lv = (ListView) repairs.findViewById(R.id.proRepair_list);
		int before = lv.getAdapter().getCount();
		assertTrue(before > 0);
		click(repairs, R.id.proRepair_reglogin);
		Intent req = nextIntent(repairs);
		Activity submit = build(req);
		ListView items = (ListView) submit.findViewById(R.id.submitRepair_list);
		row(items, "门窗维修").performClick();
		View other = ReflectionHelpers.getField(submit, "otherView");
		other.performClick();
		click(submit, R.id.submitRepair_ok);
		assertEquals("请输入您的其他要求", ShadowToast.getTextOfLatestToast());
		((EditText) other.findViewById(R.id.item_Edt)).setText("阳台灯不亮");
		click(submit, R.id.submitRepair_ok);
		waitFor(finished(submit));
		assertEquals(2, shadowOf(submit).getResultCode());
		shadowOf(repairs).receiveResult(req, 2, shadowOf(submit).getResultIntent());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == SmartComApplication.servicedeclarations.size()
						&& SmartComApplication.servicedeclarations.size() > 0
						&& "阳台灯不亮".equals(SmartComApplication.servicedeclarations.get(0).getDescription());
			}
		});
		String id = SmartComApplication.servicedeclarations.get(0).getId();
		JsonObject stored = store.find("servicedeclarations", id);
		assertEquals("1", Store.s(stored, "_customerId"));
		assertEquals(2, Store.a(stored, "_items").size());

		// the new request's row, and its detail listing what was ticked, "其他" last with its text
		View r = lv.getAdapter().getView(0, null, lv);
		assertEquals("门窗维修,其他", text(r, R.id.title));
		assertEquals("等待处理", text(r, R.id.tv));
		r.findViewById(R.id.title).performClick();
		Activity detail = next(repairs);
		ListView content = (ListView) detail.findViewById(R.id.content);
		assertEquals("门窗维修", text(content.getAdapter().getView(0, null, content), R.id.serviceItem_name));
		assertEquals("其他:阳台灯不亮", text(content.getAdapter().getView(1, null, content), R.id.serviceItem_name));

		// swipe the row open and delete it
		r.findViewById(R.id.btn_del).performClick();
		assertEquals(before, lv.getAdapter().getCount());
		waitFor(gone("servicedeclarations", id));
	}

	@Test
	public void g4_suggestions() throws Exception {
		PropertyActivity hub = hub("1");
		click(hub, R.id.property_jyyts);
		Activity list = next(hub);
		final ListView lv = (ListView) list.findViewById(R.id.proComplaint_list);
		click(list, R.id.proComplaint_reglogin);
		Intent req = nextIntent(list);
		Activity sub = build(req);
		click(sub, R.id.submitSuggestion_ok);
		assertEquals("描述内容不能为空", ShadowToast.getTextOfLatestToast());
		type(sub, R.id.submitSuggestion_edt, "食堂窗口太少，排队太久");
		click(sub, R.id.submitSuggestion_ok);
		waitFor(finished(sub));
		shadowOf(list).receiveResult(req, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
		View r = waitRow(lv, "食堂窗口太少，排队太久");
		assertEquals("等待处理", text(r, R.id.tv));
		String id = SmartComApplication.suggestions.get(0).getId();
		assertEquals("1", Store.s(store.find("suggestions", id), "_customerId"));

		r.findViewById(R.id.title).performClick();
		Activity detail = next(list);
		assertEquals("食堂窗口太少，排队太久", text(detail, R.id.content));
		assertEquals("等待处理", text(detail, R.id.state_1_txt));

		r.findViewById(R.id.btn_del).performClick();
		waitFor(gone("suggestions", id));
	}

	@Test
	public void g5_villageNews() throws Exception {
		PropertyActivity hub = hub("1");
		click(hub, R.id.property_xqxw);
		Activity news = next(hub);
		ListView lv = (ListView) news.findViewById(R.id.propertyNews_list);
		assertEquals(2, lv.getAdapter().getCount());
		row(lv, "业主篮球赛报名").performClick();
		Activity detail = next(news);
		assertEquals("业主篮球赛报名", text(detail, R.id.news_detail_name));
		assertTrue(text(detail, R.id.news_detail_time).startsWith("清华园小区 "));
	}

	@Test
	public void g6_feesTileAnimation() throws Exception {
		PropertyActivity hub = hub("1");
		View lay1 = hub.findViewById(R.id.property_lay1);
		click(hub, R.id.property_wyjf);
		assertEquals(View.VISIBLE, lay1.getVisibility());
		assertTrue(lay1.getAnimation() instanceof ExpandAnimation);
		assertNull(shadowOf(hub).getNextStartedActivity());
	}

	@Test
	public void h1_findAndCallLocalService() throws Exception {
		area("1");
		int calls = Store.i(store.find("convServices", "2"), "_calls");
		ConvenienceActivity conv = convenience();
		CustomGridView grid = (CustomGridView) conv.findViewById(R.id.gridview);
		grid.performItemClick(null, 1, 1);
		Activity take = next(conv);
		assertEquals("外卖订餐", text(take, R.id.title));
		ListView lv = (ListView) take.findViewById(R.id.waimai_list);
		assertEquals(2, lv.getAdapter().getCount());
		row(lv, "清华园便利超市送货").performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertEquals("010-62000001", ((TextView) sheet.findViewById(R.id.phone)).getText().toString());
		sheet.findViewById(R.id.phone).performClick();
		Intent call = shadowOf(take).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-62000001", call.getDataString());
		// the call is made and ends: the service's call is recorded
		TelephonyManager tm = (TelephonyManager) take.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		waitFor(callsAre("2", calls + 1));

		// the supplier icon opens the supplier
		row(lv, "五道口快餐外卖").findViewById(R.id.waimai_item_supImg).performClick();
		assertEquals(SupplierActivity.class.getName(), nextIntent(take).getComponent().getClassName());
	}

	@Test
	public void h2_liveTraffic() throws Exception {
		area("1");
		ConvenienceActivity conv = convenience();
		((CustomGridView) conv.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		Activity map = next(conv);
		assertTrue(map instanceof TimerMapActivity);
		com.baidu.mapapi.map.MapView mv = (com.baidu.mapapi.map.MapView) map.findViewById(R.id.timerMap_bmapView);
		assertEquals(39915000, mv.getMapCenter().getLatitudeE6());
		assertEquals(116404000, mv.getMapCenter().getLongitudeE6());
		assertTrue((Boolean) ReflectionHelpers.getField(mv, "mTraffic"));
	}

	// ------------------------------------------------------------ rules and error paths

	@Test
	public void rules_entriesFollowAreaStatusAndLogin() throws Exception {
		// area 2 has no property company ("001")
		PropertyActivity hub = hub("2");
		assertEquals(1, SmartComApplication.isPropertyOpen);
		click(hub, R.id.property_wytz);
		assertEquals("您的小区尚未开通物业服务", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(hub).getNextStartedActivity());
		// area 3's company does not know the customer's phone ("003")
		hub = hub("3");
		assertEquals(3, SmartComApplication.isPropertyOpen);
		click(hub, R.id.property_wybx);
		assertEquals("您的手机号尚未在物业公司登记，请联系物业管理处", dialogMessage());
		// nobody logged in
		SmartComApplication.customer = null;
		click(hub, R.id.property_xqxw);
		assertEquals("您还没有登录，请先登录", dialogMessage());
		assertNull(shadowOf(hub).getNextStartedActivity());
	}

	@Test
	public void rules_expiredSessionLogsInAgain() throws Exception {
		hub("1");
		// the server forgot the session: queryOpen answers "10000" and the app logs in again
		final DefaultHttpClient http = (DefaultHttpClient) SmartHttpClient.getHttpClient();
		http.getCookieStore().clear();
		SmartComApplication.isPropertyOpen = 0;
		SmartComApplication.customer = null;
		PropertyActivity hub = Robolectric.buildActivity(PropertyActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SmartComApplication.customer != null && !http.getCookieStore().getCookies().isEmpty();
			}
		});
		assertEquals(0, SmartComApplication.isPropertyOpen);
		ReflectionHelpers.callInstanceMethod(hub, "onResume");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SmartComApplication.isPropertyOpen == 2;
			}
		});
	}

	@Test
	public void rules_noticesPageByTwentyAndNeedASelection() throws Exception {
		String phone = "136" + store.digits(8);
		JsonObject c = new JsonObject();
		c.addProperty("userName", "住户");
		c.addProperty("contactMobile", phone);
		for (String k : new String[] { "customeralliances", "customeraddresses", "customerfollows", "hotareaCustomers" })
			c.add(k, new JsonArray());
		c.addProperty("_password", MDEncode.encode("123456"));
		synchronized (store) {
			store.add("customers", c);
			Store.a(store.find("propertyCompanies", "1"), "_residents").add(phone);
			for (int i = 0; i < 23; i++)
				notice(Store.s(c, "id"), "通知" + i);
		}
		PropertyActivity hub = hub("1", phone);
		click(hub, R.id.property_wytz);
		Activity list = next(hub);
		final ListView lv = (ListView) list.findViewById(R.id.list);
		final TextView more = (TextView) list.findViewById(R.id.order_list_footer_loading_text);
		waitFor(textIs(more, "点击查看更多"));
		assertEquals(20, lv.getAdapter().getCount() - 1);
		more.performClick();
		waitFor(textIs(more, "已无更多消息"));
		assertEquals(23, lv.getAdapter().getCount() - 1);

		click(list, R.id.btn_Operation);
		operationBar(list, 1).performClick();
		assertEquals("请选择至少一项！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rules_failedCallRecordIsSentNextTime() throws Exception {
		area("1");
		int calls = Store.i(store.find("convServices", "3"), "_calls");
		ConvenienceActivity conv = convenience();
		((CustomGridView) conv.findViewById(R.id.gridview)).performItemClick(null, 2, 2);
		Intent open = nextIntent(conv);
		Activity take = build(open);
		row((ListView) take.findViewById(R.id.waimai_list), "阿姨到家保洁").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.phone).performClick();
		// the server cannot be reached when the call ends: the id waits in the cache
		SmartComApplication.serverPath = "http://127.0.0.1:1/";
		TelephonyManager tm = (TelephonyManager) take.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		final ACache cache = ACache.get(take);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "{\"communityIdList\":[\"3\"]}".equals(cache.getAsString(CacheKey.COMMUNITY_ID_LIST));
			}
		});
		assertEquals(calls, Store.i(store.find("convServices", "3"), "_calls"));
		// the next visit sends it
		SmartComApplication.serverPath = TestEnv.backend().baseUrl() + "/";
		build(open);
		waitFor(callsAre("3", calls + 1));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "".equals(cache.getAsString(CacheKey.COMMUNITY_ID_LIST));
			}
		});
	}

	// ------------------------------------------------------------ helpers

	/** logs the seeded customer in, enters the hot area as its home screen does, opens the property hub */
	private PropertyActivity hub(String areaId) throws Exception {
		return hub(areaId, "13800000000");
	}

	private PropertyActivity hub(String areaId, String phone) throws Exception {
		SmartComApplication.isPropertyOpen = 0;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_ePhone, phone);
		type(login, R.id.login_ePwd, "123456");
		click(login, R.id.login_btuEnter);
		waitFor(finished(login));
		area(areaId);
		// the hot-area home (TabHostTestOne) stores the area's property company this way
		SmartComApplication.propertyCompanyId = new BDLocationService(RuntimeEnvironment.getApplication())
				.queryDataInHotArea(areaId, SmartComApplication.customer.getId());
		final PropertyActivity hub = Robolectric.buildActivity(PropertyActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SmartComApplication.isPropertyOpen != 0;
			}
		});
		return hub;
	}


	/** the current hot area, as picking it sets it */
	private void area(String areaId) {
		HotArea area = new HotArea();
		area.setId(areaId);
		area.setAreaName(Store.s(store.find("hotAreas", areaId), "areaName"));
		SmartComApplication.currentHotArea = area;
	}

	/** the convenience screen with its service types loaded */
	private ConvenienceActivity convenience() throws Exception {
		final ConvenienceActivity conv = Robolectric.buildActivity(ConvenienceActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((CustomGridView) conv.findViewById(R.id.gridview)).getAdapter().getCount() == 4;
			}
		});
		return conv;
	}

	private Callable<Boolean> callsAre(final String servId, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return Store.i(store.find("convServices", servId), "_calls") == n;
			}
		};
	}

	private Callable<Boolean> gone(final String table, final String id) {
		return new Callable<Boolean>() {
			public Boolean call() {
				synchronized (store) {
					return store.find(table, id) == null;
				}
			}
		};
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** a new unread notice for the customer from company 1 */
	private String notice(String customerId, String title) {
		JsonObject o = new JsonObject();
		o.addProperty("pnTitle", title);
		o.addProperty("pnContent", "<p>" + title + "</p>");
		o.addProperty("timeCreated", Store.now());
		o.addProperty("infoStatus", 1);
		o.addProperty("_customerId", customerId);
		o.addProperty("_propertyCompanyId", "1");
		synchronized (store) {
			return Store.s(store.add("propertyNotices", o), "id");
		}
	}

	private Callable<Boolean> statusIs(final String id, final int status) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return Store.i(store.find("propertyNotices", id), "infoStatus") == status;
			}
		};
	}

	private static Callable<Boolean> badgeShown(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				View b = ReflectionHelpers.getField(a, "tzView");
				return b.getVisibility() == View.VISIBLE;
			}
		};
	}

	/** the row of the list whose text views show the given text */
	private static View row(ListView lv, String textShown) {
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			View v = ad.getView(i, null, lv);
			if (shows(v, textShown))
				return v;
		}
		throw new AssertionError("no row " + textShown);
	}

	private static View waitRow(final ListView lv, final String textShown) throws Exception {
		final View[] found = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				try {
					found[0] = row(lv, textShown);
					return true;
				} catch (AssertionError e) {
					return false;
				}
			}
		});
		return found[0];
	}

	private static boolean shows(View v, String s) {
		if (v instanceof TextView)
			return s.equals(((TextView) v).getText().toString());
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				if (shows(((android.view.ViewGroup) v).getChildAt(i), s))
					return true;
		return false;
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

	private static Activity next(Activity from) throws Exception {
		return build(nextIntent(from));
	}

	private static Activity build(Intent i) throws Exception {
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

	/** the buttons under the notice list: 全选, 标为已读, 删除 */
	private static View operationBar(Activity a, int i) {
		return ((android.view.ViewGroup) a.findViewById(R.id.ly_operation)).getChildAt(i);
	}

	private static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
	}

	private static Callable<Boolean> textIs(Activity a, int id, String s) {
		return textIs((TextView) a.findViewById(id), s);
	}

	private static Callable<Boolean> textIs(final TextView v, final String s) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return s.equals(v.getText().toString());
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
