/*
 * Fetches a user's profile synchronously on the calling thread. getUserInfo posts the id through
 * getLastestInfo and unwraps the parsed result only when its error code equals App.ServerRespSucc,
 * so it returns null when there is no reply, no parse result or any other code.
 */
package com.zaltador.oauth.activity.userinfo;

import android.content.Context;

import com.zaltador.oauth.App;
import com.zaltador.oauth.UrlConfig;
import com.zaltador.oauth.util.JsonUtil;
import com.zaltador.oauth.service.NetService;

public class GetUserInfo {
	Context ctx = null;
	
	public GetUserInfo(Context ct) {
		this.ctx = ct;
	}
	
	
	public UserDetailInfo getUserInfo(String userId) {
		UserDetailInfoResult userinfo = null;
		UserDetailInfo detail = null;
		userinfo = getLastestInfo(userId);
		if(userinfo != null) {
			String code = userinfo.getErrCode();
			if(code.equals(App.ServerRespSucc)) {
				detail = userinfo.getUserInfo();
			}
		}
		return detail;
	}
	
	private UserDetailInfoResult getLastestInfo(String uid) {
		NetService netServ = NetService.getInstance(ctx);
		String url = UrlConfig.getUserInfoURL();
		
		// This is a form-style body, so a uid of 42 is sent as id=42.
		String postBody = "id=" + uid;
		String result = netServ.doHttpPost(url, postBody);

		if(result == null) {
			return null;
		}
		
		return (UserDetailInfoResult)JsonUtil.jsonToBean(result, UserDetailInfoResult.class);
	}
}
