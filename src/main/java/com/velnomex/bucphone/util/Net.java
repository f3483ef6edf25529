/*
 * Checks device connectivity and performs the app's HTTP requests through one lazily created
 * shared instance. isNetworkAvailable reads the active network and passes it to check3G. On mobile
 * data with the stored 3G setting on, check3G posts a message to handler, which shows a toast
 * once; the static notiLock stops repeats until a WiFi connection clears it. The synchronous get,
 * post and getDocument methods block the calling thread and turn any status other than 200 into an
 * HttpException. Text bodies are decoded through entityToString and readstream, and a separate
 * static AsyncHttpClient with a 6-second timeout is handed out by getClient.
 */
package com.velnomex.bucphone.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.velnomex.bucphone.BucApplication;
import com.velnomex.bucphone.R;
import com.loopj.android.http.AsyncHttpClient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * 网络请求类
 *
 */
public class Net {
	
	/**
	 * Shared by every caller of getClient; the synchronous methods do not use it and build their
	 * requests on CustomerHttpClient instead.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	private static Net instance;

	static {
		// Timeout in milliseconds, so 6000 means 6 seconds, set once when the class loads.
		client.setTimeout(6000);
	}
	
	/**
	 * Creates the instance on the first call and returns the same one afterwards; because the
	 * handler field binds to the looper of the constructing thread, the first call must come from
	 * a thread that has a looper, normally the main thread.
	 */
	public static Net getInstance() {
		if (null == instance) {
			instance = new Net();
		}
		return instance;
	}

