/*
 * The username and password login screen. onCreate reads the area and the meta-data name from the
 * launching Intent and builds the access-token address from manifest meta-data. Pressing login
 * checks the password and starts AuthorizeTask, and LoginHandler calls onLoginSucc when it
 * receives LoginSucc. onLoginSucc returns the stored session id and nickname to the caller with
 * App.ResultSessionId. The sign-up and third-party buttons start child activities, and result code
 * 4 or Result_Signup_Succ from them takes the same success path. The layout and every view id are
 * looked up by name at runtime through Util.getIdByReflection.
 */
package com.zaltador.oauth.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.zaltador.oauth.App;
import com.zaltador.oauth.BaseActivity;
import com.zaltador.oauth.BaseHandler;
import com.zaltador.oauth.LoginAuthType;
import com.zaltador.oauth.util.CommonUtil;
import com.zaltador.oauth.util.SharePrefHelper;
import com.zaltador.oauth.util.Util;

public class OAuthActivity extends BaseActivity{
	public static final String TAG = "LoginActivity";
	private EditText loginAccount = null;
	private EditText loginPasswd = null;
	
	/**
	 * Created in onCreate and handed to every AuthorizeTask this screen starts, so task messages
	 * come back here.
	 */
	protected LoginHandler handler = null;
	
	/**
	 * The manifest meta-data key taken from the Intent extra "extra". It is also passed to
	 * SignInActivity so sign-up uses the same API base.
	 */
	private String mMetaDataName;
	
	private String AuthApi = null;
	
