/*
 * Watches a WebView's navigation for URLs that begin with BindURL, parses their query string into
 * a Result, stores the session id, token, user id and account type in shared preferences, and
 * reports success or failure to the handler. Both shouldOverrideUrlLoading and onPageStarted run
 * this path, so one callback URL can produce it twice. Page-finished and load-error events are
 * forwarded as plain messages.
 */
package com.zaltador.oauth;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltador.oauth.util.SharePrefHelper;

/**
 * Base Web View 处理自定义回调URL
 *
 */
public class BaseWebViewClient extends WebViewClient {

	protected Handler handler;
	private final String BindURL;
	private static final String TAG = "BaseWebViewClient";
	private final Context ctx;

	public BaseWebViewClient(Context ctx, Handler h, String BindURL) {
		this.handler = h;
		this.BindURL = BindURL;
		this.ctx = ctx;
	}
	
    
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean retFlag = false;
		App.debugLog(TAG, "shouldOverrideUrlLoading--->" + url);
		// Returning true keeps the WebView from loading the callback URL; other URLs get the
		// default decision.
		if (url.startsWith(BindURL)) {
			Result ret = parseTargetURL(url);
			handleResult(ret);
			// Don't load this URL in other browsers
			retFlag = true;
		} else {
			retFlag =  super.shouldOverrideUrlLoading(view, url);
		}
		return retFlag;
	}
	
    @Override
    public void onPageStarted(WebView view, String url, Bitmap icon) {
        App.debugLog(TAG, "onPageStarted--->" + url);
        // Handles a callback URL when its load starts, even if shouldOverrideUrlLoading did not
        // intercept it.
        if (url.startsWith(BindURL)) {
            Result ret = parseTargetURL(url);
            handleResult(ret);
        }
    }
	
	  @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler,  SslError error){   
          // 证书无效时不继续加载
          handler.cancel();
      }
    
	
    
    @Override
    public void onPageFinished(WebView view, String url) {
        App.debugLog(TAG, "onPageFinished--->" + url);
        // Sent for every finished page, callback URLs included.
        handler.sendEmptyMessage(App.WebPageLoadOver);
    }
    
    
    @Override
    public void onReceivedError(WebView view, int errorCode,
    		String description, String failingUrl) {

    	handler.sendEmptyMessage(App.WebPageLoadError);
    	
    	super.onReceivedError(view, errorCode, description, failingUrl);
    }
    
    
    /**
     * parse URL to get Authorization 
     * such as accesstoken or user id
     * @param url request URL
     * @return custom from return
     */
	protected Result parseTargetURL(String url) {
        App.debugLog(TAG, "parseTargetURL:" + url);
 
        // With no '?', indexOf gives -1 and the whole URL is parsed as the query; substring never
        // returns null, so a Result is always built.
        String param = url.substring(url.indexOf('?') + 1);
        Result result = null;
        
        if (param != null) {
        	// init result
        	result = new Result();
        	
            // For "cb?sid=1&access_token=2" this yields "sid=1" and "access_token=2"; values are
            // taken raw, without URL decoding.
            String[] pairs = param.split("&");
            for (String pair : pairs) {
                setValue(result, pair);
            }
        }
        
        return result;
	}
	
	protected void handleResult(Result result) {
		// Both token and sessionId must be present; uid and from are written even when null.
		if (result.token != null && result.sessionId != null) {
			// 保存授权信息
			SharePrefHelper shared = SharePrefHelper.getInstance(ctx);
			shared.writeData("sessionId", result.sessionId);
			shared.writeData("accesstoken", result.token);	
			shared.writeData("userId",result.uid);
			shared.writeData("accountType", result.from);
			
			Message msg = new Message();
			msg.what = App.GetAuthFromWebPageSucc;
			msg.obj = result.sessionId;
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(App.GetAuthFromWebPageFail);
		}
		result.token = null; // init token sessionId
		result.sessionId = null;
	}
	
	protected void setValue(Result result, String param) {
	    int pos = param.indexOf("=");
	    // Without '=', pos is -1 and both key and value become the whole pair, so a bare "sid"
	    // sets sessionId to "sid".
	    String key = pos > -1 ? param.substring(0, pos) : param;
	    // Keys match as substrings anywhere in the key, tested in this order, so "xsid=1" sets
	    // sessionId; the value is not searched.
	    if (key.indexOf(Result.SESSION_ID) > -1) {
	        result.sessionId = param.substring(pos + 1);
	    } else if (key.indexOf(Result.TOKEN) > -1) {
	        result.token = param.substring(pos + 1);
	    } else if (key.indexOf(Result.USER_ID) > -1) {
	    	result.uid  = param.substring(pos + 1);
	    } else if (key.indexOf(Result.From) > -1) {
	    	result.from = param.substring(pos + 1);
	    }
	}
	
	/**
	 * Plain holder filled by setValue; the constants are the query keys it searches for.
	 */
	static class Result {
	    public String token;
	    public String sessionId;
	    public String uid;
	    public String from;
	    
	    public static final String TOKEN = "access_token";
	    public static final String SESSION_ID = "sid";
	    public static final String USER_ID = "userid";
	    public static final String From = "from";
	}

	
}
