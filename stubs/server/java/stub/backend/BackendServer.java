// Local stand-in for the app's backend: a small HTTP server (the JDK's com.sun.net.httpserver) on
// 127.0.0.1 answering every "ns!method" action of the app from an in-memory Store seeded from
// stub/backend/data.json. It is reached directly (serverPath = a city's serviceaddress = baseUrl())
// or as an HTTP proxy (absolute request URIs); it routes on the path only, whatever the host. Image
// paths (.jpg/.png/.gif) get a small blank PNG made here.
package stub.backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class BackendServer implements HttpHandler {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static byte[] placeholder;

	private final HttpServer http;
	private final String baseUrl;
	private final Store store;
	private final Actions actions;

	private BackendServer(HttpServer http) {
		this.http = http;
		this.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
		this.store = new Store(baseUrl);
		this.actions = new Actions(store);
	}

	/** 在 127.0.0.1 上启动；port 为 0 时取任一空闲端口 */
	public static BackendServer start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		BackendServer s = new BackendServer(http);
		http.createContext("/", s);
		http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** "http://127.0.0.1:PORT"，末尾无 / */
	public String baseUrl() {
		return baseUrl;
	}

	public Store store() {
		return store;
	}

	public static void main(String[] args) throws IOException {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("backend stand-in on " + s.baseUrl());
	}

	/** 一次请求：参数（查询串与表单，已按常规解码一次）与会话 */
	static class Req {
		final Map<String, String> params = new HashMap<String, String>();
		Store.Session session;
		String remote;

		String p(String name) {
			return params.get(name);
		}

		/** 再解码 extra 次（App 事先多编码过的值） */
		String p(String name, int extra) {
			String v = params.get(name);
			for (int i = 0; v != null && i < extra; i++)
				v = decode(v);
			return v;
		}

		/** Gson 写的 JSON，在常规解码后再解码 extra 次 */
		JsonElement json(String name, int extra) {
			String v = p(name, extra);
			if (v == null || v.trim().length() == 0)
				throw new Actions.Fail("参数" + name + "缺失");
			try {
				return JsonParser.parseString(v);
			} catch (Exception e) {
				throw new Actions.Fail("参数" + name + "格式不正确");
			}
		}

		/** 编码过两次的 JSON 对象（契约里的 J(+2)） */
		JsonObject obj(String name) {
			return json(name, 2).getAsJsonObject();
		}
	}

	static String decode(String v) {
		try {
			return URLDecoder.decode(v, "UTF-8");
		} catch (Exception e) {
			return v;
		}
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String last = path.substring(path.lastIndexOf('/') + 1);
			if (last.indexOf('!') > 0) {
				if (last.endsWith(".action"))
					last = last.substring(0, last.length() - 7);
				Req q = new Req();
				q.remote = ex.getRemoteAddress().getAddress().getHostAddress();
				parse(q, ex.getRequestURI().getRawQuery());
				if ("POST".equals(ex.getRequestMethod()))
					parse(q, new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
				JsonObject r;
				Store.Session before;
				synchronized (store) {
					before = q.session = session(ex);
					r = actions.act(last, q);
				}
				if (r == null) {
					send(ex, 404, "application/json;charset=UTF-8", "{\"errorCode\":\"没有这个接口\"}".getBytes("UTF-8"));
					return;
				}
				// 登录、注册开了新会话
				if (q.session != before)
					ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + q.session.id + "; Path=/");
				send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(r).getBytes("UTF-8"));
			} else if (path.matches("(?i).*\\.(jpg|jpeg|png|gif)")) {
				send(ex, 200, "image/png", placeholder());
			} else {
				send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes("UTF-8"));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes("UTF-8"));
		} finally {
			ex.close();
		}
	}

	private Store.Session session(HttpExchange ex) {
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null)
			for (String c : cookie.split(";")) {
				c = c.trim();
				if (c.startsWith("JSESSIONID=")) {
					Store.Session s = store.sessions.get(c.substring(11));
					if (s != null)
						return s;
				}
			}
		return null;
	}

	private static void parse(Req q, String s) {
		if (s == null || s.length() == 0)
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = decode(i < 0 ? kv : kv.substring(0, i));
			if (k.length() > 0)
				q.params.put(k, i < 0 ? "" : decode(kv.substring(i + 1)));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}

	/** 16x16 浅灰色 PNG 占位图 */
	static synchronized byte[] placeholder() throws IOException {
		if (placeholder == null) {
			BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
			for (int i = 0; i < 256; i++)
				img.setRGB(i % 16, i / 16, 0xDDDDDD);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			placeholder = png.toByteArray();
		}
		return placeholder;
	}
}
