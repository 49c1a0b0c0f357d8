/*
 * A registration screen that checks an email account, a password and a nickname, then hands a
 * UserRegInfo to SignInTask and, once registered, signs the new user in and moves on to the face
 * screen. Each field is checked when it loses focus, and all of them are checked again, with the
 * agreement checkbox, when the next button is pressed. InnerHandler receives the task messages:
 * RegSucc starts AuthorizeTask with the typed credentials and authApiUrl, and LoginSucc opens
 * UserFaceActivity for a result. The result code that screen returns is copied onto this activity,
 * which then finishes.
 */
package com.zaltador.oauth.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltador.oauth.App;
import com.zaltador.oauth.BaseActivity;
import com.zaltador.oauth.BaseHandler;
import com.zaltador.oauth.activity.editUserinfo.UserFaceActivity;
import com.zaltador.oauth.util.CommonUtil;
import com.zaltador.oauth.util.SharePrefHelper;
import com.zaltador.oauth.util.Util;
import com.zaltador.oauth.vo.UserRegInfo;

public class SignInActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
	
	private EditText accountIn = null;
	private EditText passwdIn = null;
	private EditText nickNameIn = null;
	private CheckBox agreementCheckbox = null;
	private TextView agreementRead = null;
	
	/**
	 * Shared with SignInTask and AuthorizeTask, which report back through it. It is created in
	 * onCreate, so both tasks must start after that.
	 */
	private InnerHandler handler = null;
	
	private final String passportUrl ="http://passport.example/treaty.php";
	/**
	 * Base API address read from manifest meta-data. authApiUrl is this value with the token
	 * endpoint query appended, and it is passed to AuthorizeTask.
	 */
	private String AuthApi =null;
	private String authApiUrl=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new InnerHandler(ctx);
		CommonUtil.hideInputWindow(getWindow());
		// The extra names the meta-data key whose value becomes AuthApi.
		String metaDataName = getIntent().getStringExtra("extra");
		initURL(metaDataName);
	}
	

    protected void initURL(String metaDataName) {
    	
    	try {
			// GET_META_DATA is needed for metaData to be filled in; if the package lookup fails,
			// both URL fields stay null.
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			AuthApi = (String)appInfo.metaData.get(metaDataName);
			authApiUrl=AuthApi+"doapi=authorize/getaccesstoken";
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}


	@Override
	protected int getMainContentLayout() {
		
		return Util.getIdByReflection(ctx, "layout", "square_signin_view");
	}

	@Override
	protected void initBaseView() {
		setTopBarTitle("注册");
		setTopBarLeftBtnListener("取消", new View.OnClickListener() { 

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void setListener() {
		// Views are found by resource name through Util.getIdByReflection rather than by R
		// constants, so every id in this class is resolved at run time.
		accountIn = (EditText) findViewById(Util.getIdByReflection(ctx, "id", "et_account"));
		accountIn.setOnFocusChangeListener(this);
		
		passwdIn = (EditText) findViewById(Util.getIdByReflection(ctx, "id", "et_pwd"));
		passwdIn.setOnFocusChangeListener(this);
		
		nickNameIn = (EditText) findViewById(Util.getIdByReflection(ctx, "id", "et_nick_name"));
		nickNameIn.setOnFocusChangeListener(this);
		
		agreementCheckbox = (CheckBox)findViewById(Util.getIdByReflection(ctx, "id", "agreement_check"));
		findViewById(Util.getIdByReflection(ctx, "id", "btn_next")).setOnClickListener(this);
		findViewById(Util.getIdByReflection(ctx, "id", "agreement_read")).setOnClickListener(this);
		
	}	

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Validation runs when a field loses focus, and only the field that lost it is checked; a
		// null message means the input passed.
		if(!hasFocus) {
			String msg = null;
			int id = v.getId();
			if(id==Util.getIdByReflection(ctx, "id", "et_account")) {
				msg = checkAccount(accountIn.getText().toString());
			}else if(id==Util.getIdByReflection(ctx, "id", "et_pwd")){
				msg = checkPasswd(passwdIn.getText().toString());
			}else if(id==Util.getIdByReflection(ctx, "id", "et_nick_name")){
				msg = checkNickName(nickNameIn.getText().toString());
			}
			
			if(msg!=null) {
				CommonUtil.showToast(getApplicationContext(), msg);
			}
		}
	}

	
	
	@Override
	public void onClick(View v) {
		// These are separate ifs, not else-ifs, but since a view has a single id, at most one
		// branch matches.
		int widgetId = v.getId();
		if (widgetId == Util.getIdByReflection(ctx, "id", "btn_top_left")) {
			finish();
		}
		if(widgetId==Util.getIdByReflection(ctx, "id", "btn_next")) {
			onSignInClick();
		}
		if(widgetId==Util.getIdByReflection(ctx, "id", "agreement_read"))
		{
			 Uri url = Uri.parse(passportUrl);
			Intent it=new Intent(Intent.ACTION_VIEW,url);
			startActivity(it);
		}
	}
	
	private void onSignInClick() {	
		if(checkBeforeSignIn()) {
			SharePrefHelper pref = SharePrefHelper.getInstance(ctx);
			// Any token and session id saved from an earlier login are blanked before registering,
			// so the later auto-login starts without them.
			pref.writeData("accesstoken", "");
			pref.writeData("sessionId", "");
			
			signInAction();
		}
	}
	
	private String checkAccount(String input) {
		String msg = null;
		// Returns null when the account is valid, otherwise the message to show.
		if(input.length()==0) {
			msg = "请输入您的邮箱账号"; 
		}else if(!CommonUtil.isEmailAddress(input)) {
			msg = "您输入的邮箱账号格式有误";
		}
		
		return msg;
	}
	
	private String checkPasswd(String input) {
		String msg = null;
		if(input.length()==0) {
			msg = "请设置您的密码";
		}else if(input.length()<6) {
			msg = "请输入六位长度以上的密码";
		}
		return msg;
	}
	
	private String checkNickName(String input) {
		String msg = null;
		Log.i("SignInActivity", "input.length(): " + input.length());
		if(input.length()==0) {
			msg = "请设置您的昵称";
		}else if(input.length()<2||input.length()>20) {
			msg = "请输入两位以上二十位以下长度的昵称";
		}
		return msg;
	}
	
	private boolean checkBeforeSignIn() {
		// Checks stop at the first failing field, but an unchecked agreement box replaces whatever
		// message was found: an empty account with the box unchecked shows the agreement message.
		String msg = checkAccount(accountIn.getText().toString());
		if(msg==null) {
			msg = checkPasswd(passwdIn.getText().toString());
		}
		
		if(msg==null) {
			msg = checkNickName(nickNameIn.getText().toString());
		}
		
		if(!agreementCheckbox.isChecked()) {
			msg = "只有同意ExampleBus用户协议才能注册";
		}
		
		if(msg==null) {
			return true;
		}else {
			CommonUtil.showToast(ctx, msg);
			return false;
		}
	}
	
	private void signInAction() {
		String account = accountIn.getText().toString();
		String pwd = passwdIn.getText().toString();
		String nickname = nickNameIn.getText().toString();
		
		UserRegInfo reg = new UserRegInfo();
		reg.setEmail(account);
		reg.setPassword(pwd);
		reg.setUsername(nickname);
		
		// Runs off the main thread; the outcome arrives as a message on handler, and RegSucc leads
		// to onSignInSucc.
		new SignInTask(this, handler).execute(reg);
	}
	
	private void onSignInSucc() {
		// Credentials are read again from the fields, which still hold what was just registered.
		String account = accountIn.getText().toString();
		String pwd = passwdIn.getText().toString();
		
		/**
		 * 自动登录
		 */
		new AuthorizeTask(this, handler).execute(new String[] {account,pwd,authApiUrl});
	}
	
	
	private void onLoginSucc() {
		Intent i = new Intent();
		i.setClass(this, UserFaceActivity.class);
		// Request code 1; the result that comes back is handled in onActivityResult.
		startActivityForResult(i, 1);
	}
	
	
	
	private class InnerHandler extends BaseHandler {

		public InnerHandler(Context ct) {
			super(ct);
		}

		@Override
		public void handleSelfMsg(Message msg) {
			// RegSucc comes from SignInTask on registration success, and LoginSucc is treated as
			// login success. Other codes are ignored here.
			switch (msg.what) {
			case App.RegSucc:
				CommonUtil.showToast(ctx, "注册成功！");
				onSignInSucc();
				break;
				
			case App.LoginSucc:
				CommonUtil.showToast(ctx, "登录成功！");
				onLoginSucc();
				break;
			}
		}

		@Override
		public void failMsgCallback() {}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Passes the face screen's result code to this activity's caller whatever the request
		// code, then closes the registration screen.
		setResult(resultCode);
		
		finish();
	}
}
