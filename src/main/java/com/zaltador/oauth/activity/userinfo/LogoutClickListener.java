/*
 * A single argument-less callback; the implementer performs the logout.
 */
package com.zaltador.oauth.activity.userinfo;

/**
 * Called by UserInfoActivity when the user confirms the logout.
 */
public interface LogoutClickListener {
	void logoutButtonClick();
}
