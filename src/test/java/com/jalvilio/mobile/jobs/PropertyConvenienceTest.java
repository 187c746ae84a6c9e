/*
 * Exercises the property hub and its notice, phone, repair, suggestion, news and fees entries,
 * plus the convenience grid's services, under Robolectric against the local backend. The hub
 * helper logs in, sets the hot area and stores the area's property company id, then waits for
 * PropertyActivity to set isPropertyOpen, whose value decides whether the entries open. Tests seed
 * notices straight into the Store, drive screens through clicks and activity results, and assert
 * both on the views and on the stored records. Call recording is checked by moving the phone state
 * from off-hook to idle and reading the service's _calls counter.
 */
package com.jalvilio.mobile.jobs;

import static com.jalvilio.mobile.TestEnv.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonObject;
import com.jalvilio.mobile.TestEnv;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cache.ACache;
import com.jalvilio.mobile.cache.CacheKey;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.module.ExpandAnimation;
import com.jalvilio.mobile.service.BDLocationService;
import com.jalvilio.mobile.ui.CustomGridView;
import com.jalvilio.mobile.view.ConvenienceActivity;
import com.jalvilio.mobile.view.PropertyActivity;
import com.jalvilio.mobile.view.PropertyMsgDetailActivity;
import com.jalvilio.mobile.view.SupplierActivity;
import com.jalvilio.mobile.view.TimerMapActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stub.backend.Store;

/** Jobs G1–G6 (property / school services) and H1–H2 (convenience), through the app's screens against the local backend. */
@RunWith(RobolectricTestRunner.class)
public class PropertyConvenienceTest {

	@Rule
	public final TestRule env = TestEnv.rule();

	/**
	 * The shared backend store, read after each action to see what the app wrote.
	 */
	private final Store store = store();

	@Before
	public void setUp() {
		SmartComApplication.choseCity = "北京市";
	}

	// ------------------------------------------------------------ jobs

	@Test
	public void g1_readNotices() throws Exception {
		// Two unread notices for customer 1 from company 1.
		String a = notice("1", "停电通知"), b = notice("1", "运动会通知");
		// the hub: the area's property is open, unread notices light its badge
		PropertyActivity hub = hub("1", "13800000000");
		// 2 is the open state, for an area whose company knows the phone; states 1 and 3 are
		// covered in entriesFollowAreaStatusAndLogin.
		assertEquals(2, SmartComApplication.isPropertyOpen);
		assertEquals("1", SmartComApplication.propertyCompanyId);
		assertEquals("校园服务", text(hub, R.id.titleBar));
		// The notice badge is a private field and turns visible once the unread notices are found.
		waitFor(() -> ((View) ReflectionHelpers.getField(hub, "tzView")).getVisibility() == View.VISIBLE);

		Activity list = next(hub, R.id.property_wytz);
		ListView lv = (ListView) v(list, R.id.list);
		waitFor(() -> lv.getVisibility() == View.VISIBLE);
		// Rows are picked by their text, not position.
		row(lv, "运动会通知").performClick();
		PropertyMsgDetailActivity d = next(list);
		assertEquals("运动会通知", text(d, R.id.notic_detail_name));
		// Reading the detail marks the notice read, status 3, and reports success by toast.
		waitFor(() -> status(b) == 3);
		waitFor(toastIs("操作成功"));

		// select one in operation mode and delete it, once the list has reloaded
		settle();
		click(list, R.id.btn_Operation);
		row(lv, "停电通知").performClick();
		// Child 2 of the bar is delete, so the selected notice a gets status 2.
		operationBar(list, 2).performClick();
		waitFor(() -> status(a) == 2);

		// from a push the detail loads the notice by id
		d = start(PropertyMsgDetailActivity.class, new Intent().putExtra("push_is_load", true).putExtra("push_msg_id", b));
		waitFor(textIs(d, R.id.notic_detail_name, "运动会通知"));
	}

	@Test
	public void g2_callPropertyOffice() throws Exception {
		Activity phones = next(hub("1", "13800000000"), R.id.property_wydh);
		ListView lv = (ListView) v(phones, R.id.proNotic_list);
		// Company 1 has two phone entries; the security row's icon starts a dial, not a direct
		// call.
		assertEquals(2, count(lv));
		click(row(lv, "保安室"), R.id.waimai_item_phone);
		Intent dial = shadowOf(phones).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-62009998", dial.getDataString());
	}

