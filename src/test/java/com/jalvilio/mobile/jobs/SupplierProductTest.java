/*
 * Robolectric tests drive the supplier and product screens end to end and check what their lists,
 * dialogs, toasts and started activities show. Each test starts an activity, waits for its
 * asynchronous loads through waitFor, then compares names read from the adapters. setUp pins the
 * chosen city and the current position as static fields on SmartComApplication, so distances and
 * ordering stay fixed from one test to the next. Tests that change the shared server store undo
 * the change in a finally block. Three helpers support them: shown reads list names, productPage
 * opens a product page, and follows reads customer 1's follow records.
 */
package com.jalvilio.mobile.jobs;

import static com.jalvilio.mobile.TestEnv.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalvilio.mobile.AMainTabHostActivity;
import com.jalvilio.mobile.TestEnv;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Product;
import com.jalvilio.mobile.entity.Supplier;
import com.jalvilio.mobile.view.ATypeResultActivity;
import com.jalvilio.mobile.view.ASouResultActivity;
import com.jalvilio.mobile.view.BannerActivity;
import com.jalvilio.mobile.view.GradesActivity;
import com.jalvilio.mobile.view.ProductDetailActivity;
import com.jalvilio.mobile.view.ProductFistTypeActivity;
import com.jalvilio.mobile.view.ProductImgActivity;
import com.jalvilio.mobile.view.ProductSecondTypeActivity;
import com.jalvilio.mobile.view.ProuuctListActivity;
import com.jalvilio.mobile.view.SupAddressActivity;
import com.jalvilio.mobile.view.SupGradesActivity;
import com.jalvilio.mobile.view.SupProuuctListActivity;
import com.jalvilio.mobile.view.SupplierAboutActivity;
import com.jalvilio.mobile.view.SupplierActivity;
import com.jalvilio.mobile.view.TypeProductDetailActivity;
import com.jalvilio.mobile.viewtab.TabHostTestOne;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.taptwo.android.widget.ViewFlow;

import java.util.ArrayList;
import java.util.List;

/** Jobs C1–C12: suppliers and products. */
@RunWith(RobolectricTestRunner.class)
public class SupplierProductTest {

	/**
	 * Every test in the class runs inside the rule that TestEnv supplies.
	 */
	@Rule
	public final TestRule env = TestEnv.rule();

	/**
	 * The SmartComApplication fields are static and outlive a single test, so they are set again
	 * before each one rather than left to whatever an earlier test wrote.
	 */
	@Before
	public void setUp() {
		SmartComApplication.choseCity = "北京";
		// 五道口一带
		SmartComApplication.curLat = 39.995;
		// curLot holds the longitude. The 0.63km that c1 expects for the second supplier is
		// measured from this point and changes if either coordinate does.
		SmartComApplication.curLot = 116.33;
	}

	// ------------------------------------------------------------ C1–C4

	@Test
	public void c1_nearbySuppliersCityWide() throws Exception {
		AMainTabHostActivity a = start(AMainTabHostActivity.class);
		ListView lv = (ListView) v(a, R.id.tab_firt_supplier_list);
		// The supplier list and the banner paths arrive separately, so the test waits for both
		// before asserting. Otherwise bannerPathq could still be null at the size check.
		waitFor(() -> shown(lv).length() > 0 && SmartComApplication.bannerPathq != null);
		// all suppliers, nearest first, in one short page
		assertTrue(shown(lv).startsWith("海淀康民药店,清华园便利超市,") && shown(lv).split(",").length == 14);
		assertEquals("已无更多", text(a, R.id.order_list_footer_loading_text));
		assertEquals(2, SmartComApplication.bannerPathq.size());
		// Row index 2 is the second supplier, which means one non-supplier row comes before the
		// suppliers in the adapter. The click opens 清华园便利超市, the second name in the shown string.
		View second = row(lv, 2);
		assertEquals("0.63km", text(second, R.id.supplier_distance));
		second.performClick();
		assertEquals("清华园便利超市", text(next(a), R.id.supplier_name));
	}

