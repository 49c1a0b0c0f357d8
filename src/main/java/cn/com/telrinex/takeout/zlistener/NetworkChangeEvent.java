/*
 * Single callback that receives whether a network connection is present.
 */
package cn.com.telrinex.takeout.zlistener;

public interface NetworkChangeEvent {
	public void onNetChange(boolean isConnect);

}
