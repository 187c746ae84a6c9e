/*
 * Covers start-up routing, city choice, hot-area picking by search, history, district, map and
 * nearness, and following an area, under Robolectric against the local backend. setUp clears
 * serverPath so each test starts with no city chosen, and citySaved restores the server and city
 * that an earlier run would have saved. Most tests start a screen, wait for its asynchronous load,
 * act on lists and dialogs, then check the next started activity, the SmartComApplication statics
 * and the saved preferences. The splash delay is passed by advancing the main looper's clock
 * rather than by waiting.
 */
package com.jalvilio.mobile.jobs;

import static com.jalvilio.mobile.TestEnv.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonObject;
import com.jalvilio.mobile.AMainTabHostActivity;
import com.jalvilio.mobile.LoadingActivity;
import com.jalvilio.mobile.MainTabHostActivity;
import com.jalvilio.mobile.TestEnv;
import com.jalvilio.mobile.WelcomeActivity;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.db.HotAreaDAO;
import com.jalvilio.mobile.entity.Customer;
import com.jalvilio.mobile.entity.HotArea;
import com.jalvilio.mobile.view.AreaMapActivity;
import com.jalvilio.mobile.view.ChangeAddressActivity;
import com.jalvilio.mobile.view.CityListActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** Jobs A1–A5 and the splash routing: start, city, hot area. */
@RunWith(RobolectricTestRunner.class)
public class StartCityAreaTest {

	@Rule
	public final TestRule env = TestEnv.rule();

	/**
	 * The backend base URL with a trailing slash, the form serverPath takes.
	 */
	private final String server = backend().baseUrl() + "/";

	@Before
	public void setUp() {
		// no city chosen yet
		SmartComApplication.serverPath = null;
	}

	/** the city the city list saved on an earlier run */
	private void citySaved() {
		SmartComApplication.serverPath = server;
		SmartComApplication.choseCity = "北京";
	}

	/** the splash's 2 s */
	private static void splash() {
		// Advancing the main looper by 2000 ms runs the splash's delayed routing at once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
	}

	// ------------------------------------------------------------ splash