	@Test
	public void c2_hotAreaSuppliers() throws Exception {
		area("1");
		TabHostTestOne t = start(TabHostTestOne.class);
		ListView lv = (ListView) v(t, R.id.tab_firt_supplier_list);
		// The propertyCompanyId check confirms that the area's data has been applied, not just
		// that the list has rows.
		waitFor(() -> shown(lv).length() > 0 && SmartComApplication.bannerPaths != null && "1".equals(SmartComApplication.propertyCompanyId));
		// the area's hot suppliers, its banners, its property company
		assertEquals("清华园便利超市,五道口快餐", shown(lv));
		assertEquals(2, SmartComApplication.bannerPaths.size());
		// The chosen area's property company is also persisted in the preferences under
		// propertyCompany_id, not only in the static field.
		assertEquals("1", SmartComApplication.mPref.getString("propertyCompany_id", null));
		// the position grid replaces the fixed shortcuts
		GridView grid = (GridView) v(t, R.id.gdvType);
		// The grid fills asynchronously, so the test waits for its 3 items before checking
		// visibility or clicking.
		waitFor(() -> grid.getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, v(t, R.id.tabType_1).getVisibility());
		// Position 1 is the grid's second item, and it opens the result screen titled 超市.
		grid.performItemClick(null, 1, 1);
		ATypeResultActivity r = next(t);
		assertEquals("超市", text(r, R.id.txt));
		ListView rlv = (ListView) v(r, R.id.list);
		waitFor(() -> shown(rlv).length() > 0);
		assertEquals("清华园便利超市", shown(rlv));
	}

	@Test
	public void c3_categorySuppliers() throws Exception {
		AMainTabHostActivity a = start(AMainTabHostActivity.class);
		ATypeResultActivity r = next(a, R.id.food);
		ListView lv = (ListView) v(r, R.id.list);
		waitFor(() -> shown(lv).length() > 0);
		assertEquals("美食餐饮", text(r, R.id.txt));
		assertEquals("五道口快餐,知春路家常菜馆,望京老北京火锅", shown(lv));

		// the two-level popup: 美食餐饮 → 火锅
		waitFor(() -> SmartComApplication.MainCategory != null && SmartComApplication.MainCategory.size() == 8);
		click(a, R.id.main_supplier_all_type);
		View pop = popup();
		// First-list index 3 picks 美食餐饮, and second-list index 1 then picks 火锅 within that group.
		shadowOf((ListView) v(pop, R.id.lv_cla_area)).performItemClick(3);
		shadowOf((ListView) v(pop, R.id.lv_cla_area_next)).performItemClick(1);
		ATypeResultActivity r2 = next(a);
		ListView lv2 = (ListView) v(r2, R.id.list);
		waitFor(() -> shown(lv2).length() > 0);
		assertEquals("望京老北京火锅", shown(lv2));
		row(lv2, 0).performClick();
		nextIntent(r2);
		// Opening the supplier row sets currentSupplier, here to id 3 for 望京老北京火锅.
		assertEquals("3", SmartComApplication.currentSupplier.getId());

		// another group only browsed, then the popup closed: 美食餐饮 stays the shown group
		click(a, R.id.main_supplier_all_type);
		shadowOf((ListView) v(popup(), R.id.lv_cla_area)).performItemClick(1);
		// Closing the popup after only browsing group 1 must not change the selected group. The
		// reopened popup's child 0 therefore still belongs to 美食餐饮 and yields 五道口快餐.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		click(a, R.id.main_supplier_all_type);
		shadowOf((ListView) v(popup(), R.id.lv_cla_area_next)).performItemClick(0);
		ListView lv3 = (ListView) v(next(a), R.id.list);
		waitFor(() -> shown(lv3).length() > 0);
		assertEquals("五道口快餐", shown(lv3));
	}

