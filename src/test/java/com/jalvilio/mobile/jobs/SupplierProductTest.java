package com.jalvilio.mobile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvilio.mobile.AMainTabHostActivity;
import com.jalvilio.mobile.TestEnv;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.HotArea;
import com.jalvilio.mobile.entity.Product;
import com.jalvilio.mobile.entity.Supplier;
import com.jalvilio.mobile.http.SmartHttpClient;
import com.jalvilio.mobile.service.LoginService;
import com.jalvilio.mobile.util.LoadUtil;
import com.jalvilio.mobile.view.*;
import com.jalvilio.mobile.viewtab.TabHostTestOne;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.taptwo.android.widget.ViewFlow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Jobs C1–C12: suppliers and products. */
@RunWith(RobolectricTestRunner.class)
public class SupplierProductTest {

	@Before
	public void setUp() {
		SmartComApplication.serverPath = TestEnv.backend().baseUrl() + "/";
		((DefaultHttpClient) SmartHttpClient.getHttpClient()).getCookieStore().clear();
		SmartComApplication.customer = null;
		SmartComApplication.currentHotArea = null;
		SmartComApplication.currentSupplier = null;
		SmartComApplication.MainCategory = null;
		SmartComApplication.SCategory = new ArrayList<>();
		SmartComApplication.productTypes = null;
		SmartComApplication.bannerPaths = null;
		SmartComApplication.bannerPathq = null;
		SmartComApplication.propertyCompanyId = null;
		SmartComApplication.productFlag = false;
		SmartComApplication.choseCity = "北京";
		// 五道口一带
		SmartComApplication.curLat = 39.995;
		SmartComApplication.curLot = 116.33;
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void until(Callable<Boolean> c) throws Exception {
		TestEnv.waitFor(c);
	}

	private static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** the row view the list shows at a position (header included) */
	private static View row(ListView lv, int pos) {
		return lv.getAdapter().getView(pos, null, lv);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** the text of view id in v (or of v itself, id 0) */
	private static String text(View v, int id) {
		return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
	}

	private static HotArea area(String id) {
		HotArea a = new HotArea();
		a.setId(id);
		return a;
	}

	/** the suppliers or products a list shows, header and footer left out */
	private static String shown(ListView lv) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			String name = o instanceof Supplier ? ((Supplier) o).getCompanyName() : o instanceof Product ? ((Product) o).getPname() : null;
			if (name != null)
				b.append(b.length() > 0 ? "," : "").append(name);
		}
		return b.toString();
	}

	/** clicks the nearest view up from v that has a click handler (android:onClick blocks) */
	private static void clickUp(View v) {
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
	}

	private static View byText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = byText(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** open-sup: loads the supplier and opens its page, as the lists do */
	private static SupplierActivity supplierPage(String id) throws Exception {
		final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new LoadUtil(host).loadSupplier(id);
		until(() -> shadowOf(host).peekNextStartedActivity() != null);
		return follow(host, SupplierActivity.class);
	}

	/** a product's page as a supplier's product list opens it */
	private static ProductDetailActivity productPage(String id, String name) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("Id", id).putExtra("Name", name);
		final ProductDetailActivity p = Robolectric.buildActivity(ProductDetailActivity.class, i).setup().get();
		until(() -> p.findViewById(R.id.xj).getVisibility() == View.VISIBLE);
		return p;
	}

	private static void login() throws Exception {
		SmartComApplication.customer = new LoginService(RuntimeEnvironment.getApplication()).loginFromLocal("13800000000", "123456");
	}

	private static JsonObject json(String format, Object... args) {
		return JsonParser.parseString(String.format(format, args)).getAsJsonObject();
	}

	/** customer 1 follows this supplier (type 1) or system category (2, 3) on the server */
	private static boolean follows(String type, String id) {
		for (JsonElement e : TestEnv.backend().store().find("customers", "1").getAsJsonArray("customerfollows"))
			if (type.equals(e.getAsJsonObject().get("followType").getAsString()) && id.equals(e.getAsJsonObject().get("followObjectId").getAsString()))
				return true;
		return false;
	}

	// ------------------------------------------------------------ C1–C4

