/*
 * Wraps a server reply, made of the inherited response state plus the nested profile, which stays
 * null until set. As a Gson InstanceCreator it returns a fresh empty UserDetailInfo and ignores
 * the requested type.
 */
package com.zaltador.oauth.activity.userinfo;

import com.zaltador.oauth.vo.ResponseState;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

public class UserDetailInfoResult extends ResponseState implements InstanceCreator<UserDetailInfo>{
	private static final long serialVersionUID = 8755474338112552858L;
	private UserDetailInfo userinfo;

	public UserDetailInfo getUserInfo() {
		return userinfo;
	}

	public void setUserInfo(UserDetailInfo userInfo) {
		this.userinfo = userInfo;
	}

	@Override
	public UserDetailInfo createInstance(Type type) {
		return new UserDetailInfo();
	}
	
	
}
