/*
 * Mutable pair of a category and its dishes; getMenuList returns the stored list itself, so
 * changes through it reach this object, and it is null until set.
 */
package cn.com.telrinex.takeout.zbean;

import java.util.ArrayList;

/**
 * 菜单分类及其菜品
 */
public class MenuTypeBean {

	private int id;
	private String sortname;
	private ArrayList<MenuBean> menuList;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSortname() {
		return sortname;
	}

	public void setSortname(String sortname) {
		this.sortname = sortname;
	}

	public ArrayList<MenuBean> getMenuList() {
		return menuList;
	}

	public void setMenuList(ArrayList<MenuBean> menuList) {
		this.menuList = menuList;
	}

}
