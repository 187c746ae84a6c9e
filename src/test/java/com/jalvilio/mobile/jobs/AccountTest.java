/*
 * Drives the account jobs through the app's real screens under Robolectric: each test types and
 * taps with TestEnv's helpers, then checks what the screen shows or toasts, the record in the
 * local backend's Store, and the app's statics and saved prefs. TestEnv's rule resets the app's
 * statics and cookie before each test and waits for its background tasks after it. Tests that
 * change data make their own customer with customer() or loginNew() so seeded records stay as they
 * are. Codes the app asks the server to text are read back from store.smsCodes, keyed by phone
 * number.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.JsonObject;
import com.jalvilio.mobile.AMainTabHostActivity;
import com.jalvilio.mobile.MainTabHostActivity;
import com.jalvilio.mobile.TestEnv;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.timeutil.WheelView;
import com.jalvilio.mobile.util.MDEncode;
import com.jalvilio.mobile.view.AddaddressActivity;
import com.jalvilio.mobile.view.EditAddressActivity;
import com.jalvilio.mobile.view.LoginActivity;
import com.jalvilio.mobile.view.MyPersonalActivity;
import com.jalvilio.mobile.view.PersonInfoActivity;
import com.jalvilio.mobile.view.RegCodeActivity;
import com.jalvilio.mobile.view.RegisterActivity;
import com.jalvilio.mobile.view.UpdateNickActivity;
import com.jalvilio.mobile.view.XieYiActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.Store;

/** Jobs B1–B11 (account), through the app's own screens against the local backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Rule
	public final TestRule env = TestEnv.rule();

	/**
	 * The field initializer runs when JUnit creates the test instance, before the rule; the first
	 * call in the JVM starts the backend and sets the proxy and location properties.
	 */
	private final Store store = store();

	@Before
	public void setUp() {
		// Assigned on each test so every screen starts with this city and its code chosen, as
		// though the user had picked it.
		SmartComApplication.choseCity = "北京市";
		SmartComApplication.choseCityCode = "010";
	}

	// ------------------------------------------------------------ jobs

	@Test
	public void b1_loginWithPhoneOrCard() throws Exception {
		// the side menu's header opens the login screen while nobody is logged in
		AMainTabHostActivity main = start(AMainTabHostActivity.class);
		// Taps the menu header and builds the activity the tap started, once its start-up tasks
		// are done.
		LoginActivity login = next(main, R.id.menu_user);
		type(login, R.id.login_ePhone, "13800000000");
		type(login, R.id.login_ePwd, "123456");
		// Attached only now, so the list holds the login request and none of the requests the home
		// screen sent while starting.
		List<String> sent = sentUris();
		click(login, R.id.login_btuEnter);
		waitFor(finished(login));
		// the password's digest goes in the request body, not in a URL that servers log
		assertFalse(sent.toString(), sent.toString().contains("password"));
		assertEquals("小明", SmartComApplication.customer.getNickName());
		// The phone and the plain password are kept in prefs under these keys, which the later
		// tests also check after register, reset and logout.
		assertEquals("13800000000", SmartComApplication.mPref.getString("username_key", ""));
		assertEquals("123456", SmartComApplication.mPref.getString("password_key", ""));
		// Logging in adds the phone as a push tag; b8 checks that logging out removes it again.
		assertTrue(PushManager.getTags().contains("13800000000"));
		// back on the home screen the side menu shows the customer
		resume(main);
		// resume() calls onResume by reflection because nothing brings main to the front again
		// after login finishes.
		assertEquals("小明", text(main, R.id.menu_nickname));

		// the member card number logs the same customer in
		SmartComApplication.customer = null;
		// customer is cleared first so the check below can only pass if this second login set it;
		// card 88880000 must log in the seeded customer with id 1.
		login("88880000");
		assertEquals("1", SmartComApplication.customer.getId());
	}

	@Test
	public void b2_registerByPhone() throws Exception {
		// The register link on the login screen opens the phone page, kept as getCode and used
		// again after the agreement screen is checked.
		Activity getCode = next(start(LoginActivity.class), R.id.login_regdit);
		XieYiActivity xieyi = next(getCode, R.id.read_xieyi);
		assertTrue(text(xieyi, R.id.xieyi_content).length() > 0);

		// The prefix differs from the ones b3 (1370002) and the invitation test (1370001) use, so
		// no number from those tests can equal this one.
		String phone = "1370000" + store.digits(4);
		type(getCode, R.id.reg_phone_ePhone, phone);
		Activity regCode = next(getCode, R.id.reg_phone_btuEnter);
		// The code the server "sent" for this phone is read from smsCodes, in place of what the
		// user would read in the text message.
		type(regCode, R.id.phoneCode_eCode, store.smsCodes.get(phone));
		Activity register = next(regCode, R.id.phoneCode_next_btn);
		type(register, R.id.reg_pwd_eNickname, "新同学");
		// pickDate turns the wheels to items year-1900, month-1 and day-1: here 95, 5 and 19.
		pickDate(register, R.id.reg_pwd_birthday, 1995, 6, 20);
		assertEquals("1995-06-20", text(register, R.id.reg_pwd_birthday));
		type(register, R.id.reg_pwd_ePwd, "abc_123");
		type(register, R.id.reg_pwd_eConfirm, "abc_123");
		((Spinner) v(register, R.id.reg_pwd_sex)).setSelection(1); // 男
		click(register, R.id.reg_pwd_btuEnter);
		// nextName only waits for the intent and reads its class; the main screen is not built.
		assertEquals(MainTabHostActivity.class.getName(), nextName(register));

		JsonObject c = store.findBy("customers", "contactMobile", phone);
		assertEquals("新同学", Store.s(c, "userName"));
		// The server stores the birthday as a date-time at midnight while the screen shows the
		// date alone.
		assertEquals("1995-06-20T00:00:00", Store.s(c, "birthday"));
		assertEquals("1", Store.s(c, "sex"));
		// _password holds the MDEncode digest, the same form customer() stores for 123456.
		assertEquals(MDEncode.encode("abc_123"), Store.s(c, "_password"));
		// Registering also logs in: the app's current customer is the record the server created.
		assertEquals(id(c), SmartComApplication.customer.getId());
		assertEquals(phone, SmartComApplication.mPref.getString("username_key", ""));
	}

	@Test
	public void b3_registerWithMemberCard() throws Exception {
		Activity cart = next(start(LoginActivity.class), R.id.login_regdit_member);
		type(cart, R.id.regMenber_cart_cartNum, "88889999");
		click(cart, R.id.regMenber_cart_btuNext);
		// This card number is expected to match no card, so the server's refusal shows as a toast
		// and the page stays open.
		waitFor(toastIs("会员卡号不存在"));
		String card = null;
		// Takes the first registration card whose _customerId is unset, that is, one not yet tied
		// to any customer.
		for (JsonObject c : store.list("regCards"))
			if (card == null && Store.s(c, "_customerId") == null)
				card = Store.s(c, "cardNumber");
		type(cart, R.id.regMenber_cart_cartNum, card);
		Activity getCode = next(cart, R.id.regMenber_cart_btuNext);
		String phone = "1370002" + store.digits(4);
		type(getCode, R.id.regMember_phone_ePhone, phone);
		click(getCode, R.id.regMember_phone_btuNext);
		// register() enters the code and passwords on the code page that the phone page opened.
		register(next(getCode), phone, "持卡人", "123456");
		assertEquals(card, SmartComApplication.customer.getCardNumber());
		assertEquals(phone, SmartComApplication.customer.getPhone());
		// The server ties the card to the new customer: the customer found by card number has this
		// phone.
		assertEquals(phone, phone(store.findBy("customers", "cardNumber", card)));
	}

	@Test
	public void b4_resetForgottenPassword() throws Exception {
		String phone = phone(customer("忘记密码"));
		Activity verify = next(start(LoginActivity.class), R.id.login_btuWgmm);
		// A number expected to belong to no customer, so the reset is refused before any code is
		// sent.
		type(verify, R.id.wjmm_phone_ePhone, "13799999999");
		click(verify, R.id.wjmm_phone_btuEnter);
		waitFor(toastIs("该手机号尚未注册"));
		type(verify, R.id.wjmm_phone_ePhone, phone);
		// This time the phone is registered, so the code is sent and the reset page opens.
		Activity lost = next(verify, R.id.wjmm_phone_btuEnter);
		type(lost, R.id.wjmm_pwd_eauthCode, store.smsCodes.get(phone));
		type(lost, R.id.wjmm_pwd_ePwd, "newpass1");
		type(lost, R.id.wjmm_pwd_eConfirm, "newpass1");
		click(lost, R.id.wjmm_pwd_btuEnter);
		assertEquals(MainTabHostActivity.class.getName(), nextName(lost));
		assertEquals(phone, SmartComApplication.customer.getPhone());
		// The stored digest now matches the new password.
		assertEquals(MDEncode.encode("newpass1"), Store.s(store.findBy("customers", "contactMobile", phone), "_password"));
		// kept for the auto-login
		assertEquals(phone, SmartComApplication.mPref.getString("username_key", ""));
		assertEquals("newpass1", SmartComApplication.mPref.getString("password_key", ""));
	}

	@Test
	public void b5_changeLoginPassword() throws Exception {
		JsonObject c = customer("改密码");
		// personal() logs in and opens the personal center; person_set_pwd opens the
		// change-password page.
		Activity pwd = next(personal(phone(c)), R.id.person_set_pwd);
		type(pwd, R.id.update_pwd_old, "000000");
		type(pwd, R.id.update_pwd_new, "secret_9");
		type(pwd, R.id.update_pwd_verify, "secret_9");
		click(pwd, R.id.update_pwd_btuEnter);
		// The customer's password is 123456, so an old password of 000000 gets this toast and the
		// page stays open.
		waitFor(toastIs("原密码错误"));
		type(pwd, R.id.update_pwd_old, "123456");
		// Only the old password is retyped; the new and verify fields still hold secret_9 from
		// before.
		click(pwd, R.id.update_pwd_btuEnter);
		waitFor(finished(pwd));
		// c is read without a lookup, which relies on store.add returning the very record the
		// server changes.
		assertEquals(MDEncode.encode("secret_9"), Store.s(c, "_password"));
		assertEquals("secret_9", SmartComApplication.mPref.getString("password_key", ""));
		assertEquals(phone(c), SmartComApplication.customer.getPhone());
	}

	@Test
	public void b6_editProfile() throws Exception {
		JsonObject c = customer("旧昵称");
		PersonInfoActivity info = next(personal(phone(c)), R.id.person);
		((View) v(info, R.id.person_info_nick).getParent()).performClick();
		// The click handler sits on the nick field's parent row, hence the tap on the parent;
		// next(info) builds the page that tap opened.
		Activity nick = next(info);
		type(nick, R.id.edt, "新昵称");
		click(nick, R.id.save);
		waitFor(finished(nick));
		((View) v(info, R.id.person_info_sex).getParent()).performClick();
		Activity sex = next(info);
		((Spinner) v(sex, R.id.sex)).setSelection(2);
		// Spinner position 2 shows as 女 and is stored as 2, both asserted below.
		click(sex, R.id.save);
		waitFor(finished(sex));
		((View) v(info, R.id.person_info_birthday).getParent()).performClick();
		Activity birthday = next(info);
		// The birthday page's edt field opens the same date dialog as registration.
		pickDate(birthday, R.id.edt, 2001, 2, 3);
		click(birthday, R.id.save);
		waitFor(finished(birthday));
		// The info screen only shows the new values once it comes to the front again.
		resume(info);
		assertEquals("新昵称", text(info, R.id.person_info_nick));
		assertEquals("女", text(info, R.id.person_info_sex));
		assertEquals("2001-02-03", text(info, R.id.person_info_birthday));
		assertEquals("新昵称", Store.s(c, "userName"));
		assertEquals("2", Store.s(c, "sex"));
		assertEquals("2001-02-03T00:00:00", Store.s(c, "birthday"));
	}

	@Test
	public void b7_personalCenter() throws Exception {
		JsonObject c = customer("看看");
		// Set on the stored object after it was added, so the server's answer carries a balance of
		// 20.
		c.addProperty("cashAmount", 20.0);
		// Each string is table:field:value: two orders with status 5, one with status 1 and one
		// message with status 1, all for c.
		for (String o : new String[] { "orders:orderStatus:5", "orders:orderStatus:5", "orders:orderStatus:1", "informationcenters:infoStatus:1" }) {
			String[] t = o.split(":");
			// For example "orders:orderStatus:5" adds {_customerId:'<id>',orderStatus:5} to the
			// orders table.
			add(t[0], "{_customerId:'" + id(c) + "'," + t[1] + ":" + t[2] + "}");
		}
		MyPersonalActivity me = personal(phone(c));
		// The message count arrives from a background request, so the test waits on it before
		// reading the other fields.
		waitFor(textIs(me, R.id.personal_message_num, "1"));
		assertEquals("看看", text(me, R.id.personal_name));
		// The balance 20.0 is shown without decimals.
		assertEquals("账户余额：￥20", text(me, R.id.personal_distance));
		assertEquals("0", text(me, R.id.personal_Coupon_num));
		assertEquals("0", text(me, R.id.personal_menber_cart_num));
		// order badges: two to pay, one to send, none to receive
		assertEquals("2", badge(me, R.id.daifukuan));
		assertEquals("1", badge(me, R.id.daifahuo));
		assertNull(badge(me, R.id.daishouhuo));
	}

	@Test
	public void b8_logOut() throws Exception {
		String phone = phone(customer("要走了"));
		MyPersonalActivity me = personal(phone);
		// Set non-zero so logging out visibly resets the cart count to 0.
		SmartComApplication.shopCartNum = 2;
		// Session count before logout; logging out must end one on the server, which happens in
		// the background and is waited for below.
		int sessions = store.sessions.size();
		click(me, R.id.personal_cancle);
		assertEquals(MainTabHostActivity.class.getName(), nextName(me));
		assertTrue(me.isFinishing());
		assertNull(SmartComApplication.customer);
		// The default is null here, so the check fails if the key were removed instead of set to
		// "".
		assertEquals("", SmartComApplication.mPref.getString("username_key", null));
		assertEquals(0, SmartComApplication.shopCartNum);
		assertFalse(PushManager.getTags().contains(phone));
		waitFor(() -> store.sessions.size() < sessions);
	}

	@Test
	public void b9_deliveryAddresses() throws Exception {
		JsonObject c = customer("收货人");
		// personal_my_addresss opens the address list.
		Activity list = next(personal(phone(c)), R.id.personal_my_addresss);
		Activity add = next(list, R.id.add);
		type(add, R.id.add_name, "张三");
		type(add, R.id.add_phone, "13512345678");
		type(add, R.id.add_address, "一号楼一单元101");
		click(add, R.id.add_btuEnter);
		waitFor(finished(add));
		// Store.a reads the customer's customeraddresses array; the new address is its only entry.
		assertEquals(1, Store.a(c, "customeraddresses").size());
		resume(list);
		ListView lv = (ListView) v(list, R.id.list);
		// Lays out the list's rows so getChildAt(0) exists; before this the ListView has no child
		// views.
		shadowOf(lv).populateItems();
		assertEquals("一号楼一单元101", text(lv.getChildAt(0), R.id.addressItem_UserAddress));

		// Tapping the first row opens the edit page for that address.
		lv.getChildAt(0).performClick();
		Activity edit = next(list);
		type(edit, R.id.address, "二号楼202");
		click(edit, R.id.save);
		waitFor(finished(edit));
		assertEquals("二号楼202", Store.s(Store.a(c, "customeraddresses").get(0).getAsJsonObject(), "customerAddress"));
		// The app's cached address list is updated along with the server.
		assertEquals("二号楼202", SmartComApplication.customerAddresses.get(0).getCustomerAddress());

		// The edit page finished after saving, so a new one is built from the same intent to
		// delete the address.
		edit = start(EditAddressActivity.class, edit.getIntent());
		click(edit, R.id.delete);
		waitFor(finished(edit));
		assertEquals(0, Store.a(c, "customeraddresses").size());
		assertEquals(0, SmartComApplication.customerAddresses.size());
	}

	@Test
	public void b10_balanceAndBillHistory() throws Exception {
		JsonObject c = customer("记账");
		// Twenty-five bills, bill i with money i and day of month i.
		for (int i = 1; i <= 25; i++)
			add("billflows", String.format("{_customerId:'%s',bstatus:6,money:%d,timeCreated:'2015-03-%02dT10:00:00'}", id(c), i, i));
		Activity zh = next(personal(phone(c)), R.id.personal_distance);
		ListView lv = (ListView) v(zh, R.id.list);
		// The first page holds 20 rows; count() leaves the footer out.
		waitFor(rows(lv, 20));
		TextView more = (TextView) v(zh, R.id.order_list_footer_loading_text);
		assertEquals("点击查看更多", more.getText().toString());
		// The footer loads the next page; only 5 are left, after which it reads 已无更多 and is
		// disabled.
		more.performClick();
		waitFor(rows(lv, 25));
		assertEquals("已无更多", more.getText().toString());
		assertFalse(more.isEnabled());
	}

	@Test
	public void b11_dailyCheckIn() throws Exception {
		AMainTabHostActivity main = start(AMainTabHostActivity.class);
		// Logged out, the check-in button opens the login screen instead.
		click(main, R.id.footer_sign);
		assertEquals(LoginActivity.class.getName(), nextName(main));
		// loginNew logs in through a login screen of its own; main stays the same instance.
		JsonObject c = loginNew("签到");
		click(main, R.id.footer_sign);
		// The first check-in of the day credits 5 points to the stored record.
		waitFor(toastIs("签到成功，获得5积分"));
		assertEquals("5", Store.s(c, "creditPoint"));
		// A second check-in on the same day is refused.
		click(main, R.id.footer_sign);
		waitFor(toastIs("今天已经签过到了"));
	}

	// ------------------------------------------------------------ rules and error paths

	@Test
	public void loginChecksInputAndPassword() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_ePhone, "abc");
		click(login, R.id.login_btuEnter);
		// Asserted without waitFor: the phone format and empty password are checked on the device
		// before any request.
		assertEquals("请输入正确的手机号或会员卡号", toast());
		type(login, R.id.login_ePhone, "13800000000");
		click(login, R.id.login_btuEnter);
		assertEquals("请输入密码", toast());
		type(login, R.id.login_ePwd, "wrong1");
		click(login, R.id.login_btuEnter);
		// The wrong password is only found by the server, so this toast needs waitFor.
		waitFor(toastIs("用户名或密码错误"));
		assertNull(SmartComApplication.customer);
		assertFalse(login.isFinishing());
		assertEquals("", SmartComApplication.mPref.getString("username_key", ""));
	}

	@Test
	public void invitationCodeIsCheckedAndRewarded() throws Exception {
		// login_yaoqing opens the phone page that also holds an invitation code field.
		Activity getCode = next(start(LoginActivity.class), R.id.login_yaoqing);
		String phone = "1370001" + store.digits(4);
		type(getCode, R.id.reg_phone_ePhone, phone);
		click(getCode, R.id.reg_phone_btuEnter);
		// An empty invitation code is refused on the device.
		assertEquals("请输入邀请码", toast());
		type(getCode, R.id.promotionCode, "YQ9999");
		click(getCode, R.id.reg_phone_btuEnter);
		waitFor(toastIs("邀请码不存在"));
		JsonObject inviter = customer("邀请人");
		// Gives the inviter the code YQ plus its phone on the stored record, which the server then
		// accepts.
		inviter.addProperty("_promotionCode", "YQ" + phone(inviter));
		type(getCode, R.id.promotionCode, "YQ" + phone(inviter));
		click(getCode, R.id.reg_phone_btuEnter);
		// An empty nickname is accepted by registration.
		register(next(getCode), phone, "", "654321");
		assertEquals(phone, SmartComApplication.customer.getPhone());
		// The inviter is credited 5.0 once the invited phone registers.
		assertEquals("5.0", Store.s(inviter, "cashAmount"));
	}

	@Test
	public void registerChecksCodeAndPasswords() throws Exception {
		// The pages are started directly with phone and code extras, skipping the code request; no
		// code was issued for this phone.
		Intent i = new Intent().putExtra("phone", "13711112222").putExtra("code", "123456");
		Activity regCode = start(RegCodeActivity.class, i);
		type(regCode, R.id.phoneCode_eCode, "654321");
		click(regCode, R.id.phoneCode_next);
		// The typed code differs from the code extra, so the page refuses it on the device.
		assertEquals("请输入正确的验证码", toast());
		Activity register = start(RegisterActivity.class, i);
		type(register, R.id.reg_pwd_ePwd, "12345");
		type(register, R.id.reg_pwd_eConfirm, "12345");
		click(register, R.id.reg_pwd_btuEnter);
		// Five characters are below the six-character minimum.
		assertEquals("密码应为6-20位", toast());
		type(register, R.id.reg_pwd_ePwd, "12345 6");
		click(register, R.id.reg_pwd_btuEnter);
		// The space is outside the allowed characters.
		assertEquals("密码仅能由数字、字符、下划线组成", toast());
		type(register, R.id.reg_pwd_ePwd, "123456");
		click(register, R.id.reg_pwd_btuEnter);
		// The confirm field still holds 12345.
		assertEquals("两次输入的密码不一致", toast());
		// a code the server did not issue is refused there
		type(register, R.id.reg_pwd_eConfirm, "123456");
		click(register, R.id.reg_pwd_btuEnter);
		waitFor(toastIs("验证码错误"));
		// No customer was created for the refused phone.
		assertNull(store.findBy("customers", "contactMobile", "13711112222"));
	}

	@Test
	public void profileNickLengthCountsBytes() throws Exception {
		loginNew("长昵称");
		Activity nick = start(UpdateNickActivity.class);
		click(nick, R.id.save);
		assertEquals("昵称不能为空！", toast());
		// Eleven characters exceed 20 only if each counts as more than one.
		type(nick, R.id.edt, "一二三四五六七八九十一");
		click(nick, R.id.save);
		// The name's "bytes" shows here: 11 characters are refused.
		assertEquals("昵称不能超过20个长度！", toast());
	}

	@Test
	public void addressInputChecks() throws Exception {
		loginNew("地址");
		Activity add = start(AddaddressActivity.class);
		click(add, R.id.add_btuEnter);
		assertEquals("请输入收件人名字", toast());
		type(add, R.id.add_name, "王五");
		// Twenty-one digits are refused as a contact number.
		type(add, R.id.add_phone, "123456789012345678901");
		click(add, R.id.add_btuEnter);
		assertEquals("联系方式格式不对", toast());
		type(add, R.id.add_phone, "13500000000");
		// Twenty-six characters exceed 50 only if each counts as more than one.
		type(add, R.id.add_address, "一二三四五六七八九十一二三四五六七八九十一二三四五六");
		click(add, R.id.add_btuEnter);
		assertEquals("地址不能超过50个长度", toast());
	}

	@Test
	public void expiredSessionLogsInAgainWithStoredCredentials() throws Exception {
		JsonObject c = loginNew("会话过期");
		// the server forgets the session: the next call answers "10000"
		store.sessions.clear();
		Activity nick = start(UpdateNickActivity.class);
		type(nick, R.id.edt, "重新登录");
		click(nick, R.id.save);
		// The app logs in again with the prefs credentials, which creates a new session on the
		// server.
		waitFor(() -> !store.sessions.isEmpty());
		// not saved; the user taps again with the new session
		assertFalse(nick.isFinishing());
		// The first save was not applied to the record.
		assertEquals("会话过期", Store.s(c, "userName"));
		click(nick, R.id.save);
		waitFor(finished(nick));
		assertEquals("重新登录", Store.s(c, "userName"));
	}

	// ------------------------------------------------------------ helpers

	/** RegCode → Register: types the code the server sent, the nickname and the password twice */
	private void register(Activity regCode, String phone, String nick, String pwd) throws Exception {
		// Reads the code the server recorded for this phone.
		type(regCode, R.id.phoneCode_eCode, store.smsCodes.get(phone));
		Activity register = next(regCode, R.id.phoneCode_next_btn);
		type(register, R.id.reg_pwd_eNickname, nick);
		type(register, R.id.reg_pwd_ePwd, pwd);
		type(register, R.id.reg_pwd_eConfirm, pwd);
		click(register, R.id.reg_pwd_btuEnter);
		// Registration ends by opening the main tab host, which is not built.
		assertEquals(MainTabHostActivity.class.getName(), nextName(register));
	}

	/** the text of the badge on an image, null while it is hidden */
	private static String badge(Activity a, int id) {
		// The badge is expected to be the second child of the image's parent.
		TextView b = (TextView) ((ViewGroup) v(a, id).getParent()).getChildAt(1);
		return b.getVisibility() == View.VISIBLE ? b.getText().toString() : null;
	}

	/** turns the date wheels of the picker the field opens and confirms */
	private static void pickDate(Activity a, int field, int y, int m, int d) {
		// Tapping the field opens the date dialog, which dialog() returns as the latest one.
		click(a, field);
		android.app.Dialog dlg = dialog();
		((WheelView) v(dlg, R.id.year)).setCurrentItem(y - 1900);
		((WheelView) v(dlg, R.id.month)).setCurrentItem(m - 1);
		((WheelView) v(dlg, R.id.day)).setCurrentItem(d - 1);
		// Confirming writes the picked date back to the field.
		click(dlg, R.id.dialog_positive);
	}
}
