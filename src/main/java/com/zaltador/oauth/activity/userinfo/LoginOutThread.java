/*
 * Logs the user out off the UI thread. It clears all shared preferences except nickName and
 * accountType, which are read first and written back, and then overwrites the cached profile file
 * with an empty UserDetailInfo.
 */
package com.zaltador.oauth.activity.userinfo;

import android.content.Context;

import com.zaltador.oauth.util.SharePrefHelper;

public class LoginOutThread extends Thread {
	private Context ctx = null;
	
	public LoginOutThread(Context ct) {
		this.ctx = ct;
	}
	@Override
	public void run() {
		SharePrefHelper pref = SharePrefHelper.getInstance(ctx);
		
		String nickName = pref.readData("nickName", null);
		String accountType = pref.readData("accountType", null);
		
		pref.clear();
		
		pref.writeData("nickName", nickName);
		pref.writeData("accountType", accountType);
		
		UserDetailInfo info = new UserDetailInfo();
		UserInfoUtil.writeUserInfoObject(ctx, info);
	}
}