	@Test
	public void c1_nearbySuppliersCityWide() throws Exception {
		AMainTabHostActivity a = Robolectric.buildActivity(AMainTabHostActivity.class).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.tab_firt_supplier_list);
		until(() -> shown(lv).length() > 0 && SmartComApplication.bannerPathq != null);
		// all suppliers, nearest first, in one short page
		assertTrue(shown(lv).startsWith("海淀康民药店,清华园便利超市,") && shown(lv).split(",").length == 9);
		assertEquals("已无更多", text(a, R.id.order_list_footer_loading_text));
		assertEquals(2, SmartComApplication.bannerPathq.size());
		View second = row(lv, 2);
		assertEquals("0.63km", text(second, R.id.supplier_distance));
		second.performClick();
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals("清华园便利超市", text(follow(a, SupplierActivity.class), R.id.supplier_name));
	}

	@Test
	public void c2_hotAreaSuppliers() throws Exception {
		SmartComApplication.currentHotArea = area("1");
		TabHostTestOne t = Robolectric.buildActivity(TabHostTestOne.class).setup().get();
		final ListView lv = (ListView) t.findViewById(R.id.tab_firt_supplier_list);
		until(() -> shown(lv).length() > 0 && SmartComApplication.bannerPaths != null && SmartComApplication.propertyCompanyId != null);
		// the area's hot suppliers, its banners, its property company
		assertEquals("清华园便利超市,五道口快餐", shown(lv));
		assertEquals(2, SmartComApplication.bannerPaths.size());
		assertEquals("1", SmartComApplication.mPref.getString("propertyCompany_id", null));
		// the position grid replaces the fixed shortcuts
		final GridView grid = (GridView) t.findViewById(R.id.gdvType);
		until(() -> grid.getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, t.findViewById(R.id.tabType_1).getVisibility());
		grid.performItemClick(null, 1, 1);
		ATypeResultActivity r = follow(t, ATypeResultActivity.class);
		assertEquals("超市", text(r, R.id.txt));
		final ListView rlv = (ListView) r.findViewById(R.id.list);
		until(() -> shown(rlv).length() > 0);
		assertEquals("清华园便利超市", shown(rlv));
	}

	@Test
	public void c3_categorySuppliers() throws Exception {
		AMainTabHostActivity a = Robolectric.buildActivity(AMainTabHostActivity.class).setup().get();
		a.findViewById(R.id.food).performClick();
		ATypeResultActivity r = follow(a, ATypeResultActivity.class);
		final ListView lv = (ListView) r.findViewById(R.id.list);
		until(() -> shown(lv).length() > 0);
		assertEquals("美食餐饮", text(r, R.id.txt));
		assertEquals("五道口快餐,望京老北京火锅", shown(lv));

		// the two-level popup: 美食餐饮 → 火锅
		until(() -> SmartComApplication.MainCategory != null && SmartComApplication.MainCategory.size() == 8);
		a.findViewById(R.id.main_supplier_all_type).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		shadowOf((ListView) pop.getContentView().findViewById(R.id.lv_cla_area)).performItemClick(3);
		shadowOf((ListView) pop.getContentView().findViewById(R.id.lv_cla_area_next)).performItemClick(1);
		r = follow(a, ATypeResultActivity.class);
		final ListView lv2 = (ListView) r.findViewById(R.id.list);
		until(() -> shown(lv2).length() > 0);
		assertEquals("望京老北京火锅", shown(lv2));
		row(lv2, 0).performClick();
		final ATypeResultActivity from = r;
		until(() -> shadowOf(from).peekNextStartedActivity() != null);
		assertEquals("3", SmartComApplication.currentSupplier.getId());
	}

	@Test
	public void c4_keywordSearch() throws Exception {
		SmartComApplication.currentHotArea = area("1");
		TabHostTestOne t = Robolectric.buildActivity(TabHostTestOne.class).setup().get();
		t.findViewById(R.id.main_search_shangjia).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(t).getNextStartedActivity());
		((EditText) t.findViewById(R.id.search_supplier_edt_shangjia)).setText("超市");
		t.findViewById(R.id.main_search_shangjia).performClick();
		ASouResultActivity r = follow(t, ASouResultActivity.class);
		final ListView lv = (ListView) r.findViewById(R.id.list);
		until(() -> shown(lv).length() > 0);
		assertEquals("清华园便利超市", shown(lv));
		// 社区 → 全城
		t.findViewById(R.id.shangjia_shequ_quancheng).performClick();
		assertEquals("全城", text(t, R.id.shangjia_shequ_quancheng_text));
		t.findViewById(R.id.main_search_shangjia).performClick();
		r = follow(t, ASouResultActivity.class);
		final ListView lv2 = (ListView) r.findViewById(R.id.list);
		until(() -> shown(lv2).length() > 0);
		assertEquals("清华园便利超市,清华园便利超市(科技园店)", shown(lv2));
	}

	// ------------------------------------------------------------ C5–C8

	@Test
	public void c5_openBanner() throws Exception {
		AMainTabHostActivity a = Robolectric.buildActivity(AMainTabHostActivity.class).setup().get();
		until(() -> SmartComApplication.bannerPathq != null);
		idle(100);
		ViewFlow flow = (ViewFlow) a.findViewById(R.id.viewflow);
		// banner 3: a page
		flow.getSelectedView().performClick();
		BannerActivity b = follow(a, BannerActivity.class);
		final View web = b.findViewById(R.id.web);
		until(() -> web.getVisibility() == View.VISIBLE);
		assertEquals("全城优惠", text(b, R.id.name));
		// banner 4: a supplier
		flow.setSelection(flow.getSelectedItemPosition() + 1);
		flow.getSelectedView().performClick();
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals("五道口快餐", text(follow(a, SupplierActivity.class), R.id.supplier_name));
		// a banner the server no longer has
		Intent gone = new Intent(a, BannerActivity.class).putExtra("key", "99");
		b = Robolectric.buildActivity(BannerActivity.class, gone).setup().get();
		idle(500);
		assertEquals(View.GONE, b.findViewById(R.id.web).getVisibility());
	}

	@Test
	public void c6_supplierPage() throws Exception {
		SupplierActivity s = supplierPage("1");
		assertEquals("清华园便利超市", text(s, R.id.supplier_name));
		assertEquals("小区送货", text(s, R.id.delivery_txt));
		final ListView hot = (ListView) s.findViewById(R.id.supplier_introduce_Promotlon_list);
		until(() -> hot.getAdapter().getCount() == 2);
		until(() -> s.findViewById(R.id.web_lay).getVisibility() == View.VISIBLE);
		// delivery scope and alliance dialogs
		s.findViewById(R.id.supplier_introduce_isDelivery).performClick();
		assertEquals("运费5.0元，满20免费送货。", text(ShadowDialog.getLatestDialog().findViewById(R.id.text), 0));
		((ViewGroup) s.findViewById(R.id.supplier_introduce_unsin_lay)).getChildAt(1).performClick();
		assertEquals("招商银行会员专属优惠", text(ShadowDialog.getLatestDialog().findViewById(R.id.name), 0));
		s.findViewById(R.id.supplier_introduce_phone).performClick();
		Intent dial = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-62000001", dial.getDataString());
		s.findViewById(R.id.supplier_introduce_address).performClick();
		SupAddressActivity map = follow(s, SupAddressActivity.class);
		assertEquals("海淀区清华园小区1号楼底商", text(map, R.id.supAddress_address));
		assertEquals(39999500, ((MapView) map.findViewById(R.id.supAddress_bmapView)).getMapCenter().getLatitudeE6());
		s.findViewById(R.id.supplier_introduce_about).performClick();
		SupplierAboutActivity about = follow(s, SupplierAboutActivity.class);
		assertEquals("小区门口的便利超市，日用百货一应俱全。", text(about, R.id.supplier_about_content));

		// a supplier without an activity page and without delivery
		final SupplierActivity s3 = supplierPage("3");
		assertEquals("不送货", text(s3, R.id.delivery_txt));
		idle(500);
		assertEquals(View.GONE, s3.findViewById(R.id.web_lay).getVisibility());
	}

	@Test
	public void c7_followAndUnfollow() throws Exception {
		login();
		SupplierActivity s = supplierPage("1");
		assertEquals("关注", text(s, R.id.supplier_introduce_fav_txt));
		s.findViewById(R.id.supplier_introduce_fav).performClick();
		until(() -> follows("1", "1"));
		assertEquals("取消关注", text(s, R.id.supplier_introduce_fav_txt));
		// unfollow asks first
		s.findViewById(R.id.supplier_introduce_fav).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确认不再接收商家的促销券吗？", text(confirm.findViewById(R.id.dialog_message), 0));
		confirm.findViewById(R.id.dialog_positive).performClick();
		until(() -> !follows("1", "1"));
		assertEquals("关注", text(s, R.id.supplier_introduce_fav_txt));
		// one the customer already follows
		assertEquals("取消关注", text(supplierPage("2"), R.id.supplier_introduce_fav_txt));
	}

	@Test
	public void c8_reviews() throws Exception {
		SupplierActivity s = supplierPage("1");
		clickUp(byText(s.getWindow().getDecorView(), "商家评价"));
		SupGradesActivity g = follow(s, SupGradesActivity.class);
		final ListView lv = (ListView) g.findViewById(R.id.list);
		until(() -> lv.getAdapter().getCount() == 3);
		assertEquals("还行。", text(row(lv, 0), R.id.content));
		assertEquals("谢谢支持！", text(row(lv, 1), R.id.hf_content));
		assertEquals("已无更多评论", text(g, R.id.order_list_footer_loading_text));

		// a product's reviews, and one without
		ProductDetailActivity p = productPage("101", "农夫山泉550ml");
		assertEquals("评价(1)", text(p, R.id.pj_num));
		clickUp(p.findViewById(R.id.pj_num));
		GradesActivity pg = follow(p, GradesActivity.class);
		assertEquals("水很好喝。", text(row((ListView) pg.findViewById(R.id.list), 0), R.id.content));
		p = productPage("102", "三元纯牛奶250ml");
		assertEquals("暂无评价", text(p, R.id.content));
		clickUp(p.findViewById(R.id.pj_num));
		assertEquals("暂无评价", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(p).getNextStartedActivity());
	}

	// ------------------------------------------------------------ C9–C12

	@Test
	public void c9_supplierProducts() throws Exception {
		// reached from the city-wide list: no hot area chosen
		SupplierActivity s = supplierPage("1");
		s.findViewById(R.id.supplier_introduce_list_btn).performClick();
		final SupProuuctListActivity l = follow(s, SupProuuctListActivity.class);
		final ListView lv = (ListView) l.findViewById(R.id.products_list);
		until(() -> shown(lv).length() > 0);
		assertEquals("清华园便利超市", text(l, R.id.supplier_products_name));
		assertEquals("农夫山泉550ml,三元纯牛奶250ml,全麦面包,进口红酒(仅店内销售)", shown(lv));
		// category popup: 饮品 → 饮用水
		l.findViewById(R.id.main_supplier_all_type).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ExpandableListView types = (ExpandableListView) pop.getContentView().findViewById(R.id.product_type_exlist);
		until(() -> types.getExpandableListAdapter().getGroupCount() == 3);
		types.expandGroup(1);
		types.performItemClick(null, 2, 0);
		until(() -> shown(lv).equals("农夫山泉550ml,进口红酒(仅店内销售)"));
		assertEquals("饮用水", text(l, R.id.products_type));
		// search
		l.findViewById(R.id.search_products_btn).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		((EditText) l.findViewById(R.id.products_eName)).setText("牛奶");
		l.findViewById(R.id.search_products_btn).performClick();
		until(() -> shown(lv).equals("三元纯牛奶250ml"));
		row(lv, 0).performClick();
		ProductDetailActivity p = follow(l, ProductDetailActivity.class);
		assertEquals("三元纯牛奶250ml", text(p, R.id.product_introduce_name));
	}

	@Test
	public void c10_productDetailAndPictures() throws Exception {
		SupplierActivity s = supplierPage("1");
		final ListView hot = (ListView) s.findViewById(R.id.supplier_introduce_Promotlon_list);
		until(() -> hot.getAdapter().getCount() == 2);
		row(hot, 0).performClick();
		final ProductDetailActivity p = follow(s, ProductDetailActivity.class);
		assertEquals("农夫山泉550ml", text(p, R.id.product_introduce_name));
		assertEquals("原价：￥2.5瓶", text(p, R.id.old_product_introduce_price));
		p.findViewById(R.id.product_introduce_img).performClick();
		until(() -> shadowOf(p).peekNextStartedActivity() != null);
		ProductImgActivity img = follow(p, ProductImgActivity.class);
		// the list picture first, then the product's two
		assertEquals("/3", text(img, R.id.viewpager_num));
		((ViewPager) img.findViewById(R.id.viewpager)).setCurrentItem(1);
		assertEquals("2", text(img, R.id.viewpager_curnum));
		assertEquals("农夫山泉", text(img, R.id.viewpager_txt));

		// a product without pictures shows its list picture only
		final ProductDetailActivity p2 = productPage("103", "全麦面包");
		p2.findViewById(R.id.product_introduce_img).performClick();
		until(() -> shadowOf(p2).peekNextStartedActivity() != null);
		assertEquals("/1", text(follow(p2, ProductImgActivity.class), R.id.viewpager_num));
	}

	@Test
	public void c11_areaAndCityProducts() throws Exception {
		SmartComApplication.currentHotArea = area("1");
		SmartComApplication.productFlag = true;
		final ProuuctListActivity l = Robolectric.buildActivity(ProuuctListActivity.class).setup().get();
		final ListView lv = (ListView) l.findViewById(R.id.products_list);
		until(() -> shown(lv).length() > 0 && SmartComApplication.productTypes != null);
		assertEquals("全部商品", text(l, R.id.products_list_flag));
		assertEquals(6, shown(lv).split(",").length);
		// category popup: 食品饮料 → 饮料
		l.findViewById(R.id.products_type).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		shadowOf((ListView) pop.getContentView().findViewById(R.id.lv_cla_area)).performItemClick(1);
		shadowOf((ListView) pop.getContentView().findViewById(R.id.lv_cla_area_next)).performItemClick(0);
		until(() -> shown(lv).equals("农夫山泉550ml,三元纯牛奶250ml,进口红酒(仅店内销售)"));
		// search in the community
		l.findViewById(R.id.shangjia_shequ_quancheng).performClick();
		assertEquals("社区", text(l, R.id.shangjia_shequ_quancheng_text));
		((EditText) l.findViewById(R.id.products_eName)).setText("面");
		l.findViewById(R.id.search_products_btn).performClick();
		until(() -> "搜索结果".equals(text(l, R.id.products_list_flag)));
		assertEquals("全麦面包,牛肉拉面", shown(lv));
		row(lv, 1).performClick();
		until(() -> shadowOf(l).peekNextStartedActivity() != null);
		TypeProductDetailActivity d = follow(l, TypeProductDetailActivity.class);
		assertEquals("五道口快餐", text(d, R.id.proType_supName));
		d.findViewById(R.id.proType_supPhone).performClick();
		assertEquals("tel:010-62000002", shadowOf(d).getNextStartedActivity().getDataString());

		// the city: search only
		Intent city = new Intent(l, ProuuctListActivity.class).putExtra("isCity", true);
		final ProuuctListActivity c = Robolectric.buildActivity(ProuuctListActivity.class, city).setup().get();
		assertEquals(View.GONE, c.findViewById(R.id.main_supplier_all_type).getVisibility());
		((EditText) c.findViewById(R.id.products_eName)).setText("苹果");
		c.findViewById(R.id.search_products_btn).performClick();
		final ListView clv = (ListView) c.findViewById(R.id.products_list);
		until(() -> shown(clv).length() > 0);
		assertEquals("烟台红富士苹果", shown(clv));
	}

	@Test
	public void c12_systemCategoriesAndFollow() throws Exception {
		login();
		SmartComApplication.currentHotArea = area("1");
		// the categories the area pick preloads
		SmartComApplication.productFlag = true;
		Robolectric.buildActivity(ProuuctListActivity.class).setup();
		until(() -> SmartComApplication.productTypes != null);
		ProductFistTypeActivity f = Robolectric.buildActivity(ProductFistTypeActivity.class).setup().get();
		ExpandableListView one = (ExpandableListView) f.findViewById(R.id.product_type_one_exlist);
		assertEquals(2, one.getExpandableListAdapter().getGroupCount());
		one.getExpandableListAdapter().getChildView(1, 0, false, null, one).performClick(); // 饮料
		until(() -> shadowOf(f).peekNextStartedActivity() != null);
		ProductSecondTypeActivity two = follow(f, ProductSecondTypeActivity.class);
		assertEquals("饮料", text(two, R.id.product_type_two_name));
		ExpandableListView lv = (ExpandableListView) two.findViewById(R.id.product_type_two_exlist);
		assertEquals(2, lv.getExpandableListAdapter().getGroupCount());
		// follow and unfollow 水饮 (third level) and 瓶装水 (fourth)
		View group = lv.getExpandableListAdapter().getGroupView(0, true, null, lv);
		assertEquals("水饮", text(group, R.id.parent_two_name));
		group.findViewById(R.id.parent_two_Fav_img).performClick();
		until(() -> follows("2", "111"));
		View child = lv.getExpandableListAdapter().getChildView(0, 0, true, null, lv);
		child.findViewById(R.id.child_two_Fav_img).performClick();
		until(() -> follows("3", "1111"));
		child.findViewById(R.id.child_two_Fav_img).performClick();
		until(() -> !follows("3", "1111"));
		group.findViewById(R.id.parent_two_Fav_img).performClick();
		until(() -> !follows("2", "111"));
		// 瓶装水's products
		child.findViewById(R.id.child_two_name).performClick();
		ProuuctListActivity l = follow(two, ProuuctListActivity.class);
		final ListView plv = (ListView) l.findViewById(R.id.products_list);
		until(() -> shown(plv).length() > 0);
		assertEquals("瓶装水", text(l, R.id.products_list_flag));
		assertEquals("农夫山泉550ml", shown(plv));
	}

	// ------------------------------------------------------------ rules and error paths

	@Test
	public void c2_noHotSupplierFallsBackToPagedList() throws Exception {
		JsonObject hot = TestEnv.backend().store().find("suppliers", "3");
		hot.addProperty("_isHot", 0);
		try {
			SmartComApplication.currentHotArea = area("3");
			TabHostTestOne t = Robolectric.buildActivity(TabHostTestOne.class).setup().get();
			final ListView lv = (ListView) t.findViewById(R.id.tab_firt_supplier_list);
			until(() -> shown(lv).length() > 0);
			assertEquals("望京老北京火锅", shown(lv));
			assertEquals("已无更多", text(t, R.id.order_list_footer_loading_text));
		} finally {
			hot.addProperty("_isHot", 1);
		}
	}

	@Test
	public void c3_noCategoryClosesTheResult() {
		assertTrue(Robolectric.buildActivity(ATypeResultActivity.class).setup().get().isFinishing());
	}

	@Test
	public void c7_followNeedsLogin() throws Exception {
		SupplierActivity s = supplierPage("1");
		s.findViewById(R.id.supplier_introduce_fav).performClick();
		assertEquals("您还没有登录，请先登录",
				text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message), 0));
	}

	@Test
	public void c8_productReviewsPageOn() throws Exception {
		List<JsonObject> added = new ArrayList<>();
		for (int i = 0; i < 21; i++)
			added.add(TestEnv.backend().store().add("grades", json("{content:'评价%d',grade:'4',gradeType:'2',timeCreated:'2015-04-%02dT10:00:00',"
					+ "_supplierId:'1',_productId:'103'}", i, i + 1)));
		try {
			ProductDetailActivity p = productPage("103", "全麦面包");
			assertEquals("评价(21)", text(p, R.id.pj_num));
			clickUp(p.findViewById(R.id.pj_num));
			GradesActivity g = follow(p, GradesActivity.class);
			final ListView lv = (ListView) g.findViewById(R.id.list);
			// the product page's 20, then the second page of the same product
			until(() -> lv.getAdapter().getCount() == 22);
			assertEquals("评价0", text(row(lv, 20), R.id.content));
			assertEquals("已无更多评论", text(g, R.id.order_list_footer_loading_text));
		} finally {
			TestEnv.backend().store().list("grades").removeAll(added);
		}
	}

	@Test
	public void c12_categoryWithoutSubcategoriesOpensItsProducts() throws Exception {
		JsonObject cat = TestEnv.backend().store().add("psyscats", json("{id:'3',_level:1,name:'日用百货',pcDescription:'日用百货'}"));
		JsonObject product = TestEnv.backend().store().add("products", json("{pname:'抽纸',pprice:5.0,_supplierId:'1',_psys:['3']}"));
		try {
			SmartComApplication.currentHotArea = area("1");
			SmartComApplication.productFlag = true;
			Robolectric.buildActivity(ProuuctListActivity.class).setup();
			until(() -> SmartComApplication.productTypes != null);
			ProductFistTypeActivity f = Robolectric.buildActivity(ProductFistTypeActivity.class).setup().get();
			ExpandableListView one = (ExpandableListView) f.findViewById(R.id.product_type_one_exlist);
			assertEquals(3, one.getExpandableListAdapter().getGroupCount());
			one.performItemClick(null, 2, 2);
			ProuuctListActivity l = follow(f, ProuuctListActivity.class);
			final ListView lv = (ListView) l.findViewById(R.id.products_list);
			until(() -> shown(lv).length() > 0);
			assertEquals("日用百货", text(l, R.id.products_list_flag));
			assertEquals("抽纸", shown(lv));
		} finally {
			TestEnv.backend().store().list("psyscats").remove(cat);
			TestEnv.backend().store().list("products").remove(product);
		}
	}
}
