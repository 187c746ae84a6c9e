/*
 * Drives the carrier and bank areas through their own screens under Robolectric, then checks what
 * the lists, maps, hotline dialogs and booking form show and what rows the local store holds
 * afterwards. Each test reaches its screens through the TestEnv helpers. It waits for background
 * loads with waitFor or settle, then asserts on views and on static fields of SmartComApplication.
 * Tests that add rows to the store's shared lists take them out again in a finally block, so later
 * tests see the seeded data as before. The private helpers at the end pick a service, check a
 * hotline dialog, submit a keyword with Enter and find a category by name.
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
import android.os.AsyncTask;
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
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Jobs I1–I6: the Unicom, China Mobile and CMB areas (halls, hotlines, booking, discounts, partners). */
@RunWith(RobolectricTestRunner.class)
public class AllianceTest {

	/**
	 * Each test runs inside TestEnv's rule, and the statically imported TestEnv helpers act on the
	 * environment it provides.
	 */
	@Rule
	public final TestRule env = TestEnv.rule();

	/**
	 * Puts a fixed current position into the static fields curLat and curLot before every test, so
	 * each screen that reads them sees the same place on every run.
	 */
	@Before
	public void setUp() {
		SmartComApplication.curLat = 39.99;
		SmartComApplication.curLot = 116.33;
	}

	// ------------------------------------------------------------ jobs

	@Test
	public void i6_enterCarrierAndBankAreas() throws Exception {
		// each host opens on its offers tab; tab 0 is its hall screen
		Object[][] hosts = { { WZFMainTabHostActivity.class, LianTongActivity.class, CXXXActivity.class, FJActivity.class, "联通营业厅" },
				{ HeMainTabHostActivity.class, YiDongActivity.class, HeCXXXActivity.class, HeFJActivity.class, "移动营业厅" },
				{ ZSMainTabHostActivity.class, ZHSYYTActivity.class, ZSCXXXActivity.class, ZHSFJActivity.class, "招商银行营业厅" } };
		// Each row holds the host, the classes expected behind tab tags "0", "1" and "2", and the
		// text main_hotArea must show once tab "0" is current. Every host must open on tag "1".
		for (Object[] h : hosts) {
			Activity host = start((Class<? extends Activity>) h[0]);
			TabHost th = (TabHost) v(host, android.R.id.tabhost);
			assertEquals("1", th.getCurrentTabTag());
			for (int t = 0; t < 3; t++)
				assertEquals(((Class<?>) h[t + 1]).getName(), tabIntent(host, "" + t).getComponent().getClassName());
			// The title is read from the host only after switching to tab "0", because the host
			// opens on another tab.
			th.setCurrentTabByTag("0");
			assertEquals(h[4], text(host, R.id.main_hotArea));
		}
		// the Unicom hall screen hides its own title bar inside the host
		LianTongActivity lt = tab(start(WZFMainTabHostActivity.class), "0");
		assertEquals(View.GONE, v(lt, R.id.liantong_titlebar).getVisibility());
		// opened from the side menu (中国联通) it keeps it
		assertEquals(View.VISIBLE, v(start(LianTongActivity.class), R.id.liantong_titlebar).getVisibility());
	}

