/*
 * Runs the username and password login in the background. It posts the credentials as a form,
 * reads the JSON answer, saves the token, session id, user id and account type, and then fetches
 * the nickname using the new session id. Results reach the caller's Handler as message codes. The
 * integer result is 1 on success, 2 on a failure that has already been reported, and 3 on bad
 * arguments, which onPostExecute turns into AuthorizeError. The busy dialog opens before the work
 * starts and is dismissed after every outcome.
 */
package com.zaltador.oauth.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.zaltador.oauth.App;
import com.zaltador.oauth.BaseAsyncTask;
import com.zaltador.oauth.service.NetService;
import com.zaltador.oauth.service.vo.UserAuthorizeResult;
import com.zaltador.oauth.util.JsonUtil;
import com.zaltador.oauth.util.SharePrefHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizeTask extends BaseAsyncTask<String, String, Integer>{
	private SharePrefHelper pref = null;

	public AuthorizeTask(Context ct, Handler h) {
		super(ct, h);
		pref = SharePrefHelper.getInstance(ct);
	}

	@Override
	protected void onPreExecute() {
		showBusyDialog("登录中，请稍候...");
	}
	
	@Override
	protected Integer doInBackground(String... params) {
		// Expects exactly three arguments in this order: username, password and token URL. Any
		// other count returns 3.
		return (params.length==3)?getAccesstoken(params[0], params[1], params[2]):3;
	}
	
	protected int getAccesstoken(String username, String password, String url){
		Integer result = 1;
		// A null URL, for example when the manifest meta-data lookup failed, returns 3 without any
		// network call.
		if(url==null){
			return 3;
		}else{
			// Uri.encode escapes special characters so they cannot break the form body. A password
			// of "a&b" is sent as "a%26b".
			String param = "username="+ Uri.encode(username) + "&password="+ Uri.encode(password);
			String jsonStr = doHttpPost(url, param);
			result = handlePostResult(jsonStr);
		}	
		return result;
	}
	
	/**
	 * 解析Http请求返回值,并取出access_token
	 */
	private int handlePostResult(String result){
		int postResult = 1;
		// A null body is treated as a network failure.
		if(result == null){
			sendMsg(App.NetException, null);
			return 2;
		}
		
		UserAuthorizeResult aResult = null;
		try {
			aResult = (UserAuthorizeResult) JsonUtil.jsonToBean(result, UserAuthorizeResult.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A parse exception leaves aResult null, so malformed JSON is reported as ServerException.
		if(null == aResult){
			sendMsg(App.ServerException, null);
			postResult = 2;
		}else{
			String errcode = aResult.getErrCode();
			if(errcode.equals(App.ServerRespSucc)){
				saveLigonInfo(aResult);
				// Login counts as successful only if the nickname fetch also works. The token,
				// session id and user id have already been saved even when it fails.
				if(getNickName(aResult.getSessionid())){
					postResult = 1;
					sendMsg(App.LoginSucc, null);
				}else{
					postResult = 2;
				}
				
			}else{
				// The error code must be numeric, because parseInt is applied before the message
				// is looked up.
				String errMsg = App.getErrMsgByCode(Integer.parseInt(errcode));
				sendMsg(App.LoginFail, errMsg);
				postResult = 2;
			}
		}
		return postResult;
	}
	
	/**
	 * 将用户登录验证信息存放到共享首选项中
	 * @param lResult
	 */
	private void saveLigonInfo(UserAuthorizeResult lResult){
		
		if(lResult.getAccesstoken() != null){
			pref.writeData("accesstoken", lResult.getAccesstoken());
		}
		
		if(lResult.getSessionid() != null){
			pref.writeData("sessionId", lResult.getSessionid());
		}
		
		if(lResult.getUserid() != null){
			pref.writeData("userId", lResult.getUserid());
		}
		
		// OAuthActivity.setDefaultAccount uses this marker to fill in the last account only after
		// this kind of login.
		pref.writeData("accountType", "nomal_account");
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// Only result 3 sends a message here, because results 1 and 2 have already sent theirs.
		if(result == 3){
			sendMsg(App.AuthorizeError, null);
		}
		dimissDialog();
	}
	
	
	private boolean getNickName(String sid){
		// Runs on the background thread. The response carries "userinfo" as a JSON string that
		// holds "username", so it is parsed twice.
		String result = NetService.getInstance(ctx).doHttpPost(App.INFO_URL, "sid=" + sid);
		boolean getNickSucc = false;
        try {
            JSONObject job = new JSONObject(result);
            int errCode = job.getInt("error_code");
            if(errCode == 0){
            	String userInfo = job.getString("userinfo");
            	JSONObject jUserInfo = new JSONObject(userInfo);
                String userName = jUserInfo.getString("username");
                pref.writeData("nickName", userName);
                getNickSucc = true;
            }else{
                // Unlike the other failures, this one goes straight to the handler as an empty
                // message rather than through sendMsg.
                handler.sendEmptyMessage(App.GetUserInfoError);
                getNickSucc = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(App.GetUserInfoError);
            getNickSucc = false;
        }
		return getNickSucc;
	}
	

}
