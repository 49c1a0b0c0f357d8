/*
 * A third-party login screen that loads a provider's authorization page in a WebView and turns the
 * session id that page yields into a stored nickname. The provider comes from the intent extra,
 * with Weibo when it is absent, and both the start URL and the success URL are read from manifest
 * meta-data. BaseWebViewClient gets the success URL and CustomHandler, which receives page-load,
 * authorization and user-info messages. On authorization success, GetNickAsyTask fetches the
 * nickname with the session id; on its success the nickname is saved, result 4 is set and the
 * activity finishes.
 */
package com.zaltador.oauth.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.zaltador.oauth.App;
import com.zaltador.oauth.BaseActivity;
import com.zaltador.oauth.BaseHandler;
import com.zaltador.oauth.BaseWebViewClient;
import com.zaltador.oauth.CustomProgressDialog;
import com.zaltador.oauth.LoginAuthType;
import com.zaltador.oauth.service.NetService;
import com.zaltador.oauth.util.CommonUtil;
import com.zaltador.oauth.util.SharePrefHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyAuthActivity extends BaseActivity {
	public static String TAG = ThirdPartyAuthActivity.class.getSimpleName();
	private WebView webView;
	/**
	 * Default provider, replaced in onCreate when the intent carries a LoginAuthType.
	 */
	protected LoginAuthType authType = LoginAuthType.Weibo;
	/**
	 * Manifest meta-data keys: the first three give each provider's start page, and url_login_succ
	 * gives the URL handed to BaseWebViewClient.
	 */
	protected String MetaData_QQ = "url_login_by_qq";
	protected String MetaData_RenRen = "url_login_by_renren";
	protected String MetaData_Weibo = "url_login_by_weibo";
	protected String MetaData_Login_Succ = "url_login_succ";
	protected String LoginAuthUrl =null;
	protected String LoginSuccUrl =null;
	private Handler  handler=null;
	private CustomProgressDialog dialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout is built in code and getMainContentLayout returns 0, so the WebView added to
		// this root is the page content.
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		setMainContent(root);

		LoginAuthType type = (LoginAuthType) getIntent().getSerializableExtra("extra");
		if (type != null) {
			authType = type;
		}
		
		// Must run before setupWebView, which passes LoginSuccUrl to the web client.
		initURL(getMetaDataNameByType(authType));
		// cookie manger
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		// Session cookies are cleared before the first load, so a session cookie from an earlier
		// page load is not sent to the provider.
		CookieManager.getInstance().removeSessionCookie();
		
		// Created before setupWebView because the web client is given the handler at construction
		// and would otherwise receive null.
		handler = new CustomHandler(ctx);
		
		webView = setupWebView(authType);
		
		root.addView(webView);
		webView.loadUrl(LoginAuthUrl);
		showBusyDialog("请稍候...");
	}

	@Override
	protected void onDestroy() {
		// Closes a dialog still showing when the activity is destroyed.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();

		super.onDestroy();
	}

	private String getMetaDataNameByType(LoginAuthType type) {
		String name = null;
		// Any type other than these three leaves name null.
		switch (type) {
		case RenRen:
			name = MetaData_RenRen;
			break;
		case QQ:
			name = MetaData_QQ;
			break;
		case Weibo:
			name = MetaData_Weibo;
			break;
		}
		
		return name;
	}
	
	public void initURL(String metaDataName) {
		
		try {
			
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			// If the package lookup fails, both URL fields stay null.
			LoginAuthUrl = (String)appInfo.metaData.get(metaDataName);
			App.debugLog(TAG, "LoginAuthUrl-->"+LoginAuthUrl);
			LoginSuccUrl = (String)appInfo.metaData.get(MetaData_Login_Succ);
			App.debugLog(TAG, "LoginSuccUrl-->"+LoginSuccUrl);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private WebView setupWebView(LoginAuthType type) {
		final WebView view = new WebView(this);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		view.setInitialScale(100);
		view.setVerticalScrollBarEnabled(false);

		BaseWebViewClient webViewClient = new BaseWebViewClient(ctx,handler,LoginSuccUrl);
		view.setWebViewClient(webViewClient);

		WebSettings setting = view.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setBuiltInZoomControls(true);

		view.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// Page alerts appear as a native dialog. Confirming the JsResult on OK lets the
				// page script continue, and returning true tells the WebView the alert is handled.
				new AlertDialog.Builder(ThirdPartyAuthActivity.this)
						.setTitle("网页:").setMessage(message)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								result.confirm();
							}
						}).create().show();

				return true;
			}

		});

		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// Back steps through the page history while there is one; otherwise false is
				// returned and the key gets its default handling.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (view.canGoBack()) {
							view.goBack();
							result = true;
						}
					}
				}

				return result;
			}
		});

		return view;
	}

	@Override
	protected int getMainContentLayout() {
		return 0;
	}

	@Override
	protected void initBaseView() {
		setTopBarLeftBtnListener("返回", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void setListener() {

	}

	protected void showBusyDialog(String msg) {
		// Any earlier dialog is dismissed first, so a new load start replaces the dialog rather
		// than stacking a second one.
		dimissDialog();
		dialog = CustomProgressDialog.createDialog(this);
		dialog.setContentMsg(msg);
		dialog.show();
	}

	protected void dimissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	class CustomHandler extends BaseHandler{
		
		public	CustomHandler(Context ct){
			super(ct);
		}
		@Override
		public void handleSelfMsg(Message msg) {
			
			// GetUserInfoError and GetUserInfoSucc come from GetNickAsyTask, and the latter carries
			// the nickname in obj. GetAuthFromWebPageSucc carries the session id in obj, and
			// WebPageLoadOver and WebPageLoadStart hide or show the busy dialog.
			switch (msg.what) {
			case App.GetUserInfoError:
				CommonUtil.showToast(ctx, "获取用户昵称失败");
				dimissDialog();
				break;
				
			case App.GetUserInfoSucc:
				
				String nick = (String)msg.obj;
				
				SharePrefHelper.getInstance(ctx).writeData("nickName", nick);
				dimissDialog();
				setResult(4);
				finish();
				break;
			case App.WebPageLoadError:
				CommonUtil.showToast(ctx, "加载失败");
				dimissDialog();
				break;
			case App.GetAuthFromWebPageSucc:
				CommonUtil.showToast(ctx, "身份验证成功");
				String sid = (String)msg.obj;
				// The session id in obj becomes the sid that GetNickAsyTask posts. The busy dialog
				// is not dismissed here; GetUserInfoSucc or GetUserInfoError does that.
				new GetNickAsyTask().execute(sid);
				break;
			case App.GetAuthFromWebPageFail:
				CommonUtil.showToast(ctx, "身份验证失败");
				dimissDialog();
				break;
				

			case App.WebPageLoadOver:
				dimissDialog();
				break;
			case App.WebPageLoadStart:
				// Shown again on each page start; showBusyDialog replaces any dialog already up.
				showBusyDialog("请稍候...");
				break;
			default:
				break;
			}
		}

		@Override
		public void failMsgCallback() {
			
		}
		
	}
	
	
	/**
	 * 异步获取用户昵称
	 */
	private class GetNickAsyTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {

			doHttpPost(App.INFO_URL, "sid="+params[0]);
			// Returns the raw reply to posting "sid=" plus the session id to INFO_URL.
			return doHttpPost(App.INFO_URL, "sid="+params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// A null reply, a non-zero error_code, a missing key (getInt and getString throw) or
			// bad JSON all end as GetUserInfoError.
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int errorCode = jsonObject.getInt("error_code");
					if (errorCode == 0) {
						
						// userinfo holds a JSON object written as a string, so it is parsed a
						// second time: {"error_code":0,"userinfo":"{\"username\":\"amy\"}"} yields
						// "amy".
						String userInfoJson = jsonObject.getString("userinfo");
						JSONObject userJson = new JSONObject(userInfoJson);
						
						String userName = userJson.getString("username");
						
						Message msg = new Message();
						msg.what = App.GetUserInfoSucc;
						msg.obj = userName;
						handler.sendMessage(msg);
						
					} else {
						handler.sendEmptyMessage(App.GetUserInfoError);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(App.GetUserInfoError);
				}
			} else
				handler.sendEmptyMessage(App.GetUserInfoError);

		}
		protected String doHttpPost(String url, String params) {
			return NetService.getInstance(ctx).doHttpPost(url,params);
		}
	}
}
