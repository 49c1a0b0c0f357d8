/*
 * Carries only a message; serialVersionUID is fixed at 1.
 */
package cn.zaltador.api.exp;

/**
 * 分享服务的统一异常：各平台的错误都转成它，交给 DataSendCallbackListener。
 */
public class CBSnsException extends Exception {

	private static final long serialVersionUID = 1L;

	public CBSnsException(String msg) {
		super(msg);
	}
}