	@Test
	public void c4_keywordSearch() throws Exception {
		area("1");
		TabHostTestOne t = start(TabHostTestOne.class);
		click(t, R.id.main_search_shangjia);
		// An empty keyword gives only a toast, and the next line checks that no result screen was
		// started.
		assertEquals("请输入关键字", toast());
		assertNull(shadowOf(t).getNextStartedActivity());
		type(t, R.id.search_supplier_edt_shangjia, "超市");
		ASouResultActivity r = next(t, R.id.main_search_shangjia);
		ListView lv = (ListView) v(r, R.id.list);
		waitFor(() -> shown(lv).length() > 0);
		assertEquals("清华园便利超市", shown(lv));
		// 社区 → 全城
		click(t, R.id.shangjia_shequ_quancheng);
		assertEquals("全城", text(t, R.id.shangjia_shequ_quancheng_text));
		r = next(t, R.id.main_search_shangjia);
		ListView lv2 = (ListView) v(r, R.id.list);
		waitFor(() -> shown(lv2).length() > 0);
		assertEquals("清华园便利超市,清华园便利超市(科技园店)", shown(lv2));
	}

	// ------------------------------------------------------------ C5–C8

	@Test
	public void c5_openBanner() throws Exception {
		AMainTabHostActivity a = start(AMainTabHostActivity.class);
		waitFor(() -> SmartComApplication.bannerPathq != null);
		// settle lets pending work run before the ViewFlow's selected view is clicked.
		settle();
		ViewFlow flow = (ViewFlow) v(a, R.id.viewflow);
		// banner 3: a page
		flow.getSelectedView().performClick();
		BannerActivity b = next(a);
		waitFor(visible(b, R.id.web));
		assertEquals("全城优惠", text(b, R.id.name));
		// banner 4: a supplier
		flow.setSelection(flow.getSelectedItemPosition() + 1);
		flow.getSelectedView().performClick();
		assertEquals("五道口快餐", text(next(a), R.id.supplier_name));
		// a banner the server no longer has
		b = start(BannerActivity.class, new Intent().putExtra("key", "99"));
		settle();
		assertEquals(View.GONE, v(b, R.id.web).getVisibility());
	}

	@Test
	public void c6_supplierPage() throws Exception {
		SupplierActivity s = supplierPage("1");
		assertEquals("清华园便利超市", text(s, R.id.supplier_name));
		assertEquals("小区送货", text(s, R.id.delivery_txt));
		ListView hot = (ListView) v(s, R.id.supplier_introduce_Promotlon_list);
		waitFor(() -> hot.getAdapter().getCount() == 2);
		waitFor(visible(s, R.id.web_lay));
		// delivery scope and alliance dialogs
		click(s, R.id.supplier_introduce_isDelivery);
		assertEquals("运费5.0元，满20免费送货。", text(dialog(), R.id.text));
		((ViewGroup) v(s, R.id.supplier_introduce_unsin_lay)).getChildAt(1).performClick();
		assertEquals("招商银行会员专属优惠", text(dialog(), R.id.name));
		click(s, R.id.supplier_introduce_phone);
		Intent dial = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-62000001", dial.getDataString());
		SupAddressActivity map = next(s, R.id.supplier_introduce_address);
		assertEquals("海淀区清华园小区1号楼底商", text(map, R.id.supAddress_address));
		// The map centre is given in microdegrees: 39999500 is latitude 39.9995 times one million.
		assertEquals(39999500, ((MapView) v(map, R.id.supAddress_bmapView)).getMapCenter().getLatitudeE6());
		SupplierAboutActivity about = next(s, R.id.supplier_introduce_about);
		assertEquals("小区门口的便利超市，日用百货一应俱全。", text(about, R.id.supplier_about_content));

		// a supplier without an activity page and without delivery
		SupplierActivity s3 = supplierPage("3");
		assertEquals("不送货", text(s3, R.id.delivery_txt));
		// A GONE view cannot be waited for the way a visible one can, so settle runs pending work
		// before the negative assertion.
		settle();
		assertEquals(View.GONE, v(s3, R.id.web_lay).getVisibility());
	}

