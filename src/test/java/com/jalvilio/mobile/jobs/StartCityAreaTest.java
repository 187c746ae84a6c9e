package com.jalvilio.mobile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import com.jalvilio.mobile.entity.CityModel;
import com.jalvilio.mobile.entity.Customer;
import com.jalvilio.mobile.entity.HotArea;
import com.jalvilio.mobile.http.SmartHttpClient;
import com.jalvilio.mobile.service.LoginService;
import com.jalvilio.mobile.view.AreaActivity;
import com.jalvilio.mobile.view.AreaMapActivity;
import com.jalvilio.mobile.view.BusinessActivity;
import com.jalvilio.mobile.view.ChangeAddressActivity;
import com.jalvilio.mobile.view.CityListActivity;
import com.jalvilio.mobile.view.DistrictActivity;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Jobs A1–A5 and the splash routing: start, city, hot area. */
@RunWith(RobolectricTestRunner.class)
public class StartCityAreaTest {

	private String server;

	@Before
	public void setUp() throws Exception {
		server = TestEnv.backend().baseUrl() + "/";
		((DefaultHttpClient) SmartHttpClient.getHttpClient()).getCookieStore().clear();
		SmartComApplication.customer = null;
		SmartComApplication.currentHotArea = null;
		SmartComApplication.hotAreaId = null;
		SmartComApplication.serverPath = null;
		SmartComApplication.choseCity = null;
		SmartComApplication.login_city = null;
		SmartComApplication.curCity = null;
		SmartComApplication.cityModels = new ArrayList<CityModel>();
		SmartComApplication.hotAreaIdCustomers.clear();
		SmartComApplication.historyHotAreas = null;
		SmartComApplication.districts = null;
		SmartComApplication.businesses = null;
		SmartComApplication.areas = null;
		SmartComApplication.productTypes = null;
	}

