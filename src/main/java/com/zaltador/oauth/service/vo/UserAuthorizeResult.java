/*
 * Extends ResponseState with access token, session id and user id strings stored without checks;
 * the Sessionid accessors read and write the field sid.
 */
package com.zaltador.oauth.service.vo;

public class UserAuthorizeResult extends ResponseState{

	private static final long serialVersionUID = 4235662459075752188L;
	private String accesstoken;
	private String sid;
	private String userid;

	public String getAccesstoken() {
		return accesstoken;
	}

	public void setAccesstoken(String accesstoken) {
		this.accesstoken = accesstoken;
	}

	public String getSessionid() {
		return sid;
	}

	public void setSessionid(String sessionid) {
		this.sid = sessionid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

}
