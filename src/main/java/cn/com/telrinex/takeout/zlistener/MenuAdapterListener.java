/*
 * Three callbacks, each handed the MenuBean concerned: one for add, one for subtract and one for
 * select.
 */
package cn.com.telrinex.takeout.zlistener;

import cn.com.telrinex.takeout.zbean.MenuBean;

public interface MenuAdapterListener {
	public void runAdd(MenuBean mMenuBean);
	public void runSub(MenuBean mMenuBean);
	public void runSelect(MenuBean mMenuBean);
}
