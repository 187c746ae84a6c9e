package com.jalvilio.mobile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonObject;
import com.jalvilio.mobile.HeMainTabHostActivity;
import com.jalvilio.mobile.TestEnv;
import com.jalvilio.mobile.WZFMainTabHostActivity;
import com.jalvilio.mobile.ZSMainTabHostActivity;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.view.LianTongActivity;
import com.jalvilio.mobile.view.SouResultActivity;
import com.jalvilio.mobile.view.SupplierActivity;
import com.jalvilio.mobile.view.UnicomDetailActivity;
import com.jalvilio.mobile.view.UnicomMapActivity;
import com.jalvilio.mobile.view.UniconOfficeActivity;
import com.jalvilio.mobile.view.YidongTousuActivity;
import com.jalvilio.mobile.view.YuyueActivity;
import com.jalvilio.mobile.view.YuyueFailedActivity;
import com.jalvilio.mobile.view.YuyueOkActivity;
import com.jalvilio.mobile.view.YuyueServiceActivity;
import com.jalvilio.mobile.viewtab.CXXXActivity;
import com.jalvilio.mobile.viewtab.FJActivity;
import com.jalvilio.mobile.viewtab.HeCXXXActivity;
import com.jalvilio.mobile.viewtab.HeFJActivity;
import com.jalvilio.mobile.viewtab.HeYYTActivity;
import com.jalvilio.mobile.viewtab.WoYYTActivity;
import com.jalvilio.mobile.viewtab.YiDongActivity;
import com.jalvilio.mobile.viewtab.ZHSFJActivity;
import com.jalvilio.mobile.viewtab.ZHSYYTActivity;
import com.jalvilio.mobile.viewtab.ZSCXXXActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/** Jobs I1–I6: the Unicom, China Mobile and CMB areas (halls, hotlines, booking, discounts, partners). */
@RunWith(RobolectricTestRunner.class)
public class AllianceTest {

	@Before
	public void setUp() {
		SmartComApplication.serverPath = TestEnv.backend().baseUrl() + "/";
		SmartComApplication.offices = null;
		SmartComApplication.office = null;
		SmartComApplication.unicomBusiness = null;
		SmartComApplication.souResultSuppliers = null;
		SmartComApplication.currentSupplier = null;
		SmartComApplication.curLat = 39.99;
		SmartComApplication.curLot = 116.33;
		FJActivity.mSCategory = new ArrayList<HashMap<String, Object>>();
		HeFJActivity.mSCategory = new ArrayList<HashMap<String, Object>>();
		ZHSFJActivity.mSCategory = new ArrayList<HashMap<String, Object>>();
		ShadowToast.reset();
	}

	// ------------------------------------------------------------ jobs

	@Test
	public void i6_enterCarrierAndBankAreas() throws Exception {
		// each host opens on its offers tab; tab 0 is its hall screen
		Object[][] hosts = { { WZFMainTabHostActivity.class, LianTongActivity.class, CXXXActivity.class, FJActivity.class, "联通营业厅" },
				{ HeMainTabHostActivity.class, YiDongActivity.class, HeCXXXActivity.class, HeFJActivity.class, "移动营业厅" },
				{ ZSMainTabHostActivity.class, ZHSYYTActivity.class, ZSCXXXActivity.class, ZHSFJActivity.class, "招商银行营业厅" } };
		for (Object[] h : hosts) {
			@SuppressWarnings("unchecked")
			Activity host = Robolectric.buildActivity((Class<Activity>) h[0]).setup().get();
			TabHost th = (TabHost) host.findViewById(android.R.id.tabhost);
			assertEquals("1", th.getCurrentTabTag());
			for (int t = 0; t < 3; t++)
				assertEquals(((Class<?>) h[t + 1]).getName(), tabIntent(host, "" + t).getComponent().getClassName());
			th.setCurrentTabByTag("0");
			assertEquals(h[4], text(host, R.id.main_hotArea));
		}
		// the Unicom hall screen hides its own title bar inside the host
		WZFMainTabHostActivity wo = Robolectric.buildActivity(WZFMainTabHostActivity.class).setup().get();
		LianTongActivity lt = tab(wo, "0");
		assertEquals(View.GONE, lt.findViewById(R.id.liantong_titlebar).getVisibility());
		// opened from the side menu (中国联通) it keeps it
		lt = Robolectric.buildActivity(LianTongActivity.class).setup().get();
		assertEquals(View.VISIBLE, lt.findViewById(R.id.liantong_titlebar).getVisibility());
	}

