/*
 * Carries no message; the type alone signals an unbound account.
 */
package cn.zaltador.api.exp;

/**
 * 帐号尚未绑定时，QZoneManager.getBindedAccount 抛出此异常。
 */
public class UnbindException extends Exception {

	private static final long serialVersionUID = 1L;
}