	@Test
	public void i1_findBusinessHalls() throws Exception {
		// 联通: LianTong 营业厅 → list of Unicom halls; a hall with a supplier opens it
		LianTongActivity lt = tab(start(WZFMainTabHostActivity.class), "0");
		// next taps the 营业厅 button and takes the hall list screen that the tap starts.
		WoYYTActivity halls = next(lt, R.id.liantong_yyt);
		ListView list = (ListView) v(halls, R.id.list);
		// The halls load in the background, so the rows are read only once the list holds two of
		// them. item() skips the header views.
		waitFor(rows(list, 2));
		assertEquals("中国联通中关村营业厅", text(item(list, 0), R.id.txt));
		assertEquals("中国联通五道口营业厅", text(item(list, 1), R.id.txt));
		item(list, 1).performClick(); // no supplier: nothing opens
		item(list, 0).performClick();
		// The row-1 tap above started nothing, so the next started activity comes from the row-0
		// tap.
		assertEquals(SupplierActivity.class.getName(), nextName(halls));
		// The tapped hall's supplier is kept in the static currentSupplier, and here its id is
		// "9".
		assertEquals("9", SmartComApplication.currentSupplier.getId());

		// the map shows the halls that have a place
		halls.map(v(halls, R.id.map));
		UnicomMapActivity map = next(halls);
		assertEquals("联通营业厅", text(map, R.id.unicom_map_title));
		MapView mv = (MapView) v(map, R.id.unicom_map);
		// The list shows two halls but the first overlay holds one item: only one hall has a
		// place.
		assertEquals(1, ((ItemizedOverlay) mv.getOverlays().get(0)).getAllItem().size());
		// a keyword searches the halls the list shows (联通's own)
		search(halls, R.id.unicom_eName, "五道口");
		settle();
		assertEquals(1, count(list));
		assertEquals("中国联通五道口营业厅", text(item(list, 0), R.id.txt));

		// 移动: YiDong 营业厅 → halls
		YiDongActivity yd = tab(start(HeMainTabHostActivity.class), "0");
		HeYYTActivity heHalls = next(yd, R.id.liantong_yyt);
		ListView heList = (ListView) v(heHalls, R.id.list);
		waitFor(rows(heList, 1));
		assertEquals("中国移动五道口营业厅", text(item(heList, 0), R.id.txt));

		// 招行: the host's map button shows the branches listed in tab 0
		ZSMainTabHostActivity zs = start(ZSMainTabHostActivity.class);
		ZHSYYTActivity zsHalls = tab(zs, "0");
		ListView zsList = (ListView) v(zsHalls, R.id.list);
		waitFor(rows(zsList, 2));
		search(zsHalls, R.id.unicom_eName, "中关村");
		waitFor(rows(zsList, 1));
		assertEquals("招商银行中关村支行", text(item(zsList, 0), R.id.txt));
		// a new keyword starts from its first page with only its own rows, also after a full page
		List<JsonObject> hallStore = store().list("halls");
		for (int i = 0; i < 20; i++) {
			JsonObject h = new JsonObject();
			h.addProperty("id", "90" + i);
			h.addProperty("name", "招商银行分理处" + i);
			h.addProperty("_allianceId", "2");
			hallStore.add(h);
		}
		try {
			search(zsHalls, R.id.unicom_eName, "分理处");
			waitFor(rows(zsList, 20));
			search(zsHalls, R.id.unicom_eName, "五道口");
			settle();
			assertEquals(1, count(zsList));
			assertEquals("招商银行五道口支行", text(item(zsList, 0), R.id.txt));
		} finally {
			// Drops exactly the twenty rows appended above, even when an assertion fails, so the
			// shared hall list is as the other tests expect.
			hallStore.subList(hallStore.size() - 20, hallStore.size()).clear();
		}
		((TabHost) v(zs, android.R.id.tabhost)).setCurrentTabByTag("0");
		// The map button belongs to the host rather than to the tab, so the host is the activity
		// passed to next. The title differs from the Unicom map's.
		map = next(zs, R.id.map);
		assertEquals("招商银行网点", text(map, R.id.unicom_map_title));
	}

	@Test
	public void i2_callHotlineOrComplain() throws Exception {
		LianTongActivity lt = tab(start(WZFMainTabHostActivity.class), "0");
		click(lt, R.id.liantong_gzbx);
		// assertCall checks both the dialog's carrier name and the number of the call it starts.
		assertCall(lt, "中国联通客服", "tel:10010");

		YiDongActivity yd = tab(start(HeMainTabHostActivity.class), "0");
		click(yd, R.id.liantong_gzbx);
		assertCall(yd, "中国移动客服", "tel:10086");
		// the complaint page opens (its page is not loaded here)
		yd.onToushu(null);
		assertEquals(YidongTousuActivity.class.getName(), nextName(yd));
	}