	@Test
	public void c7_followAndUnfollow() throws Exception {
		SupplierActivity s = supplierPage("1");
		click(s, R.id.supplier_introduce_fav);
		// A guest who taps follow gets a login prompt and no follow request.
		assertEquals("您还没有登录，请先登录", dialogMessage());
		login("13800000000");
		assertEquals("关注", text(s, R.id.supplier_introduce_fav_txt));
		click(s, R.id.supplier_introduce_fav);
		// Type 1 is a supplier follow, so this waits until customer 1's record lists supplier 1.
		waitFor(() -> follows("1", "1"));
		assertEquals("取消关注", text(s, R.id.supplier_introduce_fav_txt));
		// unfollow asks first
		click(s, R.id.supplier_introduce_fav);
		// Unfollowing asks for confirmation first, and the follow record stays until the positive
		// button is pressed.
		assertEquals("确认不再接收商家的促销券吗？", dialogMessage());
		click(dialog(), R.id.dialog_positive);
		waitFor(() -> !follows("1", "1"));
		assertEquals("关注", text(s, R.id.supplier_introduce_fav_txt));
		// one the customer already follows
		assertEquals("取消关注", text(supplierPage("2"), R.id.supplier_introduce_fav_txt));
	}

	@Test
	public void c8_reviews() throws Exception {
		SupplierActivity s = supplierPage("1");
		// The reviews entry is found by its visible text, not by an id.
		clickUp(find(s.getWindow().getDecorView(), "商家评价"));
		SupGradesActivity g = next(s);
		ListView lv = (ListView) v(g, R.id.list);
		waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals("还行。", text(row(lv, 0), R.id.content));
		assertEquals("谢谢支持！", text(row(lv, 1), R.id.hf_content));
		// Three reviews fit in one page, so the footer already reads as having no more reviews.
		assertEquals("已无更多评论", text(g, R.id.order_list_footer_loading_text));

		// a product's reviews, and one without
		ProductDetailActivity p = productPage("101", "农夫山泉550ml");
		assertEquals("评价(1)", text(p, R.id.pj_num));
		clickUp(v(p, R.id.pj_num));
		GradesActivity pg = next(p);
		assertEquals("水很好喝。", text(row((ListView) v(pg, R.id.list), 0), R.id.content));
		p = productPage("102", "三元纯牛奶250ml");
		// A product without reviews shows the no-review text on its page. Tapping the count then
		// only toasts, as the next lines check.
		assertEquals("暂无评价", text(p, R.id.content));
		clickUp(v(p, R.id.pj_num));
		assertEquals("暂无评价", toast());
		assertNull(shadowOf(p).getNextStartedActivity());
	}

	// ------------------------------------------------------------ C9–C12

