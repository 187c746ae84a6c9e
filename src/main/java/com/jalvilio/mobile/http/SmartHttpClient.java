/*
 * Builds one shared DefaultHttpClient on the first call and returns that same instance afterwards,
 * so every caller shares its connection pool and cookie store. getHttpClient is synchronized, so
 * two threads calling at the same moment cannot build two clients. The client uses 20-second
 * timeouts, plain and TLS schemes on the default ports, routes chosen by the JVM's default
 * ProxySelector, and an interceptor that buffers non-200 response bodies.
 */
package com.jalvilio.mobile.http;

import java.io.IOException;
import java.net.ProxySelector;

import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * 全局共用的 HttpClient：线程安全连接池，共用 Cookie（登录会话），
 * 走 JVM 的代理设置（http.proxyHost / http.proxyPort）。
 */
public class SmartHttpClient {

	/**
	 * In milliseconds: 20 * 1000 = 20000, used for both the connect timeout and the socket read
	 * timeout.
	 */
	private static final int TIMEOUT = 20 * 1000;

	/**
	 * Null until the first call to getHttpClient; only that synchronized method reads or writes
	 * it.
	 */
	private static DefaultHttpClient client;

	public static synchronized HttpClient getHttpClient() {
		if (client == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
			// The socket timeout limits each wait for data, not the time taken by the whole
			// response.
			HttpConnectionParams.setSoTimeout(params, TIMEOUT);

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			// The thread-safe manager lets several threads run requests through this one client at
			// once.
			client = new DefaultHttpClient(new ThreadSafeClientConnManager(schemeRegistry), params);
			// Each request's route is resolved through the default ProxySelector instead of a
			// fixed route.
			client.setRoutePlanner(new ProxySelectorRoutePlanner(schemeRegistry, ProxySelector.getDefault()));
			// 调用方只读 200 的响应体：其余响应先读入内存，连接立即归还连接池
			client.addResponseInterceptor(new HttpResponseInterceptor() {
				public void process(HttpResponse response, HttpContext context) throws IOException {
					// Both the status and the entity are checked, because responses such as 204 or
					// 304 can carry no entity, and buffering a null entity would fail.
					if (response.getStatusLine().getStatusCode() != 200 && response.getEntity() != null) {
						response.setEntity(new BufferedHttpEntity(response.getEntity()));
					}
				}
			});
		}
		return client;
	}
}