	@Test
	public void g3_requestAndTrackRepair() throws Exception {
		Activity repairs = next(hub("1", "13800000000"), R.id.property_wybx);
		ListView lv = (ListView) v(repairs, R.id.proRepair_list);
		// The count before adding, so the new request must show as exactly one more row.
		int before = lv.getAdapter().getCount();
		assertTrue(before > 0);
		click(repairs, R.id.proRepair_reglogin);
		// The submit screen is started for a result; its intent is captured and built here, and
		// result() later hands its outcome back to the list.
		Intent req = nextIntent(repairs);
		Activity submit = start(req);
		row((ListView) v(submit, R.id.submitRepair_list), "门窗维修").performClick();
		// The other-option row is a private field; once ticked its text box is required, hence the
		// toast on the first submit.
		View other = ReflectionHelpers.getField(submit, "otherView");
		other.performClick();
		click(submit, R.id.submitRepair_ok);
		assertEquals("请输入您的其他要求", toast());
		type(other, R.id.item_Edt, "阳台灯不亮");
		click(submit, R.id.submitRepair_ok);
		waitFor(finished(submit));
		// Result code 2 is what the submit screen sets on success.
		assertEquals(2, shadowOf(submit).getResultCode());
		result(repairs, req, submit);
		// Tying the count to the new head of servicedeclarations makes the wait pass only after
		// the reload that holds this request.
		waitFor(() -> lv.getAdapter().getCount() == before + 1 && "阳台灯不亮".equals(SmartComApplication.servicedeclarations.get(0).getDescription()));
		String id = SmartComApplication.servicedeclarations.get(0).getId();
		JsonObject stored = store.find("servicedeclarations", id);
		assertEquals("1", Store.s(stored, "_customerId"));
		// Both ticked items, door-and-window repair and other, are stored under _items.
		assertEquals(2, Store.a(stored, "_items").size());

		// the new request's row, and its detail listing what was ticked, "其他" last with its text
		View r = row(lv, 0);
		assertEquals("门窗维修,其他", text(r, R.id.title));
		assertEquals("等待处理", text(r, R.id.tv));
		click(r, R.id.title);
		ListView content = (ListView) v(next(repairs), R.id.content);
		assertEquals("门窗维修", text(row(content, 0), R.id.serviceItem_name));
		assertEquals("其他:阳台灯不亮", text(row(content, 1), R.id.serviceItem_name));

		// swipe the row open and delete it
		click(r, R.id.btn_del);
		// Deleting removes the row at once, while the store deletion follows asynchronously, hence
		// the wait.
		assertEquals(before, lv.getAdapter().getCount());
		waitFor(() -> store.find("servicedeclarations", id) == null);
	}

	@Test
	public void g4_suggestions() throws Exception {
		Activity list = next(hub("1", "13800000000"), R.id.property_jyyts);
		ListView lv = (ListView) v(list, R.id.proComplaint_list);
		click(list, R.id.proComplaint_reglogin);
		Intent req = nextIntent(list);
		Activity sub = start(req);
		click(sub, R.id.submitSuggestion_ok);
		// An empty description is refused with a toast.
		assertEquals("描述内容不能为空", toast());
		type(sub, R.id.submitSuggestion_edt, "食堂窗口太少，排队太久");
		click(sub, R.id.submitSuggestion_ok);
		waitFor(finished(sub));
		result(list, req, sub);
		waitFor(() -> count(lv) > 0 && find(row(lv, 0), "食堂窗口太少，排队太久") != null);
		View r = row(lv, 0);
		assertEquals("等待处理", text(r, R.id.tv));
		// The list's head in SmartComApplication.suggestions is the suggestion just submitted.
		String id = SmartComApplication.suggestions.get(0).getId();
		assertEquals("1", Store.s(store.find("suggestions", id), "_customerId"));

		click(r, R.id.title);
		Activity detail = next(list);
		assertEquals("食堂窗口太少，排队太久", text(detail, R.id.content));
		assertEquals("等待处理", text(detail, R.id.state_1_txt));

		// As for repairs, the row goes first and the store record after.
		click(r, R.id.btn_del);
		waitFor(() -> store.find("suggestions", id) == null);
	}