	@Test
	public void i1_findBusinessHalls() throws Exception {
		// 联通: LianTong 营业厅 → list of Unicom halls; a hall with a supplier opens it
		WZFMainTabHostActivity wo = Robolectric.buildActivity(WZFMainTabHostActivity.class).setup().get();
		LianTongActivity lt = tab(wo, "0");
		click(lt, R.id.liantong_yyt);
		WoYYTActivity halls = (WoYYTActivity) next(lt);
		final ListView list = (ListView) halls.findViewById(R.id.list);
		waitFor(rows(list, 2));
		assertEquals("中国联通中关村营业厅", rowText(list, 0));
		assertEquals("中国联通五道口营业厅", rowText(list, 1));
		row(list, 1).performClick(); // no supplier: nothing opens
		row(list, 0).performClick();
		assertEquals(SupplierActivity.class.getName(), nextIntent(halls).getComponent().getClassName());
		assertEquals("9", SmartComApplication.currentSupplier.getId());

		// the map shows the halls that have a place
		halls.map(halls.findViewById(R.id.map));
		UnicomMapActivity map = (UnicomMapActivity) next(halls);
		assertEquals("联通营业厅", text(map, R.id.unicom_map_title));
		MapView mv = (MapView) map.findViewById(R.id.unicom_map);
		assertEquals(1, ((ItemizedOverlay) mv.getOverlays().get(0)).getAllItem().size());

		// 移动: YiDong 营业厅 → halls
		HeMainTabHostActivity he = Robolectric.buildActivity(HeMainTabHostActivity.class).setup().get();
		YiDongActivity yd = tab(he, "0");
		click(yd, R.id.liantong_yyt);
		HeYYTActivity heHalls = (HeYYTActivity) next(yd);
		ListView heList = (ListView) heHalls.findViewById(R.id.list);
		waitFor(rows(heList, 1));
		assertEquals("中国移动五道口营业厅", rowText(heList, 0));

		// 招行: the host's map button shows the branches listed in tab 0
		ZSMainTabHostActivity zs = Robolectric.buildActivity(ZSMainTabHostActivity.class).setup().get();
		ZHSYYTActivity zsHalls = tab(zs, "0");
		ListView zsList = (ListView) zsHalls.findViewById(R.id.list);
		waitFor(rows(zsList, 2));
		search(zsHalls, R.id.unicom_eName, "中关村");
		waitFor(rows(zsList, 1));
		assertEquals("招商银行中关村支行", rowText(zsList, 0));
		((TabHost) zs.findViewById(android.R.id.tabhost)).setCurrentTabByTag("0");
		click(zs, R.id.map);
		map = (UnicomMapActivity) next(zs);
		assertEquals("招商银行网点", text(map, R.id.unicom_map_title));

		// the office list screen: list, search, detail
		UniconOfficeActivity offices = Robolectric.buildActivity(UniconOfficeActivity.class).setup().get();
		ListView oList = (ListView) offices.findViewById(R.id.list);
		waitFor(rows(oList, 2));
		((EditText) offices.findViewById(R.id.unicom_eName)).setText("成府路");
		click(offices, R.id.search_unicom_btn);
		waitFor(rows(oList, 1));
		row(oList, 0).performClick();
		UnicomDetailActivity detail = (UnicomDetailActivity) next(offices);
		assertEquals("联通五道口营业厅", text(detail, R.id.unicom_name));
		assertEquals("010-10010002", text(detail, R.id.unicom_phone));
	}

	@Test
	public void i2_callHotlineOrComplain() throws Exception {
		WZFMainTabHostActivity wo = Robolectric.buildActivity(WZFMainTabHostActivity.class).setup().get();
		LianTongActivity lt = tab(wo, "0");
		click(lt, R.id.liantong_gzbx);
		assertCall(lt, "中国联通客服", "tel:10010");

		HeMainTabHostActivity he = Robolectric.buildActivity(HeMainTabHostActivity.class).setup().get();
		YiDongActivity yd = tab(he, "0");
		click(yd, R.id.liantong_gzbx);
		assertCall(yd, "中国移动客服", "tel:10086");
		// the complaint page opens (its page is not loaded here)
		yd.onToushu(null);
		assertEquals(YidongTousuActivity.class.getName(), nextIntent(yd).getComponent().getClassName());
	}

	@Test
	public void i3_bookUnicomAppointment() throws Exception {
		WZFMainTabHostActivity wo = Robolectric.buildActivity(WZFMainTabHostActivity.class).setup().get();
		LianTongActivity lt = tab(wo, "0");
		click(lt, R.id.liantong_yydj);
		YuyueActivity form = (YuyueActivity) next(lt);
		pickService(form, 2);
		assertEquals("沃4G套餐办理", text(form, R.id.service_name));
		type(form, R.id.area_name, "清华园小区");
		type(form, R.id.phone, "13800001111");
		type(form, R.id.fullname, "王小明");
		type(form, R.id.address, "3号楼");
		click(form, R.id.next);
		YuyueOkActivity ok = (YuyueOkActivity) next(form);
		List<JsonObject> orders = TestEnv.backend().store().list("unicomOrders");
		JsonObject o = orders.get(orders.size() - 1);
		assertEquals("3", o.get("unicomBusinessTypeId").getAsString());
		assertEquals("王小明", o.get("realName").getAsString());
		assertEquals("清华园小区", o.get("communityName").getAsString());
		// 确定 closes the form too
		click(ok, R.id.orderSuccess_btuEnter);
		waitFor(finished(form));
	}

