/*
 * Wraps the Apache HttpClient for form POST, multipart POST and GET, returning the body as a
 * String and "" on any failure. Every request builds a fresh DefaultHttpClient through
 * getHttpClient, which reads the active network via checkNetworkType and sets a fixed default
 * proxy in the two carrier WAP modes. The "Auto" variants request gzip only off WAP. Any response
 * is decompressed only when its Content-Encoding says gzip. App.app supplies the Context for the
 * public shortcuts, and the remaining methods report connectivity state.
 */
package cn.com.telrinex.takeout.zutil.getdata;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import cn.com.telrinex.takeout.main.App;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 提供以HTTP POST 和HTTP GET方式获取URL数据
 * 
 * */
public class HttpPostGetUitl {

	/**
	 * Lower-case APN names. CTWAP is matched as a prefix of the APN "user" column, while the
	 * others must equal the network's extra info exactly.
	 */
	public static final String CMWAP = "cmwap";
	public static final String CTWAP = "ctwap";
	public static final String UNIWAP = "uniwap";
	public static final String WAP_3G = "3gwap";

	// 网络未连接
	public static final int TYPE_NET_WORK_DISABLED = 0;

	// 移动、联通的wap
	public static final int TYPE_CM_CU_WAP = 4;
	/**
	 * Return codes of checkNetworkType. No connection is reported as TYPE_OTHER_NET, not
	 * TYPE_NET_WORK_DISABLED.
	 */
	public static final int TYPE_CT_WAP = 5;
	public static final int TYPE_WIFI = 6;

	// other net
	public static final int TYPE_OTHER_NET = 7;

	// apn content uri
	public static Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");

	/**
	 * http post方式发送数据
	 * 
	 * @param url
	 *            URL
	 * @param keys
	 *            请求key 数组
	 * @param values
	 *            请求value数组
	 * @return 获取的返回值
	 */
	public static String sendPost(String url, String[] keys, String[] values,
			int connectTime) {

		// Never adds Accept-Encoding, though a gzip body the server sends anyway is still decoded.
		Context mContext = App.app;
		return sendPost(url, keys, values, connectTime, false,mContext);

	}
	
	
	/**
	 * http post方式发送数据
	 * 
	 * @param url
	 *            URL
	 * @param keys
	 *            请求key 数组
	 * @param values
	 *            请求value数组
	 * @param connectTime
	 *            超时参数
	 * @return 获取的返回值
	 */
	public static String sendPostAuto(String url, String[] keys, String[] values,
			int connectTime) {

		// isWap and getHttpClient each call checkNetworkType, so the network state is queried
		// twice per request.
		Context mContext = App.app;
		
		return sendPost(url, keys, values, connectTime,
				!HttpPostGetUitl.isWap(mContext),
				mContext);

	}	
	

	/**
	 * http post方式发送数据
	 * 
	 * @param url
	 *            URL
	 * @param keys
	 *            请求key 数组
	 * @param values
	 *            请求value数组
	 * @param connectTime
	 *            超时参数
	 * @param mIsGzip
	 *            是否gzip压缩
	 * @param mContext
	 *            上下文
	 * @return 获取的返回值
	 */
	private static String sendPost(String url, String[] keys, String[] values,
			int connectTime, boolean mIsGzip,Context mContext) {

		HttpPost httppost = new HttpPost(url);

		if (mIsGzip) {
			httppost.addHeader("Accept-Encoding", "gzip");
		}

		HttpClient mClient = HttpPostGetUitl.getHttpClient(mContext);

		HttpParams httpParams = mClient.getParams();

		// A connectTime of 0 or less falls back to 20 s for both the connect and read timeouts;
		// GetDataUtil always passes 0 and so gets 20000 ms.
		if (connectTime > 0) {
			// Set the timeout in milliseconds until a connection is
			// established.
			// The default value is zero, that means the timeout is not
			// used.

			HttpConnectionParams.setConnectionTimeout(httpParams, connectTime);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParams, connectTime);
		} else {

			// 默认超时设置为20秒
			HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
			HttpConnectionParams.setSoTimeout(httpParams, 20000);

		}

