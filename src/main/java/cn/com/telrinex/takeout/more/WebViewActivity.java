/*
 * Shows a web page inside the app and closes it on a button tap, on back with no history, or when
 * there is no network. Loading waits for the first onResume: startLoad picks the URL from the
 * "flag" extra, records it in mHome, sets up the WebView, shows a progress dialog and loads. Link
 * clicks and back presses call setBridge before navigating, so the JavaScript object is attached
 * or removed for the target page. The chrome client closes the dialog early in the load and starts
 * an image picker, whose result returns to the page through uploadMessage in onActivityResult.
 */
package cn.com.telrinex.takeout.more;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zutil.getdata.HttpPostGetUitl;

import com.umeng.analytics.MobclickAgent;

/**
 * 网页
 */
@TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
public class WebViewActivity extends Activity {

	private WebView mWebView;
	private Button mButton;
	private ProgressDialog mProgressDialog;
	/**
	 * Once true, showProgressDialog does nothing; because onResume sets it right after the first
	 * startLoad, later link clicks never show a dialog.
	 */
	private boolean mLoadSuccess = false;
	private Uri mHome;// the page the activity opens: the bridge serves its host alone

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The load runs once per activity instance, on its first resume; later resumes keep the
		// current page.
		if (!mLoadSuccess) {
			startLoad();
			mLoadSuccess = true;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web_view);

		mWebView = (WebView) findViewById(R.id.takeout_webview);

		mButton = (Button) findViewById(R.id.takeout_webview_button);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void startLoad() {
		// With no network the activity finishes without loading, so mHome stays unset.
		if (!HttpPostGetUitl.checkNetWork(this)) {
			App.app.comm.showToast("无法连接网络");
			finish();
		} else {
			String url;
			String flag = getIntent().getStringExtra("flag");
			// Any flag other than "chuxing" builds the square URL from saved AccessToken and
			// LastViewTime values, each empty when unset.
			if (flag.equals("chuxing")) {
				url = "http://m.transit.example";
			} else {
				String accessToken = App.app.comm.getConfigParams(
						"cn.zaltador.msquare.cookie", "AccessToken", "");
				String LastViewTime = App.app.comm.getConfigParams(
						"cn.zaltador.msquare.cookie", "LastViewTime", "");
				url = "https://m.square.example/qu?accesstoken=" + accessToken
						+ "&lastviewtime=" + LastViewTime;
			}
			// mHome must be set before any navigation, since setBridge compares every later page
			// against it.
			mHome = Uri.parse(url);
			setWebView();
			showProgressDialog();
			mWebView.loadUrl(url);
		}
	}

	private void setWebView() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The fixed initial scale of 100 is applied only on versions below Ice Cream Sandwich.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mWebView.setInitialScale(100);
		}
		mWebView.requestFocus();
		// 滚动条
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				showProgressDialog();
				setBridge(url);
				view.loadUrl(url);
				view.requestFocus();
				return true;
			}
		});

		mWebView.setWebChromeClient(new MyWebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// The dialog closes at 70% rather than 100%, and the null reset makes this happen
				// once per dialog; errors from cancel are ignored.
				if (newProgress >= 70 && mProgressDialog != null) {
					try {
						mProgressDialog.cancel();
					} catch (Exception e) {
					}
					mLoadSuccess = true;
					mProgressDialog = null;
				}
			}
		});
		// The bridge starts attached because the first page is mHome itself.
		mWebView.addJavascriptInterface(new SquareJObj(App.app.comm),"ZaltaDorSquare");
	}

	/** The bridge is kept for pages of the home's scheme and host; another page loads without it. */
	private void setBridge(String url) {
		Uri page = Uri.parse(url);
		if (mHome.getScheme().equals(page.getScheme()) && mHome.getHost().equals(page.getHost())) {
			mWebView.addJavascriptInterface(new SquareJObj(App.app.comm), "ZaltaDorSquare");
		} else {
			mWebView.removeJavascriptInterface("ZaltaDorSquare");
		}
	}

	private void showProgressDialog() {
		if (!mLoadSuccess) {
			// An open dialog is closed and replaced, so at most one is ever shown.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				try {
					mProgressDialog.dismiss();
					mProgressDialog.cancel();
				} catch (Exception e) {
				}
				mProgressDialog = null;
			}
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setMessage("页面加载中，请稍等...");
			mProgressDialog.show();
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Before going back, the bridge is set for the entry one step behind the current index,
		// the page that goBack will show.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			WebBackForwardList list = mWebView.copyBackForwardList();
			setBridge(list.getItemAtIndex(list.getCurrentIndex() - 1).getUrl());
			mWebView.goBack();
		} else if (keyCode == KeyEvent.KEYCODE_BACK && !mWebView.canGoBack()) {
			finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;

	}

	// Web容器事件
	private class MyWebChromeClient extends WebChromeClient {
		/**
		 * All three overloads store the page's callback and ask only for images; acceptType and
		 * capture are ignored.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadFile) {
			uploadMessage = uploadFile;

			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "选择图片"),
					FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadFile,
				String acceptType) {
			uploadMessage = uploadFile;

			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "选择图片"),
					FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadFile,
				String acceptType, String capture) {
			uploadMessage = uploadFile;

			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "选择图片"),
					FILECHOOSER_RESULTCODE);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		// The callback always gets a value, null when the picker was cancelled or returned no
		// intent, and is then cleared so it is used only once.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == uploadMessage)
				return;

			Uri result = (intent == null || resultCode != RESULT_OK) ? null
					: intent.getData();

			uploadMessage.onReceiveValue(result);
			uploadMessage = null;

		}
	}

	private static final int FILECHOOSER_RESULTCODE = 9999;

	private ValueCallback<Uri> uploadMessage;
}
