package com.jalvilio.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.HotArea;
import com.jalvilio.mobile.entity.ShoppingCart;
import com.jalvilio.mobile.http.SmartHttpClient;
import com.jalvilio.mobile.util.LoadUtil;
import com.jalvilio.mobile.util.MDEncode;
import com.jalvilio.mobile.view.LoginActivity;
import com.jalvilio.mobile.view.MessageActivity;
import com.jalvilio.mobile.view.MyPersonalActivity;
import com.jalvilio.mobile.view.ProuuctListActivity;
import com.jalvilio.mobile.view.SupplierActivity;
import com.jalvilio.mobile.viewtab.FJActivity;
import com.jalvilio.mobile.viewtab.HeFJActivity;
import com.jalvilio.mobile.viewtab.TabHostTestOne;
import com.jalvilio.mobile.viewtab.ZHSFJActivity;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import stub.backend.BackendServer;
import stub.backend.Store;

/**
 * Points the app at this machine for tests and the start: the local backend (also the HTTP proxy,
 * so fixed hosts reach it) and a location fix next to the seeded hot areas. For the tests also: a
 * fresh start for each test, waits for the app's background tasks, and a user's taps and reads.
 */
public final class TestEnv {

	private static BackendServer backend;

	/** classes whose statics the app keeps its state in: they outlive a test, the application object does not */
	private static final Class<?>[] STATEFUL = { SmartComApplication.class, AMainTabHostActivity.class, TabHostTestOne.class,
			MessageActivity.class, ProuuctListActivity.class, FJActivity.class, HeFJActivity.class, ZHSFJActivity.class };
	private static Map<Field, Object> fresh;
	/** the app's background tasks (AsyncTasks) started and not yet done in this test */
	private static AtomicInteger tasks;

	private TestEnv() {
	}

	public static synchronized BackendServer backend() {
		if (backend == null) {
			try {
				backend = BackendServer.start(0);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(backend.port()));
			System.setProperty("stub.location.latitude", "39.915");
			System.setProperty("stub.location.longitude", "116.404");
			System.setProperty("stub.location.city", "北京市");
			System.setProperty("stub.location.district", "东城区");
			System.setProperty("stub.location.address", "北京市东城区长安街");
		}
		return backend;
	}

	public static Store store() {
		return backend().store();
	}

	/**
	 * Each test starts as a fresh start of the app leaves it (statics, no session cookie), with the local
	 * backend as its server, and ends when the tasks it started have: Robolectric drops pending prefs
	 * writes at a test's end, and a task left in commit() would block the next ones.
	 */
	public static TestRule rule() {
		return (base, description) -> new Statement() {
			public void evaluate() throws Throwable {
				reset();
				try {
					base.evaluate();
				} finally {
					settle();
				}
			}
		};
	}

