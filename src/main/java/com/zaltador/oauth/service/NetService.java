/*
 * Sends HTTP requests from an Android app and reports which networks are up. One instance, created
 * on the first getInstance call with that call's Context, is shared afterwards. Every request
 * builds a fresh DefaultHttpClient through getHttpClient, which adds the fixed proxy when the
 * active network's extra info reads cmwap. Parameters come as one key=value&key2=value string: the
 * posts split it into decoded parts, while GET appends it, encoded, to the URL. The posts return
 * the UTF-8 body only on status 200, GET for any status, and all return null on failure.
 */
package com.zaltador.oauth.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 网络服务
 */
public class NetService {

	/**
	 * Proxy host and port that getHttpClient sets when isCmwapNet is true.
	 */
	public static final String CmwapNet_IP = "10.0.0.172";
	public static final int CmwapNet_Port = 80;
	/**
	 * Timeouts in milliseconds; only the multipart post applies them.
	 */
	private final int ConnectTimeout = 15000;
	private final int ReadTimeout = 15000;
	private static NetService ns = null;
	private Context ctx = null;

	private NetService(Context ct) {
		ctx = ct;
	}

	/**
	 * Not synchronized; later calls ignore their Context argument and reuse the one kept from the
	 * first call.
	 */
	public static NetService getInstance(Context ctx) {
		if (ns == null) {
			ns = new NetService(ctx);
		}
		return ns;
	}

	/**
	 * Codes the connection state as 1 for mobile only, 2 for wifi only, 3 for both and 4 for
	 * neither.
	 */
	public int checkNetworkState() {
		int NetState = 0;
		ConnectivityManager cm = (ConnectivityManager) this.ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetState = 0;
		// A device without a mobile or wifi radio has no info for it, which counts as not connected.
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		State mobilestate = mobile == null ? State.DISCONNECTED : mobile.getState();
		State wifistate = wifi == null ? State.DISCONNECTED : wifi.getState();
		// The outer test excludes exactly the mobile-only case, which the else branch maps to 1,
		// so the three inner tests cover every other combination and the initial 0 is never
		// returned.
		if ((wifistate == State.CONNECTED) || (mobilestate != State.CONNECTED)) {
			if ((mobilestate != State.CONNECTED) && (wifistate == State.CONNECTED)) {
				NetState = 2;
			} else if ((mobilestate == State.CONNECTED) && (wifistate == State.CONNECTED)) {
				NetState = 3;
			} else if ((mobilestate != State.CONNECTED) && (wifistate != State.CONNECTED)) {
				NetState = 4;
			}
		} else {
			NetState = 1;
		}

		return NetState;
	}

