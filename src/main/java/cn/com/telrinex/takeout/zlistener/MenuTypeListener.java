/*
 * Single callback that receives the int position of a selection.
 */
package cn.com.telrinex.takeout.zlistener;

public interface MenuTypeListener {
	public void runSelect(int position);
}