	@Test
	public void c9_supplierProducts() throws Exception {
		// reached from the city-wide list: no hot area chosen
		SupProuuctListActivity l = next(supplierPage("1"), R.id.supplier_introduce_list_btn);
		ListView lv = (ListView) v(l, R.id.products_list);
		waitFor(() -> shown(lv).length() > 0);
		assertEquals("清华园便利超市", text(l, R.id.supplier_products_name));
		assertEquals("农夫山泉550ml,三元纯牛奶250ml,全麦面包,进口红酒(仅店内销售)", shown(lv));
		// category popup: 饮品 → 饮用水
		click(l, R.id.main_supplier_all_type);
		// The category tree loads asynchronously, so the test waits for 3 groups before expanding
		// one.
		ExpandableListView types = (ExpandableListView) v(popup(), R.id.product_type_exlist);
		waitFor(() -> types.getExpandableListAdapter().getGroupCount() == 3);
		types.expandGroup(1);
		// With group 0 collapsed and group 1 expanded, the flat positions are group 0 at 0, group
		// 1 at 1 and its first child at 2. Position 2 therefore picks 饮用水.
		types.performItemClick(null, 2, 0);
		waitFor(() -> shown(lv).equals("农夫山泉550ml,进口红酒(仅店内销售)"));
		assertEquals("饮用水", text(l, R.id.products_type));
		// search
		click(l, R.id.search_products_btn);
		// Searching with an empty keyword toasts instead of filtering the list.
		assertEquals("请输入关键字", toast());
		type(l, R.id.products_eName, "牛奶");
		click(l, R.id.search_products_btn);
		waitFor(() -> shown(lv).equals("三元纯牛奶250ml"));
		row(lv, 0).performClick();
		ProductDetailActivity p = next(l);
		assertEquals("三元纯牛奶250ml", text(p, R.id.product_introduce_name));
	}

	@Test
	public void c10_productDetailAndPictures() throws Exception {
		SupplierActivity s = supplierPage("1");
		ListView hot = (ListView) v(s, R.id.supplier_introduce_Promotlon_list);
		waitFor(() -> hot.getAdapter().getCount() == 2);
		row(hot, 0).performClick();
		ProductDetailActivity p = next(s);
		assertEquals("农夫山泉550ml", text(p, R.id.product_introduce_name));
		// The old price line joins the price with its unit.
		assertEquals("原价：￥2.5瓶", text(p, R.id.old_product_introduce_price));
		ProductImgActivity img = next(p, R.id.product_introduce_img);
		// the list picture first, then the product's two
		assertEquals("/3", text(img, R.id.viewpager_num));
		((ViewPager) v(img, R.id.viewpager)).setCurrentItem(1);
		// The counter is one-based, so page index 1 shows as 2 of the 3 counted in viewpager_num.
		assertEquals("2", text(img, R.id.viewpager_curnum));
		assertEquals("农夫山泉", text(img, R.id.viewpager_txt));

		// a product without pictures shows its list picture only
		assertEquals("/1", text(next(productPage("103", "全麦面包"), R.id.product_introduce_img), R.id.viewpager_num));
	}

	@Test
	public void c11_areaAndCityProducts() throws Exception {
		area("1");
		// productFlag is set before the list activity starts, as in the other product-list tests
		// that choose an area.
		SmartComApplication.productFlag = true;
		ProuuctListActivity l = start(ProuuctListActivity.class);
		ListView lv = (ListView) v(l, R.id.products_list);
		waitFor(() -> shown(lv).length() > 0 && SmartComApplication.productTypes != null);
		assertEquals("全部商品", text(l, R.id.products_list_flag));
		// The area lists 6 products under the all-products flag.
		assertEquals(6, shown(lv).split(",").length);
		// category popup: 食品饮料 → 饮料
		click(l, R.id.products_type);
		View pop = popup();
		shadowOf((ListView) v(pop, R.id.lv_cla_area)).performItemClick(1);
		shadowOf((ListView) v(pop, R.id.lv_cla_area_next)).performItemClick(0);
		waitFor(() -> shown(lv).equals("农夫山泉550ml,三元纯牛奶250ml,进口红酒(仅店内销售)"));
		// search in the community
		click(l, R.id.shangjia_shequ_quancheng);
		// Here the toggle starts at city-wide, so one click turns it to community.
		assertEquals("社区", text(l, R.id.shangjia_shequ_quancheng_text));
		type(l, R.id.products_eName, "面");
		click(l, R.id.search_products_btn);
		waitFor(textIs(l, R.id.products_list_flag, "搜索结果"));
		assertEquals("全麦面包,牛肉拉面", shown(lv));
		// Row 1 is 牛肉拉面, a product of 五道口快餐, so the detail screen shows that supplier and dials
		// its number.
		row(lv, 1).performClick();
		TypeProductDetailActivity d = next(l);
		assertEquals("五道口快餐", text(d, R.id.proType_supName));
		click(d, R.id.proType_supPhone);
		assertEquals("tel:010-62000002", shadowOf(d).getNextStartedActivity().getDataString());

		// the city: search only
		ProuuctListActivity c = start(ProuuctListActivity.class, new Intent().putExtra("isCity", true));
		// Opened with isCity, the list hides the category button and offers only search.
		assertEquals(View.GONE, v(c, R.id.main_supplier_all_type).getVisibility());
		type(c, R.id.products_eName, "苹果");
		click(c, R.id.search_products_btn);
		ListView clv = (ListView) v(c, R.id.products_list);
		waitFor(() -> shown(clv).length() > 0);
		assertEquals("烟台红富士苹果", shown(clv));
	}

