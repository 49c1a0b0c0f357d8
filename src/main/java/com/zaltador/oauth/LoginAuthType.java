/*
 * Enumerates three login authorization types by service name.
 */
package com.zaltador.oauth;

public enum LoginAuthType {
	RenRen,QQ, Weibo
}