	@Test
	public void i4_browseAllianceDiscounts() throws Exception {
		Object[][] hosts = { { WZFMainTabHostActivity.class, "沃会员满30减5", "2" }, { HeMainTabHostActivity.class, "移动用户送饮料", "1" },
				{ ZSMainTabHostActivity.class, "招行卡刷卡九折", "1" } };
		for (Object[] h : hosts) {
			@SuppressWarnings("unchecked")
			Activity host = Robolectric.buildActivity((Class<Activity>) h[0]).setup().get();
			Activity cx = tab(host, "1");
			ListView list = (ListView) cx.findViewById(R.id.list);
			waitFor(rows(list, 1));
			assertEquals(h[1], ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString());
			row(list, 0).performClick();
			assertEquals(SupplierActivity.class.getName(), nextIntent(cx).getComponent().getClassName());
			assertEquals(h[2], SmartComApplication.currentSupplier.getId());
		}
	}

	@Test
	public void i5_browseNearbyPartners() throws Exception {
		// 沃: partners of alliance 3, then a category from the popup, then a search
		WZFMainTabHostActivity wo = Robolectric.buildActivity(WZFMainTabHostActivity.class).setup().get();
		FJActivity fj = tab(wo, "2");
		final ListView list = (ListView) fj.findViewById(R.id.tab_firt_supplier_list);
		waitFor(rows(list, 2));
		assertEquals("五道口快餐", supplierName(list, 0));
		assertEquals("中国联通中关村营业厅", supplierName(list, 1));
		List<HashMap<String, Object>> cats = categories(FJActivity.class);
		click(fj, R.id.main_supplier_all_type);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView left = (ListView) pop.getContentView().findViewById(R.id.lv_cla_area);
		ListView right = (ListView) pop.getContentView().findViewById(R.id.lv_cla_area_next);
		left.performItemClick(null, indexOf(cats, "美食餐饮"), 0);
		right.performItemClick(null, 0, 0);
		assertFalse(pop.isShowing());
		assertEquals("美食餐饮", text(fj, R.id.sctype_name));
		waitFor(rows(list, 1));
		assertEquals("五道口快餐", supplierName(list, 0));

		search(fj, R.id.search_supplier_edt_shangjia, "中关村");
		SouResultActivity result = (SouResultActivity) next(fj);
		ListView rl = (ListView) result.findViewById(R.id.sou_result_list);
		assertEquals(1, rl.getAdapter().getCount());
		assertEquals("中国联通中关村营业厅", SmartComApplication.souResultSuppliers.get(0).getCompanyName());

		// 移动 and 招行 list their own partners
		HeMainTabHostActivity he = Robolectric.buildActivity(HeMainTabHostActivity.class).setup().get();
		ListView heList = (ListView) tab(he, "2").findViewById(R.id.tab_firt_supplier_list);
		waitFor(rows(heList, 4));
		indexOf(categories(HeFJActivity.class), "购物"); // 移动's own categories
		ZSMainTabHostActivity zs = Robolectric.buildActivity(ZSMainTabHostActivity.class).setup().get();
		ZHSFJActivity zsFj = tab(zs, "2");
		search(zsFj, R.id.search_supplier_edt_shangjia, "清华园");
		Robolectric.buildActivity(SouResultActivity.class, nextIntent(zsFj)).setup();
		assertEquals(2, SmartComApplication.souResultSuppliers.size());
	}

	// ------------------------------------------------------------ rules and error paths

