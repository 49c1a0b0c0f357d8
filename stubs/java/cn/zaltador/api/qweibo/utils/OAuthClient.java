package cn.zaltador.api.qweibo.utils;

import cn.zaltador.api.qweibo.beans.OAuth;

/**
 * Stand-in (not the vendor's code): the sign-in stand-in hands out access tokens already, so the
 * exchange returns the credentials as they are.
 */
public class OAuthClient {

	public OAuth accessToken(OAuth oauth) throws Exception {
		return oauth;
	}
}