	/**
	 * Stays null if the meta-data lookup fails. AuthorizeTask then returns 3 and reports
	 * AuthorizeError.
	 */
	private String authApiUrl = null;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new LoginHandler(getApplicationContext());
		getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		
		Intent intent = getIntent();
		if(intent != null){
			// Sets the static App.LOCAL_AREA for the whole app. It becomes null when the extra is
			// absent.
			App.LOCAL_AREA = intent.getStringExtra("extra_area");
			mMetaDataName = intent.getStringExtra("extra");
		}
		initURL(mMetaDataName);
	}
	
	protected void initURL(String metaName){
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			AuthApi = (String) appInfo.metaData.get(metaName);
			authApiUrl = AuthApi + "doapi=authorize/getaccesstoken";
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
	}

	@Override
	protected int getMainContentLayout() {
		return Util.getIdByReflection(ctx, "layout", "square_login_view");
	}
	
	@Override
	protected void initBaseView() {
		setTopBarTitle("登录");
		
		setTopBarLeftBtnListener("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		setTopBarRightBtnListener("忘记密码", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String forgetPswUrl = "http://passport.transitapp.example/getpwd.php";
				openUrl(forgetPswUrl);
			}
		});
	}
	
	/**
	 * Any failure to start a viewer, such as having no browser installed, is caught and shown as a
	 * toast instead of crashing.
	 */
	private void openUrl(String forgetPsd) {
		try{
			Uri uri = Uri.parse(forgetPsd);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} catch(Exception e) {
			e.printStackTrace();
			CommonUtil.showToast(ctx, "无可用的浏览器!");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the screen, and repeats are ignored. No result is set
		// on this path, so the caller gets the default cancelled result.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void setListener() {
		int et_account_view_id = Util.getIdByReflection(ctx, "id", "et_account");
		loginAccount = (EditText)findViewById(et_account_view_id);
		// Must run after loginAccount is assigned, because setDefaultAccount writes into that
		// field.
		setDefaultAccount(); //填入上次登录的帐号
		
		int et_pwd_view_id = Util.getIdByReflection(ctx, "id", "et_pwd");
		loginPasswd = (EditText)findViewById(et_pwd_view_id);
		
		int btn_login_view_id = Util.getIdByReflection(ctx, "id", "btn_login");
		View btn_login = findViewById(btn_login_view_id);
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A login task starts only when the checks return true. Otherwise the toast shown
				// by the checks is the only feedback.
				if(checkBeforeLogin())
					doLogin();
			}
		});
		
		int btn_sign_view_id = Util.getIdByReflection(ctx, "id", "btn_sign");
		View btn_sign = findViewById(btn_sign_view_id);
		btn_sign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OAuthActivity.this, SignInActivity.class);
				intent.putExtra("extra", mMetaDataName);
				// Every child activity uses request code 0, so onActivityResult tells them apart
				// only by result code.
				startActivityForResult(intent, 0);
			}
		});
		
		int btn_bang_weibo = Util.getIdByReflection(ctx, "id", "btn_bang_weibo");
		View bang_weibo = findViewById(btn_bang_weibo);
		bang_weibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OAuthActivity.this, ThirdPartyAuthActivity.class);
				intent.putExtra("extra", LoginAuthType.Weibo);
				startActivityForResult(intent, 0);
			}
		});
		
		int btn_bang_qq = Util.getIdByReflection(ctx, "id", "btn_bang_qq");
		View bang_qq = findViewById(btn_bang_qq);
		bang_qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OAuthActivity.this, ThirdPartyAuthActivity.class);
				intent.putExtra("extra", LoginAuthType.QQ);
				startActivityForResult(intent, 0);
			}
		});
		
		int btn_bang_renren = Util.getIdByReflection(ctx, "id", "btn_bang_renren");
		View bang_renren = findViewById(btn_bang_renren);
		bang_renren.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OAuthActivity.this, ThirdPartyAuthActivity.class);
				intent.putExtra("extra", LoginAuthType.RenRen);
				startActivityForResult(intent, 0);
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 4 and Result_Signup_Succ both end this screen through onLoginSucc, which
		// returns whatever session the child stored in preferences.
		if(resultCode == 4){
			onLoginSucc();
		}
		if(resultCode == App.Result_Signup_Succ){
			onLoginSucc();
		}
	}

	
	
	/**
	 * 获取上次登录的账户信息（若有）
	 */
	private void setDefaultAccount(){
		SharePrefHelper pref = SharePrefHelper.getInstance(ctx);
		String account = pref.readData("nickName", null);
		String accountType = pref.readData("accountType", null);
		// Fills the field only when a non-empty nickname was saved by the ordinary login, which
		// AuthorizeTask marks with "nomal_account".
		if(account != null && account.length()>0 && "nomal_account".equals(accountType)){
			loginAccount.setText(account);
		}
	}
	
	/**
	 * 验证登录用户名
	 * @param account
	 * @return 验证消息，如果为null 则验证通过
	 */
	private String checkAccount(String account){
		if(!CommonUtil.isEmailAddress(account)){
			return "您输入的邮箱账号格式有误";
		}
		return null;
	}
	
	/**
	 * 验证密码
	 * @param psw
	 * @return
	 */
	private String checkPasswd(String psw){
		boolean isSucc = false;
		// Passes only at six characters or more, so "12345" returns the message and "123456"
		// returns null.
		if(!psw.equals("") && psw.length()>=6){
			isSucc = true;
		}
		return isSucc?null:"请输入六位长度以上的密码";
	}
	
	/**
	 * 登录前的一些验证
	 * @return
	 */
	private boolean checkBeforeLogin(){
		checkAccount(loginAccount.getText().toString());
		String result = checkPasswd(loginPasswd.getText().toString());
		// A null result means the check passed. Otherwise the message is shown as a toast and
		// login is blocked.
		if(result==null){
			return true;
		}else{
			CommonUtil.showToast(getApplicationContext(), result);
			return false;
		}
	}
	
	/**
	 * In handleSelfMsg it acts only on LoginSucc, showing a toast and returning the session to the
	 * caller.
	 */
	class LoginHandler extends BaseHandler{

		public LoginHandler(Context ct) {
			super(ct);
		}

		@Override
		public void handleSelfMsg(Message msg) {
			if(msg.what == App.LoginSucc){
				CommonUtil.showToast(ctx, "账号绑定成功");
				onLoginSucc();
			}
		}

		@Override
		public void failMsgCallback() {
		}
		
	}
	
	/**
	 * 登录线程入口
	 */
	protected void doLogin() {	
		String account = loginAccount.getText().toString();
		String passwd = loginPasswd.getText().toString();
		// The argument order must match AuthorizeTask.doInBackground. A null authApiUrl makes the
		// task report AuthorizeError.
		new AuthorizeTask(this, handler).execute(account, passwd, authApiUrl);
	}
	
	protected void onLoginSucc() {

		// Reads the values AuthorizeTask or a child activity saved. setResult must come before
		// finish so the caller receives them.
		String sessionId = SharePrefHelper.getInstance(ctx).readData("sessionId", null);
		String accountStr = SharePrefHelper.getInstance(ctx).readData("nickName", null);
		Intent intent = new Intent();
		intent.putExtra("extra", sessionId);
		intent.putExtra("extra_nick", accountStr);
		setResult(App.ResultSessionId, intent);
		finish();
	}

}