		// Stays "" if anything throws. The status code is not examined here, so any status's body
		// is returned, unlike sendGet, which requires 200.
		String result = "";
		try {

			// Fields are paired by index through getParams and form-encoded as UTF-8.
			httppost.setEntity(new UrlEncodedFormEntity(getParams(keys, values),
					"UTF-8"));
			HttpResponse response = mClient.execute(httppost);

			HttpEntity resEntity = response.getEntity();
			// 返回数据
			if (resEntity != null) {
				if (isGzip(resEntity)) {
					result = readGzipData(resEntity.getContent());
				} else {
					result = EntityUtils.toString(resEntity);
				}

				
			} else {
				result = "";
			}

		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Posts a multipart entity the caller built. A timeout of 0 or less leaves client defaults.
	 * The body is read without gzip handling, and "" is returned on failure.
	 */
	public static String SendMultipartFile(String url, MultipartEntity mpEntity,
			int timeout) {

		HttpPost httppost = new HttpPost(url);

		HttpClient httpclient = HttpPostGetUitl.getHttpClient(App.app);
		if (timeout > 0) {
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			HttpParams httpParams = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
			HttpConnectionParams.setSoTimeout(httpParams, timeout);
		}
		httppost.setEntity(mpEntity);
		String result = "";
		try {
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
				result = EntityUtils.toString(resEntity);
			} else {
				result = "";
			}

		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * http get 协议访问url
	 * 
	 * @param url
	 *            访问的URL
	 * @return 是否访问成功
	 */
	public static boolean sendGet(String url) {
		// Uses a 12 s timeout. Returns true only for a status-200 reply with a non-empty body.
		String res=sendGet(url, 12000, false,App.app, null);
		if(res!=null&&res.length()>0){
			return true;
		}
		return false;
	}
	/**
	 * http get 协议访问url
	 * 
	 * @param url
	 *            访问的URL
	 * @param ti
	 *            超时时间,如果超时时间小于等于0，不设置超时时间
	 * @return 返回的数据，如果访问失败或者超时，返回""
	 */
	public static String sendGet(String url, int ti) {

		// A ti of 0 or less sets no timeout, so the client defaults apply.
		return sendGet(url, ti, false,App.app, null);
	}
	
	/**
	 * http get 协议访问url
	 * 
	 * @param url
	 *            访问的URL
	 * @param ti
	 *            超时时间,如果超时时间小于等于0，不设置超时时间
	 * @return 返回的数据，如果访问失败或者超时，返回""
	 */
	public static String sendGet(String url, int ti,String charSet) {

		// charSet applies only to non-gzip bodies; gzip bodies are always read as UTF-8.
		return sendGet(url, ti, false,App.app, charSet);
	}	

	public static String sendGetAuto(String url, int ti) {

		return sendGet(url, ti, !HttpPostGetUitl.isWap(App.app),App.app, null);

	}	
	
	
	/**
	 * http get 协议访问url
	 * 
	 * @param url
	 *            访问的URL
	 * @param ti
	 *            超时时间
	 * @param mIsGzip
	 *            是否请求gzip压缩(按返回的Content-Encoding解析)
	 * @param context
	 *            上下文
	 * @return 返回的数据，如果访问失败或者超时，返回""
	 * */
	private static String sendGet(String url, int ti, boolean mIsGzip,Context context, String charSet) {

		// Only a 200 status yields a body. Any other status, a missing entity or an exception
		// returns "".
		String strResult = "";
		HttpGet httpRequest = new HttpGet(url);
		if (mIsGzip) {
			httpRequest.addHeader("Accept-Encoding", "gzip");
		}
		
		HttpClient mClient = HttpPostGetUitl.getHttpClient(context);

		if (ti > 0) {
			HttpParams httpParams = mClient.getParams();
			// Set the timeout in milliseconds until a connection is
			// established.
			// The default value is zero, that means the timeout is not
			// used.
			HttpConnectionParams.setConnectionTimeout(httpParams, ti);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParams, ti);
		}
		try {
			HttpResponse httpResponse = mClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				HttpEntity resEntity = httpResponse.getEntity();
				// 获取返回的数据
				if (resEntity != null) {

					if (isGzip(resEntity)) {
						strResult = readGzipData(resEntity.getContent());
					} else {
						if(charSet!=null){
							strResult = EntityUtils.toString(resEntity,charSet);
						}else{
							strResult = EntityUtils.toString(resEntity);
						}
					
					}

					
				} else {
					strResult = "";
				}

			} else {
				strResult = "";
			}
		} catch (Exception e) {

		}
		return strResult;
	}