	@Test
	public void g5_villageNews() throws Exception {
		Activity news = next(hub("1", "13800000000"), R.id.property_xqxw);
		ListView lv = (ListView) v(news, R.id.propertyNews_list);
		// Area 1 has two news items; the detail's time line starts with the area name and a space.
		assertEquals(2, count(lv));
		row(lv, "业主篮球赛报名").performClick();
		Activity detail = next(news);
		assertEquals("业主篮球赛报名", text(detail, R.id.news_detail_name));
		assertTrue(text(detail, R.id.news_detail_time).startsWith("清华园小区 "));
	}

	@Test
	public void g6_feesTileAnimation() throws Exception {
		PropertyActivity hub = hub("1", "13800000000");
		// The fees tile only expands a hidden layout with ExpandAnimation and starts no activity.
		click(hub, R.id.property_wyjf);
		assertEquals(View.VISIBLE, v(hub, R.id.property_lay1).getVisibility());
		assertTrue(v(hub, R.id.property_lay1).getAnimation() instanceof ExpandAnimation);
		assertNull(shadowOf(hub).getNextStartedActivity());
	}

	@Test
	public void h1_findAndCallLocalService() throws Exception {
		// Area 1 is set before the convenience screen loads its services.
		area("1");
		// Service 2's call count before the call, so the increment can be checked.
		int calls = calls("2");
		// In this data cell 1 is the takeout service, with two providers.
		Activity take = service(1);
		assertEquals("外卖订餐", text(take, R.id.title));
		ListView lv = (ListView) v(take, R.id.waimai_list);
		assertEquals(2, count(lv));
		row(lv, "清华园便利超市送货").performClick();
		// Tapping a row opens a dialog showing its number; tapping the number places an
		// ACTION_CALL.
		assertEquals("010-62000001", text(dialog(), R.id.phone));
		click(dialog(), R.id.phone);
		Intent call = shadowOf(take).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-62000001", call.getDataString());
		// the call is made and ends: the service's call is recorded
		callEnds(take);
		waitFor(() -> calls("2") == calls + 1);

		// the supplier icon opens the supplier
		click(row(lv, "五道口快餐外卖"), R.id.waimai_item_supImg);
		assertEquals(SupplierActivity.class.getName(), nextName(take));
	}

	@Test
	public void h2_liveTraffic() throws Exception {
		area("1");
		// Cell 0 opens the live-traffic map.
		Activity map = service(0);
		assertTrue(map instanceof TimerMapActivity);
		MapView mv = (MapView) v(map, R.id.timerMap_bmapView);
		// The centre is in millionths of a degree: 39915000 is 39.915 and 116404000 is 116.404.
		assertEquals(39915000, mv.getMapCenter().getLatitudeE6());
		assertEquals(116404000, mv.getMapCenter().getLongitudeE6());
	}

	// ------------------------------------------------------------ rules and error paths

