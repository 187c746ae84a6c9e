package com.jalvilio.mobile.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalvilio.mobile.AMainTabHostActivity;
import com.jalvilio.mobile.LoadingActivity;
import com.jalvilio.mobile.MainTabHostActivity;
import com.jalvilio.mobile.TestEnv;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.http.SmartHttpClient;
import com.jalvilio.mobile.timeutil.WheelView;
import com.jalvilio.mobile.util.MDEncode;
import com.jalvilio.mobile.view.EditAddressActivity;
import com.jalvilio.mobile.view.LoginActivity;
import com.jalvilio.mobile.view.MyPersonalActivity;
import com.jalvilio.mobile.view.PersonInfoActivity;
import com.jalvilio.mobile.view.UpdateNickActivity;
import com.jalvilio.mobile.view.XieYiActivity;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import stub.backend.Store;

/** Jobs B1–B11 (account) and the auto-login, through the app's own screens against the local backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private Store store;

	@Before
	public void setUp() {
		store = TestEnv.backend().store();
		((DefaultHttpClient) SmartHttpClient.getHttpClient()).getCookieStore().clear();
		SmartComApplication.serverPath = TestEnv.backend().baseUrl() + "/";
		SmartComApplication.choseCity = "北京市";
		SmartComApplication.choseCityCode = "010";
		SmartComApplication.customer = null;
		SmartComApplication.customerAddresses = null;
		SmartComApplication.currentHotArea = null;
		SmartComApplication.isCartOrPhone = false;
		SmartComApplication.mPref.edit().putString("username_key", "").putString("password_key", "").commit();
		store.findBy("customers", "contactMobile", "13800000000").addProperty("_password", MDEncode.encode("123456"));
		ShadowToast.reset();
	}

	/** Lets running tasks end in the test: Robolectric drops pending prefs writes at its end, and a task left in commit() would block the serial executor. */
	@After
	public void tearDown() throws Exception {
		AsyncTask<Void, Void, Void> last = new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... v) {
				return null;
			}
		}.execute();
		TestEnv.waitFor(() -> last.getStatus() == AsyncTask.Status.FINISHED);
	}

	// ------------------------------------------------------------ jobs

	@Test
	public void b1_loginWithPhoneOrCard() throws Exception {
		// the side menu's header opens the login screen while nobody is logged in
		AMainTabHostActivity main = Robolectric.buildActivity(AMainTabHostActivity.class).setup().get();
		LoginActivity login = (LoginActivity) next(main, R.id.menu_user);
		type(login, R.id.login_ePhone, "13800000000");
		type(login, R.id.login_ePwd, "123456");
		click(login, R.id.login_btuEnter);
		TestEnv.waitFor(finished(login));
		assertEquals("小明", SmartComApplication.customer.getNickName());
		assertEquals("13800000000", SmartComApplication.mPref.getString("username_key", ""));
		assertEquals("123456", SmartComApplication.mPref.getString("password_key", ""));
		assertTrue(PushManager.getTags().contains("13800000000"));
		// back on the home screen the side menu shows the customer
		resume(main);
		assertEquals("小明", text(main, R.id.menu_nickname));

		// the member card number logs the same customer in
		SmartComApplication.customer = null;
		login("88880000", "123456");
		assertEquals("1", SmartComApplication.customer.getId());
	}

	@Test
	public void b2_registerByPhone() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_regdit);
		Activity getCode = next(login);
		click(getCode, R.id.read_xieyi);
		XieYiActivity xieyi = (XieYiActivity) next(getCode);
		assertTrue(text(xieyi, R.id.xieyi_content).length() > 0);

		String phone = "1370000" + store.digits(4);
		type(getCode, R.id.reg_phone_ePhone, phone);
		click(getCode, R.id.reg_phone_btuEnter);
		Activity regCode = next(getCode);
		type(regCode, R.id.phoneCode_eCode, store.smsCodes.get(phone));
		click(regCode, R.id.phoneCode_next_btn);
		Activity register = next(regCode);
		type(register, R.id.reg_pwd_eNickname, "新同学");
		pickDate(register, R.id.reg_pwd_birthday, 1995, 6, 20);
		assertEquals("1995-06-20", text(register, R.id.reg_pwd_birthday));
		type(register, R.id.reg_pwd_ePwd, "abc_123");
		type(register, R.id.reg_pwd_eConfirm, "abc_123");
		click(register, R.id.reg_pwd_btuEnter);
		assertEquals(MainTabHostActivity.class.getName(), nextIntent(register).getComponent().getClassName());

		JsonObject c = store.findBy("customers", "contactMobile", phone);
		assertEquals("新同学", Store.s(c, "userName"));
		assertEquals("1995-06-20T00:00:00", Store.s(c, "birthday"));
		assertEquals(MDEncode.encode("abc_123"), Store.s(c, "_password"));
		assertEquals(Store.s(c, "id"), SmartComApplication.customer.getId());
		assertEquals(phone, SmartComApplication.mPref.getString("username_key", ""));
	}

	@Test
	public void b2_registerWithInvitationCode() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_yaoqing);
		Activity getCode = next(login);
		String phone = "1370001" + store.digits(4);
		type(getCode, R.id.reg_phone_ePhone, phone);
		click(getCode, R.id.reg_phone_btuEnter);
		assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
		type(getCode, R.id.promotionCode, "YQ9999");
		click(getCode, R.id.reg_phone_btuEnter);
		TestEnv.waitFor(toastIs("邀请码不存在"));
		JsonObject inviter = store.findBy("customers", "contactMobile", newCustomer("邀请人"));
		type(getCode, R.id.promotionCode, Store.s(inviter, "_promotionCode"));
		click(getCode, R.id.reg_phone_btuEnter);
		register(next(getCode), phone, "", "654321");
		assertEquals(phone, SmartComApplication.customer.getPhone());
		// the inviter gets the reward
		assertEquals("25.0", Store.s(inviter, "cashAmount"));
	}

	@Test
	public void b3_registerWithMemberCard() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_regdit_member);
		Activity cart = next(login);
		type(cart, R.id.regMenber_cart_cartNum, "88889999");
		click(cart, R.id.regMenber_cart_btuNext);
		TestEnv.waitFor(toastIs("会员卡号不存在"));
		String card = freeCard();
		type(cart, R.id.regMenber_cart_cartNum, card);
		click(cart, R.id.regMenber_cart_btuNext);
		Activity getCode = next(cart);
		String phone = "1370002" + store.digits(4);
		type(getCode, R.id.regMember_phone_ePhone, phone);
		click(getCode, R.id.regMember_phone_btuNext);
		register(next(getCode), phone, "持卡人", "123456");
		assertEquals(card, SmartComApplication.customer.getCardNumber());
		assertEquals(phone, Store.s(store.findBy("customers", "cardNumber", card), "contactMobile"));
	}

	@Test
	public void b4_resetForgottenPassword() throws Exception {
		String phone = newCustomer("忘记密码");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_btuWgmm);
		Activity verify = next(login);
		type(verify, R.id.wjmm_phone_ePhone, "13799999999");
		click(verify, R.id.wjmm_phone_btuEnter);
		TestEnv.waitFor(toastIs("该手机号尚未注册"));
		type(verify, R.id.wjmm_phone_ePhone, phone);
		click(verify, R.id.wjmm_phone_btuEnter);
		Activity lost = next(verify);
		type(lost, R.id.wjmm_pwd_eauthCode, store.smsCodes.get(phone));
		type(lost, R.id.wjmm_pwd_ePwd, "newpass1");
		type(lost, R.id.wjmm_pwd_eConfirm, "newpass1");
		click(lost, R.id.wjmm_pwd_btuEnter);
		assertEquals(MainTabHostActivity.class.getName(), nextIntent(lost).getComponent().getClassName());
		assertEquals(phone, SmartComApplication.customer.getPhone());
		assertEquals(MDEncode.encode("newpass1"), Store.s(store.findBy("customers", "contactMobile", phone), "_password"));
		// kept for the auto-login
		assertEquals(phone, SmartComApplication.mPref.getString("username_key", ""));
		assertEquals("newpass1", SmartComApplication.mPref.getString("password_key", ""));
	}

	@Test
	public void b5_changeLoginPassword() throws Exception {
		String phone = newCustomer("改密码");
		Activity pwd = next(personal(phone), R.id.person_set_pwd);
		type(pwd, R.id.update_pwd_old, "000000");
		type(pwd, R.id.update_pwd_new, "secret_9");
		type(pwd, R.id.update_pwd_verify, "secret_9");
		click(pwd, R.id.update_pwd_btuEnter);
		TestEnv.waitFor(toastIs("原密码错误"));
		type(pwd, R.id.update_pwd_old, "123456");
		click(pwd, R.id.update_pwd_btuEnter);
		TestEnv.waitFor(finished(pwd));
		assertEquals(MDEncode.encode("secret_9"), Store.s(store.findBy("customers", "contactMobile", phone), "_password"));
		assertEquals("secret_9", SmartComApplication.mPref.getString("password_key", ""));
		assertEquals(phone, SmartComApplication.customer.getPhone());
	}

	@Test
	public void b6_editProfile() throws Exception {
		String phone = newCustomer("旧昵称");
		PersonInfoActivity info = (PersonInfoActivity) next(personal(phone), R.id.person);
		((View) info.findViewById(R.id.person_info_nick).getParent()).performClick();
		Activity nick = next(info);
		type(nick, R.id.edt, "新昵称");
		click(nick, R.id.save);
		TestEnv.waitFor(finished(nick));
		((View) info.findViewById(R.id.person_info_sex).getParent()).performClick();
		Activity sex = next(info);
		((Spinner) sex.findViewById(R.id.sex)).setSelection(2);
		click(sex, R.id.save);
		TestEnv.waitFor(finished(sex));
		((View) info.findViewById(R.id.person_info_birthday).getParent()).performClick();
		Activity birthday = next(info);
		pickDate(birthday, R.id.edt, 2001, 2, 3);
		click(birthday, R.id.save);
		TestEnv.waitFor(finished(birthday));
		resume(info);
		assertEquals("新昵称", text(info, R.id.person_info_nick));
		assertEquals("女", text(info, R.id.person_info_sex));
		assertEquals("2001-02-03", text(info, R.id.person_info_birthday));
		JsonObject c = store.findBy("customers", "contactMobile", phone);
		assertEquals("新昵称", Store.s(c, "userName"));
		assertEquals("2", Store.s(c, "sex"));
		assertEquals("2001-02-03T00:00:00", Store.s(c, "birthday"));
	}

	@Test
	public void b7_personalCenter() throws Exception {
		String phone = newCustomer("看看");
		String id = Store.s(store.findBy("customers", "contactMobile", phone), "id");
		seed("orders", id, "orderStatus", 5);
		seed("orders", id, "orderStatus", 5);
		seed("orders", id, "orderStatus", 1);
		seed("informationcenters", id, "infoStatus", 1);
		MyPersonalActivity me = personal(phone);
		TestEnv.waitFor(() -> "1".equals(text(me, R.id.personal_message_num)));
		assertEquals("看看", text(me, R.id.personal_name));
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
		String phone = newCustomer("要走了");
		MyPersonalActivity me = personal(phone);
		SmartComApplication.shopCartNum = 2;
		int sessions = store.sessions.size();
		click(me, R.id.personal_cancle);
		assertEquals(MainTabHostActivity.class.getName(), nextIntent(me).getComponent().getClassName());
		assertTrue(me.isFinishing());
		assertNull(SmartComApplication.customer);
		assertEquals("", SmartComApplication.mPref.getString("username_key", null));
		assertEquals(0, SmartComApplication.shopCartNum);
		assertFalse(PushManager.getTags().contains(phone));
		TestEnv.waitFor(() -> store.sessions.size() < sessions);
	}

	@Test
	public void b8_cleanLoginBroadcast() throws Exception {
		String phone = newCustomer("换城市");
		login(phone, "123456");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("CLEAN_LOGIN"));
		TestEnv.waitFor(() -> SmartComApplication.customer == null);
		assertEquals("", SmartComApplication.mPref.getString("password_key", null));
		assertFalse(PushManager.getTags().contains(phone));
	}

	@Test
	public void b9_deliveryAddresses() throws Exception {
		String phone = newCustomer("收货人");
		JsonObject c = store.findBy("customers", "contactMobile", phone);
		Activity list = next(personal(phone), R.id.personal_my_addresss);
		Activity add = next(list, R.id.add);
		type(add, R.id.add_name, "张三");
		type(add, R.id.add_phone, "13512345678");
		type(add, R.id.add_address, "一号楼一单元101");
		click(add, R.id.add_btuEnter);
		TestEnv.waitFor(finished(add));
		assertEquals(1, Store.a(c, "customeraddresses").size());
		resume(list);
		ListView lv = (ListView) list.findViewById(R.id.list);
		shadowOf(lv).populateItems();
		assertEquals("一号楼一单元101", text(lv.getChildAt(0), R.id.addressItem_UserAddress));

		lv.getChildAt(0).performClick();
		Activity edit = next(list);
		type(edit, R.id.address, "二号楼202");
		click(edit, R.id.save);
		TestEnv.waitFor(finished(edit));
		assertEquals("二号楼202", Store.s(Store.a(c, "customeraddresses").get(0).getAsJsonObject(), "customerAddress"));
		assertEquals("二号楼202", SmartComApplication.customerAddresses.get(0).getCustomerAddress());

		edit = Robolectric.buildActivity(EditAddressActivity.class, edit.getIntent()).setup().get();
		click(edit, R.id.delete);
		TestEnv.waitFor(finished(edit));
		assertEquals(0, Store.a(c, "customeraddresses").size());
		assertEquals(0, SmartComApplication.customerAddresses.size());
	}

	@Test
	public void b10_balanceAndBillHistory() throws Exception {
		String phone = newCustomer("记账");
		String id = Store.s(store.findBy("customers", "contactMobile", phone), "id");
		for (int i = 1; i <= 25; i++) {
			JsonObject f = seed("billflows", id, "bstatus", 6);
			f.addProperty("money", i);
			f.addProperty("timeCreated", String.format("2015-03-%02dT10:00:00", i));
		}
		MyPersonalActivity me = personal(phone);
		Activity zh = next(me, R.id.personal_distance);
		ListView lv = (ListView) zh.findViewById(R.id.list);
		TestEnv.waitFor(() -> lv.getAdapter().getCount() == 21);
		TextView more = (TextView) zh.findViewById(R.id.order_list_footer_loading_text);
		assertEquals("点击查看更多", more.getText().toString());
		more.performClick();
		TestEnv.waitFor(() -> lv.getAdapter().getCount() == 26);
		assertEquals("已无更多", more.getText().toString());
		assertFalse(more.isEnabled());
	}

	@Test
	public void b11_dailyCheckIn() throws Exception {
		AMainTabHostActivity main = Robolectric.buildActivity(AMainTabHostActivity.class).setup().get();
		View sign = main.findViewById(R.id.footer_sign);
		sign.performClick();
		assertEquals(LoginActivity.class.getName(), nextIntent(main).getComponent().getClassName());
		String phone = newCustomer("签到");
		login(phone, "123456");
		sign.performClick();
		TestEnv.waitFor(toastIs("签到成功，获得5积分"));
		assertEquals("5", Store.s(store.findBy("customers", "contactMobile", phone), "creditPoint"));
		sign.performClick();
		TestEnv.waitFor(toastIs("今天已经签过到了"));
	}

	@Test
	public void autoLoginAtSplash() throws Exception {
		SmartComApplication.mPref.edit().putString("username_key", "13800000000").putString("password_key", "123456").commit();
		Robolectric.buildActivity(LoadingActivity.class).setup();
		TestEnv.waitFor(() -> SmartComApplication.customer != null);
		assertEquals("小明", SmartComApplication.customer.getNickName());
		// the side menus refresh on this broadcast
		boolean sent = false;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			sent |= "action.customer".equals(i.getAction());
		assertTrue(sent);
	}

	// ------------------------------------------------------------ rules and error paths

	@Test
	public void loginChecksInputAndPassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_ePhone, "abc");
		click(login, R.id.login_btuEnter);
		assertEquals("请输入正确的手机号或会员卡号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_ePhone, "13800000000");
		click(login, R.id.login_btuEnter);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_ePwd, "wrong1");
		click(login, R.id.login_btuEnter);
		TestEnv.waitFor(toastIs("用户名或密码错误"));
		assertNull(SmartComApplication.customer);
		assertFalse(login.isFinishing());
		assertEquals("", SmartComApplication.mPref.getString("username_key", ""));
	}

	@Test
	public void registerChecksCodeAndPasswords() throws Exception {
		Intent i = new Intent().putExtra("phone", "13711112222").putExtra("code", "123456");
		Activity regCode = Robolectric.buildActivity(com.jalvilio.mobile.view.RegCodeActivity.class, i).setup().get();
		type(regCode, R.id.phoneCode_eCode, "654321");
		click(regCode, R.id.phoneCode_next);
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		Activity register = Robolectric.buildActivity(com.jalvilio.mobile.view.RegisterActivity.class, i).setup().get();
		type(register, R.id.reg_pwd_ePwd, "12345");
		type(register, R.id.reg_pwd_eConfirm, "12345");
		click(register, R.id.reg_pwd_btuEnter);
		assertEquals("密码应为6-20位", ShadowToast.getTextOfLatestToast());
		type(register, R.id.reg_pwd_ePwd, "12345 6");
		click(register, R.id.reg_pwd_btuEnter);
		assertEquals("密码仅能由数字、字符、下划线组成", ShadowToast.getTextOfLatestToast());
		type(register, R.id.reg_pwd_ePwd, "123456");
		click(register, R.id.reg_pwd_btuEnter);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		// a code the server did not issue is refused there
		type(register, R.id.reg_pwd_eConfirm, "123456");
		click(register, R.id.reg_pwd_btuEnter);
		TestEnv.waitFor(toastIs("验证码错误"));
		assertNull(store.findBy("customers", "contactMobile", "13711112222"));
	}

	@Test
	public void profileNickLengthCountsBytes() throws Exception {
		login(newCustomer("长昵称"), "123456");
		Activity nick = Robolectric.buildActivity(UpdateNickActivity.class).setup().get();
		click(nick, R.id.save);
		assertEquals("昵称不能为空！", ShadowToast.getTextOfLatestToast());
		type(nick, R.id.edt, "一二三四五六七八九十一");
		click(nick, R.id.save);
		assertEquals("昵称不能超过20个长度！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addressInputChecks() throws Exception {
		login(newCustomer("地址"), "123456");
		Activity add = Robolectric.buildActivity(com.jalvilio.mobile.view.AddaddressActivity.class).setup().get();
		click(add, R.id.add_btuEnter);
		assertEquals("请输入收件人名字", ShadowToast.getTextOfLatestToast());
		type(add, R.id.add_name, "王五");
		type(add, R.id.add_phone, "123456789012345678901");
		click(add, R.id.add_btuEnter);
		assertEquals("联系方式格式不对", ShadowToast.getTextOfLatestToast());
		type(add, R.id.add_phone, "13500000000");
		type(add, R.id.add_address, "一二三四五六七八九十一二三四五六七八九十一二三四五六");
		click(add, R.id.add_btuEnter);
		assertEquals("地址不能超过50个长度", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void expiredSessionLogsInAgainWithStoredCredentials() throws Exception {
		String phone = newCustomer("会话过期");
		login(phone, "123456");
		// the server forgets the session: the next call answers "10000"
		store.sessions.clear();
		Activity nick = Robolectric.buildActivity(UpdateNickActivity.class).setup().get();
		type(nick, R.id.edt, "重新登录");
		click(nick, R.id.save);
		TestEnv.waitFor(() -> !store.sessions.isEmpty());
		// not saved; the user taps again with the new session
		assertFalse(nick.isFinishing());
		assertEquals("会话过期", Store.s(store.findBy("customers", "contactMobile", phone), "userName"));
		click(nick, R.id.save);
		TestEnv.waitFor(finished(nick));
		assertEquals("重新登录", Store.s(store.findBy("customers", "contactMobile", phone), "userName"));
	}

	// ------------------------------------------------------------ helpers

	/** a fresh customer (password 123456, balance 20), so that jobs that change data touch no seeded one */
	private String newCustomer(String nick) {
		String phone = "135" + store.digits(8);
		JsonObject c = new JsonObject();
		c.addProperty("userName", nick);
		c.addProperty("contactMobile", phone);
		c.addProperty("sex", 3);
		c.addProperty("cashAmount", 20.0);
		c.addProperty("creditPoint", 0);
		for (String k : new String[] { "customeralliances", "customeraddresses", "customerfollows", "hotareaCustomers" })
			c.add(k, new JsonArray());
		c.addProperty("_password", MDEncode.encode("123456"));
		c.addProperty("_promotionCode", "YQ" + phone);
		synchronized (store) {
			store.add("customers", c);
		}
		return phone;
	}

	private JsonObject seed(String table, String customerId, String key, int value) {
		JsonObject o = new JsonObject();
		o.addProperty("_customerId", customerId);
		o.addProperty(key, value);
		synchronized (store) {
			return store.add(table, o);
		}
	}

	private String freeCard() {
		for (JsonObject card : store.list("regCards"))
			if (Store.s(card, "_customerId") == null)
				return Store.s(card, "cardNumber");
		throw new AssertionError("no free card");
	}

	/** RegCode → Register: types the code the server sent, the nickname and the password twice */
	private void register(Activity regCode, String phone, String nick, String pwd) throws Exception {
		type(regCode, R.id.phoneCode_eCode, store.smsCodes.get(phone));
		click(regCode, R.id.phoneCode_next_btn);
		Activity register = next(regCode);
		type(register, R.id.reg_pwd_eNickname, nick);
		type(register, R.id.reg_pwd_ePwd, pwd);
		type(register, R.id.reg_pwd_eConfirm, pwd);
		click(register, R.id.reg_pwd_btuEnter);
		assertEquals(MainTabHostActivity.class.getName(), nextIntent(register).getComponent().getClassName());
	}

	/** logs in through the login screen */
	private void login(String phone, String pwd) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_ePhone, phone);
		type(login, R.id.login_ePwd, pwd);
		click(login, R.id.login_btuEnter);
		TestEnv.waitFor(finished(login));
	}

	/** logs in, then opens the personal center as the side menu does */
	private MyPersonalActivity personal(String phone) throws Exception {
		login(phone, "123456");
		return Robolectric.buildActivity(MyPersonalActivity.class).setup().get();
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

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** the screen comes back to the front (after the one it opened finished) */
	private static void resume(Activity a) {
		ReflectionHelpers.callInstanceMethod(a, "onResume");
	}

	/** the text of the badge on an image, null while it is hidden */
	private static String badge(Activity a, int id) {
		TextView b = (TextView) ((ViewGroup) a.findViewById(id).getParent()).getChildAt(1);
		return b.getVisibility() == View.VISIBLE ? b.getText().toString() : null;
	}

	/** turns the date wheels of the picker the field opens and confirms */
	private static void pickDate(Activity a, int field, int y, int m, int d) {
		click(a, field);
		android.app.Dialog dlg = ShadowDialog.getLatestDialog();
		((WheelView) dlg.findViewById(R.id.year)).setCurrentItem(y - 1900);
		((WheelView) dlg.findViewById(R.id.month)).setCurrentItem(m - 1);
		((WheelView) dlg.findViewById(R.id.day)).setCurrentItem(d - 1);
		dlg.findViewById(R.id.dialog_positive).performClick();
	}

	/** waits for the next activity the screen starts and builds it */
	private static Activity next(Activity from) throws Exception {
		Intent i = nextIntent(from);
		@SuppressWarnings("unchecked")
		Class<Activity> cls = (Class<Activity>) Class.forName(i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	private static Activity next(Activity from, int clickId) throws Exception {
		click(from, clickId);
		return next(from);
	}

	private static Intent nextIntent(Activity from) throws Exception {
		TestEnv.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	private static Callable<Boolean> finished(Activity a) {
		return () -> a.isFinishing();
	}

	private static Callable<Boolean> toastIs(String s) {
		return () -> s.equals(ShadowToast.getTextOfLatestToast());
	}
}
