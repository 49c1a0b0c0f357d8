package cn.zaltador.api.qzone.http;

/** Stand-in (not the vendor's code): the answer to a QZone call. */
public interface Callback {

	void onSuccess(Object obj);

	void onFail(int code, String msg);
}