	/** the city the city list saved on an earlier run */
	private void citySaved(String city) {
		SmartComApplication.serverPath = server;
		SmartComApplication.choseCity = city;
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void until(Callable<Boolean> c) throws Exception {
		TestEnv.waitFor(c);
	}

	/** waits until the list shows n rows */
	private static void rows(final ListView lv, final int n) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() == n;
			}
		});
	}

	/** waits until the screen has started another */
	private static void started(final Activity a) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
	}

	private static void cities() throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return SmartComApplication.cityModels != null && SmartComApplication.cityModels.size() == 2;
			}
		});
	}

	/** the activity the screen started, built as Android would */
	private static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	private static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** the row view the list shows at a position */
	private static View row(ListView lv, int pos) {
		idle(100);
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	// ------------------------------------------------------------ splash

	@Test
	public void splash_routesToMainHostBySavedCityAndArea() throws Exception {
		SmartComApplication.mPref.edit().putBoolean("First", false).putInt("OID_VERSION_CODE", 1)
				.putString("username_key", "13800000000").putString("password_key", "123456").commit();
		citySaved("北京");
		LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// the city list comes from the fixed city-list host (through the proxy setting)
		cities();
		idle(2000);
		assertTrue(a.isFinishing());
		follow(a, AMainTabHostActivity.class);
		assertEquals("北京", SmartComApplication.curCity);
		// the saved account is logged in again
		until(new Callable<Boolean>() {
			public Boolean call() {
				return SmartComApplication.customer != null;
			}
		});
		assertEquals("13800000000", SmartComApplication.customer.getPhone());

		SmartComApplication.currentHotArea = new HotArea();
		SmartComApplication.currentHotArea.setId("1");
		SmartComApplication.currentHotArea.setAreaName("清华园小区");
		a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		idle(2000);
		follow(a, MainTabHostActivity.class);
	}

	@Test
	public void splash_firstRunShowsWelcome_noCityShowsCityList() {
		Activity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		idle(2000);
		assertEquals(WelcomeActivity.class.getName(), next(a).getComponent().getClassName());

		SmartComApplication.mPref.edit().putBoolean("First", false).putInt("OID_VERSION_CODE", 1).commit();
		a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		idle(2000);
		assertEquals(CityListActivity.class.getName(), next(a).getComponent().getClassName());
	}

	// ------------------------------------------------------------ A5

	@Test
	public void a5_welcomeGuide() {
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) w.findViewById(R.id.welcome_viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2, false);
		idle(100);
		View enter = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if ("小区物业和便民服务".equals(((TextView) page.findViewById(R.id.welcome_text)).getText().toString()))
				enter = page.findViewById(R.id.welcome_enter);
		}
		assertEquals(View.VISIBLE, enter.getVisibility());
		enter.performClick();
		assertFalse(SmartComApplication.mPref.getBoolean("First", true));
		assertEquals(1, SmartComApplication.mPref.getInt("OID_VERSION_CODE", 0));
		follow(w, CityListActivity.class);
	}

	// ------------------------------------------------------------ A1

	@Test
	public void a1_chooseCity() throws Exception {
		citySaved("北京");
		SmartComApplication.login_city = "北京";
		SmartComApplication.customer = new Customer();
		CityListActivity a = Robolectric.buildActivity(CityListActivity.class).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.city_list);
		rows(lv, 2);
		((EditText) a.findViewById(R.id.address_switch_eAddress)).setText("上");
		rows(lv, 1);
		shadowOf(lv).performItemClick(0);

		assertEquals("上海", SmartComApplication.choseCity);
		assertEquals(server, SmartComApplication.serverPath);
		assertEquals("021", SmartComApplication.mPref.getString("chose_city_id_key", null));
		assertEquals(server, SmartComApplication.mPref.getString("chose_host_key", null));
		assertEquals("", SmartComApplication.mPref.getString("hotArea_id", null));
		follow(a, AMainTabHostActivity.class);
		// another city than the login city: CLEAN_LOGIN logs out
		idle(100);
		assertNull(SmartComApplication.customer);
	}

	@Test
	public void a1_locatedCity_openedOrNot() throws Exception {
		CityListActivity a = Robolectric.buildActivity(CityListActivity.class).setup().get();
		cities();
		assertTrue(a.islocal);
		assertEquals("定位城市：北京", ((TextView) a.findViewById(R.id.name)).getText().toString());
		a.findViewById(R.id.name).performClick();
		assertEquals("北京", SmartComApplication.choseCity);
		assertEquals(server, SmartComApplication.serverPath);
		follow(a, AMainTabHostActivity.class);

		System.setProperty("stub.location.city", "拉萨市");
		try {
			CityListActivity b = Robolectric.buildActivity(CityListActivity.class).setup().get();
			idle(100);
			b.findViewById(R.id.name).performClick();
			assertEquals("当前城市没有开通合作业务", ShadowToast.getTextOfLatestToast());
			assertNull(next(b));
		} finally {
			System.setProperty("stub.location.city", "北京市");
		}
	}

	// ------------------------------------------------------------ A2

	@Test
	public void a2_pickHotArea() throws Exception {
		citySaved("北京");
		ChangeAddressActivity a = Robolectric.buildActivity(ChangeAddressActivity.class).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.address_list);
		assertEquals(0, lv.getAdapter().getCount());
		((EditText) a.findViewById(R.id.address_switch_eAddress)).setText("花园");
		a.findViewById(R.id.search_address_btn).performClick();
		rows(lv, 1);
		assertEquals("望京花园", ((HotArea) lv.getAdapter().getItem(0)).getAreaName());
		shadowOf(lv).performItemClick(0);

		Intent intent = follow(a, MainTabHostActivity.class).getIntent();
		assertEquals("望京花园", intent.getStringExtra("hotAreaName"));
		assertEquals("3", SmartComApplication.currentHotArea.getId());
		assertEquals("3", SmartComApplication.mPref.getString("hotArea_id", null));
		assertEquals("39.996", SmartComApplication.mPref.getString("hotArea_latitude", null));
		assertTrue(PushManager.getTags().contains("3"));
		assertEquals("望京花园", new HotAreaDAO(a).findHotAreas().get(0).getAreaName());
		// product categories preloaded: the local "全部商品" plus the area's
		until(new Callable<Boolean>() {
			public Boolean call() {
				return SmartComApplication.productTypes != null;
			}
		});
		assertTrue(SmartComApplication.productTypes.size() > 1);

		// the visited area is offered again, and picking it keeps one history row
		ChangeAddressActivity b = Robolectric.buildActivity(ChangeAddressActivity.class).setup().get();
		ListView history = (ListView) b.findViewById(R.id.address_list);
		assertEquals(1, history.getAdapter().getCount());
		shadowOf(history).performItemClick(0);
		assertEquals("3", follow(b, MainTabHostActivity.class).getIntent().getStringExtra("id"));
		assertEquals(1, new HotAreaDAO(b).findHotAreas().size());
	}

	@Test
	public void a2_noCityOpensCityListFirst() {
		ChangeAddressActivity a = Robolectric.buildActivity(ChangeAddressActivity.class).setup().get();
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CityListActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(14, r.requestCode);
	}

	@Test
	public void a2_keywordChecked() {
		citySaved("北京");
		ChangeAddressActivity a = Robolectric.buildActivity(ChangeAddressActivity.class).setup().get();
		a.findViewById(R.id.search_address_btn).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void a2_byDistrictBusinessCircleArea() throws Exception {
		citySaved("北京");
		ChangeAddressActivity a = Robolectric.buildActivity(ChangeAddressActivity.class).setup().get();
		a.findViewById(R.id.district).performClick();
		started(a);
		DistrictActivity d = follow(a, DistrictActivity.class);
		ListView lv = (ListView) d.findViewById(R.id.list);
		assertEquals(3, lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(0); // 海淀区
		started(d);
		BusinessActivity b = follow(d, BusinessActivity.class);
		final ListView blv = (ListView) b.findViewById(R.id.list);
		assertEquals(2, blv.getAdapter().getCount());
		shadowOf(blv).performItemClick(1); // 中关村
		started(b);
		AreaActivity ar = follow(b, AreaActivity.class);
		ListView alv = (ListView) ar.findViewById(R.id.list);
		assertEquals(1, alv.getAdapter().getCount());
		shadowOf(alv).performItemClick(0);
		assertEquals("中关村科技园", follow(ar, MainTabHostActivity.class).getIntent().getStringExtra("hotAreaName"));
		assertEquals("2", SmartComApplication.mPref.getString("hotArea_id", null));
		assertEquals("2", new HotAreaDAO(ar).findHotAreas().get(0).getId());
	}

	@Test
	public void a2_nearby() throws Exception {
		citySaved("北京");
		SmartComApplication.curLat = 39.99;
		SmartComApplication.curLot = 116.32;
		ChangeAddressActivity a = Robolectric.buildActivity(ChangeAddressActivity.class).setup().get();
		a.findViewById(R.id.address_switch_change_address).performClick();
		dialogShows(R.id.phone_list);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView lv = (ListView) dialog.findViewById(R.id.phone_list);
		assertEquals(2, lv.getAdapter().getCount());
		View first = lv.getAdapter().getView(0, null, lv);
		String name = ((TextView) first.findViewById(R.id.txt)).getText().toString();
		first.performClick();
		assertEquals(name, next(a).getStringExtra("hotAreaName"));

		// nothing within reach: the tips show instead of a list
		SmartComApplication.curLat = 30.0;
		a = Robolectric.buildActivity(ChangeAddressActivity.class).setup().get();
		a.findViewById(R.id.address_switch_change_address).performClick();
		dialogShows(R.id.tips);
	}

	/** waits until the latest dialog shows the view */
	private static void dialogShows(final int id) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.findViewById(id) != null && d.findViewById(id).getVisibility() == View.VISIBLE;
			}
		});
	}

	// ------------------------------------------------------------ A3

	/** ChangeAddress with the rows of a keyword search */
	private ListView areasFound(String keyword) throws Exception {
		citySaved("北京");
		ChangeAddressActivity a = Robolectric.buildActivity(ChangeAddressActivity.class).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.address_list);
		((EditText) a.findViewById(R.id.address_switch_eAddress)).setText(keyword);
		a.findViewById(R.id.search_address_btn).performClick();
		rows(lv, 1);
		return lv;
	}

	private static Button followBtn(ListView lv) {
		return (Button) row(lv, 0).findViewById(R.id.menu_item_Btn);
	}

	@Test
	public void a3_followAndUnfollow() throws Exception {
		SmartComApplication.serverPath = server;
		SmartComApplication.customer = new LoginService(RuntimeEnvironment.getApplication()).loginFromLocal("13900000000", "123456");
		final ListView lv = areasFound("清华");
		final JsonObject me = TestEnv.backend().store().find("customers", "2");
		assertEquals("关注", followBtn(lv).getText().toString());
		followBtn(lv).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("关注该社区，可自动成为其周边商户会员，获取其优惠。",
				((TextView) confirm.findViewById(R.id.dialog_message)).getText().toString());
		confirm.findViewById(R.id.dialog_positive).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return SmartComApplication.hotAreaIdCustomers.contains("1");
			}
		});
		assertEquals(1, me.getAsJsonArray("hotareaCustomers").size());
		assertEquals("取消关注", followBtn(lv).getText().toString());

		followBtn(lv).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return !SmartComApplication.hotAreaIdCustomers.contains("1");
			}
		});
		assertEquals(0, me.getAsJsonArray("hotareaCustomers").size());
		assertEquals("关注", followBtn(lv).getText().toString());
	}

	@Test
	public void a3_followNeedsLogin() throws Exception {
		ListView lv = areasFound("清华");
		SmartComApplication.customer = null;
		followBtn(lv).performClick();
		assertEquals("您还没有登录，请先登录",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
	}

	@Test
	public void a3_expiredSessionLogsInAgain() throws Exception {
		// logged in on an earlier run: the customer is known, the server session is gone
		final Customer old = new Customer();
		SmartComApplication.customer = old;
		SmartComApplication.mPref.edit().putString("username_key", "13900000000").putString("password_key", "123456").commit();
		ListView lv = areasFound("清华");
		followBtn(lv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return SmartComApplication.customer != old;
			}
		});
		assertEquals("13900000000", SmartComApplication.customer.getPhone());
		assertFalse(SmartComApplication.hotAreaIdCustomers.contains("1"));
	}

	// ------------------------------------------------------------ A4

	private static void tap(View v, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void a4_hotAreasOnMap() throws Exception {
		citySaved("北京");
		SmartComApplication.curLat = 39.999;
		SmartComApplication.curLot = 116.326;
		AreaMapActivity a = Robolectric.buildActivity(AreaMapActivity.class).setup().get();
		final MapView map = (MapView) a.findViewById(R.id.map);
		a.findViewById(R.id.txt).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return map.getOverlays().size() == 1;
			}
		});
		assertEquals(1, ((ItemizedOverlay) map.getOverlays().get(0)).getAllItem().size());
		// the marker sits at the centre (the area's point); a tap shows its name, a second tap too
		tap(map, map.getWidth() / 2, map.getHeight() / 2 - 5);
		tap(map, map.getWidth() / 2, map.getHeight() / 2 - 5);
		assertEquals(1, map.getChildCount());
		assertEquals("清华园小区", ((TextView) map.getChildAt(0).findViewById(R.id.custom_supplier_name)).getText().toString());

		// no hot area in view
		SmartComApplication.curLat = 30.0;
		AreaMapActivity b = Robolectric.buildActivity(AreaMapActivity.class).setup().get();
		b.findViewById(R.id.txt).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "加载数据出错...".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(0, ((MapView) b.findViewById(R.id.map)).getOverlays().size());
	}
}
