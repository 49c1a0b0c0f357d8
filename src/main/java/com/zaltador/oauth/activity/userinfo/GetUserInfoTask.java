/*
 * Fetches the same profile in the background and reports the outcome through messages instead of a
 * return value. onPreExecute shows a busy dialog, and doInBackground posts the id and parses the
 * reply. On success it stores a few profile fields in shared preferences and then sends
 * GetUserInfoSucc with the profile. A non-success code sends GetUserInfoError with a looked-up
 * message, and no reply sends NetException. onPostExecute dismisses the dialog whatever happened.
 */
package com.zaltador.oauth.activity.userinfo;

import android.content.Context;
import android.os.Handler;

import com.zaltador.oauth.App;
import com.zaltador.oauth.BaseAsyncTask;
import com.zaltador.oauth.UrlConfig;
import com.zaltador.oauth.util.JsonUtil;
import com.zaltador.oauth.service.NetService;
import com.zaltador.oauth.util.SharePrefHelper;
import com.zaltador.oauth.util.Util;

public class GetUserInfoTask extends BaseAsyncTask<String, String, Integer> {

	public GetUserInfoTask(Context ct, Handler h) {
		super(ct, h);
	}

	@Override
	protected void onPreExecute() {
		String msg = ctx.getString(Util.getIdByReflection(ctx, "string", "square_data_loading"));
		showBusyDialog(msg);
	}
	
	@Override
	protected Integer doInBackground(String... params) {
		// The value 2 stands for failure and is kept for no reply, an unparsed reply or a server
		// error code; only the success branch sets 1.
		Integer res = Integer.valueOf(2);
		String userId = params[0];
		
		UserDetailInfoResult userinfo = null;
		userinfo = getLastestInfo(userId);
		if(userinfo != null) {
			String code = userinfo.getErrCode();
			if(code.equals(App.ServerRespSucc)) {
				res = Integer.valueOf(1);
				// Preferences are written before GetUserInfoSucc goes out.
				saceUserInfo(userinfo.getUserInfo());
				sendMsg(App.GetUserInfoSucc, userinfo.getUserInfo());
			} else {
				// The code string is read as a number for the message lookup, so "1003" looks up
				// 1003.
				String errMsg = App.getErrMsgByCode(Integer.parseInt(code));
				sendMsg(App.GetUserInfoError, errMsg);
			}
		}
		
		return res;
	}
	
	private void saceUserInfo(UserDetailInfo info) {
		SharePrefHelper pref = SharePrefHelper.getInstance(ctx);
		pref.writeData("areaid", info.getAreaid());
		// A province of Hebei and a city of Baoding are stored as Hebei-Baoding.
		String area = info.getProvince() + "-" + info.getCity();
		pref.writeData("area", area);
		pref.writeData("gender", info.getGender());
		pref.writeData("nickName", info.getUserName());
		pref.writeData("introduce", info.getIntroduce());
	}
	
	private UserDetailInfoResult getLastestInfo(String uid) {
		NetService netServ = NetService.getInstance(ctx);
		String url = UrlConfig.getUserInfoURL();
		
		String postBody = "id=" + uid;
		String result = netServ.doHttpPost(url, postBody);

		UserDetailInfoResult res = null;
		if(result == null) {
			// NetException signals that no response came back. Null is then returned, so no further
			// message follows.
			sendMsg(App.NetException, null);
		} else {
			res = (UserDetailInfoResult)JsonUtil.jsonToBean(result, UserDetailInfoResult.class);
		}
		return res;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		dimissDialog();
	}
	

}