	/**
	 * Null arrays or unequal lengths give an empty list, so the request carries no fields at all.
	 * For example, keys {"id","limit"} with values {"5"} sends nothing.
	 */
	private static ArrayList<BasicNameValuePair> getParams(String[] keys,
			String[] values) {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		if (keys == null || values == null || keys.length != values.length) {
			return params;
		}
		for (int i = 0; i < keys.length; i++) {
			params.add(new BasicNameValuePair(keys[i], values[i]));
		}

		return params;
	}

	/** True when the response says its body is gzip (Content-Encoding); a server may ignore Accept-Encoding. */
	private static boolean isGzip(HttpEntity entity) {
		Header encoding = entity.getContentEncoding();
		return encoding != null && "gzip".equalsIgnoreCase(encoding.getValue());
	}

	/**
	 * Decompresses and decodes as UTF-8 in 100-char chunks until read signals end of stream. Any
	 * error discards the partial text and returns "".
	 */
	private static String readGzipData(InputStream inputStream) {
		String result = "";
		try {

			BufferedInputStream bis = new BufferedInputStream(inputStream);
			GZIPInputStream mGzipInputStream = new GZIPInputStream(bis);

			InputStreamReader reader = new InputStreamReader(mGzipInputStream,
					"utf-8");// 考虑到编码格式

			char[] data = new char[100];
			int readcount = 0;
			StringBuffer sb = new StringBuffer();
			while ((readcount = reader.read(data)) > 0) {
				sb.append(data, 0, readcount);
			}

			reader.close();
			return sb.toString();

		} catch (Exception e) {

		}

		return result;

	}

	/**
	 * Returns the raw response so the caller can stream the entity. No timeout is set and the
	 * status is not checked. Null on failure.
	 */
	public static HttpResponse getInputStreamFromURL(String url) {
		HttpClient httpClient = getHttpClient(App.app);

		HttpUriRequest request = new HttpGet(url);

		HttpResponse response = null;

		try {
			response = httpClient.execute(request);
		} catch (Exception e) {

		}
		return response;
	}

	/**
	 * Returns -1 without a response or entity. An unknown length (-1 from the entity) passes
	 * through unchanged, and the int cast truncates lengths beyond the int range.
	 */
	public static int getSizeFromResponse(HttpResponse response) {
		if (response == null || response.getEntity() == null) {
			return -1;
		}
		return (int) response.getEntity().getContentLength();
	}

	/**
	 * Null when the response is null or reading the content throws.
	 */
	public static InputStream getInputStreamFromResponse(HttpResponse response) {
		InputStream inputStream = null;
		try {
			if (response != null) {
				inputStream = response.getEntity().getContent();
			}
		} catch (Exception e) {

		}
		return inputStream;
	}

	public static HttpClient getHttpClient(Context mContext) {
		// A new client per call keeps timeouts set by one request from affecting another. A proxy
		// is added only for TYPE_CM_CU_WAP and TYPE_CT_WAP; every other type connects directly.
		HttpClient httpClient = new DefaultHttpClient();

		int netType = checkNetworkType(mContext);
		if (netType == TYPE_CM_CU_WAP) {

			httpClient.getParams().setParameter("http.route.default-proxy",
					new HttpHost("10.0.0.172", 80));

		} else if (netType == TYPE_CT_WAP) {
			httpClient.getParams().setParameter("http.route.default-proxy",
					new HttpHost("10.0.0.200", 80));
		}

		return httpClient;
	}

	/**
	 * 判断当前网络是否为wap，包括中国移动中国联通的WAP模式以及中国电信的wap
	 * 
	 * @return
	 */
	public static boolean isWap(Context mContext) {

		// True only for the two WAP codes, which is what switches gzip off in the Auto methods.
		int netType = HttpPostGetUitl.checkNetworkType(mContext);

		if (netType == TYPE_CM_CU_WAP || netType == TYPE_CT_WAP) {
			return true;
		}

		return false;
	}

	/**
	 * 判断当前网络是否为wifi
	 * 
	 * @return
	 */
	public static boolean isWifi(Context context) {

		// Looks at the Wi-Fi interface specifically, whether or not it is the active network.
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		return wifi != null && wifi.isConnected();
	}

