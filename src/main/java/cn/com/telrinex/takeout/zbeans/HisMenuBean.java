/*
 * Serializable record of one past order combining the branch, the dish list and the review score
 * and text; each MenuBean keeps its count and select state.
 */
package cn.com.telrinex.takeout.zbeans;

import cn.com.telrinex.takeout.zbean.FenBean;
import cn.com.telrinex.takeout.zbean.MenuBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 历史订单：分店、所点菜品、下单时间（毫秒）和点评
 */
public class HisMenuBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private FenBean bean;
	/**
	 * 0 until a review is set.
	 */
	private int dpCount;
	private String dpText;
	/**
	 * Milliseconds as text, so it must be parsed to a long before use as a date.
	 */
	private String time;
	private ArrayList<MenuBean> menuList;

	public FenBean getBean() {
		return bean;
	}

	public void setBean(FenBean bean) {
		this.bean = bean;
	}

	public int getDpCount() {
		return dpCount;
	}

	public void setDpCount(int dpCount) {
		this.dpCount = dpCount;
	}

	public String getDpText() {
		return dpText;
	}

	public void setDpText(String dpText) {
		this.dpText = dpText;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public ArrayList<MenuBean> getMenuList() {
		return menuList;
	}

	public void setMenuList(ArrayList<MenuBean> menuList) {
		this.menuList = menuList;
	}

}