	@Test
	public void i3_bookUnicomAppointment() throws Exception {
		LianTongActivity lt = tab(start(WZFMainTabHostActivity.class), "0");
		YuyueActivity form = next(lt, R.id.liantong_yydj);
		// Picks row index 2 of the service list. The order stored below carries type id "3" for
		// it.
		pickService(form, 2);
		assertEquals("沃4G套餐办理", text(form, R.id.service_name));
		type(form, R.id.area_name, "清华园小区");
		type(form, R.id.phone, "13800001111");
		type(form, R.id.fullname, "王小明");
		type(form, R.id.address, "3号楼");
		// With every required field filled, next sends the booking and opens the success screen.
		// The newest row of unicomOrders is the one just stored.
		YuyueOkActivity ok = next(form, R.id.next);
		List<JsonObject> orders = store().list("unicomOrders");
		JsonObject o = orders.get(orders.size() - 1);
		assertEquals("3", o.get("unicomBusinessTypeId").getAsString());
		assertEquals("王小明", o.get("realName").getAsString());
		assertEquals("清华园小区", o.get("communityName").getAsString());
		// 确定 closes the form too
		click(ok, R.id.orderSuccess_btuEnter);
		// Polls, because the form finishes only after the button on the success screen is tapped.
		waitFor(finished(form));
	}

	@Test
	public void i4_browseAllianceDiscounts() throws Exception {
		// Each row gives the host, the title expected for the first discount on its tab "1", and
		// the id of the supplier that discount opens.
		Object[][] hosts = { { WZFMainTabHostActivity.class, "沃会员满30减5", "2" }, { HeMainTabHostActivity.class, "移动用户送饮料", "1" },
				{ ZSMainTabHostActivity.class, "招行卡刷卡九折", "1" } };
		for (Object[] h : hosts) {
			Activity cx = tab(start((Class<? extends Activity>) h[0]), "1");
			ListView list = (ListView) v(cx, R.id.list);
			waitFor(rows(list, 1));
			assertEquals(h[1], text(item(list, 0), R.id.title));
			item(list, 0).performClick();
			assertEquals(SupplierActivity.class.getName(), nextName(cx));
			assertEquals(h[2], SmartComApplication.currentSupplier.getId());
		}
	}

	@Test
	public void i5_browseNearbyPartners() throws Exception {
		// 沃: partners of alliance 3, then a category from the popup, then a search
		FJActivity fj = tab(start(WZFMainTabHostActivity.class), "2");
		ListView list = (ListView) v(fj, R.id.tab_firt_supplier_list);
		// Six partners load for this alliance before any filtering.
		waitFor(rows(list, 6));
		assertEquals("五道口快餐", text(item(list, 0), R.id.supplier_name));
		assertEquals("中国联通中关村营业厅", text(item(list, 1), R.id.supplier_name));
		// a tapped row (below the shortcut header) opens its own supplier
		list.performItemClick(item(list, 0), list.getHeaderViewsCount(), 0);
		assertEquals(SupplierActivity.class.getName(), nextName(fj));
		assertEquals("2", SmartComApplication.currentSupplier.getId());
		// The category popup can only be driven once the static mSCategory has loaded more than
		// one entry.
		waitFor(() -> FJActivity.mSCategory.size() > 1);
		click(fj, R.id.main_supplier_all_type);
		// The window is taken from the application shadow right after the category button opens
		// it, so its closing can be checked after both taps.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) v(popup(), R.id.lv_cla_area)).performItemClick(null, indexOf(FJActivity.mSCategory, "美食餐饮"), 0);
		((ListView) v(popup(), R.id.lv_cla_area_next)).performItemClick(null, 0, 0);
		// A first-level category found by name, then the first row of its second level, closes the
		// popup and filters the list down to one partner.
		assertFalse(pop.isShowing());
		assertEquals("美食餐饮", text(fj, R.id.sctype_name));
		waitFor(rows(list, 1));
		assertEquals("五道口快餐", text(item(list, 0), R.id.supplier_name));

		search(fj, R.id.search_supplier_edt_shangjia, "中关村");
		// A keyword search on this screen opens a separate result screen. The results also land in
		// the static souResultSuppliers.
		SouResultActivity result = next(fj);
		assertEquals(1, count((ListView) v(result, R.id.sou_result_list)));
		assertEquals("中国联通中关村营业厅", SmartComApplication.souResultSuppliers.get(0).getCompanyName());
		// a shortcut lists the partners of its category
		click(fj, R.id.dyy);
		settle();
		// After settle, the shortcut has swapped the list for the single partner in its category.
		assertEquals(1, count(list));
		assertEquals("海淀影城", text(item(list, 0), R.id.supplier_name));

		// 移动 and 招行 list their own partners
		ListView heList = (ListView) v(tab(start(HeMainTabHostActivity.class), "2"), R.id.tab_firt_supplier_list);
		waitFor(rows(heList, 8));
		waitFor(() -> HeFJActivity.mSCategory.size() > 1);
		// indexOf throws AssertionError when the name is absent, so this line by itself asserts
		// that 购物 is one of the loaded categories.
		indexOf(HeFJActivity.mSCategory, "购物"); // 移动's own categories
		ZHSFJActivity zsFj = tab(start(ZSMainTabHostActivity.class), "2");
		search(zsFj, R.id.search_supplier_edt_shangjia, "清华园");
		next(zsFj);
		// The keyword matches two of this alliance's partners.
		assertEquals(2, SmartComApplication.souResultSuppliers.size());
	}