	@Test
	public void yuyueChecksFieldsInOrder() throws Exception {
		YuyueActivity form = Robolectric.buildActivity(YuyueActivity.class).setup().get();
		click(form, R.id.next);
		assertEquals("请选择业务类型", ShadowToast.getTextOfLatestToast());
		pickService(form, 0);
		click(form, R.id.next);
		assertEquals("请输入您所在小区名称", ShadowToast.getTextOfLatestToast());
		type(form, R.id.area_name, "清华园小区");
		click(form, R.id.next);
		assertEquals("请输入您的手机号", ShadowToast.getTextOfLatestToast());
		type(form, R.id.phone, "13800001111");
		click(form, R.id.next);
		assertEquals("请输入您的真实姓名", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).peekNextStartedActivity());
	}

	@Test
	public void yuyueRejectedByServerShowsFailedScreen() throws Exception {
		YuyueActivity form = Robolectric.buildActivity(YuyueActivity.class).setup().get();
		pickService(form, 0);
		// the chosen type is gone from the server by the time the form is sent
		JsonObject type = TestEnv.backend().store().find("unicomBusinessTypes", "1");
		TestEnv.backend().store().list("unicomBusinessTypes").remove(type);
		try {
			type(form, R.id.area_name, "清华园小区");
			type(form, R.id.phone, "13800001111");
			type(form, R.id.fullname, "王小明");
			click(form, R.id.next);
			assertEquals(YuyueFailedActivity.class.getName(), nextIntent(form).getComponent().getClassName());
			assertFalse(form.isFinishing());
		} finally {
			TestEnv.backend().store().list("unicomBusinessTypes").add(0, type);
		}
	}

	@Test
	public void yuyueTypesUnreachableShowsTheError() throws Exception {
		YuyueActivity form = Robolectric.buildActivity(YuyueActivity.class).setup().get();
		SmartComApplication.serverPath = "http://127.0.0.1:1/";
		click(form, R.id.service_name);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		String msg = ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString();
		assertTrue(msg, msg.contains("refused"));
		assertNull(shadowOf(form).peekNextStartedActivity());
	}

	@Test
	public void emptyKeywordIsRefused() throws Exception {
		HeYYTActivity halls = Robolectric.buildActivity(HeYYTActivity.class).setup().get();
		search(halls, R.id.unicom_eName, "");
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		ZSMainTabHostActivity zs = Robolectric.buildActivity(ZSMainTabHostActivity.class).setup().get();
		ZHSFJActivity fj = tab(zs, "2");
		ShadowToast.reset();
		click(fj, R.id.main_search_shangjia);
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(fj).peekNextStartedActivity());
	}

	@Test
	public void hallListEndsWhenAShortPageArrives() throws Exception {
		// two halls is less than a page of 20: the footer says all are shown
		WoYYTActivity halls = Robolectric.buildActivity(WoYYTActivity.class).setup().get();
		ListView list = (ListView) halls.findViewById(R.id.list);
		waitFor(rows(list, 2));
		TextView more = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
				.findViewById(R.id.product_list_footer_loading_text);
		assertEquals("已无更多营业厅", more.getText().toString());
		assertFalse(more.isEnabled());
	}

	// ------------------------------------------------------------ helpers

	/** the Intent a host's tab holds */
	private static Intent tabIntent(Activity host, String tag) {
		TabHost th = (TabHost) host.findViewById(android.R.id.tabhost);
		return shadowOf(shadowOf(th).getSpecByTag(tag)).getContentAsIntent();
	}

	/** starts a host's tab activity as its LocalActivityManager does: with the host as parent */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T tab(Activity host, String tag) throws Exception {
		Intent i = tabIntent(host, tag);
		ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i);
		shadowOf(c.get()).setParent(host);
		return c.setup().get();
	}

	private static void pickService(YuyueActivity form, int index) throws Exception {
		click(form, R.id.service_name);
		Intent req = nextIntent(form);
		YuyueServiceActivity svc = Robolectric.buildActivity(YuyueServiceActivity.class, req).setup().get();
		ListView l = (ListView) svc.findViewById(R.id.yuyue_service_list);
		l.performItemClick(null, index, index);
		assertTrue(svc.isFinishing());
		shadowOf(form).receiveResult(req, shadowOf(svc).getResultCode(), shadowOf(svc).getResultIntent());
	}

	private static void assertCall(Activity a, String name, String tel) throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(name, ((TextView) d.findViewById(R.id.name)).getText().toString());
		d.findViewById(R.id.phone).performClick();
		Intent call = nextIntent(a);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(tel, call.getData().toString());
	}

	private static void search(Activity a, int edit, String key) {
		EditText e = (EditText) a.findViewById(edit);
		e.setText(key);
		e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** the categories a partner tab has loaded for its popup */
	private static List<HashMap<String, Object>> categories(final Class<?> tab) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				List<?> l = ReflectionHelpers.getStaticField(tab, "mSCategory");
				return l.size() > 1;
			}
		});
		return ReflectionHelpers.getStaticField(tab, "mSCategory");
	}

	private static int indexOf(List<HashMap<String, Object>> cats, String name) {
		for (int i = 0; i < cats.size(); i++)
			if (name.equals(cats.get(i).get("cnameCn")))
				return i;
		throw new AssertionError(name);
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

	/** a data row of a list (after its header views) */
	private static View row(ListView l, int i) {
		return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
	}

	private static String rowText(ListView l, int i) {
		return ((TextView) row(l, i).findViewById(R.id.txt)).getText().toString();
	}

	private static String supplierName(ListView l, int i) {
		return ((TextView) row(l, i).findViewById(R.id.supplier_name)).getText().toString();
	}

	private static Callable<Boolean> rows(final ListView l, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount() == n;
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
}
