/*
 * Exercises the hot-area map, the settings and about screens, feedback, update checks, sharing by
 * SMS and WeChat, and the side menus of the main tab hosts. Tests start hosts or screens, call
 * their handlers or click views, and check the intent started, the toast or dialog shown, or the
 * map overlay's markers. Map taps go through the map's own toPixels projection so markers are hit
 * at their point. WeChat sends are read back from WXAPIFactory.SENT_REQUESTS, which setUp clears
 * so its indices start at zero in each test.
 */
package com.jalvilio.mobile.jobs;

import static com.jalvilio.mobile.TestEnv.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.jalvilio.mobile.AMainTabHostActivity;
import com.jalvilio.mobile.HeMainTabHostActivity;
import com.jalvilio.mobile.MainTabHostActivity;
import com.jalvilio.mobile.TestEnv;
import com.jalvilio.mobile.ZSMainTabHostActivity;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.view.AppAboutActivity;
import com.jalvilio.mobile.view.AppSettingActivity;
import com.jalvilio.mobile.view.BannerActivity;
import com.jalvilio.mobile.view.ChangeAddressActivity;
import com.jalvilio.mobile.view.ConvenienceActivity;
import com.jalvilio.mobile.view.LianTongActivity;
import com.jalvilio.mobile.view.LocatMapActivity;
import com.jalvilio.mobile.view.LoginActivity;
import com.jalvilio.mobile.view.MessageActivity;
import com.jalvilio.mobile.view.PropertyActivity;
import com.jalvilio.mobile.view.ProuuctListActivity;
import com.jalvilio.mobile.view.SCategoryActivity;
import com.jalvilio.mobile.view.ShopCartActivity;
import com.jalvilio.mobile.view.SupplierActivity;
import com.jalvilio.mobile.wxapi.WXEntryActivity;
import com.slidingmenu.lib.SlidingMenu;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.fb.FeedbackActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Jobs J1 and K1–K4 (map, settings, feedback, update, share) and the main hosts' side menus. */
@RunWith(RobolectricTestRunner.class)
public class MapSettingsShareTest {

	@Rule
	public final TestRule env = TestEnv.rule();

	@Before
	public void setUp() {
		// The city is static application state, so it is set per test; area("1") from TestEnv runs
		// before any screen starts.
		SmartComApplication.choseCity = "北京市";
		area("1");
		// Clearing SENT_REQUESTS lets k4 address its requests by index 0, 1 and 2.
		WXAPIFactory.SENT_REQUESTS.clear();
	}

	// ------------------------------------------------------------ jobs