	private static void reset() throws Exception {
		if (fresh == null) {
			// the first test's start: the application has just been created, nothing else has run
			fresh = new LinkedHashMap<>();
			for (Class<?> c : STATEFUL)
				for (Field f : c.getDeclaredFields())
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
						f.setAccessible(true);
						fresh.put(f, f.get(null));
					}
		}
		for (Map.Entry<Field, Object> e : fresh.entrySet()) {
			Object v = e.getValue();
			if (v instanceof Collection || v instanceof Map || v instanceof ShoppingCart)
				e.getKey().set(null, v.getClass().getDeclaredConstructor().newInstance());
			else if (v == null || v instanceof Number || v instanceof Boolean)
				e.getKey().set(null, v);
			// the rest (application, prefs, device id) each start sets again
		}
		((DefaultHttpClient) SmartHttpClient.getHttpClient()).getCookieStore().clear();
		((DefaultHttpClient) SmartHttpClient.getHttpClient()).removeRequestInterceptorByClass(Recorder.class);
		SmartComApplication.serverPath = backend().baseUrl() + "/";
		// the tasks still run one after another on AsyncTask's own executor; they are only counted
		AtomicInteger count = tasks = new AtomicInteger();
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			count.incrementAndGet();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				try {
					r.run();
				} finally {
					count.decrementAndGet();
				}
			});
		});
	}

	/** Idles the main looper until the condition holds (background tasks post their results there). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(10);
		}
	}

	/** Idles the main looper until no background task runs or waits and their results are shown. */
	public static void settle() throws Exception {
		waitFor(() -> tasks.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the URI of each request the app sends from now until the test ends */
	public static List<String> sentUris() {
		Recorder uris = new Recorder();
		((DefaultHttpClient) SmartHttpClient.getHttpClient()).addRequestInterceptor(uris);
		return uris;
	}

	private static class Recorder extends CopyOnWriteArrayList<String> implements HttpRequestInterceptor {
		public void process(HttpRequest req, HttpContext ctx) {
			add(req.getRequestLine().getUri());
		}
	}

	// ------------------------------------------------------------ screens

	/** the screen as Android builds it, once the tasks it started at its start are done */
	public static <T extends Activity> T start(Class<T> cls) throws Exception {
		return start(cls, null);
	}

	public static <T extends Activity> T start(Class<T> cls, Intent i) throws Exception {
		T a = Robolectric.buildActivity(cls, i).setup().get();
		settle();
		return a;
	}

	/** the screen as it starts while the server cannot be reached; the server is back when it returns */
	public static <T extends Activity> T startUnreachable(Class<T> cls) throws Exception {
		SmartComApplication.serverPath = "http://127.0.0.1:1/";
		T a = start(cls);
		SmartComApplication.serverPath = backend().baseUrl() + "/";
		return a;
	}

	/** the screen the intent names, as Android builds it */
	public static <T extends Activity> T start(Intent i) throws Exception {
		@SuppressWarnings("unchecked")
		Class<T> cls = (Class<T>) Class.forName(i.getComponent().getClassName());
		return start(cls, i);
	}

	/** waits for the next activity the screen starts */
	public static Intent nextIntent(Activity from) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** waits for the next activity the screen starts and builds it as Android would */
	public static <T extends Activity> T next(Activity from) throws Exception {
		return start(nextIntent(from));
	}

	/** taps the view and builds the screen it opens */
	public static <T extends Activity> T next(Activity from, int id) throws Exception {
		click(from, id);
		return next(from);
	}

	public static String nextName(Activity from) throws Exception {
		return nextIntent(from).getComponent().getClassName();
	}

	/** a tab's activity as its host's LocalActivityManager starts it: with the host as parent */
	public static <T extends Activity> T tab(Activity host, String tag) throws Exception {
		Intent i = tabIntent(host, tag);
		@SuppressWarnings("unchecked")
		ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i);
		shadowOf(c.get()).setParent(host);
		return c.setup().get();
	}

	public static Intent tabIntent(Activity host, String tag) {
		TabHost th = (TabHost) host.findViewById(android.R.id.tabhost);
		return shadowOf(shadowOf(th).getSpecByTag(tag)).getContentAsIntent();
	}

	/** the screen started for a result hands it back to its starter, as Android does when it finishes */
	public static void result(Activity from, Intent request, Activity started) {
		shadowOf(from).receiveResult(request, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
	}

	/** the screen comes back to the front (after the one it opened finished) */
	public static void resume(Activity a) {
		ReflectionHelpers.callInstanceMethod(a, "onResume");
		idle();
	}

	/** the view in a screen, dialog or row */
	public static View v(Object on, int id) {
		return on instanceof Activity ? ((Activity) on).findViewById(id) : on instanceof Dialog ? ((Dialog) on).findViewById(id) : ((View) on).findViewById(id);
	}

	public static void click(Object on, int id) {
		v(on, id).performClick();
	}

	public static void type(Object on, int id, String s) {
		((EditText) v(on, id)).setText(s);
	}

	/** what the view shows once the screen has drawn again */
	public static String text(Object on, int id) {
		idle();
		return ((TextView) v(on, id)).getText().toString();
	}

	/** what the latest popup window shows */
	public static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	public static String dialogMessage() {
		return text(dialog(), R.id.dialog_message);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static Callable<Boolean> toastIs(String s) {
		return () -> s.equals(toast());
	}

	public static Callable<Boolean> finished(Activity a) {
		return a::isFinishing;
	}

	public static Callable<Boolean> visible(Object on, int id) {
		return () -> v(on, id).getVisibility() == View.VISIBLE;
	}

	public static Callable<Boolean> textIs(Object on, int id, String s) {
		return () -> s.equals(text(on, id));
	}

	// ------------------------------------------------------------ lists

	/** the rows a list shows, its header and footer views left out (-1 before it has an adapter) */
	public static int count(ListView lv) {
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	public static Callable<Boolean> rows(ListView lv, int n) {
		return () -> count(lv) == n;
	}

	/** the view the list's adapter makes for the position (headers count) */
	public static View row(ListView lv, int pos) {
		return lv.getAdapter().getView(pos, null, lv);
	}

	/** the row that shows the text somewhere */
	public static View row(ListView lv, String shown) {
		return row(lv, position(lv, shown));
	}

	public static int position(ListView lv, String shown) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (find(row(lv, i), shown) != null)
				return i;
		throw new AssertionError("no row shows " + shown);
	}

	/** the text view under v that shows the text, or null */
	public static View find(View v, String shown) {
		if (v instanceof TextView && shown.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), shown);
				if (f != null)
					return f;
			}
		return null;
	}

	/** clicks the nearest view up from v that has a click handler */
	public static void clickUp(View v) {
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
	}

	// ------------------------------------------------------------ data and account

	/** a record added to the local server's table (JSON with single quotes is fine) */
	public static JsonObject add(String table, String json) {
		Store store = store();
		synchronized (store) {
			return store.add(table, JsonParser.parseString(json).getAsJsonObject());
		}
	}

	/** a fresh customer (password 123456) so that jobs that change data touch no seeded one */
	public static JsonObject customer(String nick) {
		JsonObject c = JsonParser.parseString("{sex:3,cashAmount:0.0,creditPoint:0}").getAsJsonObject();
		c.addProperty("userName", nick);
		c.addProperty("contactMobile", "135" + store().digits(8));
		for (String k : new String[] { "customeralliances", "customeraddresses", "customerfollows", "hotareaCustomers" })
			c.add(k, new JsonArray());
		c.addProperty("_password", MDEncode.encode("123456"));
		synchronized (store()) {
			return store().add("customers", c);
		}
	}

	public static String phone(JsonObject customer) {
		return Store.s(customer, "contactMobile");
	}

	public static String id(JsonObject o) {
		return Store.s(o, "id");
	}

	/** logs in through the login screen with password 123456 */
	public static void login(String phone) throws Exception {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_ePhone, phone);
		type(login, R.id.login_ePwd, "123456");
		click(login, R.id.login_btuEnter);
		waitFor(finished(login));
	}

	/** a fresh customer logged in; returns its record */
	public static JsonObject loginNew(String nick) throws Exception {
		JsonObject c = customer(nick);
		login(phone(c));
		return c;
	}

	/** logs in, then opens the personal center as the side menu does */
	public static MyPersonalActivity personal(String phone) throws Exception {
		login(phone);
		return start(MyPersonalActivity.class);
	}

	/** the hot area from the local server made the current one, as picking it does */
	public static HotArea area(String id) {
		JsonObject a = store().find("hotAreas", id);
		HotArea h = new HotArea();
		h.setId(id);
		h.setAreaName(Store.s(a, "areaName"));
		h.setSlatitude(Store.d(a, "slatitude"));
		h.setSlongitude(Store.d(a, "slongitude"));
		SmartComApplication.currentHotArea = h;
		SmartComApplication.hotAreaId = id;
		return h;
	}

	/** open-sup: loads the supplier and opens its page, as the supplier lists do */
	public static SupplierActivity supplierPage(String id) throws Exception {
		Activity host = start(Activity.class);
		new LoadUtil(host).loadSupplier(id);
		return next(host);
	}
}
