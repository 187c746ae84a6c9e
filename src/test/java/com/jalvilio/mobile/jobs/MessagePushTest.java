/*
 * Drives the promotion list, the promotion detail and the personal message center under
 * Robolectric against the local backend, and checks that a delivered push reaches both main tab
 * hosts. Tests start a screen, wait for its asynchronous load, act on rows and buttons, and then
 * assert on the shown text and on the records in the backend Store. setUp resets the city, the hot
 * area and the cached category, which are SmartComApplication statics and so would otherwise carry
 * over from the previous test. The helpers seed unread messages straight into the store, read
 * their infoStatus back, and turn the newest notification into the screen it launches.
 */
package com.jalvilio.mobile.jobs;

import static com.jalvilio.mobile.TestEnv.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.jalvilio.mobile.AMainTabHostActivity;
import com.jalvilio.mobile.MainTabHostActivity;
import com.jalvilio.mobile.TestEnv;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.view.MessageActivity;
import com.jalvilio.mobile.view.MyMessageActivity;
import com.jalvilio.mobile.view.MyMsgDetailActivity;
import com.jalvilio.mobile.view.MyPersonalActivity;
import com.jalvilio.mobile.view.SupplierActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stub.backend.Store;

/** Jobs F1–F4 (promotions and the message center) and a push reaching the main hosts. */
@RunWith(RobolectricTestRunner.class)
public class MessagePushTest {

	@Rule
	public final TestRule env = TestEnv.rule();