	// ------------------------------------------------------------ rules and error paths

	@Test
	public void yuyueChecksFieldsInOrder() throws Exception {
		// Each tap of next names only the first missing field: service type, then community, then
		// phone, then real name. No screen is started while any field is missing.
		YuyueActivity form = start(YuyueActivity.class);
		click(form, R.id.next);
		assertEquals("请选择业务类型", toast());
		pickService(form, 0);
		click(form, R.id.next);
		assertEquals("请输入您所在小区名称", toast());
		type(form, R.id.area_name, "清华园小区");
		click(form, R.id.next);
		assertEquals("请输入您的手机号", toast());
		type(form, R.id.phone, "13800001111");
		click(form, R.id.next);
		assertEquals("请输入您的真实姓名", toast());
		assertNull(shadowOf(form).peekNextStartedActivity());
	}

	@Test
	public void yuyueRejectedByServerShowsFailedScreen() throws Exception {
		YuyueActivity form = start(YuyueActivity.class);
		pickService(form, 0);
		// the chosen type is gone from the server by the time the form is sent
		JsonObject type = store().find("unicomBusinessTypes", "1");
		store().list("unicomBusinessTypes").remove(type);
		try {
			type(form, R.id.area_name, "清华园小区");
			type(form, R.id.phone, "13800001111");
			type(form, R.id.fullname, "王小明");
			click(form, R.id.next);
			assertEquals(YuyueFailedActivity.class.getName(), nextName(form));
			// On rejection the form stays open, unlike the success path, where it finishes.
			assertFalse(form.isFinishing());
		} finally {
			store().list("unicomBusinessTypes").add(0, type);
		}
	}

	@Test
	public void emptyKeywordIsRefused() throws Exception {
		search(start(HeYYTActivity.class), R.id.unicom_eName, "");
		assertEquals("请输入关键字", toast());
		ZHSFJActivity fj = tab(start(ZSMainTabHostActivity.class), "2");
		click(fj, R.id.main_search_shangjia);
		assertEquals("请输入关键字", toast());
		// Exactly two toasts show that each screen refused once and that nothing else was shown.
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(shadowOf(fj).peekNextStartedActivity());
	}

	@Test
	public void hallListEndsWhenAShortPageArrives() throws Exception {
		// two halls is less than a page of 20: the footer says all are shown
		ListView list = (ListView) v(start(WoYYTActivity.class), R.id.list);
		waitFor(rows(list, 2));
		// The footer is the adapter's last row, so count − 1 reaches it. It becomes disabled once
		// a page shorter than 20 arrives.
		TextView more = (TextView) v(row(list, list.getAdapter().getCount() - 1), R.id.product_list_footer_loading_text);
		assertEquals("已无更多营业厅", more.getText().toString());
		assertFalse(more.isEnabled());
	}

