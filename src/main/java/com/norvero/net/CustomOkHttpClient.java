/*
 * Builds OkHttp clients that share timeouts, retry and redirect rules, an APN-based proxy,
 * HTTP/1.1 only and a connection pool. getInstance lazily creates one shared client and returns it
 * on later calls, while newInstance builds a new client on every call, so a caller can retune it
 * without touching the shared one. Both are synchronized on the class.
 */
package com.norvero.net;

import com.norvero.App;
import com.norvero.Log.CTLog;
import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 重新OkHttpClient类
 */
public class CustomOkHttpClient extends OkHttpClient {

	/**
	 * Shared client, created on the first getInstance call and reused afterwards.
	 */
	private static CustomOkHttpClient httpClient;

	private CustomOkHttpClient() {
	
	}
	
	public synchronized static CustomOkHttpClient newInstance() {
		CustomOkHttpClient httpClient = new CustomOkHttpClient();
		initHttpClient(httpClient);
		return httpClient;
	}
	
	public synchronized static CustomOkHttpClient getInstance() {
		if (httpClient == null) {
			httpClient = new CustomOkHttpClient();
			initHttpClient(httpClient);
		}

		return httpClient;
	}

	/**
	 * If the APN lookup throws, the error is logged and no proxy is set, while the rest of the
	 * settings still apply.
	 */
	private static void initHttpClient(CustomOkHttpClient httpClient) {
		httpClient.setConnectTimeout(10, TimeUnit.SECONDS);
		httpClient.setReadTimeout(20, TimeUnit.SECONDS);
		httpClient.setWriteTimeout(20, TimeUnit.SECONDS);
		httpClient.setRetryOnConnectionFailure(true);
		httpClient.setFollowRedirects(true);
		httpClient.setFollowSslRedirects(true);
		
		try {
			APN apn = APN.getPreferAPN(App.getAppContext());
			if (apn != null && apn.hasProxy()) {
				// createUnresolved keeps the proxy host name unresolved here; it is resolved only
				// when a connection is made.
				SocketAddress sa = InetSocketAddress.createUnresolved(apn.proxy, apn.port);
				
				Proxy proxy = new Proxy(Proxy.Type.HTTP, sa);
				httpClient.setProxy(proxy);
			}
			else {
				httpClient.setProxy(Proxy.NO_PROXY);
			}
		}
		catch(Exception e) {
			CTLog.e("CustomOkHttpClient", e);
		}
		
		ArrayList<Protocol> protocols = new ArrayList<Protocol>();
		protocols.add(Protocol.HTTP_1_1);
		httpClient.setProtocols(protocols);
		
		// Keeps up to 50 idle connections, each for 60000 ms (60 s).
		ConnectionPool connectionPool = new ConnectionPool(50, 60000);
		httpClient.setConnectionPool(connectionPool);
	}

}
