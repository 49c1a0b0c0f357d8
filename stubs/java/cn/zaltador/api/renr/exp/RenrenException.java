package cn.zaltador.api.renr.exp;

/** Stand-in (not the vendor's code): a failed Renren call. */
public class RenrenException extends Exception {

	private static final long serialVersionUID = 1L;

	public RenrenException(String msg) {
		super(msg);
	}
}
