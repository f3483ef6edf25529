/*
 * Builds one DefaultHttpClient lazily and hands the same one to every caller; its
 * ThreadSafeClientConnManager lets several threads run requests through it at once.
 */
package com.velnomex.bucphone.util;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * One HttpClient for the blocking calls of all threads.
 */
public class CustomerHttpClient {
	private static DefaultHttpClient httpClient;

	/**
	 * synchronized so that two first calls cannot each build a client.
	 */
	public static synchronized DefaultHttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			// Connecting fails after 6000 ms, and a read waits up to 10000 ms for data.
			HttpConnectionParams.setConnectionTimeout(params, 6000);
			HttpConnectionParams.setSoTimeout(params, 10000);
			SchemeRegistry registry = new SchemeRegistry();
			// Only plain http on port 80 is registered in this scheme registry.
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
		}
		return httpClient;
	}
}
