/*
 * Callback for update download errors, completion, and other events.
 */
package cn.com.telrinex.takeout.zupdate;

public interface OnUpdateDownListener {
	//下载过程中遇到问题
	public void runError();
	
	//下载完成
	public void runFinish();
	
	public void runOther();
}