	@Test
	public void hallSearchWhileTheListLoadsPagesItsOwnResults() throws Exception {
		// 25 halls of each alliance match 代办点; the keyword is entered while the first page of all halls loads
		Object[][] screens = { { WoYYTActivity.class, "1" }, { HeYYTActivity.class, "4" } };
		List<JsonObject> hallStore = store().list("halls");
		for (Object[] screen : screens)
			for (int i = 0; i < 25; i++) {
				JsonObject h = new JsonObject();
				h.addProperty("id", "8" + screen[1] + i);
				h.addProperty("name", "代办点" + i);
				h.addProperty("_allianceId", (String) screen[1]);
				hallStore.add(h);
			}
		try {
			for (Object[] screen : screens) {
				// both pages arrive before either is shown
				CountDownLatch gate = new CountDownLatch(1), fetched = new CountDownLatch(1);
				// A task that waits on gate goes onto AsyncTask's serial executor first, so the
				// first page load and the keyword search both queue behind it. Releasing gate and
				// then waiting for a task queued last means both requests have run before settle
				// delivers their results.
				AsyncTask.SERIAL_EXECUTOR.execute(() -> {
					try {
						gate.await();
					} catch (InterruptedException e) {
					}
				});
				Activity halls = Robolectric.buildActivity((Class<? extends Activity>) screen[0]).setup().get();
				search(halls, R.id.unicom_eName, "代办点");
				gate.countDown();
				AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
				fetched.await();
				settle();
				ListView list = (ListView) v(halls, R.id.list);
				// Only the first 20 of the keyword's 25 matches show, so the unfiltered page that
				// arrived with it did not replace or join them. The footer tap then adds the
				// remaining 5.
				assertEquals(20, count(list));
				v(row(list, list.getAdapter().getCount() - 1), R.id.product_list_footer_loading_text).performClick();
				settle();
				assertEquals(25, count(list));
			}
		} finally {
			// Fifty rows were appended, 25 for each of the two screens.
			hallStore.subList(hallStore.size() - 50, hallStore.size()).clear();
		}
	}

	@Test
	public void officeListOutlivesAFailedLoadOrSearch() throws Exception {
		// the server cannot be reached: the footer offers the page again
		UniconOfficeActivity offices = startUnreachable(UniconOfficeActivity.class);
		TextView more = (TextView) v(offices, R.id.product_list_footer_loading_text);
		assertEquals("加载更多", more.getText().toString());
		assertTrue(more.isEnabled());
		// The footer tap retries the failed page, and both offices then list.
		more.performClick();
		settle();
		assertEquals(2, count((ListView) v(offices, R.id.list)));
		// a failed search leaves the map the listed offices
		SmartComApplication.serverPath = "http://127.0.0.1:1/";
		type(offices, R.id.unicom_eName, "中关村");
		click(offices, R.id.search_unicom_btn);
		settle();
		click(offices, R.id.map);
		assertEquals(2, SmartComApplication.offices.size());
	}

	// ------------------------------------------------------------ helpers

	/** a data row of a list (after its header views) */
	private static View item(ListView l, int i) {
		// Shifts the data index past the list's header views, so index 0 is the first data row.
		return row(l, i + l.getHeaderViewsCount());
	}

	/**
	 * Opens the service chooser from the form and starts the requested screen from the intent it
	 * captured. It taps the row and asserts that the chooser finishes, then hands the chooser's
	 * result back to the form against the same intent.
	 */
	private static void pickService(YuyueActivity form, int index) throws Exception {
		click(form, R.id.service_name);
		Intent req = nextIntent(form);
		YuyueServiceActivity svc = start(req);
		((ListView) v(svc, R.id.yuyue_service_list)).performItemClick(null, index, index);
		assertTrue(svc.isFinishing());
		result(form, req, svc);
	}

	/**
	 * Expects the hotline dialog to be showing with the given name. Tapping its phone must start
	 * an ACTION_CALL intent carrying the given tel: URI.
	 */
	private static void assertCall(Activity a, String name, String tel) throws Exception {
		assertEquals(name, text(dialog(), R.id.name));
		click(dialog(), R.id.phone);
		Intent call = nextIntent(a);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(tel, call.getDataString());
	}

	/**
	 * Sets the text and sends only an Enter key-down event to the EditText, which is what the
	 * screens under test react to for a search.
	 */
	private static void search(Activity a, int edit, String key) {
		EditText e = (EditText) v(a, edit);
		e.setText(key);
		e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/**
	 * Finds the first entry whose cnameCn equals the name. Callers use the position as the row to
	 * tap in the popup's first list, and a missing name fails the test.
	 */
	private static int indexOf(List<HashMap<String, Object>> cats, String name) {
		for (int i = 0; i < cats.size(); i++)
			if (name.equals(cats.get(i).get("cnameCn")))
				return i;
		throw new AssertionError(name);
	}
}