	@Test
	public void splashRoutesByFirstRunCityAndArea() throws Exception {
		Activity a = start(LoadingActivity.class);
		splash();
		// On a fresh install the First preference is unset, so the splash goes to the welcome
		// guide.
		assertEquals(WelcomeActivity.class.getName(), nextName(a));
		// With first run marked done and version code 1 but no city saved, the splash goes to the
		// city list.
		SmartComApplication.mPref.edit().putBoolean("First", false).putInt("OID_VERSION_CODE", 1).commit();
		a = start(LoadingActivity.class);
		splash();
		assertEquals(CityListActivity.class.getName(), nextName(a));

		// a saved city and account: the city list comes from the fixed host (through the proxy), the account logs in again
		SmartComApplication.mPref.edit().putString("username_key", "13800000000").putString("password_key", "123456").commit();
		citySaved();
		a = start(LoadingActivity.class);
		// City list and re-login must finish before the timer runs, so the routing sees the
		// customer.
		waitFor(() -> SmartComApplication.cityModels.size() == 2 && SmartComApplication.customer != null);
		splash();
		assertTrue(a.isFinishing());
		assertEquals(AMainTabHostActivity.class.getName(), nextName(a));
		// curCity comes from the saved city.
		assertEquals("北京", SmartComApplication.curCity);
		assertEquals("13800000000", SmartComApplication.customer.getPhone());
		// the side menus refresh on this broadcast
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "action.customer".equals(i.getAction())));

		// Once a hot area is set the splash goes to the area home instead.
		area("1");
		a = start(LoadingActivity.class);
		splash();
		assertEquals(MainTabHostActivity.class.getName(), nextName(a));
	}

	// ------------------------------------------------------------ jobs

	@Test
	public void a5_welcomeGuide() throws Exception {
		WelcomeActivity w = start(WelcomeActivity.class);
		ViewPager pager = (ViewPager) v(w, R.id.welcome_viewPager);
		// The guide has three pages.
		assertEquals(3, pager.getAdapter().getCount());
		// Jumps to the last page without scrolling; idle lets the pager lay out its pages.
		pager.setCurrentItem(2, false);
		idle();
		View enter = null;
		// The last page is found by its text rather than by child index.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (find(pager.getChildAt(i), "小区物业和便民服务") != null)
				enter = v(pager.getChildAt(i), R.id.welcome_enter);
		assertEquals(View.VISIBLE, enter.getVisibility());
		enter.performClick();
		// Entering writes the same two preferences the splash test sets by hand.
		assertFalse(SmartComApplication.mPref.getBoolean("First", true));
		assertEquals(1, SmartComApplication.mPref.getInt("OID_VERSION_CODE", 0));
		assertEquals(CityListActivity.class.getName(), nextName(w));
	}

	@Test
	public void a1_chooseCity() throws Exception {
		// Logged in, with the login city Beijing and a saved password, so picking another city
		// must log out.
		citySaved();
		SmartComApplication.login_city = "北京";
		SmartComApplication.customer = new Customer();
		SmartComApplication.mPref.edit().putString("password_key", "123456").commit();
		CityListActivity a = start(CityListActivity.class);
		ListView lv = (ListView) v(a, R.id.city_list);
		waitFor(rows(lv, 2));
		// Typing filters the two cities down to one.
		type(a, R.id.address_switch_eAddress, "上");
		waitFor(rows(lv, 1));
		shadowOf(lv).performItemClick(0);

		assertEquals("上海", SmartComApplication.choseCity);
		assertEquals(server, SmartComApplication.serverPath);
		// The pick saves Shanghai's id 021 and its host, and empties the saved hot area.
		assertEquals("021", SmartComApplication.mPref.getString("chose_city_id_key", null));
		assertEquals(server, SmartComApplication.mPref.getString("chose_host_key", null));
		assertEquals("", SmartComApplication.mPref.getString("hotArea_id", null));
		assertEquals(AMainTabHostActivity.class.getName(), nextName(a));
		// another city than the login city: CLEAN_LOGIN logs out
		waitFor(() -> SmartComApplication.customer == null);
		assertEquals("", SmartComApplication.mPref.getString("password_key", null));
	}

	@Test
	public void a2_pickHotArea() throws Exception {
		citySaved();
		// the area home without an area opens one picker
		MainTabHostActivity home = start(MainTabHostActivity.class);
		assertEquals(ChangeAddressActivity.class.getName(), nextName(home));
		// Only one picker is started.
		assertNull(shadowOf(home).getNextStartedActivity());
		ChangeAddressActivity a = start(ChangeAddressActivity.class);
		ListView lv = (ListView) v(a, R.id.address_list);
		// No area has been visited yet, so the history list is empty.
		assertEquals(0, count(lv));
		click(a, R.id.search_address_btn);
		assertEquals("请输入关键字", toast());
		type(a, R.id.address_switch_eAddress, "花园");
		click(a, R.id.search_address_btn);
		waitFor(rows(lv, 1));
		assertEquals("望京花园", ((HotArea) lv.getAdapter().getItem(0)).getAreaName());
		shadowOf(lv).performItemClick(0);

		Activity main = next(a);
		assertTrue(main instanceof MainTabHostActivity);
		assertEquals("望京花园", main.getIntent().getStringExtra("hotAreaName"));
		// The pick is kept in the statics, the preferences (latitude as a string), the push tags
		// and the area history table.
		assertEquals("3", SmartComApplication.currentHotArea.getId());
		assertEquals("3", SmartComApplication.mPref.getString("hotArea_id", null));
		assertEquals("39.996", SmartComApplication.mPref.getString("hotArea_latitude", null));
		assertTrue(PushManager.getTags().contains("3"));
		assertEquals("望京花园", new HotAreaDAO(a).findHotAreas().get(0).getAreaName());
		// product categories preloaded: the local "全部商品" plus the area's
		waitFor(() -> SmartComApplication.productTypes != null);
		assertTrue(SmartComApplication.productTypes.size() > 1);

		// the visited area is offered again, and picking it keeps one history row
		ChangeAddressActivity b = start(ChangeAddressActivity.class);
		ListView history = (ListView) v(b, R.id.address_list);
		assertEquals(1, count(history));
		shadowOf(history).performItemClick(0);
		assertEquals("3", nextIntent(b).getStringExtra("id"));
		// Picking the same area again leaves one history row, not two.
		assertEquals(1, new HotAreaDAO(b).findHotAreas().size());
	}

	@Test
	public void a3_followAndUnfollow() throws Exception {
		// areasFound also saves the city.
		ListView lv = areasFound("清华");
		// nobody logged in
		click(row(lv, 0), R.id.menu_item_Btn);
		// Following needs a login.
		assertEquals("您还没有登录，请先登录", dialogMessage());

		// The returned object is read after each step, so the assertions see the backend's updates
		// to it.
		JsonObject me = loginNew("关注人");
		assertEquals("关注", text(row(lv, 0), R.id.menu_item_Btn));
		click(row(lv, 0), R.id.menu_item_Btn);
		assertEquals("关注该社区，可自动成为其周边商户会员，获取其优惠。", dialogMessage());
		// Following asks for confirmation first.
		click(dialog(), R.id.dialog_positive);
		waitFor(() -> SmartComApplication.hotAreaIdCustomers.contains("1"));
		assertEquals(1, me.getAsJsonArray("hotareaCustomers").size());
		assertEquals("取消关注", text(row(lv, 0), R.id.menu_item_Btn));

		// Unfollowing needs no confirmation.
		click(row(lv, 0), R.id.menu_item_Btn);
		waitFor(() -> !SmartComApplication.hotAreaIdCustomers.contains("1"));
		assertEquals(0, me.getAsJsonArray("hotareaCustomers").size());
		assertEquals("关注", text(row(lv, 0), R.id.menu_item_Btn));
	}

	@Test
	public void a4_hotAreasOnMap() throws Exception {
		citySaved();
		// The position lies next to area 1; tapping the button loads the areas around it.
		SmartComApplication.curLat = 39.999;
		SmartComApplication.curLot = 116.326;
		AreaMapActivity a = start(AreaMapActivity.class);
		MapView map = (MapView) v(a, R.id.map);
		click(a, R.id.txt);
		waitFor(() -> map.getOverlays().size() == 1);
		assertEquals(1, ((ItemizedOverlay) map.getOverlays().get(0)).getAllItem().size());
		// the marker sits at the centre (the area's point); a tap shows its name, a second tap too
		tap(map, map.getWidth() / 2, map.getHeight() / 2 - 5);
		tap(map, map.getWidth() / 2, map.getHeight() / 2 - 5);
		assertEquals(1, map.getChildCount());
		assertEquals("清华园小区", text(map.getChildAt(0), R.id.custom_supplier_name));

		// no hot area in view
		SmartComApplication.curLat = 30.0;
		AreaMapActivity b = start(AreaMapActivity.class);
		click(b, R.id.txt);
		waitFor(toastIs("加载数据出错..."));
		assertEquals(0, ((MapView) v(b, R.id.map)).getOverlays().size());
	}

	// ------------------------------------------------------------ rules and branches

	@Test
	public void locatedCityMustBeOpen() throws Exception {
		CityListActivity a = start(CityListActivity.class);
		// islocal turns true once the located city is known; the label drops the suffix of the
		// located name.
		waitFor(() -> SmartComApplication.cityModels.size() == 2 && a.islocal);
		assertEquals("定位城市：北京", text(a, R.id.name));
		click(a, R.id.name);
		assertEquals("北京", SmartComApplication.choseCity);
		assertEquals(server, SmartComApplication.serverPath);
		assertEquals(AMainTabHostActivity.class.getName(), nextName(a));

		// Changes the located city for the next screen; finally restores it so later tests locate
		// Beijing as before.
		System.setProperty("stub.location.city", "拉萨市");
		try {
			CityListActivity b = start(CityListActivity.class);
			waitFor(textIs(b, R.id.name, "定位城市：拉萨"));
			click(b, R.id.name);
			// A located city that is not open gives a toast and starts nothing.
			assertEquals("当前城市没有开通合作业务", toast());
			assertNull(shadowOf(b).getNextStartedActivity());
		} finally {
			System.setProperty("stub.location.city", "北京市");
		}
	}

	@Test
	public void areaPickWithoutCityOpensCityList() throws Exception {
		// With no serverPath the area picker sends the user to the city list for a result, with
		// request code 14.
		ShadowActivity.IntentForResult r = shadowOf(start(ChangeAddressActivity.class)).getNextStartedActivityForResult();
		assertEquals(CityListActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(14, r.requestCode);
	}

	@Test
	public void areaByDistrictBusinessCircle() throws Exception {
		citySaved();
		Activity d = next(start(ChangeAddressActivity.class), R.id.district);
		ListView lv = (ListView) v(d, R.id.list);
		// District, then business circle, then area: 3, 2 and 1 rows in this data.
		assertEquals(3, count(lv));
		shadowOf(lv).performItemClick(0); // 海淀区
		Activity b = next(d);
		lv = (ListView) v(b, R.id.list);
		assertEquals(2, count(lv));
		shadowOf(lv).performItemClick(1); // 中关村
		Activity ar = next(b);
		lv = (ListView) v(ar, R.id.list);
		assertEquals(1, count(lv));
		shadowOf(lv).performItemClick(0);
		assertEquals("中关村科技园", nextIntent(ar).getStringExtra("hotAreaName"));
		// The pick saves area 2 in the preferences and in the history table.
		assertEquals("2", SmartComApplication.mPref.getString("hotArea_id", null));
		assertEquals("2", new HotAreaDAO(ar).findHotAreas().get(0).getId());
	}

	@Test
	public void areaNearby() throws Exception {
		citySaved();
		// This position has two areas within reach.
		SmartComApplication.curLat = 39.99;
		SmartComApplication.curLot = 116.32;
		ChangeAddressActivity a = start(ChangeAddressActivity.class);
		click(a, R.id.address_switch_change_address);
		dialogShows(R.id.phone_list);
		ListView lv = (ListView) v(dialog(), R.id.phone_list);
		assertEquals(2, count(lv));
		View first = row(lv, 0);
		String name = text(first, R.id.txt);
		first.performClick();
		// A nearby row passes its name on to the area home.
		assertEquals(name, nextIntent(a).getStringExtra("hotAreaName"));

		// nothing within reach: the tips show instead of a list
		SmartComApplication.curLat = 30.0;
		a = start(ChangeAddressActivity.class);
		click(a, R.id.address_switch_change_address);
		dialogShows(R.id.tips);
	}

	// ------------------------------------------------------------ helpers

	/** ChangeAddress with the rows of a keyword search */
	private ListView areasFound(String keyword) throws Exception {
		citySaved();
		ChangeAddressActivity a = start(ChangeAddressActivity.class);
		ListView lv = (ListView) v(a, R.id.address_list);
		type(a, R.id.address_switch_eAddress, keyword);
		click(a, R.id.search_address_btn);
		waitFor(rows(lv, 1));
		return lv;
	}

	/** waits until the latest dialog shows the view */
	private static void dialogShows(int id) throws Exception {
		// The dialog is looked up again on each poll, since it may not exist yet.
		waitFor(() -> dialog() != null && v(dialog(), id) != null && v(dialog(), id).getVisibility() == View.VISIBLE);
	}

	private static void tap(View v, float x, float y) {
		// Down then up at one point, 10 ms apart, makes a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}
}