	@Test
	public void j1_hotAreaSuppliersOnMap() throws Exception {
		// the hot-area home loads its suppliers and categories, then its header opens the map
		MainTabHostActivity main = start(MainTabHostActivity.class);
		// Starting tab "0"'s intent fills SmartComApplication's static supplier and category
		// lists; the wait needs both non-empty before the map opens.
		start(tabIntent(main, "0"));
		waitFor(() -> SmartComApplication.suppliers != null && SmartComApplication.suppliers.size() > 0 && SmartComApplication.SCategory != null && SmartComApplication.SCategory.size() > 0);
		LocatMapActivity map = next(main, R.id.main_map);
		assertEquals("清华园小区", text(map, R.id.map_address_txt));
		MapView mapView = (MapView) v(map, R.id.bmapView);
		// The map opens centred on the hot area, latitude in microdegrees: 39999000.
		assertEquals(39999000, mapView.getMapCenter().getLatitudeE6());
		// The first overlay holds one marker per loaded supplier.
		ItemizedOverlay markers = (ItemizedOverlay) mapView.getOverlays().get(0);
		assertEquals(SmartComApplication.suppliers.size(), markers.getAllItem().size());

		// a tap on a marker shows the supplier's popup, a tap beside hides it; the popup opens the supplier
		View popup = ReflectionHelpers.getField(map, "viewCache");
		// The popup, read from the private field viewCache, counts as shown while its parent is
		// the MapView. A tap away from all markers detaches it, and a tap on another marker
		// refills the name.
		tap(mapView, new GeoPoint(39992500, 116338000));
		assertEquals("五道口快餐", map.name.getText().toString());
		assertEquals(mapView, popup.getParent());
		tap(mapView, new GeoPoint(39970000, 116300000));
		assertNull(popup.getParent());
		tap(mapView, new GeoPoint(39999500, 116325500));
		assertEquals("清华园便利超市", map.name.getText().toString());
		tap(mapView, new GeoPoint(39992500, 116338000));
		assertEquals("五道口快餐", map.name.getText().toString());
		// The popup opens the supplier page and sets currentSupplier to the tapped one, id 2.
		popup.performClick();
		assertEquals(SupplierActivity.class.getName(), nextName(map));
		assertEquals("2", SmartComApplication.currentSupplier.getId());

		// the type button shows the categories; a pick (生活服务 / 营业厅) leaves that category's markers, 全部分类 all again
		click(map, R.id.map_supplier_all_type);
		// The category screen is started from the captured intent so result() can deliver its
		// answer back.
		Intent req = nextIntent(map);
		SCategoryActivity cat = start(req);
		ExpandableListView ex = (ExpandableListView) v(cat, R.id.supplier_type_exlist);
		ex.expandGroup(1);
		ex.performItemClick(null, 3, 0);
		assertTrue(cat.isFinishing());
		result(map, req, cat);
		// Filtering replaces the single overlay instead of adding one: two markers remain and
		// there is still one overlay.
		waitFor(() -> ((ItemizedOverlay) mapView.getOverlays().get(0)).getAllItem().size() == 2);
		assertEquals(1, mapView.getOverlays().size());
		tap(mapView, new GeoPoint(39993000, 116337000));
		assertEquals("招商银行五道口支行", map.name.getText().toString());
		click(map, R.id.map_supplier_all_type);
		req = nextIntent(map);
		cat = start(req);
		click(cat, R.id.supplier_type_reglogin);
		result(map, req, cat);
		// Delivering this result must restore the full marker count.
		assertEquals(SmartComApplication.suppliers.size(), ((ItemizedOverlay) mapView.getOverlays().get(0)).getAllItem().size());

		// the list button goes back to the hot-area home
		click(map, R.id.map_supplier_btn);
		// The map both opens MainTabHostActivity and finishes itself.
		assertEquals(MainTabHostActivity.class.getName(), nextName(map));
		assertTrue(map.isFinishing());
	}

	@Test
	public void k1_settingsAboutAndHotline() throws Exception {
		AMainTabHostActivity amain = start(AMainTabHostActivity.class);
		amain.onSetting(null);
		AppSettingActivity setting = next(amain);
		assertEquals("当前版本号 1.0", text(setting, R.id.version_name));
		setting.onPhone(null);
		Intent dial = nextIntent(setting);
		// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4001234567", dial.getDataString());

		setting.onAbout(null);
		AppAboutActivity about = next(setting);
		assertTrue(text(about, R.id.about_content).length() > 0);
		// The about screen's phone row starts the same tel URI, and its back button finishes the
		// screen.
		click(about, R.id.about_phone);
		assertEquals("tel:4001234567", nextIntent(about).getDataString());
		click(about, R.id.about_back);
		assertTrue(about.isFinishing());
	}

	@Test
	public void k2_sendFeedback() throws Exception {
		AppSettingActivity setting = start(AppSettingActivity.class);
		setting.onYMfb(null);
		// Only the started activity is checked.
		assertEquals(FeedbackActivity.class.getName(), nextName(setting));
	}

	@Test
	public void k3_checkForUpdates() throws Exception {
		// the main hosts check silently
		start(AMainTabHostActivity.class);
		start(MainTabHostActivity.class);
		// settle lets the hosts' background checks finish, so the missing toast shows they stay
		// silent; the settings check then toasts once done.
		settle();
		assertFalse(ShadowToast.showedToast("没有更新"));
		// the settings screen says so
		start(AppSettingActivity.class).onUpdate(null);
		waitFor(toastIs("没有更新"));
	}