	/**
	 * The application the push is delivered to; its notification manager and its queue of started
	 * activities are read by the push checks.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// The city and area decide which promotions load, and SCategory is cleared so f1 can wait
		// for the screen to fill it again.
		SmartComApplication.choseCity = "北京市";
		area("1");
		SmartComApplication.SCategory = null;
	}

	// ------------------------------------------------------------ jobs

	@Test
	public void f1_browseNearbyPromotions() throws Exception {
		MessageActivity msg = start(MessageActivity.class);
		ListView list = (ListView) v(msg, R.id.message_list);
		// For area 1 two promotions are expected, in this order.
		waitFor(rows(list, 2));
		assertEquals("五道口快餐午市特价", topic(list, 0));
		assertEquals("清华园便利超市开业酬宾", topic(list, 1));

		// category popup: 美食餐饮 → 快餐
		waitFor(() -> SmartComApplication.SCategory != null);
		// The wait above ensures the categories are loaded before the popup is opened; the left
		// list holds the top categories and the right list their sub-categories.
		click(msg, R.id.main_supplier_all_type);
		View pop = popup();
		ListView left = (ListView) v(pop, R.id.lv_cla_area);
		// The food category is found by its label, not a fixed index, so the category order does
		// not matter.
		int food = position(left, "美食餐饮");
		left.performItemClick(null, food, food);
		((ListView) v(pop, R.id.lv_cla_area_next)).performItemClick(null, 0, 0);
		// Picking the first sub-category shows the parent's name in the header and narrows the
		// list to the one fast-food promotion.
		assertEquals("美食餐饮", text(msg, R.id.sctype_name));
		waitFor(rows(list, 1));
		assertEquals("五道口快餐午市特价", topic(list, 0));

		// keyword search, first with nothing typed
		click(msg, R.id.main_search_hotArea);
		// An empty keyword only gives this toast.
		assertEquals("请输入关键字", toast());
		type(msg, R.id.search_supplier_edt, "超市");
		click(msg, R.id.main_search_hotArea);
		// Count and topic are checked in one condition, so the wait holds until the search result,
		// not the earlier filtered list, is on screen.
		waitFor(() -> count(list) == 1 && "清华园便利超市开业酬宾".equals(topic(list, 0)));
	}

	@Test
	public void f2_readPromotion() throws Exception {
		MessageActivity msg = start(MessageActivity.class);
		ListView list = (ListView) v(msg, R.id.message_list);
		waitFor(rows(list, 2));
		// Row 1 is the supermarket promotion; the detail is the activity its click starts.
		row(list, 1).performClick();
		Activity detail = next(msg);
		assertEquals("清华园便利超市开业酬宾", text(detail, R.id.msg_detail_name));
		assertEquals("发布时间：2015-03-01 00:00:00", text(detail, R.id.msg_detail_time));
		assertEquals("清华园便利超市", text(detail, R.id.myOrder_supplier_name));
		// the supplier link opens the supplier
		click(detail, R.id.myOrder_supplier);
		assertEquals(SupplierActivity.class.getName(), nextName(detail));
		// The link also sets currentSupplier to the promotion's supplier, id 1.
		assertEquals("1", SmartComApplication.currentSupplier.getId());

		// a push lights the badge of both main hosts; its notification opens the promotion by id; Back goes to the city home
		AMainTabHostActivity amain = start(AMainTabHostActivity.class);
		MainTabHostActivity main = start(MainTabHostActivity.class);
		// The badges are private fields, read by reflection; both are hidden before the push.
		View aBadge = ReflectionHelpers.getField(amain, "perView");
		View mBadge = ReflectionHelpers.getField(main, "perView");
		assertEquals(View.GONE, aBadge.getVisibility());
		assertEquals(View.GONE, mBadge.getVisibility());
		// Drains earlier starts so openNotification sees only the one the notification launches.
		clearStarted();
		// Type 1 with id 3 in the payload is a promotion push; the detail below is loaded by that
		// id.
		PushManager.deliver(app, "苹果节", "红富士", "{\"type\":\"1\",\"id\":\"3\"}");
		waitFor(() -> aBadge.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, mBadge.getVisibility());
		// The push also sets the promotion flag to 1.
		assertEquals(1, SmartComApplication.isMyPush_message);
		detail = openNotification();
		waitFor(textIs(detail, R.id.msg_detail_name, "陆家嘴鲜果铺苹果节"));
		click(detail, R.id.msg_detail_back);
		assertEquals(AMainTabHostActivity.class.getName(), nextName(detail));
		// The detail finishes itself after starting the host.
		assertTrue(detail.isFinishing());
	}

	@Test
	public void f3_manageMessageCenter() throws Exception {
		// A new customer is logged in, so the center holds exactly the three messages seeded here,
		// each unread with infoStatus 1.
		String cid = id(loginNew("读信人"));
		String a = message(cid, "一号消息"), b = message(cid, "二号消息"), c = message(cid, "三号消息");
		MyMessageActivity center = next(start(MyPersonalActivity.class), R.id.personal_message);
		ListView list = (ListView) v(center, R.id.MyMessage_list);
		waitFor(rows(list, 3));

		// Operation mode relabels the button and makes row clicks toggle selection.
		click(center, R.id.btn_Operation);
		assertEquals("取消", text(center, R.id.btn_Operation));
		// onRead is called directly with a null view; with nothing selected it only shows the
		// toast.
		center.onRead(null);
		assertEquals("请选择至少一项！", toast());
		row(list, 0).performClick();
		row(list, 2).performClick();
		// Rows 0 and 2 hold a and c, so marking them read sets both to 3 while b stays at 1, as
		// the joined string shows.
		center.onRead(null);
		waitFor(toastIs("操作成功"));
		settle();
		assertEquals("3 1 3", status(a) + " " + status(b) + " " + status(c));
		// A finished action leaves operation mode and restores the label.
		assertEquals("操作", text(center, R.id.btn_Operation));

		// select all, unselect one, delete
		click(center, R.id.btn_Operation);
		// Select all, then toggling row 1 off, leaves a and c selected; delete sets their
		// infoStatus to 2 and the list keeps only b.
		center.onAll(null);
		row(list, 1).performClick();
		center.onDelete(null);
		waitFor(() -> status(a) == 2);
		settle();
		assertEquals(2, status(c));
		assertEquals(1, count(list));
		assertEquals("二号消息", text(row(list, 0), R.id.title));
	}

	@Test
	public void f4_readPersonalMessage() throws Exception {
		String cid = id(loginNew("读信人"));
		String id = message(cid, "会员日通知");
		// Here the center is started directly rather than through the personal screen.
		MyMessageActivity center = start(MyMessageActivity.class);
		ListView list = (ListView) v(center, R.id.MyMessage_list);
		waitFor(rows(list, 1));
		row(list, 0).performClick();
		Activity detail = next(center);
		assertEquals("会员日通知", text(detail, R.id.title));
		assertEquals(View.VISIBLE, v(detail, R.id.web).getVisibility());
		// Opening the detail marks the message read, status 3.
		waitFor(() -> status(id) == 3);

		// a push opens the message by its id
		String other = message(cid, "积分到账");
		clearStarted();
		// Type 2 carries the new message's id, so the push opens that message.
		PushManager.deliver(app, "积分到账", "", "{\"type\":\"2\",\"id\":\"" + other + "\"}");
		detail = openNotification();
		// A message push sets this flag, not the promotion flag checked in f2.
		assertEquals(1, SmartComApplication.isMyPush_msg);
		assertTrue(detail instanceof MyMsgDetailActivity);
		waitFor(textIs(detail, R.id.title, "积分到账"));
	}

	// ------------------------------------------------------------ rules and branches

	@Test
	public void failedPromotionPageCanBeAskedAgain() throws Exception {
		// The first page load fails, leaving the footer on its load-more text; tapping it retries,
		// and both promotions then arrive.
		MessageActivity msg = startUnreachable(MessageActivity.class);
		TextView more = (TextView) v(msg, R.id.product_list_footer_loading_text);
		assertEquals("加载更多", more.getText().toString());
		more.performClick();
		waitFor(rows((ListView) v(msg, R.id.message_list), 2));
	}

	// ------------------------------------------------------------ helpers

	/** a new unread message for the customer; returns its id */
	private static String message(String cid, String title) {
		// The record is a relaxed JSON literal built by concatenation, so the titles used here
		// contain no quotes; infoStatus 1 is unread and _customerId ties it to the customer.
		return id(add("informationcenters", "{title:'" + title + "',messageContent:'<p>" + title + "</p>',timeCreated:'" + Store.now()
				+ "',infoStatus:1,_customerId:'" + cid + "'}"));
	}

	private static int status(String id) {
		// In these tests infoStatus is 1 as seeded, 3 after reading and 2 after deleting.
		return Store.i(store().find("informationcenters", id), "infoStatus");
	}

	/** taps the newest notification and builds the screen it opens */
	private Activity openNotification() throws Exception {
		// The last notification is the latest post; sending its contentIntent queues an activity
		// start on the application.
		List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		all.get(all.size() - 1).contentIntent.send();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent i = shadowOf(app).getNextStartedActivity();
		// A screen opened from a notification must carry push_is_load, which tells it to load by
		// id.
		assertTrue(i.getBooleanExtra("push_is_load", false));
		return start(i);
	}

	private void clearStarted() {
		// Idles first so pending starts are queued, then pops starts until the queue is empty.
		idle();
		while (shadowOf(app).getNextStartedActivity() != null)
			;
	}

	private static String topic(ListView list, int pos) {
		return text(row(list, pos), R.id.message_item_title);
	}
}
