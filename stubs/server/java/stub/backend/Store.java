// Local stand-in for the app's backend: the in-memory store of BackendServer, seeded from
// stub/backend/data.json. Each table is a list of Gson JsonObjects whose keys are the JSON keys the
// app reads; keys starting with "_" are internal (relations, passwords) and are never sent.
package stub.backend;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

public class Store {

	/** 会话：登录后由 JSESSIONID 找到 */
	public static class Session {
		public String id;
		public String customerId;
		/** 最近一次访问的物业公司（estate!loadPropertyOrder 不带参数，由此推断） */
		public String propertyCompanyId;
		/** 支付密码短信验证码已通过 */
		public boolean payCodeOk;
	}

	/** 表名 → 记录（cities, hotAreas, suppliers, products, customers, orders ...，见 data.json） */
	private final Map<String, List<JsonObject>> tables = new LinkedHashMap<String, List<JsonObject>>();
	public final Map<String, Session> sessions = new HashMap<String, Session>();
	/** 发出的短信验证码：手机号 → 验证码（注册、找回密码、支付密码） */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Random random = new Random();
	private int seq = 1000;

	Store(String baseUrl) {
		try {
			InputStream in = Store.class.getResourceAsStream("/stub/backend/data.json");
			JsonObject root = JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
			in.close();
			for (Entry<String, JsonElement> e : root.entrySet()) {
				if (!e.getValue().isJsonArray())
					continue;
				List<JsonObject> rows = list(e.getKey());
				for (JsonElement el : e.getValue().getAsJsonArray())
					rows.add((JsonObject) self(el, baseUrl));
			}
		} catch (Exception e) {
			throw new IllegalStateException("stub/backend/data.json", e);
		}
	}

	// "self" 与 "self/..." 换成服务器自己的地址
	private static JsonElement self(JsonElement el, String base) {
		if (el.isJsonObject()) {
			for (Entry<String, JsonElement> e : el.getAsJsonObject().entrySet())
				e.setValue(self(e.getValue(), base));
		} else if (el.isJsonArray()) {
			JsonArray a = el.getAsJsonArray();
			for (int i = 0; i < a.size(); i++)
				a.set(i, self(a.get(i), base));
		} else if (el.isJsonPrimitive() && el.getAsJsonPrimitive().isString()) {
			String s = el.getAsString();
			if (s.equals("self") || s.startsWith("self/"))
				return new JsonPrimitive(base + s.substring(4));
		}
		return el;
	}

	public synchronized List<JsonObject> list(String table) {
		List<JsonObject> l = tables.get(table);
		if (l == null)
			tables.put(table, l = new ArrayList<JsonObject>());
		return l;
	}

	public JsonObject find(String table, String id) {
		return findBy(table, "id", id);
	}

	public JsonObject findBy(String table, String key, String value) {
		return first(where(list(table), key, value));
	}

	public List<JsonObject> where(String table, String key, String value) {
		return where(list(table), key, value);
	}

	/** l 中 key 的值为 value 的记录 */
	public static List<JsonObject> where(List<JsonObject> l, String key, String value) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject o : l)
			if (value != null && value.equals(s(o, key)))
				r.add(o);
		return r;
	}

	public static JsonObject first(List<JsonObject> l) {
		return l.isEmpty() ? null : l.get(0);
	}

	/** 加入表中；没有 id 的记录取一个新 id */
	public JsonObject add(String table, JsonObject o) {
		if (!o.has("id"))
			o.addProperty("id", nextId());
		list(table).add(o);
		return o;
	}

	public synchronized String nextId() {
		return String.valueOf(++seq);
	}

	/** n 位随机数字 */
	public String digits(int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++)
			b.append(random.nextInt(10));
		return b.toString();
	}

	public static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	public static double d(JsonObject o, String k) {
		return num(s(o, k));
	}

	/** 数字；不是数字时 0 */
	public static double num(String v) {
		try {
			return Double.parseDouble(v);
		} catch (Exception e) {
			return 0;
		}
	}

	public static int i(JsonObject o, String k) {
		return (int) d(o, k);
	}

	public static JsonArray a(JsonObject o, String k) {
		if (!(o.get(k) instanceof JsonArray))
			o.add(k, new JsonArray());
		return o.getAsJsonArray(k);
	}

	public static boolean has(JsonArray a, String v) {
		for (JsonElement e : a)
			if (e.isJsonPrimitive() && e.getAsString().equals(v))
				return true;
		return false;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
	}
}