	@Test
	public void k4_shareAppOrBanner() throws Exception {
		AppSettingActivity setting = start(AppSettingActivity.class);
		setting.onShowShare(null);
		WXEntryActivity share = next(setting);
		share.onSMS(null);
		Intent sms = nextIntent(share);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS body ends with the download line, and the WeChat session share sends the same
		// text.
		assertTrue(sms.getStringExtra("sms_body").endsWith("点击下载：www.download.example"));
		share.onWX(null);
		share.onWXF(null);
		SendMessageToWX.Req session = (SendMessageToWX.Req) WXAPIFactory.SENT_REQUESTS.get(0);
		SendMessageToWX.Req timeline = (SendMessageToWX.Req) WXAPIFactory.SENT_REQUESTS.get(1);
		// onWX sends to a chat session and onWXF to the timeline, in that order in SENT_REQUESTS.
		assertEquals(SendMessageToWX.Req.WXSceneSession, session.scene);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, timeline.scene);
		assertEquals(sms.getStringExtra("sms_body"), ((WXTextObject) session.message.mediaObject).text);

		// a banner's page shares its title and link
		BannerActivity banner = start(BannerActivity.class, new Intent().putExtra("key", "2"));
		// The banner page loads its item by key "2"; sharing waits until the title is shown.
		waitFor(textIs(banner, R.id.name, "清华园社区生活节"));
		banner.onShare(null);
		share = next(banner);
		// A banner share hides the Ly_ewm block; its SMS is title + "查看详情:" + link, and the
		// timeline share sends a webpage object with that link and title.
		assertEquals(View.GONE, v(share, R.id.Ly_ewm).getVisibility());
		share.onSMS(null);
		assertEquals("清华园社区生活节查看详情:http://www.lifecircle.example", nextIntent(share).getStringExtra("sms_body"));
		share.onWXF(null);
		SendMessageToWX.Req page = (SendMessageToWX.Req) WXAPIFactory.SENT_REQUESTS.get(2);
		assertEquals("http://www.lifecircle.example", ((WXWebpageObject) page.message.mediaObject).webpageUrl);
		assertEquals("清华园社区生活节", page.message.title);

