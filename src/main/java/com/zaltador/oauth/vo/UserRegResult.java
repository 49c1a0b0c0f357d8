/*
 * Adds the user's id to what ResponseState carries; the getter and setter pass it through as
 * given.
 */
package com.zaltador.oauth.vo;

/**
 * Registration reply: the error fields and the new user's id.
 */
public class UserRegResult extends ResponseState {
	private static final long serialVersionUID = 1L;
	private String userid;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