	public static int checkNetworkType(Context mContext) {
		// Resolves the code in order: an absent or unavailable network gives OTHER, Wi-Fi gives
		// WIFI, and for mobile an APN user starting with ctwap gives CT_WAP. Otherwise, extra info
		// equal to cmwap, 3gwap or uniwap in any case gives CM_CU_WAP. Other network types, or any
		// exception, leave TYPE_OTHER_NET.
		int netType = TYPE_OTHER_NET;

		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo mobNetInfoActivity = connectivityManager
					.getActiveNetworkInfo();

			if (mobNetInfoActivity == null || !mobNetInfoActivity.isAvailable()) {

				netType = TYPE_OTHER_NET;

			} else {
				int netTypeTmp = mobNetInfoActivity.getType();
				if (netTypeTmp == ConnectivityManager.TYPE_WIFI) {
					netType = TYPE_WIFI;

				} else if (netTypeTmp == ConnectivityManager.TYPE_MOBILE) {

					Cursor c = mContext.getContentResolver().query(
							PREFERRED_APN_URI, null, null, null, null);
					if (c != null) {
						// 获取代理内容是cmnet还是ctwap
						c.moveToFirst();
						final String user = c.getString(c
								.getColumnIndex("user"));
						if (!TextUtils.isEmpty(user)) {

							if (user.startsWith(CTWAP)) {
								netType = TYPE_CT_WAP;
								// Returns straight away, so the extra-info check below is skipped
								// for this APN.
								return netType;
							}

						}
						c.close();
					}

					// 移动联通的wap模式判定

					String netMode = mobNetInfoActivity.getExtraInfo();

					if (netMode != null) {
						netMode = netMode.toLowerCase();
						if (netMode.equals(CMWAP) || netMode.equals(WAP_3G)
								|| netMode.equals(UNIWAP)) {
							netType = TYPE_CM_CU_WAP;
						} else {
							netType = TYPE_OTHER_NET;
						}
					} else {
						netType = TYPE_OTHER_NET;
					}

				}

			}

		} catch (Exception e) {
		}

		return netType;
	}

	/**
	 * 获取网络
	 * 
	 * @return 网络连接状态
	 */
	public static int checkNetwork() {
		// Results are 1 for mobile only, 2 for Wi-Fi only, 3 for both and 4 for neither. A missing
		// NetworkInfo leaves its state null, which counts as not connected.
		int t = 1;
		NetworkInfo.State mobilestate = null;
		NetworkInfo.State wifistate = null;
		ConnectivityManager conMan = (ConnectivityManager) App.app
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			mobilestate = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		} // mobile
		catch (Exception e) {
			e.printStackTrace();
		}
		try {
			wifistate = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		} // wifi
		catch (Exception e) {
			e.printStackTrace();
		}
		if (wifistate != NetworkInfo.State.CONNECTED
				&& mobilestate == NetworkInfo.State.CONNECTED) {
			t = 1; // "GPRS已连接";
		} else {
			if (mobilestate != NetworkInfo.State.CONNECTED && wifistate == NetworkInfo.State.CONNECTED) {
				t = 2; // "GPRS未连接 ";
			} else if (mobilestate == NetworkInfo.State.CONNECTED
					&& wifistate == NetworkInfo.State.CONNECTED) {
				t = 3; // "GPRS和wifi连接都已连接 ";
			} else if (mobilestate != NetworkInfo.State.CONNECTED
					&& wifistate != NetworkInfo.State.CONNECTED) {
				t = 4; // "GPRS和wifi连接都未连接 ";
			} else {
				t = 0; // "wifi未连接 "
			}
		}
		return t;
	}

	
	
	/**
	 * 检查网络状态 ,true 网络可用，false 网络不可用
	 * 
	 * @param act
	 * @return
	 */
	public static boolean checkNetWork(Context act) {
		// True when the active network exists and is available. The application context is used
		// for the lookup.
		boolean available = false;
		ConnectivityManager manager = (ConnectivityManager) act
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo networkinfo = manager.getActiveNetworkInfo();
			if (networkinfo != null && networkinfo.isAvailable())
				available = true;
		}
		return available;
	}
	
	
	

}