	@Test
	public void entriesFollowAreaStatusAndLogin() throws Exception {
		// area 2 has no property company ("001")
		PropertyActivity hub = hub("2", "13800000000");
		// 1 is the state for an area without a property company; the notice entry then shows a
		// toast and starts nothing.
		assertEquals(1, SmartComApplication.isPropertyOpen);
		click(hub, R.id.property_wytz);
		assertEquals("您的小区尚未开通物业服务", toast());
		assertNull(shadowOf(hub).getNextStartedActivity());
		// area 3's company does not know the customer's phone ("003")
		hub = hub("3", "13800000000");
		// 3 is the state when the company lacks the phone; the repair entry answers with a dialog.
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
	public void noticesPageByTwentyAndNeedASelection() throws Exception {
		// The new customer's phone is added to company 1's residents so the hub treats it as
		// known; the change is made while holding the store's lock.
		JsonObject c = customer("住户");
		synchronized (store) {
			Store.a(store.find("propertyCompanies", "1"), "_residents").add(phone(c));
		}
		// 23 notices fill one page of 20 and leave 3 for a second page.
		for (int i = 0; i < 23; i++)
			notice(id(c), "通知" + i);
		Activity list = next(hub("1", phone(c)), R.id.property_wytz);
		ListView lv = (ListView) v(list, R.id.list);
		TextView more = (TextView) v(list, R.id.order_list_footer_loading_text);
		// The footer shows the view-more text once the first page of 20 is in.
		waitFor(() -> "点击查看更多".equals(more.getText().toString()));
		assertEquals(20, count(lv));
		more.performClick();
		// The second page brings the remaining 3 and the footer switches to its no-more text.
		waitFor(() -> "已无更多消息".equals(more.getText().toString()));
		assertEquals(23, count(lv));

		click(list, R.id.btn_Operation);
		// Child 1 is mark-as-read; with nothing selected it only shows the toast.
		operationBar(list, 1).performClick();
		assertEquals("请选择至少一项！", toast());
	}

	@Test
	public void failedCallRecordIsSentNextTime() throws Exception {
		area("1");
		// Service 3's call count before the call.
		int calls = calls("3");
		// Cell 2 is the housekeeping service.
		Activity take = service(2);
		row((ListView) v(take, R.id.waimai_list), "阿姨到家保洁").performClick();
		click(dialog(), R.id.phone);
		// the server cannot be reached when the call ends: the id waits in the cache
		SmartComApplication.serverPath = "http://127.0.0.1:1/";
		callEnds(take);
		ACache cache = ACache.get(take);
		// The unsent service id waits in the cache as a JSON list holding 3.
		waitFor(() -> "{\"communityIdList\":[\"3\"]}".equals(cache.getAsString(CacheKey.COMMUNITY_ID_LIST)));
		// The counter is unchanged because nothing reached the backend.
		assertEquals(calls, calls("3"));
		// the next visit sends it
		SmartComApplication.serverPath = backend().baseUrl() + "/";
		start(take.getIntent());
		waitFor(() -> calls("3") == calls + 1 && "".equals(cache.getAsString(CacheKey.COMMUNITY_ID_LIST)));
	}

	// ------------------------------------------------------------ helpers

	/** logs the customer in, enters the hot area as its home screen does, opens the property hub */
	private static PropertyActivity hub(String areaId, String phone) throws Exception {
		// Reset to 0 so the wait below sees the value PropertyActivity sets for this area, not one
		// left from an earlier test.
		SmartComApplication.isPropertyOpen = 0;
		login(phone);
		area(areaId);
		// the hot-area home (TabHostTestOne) stores the area's property company this way
		SmartComApplication.propertyCompanyId = new BDLocationService(RuntimeEnvironment.getApplication())
				.queryDataInHotArea(areaId, SmartComApplication.customer.getId());
		PropertyActivity hub = start(PropertyActivity.class);
		// isPropertyOpen is set asynchronously, and the entries act on it.
		waitFor(() -> SmartComApplication.isPropertyOpen != 0);
		return hub;
	}

	/** the convenience screen's grid cell, once its service types are in: the screen it opens */
	private static Activity service(int cell) throws Exception {
		ConvenienceActivity conv = start(ConvenienceActivity.class);
		CustomGridView grid = (CustomGridView) v(conv, R.id.gridview);
		// The grid fills once its service types are fetched; this data has four, and clicking
		// before they exist would hit no cell.
		waitFor(() -> grid.getAdapter().getCount() == 4);
		grid.performItemClick(null, cell, cell);
		return next(conv);
	}

	private static void callEnds(Activity a) {
		// Off-hook then idle is a call that was made and has ended; h1 shows the call is recorded
		// after this pair.
		TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
	}

	private static int calls(String servId) {
		// The backend's per-service call counter.
		return Store.i(store().find("convServices", servId), "_calls");
	}

	/** a new unread notice for the customer from company 1 */
	private static String notice(String customerId, String title) {
		// Built like the message records in MessagePushTest, with company 1 fixed, so the titles
		// here contain no quotes.
		return id(add("propertyNotices", "{pnTitle:'" + title + "',pnContent:'<p>" + title + "</p>',timeCreated:'" + Store.now()
				+ "',infoStatus:1,_customerId:'" + customerId + "',_propertyCompanyId:'1'}"));
	}

	private static int status(String id) {
		// Notice infoStatus: 1 unread, 3 read, 2 deleted, as the tests above show.
		return Store.i(store().find("propertyNotices", id), "infoStatus");
	}

	/** the buttons under the notice list: 全选, 标为已读, 删除 */
	private static View operationBar(Activity a, int i) {
		// Children by index: 0 select all, 1 mark read, 2 delete.
		return ((ViewGroup) v(a, R.id.ly_operation)).getChildAt(i);
	}
}
