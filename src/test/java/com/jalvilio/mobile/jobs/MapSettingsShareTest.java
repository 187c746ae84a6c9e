package com.jalvilio.mobile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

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
import com.jalvilio.mobile.entity.HotArea;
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
import com.jalvilio.mobile.viewtab.TabHostTestOne;
import com.jalvilio.mobile.wxapi.WXEntryActivity;
import com.slidingmenu.lib.SlidingMenu;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.fb.FeedbackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

/** Jobs J1 and K1–K4 (map, settings, feedback, update, share) and the main hosts' side menus. */
@RunWith(RobolectricTestRunner.class)
public class MapSettingsShareTest {

	private Application app;

	@Before
	public void setUp() {
		TestEnv.backend();
		app = RuntimeEnvironment.getApplication();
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
		SmartComApplication.SCategory = new ArrayList<HashMap<String, Object>>();
		SmartComApplication.suppliers = new ArrayList<com.jalvilio.mobile.entity.Supplier>();
		SmartComApplication.isMenu = true;
		WXAPIFactory.SENT_REQUESTS.clear();
		ShadowToast.reset();
	}

	// ------------------------------------------------------------ jobs

	@Test
	public void j1_hotAreaSuppliersOnMap() throws Exception {
		// the hot-area home loads its suppliers and categories, then its header opens the map
		MainTabHostActivity main = Robolectric.buildActivity(MainTabHostActivity.class).setup().get();
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		Intent tab = shadowOf(shadowOf(host).getSpecByTag("0")).getContentAsIntent();
		Robolectric.buildActivity(TabHostTestOne.class, tab).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SmartComApplication.suppliers != null && SmartComApplication.suppliers.size() > 0
						&& SmartComApplication.SCategory != null && SmartComApplication.SCategory.size() > 0;
			}
		});
		click(main, R.id.main_map);
		LocatMapActivity map = (LocatMapActivity) next(main);
		assertEquals("清华园小区", text(map, R.id.map_address_txt));
		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		assertEquals(39999000, mapView.getMapCenter().getLatitudeE6());
		ItemizedOverlay markers = (ItemizedOverlay) mapView.getOverlays().get(0);
		assertEquals(SmartComApplication.suppliers.size(), markers.getAllItem().size());

		// a tap on a marker shows the supplier's popup, a tap beside hides it; the popup opens the supplier
		View popup = ReflectionHelpers.getField(map, "viewCache");
		tap(mapView, new GeoPoint(39992500, 116338000));
		assertEquals("五道口快餐", map.name.getText().toString());
		assertEquals(mapView, popup.getParent());
		tap(mapView, new GeoPoint(39970000, 116300000));
		assertEquals(null, popup.getParent());
		tap(mapView, new GeoPoint(39999500, 116325500));
		assertEquals("清华园便利超市", map.name.getText().toString());
		tap(mapView, new GeoPoint(39992500, 116338000));
		assertEquals("五道口快餐", map.name.getText().toString());
		popup.performClick();
		assertEquals(SupplierActivity.class.getName(), nextIntent(map).getComponent().getClassName());
		assertEquals("2", SmartComApplication.currentSupplier.getId());

		// the type button shows the categories; a pick hands back the category
		click(map, R.id.map_supplier_all_type);
		SCategoryActivity cat = (SCategoryActivity) next(map);
		ExpandableListView ex = (ExpandableListView) cat.findViewById(R.id.supplier_type_exlist);
		ex.expandGroup(1);
		ex.performItemClick(null, 2, 0);
		assertEquals(3, shadowOf(cat).getResultCode());
		assertTrue(cat.isFinishing());

		// the list button goes back to the hot-area home
		click(map, R.id.map_supplier_btn);
		assertEquals(MainTabHostActivity.class.getName(), nextIntent(map).getComponent().getClassName());
		assertTrue(map.isFinishing());
	}

	@Test
	public void k1_settingsAboutAndHotline() throws Exception {
		AMainTabHostActivity amain = Robolectric.buildActivity(AMainTabHostActivity.class).setup().get();
		amain.onSetting(null);
		AppSettingActivity setting = (AppSettingActivity) next(amain);
		assertEquals("当前版本号 1.0", text(setting, R.id.version_name));
		setting.onPhone(null);
		Intent dial = nextIntent(setting);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4001234567", dial.getDataString());

		setting.onAbout(null);
		AppAboutActivity about = (AppAboutActivity) next(setting);
		assertTrue(text(about, R.id.about_content).length() > 0);
		click(about, R.id.about_phone);
		assertEquals("tel:4001234567", nextIntent(about).getDataString());
		click(about, R.id.about_back);
		assertTrue(about.isFinishing());
	}

	@Test
	public void k2_sendFeedback() throws Exception {
		AppSettingActivity setting = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
		setting.onYMfb(null);
		Activity fb = next(setting);
		assertEquals(FeedbackActivity.class, fb.getClass());
	}

	@Test
	public void k3_checkForUpdates() throws Exception {
		// the main hosts check silently
		Robolectric.buildActivity(AMainTabHostActivity.class).setup();
		Robolectric.buildActivity(MainTabHostActivity.class).setup();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(ShadowToast.showedToast("没有更新"));
		// the settings screen says so
		AppSettingActivity setting = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
		setting.onUpdate(null);
		waitFor(toastIs("没有更新"));
	}

	@Test
	public void k4_shareAppOrBanner() throws Exception {
		AppSettingActivity setting = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
		setting.onShowShare(null);
		WXEntryActivity share = (WXEntryActivity) next(setting);
		share.onSMS(null);
		Intent sms = nextIntent(share);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").endsWith("点击下载：www.download.example"));
		share.onWX(null);
		share.onWXF(null);
		SendMessageToWX.Req session = (SendMessageToWX.Req) WXAPIFactory.SENT_REQUESTS.get(0);
		SendMessageToWX.Req timeline = (SendMessageToWX.Req) WXAPIFactory.SENT_REQUESTS.get(1);
		assertEquals(SendMessageToWX.Req.WXSceneSession, session.scene);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, timeline.scene);
		assertEquals(sms.getStringExtra("sms_body"), ((WXTextObject) session.message.mediaObject).text);

		// a banner's page shares its title and link
		Intent i = new Intent(app, BannerActivity.class).putExtra("key", "2");
		BannerActivity banner = Robolectric.buildActivity(BannerActivity.class, i).setup().get();
		waitFor(textIs(banner, R.id.name, "清华园社区生活节"));
		banner.onShare(null);
		share = (WXEntryActivity) next(banner);
		assertEquals(View.GONE, share.findViewById(R.id.Ly_ewm).getVisibility());
		share.onSMS(null);
		assertEquals("清华园社区生活节查看详情:http://www.lifecircle.example", nextIntent(share).getStringExtra("sms_body"));
		share.onWXF(null);
		SendMessageToWX.Req page = (SendMessageToWX.Req) WXAPIFactory.SENT_REQUESTS.get(2);
		assertEquals("http://www.lifecircle.example", ((WXWebpageObject) page.message.mediaObject).webpageUrl);
		assertEquals("清华园社区生活节", page.message.title);

		// WeChat answers through the same screen
		share = wxAnswer(0);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());
	}

	@Test
	public void sideMenuOfCityHomeReachesItsScreens() throws Exception {
		AMainTabHostActivity amain = Robolectric.buildActivity(AMainTabHostActivity.class).setup().get();
		SlidingMenu menu = ReflectionHelpers.getField(amain, "slidingMenu");
		click(amain, R.id.main_menu);
		assertTrue(menu.isMenuShowing());
		menuReaches(amain, menu, new Object[][] { { R.id.menuList_product, ProuuctListActivity.class },
				{ R.id.menuList_cxmsg, MessageActivity.class }, { R.id.menuList_bianmin, ConvenienceActivity.class },
				{ R.id.menuList_property, PropertyActivity.class }, { R.id.menuList_myPersonal, LoginActivity.class },
				{ R.id.menuList_liantong, LianTongActivity.class }, { R.id.menuList_shopCart, ShopCartActivity.class },
				{ R.id.menuList_about, AppSettingActivity.class }, { R.id.menu_change_address, ChangeAddressActivity.class },
				{ R.id.menu_user, LoginActivity.class }, { R.id.menuList_supplier, MainTabHostActivity.class } });
		assertTrue(amain.isFinishing());
	}

	@Test
	public void sideMenuAndMorePopupOfHotAreaHome() throws Exception {
		MainTabHostActivity main = Robolectric.buildActivity(MainTabHostActivity.class).setup().get();
		SlidingMenu menu = ReflectionHelpers.getField(main, "slidingMenu");
		click(main, R.id.main_menu);
		assertTrue(menu.isMenuShowing());
		menuReaches(main, menu, new Object[][] { { R.id.menuList_product, ProuuctListActivity.class },
				{ R.id.menuList_cxmsg, MessageActivity.class }, { R.id.menuList_bianmin, ConvenienceActivity.class },
				{ R.id.menuList_property, PropertyActivity.class }, { R.id.menuList_myPersonal, LoginActivity.class },
				{ R.id.menuList_liantong, LianTongActivity.class }, { R.id.menuList_shopCart, ShopCartActivity.class },
				{ R.id.menuList_about, AppSettingActivity.class }, { R.id.menu_change_address, ChangeAddressActivity.class } });
		// 商家 only closes the menu
		menu.findViewById(R.id.menuList_supplier).performClick();
		assertFalse(menu.isMenuShowing());

		// 更多 → 移动会员, 招行会员, 身边优惠, 个人中心
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		Class<?>[] screens = { HeMainTabHostActivity.class, ZSMainTabHostActivity.class, MessageActivity.class, LoginActivity.class };
		for (int i = 0; i < screens.length; i++) {
			shadowOf(shadowOf(host).getSpecByTag("4")).getIndicatorAsView().performClick();
			ListView pop = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.list);
			pop.performItemClick(null, i, i);
			assertEquals(screens[i].getName(), nextIntent(main).getComponent().getClassName());
		}
	}

	// ------------------------------------------------------------ rules and error paths

	@Test
	public void backWithMenuOpenAsksToExit() throws Exception {
		MainTabHostActivity main = Robolectric.buildActivity(MainTabHostActivity.class).setup().get();
		AMainTabHostActivity amain = Robolectric.buildActivity(AMainTabHostActivity.class).setup().get();
		// Back first opens the menu, then asks; 取消 stays
		SlidingMenu menu = ReflectionHelpers.getField(amain, "slidingMenu");
		back(amain);
		assertTrue(menu.isMenuShowing());
		back(amain);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出吗？", ((TextView) d.findViewById(R.id.dialog_message)).getText().toString());
		d.findViewById(R.id.dialog_negative).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(amain.isFinishing());
		// 确定 on the hot-area home closes both homes
		menu = ReflectionHelpers.getField(main, "slidingMenu");
		back(main);
		assertTrue(menu.isMenuShowing());
		back(main);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(amain.isFinishing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void cityHomeMenuSendsToAreaPickWithoutHotArea() throws Exception {
		SmartComApplication.currentHotArea = null;
		AMainTabHostActivity amain = Robolectric.buildActivity(AMainTabHostActivity.class).setup().get();
		SlidingMenu menu = ReflectionHelpers.getField(amain, "slidingMenu");
		for (int id : new int[] { R.id.menuList_cxmsg, R.id.menuList_property, R.id.menuList_bianmin, R.id.menuList_supplier }) {
			menu.findViewById(id).performClick();
			assertEquals(ChangeAddressActivity.class.getName(), nextIntent(amain).getComponent().getClassName());
		}
		assertFalse(amain.isFinishing());
	}

	@Test
	public void mapTypeButtonLoadsCategoriesWhenNoneCached() throws Exception {
		LocatMapActivity map = Robolectric.buildActivity(LocatMapActivity.class).setup().get();
		assertTrue(((MapView) map.findViewById(R.id.bmapView)).getOverlays().isEmpty());
		click(map, R.id.map_supplier_all_type);
		assertEquals(SCategoryActivity.class.getName(), nextIntent(map).getComponent().getClassName());
		assertFalse(SmartComApplication.SCategory.isEmpty());
	}

	@Test
	public void weChatCancelAndDenialAreToldAndOtherAnswersIgnored() throws Exception {
		assertTrue(wxAnswer(-2).isFinishing());
		assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
		assertTrue(wxAnswer(-4).isFinishing());
		assertEquals("分享拒绝", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		assertFalse(wxAnswer(-1).isFinishing());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	// ------------------------------------------------------------ helpers

	/** each menu entry opens its screen */
	private static void menuReaches(Activity host, SlidingMenu menu, Object[][] items) throws Exception {
		for (Object[] item : items) {
			menu.findViewById((Integer) item[0]).performClick();
			assertEquals(((Class<?>) item[1]).getName(), nextIntent(host).getComponent().getClassName());
		}
	}

	/** WeChat opens the share screen with its answer */
	private WXEntryActivity wxAnswer(int errCode) {
		Intent i = new Intent(app, WXEntryActivity.class).putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode);
		return Robolectric.buildActivity(WXEntryActivity.class, i).setup().get();
	}

	/** a finger tap on the map just above the point (markers stand on their point) */
	private static void tap(MapView map, GeoPoint p) {
		Point px = ReflectionHelpers.callInstanceMethod(map, "toPixels", ClassParameter.from(GeoPoint.class, p));
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px.x, px.y - 3, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, px.x, px.y - 3, 0));
	}

	private static void back(Activity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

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