	/**
	 * 网络是否可用
	 * 
	 * @return
	 */
	public boolean isNetworkAvailable() {
		// Returns true for any connected active network, mobile or WiFi, and on the way each call
		// may also update notiLock and show the mobile-data toast through check3G.
		ConnectivityManager conMan = (ConnectivityManager) BucApplication.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			check3G(networkInfo);
			return true;
		}
		return false;
	}

	/**
	 * Static, so it is shared across the process: it becomes true after the mobile-data toast is
	 * posted and goes back to false only when check3G sees WiFi; other network types leave it
	 * unchanged.
	 */
	private static boolean notiLock = false;

	private void check3G(NetworkInfo networkInfo) {
		switch (networkInfo.getType()) {
		case ConnectivityManager.TYPE_MOBILE:// 当前接入网络是3G或2G
			// The toast is sent only while the lock is clear and the 3G setting is on, which it is
			// by default because get3G reads a missing value as 1; the lock is set after sending
			// so later checks on mobile data stay silent.
			if (!notiLock && PreferenceUtil.getInstance(BucApplication.context()).get3G()) {
				Message ms = new Message();
				// -1 is the only what value handleMessage acts on; any other message is ignored.
				ms.what = -1;
				handler.sendMessage(ms);
				notiLock = true;
			}
			break;
		case ConnectivityManager.TYPE_WIFI:
			notiLock = false;
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				Toast.makeText(BucApplication.context().getApplicationContext(),
						BucApplication.context().getResources().getString(R.string.msg_is3g), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 判断当前网络是否是WIFI连接
	 * 
	 * @return
	 */
	public boolean isWifiConnected() {
		// Stays false when there is no active network, when it is not connected, or when its type
		// is anything but WiFi.
		boolean result = false;
		ConnectivityManager conMan = (ConnectivityManager) BucApplication.context()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conMan.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 判断当前网络是否是3G或2G连接
	 * 
	 * @return
	 */
	public boolean is3GConnected() {
		// Same checks as isWifiConnected, but true only for a connected mobile network.
		boolean result = false;
		ConnectivityManager conMan = (ConnectivityManager) BucApplication.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conMan.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * The dialog closes because AlertDialog dismisses itself when a button is pressed, since the
	 * listener has no body; setCancelable(true) also lets the back key close it. The context must
	 * be a live Activity for the dialog to show.
	 */
	public void showNetWorkError(Activity context){
		new AlertDialog.Builder(context).setTitle("网络连接失败！").setMessage("请检查您的网络设置。").setCancelable(
			true).setPositiveButton("知道了",
					new DialogInterface.OnClickListener() {

					    @Override
					    public void onClick(DialogInterface dialog, int which) {
							
					    }
				}).show();
	}
	
	/**
	 * Blocks until the response arrives: status 200 returns the decoded body, any other status
	 * throws HttpException, and errors from execute pass through the catch unchanged.
	 */
	public String get(String URL) throws HttpException,Exception {
		HttpGet httpGet = new HttpGet(URL);
		HttpClient client = CustomerHttpClient.getHttpClient();
		try {
			HttpResponse httpResponse = client.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return entityToString(httpResponse.getEntity());
			}
			throw new HttpException("can't connect the server");
		} catch (Exception e) {
			throw e;
		}
	}
	
	public String get(String URL,List<NameValuePair> params) throws HttpException,Exception {
		StringBuilder path = new StringBuilder(URL);
		// Names and values are URL-encoded as UTF-8. Example: a=1, b=2 gives "URL?a=1&b=2", and
		// key=西游 gives "URL?key=%E8%A5%BF%E6%B8%B8".
		path.append('?');
		for(int i=0;i<params.size();i++){
			NameValuePair temp = params.get(i);
			path.append(URLEncoder.encode(temp.getName(), HTTP.UTF_8)).append('=').append(URLEncoder.encode(temp.getValue(), HTTP.UTF_8)).append('&');
		}
		// Removes the trailing '&', or the '?' itself when params is empty, so an empty list
		// requests URL unchanged.
		path.deleteCharAt(path.length()-1);
		
		HttpGet httpGet = new HttpGet(path.toString());
		HttpClient client = CustomerHttpClient.getHttpClient();
		try {
			HttpResponse httpResponse = client.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return entityToString(httpResponse.getEntity());
			}
			throw new HttpException("can't connect the server");
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Parses the raw response stream with dom4j instead of going through entityToString, leaving
	 * character decoding to the XML parser.
	 */
	public Document getDocument(String URL) throws HttpException,Exception {
		HttpGet httpGet = new HttpGet(URL);
		HttpClient client = CustomerHttpClient.getHttpClient();
		try {
			HttpResponse httpResponse = client.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				SAXReader saxReader=new SAXReader();   
				// 不加载外部实体
				saxReader.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						// Every external entity or DTD reference resolves to empty input, so
						// parsing needs no extra network or file reads for them.
						return new InputSource(new StringReader(""));
					}
				});
				return saxReader.read(httpResponse.getEntity().getContent());
			}
			throw new HttpException("can't connect the server");
		} catch (Exception e) {
			throw e;
		}
	}

	public String post(String URL, String datas) throws HttpException,Exception {
		try {
			HttpPost httpRequest = new HttpPost(URL);
			DefaultHttpClient client = CustomerHttpClient.getHttpClient();
			// The body is sent as UTF-8, as the form overload below encodes its parameters.
			httpRequest.setEntity(new StringEntity(datas, HTTP.UTF_8));
			HttpResponse httpResponse = client.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return entityToString(httpResponse.getEntity());
			}
			throw new HttpException("can't connect the server");
		} catch (Exception e) {
			throw e;
		}
	}
	
	public String post(String URL, List<NameValuePair> params) throws HttpException,Exception {
		try {
			HttpPost httpRequest = new HttpPost(URL);
			DefaultHttpClient client = CustomerHttpClient.getHttpClient();
			// The parameters become a form-encoded UTF-8 body; for example, a=1 and b=西 give
			// a=1&b=%E8%A5%BF.
			httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
			HttpResponse httpResponse = client.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return entityToString(httpResponse.getEntity());
			}
			throw new HttpException("can't connect the server");
		} catch (Exception e) {
			throw e;
		}
	}
	
	public AsyncHttpClient getClient() {
		return client;
	}

	private String entityToString(HttpEntity entity) throws Exception {
		String result = null;
		String charset = null;
		String contentType = null;
		try {
			contentType = entity.getContentType().getValue();
			if (contentType.contains("charset")) {
				// Takes everything after "charset" plus one more character for '='. For example,
				// "text/xml; charset=gbk" gives "gbk" and decodes as GBK. "charset=utf-8" gives
				// "utf-8", which matches none of the three names and goes to readstream, which
				// also reads UTF-8.
				charset = contentType.substring(contentType.indexOf("charset") + 8);
				if (charset.equalsIgnoreCase("utf")) {
					result = EntityUtils.toString(entity, HTTP.UTF_8);
				} else if (charset.equalsIgnoreCase("gbk")) {
					result = EntityUtils.toString(entity, "GBK");
				} else if (charset.equalsIgnoreCase("gb2312")) {
					result = EntityUtils.toString(entity, "gb2312");
				} else {
					result = readstream(entity.getContent());
				}
			} else {
				result = readstream(entity.getContent());
			}
		} catch (Exception e) {
			// Any failure above lands here and reads the body as UTF-8, for example a missing
			// Content-Type header, where getContentType returns null.
			result = readstream(entity.getContent());
		}
		return result;
	}

	/**
	 * Rebuilds the text line by line, putting '\n' before each line, so line endings become \n and
	 * the result starts with a newline: "a\r\nb" becomes "\na\nb". A read error is swallowed and
	 * the text read so far is returned, or an empty string if nothing was read.
	 */
	private String readstream(InputStream in) {
		StringBuffer resultString = new StringBuffer();
		try {
			BufferedReader inbuff = new BufferedReader(new InputStreamReader(in, HTTP.UTF_8));
			String line = null;
			while ((line = inbuff.readLine()) != null) {
				resultString.append('\n');
				resultString.append(line);
			}
		} catch (Exception e) {
		}
		return resultString.toString();

	}
}
