/*
 * Callback that receives either a status code or a raw response body.
 */
package cn.com.telrinex.takeout.pingjia;

public interface SendPJListener {
	void sendResult(Object obj);
}
