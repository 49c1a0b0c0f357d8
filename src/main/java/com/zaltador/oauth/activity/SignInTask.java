/*
 * Background registration: it posts the user's details to the registration endpoint, parses the
 * reply into a UserRegResult and reports the outcome to the caller's handler as NetException,
 * ServerException, RegSucc or RegFail. On success, the user id from the reply is stored on the
 * UserRegInfo and the profile is saved to shared preferences. A busy dialog covers the run and is
 * dismissed in onPostExecute whatever the result.
 */
package com.zaltador.oauth.activity;

import android.content.Context;
import android.os.Handler;

import com.zaltador.oauth.App;
import com.zaltador.oauth.BaseAsyncTask;
import com.zaltador.oauth.service.NetService;
import com.zaltador.oauth.service.RegResponseParser;
import com.zaltador.oauth.util.SharePrefHelper;
import com.zaltador.oauth.vo.UserRegInfo;
import com.zaltador.oauth.vo.UserRegResult;

import java.io.File;

public class SignInTask extends BaseAsyncTask<UserRegInfo, String, Integer> {
	
	private UserRegInfo reginfo = null;
	
	public SignInTask(Context ct, Handler h) {
		super(ct, h);
		ctx = ct;
		handler = h;
	}

	@Override
	protected void onPreExecute() {
		showBusyDialog("后台通信中，请稍候");
	}

	@Override
	protected Integer doInBackground(UserRegInfo... params) {
		if(params.length==0) {
			return 2;
		}
		
		reginfo = params[0];
		
		String result = doHttpPost(reginfo, null);
		if(result==null) {
			sendMsg(App.NetException, null);
			return 3;
		}
		
		RegResponseParser parser = new RegResponseParser();
		UserRegResult regResult = parser.getObjectFromJson(result);
		if(regResult==null) {
			sendMsg(App.ServerException, null);
			return 3;
		}else {
			return handleRegResult(regResult);
		}
	}
	
	private String doHttpPost(UserRegInfo info, File imgFile) {
		NetService netServ = NetService.getInstance(ctx);
		String url = App.REG_URL;
		// The registration info is sent in its toString form; doInBackground always passes a null
		// image file.
		return netServ.doHttpPost(url, info.toString(), "facefile",imgFile);
	}
	
	private int handleRegResult(UserRegResult regResult) {
		String code = regResult.getErrCode();
		int ret;
		if(code.equals(App.ServerRespSucc)) {
			reginfo.setUserId(regResult.getUserid());
			saveRegInfo();
			sendMsg(App.RegSucc, null);
			ret = 1;
		}else {
			// Any code other than ServerRespSucc is parsed as an integer and mapped to a
			// user-facing message carried by RegFail.
			String errMsg = App.getErrMsgByCode(Integer.parseInt(code));
			sendMsg(App.RegFail, errMsg);
			ret = 2;
		}
		
		return ret;
	}
	
	private void saveRegInfo() {
		SharePrefHelper pref = SharePrefHelper.getInstance(ctx);
		pref.writeData("areaid", reginfo.getAreaid());
		pref.writeData("area", reginfo.getAreaname());
		pref.writeData("email", reginfo.getEmail());
		pref.writeData("gender", reginfo.getGender());
		pref.writeData("nickName", reginfo.getUsername());
		pref.writeData("userId", reginfo.getUserId());
		pref.writeData("accountType", "nomal_account");
	}

	@Override
	protected void onPostExecute(Integer result) {
		dimissDialog();
	}

}