	@Test
	public void c12_systemCategoriesAndFollow() throws Exception {
		// Following categories needs a logged-in customer, so the login comes first.
		login("13800000000");
		area("1");
		// the categories the area pick preloads
		SmartComApplication.productFlag = true;
		// This list is started only so that productTypes gets loaded. ProductFistTypeActivity
		// reads the categories from there.
		start(ProuuctListActivity.class);
		waitFor(() -> SmartComApplication.productTypes != null);
		ProductFistTypeActivity f = start(ProductFistTypeActivity.class);
		ExpandableListView one = (ExpandableListView) v(f, R.id.product_type_one_exlist);
		assertEquals(2, one.getExpandableListAdapter().getGroupCount());
		// The child view is built straight from the adapter and clicked, which opens the
		// second-level screen without laying out the list.
		one.getExpandableListAdapter().getChildView(1, 0, false, null, one).performClick(); // 饮料
		ProductSecondTypeActivity two = next(f);
		assertEquals("饮料", text(two, R.id.product_type_two_name));
		ExpandableListView lv = (ExpandableListView) v(two, R.id.product_type_two_exlist);
		assertEquals(2, lv.getExpandableListAdapter().getGroupCount());
		// follow and unfollow 水饮 (third level) and 瓶装水 (fourth)
		View group = lv.getExpandableListAdapter().getGroupView(0, true, null, lv);
		assertEquals("水饮", text(group, R.id.parent_two_name));
		click(group, R.id.parent_two_Fav_img);
		// Type 2 records a third-level category follow, here 水饮 with id 111. The child below
		// records type 3 with id 1111.
		waitFor(() -> follows("2", "111"));
		View child = lv.getExpandableListAdapter().getChildView(0, 0, true, null, lv);
		click(child, R.id.child_two_Fav_img);
		waitFor(() -> follows("3", "1111"));
		// The follows are undone in reverse order, so customer 1's records end the test as they
		// began.
		click(child, R.id.child_two_Fav_img);
		waitFor(() -> !follows("3", "1111"));
		click(group, R.id.parent_two_Fav_img);
		waitFor(() -> !follows("2", "111"));
		// 瓶装水's products
		click(child, R.id.child_two_name);
		ProuuctListActivity l = next(two);
		ListView plv = (ListView) v(l, R.id.products_list);
		waitFor(() -> shown(plv).length() > 0);
		assertEquals("瓶装水", text(l, R.id.products_list_flag));
		assertEquals("农夫山泉550ml", shown(plv));
	}

	// ------------------------------------------------------------ rules and branches

	@Test
	public void failedProductPageCanBeAskedAgain() throws Exception {
		area("1");
		SmartComApplication.productFlag = true;
		// The activity starts while the server cannot be reached, so the first page fails and the
		// footer offers to load more.
		ProuuctListActivity l = startUnreachable(ProuuctListActivity.class);
		TextView more = (TextView) v(l, R.id.product_list_footer_loading_text);
		assertEquals("加载更多", more.getText().toString());
		// The tap asks for the page again, and the test expects all 6 area products.
		more.performClick();
		ListView lv = (ListView) v(l, R.id.products_list);
		waitFor(() -> shown(lv).split(",").length == 6);
	}

