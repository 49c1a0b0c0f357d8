/*
 * Callback interface with one method for a completed run and one for a failed run.
 */
package cn.com.telrinex.takeout.zlistener;

public interface DataGetOverListener {
	public void runOver();
	public void runError();
}
