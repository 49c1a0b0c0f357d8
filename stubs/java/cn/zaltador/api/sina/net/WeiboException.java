package cn.zaltador.api.sina.net;

/** Stand-in (not the vendor's code): a failed Sina call with its HTTP status. */
public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;
	private final int mStatusCode;

	public WeiboException(String msg, int statusCode) {
		super(msg);
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}