	@Test
	public void areaWithoutHotSuppliersListsAll() throws Exception {
		JsonObject hot = store().find("suppliers", "3");
		// The shared store is changed in place, so the finally block puts the flag back for the
		// tests that follow.
		hot.addProperty("_isHot", 0);
		try {
			area("3");
			TabHostTestOne t = start(TabHostTestOne.class);
			ListView lv = (ListView) v(t, R.id.tab_firt_supplier_list);
			waitFor(() -> shown(lv).length() > 0);
			// Area 3 has no hot suppliers, so the list falls back to all of the area's suppliers,
			// shown in one page.
			assertEquals("望京老北京火锅", shown(lv));
			assertEquals("已无更多", text(t, R.id.order_list_footer_loading_text));
		} finally {
			hot.addProperty("_isHot", 1);
		}
	}

	@Test
	public void productReviewsPageOn() throws Exception {
		// 21 reviews are added, one more than the 20 that the product page's first page carries.
		List<JsonObject> added = new ArrayList<>();
		for (int i = 0; i < 21; i++)
			added.add(add("grades", String.format("{content:'评价%d',grade:'4',gradeType:'2',timeCreated:'2015-04-%02dT10:00:00',"
					+ "_supplierId:'1',_productId:'103'}", i, i + 1)));
		try {
			ProductDetailActivity p = productPage("103", "全麦面包");
			assertEquals("评价(21)", text(p, R.id.pj_num));
			clickUp(v(p, R.id.pj_num));
			GradesActivity g = next(p);
			ListView lv = (ListView) v(g, R.id.list);
			// the product page's 20, then the second page of the same product
			waitFor(() -> lv.getAdapter().getCount() == 22);
			assertEquals("评价0", text(row(lv, 20), R.id.content));
			assertEquals("已无更多评论", text(g, R.id.order_list_footer_loading_text));
		} finally {
			// The exact added objects are removed so the shared store loses only what this test
			// put in.
			store().list("grades").removeAll(added);
		}
	}

	// ------------------------------------------------------------ helpers

	/** the suppliers or products a list shows, header and footer left out */
	private static String shown(ListView lv) {
		// Rows that are neither a Supplier nor a Product are skipped, which leaves headers and
		// footers out. An empty list gives "", which the waits test with length() > 0.
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			// Suppliers are read by company name and products by pname, and any other row yields
			// null.
			String name = o instanceof Supplier ? ((Supplier) o).getCompanyName() : o instanceof Product ? ((Product) o).getPname() : null;
			if (name != null)
				b.append(b.length() > 0 ? "," : "").append(name);
		}
		return b.toString();
	}

	/** a product's page as a supplier's product list opens it */
	private static ProductDetailActivity productPage(String id, String name) throws Exception {
		// The extras use the keys Id and Name, the same pair the supplier's product list passes.
		ProductDetailActivity p = start(ProductDetailActivity.class, new Intent().putExtra("Id", id).putExtra("Name", name));
		// The test waits for the xj view to become visible as the sign that the product has
		// loaded.
		waitFor(visible(p, R.id.xj));
		return p;
	}

	/** customer 1 follows this supplier (type 1) or system category (2, 3) on the server */
	private static boolean follows(String type, String id) {
		// Both followType and followObjectId are compared as strings, so a record matches only if
		// both equal the arguments.
		for (JsonElement e : store().find("customers", "1").getAsJsonArray("customerfollows"))
			if (type.equals(e.getAsJsonObject().get("followType").getAsString()) && id.equals(e.getAsJsonObject().get("followObjectId").getAsString()))
				return true;
		return false;
	}
}
