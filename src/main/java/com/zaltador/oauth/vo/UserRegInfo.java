/*
 * Carries the registration fields, but only email, password and username reach the request body;
 * the user id and the other fields are kept and never posted.
 */
package com.zaltador.oauth.vo;

import android.net.Uri;

/**
 * Registration form. toString() gives the posted form, "k=v&k=v", each value encoded. Gender and
 * area are not asked for at registration and stay null.
 */
public class UserRegInfo {
	private String email;
	private String password;
	private String username;
	private String gender;
	private String areaid;
	private String areaname;
	private String userId;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getGender() {
		return gender;
	}

	public String getAreaid() {
		return areaid;
	}

	public String getAreaname() {
		return areaname;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		// Uri.encode escapes '&', '=' and non-ASCII text, so a password containing them cannot
		// break the k=v pairs.
		return "email=" + Uri.encode(email) + "&password=" + Uri.encode(password) + "&username=" + Uri.encode(username);
	}
}