	/**
	 * @param url
	 *            请求的url地址
	 * @param param
	 *            名值对参数
	 * @return
	 */
	public String doHttpPost(String url, String param) {
		// Sends param as a URL-encoded UTF-8 form; a null param sends a POST with no body. Any
		// status other than 200, or an IOException, gives null.
		String callback = null;

		try {
			HttpPost req = new HttpPost(url);
			if (param != null) {
				List<BasicNameValuePair> params = getHttpPostParams(param);
				req.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			}

			DefaultHttpClient httpClient = getHttpClient();
			HttpResponse httpResponse = httpClient.execute(req);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				callback = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return callback;
	}

	private List<BasicNameValuePair> getHttpPostParams(String param) {
		// Keeps only pieces that contain '='; a string with neither '&' nor '=' yields an empty
		// list. Example: "a=1&b&c=2" gives (a,"1") and (c,"2").
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(5);
		if (param.contains("&")) {
			String[] arr = param.split("&");
			for (int i = 0; i < arr.length; i++) {
				if (arr[i].contains("=")) {
					params.add(getParamValue(arr[i]));
				}
			}
		} else if (param.contains("=")) {
			params.add(getParamValue(param));
		}
		return params;
	}

	/**
	 * "a=1" gives (a, "1"). "a=" splits to ["a"], so the value is "". "a=b=c" has three parts and
	 * also gets "". "=x" gets the key "". The value is percent-decoded, so callers encode values
	 * that hold "&", "=" or "%" ("p%26w" gives "p&w").
	 */
	private BasicNameValuePair getParamValue(String param) {
		String[] kv = param.split("=");
		String value = "";
		if (kv.length == 2) {
			value = Uri.decode(kv[1]);
		}
		return new BasicNameValuePair(kv[0], value);
	}

	/**
	 * 发送HTTP GET请求
	 * 
	 * @param url
	 *            请求的url，必须要将url进行URLEncode
	 * @return
	 */
	public String HttpGet(String url) {
		// An empty param makes getHttpGetParam return "", so the URL is requested as given.
		return HttpGet(url, "");
	}

	/**
	 * 发送HTTP GET请求
	 * 
	 * @param url
	 *            请求的url，必须要将url进行URLEncode
	 * @param param
	 *            名-值对参数，如:key=value&key2=value
	 * @return
	 */
	public String HttpGet(String url, String param) {
		// Unlike the posts, the body is returned whatever the status code; protocol and I/O
		// exceptions are swallowed silently and give null.
		String params = getHttpGetParam(param);

		String callBack = null;
		DefaultHttpClient httpClient = getHttpClient();
		HttpUriRequest request = new HttpGet(url + params);
		try {
			HttpResponse response = httpClient.execute(request);
			callBack = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return callBack;
	}

	private String getHttpGetParam(String param) {
		StringBuilder params = new StringBuilder();
		// "?1=1" goes first so that every real pair can be appended after '&'. Example: "a=x
		// y&b=2" gives "?1=1&a=x+y&b=2". Each piece needs text after its '=', since kv[1] is read
		// without a length check.
		if (param.contains("&")) {
			params.append("?1=1");
			String[] arr = param.split("&");
			for (int i = 0; i < arr.length; i++) {
				params.append("&");
				String[] kv = arr[i].split("=");
				kv[1] = URLEncoder.encode(kv[1]);
				params.append(kv[0]);
				params.append("=");
				params.append(kv[1]);
			}
		} else if (param.contains("=")) {
			params.append("?1=1");
			params.append("&");
			String[] kv = param.split("=");
			kv[1] = URLEncoder.encode(kv[1]);
			params.append(kv[0]);
			params.append("=");
			params.append(kv[1]);
		}
		return params.toString();
	}

	public DefaultHttpClient getHttpClient() {
		// A new client per call, so requests share no connections or cookies.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		if (isCmwapNet()) {
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(CmwapNet_IP, CmwapNet_Port));
		}
		return httpClient;
	}

	public boolean isCmwapNet() {
		// True only when the active network's extra info equals cmwap, ignoring case; no active
		// network or no extra info gives false.
		ConnectivityManager cm = (ConnectivityManager) this.ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo workingNetWorkInfo = cm.getActiveNetworkInfo();

		String netType = "";
		if (workingNetWorkInfo != null && workingNetWorkInfo.getExtraInfo() != null) {
			netType = workingNetWorkInfo.getExtraInfo().toLowerCase();
		}
		return netType.equalsIgnoreCase("cmwap");
	}

	public String doHttpPost(String url, String param, String fileField, File file) {
		// Builds a multipart body with an optional file part typed image/jpg under fileField and
		// one text part per key=value in param, then sets both timeouts on this request only. Any
		// exception, not just I/O, is caught and gives null, as does a status other than 200.
		String callback = null;
		try {

			HttpPost req = new HttpPost(url);
			MultipartEntity entity = new MultipartEntity();

			if (file != null) {
				FileBody fb = new FileBody(file, "image/jpg");
				entity.addPart(fileField, fb);
			}

			if (param != null) {
				setHttpPostParams(entity, param);
			}

			req.setEntity(entity);

			req.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, ConnectTimeout);
			req.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, ReadTimeout);

			DefaultHttpClient client = getHttpClient();
			HttpResponse httpResponse = client.execute(req);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				callback = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return callback;
	}

	private void setHttpPostParams(MultipartEntity entity, String param) throws UnsupportedEncodingException {
		// Splits the same way as getHttpPostParams, but each pair becomes a UTF-8 text part of the
		// multipart body.
		if (param.contains("&")) {
			String[] arr = param.split("&");
			for (int i = 0; i < arr.length; i++) {
				if (arr[i].contains("=")) {
					setParamValue(entity, arr[i]);
				}
			}
		} else if (param.contains("=")) {
			setParamValue(entity, param);
		}
	}

	/**
	 * Uses the same value rule as getParamValue: anything other than exactly one "=" with text
	 * after it gives "", and the value is percent-decoded.
	 */
	private void setParamValue(MultipartEntity entity, String param) throws UnsupportedEncodingException {
		String[] kv = param.split("=");
		String value = "";
		if (kv.length == 2) {
			value = Uri.decode(kv[1]);
		}
		entity.addPart(kv[0], new StringBody(value, Charset.forName("UTF-8")));
	}

}