		// WeChat answers through the same screen
		share = start(WXEntryActivity.class, new Intent().putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0));
		assertEquals("分享成功", toast());
		assertTrue(share.isFinishing());
	}

	// ------------------------------------------------------------ the main hosts

	@Test
	public void sideMenuOfCityHomeReachesItsScreens() throws Exception {
		AMainTabHostActivity amain = start(AMainTabHostActivity.class);
		SlidingMenu menu = ReflectionHelpers.getField(amain, "slidingMenu");
		click(amain, R.id.main_menu);
		assertTrue(menu.isMenuShowing());
		// The city home runs the shared entries and then its own two. After the supplier entry
		// opens the hot-area home, the city home has finished.
		menuReaches(amain, menu, R.id.menu_user, LoginActivity.class, R.id.menuList_supplier, MainTabHostActivity.class);
		assertTrue(amain.isFinishing());
	}

	@Test
	public void sideMenuAndMorePopupOfHotAreaHome() throws Exception {
		MainTabHostActivity main = start(MainTabHostActivity.class);
		SlidingMenu menu = ReflectionHelpers.getField(main, "slidingMenu");
		click(main, R.id.main_menu);
		assertTrue(menu.isMenuShowing());
		// The hot-area home runs only the shared entries.
		menuReaches(main, menu);
		// 商家 only closes the menu
		click(menu, R.id.menuList_supplier);
		assertFalse(menu.isMenuShowing());

		// 更多 → 移动会员, 招行会员, 身边优惠, 个人中心
		TabHost host = (TabHost) v(main, android.R.id.tabhost);
		// Rows 0 to 3 of the popup must open these screens in that order.
		Class<?>[] screens = { HeMainTabHostActivity.class, ZSMainTabHostActivity.class, MessageActivity.class, LoginActivity.class };
		for (int i = 0; i < screens.length; i++) {
			// The tab tagged 4 is clicked again in each pass, so every row is picked from a
			// freshly opened popup.
			shadowOf(shadowOf(host).getSpecByTag("4")).getIndicatorAsView().performClick();
			ListView pop = (ListView) v(popup(), R.id.list);
			pop.performItemClick(null, i, i);
			assertEquals(screens[i].getName(), nextName(main));
		}
	}

	@Test
	public void backWithMenuOpenAsksToExit() throws Exception {
		MainTabHostActivity main = start(MainTabHostActivity.class);
		// Both homes are started so the final exit can be checked to finish both.
		AMainTabHostActivity amain = start(AMainTabHostActivity.class);
		// Back first opens the menu, then asks; 取消 stays
		SlidingMenu menu = ReflectionHelpers.getField(amain, "slidingMenu");
		back(amain);
		assertTrue(menu.isMenuShowing());
		back(amain);
		assertEquals("确定要退出吗？", dialogMessage());
		click(dialog(), R.id.dialog_negative);
		// idle runs the work queued by the dialog click before the check.
		idle();
		assertFalse(amain.isFinishing());
		// 确定 on the hot-area home closes both homes
		back(main);
		assertTrue(((SlidingMenu) ReflectionHelpers.getField(main, "slidingMenu")).isMenuShowing());
		back(main);
		// The positive button on the hot-area home's dialog finishes both homes.
		click(dialog(), R.id.dialog_positive);
		idle();
		assertTrue(amain.isFinishing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void cityHomeMenuSendsToAreaPickWithoutHotArea() throws Exception {
		// Clearing currentHotArea after setUp's area("1") makes each of these four entries open
		// the area picker, and the city home stays open.
		SmartComApplication.currentHotArea = null;
		AMainTabHostActivity amain = start(AMainTabHostActivity.class);
		SlidingMenu menu = ReflectionHelpers.getField(amain, "slidingMenu");
		for (int id : new int[] { R.id.menuList_cxmsg, R.id.menuList_property, R.id.menuList_bianmin, R.id.menuList_supplier }) {
			click(menu, id);
			assertEquals(ChangeAddressActivity.class.getName(), nextName(amain));
		}
		assertFalse(amain.isFinishing());
	}

	@Test
	public void mapTypeButtonLoadsCategoriesWhenNoneCached() throws Exception {
		// Started directly, the map has no markers; after the type button opens SCategoryActivity,
		// the static category list is not empty.
		LocatMapActivity map = start(LocatMapActivity.class);
		assertTrue(((MapView) v(map, R.id.bmapView)).getOverlays().isEmpty());
		click(map, R.id.map_supplier_all_type);
		assertEquals(SCategoryActivity.class.getName(), nextName(map));
		assertFalse(SmartComApplication.SCategory.isEmpty());
	}

	// ------------------------------------------------------------ helpers

	/** each entry of both homes' menus opens its screen, then the given extra entries theirs */
	private static void menuReaches(Activity host, SlidingMenu menu, Object... more) throws Exception {
		// Pairs of menu id and expected activity class, shared by both homes.
		Object[] items = { R.id.menuList_product, ProuuctListActivity.class, R.id.menuList_cxmsg, MessageActivity.class,
				R.id.menuList_bianmin, ConvenienceActivity.class, R.id.menuList_property, PropertyActivity.class,
				R.id.menuList_myPersonal, LoginActivity.class, R.id.menuList_liantong, LianTongActivity.class,
				R.id.menuList_shopCart, ShopCartActivity.class, R.id.menuList_about, AppSettingActivity.class,
				R.id.menu_change_address, ChangeAddressActivity.class };
		// The loops walk items, then more, in steps of two, so each array must alternate id and
		// class; an empty more adds nothing.
		for (Object[] list : new Object[][] { items, more })
			for (int i = 0; i < list.length; i += 2) {
				click(menu, (Integer) list[i]);
				// Each click must start the paired activity, read by nextName.
				assertEquals(((Class<?>) list[i + 1]).getName(), nextName(host));
			}
	}

	/** a finger tap on the map just above the point (markers stand on their point) */
	private static void tap(MapView map, GeoPoint p) {
		// toPixels is reached by reflection and projects the point to screen pixels.
		Point px = ReflectionHelpers.callInstanceMethod(map, "toPixels", ClassParameter.from(GeoPoint.class, p));
		long t = SystemClock.uptimeMillis();
		// DOWN and then UP 50 ms later, both 3 px above the point, make one tap that lands on the
		// marker image standing on its point.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px.x, px.y - 3, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, px.x, px.y - 3, 0));
	}

	private static void back(Activity a) {
		// Back is delivered straight to onKeyDown with a DOWN event, where the hosts handle it.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
