/*
 * Shows a server web page inside a WebView, picked by the intent's "flag" and "id" extras, with a
 * progress dialog over each load. onCreate builds the page address from the flag, checks the
 * network and starts the load. From then on two client objects drive the screen: the chrome client
 * turns page JavaScript alerts into native dialogs, and the view client tracks loads. The shared
 * message field also counts loads: after the first finished load it is switched to the submit
 * text, so the next finished load counts as a submission, which toasts a thank-you and closes the
 * activity once, guarded by isExit.
 */
package cn.com.telrinex.takeout.query;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.telrinex.takeout.comm.BaseActivity;
import cn.com.telrinex.takeout.main.App;
import cn.com.telrinex.takeout.main.R;
import cn.com.telrinex.takeout.zutil.ActivityUtil;
import cn.com.telrinex.takeout.zutil.getdata.HttpPostGetUitl;

public class ErrorActivity extends BaseActivity {
	/**
	 * Values of the "flag" intent extra; each one selects one of the page addresses below in
	 * onCreate.
	 */
	public static final int businessFlag = 1;
	public static final int menuFlag = 2;
	public static final int otherFlag_fd = 3;
	public static final int otherFlag_menu = 4;
	public static final int businessErrorFlag = 5;
	private String businessErrorUrl = "http://waimai.example/waimai_ht/wap/cant.php?id=";
	private String businessUrl = "http://waimai.example/waimai_ht/wap/cant2.php?id=";
	private String menuUrl = "http://waimai.example/waimai_ht/wap/menu.php?id=";
	private String otherUrl = "http://waimai.example/waimai_ht/wap/other.php";
	private WebView mView;
	private String url;
	private  ProgressDialog mProgressDialog;
	@Override
	public void setLayoutID() {
		layoutId = R.layout.takeout_error_main;
	}
	private boolean isExit;
	private int flag;

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isExit=false;
		// A missing flag reads as -1, which matches no case and falls to the final unknown-error
		// branch.
		flag=getIntent().getIntExtra("flag", -1);
		url="";
		if(flag==businessFlag){
			int id=getIntent().getIntExtra("id", -1);
			if(id==-1){
				ActivityUtil.showMessage("未知错误");
				finish();
			}else{
				url=businessUrl+id;
			}
		}else if(flag==menuFlag){
			int id=getIntent().getIntExtra("id", -1);
			if(id==-1){
				ActivityUtil.showMessage("未知错误");
				finish();
			}else{
				// For example, flag 2 with id 7 gives the menu address plus 7 plus a fendian type
				// parameter.
				url=menuUrl+id+"&type=fendian";
			}
		}else if(flag==otherFlag_fd){
			int id=getIntent().getIntExtra("id", -1);
			url=otherUrl+"?bid="+id;
		}else if(flag==otherFlag_menu){
			int id=getIntent().getIntExtra("id", -1);
			url=otherUrl+"?menuid="+id+"&type=fendian";
		}else if(flag==businessErrorFlag){
			int id=getIntent().getIntExtra("id", -1);
			url=businessErrorUrl+id;
		}else{
			ActivityUtil.showMessage("未知错误");
			finish();
		}
		boolean isNetWork = HttpPostGetUitl.checkNetWork(this);
		if (!isNetWork) {
			ActivityUtil.showMessage("网络不可用");
			finish();
			return;
		} else {
			mProgressDialog=new ProgressDialog(this);
			// The first load shows this text; onPageFinished later compares message with the
			// submit text to tell the first load from a later one.
			message="正在加载信息";
			mProgressDialog.setMessage(message);
			mView = (WebView) findViewById(R.id.takeout_error_webview);
			mView.getSettings().setJavaScriptEnabled(true);
			mView.requestFocus();
				mView.setWebChromeClient(mChromeClient);
				mView.setWebViewClient(mClient);
			mView.loadUrl(url);
		}
	}
	private String message="";
	private WebChromeClient mChromeClient=new WebChromeClient(){

		@Override
		public boolean onJsAlert(WebView view, String url, final String message,final JsResult result) {
			// With otherFlag_fd no dialog appears and every alert is confirmed at once.
			if(flag!=otherFlag_fd){
			AlertDialog.Builder mBuilder=new AlertDialog.Builder(ErrorActivity.this);
			mBuilder.setMessage(message);
			mBuilder.setIcon(android.R.drawable.ic_dialog_info);
			mBuilder.setTitle("消息");
			mBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// indexOf > 0 needs the substring after the first character; a match at index
					// 0 only confirms and keeps the page open.
					if(message.indexOf("不存在")>0){
						result.confirm();
						finish();
					}else{
					result.confirm();
					}
				}
			});
			// Dismissed with back or a tap outside, the alert counts as confirmed, so the page goes on.
			mBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					result.confirm();
				}
			});
			mBuilder.create().show();
			}else{
				result.confirm();
			}
			// Returning true marks the alert as handled here, so every path must call
			// result.confirm() or the page script stays blocked.
			return true;
		}
		
	};
	private WebViewClient mClient=new WebViewClient(){
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Runs for every page start, including a form submission, so the dialog covers each
			// load.
			mProgressDialog.show();
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			mProgressDialog.cancel();
			// The first finished load shows the form; the next one follows a submission.
			if(message.equals("正在提交") && !isExit){
				isExit=true;
				App.app.comm.showToast("谢谢，您的修改已提交，请等待工作人员审核！");
				finish();
			}else{
				message="正在提交";
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			ActivityUtil.showMessage("连接失败,请检查网络连接是否可用");
			// Setting isExit stops a later onPageFinished from showing the submission toast after
			// a failed load.
			isExit=true;
			finish();
		}
	};
}
